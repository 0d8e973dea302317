// Stands in for the telescope devices' OPC UA servers (PMC, AMC mirrors, OptiCam, weather stations,
// SQM, TCU), which cannot be had here: serves the nodes of a device's ICD workbook on Eclipse Milo.
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.eclipse.milo.opcua.sdk.core.AccessLevel;
import org.eclipse.milo.opcua.sdk.core.Reference;
import org.eclipse.milo.opcua.sdk.core.ValueRanks;
import org.eclipse.milo.opcua.sdk.server.OpcUaServer;
import org.eclipse.milo.opcua.sdk.server.api.DataItem;
import org.eclipse.milo.opcua.sdk.server.api.ManagedNamespaceWithLifecycle;
import org.eclipse.milo.opcua.sdk.server.api.MonitoredItem;
import org.eclipse.milo.opcua.sdk.server.api.config.OpcUaServerConfig;
import org.eclipse.milo.opcua.sdk.server.api.services.AttributeHistoryServices.HistoryReadContext;
import org.eclipse.milo.opcua.sdk.server.api.services.AttributeServices.WriteContext;
import org.eclipse.milo.opcua.sdk.server.identity.AnonymousIdentityValidator;
import org.eclipse.milo.opcua.sdk.server.nodes.UaVariableNode;
import org.eclipse.milo.opcua.sdk.server.util.SubscriptionModel;
import org.eclipse.milo.opcua.stack.core.AttributeId;
import org.eclipse.milo.opcua.stack.core.BuiltinDataType;
import org.eclipse.milo.opcua.stack.core.Identifiers;
import org.eclipse.milo.opcua.stack.core.StatusCodes;
import org.eclipse.milo.opcua.stack.core.security.DefaultCertificateManager;
import org.eclipse.milo.opcua.stack.core.security.SecurityPolicy;
import org.eclipse.milo.opcua.stack.core.types.builtin.ByteString;
import org.eclipse.milo.opcua.stack.core.types.builtin.DataValue;
import org.eclipse.milo.opcua.stack.core.types.builtin.DateTime;
import org.eclipse.milo.opcua.stack.core.types.builtin.ExtensionObject;
import org.eclipse.milo.opcua.stack.core.types.builtin.LocalizedText;
import org.eclipse.milo.opcua.stack.core.types.builtin.NodeId;
import org.eclipse.milo.opcua.stack.core.types.builtin.QualifiedName;
import org.eclipse.milo.opcua.stack.core.types.builtin.StatusCode;
import org.eclipse.milo.opcua.stack.core.types.builtin.Variant;
import org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.UInteger;
import org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.Unsigned;
import org.eclipse.milo.opcua.stack.core.types.enumerated.MessageSecurityMode;
import org.eclipse.milo.opcua.stack.core.types.enumerated.TimestampsToReturn;
import org.eclipse.milo.opcua.stack.core.types.structured.HistoryData;
import org.eclipse.milo.opcua.stack.core.types.structured.HistoryReadDetails;
import org.eclipse.milo.opcua.stack.core.types.structured.HistoryReadResult;
import org.eclipse.milo.opcua.stack.core.types.structured.HistoryReadValueId;
import org.eclipse.milo.opcua.stack.core.types.structured.ReadRawModifiedDetails;
import org.eclipse.milo.opcua.stack.core.types.structured.WriteValue;
import org.eclipse.milo.opcua.stack.server.EndpointConfiguration;

/**
 * One device server: every row of the workbook's GET, SET, CMD and MODE sheets is a readable, writable,
 * historizing variable (node id from column E, type from F, first value from I). A variable whose id
 * holds "heartbeat" counts up once a second, the device's time stamp takes the current time once a
 * second, and writing 1 to *_sendimage sends a FITS file as myproc.GetFile reads it.
 * <p>
 * {@code java standin.DeviceServer} serves every device of conf/GUIconfig.properties;
 * {@code java standin.DeviceServer <ICD workbook> <url>} serves one.
 */
public class DeviceServer {

	private static final int HISTORY = 1000;

	private final String name;
	private final OpcUaServer server;
	private final Map<String, Var> vars = new LinkedHashMap<>();
	private final ScheduledExecutorService ticker;

	private static class Var {
		UaVariableNode node;
		BuiltinDataType type;
		int len;
		final ArrayDeque<DataValue> history = new ArrayDeque<>();
	}

	public static void main(String[] args) throws Exception {
		if (args.length == 2)
			start(args[0], args[1]);
		else {
			Properties p = new Properties();
			try (InputStream in = new FileInputStream("conf/GUIconfig.properties")) {
				p.load(in);
			}
			List<String> keys = new ArrayList<>(Arrays.asList("ocURL", "ws1URL", "ws2URL", "sqm1URL", "sqm2URL", "sqm3URL"));
			for (int i = 1; i <= 9; i++)
				keys.addAll(Arrays.asList("pmcURL_" + i, "amcURL_" + i, "tcuURL_" + i));
			Map<String, String> icds = new LinkedHashMap<>(); // url -> workbook, each distinct url once
			for (String key : keys)
				if (!p.getProperty(key, "").trim().isEmpty())
					icds.putIfAbsent(p.getProperty(key).trim(),
							"conf/" + p.getProperty(key.replaceAll("[0-9]*URL.*", "") + "ICDFileName", "").trim());
			icds.entrySet().parallelStream().forEach(e -> {
				try {
					start(e.getValue(), e.getKey());
				} catch (Exception x) {
					System.out.println(e.getKey() + " not served: " + x);
				}
			});
		}
		Thread.currentThread().join();
	}

	/** Starts a server serving the ICD workbook at the URL's port and path on 127.0.0.1; returns when it is up. */
	public static DeviceServer start(String icdPath, String url) throws Exception {
		DeviceServer d = new DeviceServer(icdPath, url);
		try {
			d.server.startup().get();
			if (d.server.getStackServer().getBoundEndpoints().isEmpty())
				throw new IOException("cannot listen on " + url + " (port in use?)");
		} catch (Exception e) {
			d.stop();
			throw e;
		}
		d.ticker.scheduleAtFixedRate(d::tick, 1, 1, TimeUnit.SECONDS);
		System.out.println(d.name + ": " + d.vars.size() + " nodes of " + icdPath + " at " + url);
		return d;
	}

	public void stop() {
		ticker.shutdownNow();
		try {
			server.shutdown().get();
		} catch (Exception e) {
			System.out.println(name + ": " + e);
		}
	}

	/** The current value of the node with this string id (as Milo holds it, e.g. Float, Short, UInteger). */
	public Object getValue(String id) {
		return var(id).node.getValue().getValue().getValue();
	}

	/** Sets the node's value as the device would: subscribers see it, the history keeps it. */
	public void setValue(String id, Object value) {
		set(var(id), value);
	}

	private DeviceServer(String icdPath, String url) throws Exception {
		Matcher u = Pattern.compile("opc\\.tcp://[^/]*:(\\d+)(/.*)?").matcher(url);
		if (!u.matches())
			throw new IllegalArgumentException("not an opc.tcp://host:port/path URL: " + url);
		String path = u.group(2) == null ? "/" : u.group(2);
		name = path.substring(path.lastIndexOf('/') + 1);
		EndpointConfiguration endpoint = EndpointConfiguration.newBuilder().setBindAddress("127.0.0.1")
				.setHostname("127.0.0.1").setBindPort(Integer.parseInt(u.group(1))).setPath(path)
				.setSecurityPolicy(SecurityPolicy.None).setSecurityMode(MessageSecurityMode.None)
				.addTokenPolicies(OpcUaServerConfig.USER_TOKEN_POLICY_ANONYMOUS).build();
		server = new OpcUaServer(OpcUaServerConfig.builder().setApplicationUri("urn:standin:" + url)
				.setApplicationName(LocalizedText.english("Device stand-in " + name)).setProductUri("urn:standin")
				.setEndpoints(Collections.singleton(endpoint)).setCertificateManager(new DefaultCertificateManager())
				.setIdentityValidator(AnonymousIdentityValidator.INSTANCE).build());
		ticker = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "standin-" + name);
			t.setDaemon(true);
			return t;
		});

		// column E "ns=N;s=Id", F "Type" or "Type[n]", I first value; grouped by namespace index
		Map<Integer, List<String[]>> rows = new TreeMap<>();
		Pattern nodeId = Pattern.compile("ns=(\\d+);s=(.+)");
		DataFormatter cell = new DataFormatter();
		try (Workbook wb = WorkbookFactory.create(new File(icdPath), null, true)) {
			for (int s = 1; s <= 4 && s < wb.getNumberOfSheets(); s++)
				for (Row r : wb.getSheetAt(s)) {
					Matcher m = nodeId.matcher(cell.formatCellValue(r.getCell(4)).trim());
					if (r.getRowNum() > 0 && m.matches())
						rows.computeIfAbsent(Integer.valueOf(m.group(1)), k -> new ArrayList<>()).add(new String[] {
								m.group(2), cell.formatCellValue(r.getCell(5)).trim(), cell.formatCellValue(r.getCell(8)) });
				}
		}
		for (Map.Entry<Integer, List<String[]>> e : rows.entrySet()) {
			int ns = e.getKey();
			for (int pad = 0; server.getNamespaceTable().toArray().length < ns; pad++)
				server.getNamespaceTable().addUri("urn:standin:" + name + ":unused" + pad);
			Space space = new Space("urn:standin:" + name + ":ns" + ns);
			space.startup();
			for (String[] row : e.getValue())
				if (!vars.containsKey(row[0]))
					space.add(ns, row[0], row[1], row[2]);
		}
	}

	private class Space extends ManagedNamespaceWithLifecycle {
		private final SubscriptionModel subscriptions;

		Space(String uri) {
			super(server, uri);
			subscriptions = new SubscriptionModel(server, this);
			getLifecycleManager().addLifecycle(subscriptions);
		}

		void add(int ns, String id, String type, String first) {
			Matcher t = Pattern.compile("(\\w+)(?:\\[(\\d+)\\])?").matcher(type);
			Var v = new Var();
			v.type = BuiltinDataType.String;
			for (BuiltinDataType b : BuiltinDataType.values())
				if (t.matches() && b.name().equalsIgnoreCase(t.group(1)))
					v.type = b;
			v.len = t.matches() && t.group(2) != null ? Integer.parseInt(t.group(2)) : 0;
			v.node = new UaVariableNode.UaVariableNodeBuilder(getNodeContext()).setNodeId(new NodeId(ns, id))
					.setBrowseName(new QualifiedName(ns, id)).setDisplayName(LocalizedText.english(id))
					.setDataType(v.type.getNodeId()).setTypeDefinition(Identifiers.BaseDataVariableType)
					.setValueRank(v.len > 0 ? ValueRanks.OneDimension : ValueRanks.Scalar)
					.setArrayDimensions(v.len > 0 ? new UInteger[] { Unsigned.uint(v.len) } : null)
					.setAccessLevel(AccessLevel.CurrentRead, AccessLevel.CurrentWrite, AccessLevel.HistoryRead)
					.setUserAccessLevel(AccessLevel.CurrentRead, AccessLevel.CurrentWrite, AccessLevel.HistoryRead)
					.setHistorizing(true).build();
			v.node.addReference(new Reference(v.node.getNodeId(), Identifiers.Organizes, Identifiers.ObjectsFolder.expanded(), false));
			getNodeManager().addNode(v.node);
			vars.put(id, v);
			set(v, first);
		}

		@Override
		public void write(WriteContext context, List<WriteValue> writes) {
			List<StatusCode> results = new ArrayList<>();
			for (WriteValue w : writes) {
				Var v = find(w.getNodeId());
				if (v == null || !AttributeId.Value.uid().equals(w.getAttributeId())) {
					results.add(new StatusCode(StatusCodes.Bad_NotWritable));
					continue;
				}
				String id = w.getNodeId().getIdentifier().toString();
				Object value = w.getValue().getValue().getValue();
				Class<?> c = value == null ? Object.class : value.getClass();
				BuiltinDataType sent = BuiltinDataType.fromBackingClass(c.isArray() ? c.getComponentType() : c);
				System.out.println(name + ": " + id + " = " + (value instanceof Object[] ? Arrays.toString((Object[]) value) : value)
						+ " (" + (sent == null ? c.getSimpleName() : sent.name() + (c.isArray() ? "[]" : "")) + ")");
				set(v, value);
				results.add(StatusCode.GOOD);
				if (id.endsWith("_sendimage") && Integer.valueOf(1).equals(scalar(BuiltinDataType.Int32, value)))
					sendImage(id.substring(0, id.length() - "_sendimage".length()));
			}
			context.success(results);
		}

		@Override
		public void historyRead(HistoryReadContext context, HistoryReadDetails details, TimestampsToReturn timestamps,
				List<HistoryReadValueId> ids) {
			List<HistoryReadResult> results = new ArrayList<>();
			for (HistoryReadValueId id : ids) {
				Var v = find(id.getNodeId());
				if (v == null || !(details instanceof ReadRawModifiedDetails)) {
					results.add(new HistoryReadResult(new StatusCode(StatusCodes.Bad_HistoryOperationUnsupported), null, null));
					continue;
				}
				DateTime start = ((ReadRawModifiedDetails) details).getStartTime();
				DateTime end = ((ReadRawModifiedDetails) details).getEndTime();
				long a = start == null || start.isNull() ? Long.MIN_VALUE : start.getJavaTime();
				long b = end == null || end.isNull() ? Long.MAX_VALUE : end.getJavaTime();
				List<DataValue> hits = new ArrayList<>();
				synchronized (DeviceServer.this) {
					for (DataValue dv : v.history) {
						long t = dv.getSourceTime().getJavaTime();
						if (t >= Math.min(a, b) && t <= Math.max(a, b))
							hits.add(dv);
					}
				}
				results.add(new HistoryReadResult(StatusCode.GOOD, null, ExtensionObject.encode(
						getServer().getSerializationContext(), new HistoryData(hits.toArray(new DataValue[0])))));
			}
			context.success(results);
		}

		@Override
		public void onDataItemsCreated(List<DataItem> items) {
			subscriptions.onDataItemsCreated(items);
		}

		@Override
		public void onDataItemsModified(List<DataItem> items) {
			subscriptions.onDataItemsModified(items);
		}

		@Override
		public void onDataItemsDeleted(List<DataItem> items) {
			subscriptions.onDataItemsDeleted(items);
		}

		@Override
		public void onMonitoringModeChanged(List<MonitoredItem> items) {
			subscriptions.onMonitoringModeChanged(items);
		}
	}

	private Var var(String id) {
		Var v = vars.get(id);
		if (v == null)
			throw new IllegalArgumentException(name + " has no node " + id);
		return v;
	}

	private Var find(NodeId nodeId) {
		Var v = vars.get(String.valueOf(nodeId.getIdentifier()));
		return v != null && v.node.getNodeId().equals(nodeId) ? v : null;
	}

	/** Stores the value as the node's type, with a source time after the previous one, and keeps it in the history. */
	private synchronized void set(Var v, Object value) {
		long t = System.currentTimeMillis();
		DataValue last = v.history.peekLast();
		if (last != null && last.getSourceTime().getJavaTime() >= t)
			t = last.getSourceTime().getJavaTime() + 1;
		DateTime time = new DateTime(new Date(t));
		Object typed;
		if (v.len == 0)
			typed = scalar(v.type, value);
		else {
			boolean given = value != null && value.getClass().isArray();
			Object[] src = given ? new Object[Array.getLength(value)] : String.valueOf(value).split(",");
			for (int i = 0; given && i < src.length; i++)
				src[i] = Array.get(value, i);
			Object[] array = (Object[]) Array.newInstance(v.type.getBackingClass(), given ? src.length : v.len);
			for (int i = 0; i < array.length; i++)
				array[i] = scalar(v.type, src[Math.min(i, src.length - 1)]);
			typed = array;
		}
		DataValue dv = new DataValue(new Variant(typed), StatusCode.GOOD, time, time);
		v.node.setValue(dv);
		v.history.addLast(dv);
		if (v.history.size() > HISTORY)
			v.history.removeFirst();
	}

	/** The value as the given type; text or numbers that do not convert give the type's zero. */
	private static Object scalar(BuiltinDataType type, Object value) {
		if (value != null && type.getBackingClass().isInstance(value))
			return value;
		String s = value == null ? "" : value instanceof Boolean ? ((Boolean) value ? "1" : "0") : value.toString().trim();
		BigDecimal n;
		try {
			n = new BigDecimal(s);
		} catch (NumberFormatException e) {
			n = BigDecimal.ZERO;
		}
		switch (type) {
		case Boolean: return s.equalsIgnoreCase("true") || n.signum() != 0;
		case SByte: return n.byteValue();
		case Byte: return Unsigned.ubyte(n.intValue() & 0xff);
		case Int16: return n.shortValue();
		case Int32: return n.intValue();
		case Int64: return n.longValue();
		case UInt16: return Unsigned.ushort(n.intValue() & 0xffff);
		case UInt32: return Unsigned.uint(n.longValue() & 0xffffffffL);
		case UInt64: return Unsigned.ulong(n.longValue());
		case Float: return n.floatValue();
		case Double: return n.doubleValue();
		case DateTime: return DateTime.now();
		case ByteString: return ByteString.of(s.getBytes(StandardCharsets.UTF_8));
		default: return s;
		}
	}

	/** Heartbeats count up, the device's time stamps take the current time. */
	private void tick() {
		try {
			for (Var v : vars.values()) {
				String id = v.node.getNodeId().getIdentifier().toString().toLowerCase();
				Object now = v.node.getValue().getValue().getValue();
				if (id.contains("heartbeat"))
					set(v, (now instanceof Number ? ((Number) now).longValue() : 0) + 1);
				else if (id.endsWith("isotstamp") || id.endsWith("isotimestamp") || id.endsWith("utc_time"))
					set(v, v.type == BuiltinDataType.DateTime ? DateTime.now() : Instant.now().truncatedTo(ChronoUnit.MILLIS).toString());
			}
		} catch (RuntimeException e) {
			System.out.println(name + ": " + e);
		}
	}

	/**
	 * Listens once on the port in prefix_set_clientportnumber (9999 when unset) and sends the image there:
	 * the file named by prefix_set_workimage or prefix_set_fname if it exists, else conf/imageTest.fits.
	 */
	private void sendImage(String prefix) {
		Var p = vars.get(prefix + "_set_clientportnumber");
		Object v = p == null ? null : scalar(BuiltinDataType.Int32, p.node.getValue().getValue().getValue());
		int port = v != null && (Integer) v > 0 ? (Integer) v : 9999;
		File f = new File("conf/imageTest.fits");
		for (String key : new String[] { "_set_workimage", "_set_fname" })
			if (vars.containsKey(prefix + key) && new File(String.valueOf(getValue(prefix + key))).isFile())
				f = new File(String.valueOf(getValue(prefix + key)));
		File file = f;
		try {
			ServerSocket listener = new ServerSocket();
			listener.setReuseAddress(true);
			listener.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
			listener.setSoTimeout(30000);
			Thread sender = new Thread(() -> {
				try (ServerSocket l = listener; Socket s = l.accept();
						ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream())) {
					byte[] bytes = Files.readAllBytes(file.toPath());
					out.writeObject(file.getName() + "," + bytes.length);
					out.write(bytes);
					out.flush();
					System.out.println(name + ": sent " + file + " (" + bytes.length + " bytes) on port " + port);
				} catch (IOException e) {
					System.out.println(name + ": image not sent on port " + port + ": " + e);
				}
			}, "standin-image-" + name);
			sender.setDaemon(true);
			sender.start();
		} catch (IOException e) {
			System.out.println(name + ": cannot listen on port " + port + ": " + e);
		}
	}
}
