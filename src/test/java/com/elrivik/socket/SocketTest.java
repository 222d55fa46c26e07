/*
 * Loopback transfer tests of ClientThread and ServerThread, plus SocketUtil.createFolder. A server
 * runs on its own thread and writes under a temporary "out" folder. Each client is run directly on
 * the test thread, so a send call returns only when the client has finished. Recorder objects turn
 * the callbacks of either side into short strings, and the tests block on their semaphore until
 * the expected number of transfers have ended. After each test the server is closed and its thread
 * must end within five seconds.
 */
package com.elrivik.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elrivik.object.FileWithType;
import com.elrivik.object.FileWithType.FILE_TYPE;
import com.elrivik.socketinterface.OnClientSocketChanges;
import com.elrivik.socketinterface.OnServerSocketChanges;
import com.elrivik.socketutil.SocketUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SocketTest {

	/**
	 * Listener calls of either side as text, percents rising from 0 as one "0..N%"; each success
	 * or failure releases done
	 */
	static class Recorder implements OnServerSocketChanges, OnClientSocketChanges {
		/**
		 * Synchronized because server callbacks arrive on the server thread while the test thread
		 * reads the list.
		 */
		final List<String> events = Collections.synchronizedList(new ArrayList<String>());
		/**
		 * Starts with no permits; each success, error or failure adds one, and await takes them
		 * back.
		 */
		final Semaphore done = new Semaphore(0);

		public void onStartReceivingFile(FileWithType s) {
			events.add("start " + s.targetFilePathWithName);
		}

		public void onReceivingFilePercentChange(FileWithType s, float percent) {
			int p = (int) percent;
			// An empty list reads as "", which never starts with "0..", so the first percent is
			// always appended.
			String last = events.isEmpty() ? "" : last();
			// The number after "0.." is cut from between the prefix and the "%". A rising run 0,
			// 37, 100 gives "0..0%", then "0..37%", then "0..100%", all in one entry. A first
			// value of 100 with no earlier 0 is added as a separate "100%", and so is a value
			// equal to the last N.
			if (last.startsWith("0..") && Integer.parseInt(last.substring(3, last.length() - 1)) < p)
				events.set(events.size() - 1, "0.." + p + "%");
			else
				events.add(p == 0 ? "0..0%" : p + "%");
		}

		public void onReceivedFileSuccess(FileWithType s) {
			events.add("success");
			done.release();
		}

		public void onReceivedFileError(FileWithType s, SocketCore.ERROR_CODE error) {
			events.add("error " + error);
			done.release();
		}

		/**
		 * Sending progress is merged by the same rule, so both sides produce the same event
		 * shapes.
		 */
		public void onSendingFilePercentChange(FileWithType s, float percent) {
			onReceivingFilePercentChange(s, percent);
		}

		public void onSendingFileSuccess(FileWithType s) {
			onReceivedFileSuccess(s);
		}

		/**
		 * Recorded as "fail" so a sending failure can be told apart from a receiving "error".
		 */
		public void onSendingFileFail(FileWithType s, SocketCore.ERROR_CODE error) {
			events.add("fail " + error);
			done.release();
		}

		void await(int count) throws InterruptedException {
			// Waits at most 10 seconds for count endings and fails the test if fewer have arrived.
			assertTrue(done.tryAcquire(count, 10, TimeUnit.SECONDS));
		}

		String last() {
			return events.get(events.size() - 1);
		}
	}

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private final Recorder serverEvents = new Recorder();
	private final Recorder clientEvents = new Recorder();
	private ServerThread server;
	private Thread serverThread;

	private File out() {
		return new File(temp.getRoot(), "out");
	}

	private void startServer() {
		server = new ServerThread(serverEvents, out().getPath());
		serverThread = new Thread(server);
		serverThread.start();
	}

	@After
	public void closeServer() throws InterruptedException {
		if (server != null) {
			server.closeServer();
			// The join is bounded, and the assertion below it requires closeServer to make the
			// server's loop end.
			serverThread.join(5000);
			assertFalse(serverThread.isAlive());
		}
	}

	private File sourceFile(int size) throws Exception {
		byte[] data = new byte[size];
		// Seeded with the size, so the file content is the same on every run for a given size.
		new Random(size).nextBytes(data);
		return Files.write(temp.newFile().toPath(), data).toFile();
	}

	private ClientThread send(String source, String target, FILE_TYPE type) {
		ClientThread client = new ClientThread(clientEvents, "127.0.0.1", new FileWithType(source, target, type, 0, 1));
		// run() is called directly, not through a Thread, so the caller waits until the send has
		// ended.
		client.run();
		return client;
	}

	@Test
	public void receivesFolderAndFileByteForByte() throws Exception {
		startServer();
		File source = sourceFile(300000);
		// The backslash in the folder target acts as a separator, giving out/a/b. The file
		// target's leading slash does not escape out: it is stored as out/sub/dir/f.bin.
		send("", "a\\b", FILE_TYPE.FOLDER);
		send(source.getPath(), "/sub/dir/f.bin", FILE_TYPE.FILE);
		// Waits for two endings, one for the folder and one for the file.
		serverEvents.await(2);
		assertTrue(new File(out(), "a/b").isDirectory());
		assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(new File(out(), "sub/dir/f.bin").toPath()));
		// The folder reports a single "100%", while the file's rising progress collapses into one
		// "0..100%".
		assertEquals(Arrays.asList("start a\\b", "100%", "success", "start /sub/dir/f.bin", "0..100%", "success"),
				serverEvents.events);
	}

	@Test
	public void createFolderSucceedsOnlyWhereTheFolderIsThereAfterwards() {
		File folder = new File(temp.getRoot(), "made");
		// createFolder returns true both when it makes the folder and when the folder already
		// exists. It returns false when the parent is missing, so it does not create parents.
		assertTrue(SocketUtil.createFolder(folder.getPath()));
		assertTrue(SocketUtil.createFolder(folder.getPath()));
		assertFalse(SocketUtil.createFolder(new File(temp.getRoot(), "missing/made").getPath()));
	}

	@Test
	public void sendsWithSuccess() throws Exception {
		startServer();
		ClientThread client = send(sourceFile(50000).getPath(), "f.bin", FILE_TYPE.FILE);
		assertTrue(client.isSendSuccess());
		assertEquals(Arrays.asList("0..100%", "success"), clientEvents.events);
	}

	@Test
	public void sendFailsWithoutReceiverOrSourceFile() throws Exception {
		// No server is running yet, so the only event is CONNECT_FAILED.
		ClientThread client = send(sourceFile(10).getPath(), "f.bin", FILE_TYPE.FILE);
		assertFalse(client.isSendSuccess());
		assertEquals(Arrays.asList("fail CONNECT_FAILED"), clientEvents.events);
		startServer();
		clientEvents.events.clear();
		// With a server running, a missing source fails as FILE_NOT_FOUND, and the receiver's
		// listener sees nothing at all.
		client = send(new File(temp.getRoot(), "missing").getPath(), "f.bin", FILE_TYPE.FILE);
		assertFalse(client.isSendSuccess());
		assertEquals(Arrays.asList("fail FILE_NOT_FOUND"), clientEvents.events);
		assertTrue(serverEvents.events.isEmpty());
	}

	@Test
	public void stopSendingCancelsAndReceiverReportsBrokenTransfer() throws Exception {
		startServer();
		final CountDownLatch halfSent = new CountDownLatch(1);
		final CountDownLatch stopped = new CountDownLatch(1);
		// This override records no percents. The first time the percent reaches 50 it blocks the
		// sending thread until the test has called stopSending, so the stop lands in the middle of
		// a transfer.
		Recorder events = new Recorder() {
			@Override
			public void onSendingFilePercentChange(FileWithType s, float percent) {
				if (percent >= 50 && halfSent.getCount() > 0) {
					halfSent.countDown();
					try {
						stopped.await(10, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
					}
				}
			}
		};
		FileWithType file = new FileWithType(sourceFile(300000).getPath(), "f.bin", FILE_TYPE.FILE, 0, 1);
		ClientThread client = new ClientThread(events, "127.0.0.1", file);
		Thread sending = new Thread(client);
		sending.start();
		assertTrue(halfSent.await(10, TimeUnit.SECONDS));
		// Called while the sender is held inside the callback; releasing it afterwards lets the
		// sender see the stop request.
		client.stopSending();
		stopped.countDown();
		events.await(1);
		assertEquals(Arrays.asList("fail USER_CANCELED"), events.events);
		assertFalse(client.isSendSuccess());
		serverEvents.await(1);
		// The receiver had already started the file, and ends with RECEIVE_FAILED because the data
		// stopped arriving early.
		assertEquals("start f.bin", serverEvents.events.get(0));
		assertEquals("error RECEIVE_FAILED", serverEvents.last());
	}
}
