/*
 * Prints each server-side receive event to standard output through SocketUtil.p with a fixed
 * prefix. This gives the test a console trace of when a file starts arriving, its percentage
 * progress, and whether it succeeded or failed.
 */
package com.elrivik.test;

import com.elrivik.object.FileWithType;
import com.elrivik.socket.SocketCore;
import com.elrivik.socketinterface.OnServerSocketChanges;
import com.elrivik.socketutil.SocketUtil;

class ServerInterface implements OnServerSocketChanges {

	private final String DEBUG_PREFIX_MSG = "SERVER INTERFACE:";

	@Override
	public void onStartReceivingFile(FileWithType s) {
		SocketUtil.p(DEBUG_PREFIX_MSG + "Receiving file:" + s.targetFilePathWithName);
	}

	@Override
	public void onReceivedFileSuccess(FileWithType s) {
		SocketUtil.p(DEBUG_PREFIX_MSG + "Receiving file succeeded:" + s.toString());
	}

	@Override
	public void onReceivedFileError(FileWithType s, SocketCore.ERROR_CODE error) {
		// The error callback is the only one that checks for a null file. In that case it prints
		// nothing.
		if (s != null) {
			SocketUtil.p(DEBUG_PREFIX_MSG + "Receiving file failed:" + s.targetFilePathWithName);

		}
	}

	@Override
	public void onReceivingFilePercentChange(FileWithType s, float percent) {
		SocketUtil.p(DEBUG_PREFIX_MSG + "Receiving file percent:" + percent + "%");

	}
}
