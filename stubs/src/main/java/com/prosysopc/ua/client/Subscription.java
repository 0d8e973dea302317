// Stands in for the unavailable OPC UA client SDK type; the OPC UA work is handed on to Eclipse Milo.
package com.prosysopc.ua.client;

import static org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.Unsigned.ubyte;
import static org.eclipse.milo.opcua.stack.core.types.builtin.unsigned.Unsigned.uint;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.milo.opcua.sdk.client.api.subscriptions.UaMonitoredItem;
import org.eclipse.milo.opcua.sdk.client.api.subscriptions.UaSubscription;
import org.eclipse.milo.opcua.stack.core.types.structured.MonitoredItemCreateRequest;
import org.opcfoundation.ua.builtintypes.DataValue;
import org.opcfoundation.ua.builtintypes.MiloBridge;
import org.opcfoundation.ua.builtintypes.StatusCode;
import org.opcfoundation.ua.builtintypes.UnsignedInteger;

import com.prosysopc.ua.ServiceException;
import com.prosysopc.ua.StatusException;

/**
 * A subscription with its monitored data items. The settings apply when the subscription is created on the
 * server (UaClient.addSubscription when connected, else UaClient.connect); only setPublishingEnabled acts on a
 * live subscription. Listeners are called on the client's callback thread.
 */
public class Subscription {

	private double publishingInterval = 1000;
	// null: as Milo chooses (keep-alive about every 10 s, lifetime 6 keep-alives)
	private Long lifetimeCount, maxKeepAliveCount;
	private long maxNotificationsPerPublish;
	private int priority;
	private boolean publishingEnabled = true;

	private final List<SubscriptionAliveListener> aliveListeners = new CopyOnWriteArrayList<SubscriptionAliveListener>();
	private final List<SubscriptionNotificationListener> notificationListeners = new CopyOnWriteArrayList<SubscriptionNotificationListener>();
	private final List<MonitoredDataItem> items = new CopyOnWriteArrayList<MonitoredDataItem>();

	private UaClient client;
	private volatile UaSubscription milo;
	private volatile UnsignedInteger subscriptionId;
	private volatile Calendar lastAlive;
	private StatusCode status;

	/** The server's id; null until the subscription is first created on a server. */
	public UnsignedInteger getSubscriptionId() {
		return subscriptionId;
	}

	/** When the server last showed the subscription alive (creation, keep-alive or data); null before. */
	public Calendar getLastAlive() {
		return lastAlive;
	}

	public void setPublishingInterval(double millis) {
		publishingInterval = millis;
	}

	public void setLifetimeCount(long lifetimeCount) {
		this.lifetimeCount = lifetimeCount;
	}

	public void setMaxKeepAliveCount(long maxKeepAliveCount) {
		this.maxKeepAliveCount = maxKeepAliveCount;
	}

	/** 0: no limit. */
	public void setMaxNotificationsPerPublish(long maxNotificationsPerPublish) {
		this.maxNotificationsPerPublish = maxNotificationsPerPublish;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	/** Turns publishing on or off, on the server too when the subscription is live. */
	public void setPublishingEnabled(boolean publishingEnabled) throws ServiceException, StatusException {
		this.publishingEnabled = publishingEnabled;
		UaSubscription s = milo;
		if (s != null)
			UaClient.check(UaClient.await(s.setPublishingMode(publishingEnabled), 0, "set publishing mode"),
					"set publishing mode");
	}

	public void addAliveListener(SubscriptionAliveListener listener) {
		aliveListeners.add(listener);
	}

	public void addNotificationListener(SubscriptionNotificationListener listener) {
		notificationListeners.add(listener);
	}

	/** Adds the item; it is created on the server now when the subscription is live. A bad result raises StatusException. */
	public synchronized void addItem(MonitoredDataItem item) throws ServiceException, StatusException {
		items.add(item);
		UaSubscription s = milo;
		if (s != null)
			createItems(s, Collections.singletonList(item), true);
	}

	/** Creates the subscription and its items on the client's server (moving it away from another client). */
	synchronized void create(UaClient c) throws ServiceException, StatusException {
		if (client != null && client != c) {
			client.subscriptions.remove(this);
			try {
				delete(client);
			} catch (ServiceException e) {
				// the old client's connection is gone or going
			}
		}
		long keepAlive = maxKeepAliveCount != null ? maxKeepAliveCount
				: Math.max(1, (long) Math.ceil(10000 / publishingInterval));
		long lifetime = lifetimeCount != null ? lifetimeCount : 6 * keepAlive;
		UaSubscription s = UaClient.await(c.milo().getSubscriptionManager().createSubscription(publishingInterval,
				uint(lifetime), uint(keepAlive), uint(maxNotificationsPerPublish), publishingEnabled, ubyte(priority)),
				0, "create subscription");
		client = c;
		milo = s;
		subscriptionId = UnsignedInteger.valueOf(s.getSubscriptionId().longValue());
		lastAlive = Calendar.getInstance();
		c.callback(() -> {
			for (SubscriptionAliveListener l : aliveListeners)
				l.onAfterCreate(this);
		});
		if (!items.isEmpty())
			createItems(s, new ArrayList<MonitoredDataItem>(items), false);
	}

	private void createItems(UaSubscription s, List<MonitoredDataItem> list, boolean raise)
			throws ServiceException, StatusException {
		List<MonitoredItemCreateRequest> requests = new ArrayList<MonitoredItemCreateRequest>();
		for (MonitoredDataItem item : list)
			requests.add(item.request(s.nextClientHandle(), client.milo().getStaticSerializationContext()));
		List<UaMonitoredItem> created = UaClient.await(
				s.createMonitoredItems(org.eclipse.milo.opcua.stack.core.types.enumerated.TimestampsToReturn.Both,
						requests, (m, i) -> {
							list.get(i).milo = m;
							m.setValueConsumer((mi, v) -> deliver(list.get(i), MiloBridge.fromMilo(v)));
						}),
				0, "create monitored items");
		for (int i = 0; i < created.size(); i++) {
			String what = "monitor " + list.get(i).getNodeId();
			if (raise)
				UaClient.check(created.get(i).getStatusCode(), what);
			else if (created.get(i).getStatusCode().isBad()) {
				Exception e = new StatusException(what + ": " + MiloBridge.fromMilo(created.get(i).getStatusCode()), null);
				MonitoredDataItem item = list.get(i);
				client.callback(() -> {
					for (SubscriptionNotificationListener l : notificationListeners)
						l.onError(this, item, e);
				});
			}
		}
	}

	private void deliver(MonitoredDataItem item, DataValue value) {
		UaClient c = client;
		if (c != null)
			c.callback(() -> {
				lastAlive = Calendar.getInstance();
				DataValue previous = item.last;
				item.last = value;
				if (item.listener != null)
					item.listener.onDataChange(item, previous, value);
				for (SubscriptionNotificationListener l : notificationListeners)
					l.onDataChange(this, item, value);
			});
	}

	boolean isOn(UaSubscription s) {
		return milo == s;
	}

	void alive(UaClient c) {
		lastAlive = Calendar.getInstance();
		c.callback(() -> {
			for (SubscriptionAliveListener l : aliveListeners)
				l.onAlive(this);
		});
	}

	void timeout(UaClient c) {
		c.callback(() -> {
			for (SubscriptionAliveListener l : aliveListeners)
				l.onTimeout(this);
		});
	}

	void statusChanged(UaClient c, StatusCode newStatus) {
		c.callback(() -> {
			StatusCode old = status;
			status = newStatus;
			for (SubscriptionNotificationListener l : notificationListeners)
				l.onStatusChange(this, old, newStatus, null);
		});
	}

	/** Creates the subscription again after Milo could not move it to a new session (called on the callback thread). */
	void recreate(UaClient c) {
		try {
			synchronized (this) {
				if (client != c || milo == null)
					return;
				milo = null;
				create(c);
			}
		} catch (ServiceException | StatusException e) {
			for (SubscriptionNotificationListener l : notificationListeners)
				l.onError(this, null, e);
		}
	}

	/** Forgets the server side after the client disconnected. */
	synchronized void detach(UaClient c) {
		if (client == c) {
			milo = null;
			for (MonitoredDataItem item : items)
				item.milo = null;
		}
	}

	/** Deletes the subscription on the client's server, if live there. */
	synchronized void delete(UaClient c) throws ServiceException {
		UaSubscription s = milo;
		if (client != c)
			return;
		detach(c);
		client = null;
		if (s != null)
			UaClient.await(c.milo().getSubscriptionManager().deleteSubscription(s.getSubscriptionId()), 0,
					"delete subscription");
	}
}
