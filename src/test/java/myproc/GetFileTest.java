package myproc;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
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
		GetFile.main(new String[] { "127.0.0.1", tmp.getRoot().getPath() + "/" });
		sender.join(5000);
		assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(new File(tmp.getRoot(), "image.fits").toPath()));
	}
}
