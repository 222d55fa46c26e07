package com.elrivik.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.elrivik.socket.SocketCore;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.Test;

public class MainTestSocketTest {

	/** Runs the console program as the README does, over loopback, from a clean output folder */
	@Test
	public void mainCopiesTheFolderAndBothFilesIntoItsOutputFolder() throws Exception {
		Path input = Paths.get("d:", "Test_ElriVik_Input"), output = Paths.get("d:", "Test_ElriVik_Output");
		if (Files.exists(output))
			try (Stream<Path> old = Files.walk(output)) {
				old.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}

		MainTestSocket.main(new String[0]);
		assertTrue(Files.isDirectory(output.resolve("a_folder")));
		assertArrayEquals(Files.readAllBytes(input.resolve("out_a.temp")),
				Files.readAllBytes(output.resolve("another_folder/newpath/out_a.temp")));
		assertArrayEquals(Files.readAllBytes(input.resolve("out_b.temp")),
				Files.readAllBytes(output.resolve("newpath/out_b.temp")));

		// main's own timer closes its server after six seconds; the next test needs the port then
		for (int i = 0; i < 100; i++) {
			try {
				new ServerSocket(SocketCore.PORT).close();
				return;
			} catch (IOException inUse) {
				Thread.sleep(100);
			}
		}
		throw new AssertionError("MainTestSocket's server is still listening");
	}
}
