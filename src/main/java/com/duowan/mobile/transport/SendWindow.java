/*
 * Tracks outgoing TransportPackets in an ordered list, plus a seq index for frames whose version
 * is not 0. pollNextFrame hands out first-time frames and resends that have timed out. A frame
 * leaves the window when it reaches the head and is version 0 or marked delayed by checkAckDelay,
 * when pollNextFrame hands out a version-0 frame, or when repeated resends make removeUntilIFrame
 * drop a range. Each release goes to the listener, and inFlight counts frames flagged last, which
 * limits getAvailableSlots. Whenever both locks are held, window is taken before framesBySeq.
 */
package com.duowan.mobile.transport;

import com.duowan.mobile.net.TransportPacket;
import com.duowan.mobile.util.YYLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Maintains a window of frames for sending.
 * 1. Keeps frames long enough in a window to trigger resending if sending times out without being ACK'd.
 * 2. Acts as send queue for frames after scheduling.
 * 3. Triggers removal notification when frames are removed and the window shrinks.
 */
public class SendWindow {
	private static final int DEFAULT_WINDOW_SIZE = 12;
	private static final int MAX_RESEND_COUNT = 3;
	/**
	 * Count of frames whose resends reached MAX_RESEND_COUNT.
	 */
	private int resendFailures;
	
	/**
	 * Holds only frames whose version is not 0; a duplicate seq replaces the earlier mapping while
	 * both entries stay in window.
	 */
	private HashMap<Short, WindowEntry> framesBySeq = new HashMap<Short, WindowEntry>();
	private LinkedList<WindowEntry> window = new LinkedList<WindowEntry>();
	/**
	 * Version-0 frames already handed out, released on the next flushSendQueue.
	 */
	private LinkedList<WindowEntry> doneFrames = new LinkedList<WindowEntry>();
	
	private int frameLimit = DEFAULT_WINDOW_SIZE;
	/**
	 * Counts frames flagged last from addFrame until their release.
	 */
	private AtomicInteger inFlight = new AtomicInteger();
	
	private RttProvider rttSource;
	private FrameRemovalListener listener;
	
	public SendWindow(RttProvider rttSource, FrameRemovalListener listener) {
		this.rttSource = rttSource;
		this.listener = listener;
	}

	/*
	 * Remove
	 */
	private void releaseFrame(WindowEntry entry) {
		if (entry != null) {
			if (entry.frame.last) {
				// Decremented only for last frames, mirroring the increment in addFrame.
				inFlight.decrementAndGet();
				YYLogger.debug("yy-send", "frame senddone count=" + inFlight.intValue());
			}
			
			if (listener != null) {
				listener.onFrameDropped(entry.frame);
			}
		}
	}

	// Drops the frames after the last completed frame before seq, up to the next frame start after seq
	private void removeUntilIFrame(short seq) {
		// l is the latest completed frame before the target, i the target's index and k the next
		// frame start after it.
		int l = -1;
		int i = -1;
		int r = -1;
		int k = -1;
		int count = 0;
				
		synchronized (window) {
			int total = window.size();
			k = total;
			for (int j = 0; j < total; ++j) {
				WindowEntry entry = window.get(j);
				if (entry.frame.seq == seq) {
					i = j;
					break;
				}
				if (entry.frame.getVersion() == 1) {
					if (entry.frame.last && l < j) {
						l = j;
					}
				}
			}
			
			if (i < 0) {
				YYLogger.debug("yy-send", "removeUntilIFrame not found: seq=" + (seq & 0xffff));
				return;
			}
			
			for (int j = total - 1; j > i; --j) {
				WindowEntry entry = window.get(j);
				if (entry.frame.getVersion() == 1) {
					if (entry.frame.first && k > j) {
						k = j;
					}
				}
			}
			
			// Example with all version-1 frames A(last) B(first) C D(last) E(first) and C as
			// target: i=2, l=0, k=4, so l becomes 1, r=3 and B, C and D go, leaving A and E. With
			// no earlier last frame removal starts at the head; with no later first frame it runs
			// to the end.
			l += 1;
			r = k - l;
			while (window.size() > l && count < r) {
				WindowEntry entry = window.remove(l);
				if (entry.frame.getVersion() != 0) {
					synchronized (framesBySeq) {
						framesBySeq.remove(entry.frame.seq);
					}
				}
				// The listener is called while the window lock is held.
				releaseFrame(entry);
				++count;
			}
		}

		flushSendQueue();

		YYLogger.debug("yy-send", "removeUntilIFrame : seq=" + (seq & 0xffff) + ", removeCount=" + count);
	}
	
	private void flushSendQueue() {
		while (true) {
			boolean dequeued = false;
			WindowEntry entry = null;
			
			synchronized (window) {
				if (!window.isEmpty()) {
					entry = window.peek();
					// The head is dequeued if it is version 0 or marked delayed; the loop stops at
					// the first head that is neither.
					if (entry.frame.getVersion() == 0) {
						dequeued = true;
					} else {
						if (entry.delayed) {
							dequeued = true;
							
							synchronized (framesBySeq) {
								framesBySeq.remove(entry.frame.seq);
							}
						}
					}
					
					if (dequeued) {
						window.removeFirst();
					}
				}
			}
				
			if (dequeued) {
				releaseFrame(entry);
			} else {
				flushDoneFrames();
				break;
			}
		}
	}

	private void flushDoneFrames() {
		LinkedList<WindowEntry> done;
		synchronized (window) {
			// Copied under the lock so the listener runs without holding it.
			done = new LinkedList<WindowEntry>(doneFrames);
			doneFrames.clear();
		}

		for (WindowEntry entry : done) {
			releaseFrame(entry);
		}
	}
	
	/*
	 * Add
	 */
	public int getTrackedCount() {
		synchronized (framesBySeq) {
			return framesBySeq.size();
		}
	}
	
	/**
	 * Returns -1 for a null seq, else the ms since the frame's last resend when its truncated send
	 * time is after a positive baseline, else 0; lastSendTime is set only by scheduleResend, so a
	 * frame never resent gives 0. Example: baseline 1000, lastSendTime 1200, now 1250 gives 50.
	 */
	public int checkAckDelay(Short seq, int baseline) {
		if (seq == null) {
			return -1;
		}

		int delayMs = 0;
		synchronized (framesBySeq) {
			WindowEntry entry = framesBySeq.get(seq);
			if (entry != null) {
				if (baseline > 0) {
					if ((int)entry.lastSendTime - baseline > 0) {
						delayMs = (int)(System.currentTimeMillis() - entry.lastSendTime);
					}
				}
				
				// A delayed frame is no longer resent and is released once it reaches the head.
				entry.delayed = true;
			}
		}

		flushSendQueue();
		return delayMs;
	}
	
	public void setFrameLimit(int count) {
		this.frameLimit = count;
		YYLogger.debug("yy-send", "setFrameCountLimit =" + count);
	}
	
	public void scheduleResend(WindowEntry frame, long sendTime) {
		// Example: resendCount steps 0, 1, 2, 3 over three calls; the fourth call drops the
		// frame's range instead.
		if (frame.resendCount < MAX_RESEND_COUNT) {
			++frame.resendCount;
			frame.lastSendTime = sendTime;
		} else {
			YYLogger.debug("yy-send", "saveResend: exceed send limit: seq=" + (frame.frame.seq & 0xffff));
			++resendFailures;
			removeUntilIFrame(frame.frame.seq);
		}
	}
	
	public void addFrame(TransportPacket frame) {
		WindowEntry entry = new WindowEntry();
		entry.frame = frame;

		// Version-0 frames are not indexed, so checkAckDelay never finds them.
		if (frame.getVersion() != 0) {
			synchronized (framesBySeq) {
				framesBySeq.put(frame.seq, entry);
			}
		}

		synchronized (window) {
			window.add(entry);
		}

		// Nothing checks frameLimit here, so getAvailableSlots can go negative.
		if (frame.last) {
			inFlight.incrementAndGet();
			YYLogger.debug("yy-send", "addNewFrame to sendWindow count=" + inFlight.intValue());
		}
	}
	
	/*
	 * Poll
	 */
	public WindowEntry pollNextFrame() {
		flushSendQueue();
		
		long now = System.currentTimeMillis();
		synchronized (window) {
			for (WindowEntry entry : window) {
				// The first entry never resent is returned at once, and the same entry comes back
				// on every poll until scheduleResend raises its count.
				if (entry.resendCount == 0) {
					//non-re-transmitted
					
					if (entry.frame.getVersion() == 0) {
						// move out to wait for removal
						window.remove(entry);
						doneFrames.add(entry);
					}
					return entry;
				}
				
				if (entry.delayed) {
					//remain queued. this pocket has delayed ack
					continue;
				}
				
				int extraDelay = 0;
				
				//we add extraDelay for second resend, and only one time
				if (entry.resendCount == 1) {
					extraDelay = entry.frame.counter;
				}

				// Example: lastSendTime 1000, send window 200, counter 50 and resendCount 1 make
				// the frame due once now passes 1250.
				if (entry.lastSendTime + rttSource.getSendWindow() + extraDelay < now) {
					//re-transmit
					YYLogger.debug("yy-send", "resend seq "+ ( entry.frame.seq & 0xffff) +" addDelay delay " + extraDelay + " frame type "+ (int) entry.frame.getVersion() );
					return entry;
				}
			}
			
			return null;
		}
	}

	
	/*
	 * Stats
	 */
	public int getResendFailures() {
		return resendFailures;
	}
	
	public int getAvailableSlots() {
		return frameLimit - inFlight.intValue();
	}
}
