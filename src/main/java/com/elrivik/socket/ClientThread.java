/*
 * Connects to targetIp on PORT and writes the entry's header, then, for a file, its length and
 * bytes. It then waits for one reply byte and counts the transfer as sent only if that byte is
 * ACK. Apart from progress, the run ends in one success or fail listener call.
 */
package com.elrivik.socket;

import com.elrivik.object.FileWithType;
import com.elrivik.socketinterface.OnClientSocketChanges;
import com.elrivik.socketutil.SocketUtil;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Sends one FileWithType to the ServerThread listening at targetIp
 */
public class ClientThread extends SocketCore {

	private final OnClientSocketChanges listener;
	private final String targetIp;
	private final FileWithType s;
	private volatile boolean sendSuccess = false;

	public ClientThread(OnClientSocketChanges listener, String targetIp, FileWithType s) {
		this.listener = listener;
		this.targetIp = targetIp;
		this.s = s;
	}

	@Override
	public void run() {
		File file = new File(s.sourcePath);
		boolean isFile = s.fileType == FileWithType.FILE_TYPE.FILE;
		// Only file entries must exist as regular files, since a folder entry sends just its
		// header; on failure no connection is opened.
		if (isFile && !file.isFile()) {
			listener.onSendingFileFail(s, ERROR_CODE.FILE_NOT_FOUND);
			return;
		}
		// error names the failed step: CONNECT_FAILED until the connection is set up, then
		// SEND_FAILED for everything after it.
		ERROR_CODE error = ERROR_CODE.CONNECT_FAILED;
		InputStream source = null;
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(targetIp, PORT), TIMEOUT);
			socket.setSoTimeout(TIMEOUT);
			error = ERROR_CODE.SEND_FAILED;
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			writeHeader(out, s);
			// A folder carries no content, so its progress goes straight to 100 after the header.
			if (isFile) {
				long size = file.length();
				source = new FileInputStream(file);
				out.writeLong(size);
				copy(source, out, size, s);
			} else
				onPercentChange(s, 100);
			out.flush();
			// A closed stream reads -1 and a timeout throws, so both leave sendSuccess false.
			sendSuccess = socket.getInputStream().read() == ACK;
		} catch (IOException e) {
			SocketUtil.p(e);
		} finally {
			close(source);
			close(socket);
		}
		// A fail after stopSending reports USER_CANCELED instead of the failed step's error.
		if (sendSuccess)
			listener.onSendingFileSuccess(s);
		else
			listener.onSendingFileFail(s, stopped ? ERROR_CODE.USER_CANCELED : error);
	}

	@Override
	void onPercentChange(FileWithType s, float percent) {
		listener.onSendingFilePercentChange(s, percent);
	}

	/**
	 * Aborts the sending; it ends in onSendingFileFail with USER_CANCELED
	 */
	public void stopSending() {
		stopped = true;
		close(socket);
	}

	/**
	 * @return true when the receiver confirmed it got the file whole
	 */
	public boolean isSendSuccess() {
		return sendSuccess;
	}
}
