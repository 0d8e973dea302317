// Stands in for the unavailable OPC UA client SDK type; the OPC UA work is handed on to Eclipse Milo.
package com.prosysopc.ua.client;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.milo.opcua.stack.client.DiscoveryClient;
import org.opcfoundation.ua.builtintypes.MiloBridge;
import org.opcfoundation.ua.core.ApplicationDescription;
import org.opcfoundation.ua.core.ApplicationType;

/** The servers a discovery URL reports (OPC UA FindServers), read once when constructed. */
public class ServerList {

	private final List<ApplicationDescription> servers = new ArrayList<ApplicationDescription>();

	public ServerList(String discoveryUrl) throws ServerListException {
		List<org.eclipse.milo.opcua.stack.core.types.structured.ApplicationDescription> found;
		try {
			found = DiscoveryClient.findServers(discoveryUrl).get(10, TimeUnit.SECONDS);
		} catch (Exception e) {
			throw new ServerListException("FindServers at " + discoveryUrl + " failed: " + UaClient.reason(e), e);
		}
		for (org.eclipse.milo.opcua.stack.core.types.structured.ApplicationDescription d : found) {
			ApplicationDescription s = new ApplicationDescription();
			s.setApplicationName(MiloBridge.fromMilo(d.getApplicationName()));
			s.setApplicationType(ApplicationType.valueOf(d.getApplicationType().name()));
			s.setProductUri(d.getProductUri());
			s.setApplicationUri(d.getApplicationUri());
			s.setDiscoveryUrls(d.getDiscoveryUrls());
			servers.add(s);
		}
	}

	public int size() {
		return servers.size();
	}

	public ApplicationDescription get(int index) {
		return servers.get(index);
	}
}
