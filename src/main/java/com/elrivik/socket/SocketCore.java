package com.elrivik.socket;

import com.elrivik.object.FileWithType;
import com.elrivik.socketutil.SocketUtil;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * What ServerThread and ClientThread share. One connection carries one FileWithType: its header,
 * then for a FILE its length and bytes; the receiver answers ACK once it holds it whole.
 */
public abstract class SocketCore implements Runnable {

	public static final int PORT = 8988;
	static final int TIMEOUT = 10000;
	static final int ACK = 1;

	/**
	 * Why a transfer failed
	 */
	public enum ERROR_CODE {
		USER_CANCELED, FILE_NOT_FOUND, CONNECT_FAILED, SEND_FAILED, RECEIVE_FAILED, WRITE_FAILED
	}

	protected volatile boolean stopped = false;
	protected volatile Socket socket;

	static void writeHeader(DataOutputStream out, FileWithType s) throws IOException {
		out.writeBoolean(s.fileType == FileWithType.FILE_TYPE.FOLDER);
		out.writeUTF(s.targetFilePathWithName);
		out.writeInt(s.index);
		out.writeInt(s.total);
	}

	static FileWithType readHeader(DataInputStream in) throws IOException {
		FileWithType.FILE_TYPE type = in.readBoolean() ? FileWithType.FILE_TYPE.FOLDER : FileWithType.FILE_TYPE.FILE;
		return new FileWithType("", in.readUTF(), type, in.readInt(), in.readInt());
	}

	/**
	 * Copies size bytes from in to out, telling each whole percent from 0 to 100
	 */
	void copy(InputStream in, OutputStream out, long size, FileWithType s) throws IOException {
		byte[] buffer = new byte[8192];
		int last = -1;
		for (long done = 0;; ) {
			int percent = size == 0 ? 100 : (int) SocketUtil.toPercent(done, size);
			if (percent != last)
				onPercentChange(s, last = percent);
			if (done == size)
				return;
			if (stopped)
				throw new IOException("Stopped");
			int read = in.read(buffer, 0, (int) Math.min(buffer.length, size - done));
			if (read < 0)
				throw new EOFException();
			out.write(buffer, 0, read);
			done += read;
		}
	}

	abstract void onPercentChange(FileWithType s, float percent);

	static void close(Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (IOException e) {
		}
	}
}
