/*
 * Runs one thread that multiplexes non-blocking NetChannels on a Selector. Caller threads use
 * setEvent and removeRunnable, which update the runnables map under its own lock and wake the
 * selector. On each pass the loop thread re-registers every recorded channel in registerPending,
 * rebuilding the key map and calling tick on each registered channel. It then selects for up to
 * SELECT_TIMEOUT ms and hands readable keys to onReadable. setEvent starts the thread on first
 * use, and stop clears the thread field so the loop exits at its next check.
 */
package com.duowan.mobile.transport;

import com.duowan.mobile.util.YYLogger;

import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;

public class SelectorLoop implements Runnable {
	/**
	 * Select timeout in milliseconds; it also bounds how long an idle loop waits between tick
	 * rounds.
	 */
	public static final int SELECT_TIMEOUT = 10;
	
	private volatile Selector selector;

	private volatile Thread thread;

	private volatile boolean running;
	
	/**
	 * Shared between caller threads and the loop thread; every access synchronizes on the map
	 * itself.
	 */
	private HashMap<NetChannel, RunnableInfo> runnables = new HashMap<NetChannel, RunnableInfo>();
	/**
	 * Touched only by the loop thread and rebuilt on every pass.
	 */
	private HashMap<SelectionKey, RunnableInfo> keys = new HashMap<SelectionKey, RunnableInfo>();
	
	// scratch list reused by registerPending
	private LinkedList<RunnableInfo> pending = new LinkedList<RunnableInfo>();

	private void registerPending() {
		// Copies the map under its lock, so register and tick run without holding it.
		pending.clear();
		
		synchronized (runnables) {
			for (RunnableInfo r : runnables.values()) {
				pending.add(r);
			}
		}
		keys.clear();
		
		for (RunnableInfo info : pending) {
			if (info.runnable == null) {
				YYLogger.warn("yy-network", "info.runnable == null");
				continue;
			}
			
			//Don't do anything with the blocking mode channel
			if (info.runnable.getSelectableChannel().isBlocking()) {
				YYLogger.warn("yy-network", "ignore blocking mode channel");
				continue;
			}

			try {
				// Registering a channel that is already registered returns its existing key with
				// the interest set replaced by info.events.
				info.key = info.runnable.getSelectableChannel().register(selector, info.events);
				keys.put(info.key, info);
			} catch (CancelledKeyException e) {
				//Here to remove the key from runnable list which is what we wanted
				//if the key is cancelled
				synchronized (runnables) {
					runnables.remove(info.runnable);
				}
				
				continue;
			} catch (ClosedChannelException e) {
				YYLogger.warn("yy-network", "channel is closed but not removed from the map, addr=" + info.runnable.getRemoteAddress());
				synchronized (runnables) {
					runnables.remove(info.runnable);
				}
				
				continue;
			}
			
			// tick runs only for channels that registered this pass, so about every SELECT_TIMEOUT
			// ms, or sooner when the selector is woken.
			info.runnable.tick();
		}	
	}
	
	/*
	 * start & stop
	 */
	public synchronized void start() {
		// A second start while a thread exists does nothing; running is set before the thread
		// starts so that its loop condition holds.
		if (thread == null) {
			thread = new Thread(this);
			thread.setName("NetLoop");
			YYLogger.info("yy-network", "NIO selector thread starting...");
			running = true;
			thread.start();
		}
	}
	
	/*
	 * runnable registration
	 */
	public void removeRunnable(NetChannel r) {
		if (r == null) {
			YYLogger.error("yy-network", "remove get null NIORunnable");
			return;
		}

		RunnableInfo info = null;

		synchronized (runnables) {
			info = runnables.remove(r);
		}

		YYLogger.debug("yy-network", "remove addr=" + r.getRemoteAddress() + ", info=" + info);

		if (info != null) {
			if (info.key != null) {
				// Cancelling the key deregisters the channel at the selector's next select.
				info.key.cancel();
			}
		}
	}

	public void setEvent(NetChannel r, int events) {
		if (r == null) {
			YYLogger.error("yy-network", "setEvent get null NIORunnable");
			return;
		}

		RunnableInfo info;
		synchronized (runnables) {
			info = runnables.get(r);
		}

		if (info == null) {
			info = new RunnableInfo();
			synchronized (runnables) {
				runnables.put(r, info);
			}
			YYLogger.debug("yy-network", "setEvent addr=" + r.getRemoteAddress() + ", info=" + info);
		}
		info.runnable = r;
		// Interest ops accumulate; nothing here clears a bit once set.
		info.events |= events;

		if (selector != null) {
			// Wakes a pending select so registerPending picks up the change without waiting out
			// the timeout.
			selector.wakeup();
		}

		if (!running) {
			start();
		}
	}
	
	public synchronized void stop() {
		if (thread != null) {
			running = false;
			// The interrupt wakes a blocked select, and clearing thread fails the loop's thread
			// check.
			thread.interrupt();
			thread = null;
		}
	}
	
	public boolean isRunning() {
		return running;
	}
	
	@Override
	public void run() {
		YYLogger.info("yy-network", "NIO selector thread started");

		try {
			selector = Selector.open();
		} catch (Exception e) {
			YYLogger.error("yy-network", "NIO selector.open", e);
			running = false;
			return;
		}

		while (running && thread == Thread.currentThread()) {
			try {
				// register any pended events
				registerPending();
				
				// wait for any I/O event
				try {
					// A select cut short by a CancelledKeyException skips the dispatch and starts
					// a new pass.
					selector.select(SELECT_TIMEOUT);
				} catch (CancelledKeyException e) {
					continue;
				}
				
				// handling any input
				Set<SelectionKey> selectedKeys = selector.selectedKeys();
				Iterator<SelectionKey> iter = selectedKeys.iterator();
				while (iter.hasNext()) {
					SelectionKey key = iter.next();
					
					RunnableInfo info = keys.get(key);
					if (info == null) {
						// A key missing from this pass's map is skipped.
						continue;
					}

					if (key.isReadable()) {
						// The key is removed from the selected set only after it has been handled,
						// so that it can be reported again.
						info.runnable.onReadable();
						iter.remove();
					}

					// Keeps OP_READ in the info's interest set for the next registration.
					info.events = info.events | SelectionKey.OP_READ;
				}
			} catch (Exception e) {
				YYLogger.error("yy-network", "NIO selector thread exception", e);
			}
		}
		
		synchronized (this) {
			// Resets state only if no newer thread was started meanwhile; after a quick stop and
			// start, thread names the new loop and this one leaves running and selector alone.
			if (thread == null || thread == Thread.currentThread()) {
				running = false;
				selector = null;
			}
		}
		
		YYLogger.info("yy-network", "NIO selector thread stopped");
	}
}
