package com.elrivik.server;

import com.elrivik.main.MainActivity;
import com.elrivik.object.FileWithType;
import com.elrivik.socket.ServerThread;
import com.elrivik.socket.SocketCore;
import com.elrivik.socketinterface.OnServerSocketChanges;
import com.elrivik.socketutil.SocketUtil;

/**
 * Receives files for MainActivity through a ServerThread into the directory given, and hands the
 * events on as TransferCallback calls. Each sending device's address is added to the activity's
 * clients. A new directory restarts the ServerThread there; after stop, reset lets run serve again.
 */
public class ServerWorker implements Runnable, OnServerSocketChanges {

	private MainActivity activity;
	private volatile String directory = "";
	private volatile ServerThread serverThread;
	private volatile boolean stopped = false, moving = false;

	public ServerWorker(MainActivity activity) {
		this.activity = activity;
	}

	public void setDirectory(String directory) {
		this.directory = directory;
		ServerThread current = serverThread;
		if (current != null) {
			// run opens a new ServerThread on the new directory
			moving = true;
			current.closeServer();
		}
	}

	@Override
	public void run() {
		boolean again = true;
		while (again && !stopped) {
			moving = false;
			serverThread = new ServerThread(this, directory);
			serverThread.run();
			again = moving;
		}
	}

	public void stop() {
		stopped = true;
		if (serverThread != null)
			serverThread.closeServer();
	}

	public void reset() {
		stopped = false;
	}

	private String toPath(FileWithType s) {
		return SocketUtil.joinPaths(directory, s.targetFilePathWithName).getPath();
	}

	@Override
	public void onStartReceivingFile(FileWithType s) {
		String address = serverThread.getClientAddress();
		if (address != null && activity.indexOfClient(address) == -1)
			activity.addClient(address);
		activity.onTransferStart(s.targetFilePathWithName, toPath(s), address);
	}

	@Override
	public void onReceivingFilePercentChange(FileWithType s, float percent) {
		activity.onTransferPercent(toPath(s), (int) percent + "%");
	}

	@Override
	public void onReceivedFileSuccess(FileWithType s) {
		activity.onTransferDone(s.targetFilePathWithName, toPath(s));
	}

	@Override
	public void onReceivedFileError(FileWithType s, SocketCore.ERROR_CODE error) {
		activity.onTransferCancelled(s.targetFilePathWithName, error.toString());
	}
}
