/*
 * Runs a local end-to-end transfer test. It writes two large source files and starts a
 * ServerThread that receives into OUTPUT_DIRECTORY. It then runs three ClientThreads, one after
 * another, against the loopback address: first an empty folder, then each file. A separate timer
 * thread calls closeServer six seconds after it starts, whether or not the clients have finished
 * by then.
 */
package com.elrivik.test;

import com.elrivik.object.FileWithType;
import com.elrivik.socket.ClientThread;
import com.elrivik.socket.ServerThread;
import com.elrivik.socketutil.SocketUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class MainTestSocket {

	private static String TARGET_GATEWAY = "127.0.0.1";

	private static String BASE_PATH = new File("d:", "Test_ElriVik_Input").getAbsolutePath();
	private static String TARGET_FILE_NAME1 = "out_a.temp";
	private static String TARGET_FILE_NAME2 = "out_b.temp";

	/**
	 * File nguồn
	 */
	private static String SOURCE_FILE1 = SocketUtil.joinPaths(BASE_PATH, TARGET_FILE_NAME1).toString();
	private static String SOURCE_FILE2 = SocketUtil.joinPaths(BASE_PATH, TARGET_FILE_NAME2).toString();

	private static String TARGET_EXTRA_PATH = "newpath";
	/**
	 * These are relative target names such as newpath/out_a.temp, joined with the platform
	 * separator. They are not under BASE_PATH.
	 */
	private static String TARGET_FILE1 = SocketUtil.joinPaths(TARGET_EXTRA_PATH, TARGET_FILE_NAME1).toString();
	private static String TARGET_FILE2 = SocketUtil.joinPaths(TARGET_EXTRA_PATH, TARGET_FILE_NAME2).toString();

	private static String OUTPUT_DIRECTORY = new File("d:", "Test_ElriVik_Output").getAbsolutePath();

	private static void createTestFile(String fileName) {

		String source = "Hello world";
		// Doubling 22 times repeats the 11-character text 2^22 times, so 11 × 4,194,304 gives
		// 46,137,344 characters, about 46 MB on disk.
		for (int i = 0; i < 22; i++) {
			source += source;
		}

		BufferedWriter writer = null;
		try {
			File sourceFile = new File(fileName);
			// getParentFile is non-null here because every source path is absolute under
			// BASE_PATH. mkdirs creates the missing input folders before the writer opens.
			sourceFile.getParentFile().mkdirs();

			writer = new BufferedWriter(new FileWriter(sourceFile));
			writer.write(source);
		} catch (IOException e) {

			e.printStackTrace();
		} finally {
			// Closing in finally flushes the buffer and releases the file even when write throws.
			if (writer != null)
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

	}

	public static void main(String[] args) {

		createTestFile(SOURCE_FILE1);
		createTestFile(SOURCE_FILE2);

		// The server runs on its own thread so that main can go on to start the clients.
		final ServerThread st = new ServerThread(new ServerInterface(), OUTPUT_DIRECTORY);
		Thread t = new Thread(st);
		t.start();

		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					// Six seconds after this thread starts, closeServer is called, with no check
					// on whether a transfer is still in progress.
					Thread.sleep(1000 * 6);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				SocketUtil.p("Trying to close receivng if any");
				st.closeServer();

			}
		}).start();

		// A single callback object serves all three clients.
		ClientInterface ci = new ClientInterface();

		// Client 1: gửi folder rỗng
		FileWithType folderFile = new FileWithType("", "a_folder", FileWithType.FILE_TYPE.FOLDER, 2, 3);

		// Each client thread is joined before the next one starts, so the server sees the folder,
		// file 1 and file 2 strictly in that order.
		Thread ct = new Thread(new ClientThread(ci, TARGET_GATEWAY, folderFile));
		ct.start();

		try {
			ct.join();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		// Client 2: gửi file 1
		FileWithType firstFile = new FileWithType(SOURCE_FILE1, "/another_folder/" + TARGET_FILE1.toString(),
				FileWithType.FILE_TYPE.FILE, 1, 2);

		Thread ct1 = new Thread(new ClientThread(ci, TARGET_GATEWAY, firstFile));
		ct1.start();
		try {
			ct1.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Client 3 gửi file 2
		FileWithType secondFile = new FileWithType(SOURCE_FILE2, TARGET_FILE2.toString(), FileWithType.FILE_TYPE.FILE,
				2, 2);
		Thread ct2 = new Thread(new ClientThread(ci, TARGET_GATEWAY, secondFile));
		ct2.start();
		try {
			ct2.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

}
