package myproc;

import java.io.OutputStream;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Output stream that appends what is written to a text area. The append runs on the event
 * thread; the area's caret policy (the console's Stop/Release toggle) decides whether it scrolls.
 */
public class CustomOutputStream extends OutputStream {

	private JTextArea textArea;

	public CustomOutputStream(JTextArea textArea) {
		this.textArea = textArea;
	}

	@Override
	public void write(int b) {
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len) {
		final String text = new String(b, off, len);
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				textArea.append(text);
			}
		});
	}
}
