/*
 * Runs a loop that accepts one connection at a time on PORT and handles it in receive(), then
 * closes it. receive() reads the header, creates a folder or streams a length-prefixed file under
 * outputDirectory, and then writes ACK. The listener's start, percent, success and error callbacks
 * all run on the thread running run(). closeServer() sets stopped and closes both sockets, so a
 * blocked accept or read throws and the loop ends. Because stopped is set, that exception is not
 * logged and any error is reported as USER_CANCELED.
 */
package com.elrivik.socket;

import com.elrivik.object.FileWithType;
import com.elrivik.socketinterface.OnServerSocketChanges;
import com.elrivik.socketutil.SocketUtil;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Receives the files ClientThreads send into outputDirectory, one connection at a time, until
 * closeServer(). It listens from its construction on; the listener is called on this thread.
 */
public class ServerThread extends SocketCore {

	private final OnServerSocketChanges listener;
	private final String outputDirectory;
	private ServerSocket serverSocket;

	public ServerThread(OnServerSocketChanges listener, String outputDirectory) {
		this.listener = listener;
		this.outputDirectory = outputDirectory;
		try {
			// If binding PORT fails, serverSocket stays null and run() returns at once without
			// accepting anything.
			serverSocket = new ServerSocket(PORT);
		} catch (IOException e) {
			SocketUtil.p(e);
		}
	}

	@Override
	public void run() {
		while (serverSocket != null && !serverSocket.isClosed()) {
			try {
				// The socket is kept in the inherited volatile field so closeServer() and
				// getClientAddress() on other threads see the current connection.
				socket = serverSocket.accept();
				receive(socket);
			} catch (IOException e) {
				if (!stopped)
					SocketUtil.p(e);
			} finally {
				close(socket);
			}
		}
	}

	private void receive(Socket socket) throws IOException {
		// The timeout bounds each blocking read. A header that never arrives throws out of
		// receive() before any listener call; the loop in run() only logs it.
		socket.setSoTimeout(TIMEOUT);
		DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		FileWithType s = readHeader(in);
		listener.onStartReceivingFile(s);
		File target = SocketUtil.joinPaths(outputDirectory, SocketUtil.cleanSlash(s.targetFilePathWithName));
		// The code starts as WRITE_FAILED to cover mkdirs or opening failures. It becomes
		// RECEIVE_FAILED once the file is open, so a short stream or a timeout inside copy is
		// reported as a receive failure.
		ERROR_CODE error = ERROR_CODE.WRITE_FAILED;
		OutputStream out = null;
		try {
			if (s.fileType == FileWithType.FILE_TYPE.FOLDER) {
				// mkdirs() returns false when the folder already exists, so an existing directory
				// is still accepted.
				if (!target.mkdirs() && !target.isDirectory())
					throw new IOException("Cannot create " + target);
				onPercentChange(s, 100);
			} else {
				target.getParentFile().mkdirs();
				out = new FileOutputStream(target);
				error = ERROR_CODE.RECEIVE_FAILED;
				// Only files carry the long length after the header. copy reads exactly that many
				// bytes, so no trailing data is consumed.
				copy(in, out, in.readLong(), s);
				out.close();
			}
			socket.getOutputStream().write(ACK);
		} catch (IOException e) {
			SocketUtil.p(e);
			close(out);
			listener.onReceivedFileError(s, stopped ? ERROR_CODE.USER_CANCELED : error);
			return;
		}
		listener.onReceivedFileSuccess(s);
	}

	@Override
	void onPercentChange(FileWithType s, float percent) {
		listener.onReceivingFilePercentChange(s, percent);
	}

	/**
	 * @return the address of the device whose file is being received
	 */
	public String getClientAddress() {
		Socket current = socket;
		// The volatile field is read once into a local, so a concurrent change can't slip in
		// between the null check and its use.
		return current == null ? null : current.getInetAddress().getHostAddress();
	}

	/**
	 * Stops listening (and any receiving); run() then returns
	 */
	public void closeServer() {
		stopped = true;
		close(serverSocket);
		close(socket);
	}
}
