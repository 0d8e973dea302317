package myproc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GetFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** GetFile's main receives from the host given on its command line into the folder given. */
	@Test
	public void mainReceivesFromTheGivenHost() throws Exception {
		File source = new File("conf/imageTest.fits");
		Thread sender = send(source);
		GetFile.main(new String[] { "127.0.0.1", tmp.getRoot().getPath() + "/" });
		sender.join(5000);
		assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(new File(tmp.getRoot(), "image.fits").toPath()));
	}

	/** One GetFile takes a second file after the first; a file that ends before its announced size is a failure. */
	@Test
	public void secondFileArrivesAndAShortOneFails() throws Exception {
		String dir = tmp.getRoot().getPath() + "/";
		GetFile getFile = new GetFile();
		for (int i = 0; i < 2; i++) {
			Thread sender = send(new File("conf/imageTest.fits"));
			assertTrue(getFile.receiveFile("127.0.0.1", 9999, dir));
			sender.join(5000);
		}
		Thread sender = new Thread(() -> {
			try (ServerSocket ss = new ServerSocket(9999); Socket s = ss.accept();
					ObjectOutputStream oos = new ObjectOutputStream(s.getOutputStream())) {
				oos.writeObject("short.fits,100");
				oos.write(new byte[10]);
			} catch (IOException e) {
				e.printStackTrace();
			}
		});
		sender.start();
		assertFalse(new GetFile().receiveFile("127.0.0.1", 9999, dir));
		sender.join(5000);
	}

	/** A SendFile serving source on port 9999, started on a thread of its own. */
	private static Thread send(File source) {
		Thread sender = new Thread(() -> {
			try {
				SendFile s = new SendFile(source.getPath());
				s.s.close();
				s.ss.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		sender.start();
		return sender;
	}
}
