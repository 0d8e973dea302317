/*
 * Receives one file over a TCP socket. connect opens or reuses the socket held in skt, and
 * get_File then reads a serialized header string of the form "name,length" through an
 * ObjectInputStream. It checks that the target path stays inside the destination folder and copies
 * bytes until the announced length is reached. A name set with setfName replaces the header's name
 * for one transfer only, because get_File clears it afterwards. Both receiveFile overloads catch
 * connection and transfer failures, print them and return false.
 */
package myproc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class GetFile {
	Socket skt = new Socket();
	/**
	 * Name that replaces the one sent by the server for the next transfer; the empty string means
	 * the server's name is used.
	 */
	private String fName = "";
	/**
	 * Running byte count of the current transfer, set after every chunk so another thread can poll
	 * progress; it keeps the previous transfer's value until the first chunk arrives.
	 */
	public long downloadedBytes = 0;

	public void setfName(String fName) {
		this.fName = fName;
	}

	/**
	 * Fixed-endpoint variant: uses the built-in host, port 9999 and the working directory.
	 */
	public boolean receiveFile() throws IOException {

		String ip = "192.168.11.1";
		int port = 9999;
		String default_dir = "./";
		System.out.println("GetFile start connect: " + ip);
		boolean connected = connect(ip, port);
		if (!connected) {
			System.out.println("No server found at: " + ip + ":" + port);
			return false;
		}
		// write down the file !
		try {
			get_File(default_dir);
			return true;
		} catch (Exception e) {
			System.out.println("GetFile:" + e.getMessage());
			return false;
		}
	}

	public boolean receiveFile(String ip, int port, String default_dir) throws IOException {
		boolean connected = connect(ip, port);
		if (!connected) {
			System.out.println("No server found at: " + ip + ":" + port);
			return false;
		}
		// A null folder becomes "./" because get_File builds the target path by plain string
		// concatenation.
		if (default_dir == null)
			default_dir = "./";

		// scrivo su disco il file !
		try {
			get_File(default_dir);
			return true;
		} catch (Exception e) {
			System.out.println("GetFile:" + e.getMessage());
			return false;
		}
	}

	public boolean connect(String ip, int port) {
		boolean result = false;
		try {
			// Every attempt waits 2 s first, even when the socket is already connected.
			Thread.sleep(2000);
			InetAddress addr = InetAddress.getByName(ip);

			SocketAddress sockaddr = new InetSocketAddress(addr, port);

			// This method will block no more than timeoutMs.
			// If the timeout occurs, SocketTimeoutException is thrown.
			// A socket closed by an earlier transfer cannot connect again; a new one takes its place.
			if (skt.isClosed())
				skt = new Socket();
			// An already connected socket is reused, so calling connect twice before a transfer
			// does not open a second connection.
			if (!skt.isConnected())
				skt.connect(sockaddr, 5000); // int timeoutMs
			// Reached both after a fresh connect and when reusing a live socket; a lookup or
			// connect failure skips this, so the method returns false after printing the message.
			result = true;
		} catch (UnknownHostException e) {
			System.out.println(e.getMessage());

		} catch (IOException e) {
			System.out.println(e.getMessage());
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads one serialized String and splits it on commas, so "data.bin,4096" gives ["data.bin",
	 * "4096"]; returns null if reading or deserializing fails.
	 */
	public String[] ottengo_parametri(ObjectInputStream ois) {
		String[] parametri_file = null;
		try {
			String param = (String) ois.readObject();
			parametri_file = param.split(",");
		} catch (IOException e) {
			System.out.println(e.getMessage());
		} catch (ClassNotFoundException e) {
			System.out.println(e.getMessage());
		}
		return parametri_file;
	}

	public void get_File(String dest) throws Exception {
		System.out.println("* Start receiving file...");
		String destinazione = dest;
		long tot = 0;

		ObjectInputStream ois = new ObjectInputStream(skt.getInputStream());

		// 1 leggo parametri e file nomi
		// inviati dal server (lunghezza del file) x verificare ricevuto fine o
		// meno..
		String[] param_file = ottengo_parametri(ois);

		String nome = param_file[0];

		// The override is used once and then cleared, so later transfers fall back to the server's
		// name.
		if (this.fName != "") {
			nome = this.fName;
			this.setfName("");
		}

		long dimensione = Long.parseLong(param_file[1]);
		System.out.println("FileName: " + nome + "  * file leght :" + dimensione);
		// Plain concatenation, so dest needs a trailing separator: "out" plus "a.txt" gives
		// "outa.txt", and baseFolder then takes the parent of "out" as the allowed folder.
		String destino_file = destinazione + nome;
		File file = new File(destino_file);
		// Canonical paths resolve ".." and links, so a header name like "../x" lands outside
		// basePath and is rejected before any file is created; the appended separator stops a
		// sibling such as "/data/outer" from matching the base "/data/out".
		String basePath = baseFolder(destinazione).getCanonicalPath();
		if (!basePath.endsWith(File.separator))
			basePath = basePath + File.separator;
		if (!file.getCanonicalPath().startsWith(basePath)) {
			ois.close();
			throw new IOException("Invalid file name: " + nome);
		}
		FileOutputStream fos = null;
		// false truncates an existing file of the same name instead of appending.
		fos = new FileOutputStream(file, false);

		byte[] buf = new byte[2048];
		int read;
		System.out.println("* Riceiving file... ");
		try {
			while ((read = ois.read(buf)) != -1) {
				tot += read;
				downloadedBytes = tot;
				fos.write(buf, 0, read);
				// Reading stops once the announced length is reached rather than waiting for end
				// of stream; if the last chunk overshoots, tot exceeds dimensione and the check
				// below throws.
				if (tot >= dimensione)
					break;
			}
		} catch (SocketException se) {
			// A dropped connection is only printed here; the size check below then turns the short
			// transfer into an IOException.
			System.out.println("get_file error:" + se.getMessage());
		}
		// Closing the object stream also closes the socket, which is why connect replaces a closed
		// socket on the next call.
		ois.close();
		fos.close();

		if (tot == dimensione) {
			System.out.println("* Success");
		} else
			throw new IOException("$$ ERROR.. " + tot + " of " + dimensione + " bytes received");
	}


	/**
	 * Chooses the folder the written file must stay inside: "" gives ".", "out/" gives "out/", and
	 * "out/run" gives the absolute parent "out".
	 */
	private static File baseFolder(String dest) {
		if (dest.isEmpty())
			return new File(".");
		if (dest.endsWith("/") || dest.endsWith(File.separator))
			return new File(dest);
		File parent = new File(dest).getAbsoluteFile().getParentFile();
		return parent != null ? parent : new File(".");
	}

	/** Arguments: the sender's host, then the folder to write into (default "./"). */
	public static void main(String[] args) throws IOException {
		// args[0] is required and the port is always 9999.
		new GetFile().receiveFile(args[0], 9999, args.length > 1 ? args[1] : "./");
	}
}
