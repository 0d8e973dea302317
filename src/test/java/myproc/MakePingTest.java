package myproc;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testutil.Console;
import testutil.Wait;

public class MakePingTest {

	/** main pings the hosts given on its command line and prints each one's reply (loopback only). */
	@Test
	public void mainPrintsRepliesForTheGivenHosts() throws Exception {
		Thread main = new Thread(() -> {
			try {
				MakePing.main(new String[] { "127.0.0.1", "localhost", "127.0.0.1" });
			} catch (Exception stopped) {
			}
		});
		try (Console console = new Console()) {
			main.start();
			assertTrue(console.text(), Wait.until(() -> {
				String s = console.text();
				return s.contains("1 Reply from 127.0.0.1: bytes=64 ") && s.contains("2 Reply from localhost: bytes=64 ")
						&& s.matches("(?s).*3 Reply from 127\\.0\\.0\\.1: bytes=64 time=\\d+ms TTL=\\d+ .*");
			}, 15000));
		} finally {
			main.interrupt();
		}
	}
}
