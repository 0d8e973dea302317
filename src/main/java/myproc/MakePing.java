package myproc;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import org.icmp4j.IcmpPingRequest;
import org.icmp4j.IcmpPingResponse;
import org.icmp4j.IcmpPingUtil;
import org.opcfoundation.ua.builtintypes.DateTime;

public class MakePing {
	//interne
	private String address = "127.0.0.1";
	private String nodeName = "astri";
	private String nodeType = "string";
	private String location = "unknown";
	private String description = "***";
	
	private float defaulUpdateTime = 5;
	private volatile Boolean executingPing = true;
	protected String pingResponse = "noDataAvailable";

	protected Boolean pingIsRunning = false;
	protected Boolean dataIsChanged = true;
	private Integer pingIndex = 0;
	protected DateTime startTimeStamp= new DateTime();
	protected Boolean pingSuccessResponce[] = new Boolean[100];
	private Integer failsCounter=0;
	
	
	public Thread p1 = new Thread() {
		@Override
		public synchronized void run() {
			try {
				getPingResponse(address);
				Thread.sleep((long)(defaulUpdateTime * 1000));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	public float getFaultPercentage() {
		int cFalse=0;
		int cTrue=0;
		int ii=0;
		for (ii=0; ii<=pingSuccessResponce.length-1 && pingSuccessResponce[ii] != null ;ii++) {
			if (pingSuccessResponce[ii]) cTrue++;
			if (!pingSuccessResponce[ii]) cFalse++;
		}
		return (float) cFalse / ii  * 100;
	}
	

	// costruttore
	public MakePing(String addr) throws Exception {
		if (addr != "") {
			address = addr;
		}
		p1.start();		
	}
	public MakePing(String addr, String nName,String nType, String locatn, String descrptn, float delay) throws Exception {
		if (addr != "") {
			address = addr;
			nodeName = nName;
			location = locatn;
			description = descrptn;
			nodeType = nType;
			if (delay >= 5)defaulUpdateTime = delay;
		}	
		p1.start();
	}

	/** Pings the three hosts given as arguments and prints their last replies every 2 s. */
	public static void main(String[] args) throws Exception {

		MakePing p1=new MakePing				(args[0]);
				p1.defaulUpdateTime = 10;
		Thread.sleep(2000);
		MakePing p2=new MakePing				(args[1]);
				p2.defaulUpdateTime = 5;
		Thread.sleep(2000);
		MakePing p3=new MakePing				(args[2]);
				p3.defaulUpdateTime = 3;		

		Thread.sleep(2000);
		while (true) {
			Thread.sleep(2000);
			System.out.println("1 " + p1.pingResponse);
			System.out.println("2 " + p2.pingResponse);
			System.out.println("3 " + p3.pingResponse + "\n");
		}
	}
	public static void main1(String[] args) throws Exception {

		IcmpPingRequest request = IcmpPingUtil.createIcmpPingRequest();
		request.setHost("203.0.113.10");

		// a consecutive echo requests can be send (like Windows ping)
		for (int count = 1; count <= 1; count++) {

			IcmpPingResponse response = IcmpPingUtil.executePingRequest(request);
			String formattedResponse = IcmpPingUtil.formatResponse(response);
			System.out.println(formattedResponse);
		}
	}

	public String getSinglegetPingResponse(String addr) throws Exception {
		// create a simple ping request
		IcmpPingRequest request = IcmpPingUtil.createIcmpPingRequest();
		request.setHost(addr);

		// a single echo request or reply is modelled as IcmpPingResponse object
		// and is send by an utility method
		IcmpPingResponse response = IcmpPingUtil.executePingRequest(request);

		// this utility method pretty prints a ping response
		return IcmpPingUtil.formatResponse(response);

	}
	public void getPingResponse(String addr) throws Exception {
		// create a simple ping request with 64 bytes as packet size
		IcmpPingRequest request = IcmpPingUtil.createIcmpPingRequest();
		request.setHost(addr);
		request.setPacketSize(64);

		new GregorianCalendar();
		
		// repeat every defaulUpdateTime seconds until the ping is stopped
		while (executingPing == true) {
			long fromMilliSec = System.currentTimeMillis(); 
			Date dNow = new Date();
			
			SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.sZ");
			// a single echo request or reply is modelled as IcmpPingResponse object
			try {
				// and is send by an utility method
				IcmpPingResponse response = IcmpPingUtil.executePingRequest(request);

				// this utility method pretty prints a ping response
				String formattedResponse = IcmpPingUtil.formatResponse(response);
				pingResponse = formattedResponse+"  "+ft.format(dNow).toString();
				if (formattedResponse.contains("TTL")) {
					 pingSuccessResponce[pingIndex]=true;
					 failsCounter=0;
					 }else {
					 pingSuccessResponce[pingIndex]=false;
					 failsCounter++;
				}
								
				 pingIndex++;
				 if (pingIndex > pingSuccessResponce.length -1 ) pingIndex=0;
				 
				 pingResponse = formattedResponse+"  "+ft.format(dNow).toString() + "  Fail%="+getFaultPercentage();
				 
				 long toMillisec = System.currentTimeMillis();
				 float delayTime = defaulUpdateTime*1000 - (toMillisec-fromMilliSec);
					if ( delayTime > 0) 		
						 Thread.sleep((long) (defaulUpdateTime * 1000 - (toMillisec-fromMilliSec)) );
			
				pingIsRunning = true;
				dataIsChanged=true;
			} catch (Exception e) {
				
				pingSuccessResponce[pingIndex]=false;
				pingIndex++; //increment
				if (pingIndex > pingSuccessResponce.length - 1 ) pingIndex=0;
				
				pingResponse ="Error: IP_DEST_HOST_UNREACHABLE  "+ address+" "+ft.format(dNow).toString();
				pingResponse +=  "  Fail%="+getFaultPercentage();
				
				dataIsChanged=true;
				long toMillisec = System.currentTimeMillis();
				
				float delayTime = defaulUpdateTime*1000 - (toMillisec-fromMilliSec);
				if ( delayTime > 0) 		
				Thread.sleep((long)(defaulUpdateTime*1000 - (toMillisec-fromMilliSec)) );
				
			}
		}
		
		pingResponse = "Ping at addrees " + addr + " is stopped.";
		pingIsRunning = false;

	}

	public synchronized String getResponse() {
		System.out.println("Response: >>>>>     "+pingResponse);
		return pingResponse;
	}

	public synchronized void EndPing() {
		executingPing = false;
		pingIsRunning = false;
	}

	public synchronized boolean PingIsRunning() {
		return pingIsRunning;
	}
	public String getIPAddress() {
		return address;
	}
	public String getNodeName() {
		return nodeName;
	}
	public String getNodeType() {
		return nodeType;
	}
	public String getNodeDescription() {
		return description;
	}
	public String getLocation() {
		return location;
	}
	public int getNoFails() {
		return failsCounter;
	}
	
	
	public synchronized void PingResume() {
		try {
			executingPing = true;
			Thread.sleep( (long) (defaulUpdateTime * 1000));
			// p1's loop runs on a thread of its own; p1's run is synchronized on p1, so it starts
			// once a stopped loop has ended.
			new Thread(p1).start();
		} catch (Exception e) {
		}
	}
	public void set_dataIsChanged() {
		dataIsChanged=false;		
	}
}
