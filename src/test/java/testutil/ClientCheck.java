package testutil;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import standin.DeviceServer;

/**
 * Runs a client check's main against a device stand-in and waits until it has listed every node of
 * the given ICD lists, one "name = value" line each, with the value the stand-in was given for id.
 */
public class ClientCheck {

	public interface Main {
		void run() throws Exception;
	}

	@SafeVarargs
	public static void assertListsEveryNode(Main main, DeviceServer server, String id, String value, List<String>... nodeLists) {
		server.setValue(id, value);
		List<String> names = new ArrayList<String>();
		for (List<String> list : nodeLists)
			names.addAll(list);
		assertTrue("the ICD lists nodes", names.size() > 1);
		try (Console console = new Console()) {
			// The checks' mains wait some seconds before they stop; the test need not.
			Thread thread = new Thread(() -> {
				try {
					main.run();
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			thread.setDaemon(true);
			thread.start();
			boolean listed = Wait.until(() -> {
				String text = console.text();
				return text.contains(";s=" + id + " = " + value) && names.stream().allMatch(n -> text.contains(n + " = "));
			}, 30000);
			String text = console.text();
			names.removeIf(n -> text.contains(n + " = "));
			assertTrue("not listed: " + names + "\n" + text, listed);
		}
	}
}
