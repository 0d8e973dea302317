// Stands in for the unavailable OPC UA client SDK type; the OPC UA work is handed on to Eclipse Milo.
package com.prosysopc.ua.client;

import static org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.Unsigned.ubyte;
import static org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.Unsigned.uint;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.milo.opcua.sdk.client.OpcUaClient;
import org.eclipse.milo.opcua.sdk.client.SessionActivityListener;
import org.eclipse.milo.opcua.sdk.client.api.UaSession;
import org.eclipse.milo.opcua.sdk.client.api.config.OpcUaClientConfig;
import org.eclipse.milo.opcua.sdk.client.api.config.OpcUaClientConfigBuilder;
import org.eclipse.milo.opcua.sdk.client.api.subscriptions.UaSubscription;
import org.eclipse.milo.opcua.sdk.client.api.subscriptions.UaSubscriptionManager;
import org.eclipse.milo.opcua.stack.client.DiscoveryClient;
import org.eclipse.milo.opcua.stack.core.AttributeId;
import org.eclipse.milo.opcua.stack.core.UaException;
import org.eclipse.milo.opcua.stack.core.channel.EncodingLimits;
import org.eclipse.milo.opcua.stack.core.types.builtin.ByteString;
import org.eclipse.milo.opcua.stack.core.types.structured.AggregateConfiguration;
import org.eclipse.milo.opcua.stack.core.types.structured.HistoryData;
import org.eclipse.milo.opcua.stack.core.types.structured.HistoryReadDetails;
import org.eclipse.milo.opcua.stack.core.types.structured.HistoryReadResult;
import org.eclipse.milo.opcua.stack.core.types.structured.HistoryReadValueId;
import org.eclipse.milo.opcua.stack.core.types.structured.ReadAtTimeDetails;
import org.eclipse.milo.opcua.stack.core.types.structured.ReadProcessedDetails;
import org.eclipse.milo.opcua.stack.core.types.structured.ReadRawModifiedDetails;
import org.eclipse.milo.opcua.stack.core.types.structured.ReadValueId;
import org.eclipse.milo.opcua.stack.core.types.structured.WriteValue;
import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.DateTime;
import org.opcfoundation.ua.builtintypes.MiloBridge;
import org.opcfoundation.ua.builtintypes.NodeId;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;
import org.opcfoundation.ua.core.ApplicationDescription;
import org.opcfoundation.ua.core.EndpointConfiguration;
import org.opcfoundation.ua.core.EndpointDescription;
import org.opcfoundation.ua.core.TimestampsToReturn;
import org.opcfoundation.ua.transport.security.SecurityMode;

import com.prosysopc.ua.ApplicationIdentity;
import com.prosysopc.ua.PkiFileBasedCertificateValidator;
import com.prosysopc.ua.ServiceException;
import com.prosysopc.ua.StatusException;
import com.prosysopc.ua.UaApplication;

/**
 * OPC UA client of one server (opc.tcp, security mode NONE), on an Eclipse Milo OpcUaClient. Milo reconnects
 * by itself after a lost connection and moves or re-creates the subscriptions. Data changes and subscription
 * events reach the listeners on one callback thread of this client, in arrival order, never inside connect().
 */
public class UaClient {

	private final String serverUrl;
	private final EndpointConfiguration endpointConfiguration = new EndpointConfiguration();
	private final AddressSpace addressSpace = new AddressSpace(this);
	final List<Subscription> subscriptions = new CopyOnWriteArrayList<Subscription>();

	private SecurityMode securityMode = SecurityMode.NONE;
	private ApplicationIdentity applicationIdentity;
	private PkiFileBasedCertificateValidator certificateValidator;
	private Locale locale;
	// null: Milo's default
	private Long sessionTimeout, statusCheckTimeout, timeout;
	// Milo always reconnects; the flag is only kept
	private boolean autoReconnect = true;

	private volatile OpcUaClient milo;
	private volatile boolean connected;
	private EndpointDescription endpoint;
	private ExecutorService callbacks;
	private final Object callbackLock = new Object();

	/** A client without a server URL: it cannot connect. */
	public UaClient() {
		serverUrl = null;
	}

	/** @param serverUrl e.g. "opc.tcp://127.0.0.1:52542/WS1" */
	public UaClient(String serverUrl) throws URISyntaxException {
		new URI(serverUrl);
		this.serverUrl = serverUrl;
	}

	public EndpointConfiguration getEndpointConfiguration() {
		return endpointConfiguration;
	}

	public AddressSpace getAddressSpace() {
		return addressSpace;
	}

	public void setSecurityMode(SecurityMode securityMode) {
		this.securityMode = securityMode;
	}

	public SecurityMode getSecurityMode() {
		return securityMode;
	}

	/** @param millis session timeout in milliseconds */
	public void setSessionTimeout(double millis) {
		sessionTimeout = (long) millis;
	}

	public void setSessionTimeout(long timeout, TimeUnit unit) {
		sessionTimeout = unit.toMillis(timeout);
	}

	public void setAutoReconnect(boolean autoReconnect) {
		this.autoReconnect = autoReconnect;
	}

	/** @param millis timeout of the periodic server status (keep-alive) read */
	public void setStatusCheckTimeout(long millis) {
		statusCheckTimeout = millis;
	}

	/**
	 * @param millis how long each read, write, history read and node read of this client may take (else the
	 *        endpoint configuration's operation timeout). Connect and the subscription calls wait as long as
	 *        Milo's own request timeout (60 s) allows, since a device answers its first session slowly.
	 */
	public void setTimeout(int millis) {
		timeout = (long) millis;
	}

	public void setApplicationIdentity(ApplicationIdentity applicationIdentity) {
		this.applicationIdentity = applicationIdentity;
	}

	/** Kept only: this replacement connects without security and validates no certificates. */
	public void setCertificateValidator(PkiFileBasedCertificateValidator certificateValidator) {
		this.certificateValidator = certificateValidator;
	}

	/** The locale asked for in the session (localized texts). */
	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	/** The transport of the server URL; null for a client without URL. */
	public UaApplication.Protocol getProtocol() {
		if (serverUrl == null)
			return null;
		return serverUrl.toLowerCase(Locale.ROOT).startsWith("https") ? UaApplication.Protocol.Https
				: UaApplication.Protocol.OpcTcp;
	}

	public HttpsSettings getHttpsSettings() {
		return new HttpsSettings();
	}

	/** The endpoint of the current connection; null when not connected. */
	public EndpointDescription getEndpoint() {
		return milo == null ? null : endpoint;
	}

	/**
	 * Asks the server for its endpoints, connects to its endpoint without security, opens a session and creates
	 * the subscriptions added so far (with their items). Does nothing when already connected.
	 */
	public synchronized void connect() throws ServiceException, StatusException {
		if (milo != null)
			return;
		if (serverUrl == null)
			throw new ServiceException("UaClient has no server URL", null);
		if (securityMode != SecurityMode.NONE)
			throw new ServiceException("only SecurityMode.NONE is supported by this OPC UA client replacement", null);
		org.eclipse.milo.opcua.stack.core.types.structured.EndpointDescription ep = null;
		for (org.eclipse.milo.opcua.stack.core.types.structured.EndpointDescription e : await(
				DiscoveryClient.getEndpoints(serverUrl), 0, "GetEndpoints at " + serverUrl))
			if (securityMode.getSecurityPolicy().getPolicyUri().equals(e.getSecurityPolicyUri()))
				ep = e;
		if (ep == null)
			throw new ServiceException("server " + serverUrl + " offers no endpoint without security", null);

		OpcUaClientConfigBuilder config = OpcUaClientConfig.builder().setEndpoint(ep);
		ApplicationDescription app = applicationIdentity == null ? null : applicationIdentity.getApplicationDescription();
		if (app != null) {
			if (app.getApplicationName() != null)
				config.setApplicationName(org.eclipse.milo.opcua.stack.core.types.builtin.LocalizedText
						.english(app.getApplicationName().getText()));
			if (app.getApplicationUri() != null)
				config.setApplicationUri(app.getApplicationUri());
			if (app.getProductUri() != null)
				config.setProductUri(app.getProductUri());
		}
		if (locale != null)
			config.setSessionLocaleIds(new String[] { locale.toLanguageTag() });
		if (sessionTimeout != null) {
			config.setSessionTimeout(uint(sessionTimeout));
			// Milo's keep-alive read (every 5 s by default) must come before the session times out
			config.setKeepAliveInterval(uint(Math.min(5000, sessionTimeout / 2)));
		}
		if (statusCheckTimeout != null)
			config.setKeepAliveTimeout(uint(statusCheckTimeout));
		int maxMessageSize = endpointConfiguration.getMaxMessageSize();
		int maxChunkSize = endpointConfiguration.getMaxBufferSize();
		// the server may lower the chunk size, down to 8192 bytes: allow enough chunks for a full message
		config.setEncodingLimits(new EncodingLimits(maxChunkSize,
				Math.max(EncodingLimits.DEFAULT_MAX_CHUNK_COUNT, maxMessageSize / 8192 + 1), maxMessageSize,
				EncodingLimits.DEFAULT_MAX_RECURSION_DEPTH));

		OpcUaClient c;
		try {
			c = OpcUaClient.create(config.build());
		} catch (UaException e) {
			throw new ServiceException("cannot create the client for " + serverUrl + ": " + reason(e), e);
		}
		c.addSessionActivityListener(new SessionActivityListener() {
			@Override
			public void onSessionActive(UaSession session) {
				connected = true;
			}

			@Override
			public void onSessionInactive(UaSession session) {
				connected = false;
			}
		});
		c.getSubscriptionManager().addSubscriptionListener(new SubscriptionEvents());
		try {
			await(c.connect(), 0, "connect to " + serverUrl);
		} catch (ServiceException e) {
			c.disconnect();
			throw e;
		}
		milo = c;
		connected = true;
		endpoint = new EndpointDescription(ep.getSecurityPolicyUri());
		for (Subscription s : subscriptions)
			s.create(this);
	}

	/** Closes the session and the connection; the subscriptions stay with this client for the next connect. */
	public synchronized void disconnect() {
		OpcUaClient c = milo;
		milo = null;
		connected = false;
		for (Subscription s : subscriptions)
			s.detach(this);
		if (c != null)
			try {
				c.disconnect().get(10, TimeUnit.SECONDS);
			} catch (Exception e) {
				// the connection is dropped anyway
			}
		synchronized (callbackLock) {
			if (callbacks != null)
				callbacks.shutdown();
			callbacks = null;
		}
	}

	/** True while a session with the server is active (false during an automatic reconnect). */
	public boolean isConnected() {
		return milo != null && connected;
	}

	/** Reads the Value attribute (with source and server time stamps). A bad status raises StatusException. */
	public DataValue readValue(NodeId nodeId) throws ServiceException, StatusException {
		org.eclipse.milo.opcua.stack.core.types.builtin.DataValue dv = await(
				milo().read(0.0, org.eclipse.milo.opcua.stack.core.types.enumerated.TimestampsToReturn.Both,
						Collections.singletonList(new ReadValueId(MiloBridge.toMilo(nodeId), AttributeId.Value.uid(),
								null, org.eclipse.milo.opcua.stack.core.types.builtin.QualifiedName.NULL_VALUE))),
				"read " + nodeId).getResults()[0];
		check(dv.getStatusCode(), "read " + nodeId);
		return MiloBridge.fromMilo(dv);
	}

	/**
	 * Writes the Value attribute. The Java value gives the OPC UA type: Boolean, Byte (SByte), Short (Int16),
	 * Integer (Int32), Long (Int64), Float, Double, String, byte[] (ByteString), UnsignedByte/Short/Integer/Long,
	 * DateTime, and arrays of these. A bad status (e.g. Bad_TypeMismatch) raises StatusException.
	 */
	public void writeValue(NodeId nodeId, Object value) throws ServiceException, StatusException {
		org.eclipse.milo.opcua.stack.core.types.builtin.DataValue dv = org.eclipse.milo.opcua.stack.core.types.builtin.DataValue
				.valueOnly(new org.eclipse.milo.opcua.stack.core.types.builtin.Variant(MiloBridge.toMiloValue(value)));
		check(await(milo().write(Collections.singletonList(
				new WriteValue(MiloBridge.toMilo(nodeId), AttributeId.Value.uid(), null, dv))), "write " + nodeId)
						.getResults()[0],
				"write " + nodeId);
	}

	/** True when this client holds a subscription with that id (null: false). */
	public boolean hasSubscription(UnsignedInteger subscriptionId) {
		for (Subscription s : subscriptions)
			if (subscriptionId != null && subscriptionId.equals(s.getSubscriptionId()))
				return true;
		return false;
	}

	/** Adds the subscription; it is created on the server now when connected, else at connect(). */
	public void addSubscription(Subscription subscription) throws ServiceException, StatusException {
		if (subscriptions.contains(subscription))
			return;
		subscriptions.add(subscription);
		if (milo != null)
			subscription.create(this);
	}

	/** Removes the subscription and deletes it on the server; a subscription this client does not hold is ignored. */
	public void removeSubscription(Subscription subscription) throws ServiceException {
		if (subscription != null && subscriptions.remove(subscription))
			subscription.delete(this);
	}

	/**
	 * Raw history of the node between the two times. Follows the server's continuation points, so all values of
	 * the window are returned whatever numValuesPerNode (the per-call limit) is.
	 */
	public DataValue[] historyReadRaw(NodeId nodeId, DateTime startTime, DateTime endTime,
			UnsignedInteger numValuesPerNode, boolean returnBounds, Object indexRange, TimestampsToReturn timestamps)
			throws ServiceException, StatusException {
		return historyRead(nodeId, new ReadRawModifiedDetails(false, MiloBridge.toMilo(startTime),
				MiloBridge.toMilo(endTime), uint(numValuesPerNode.getValue()), returnBounds), indexRange, timestamps);
	}

	/** History values at the given times (interpolated by the server where needed). */
	public DataValue[] historyReadAtTimes(NodeId nodeId, DateTime[] times, Object indexRange,
			TimestampsToReturn timestamps) throws ServiceException, StatusException {
		org.eclipse.milo.opcua.stack.core.types.builtin.DateTime[] t = new org.eclipse.milo.opcua.stack.core.types.builtin.DateTime[times.length];
		for (int i = 0; i < t.length; i++)
			t[i] = MiloBridge.toMilo(times[i]);
		return historyRead(nodeId, new ReadAtTimeDetails(t, true), indexRange, timestamps);
	}

	/**
	 * Aggregated history (e.g. Identifiers.AggregateFunction_Average) per processing interval (ms). A null
	 * aggregate configuration uses the server's defaults; otherwise it must be Milo's AggregateConfiguration.
	 */
	public DataValue[] historyReadProcessed(NodeId nodeId, DateTime startTime, DateTime endTime,
			double processingInterval, NodeId aggregateType, Object aggregateConfiguration, Object indexRange,
			TimestampsToReturn timestamps) throws ServiceException, StatusException {
		AggregateConfiguration conf = aggregateConfiguration != null ? (AggregateConfiguration) aggregateConfiguration
				: new AggregateConfiguration(true, false, ubyte(100), ubyte(100), false);
		return historyRead(nodeId,
				new ReadProcessedDetails(MiloBridge.toMilo(startTime), MiloBridge.toMilo(endTime), processingInterval,
						new org.eclipse.milo.opcua.stack.core.types.builtin.NodeId[] { MiloBridge.toMilo(aggregateType) },
						conf),
				indexRange, timestamps);
	}

	private DataValue[] historyRead(NodeId nodeId, HistoryReadDetails details, Object indexRange,
			TimestampsToReturn timestamps) throws ServiceException, StatusException {
		OpcUaClient c = milo();
		List<DataValue> values = new ArrayList<DataValue>();
		ByteString continuationPoint = null;
		do {
			HistoryReadResult r = await(c.historyRead(details,
					org.eclipse.milo.opcua.stack.core.types.enumerated.TimestampsToReturn.valueOf(timestamps.name()), false,
					Collections.singletonList(new HistoryReadValueId(MiloBridge.toMilo(nodeId),
							indexRange == null ? null : indexRange.toString(),
							org.eclipse.milo.opcua.stack.core.types.builtin.QualifiedName.NULL_VALUE, continuationPoint))),
					"history read of " + nodeId).getResults()[0];
			check(r.getStatusCode(), "history read of " + nodeId);
			if (r.getHistoryData() != null && r.getHistoryData().getBody() != null) {
				HistoryData data = (HistoryData) r.getHistoryData().decode(c.getStaticSerializationContext());
				if (data.getDataValues() != null)
					for (org.eclipse.milo.opcua.stack.core.types.builtin.DataValue dv : data.getDataValues())
						values.add(MiloBridge.fromMilo(dv));
			}
			continuationPoint = r.getContinuationPoint();
		} while (continuationPoint != null && continuationPoint.isNotNull());
		return values.toArray(new DataValue[0]);
	}

	/** The Milo client of the current connection. */
	OpcUaClient milo() throws ServiceException {
		OpcUaClient c = milo;
		if (c == null)
			throw new ServiceException("not connected" + (serverUrl == null ? "" : " to " + serverUrl), null);
		return c;
	}

	/** Runs a listener call on this client's callback thread (dropped when not connected). */
	void callback(Runnable r) {
		synchronized (callbackLock) {
			if (milo == null)
				return;
			if (callbacks == null)
				callbacks = Executors.newSingleThreadExecutor(runnable -> {
					Thread t = new Thread(runnable, "UaClient callbacks " + serverUrl);
					t.setDaemon(true);
					return t;
				});
			callbacks.execute(() -> {
				try {
					r.run();
				} catch (RuntimeException e) {
					// a failing listener must not stop the delivery to the others
					e.printStackTrace();
				}
			});
		}
	}

	/** Waits for a Milo service call at most the client's timeout (setTimeout), else the operation timeout. */
	<T> T await(CompletableFuture<T> f, String what) throws ServiceException {
		return await(f, timeout != null ? timeout : endpointConfiguration.getOperationTimeout(), what);
	}

	/**
	 * Waits for a Milo call, at most millis ms (0: as long as Milo's own request timeout allows). A failure (no
	 * answer, timeout, bad service result) raises ServiceException.
	 */
	static <T> T await(CompletableFuture<T> f, long millis, String what) throws ServiceException {
		try {
			return millis > 0 ? f.get(millis, TimeUnit.MILLISECONDS) : f.get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new ServiceException(what + " interrupted", e);
		} catch (TimeoutException e) {
			throw new ServiceException(what + " timed out after " + millis + " ms", e);
		} catch (ExecutionException e) {
			throw new ServiceException(what + " failed: " + reason(e), e.getCause());
		}
	}

	/** A bad operation status raises StatusException. */
	static void check(org.eclipse.milo.opcua.stack.core.types.builtin.StatusCode s, String what)
			throws StatusException {
		if (s != null && s.isBad())
			throw new StatusException(what + ": " + MiloBridge.fromMilo(s), null);
	}

	static String reason(Throwable e) {
		while ((e instanceof ExecutionException || e instanceof java.util.concurrent.CompletionException)
				&& e.getCause() != null)
			e = e.getCause();
		return UaException.extractStatusCode(e).map(s -> MiloBridge.fromMilo(s) + " ").orElse("") + e.getMessage();
	}

	/** Hands Milo's subscription events on to the Subscription objects of this client. */
	private class SubscriptionEvents implements UaSubscriptionManager.SubscriptionListener {

		private Subscription find(UaSubscription s) {
			for (Subscription sub : subscriptions)
				if (sub.isOn(s))
					return sub;
			return null;
		}

		@Override
		public void onKeepAlive(UaSubscription s, org.eclipse.milo.opcua.stack.core.types.builtin.DateTime publishTime) {
			Subscription sub = find(s);
			if (sub != null)
				sub.alive(UaClient.this);
		}

		@Override
		public void onStatusChanged(UaSubscription s, org.eclipse.milo.opcua.stack.core.types.builtin.StatusCode status) {
			Subscription sub = find(s);
			if (sub != null)
				sub.statusChanged(UaClient.this, MiloBridge.fromMilo(status));
		}

		@Override
		public void onSubscriptionWatchdogTimerElapsed(UaSubscription s) {
			Subscription sub = find(s);
			if (sub != null)
				sub.timeout(UaClient.this);
		}

		@Override
		public void onSubscriptionTransferFailed(UaSubscription s,
				org.eclipse.milo.opcua.stack.core.types.builtin.StatusCode status) {
			// after a reconnect Milo could not move the subscription to the new session: create it anew
			Subscription sub = find(s);
			if (sub != null)
				callback(() -> sub.recreate(UaClient.this));
		}
	}
}
