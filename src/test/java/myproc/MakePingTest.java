package myproc;

import static org.junit.Assert.assertFalse;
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

	/** PingIsRunning and EndPing answer while the ping runs, and PingResume returns and pings again. */
	@Test(timeout = 30000)
	public void pingStopsAndResumes() throws Exception {
		MakePing ping = new MakePing("127.0.0.1");
		assertTrue(Wait.until(ping::PingIsRunning, 10000));
		ping.EndPing();
		assertTrue(Wait.until(() -> ping.pingResponse.endsWith("is stopped."), 10000));
		assertFalse(ping.PingIsRunning());
		ping.PingResume();
		assertTrue(Wait.until(() -> ping.pingResponse.startsWith("Reply from 127.0.0.1"), 10000));
		ping.EndPing();
	}
}
