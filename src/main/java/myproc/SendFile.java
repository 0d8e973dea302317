package myproc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

/*
Questo programma attende un client sulla porta 9999 e gli invia un file.

I parametri (nome del file e dimensione in byte) vengono inviati come stringa
attraverso un ObjectOutputStream, lo stesso usato poi per spedire il contenuto del file.

Il file e' letto con un FileInputStream in un buffer; ogni blocco di byte letto
viene subito spedito al client.
*/
public class SendFile {
	
	
	ServerSocket ss;
	Socket s;
	
	
	/** builder*/
	public SendFile() throws IOException{
		this("C:\\Users\\Utente\\Desktop\\astri\\OPCUA\\OCGUI\\ImageTest1.fits");
	}

	/** Serves the file at path_file to one client on port 9999. */
	public SendFile(String path_file) throws IOException{
		
		int port = 9999;
		File file = new File(path_file);
		if (file.exists() && file.isFile()) 
			System.out.println("the file "+file.getPath()+" is "+file.length()+" byte length");
		else 
			System.out.println("Is not a file");
		
		
		long dim_file = file.length();
		// This name is sent to the receiver, not the local path_file.
		String nome = "./image.fits";
		s = this.connect(port);
		if (s == null) throw new IOException("No client connected on port " + port);
		this.send_file(path_file, nome, dim_file);

	}
	
	/**
	* Funzione per la connessione 
	* @param port porta (non usata: la porta e' fissa a 9999)
	* @return il socket del client accettato, o null in caso di errore
	*/	
	public Socket connect(int port){
		
		Socket sock = null;
		
		try {
			ss = new ServerSocket(9999);
			System.out.println("* wait a client");
			// The timeout must be set before accept. After 10 s, SocketTimeoutException (an
			// IOException) is caught and sock stays null.
			ss.setSoTimeout(10000); // attende al massimo 10 secondi
			sock = ss.accept();
			System.out.println("* connession success");
			
		}catch (UnknownHostException e) { e.printStackTrace(); 
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sock;
		
	}
	
	/**
	* Funzione per l'invio dei parametri in formato stringa tramite socket 
	* @param 	nome nome del file
	* @param	dimensione dimensione del file
	* @param	oos lo stream su cui scrivere
	*/	
	public void invia_parametri(String nome, long dimensione, ObjectOutputStream oos) {
		
		// For example, "./image.fits" and 2880 give "./image.fits,2880".
		String param = nome + "," + dimensione;
		
		try {
			oos.flush();
			oos.writeObject(param);
		} catch (IOException e) {e.printStackTrace();}
	}

	
	/**
	* Funzione per l'invio parti del file 
	* @param 	path_file path del file
	* @param	nome nome del file da inviare come parametro
	* @param	dim_file dimensione del file
	*/	
	public void send_file(String path_file, String nome, long dim_file) throws IOException {
		System.out.println("* Start to send file");
		
		String path = path_file;
		long dim = dim_file;
		FileInputStream fis = null;
		
		try {
			fis = new FileInputStream(path);
			// One ObjectOutputStream carries the parameter object and then the raw bytes. Its
			// constructor writes a stream header, so the receiver needs a matching
			// ObjectInputStream.
			ObjectOutputStream oos = new ObjectOutputStream(s.getOutputStream());
			byte[] buff = new byte[2048];
			long tot = 0;
			int read;
			
			this.invia_parametri(nome, dim, oos);
			
			System.out.println("* SendFile : ");
			oos.flush();
			
			while((read = fis.read(buff)) != -1) {
				// tot is cumulative. A 5000-byte file prints 2048, 4096 and then 5000.
				tot = tot + read;
				System.out.print(" - " + tot + " byte " + "\r");
				oos.write(buff, 0, read);
				oos.flush();
			}
			System.out.println("** Success ");
			
			
		}catch (FileNotFoundException e) {
				e.printStackTrace();
		}
	}
	/**
	 * main
	 */
	public static void main(String[] args) throws IOException{
		// Arguments: the file to send, then the host and folder the GetFile beside it receives from
		// and into (default 127.0.0.1 and "./").
		host = args.length > 1 ? args[1] : "127.0.0.1";
		dir = args.length > 2 ? args[2] : "./";
		// The client thread sleeps 1978 ms before creating GetFile, which gives this constructor
		// time to open port 9999. accept waits at most 10 s.
		startClient.start();
		new SendFile(args[0]);

	}
	static String host, dir;
	
	/**
	 * Funzione per l'avvio del programma client
	 */
	public static Thread startClient = new Thread() {
		public void run() {
			try {
				Thread.sleep(1978);
				new GetFile().receiveFile(host, 9999, dir);
			}catch (InterruptedException | IOException e) {e.printStackTrace(); }
		}
	};

	

}// end class SendFile
