package testutil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Captures what a program prints to System.out while it is open, including what lands in the AIV
 * console window (gui.AIV_GUI.consolle) if the program loads that class and so redirects System.out.
 */
public class Console implements AutoCloseable {

	private final PrintStream original = System.out;
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private final PrintStream capture = new PrintStream(bytes, true);

	public Console() {
		System.setOut(capture);
	}

	public String text() {
		String text = bytes.toString();
		if (System.out != capture)
			text += gui.AIV_GUI.consolle.textArea.getText();
		return text;
	}

	@Override
	public void close() {
		System.setOut(original);
	}
}
