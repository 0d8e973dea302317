package myproc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testutil.Console;
import testutil.Wait;

public class SendFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** SendFile's main serves a file from conf/ on port 9999 to the GetFile it starts beside it. */
	@Test
	public void mainSendsTheFileToItsOwnGetFile() throws Exception {
		File source = new File("conf/imageTest.fits");
		File copy = new File(tmp.getRoot(), "image.fits");
		SendFile.main(new String[] { source.getPath(), "127.0.0.1", tmp.getRoot().getPath() + "/" });
		assertTrue("copy arrived", Wait.until(() -> copy.length() == source.length() && !SendFile.startClient.isAlive(), 10000));
		assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(copy.toPath()));
	}

	/** While port 9999 is held no client can connect: SendFile fails with an IOException and claims no success. */
	@Test
	public void noClientIsReportedAsAFailure() throws Exception {
		ServerSocket held = null;
		try (Console console = new Console()) {
			try {
				held = new ServerSocket(9999);
			} catch (BindException heldAlready) {
			}
			try {
				new SendFile("conf/imageTest.fits");
				fail("no client, yet no failure");
			} catch (IOException expected) {
			}
			assertFalse(console.text().contains("connession success"));
		} finally {
			if (held != null)
				held.close();
		}
	}
}
