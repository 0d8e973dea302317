package org.icmp4j;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for icmp4j's IcmpPingUtil (org.icmp4j), which no registry serves: only the members
 * myproc.MakePing uses. Each request is one real ICMP echo sent by the system ping (iputils:
 * "ping -n -c 1 -W 1 -s <size> <host>"), whose reply line is parsed. formatResponse gives
 * "Reply from <host>: bytes=<n> time=<ms>ms TTL=<ttl>" on success (the "TTL" MakePing looks for)
 * and "Error: <reason>" otherwise.
 */
public class IcmpPingUtil {

	private static final Pattern REPLY = Pattern.compile("(\\d+) bytes from [^:]*:.*ttl=(\\d+).*time=([\\d.]+)");

	public static IcmpPingRequest createIcmpPingRequest() {
		return new IcmpPingRequest();
	}

	public static IcmpPingResponse executePingRequest(IcmpPingRequest request) throws Exception {
		IcmpPingResponse response = new IcmpPingResponse();
		response.host = request.host;
		Process p = new ProcessBuilder("ping", "-n", "-c", "1", "-W", "1", "-s", String.valueOf(request.packetSize), request.host).redirectErrorStream(true).start();
		BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
		String line, last = "no reply";
		while ((line = in.readLine()) != null) {
			Matcher m = REPLY.matcher(line);
			if (m.find()) {
				response.successFlag = true;
				response.size = Integer.parseInt(m.group(1)) - 8; // less the ICMP header: the payload sent
				response.ttl = Integer.parseInt(m.group(2));
				response.rtt = Double.parseDouble(m.group(3));
			} else if (!line.trim().isEmpty())
				last = line.trim();
		}
		p.waitFor();
		if (!response.successFlag)
			response.errorMessage = last;
		return response;
	}

	public static String formatResponse(IcmpPingResponse response) {
		if (!response.successFlag)
			return "Error: " + response.errorMessage;
		return "Reply from " + response.host + ": bytes=" + response.size + " time=" + Math.round(response.rtt) + "ms TTL="
				+ response.ttl;
	}
}
