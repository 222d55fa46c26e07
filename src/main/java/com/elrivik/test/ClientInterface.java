/*
 * Prints each client-side send event to standard output through SocketUtil.p, with a fixed prefix
 * that tells client lines apart from server lines in the same console.
 */
package com.elrivik.test;

import com.elrivik.object.FileWithType;
import com.elrivik.socket.SocketCore;
import com.elrivik.socketinterface.OnClientSocketChanges;
import com.elrivik.socketutil.SocketUtil;

class ClientInterface implements OnClientSocketChanges {
	private final String DEBUG_PREFIX_MSG = "CLIENT INTERFACE:";

	@Override
	public void onSendingFilePercentChange(FileWithType s, float percent) {
		SocketUtil.p(DEBUG_PREFIX_MSG + "Sending file percent:" + percent + "%");
	}

	@Override
	public void onSendingFileSuccess(FileWithType s) {
		SocketUtil.p(DEBUG_PREFIX_MSG + "Sending file succeeded:" + s.targetFilePathWithName);
	}

	@Override
	public void onSendingFileFail(FileWithType s, SocketCore.ERROR_CODE error) {
		// A failure reported without a file prints nothing, because the message needs the file's
		// target path.
		if (s != null) {
			SocketUtil.p(DEBUG_PREFIX_MSG + "Sending file failed:" + s.targetFilePathWithName);
		}

	}
}
