package com.elrivik.main;

import com.elrivik.object.FileWithType;
import com.elrivik.socket.ClientThread;
import com.elrivik.socket.SocketCore;
import com.elrivik.socketinterface.OnClientSocketChanges;

/**
 * Sends every selected entry of MainActivity (filePaths, under its fileNames name; fileTypes "0"
 * is a folder, "1" a file) to each of its selectedClients, one ClientThread at a time. Progress
 * goes into the activity's progress dialog, each result to reportSendResult, and the dialog is
 * dismissed at the end.
 */
public class SendFileThread extends Thread implements OnClientSocketChanges {

	private MainActivity activity;

	public SendFileThread(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		int total = activity.filePaths.size();
		for (int c = 0; c < activity.selectedClients.size(); c++) {
			String client = activity.selectedClients.get(c).toString();
			for (int i = 0; i < total; i++) {
				final String fileName = activity.fileNames.get(i).toString();
				FileWithType file = new FileWithType(activity.filePaths.get(i).toString(), fileName,
						"0".equals(activity.fileTypes.get(i)) ? FileWithType.FILE_TYPE.FOLDER
								: FileWithType.FILE_TYPE.FILE, i, total);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						activity.setProgressTitle(fileName);
					}
				});
				ClientThread clientThread = new ClientThread(this, client, file);
				clientThread.run();
				activity.reportSendResult(i, clientThread.isSendSuccess());
			}
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.dismissProgress();
			}
		});
	}

	@Override
	public void onSendingFilePercentChange(final FileWithType s, final float percent) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.setProgressText((int) percent + "%", s.targetFilePathWithName);
			}
		});
	}

	@Override
	public void onSendingFileSuccess(FileWithType s) {
	}

	@Override
	public void onSendingFileFail(FileWithType s, SocketCore.ERROR_CODE error) {
	}
}
