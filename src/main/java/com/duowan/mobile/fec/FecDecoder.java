/*
 * Rebuilds lost data packets from XOR parity packets. onPacket files data packets into a 400-slot
 * ring, where each slot spans two sequence numbers, and files parity packets into a parallel ring
 * of groups. Each group lists the sequences it protects. When exactly one is missing,
 * recoverPacket XORs the parity body with the received packets and pushes the rebuilt packet to
 * ConnectionHub.connManager. Groups with several gaps wait on their data slots and are retried as
 * each slot fills. Every 500 ms checkTimeouts drops slots behind the player's position, and slots
 * leaving the window feed the loss and recovery counters.
 */
package com.duowan.mobile.fec;

import android.os.Handler;

import com.duowan.mobile.net.TransportPacket;
import com.duowan.mobile.player.ConnectionHub;
import com.duowan.mobile.pool.BufferPool;
import com.duowan.mobile.util.YYLogger;

public class FecDecoder {

    /**
     * Minimum spacing between checkTimeouts runs. The clock is only checked inside onPacket, so
     * without incoming packets no check happens.
     */
    private static final int CHECK_INTERVAL_MS = 500;
    private static final int WINDOW_SIZE = 400;
    /**
     * Distances from startSeq above this, after the 16-bit wrap, count as behind the window: 65536
     * - 64536 leaves the 1000 sequence numbers just before startSeq rejected by slotForSeq.
     */
    private static final int SEQ_LIMIT = 64536;

    public static final int INITIAL_RECOVERY = 5;
    /**
     * checkTimeouts sets syncSeq this far behind the player's play sequence.
     */
    private static final int SYNC_DISTANCE = INITIAL_RECOVERY;

    /**
     * Loss and recovery statistics, updated by accountSlot as slots leave the window and by
     * advanceBy for skipped slots, and read through the getters.
     */
    private int unrecoverable;
    private int processed;
    private int recoveredOne;
    private int recoveredMulti;
    private int recoveredTail;
    /**
     * recoveredRuns[n-1] counts runs of n slots without a writePos hit that ended at a slot with
     * one; runs longer than INITIAL_RECOVERY land in the last cell.
     */
    private int[] recoveredRuns;
    private short burstLength;
    private boolean inBurst;
    
    /**
     * Data ring: slot (head + k) holds sequence numbers startSeq + 2k and startSeq + 2k + 1,
     * modulo 65536.
     */
    private FrameSlot[] packets;
    /**
     * Parity ring indexed by a group's local counter modulo WINDOW_SIZE, so a newer group reuses
     * the slot of the group WINDOW_SIZE counts earlier.
     */
    PacketSlot[] fecGroups;

    /**
     * Local counter assigned to each accepted parity packet; it is not read from the wire.
     */
    private int nextFecSeq;
    /**
     * pendingCount is how many slots from head the window currently spans; advanceHead refuses to
     * move once it reaches zero.
     */
    private int head, pendingCount;
    private int startSeq;
    /**
     * Data packets whose sessionId is below this are ignored; it stays -1 until the first
     * checkTimeouts run.
     */
    private int syncSeq;

    private FecHeader header;
    /**
     * Reusable recovery buffers, sized like the encoder's parity frame; the rebuilt body is copied
     * into a pooled buffer before it is returned.
     */
    private byte[] recoverBuf;
    private byte[] scratchBuf;
    private long lastCheckTime;
    BufferPool bufferPool;
    Handler handler;
    Runnable timeoutTask;

    public FecDecoder(BufferPool bufferPool) {
        this.unrecoverable = 0;
        this.processed = 0;
        this.recoveredOne = 0;
        this.recoveredMulti = 0;
        this.recoveredTail = 0;
        this.recoveredRuns = new int[INITIAL_RECOVERY];
        this.burstLength = 0;
        this.inBurst = false;

        this.packets = new FrameSlot[WINDOW_SIZE];
        this.fecGroups = new PacketSlot[WINDOW_SIZE];

        this.nextFecSeq = 0;
        this.head = 0;
        this.pendingCount = 0;
        this.startSeq = 0;
        this.syncSeq = -1;

        this.lastCheckTime = -1;

        this.header = new FecHeader();
        this.recoverBuf = new byte[1076];
        this.scratchBuf = new byte[1076];

        this.bufferPool = bufferPool;
    }

    /**
     * Rebuilds the single missing packet of a group. The parity body is copied into recoverBuf,
     * then every received packet in targetSlots is XORed over it and its header fields are XORed
     * into the parsed parity header. What remains in both is the missing packet's payload and
     * fields. Returns null if a length check fails; the caller releases the group either way.
     */
    private TransportPacket recoverPacket(PacketSlot group, int[] targetSlots, int missingSeq) {
        int i, pos, len;
        TransportPacket fec = group.packet;
        byte[] recover = recoverBuf;
        len = fec.payloadBuffer.limit();
        // MODE_HEADER skips the delta bytes and loads the XORed length, type, sessionId, priority,
        // ext and flag fields that accumulate will fold into.
        header.parse(fec.payloadBuffer, fec.getExtByteB(), FecHeader.MODE_HEADER);
        pos = FecHeader.headerLength(fec.getExtByteB());
        // Rejects a header longer than the payload, or a body that would overflow recoverBuf; the
        // rewind leaves the parity buffer at position 0, as on the success path.
        if (pos > len || len - pos > recover.length) {
            fec.payloadBuffer.rewind();
            return null;
        }
        fec.payloadBuffer.position(pos);
        fec.payloadBuffer.get(recover, 0, len - pos);
        recover = recoverBuf;

        fec.payloadBuffer.rewind();
        byte[] tmp = scratchBuf;
        for (i = 0; i < targetSlots.length; i++) {
            int slotIndex = targetSlots[i];
            // Slots without a received buffer are skipped, so only present packets are folded in.
            if (packets[slotIndex] == null || packets[slotIndex].buffer == null) {
                continue;
            }
            len = packets[slotIndex].buffer.limit();
            if (len > tmp.length) {
                return null;
            }
            packets[slotIndex].buffer.get(tmp, 0, len);
            packets[slotIndex].buffer.rewind();
            // XORing each present packet's fields cancels them out of the parity header: with
            // tsXor = a^b^c and packets a and c received, b remains.
            header.accumulate(packets[slotIndex].packet, len);

            for (int j = 0; j < len; j++) {
                recover[j] ^= tmp[j];
            }
        }

        // After folding, lengthXor is the missing packet's length; a value outside 0 to the
        // recoverBuf length means the group did not match the received data.
        if (header.lengthXor < 0 || header.lengthXor > recover.length) {
            return null;
        }

        YYLogger.info("yy-fec",
                "restore one packet frame seq " + header.tsXor + ", index " + header.extXor + ", seq "
                        + (missingSeq & 0xffff) + ", restored len " + header.lengthXor);
        TransportPacket result = new TransportPacket();
        // Rebuilt packets are marked finished, which recordStats uses to pick the readPos counter.
        result.finished = true;
        result.channel = fec.channel;
        result.setVersion(header.typeXor);
        if (fec.isAckFlagSet()) {
            result.setAckRequest();
        }
        result.seq = (short) missingSeq;
        result.sessionId = header.tsXor;
        result.priority = header.statusXor;
        // maskXor bits 0x10 and 0x20 come from the source packets' flags (masked with 0x30 in
        // FecHeader) and restore the ext byte and the fin flag.
        if ((header.maskXor & 0x10) > 0) {
            result.setExtByteE(header.extXor);
        }
        if ((header.maskXor & 0x20) > 0) {
            result.setFinFlag();
        }
        result.payloadBuffer = bufferPool.borrow();
        result.payloadBuffer.clear();
        result.payloadBuffer.put(recover, 0, header.lengthXor);
        result.payloadBuffer.flip();

        return result;
    }

    /**
     * Accounts successDelta slots that left the window without passing through accountSlot. Each
     * one adds to processed and unrecoverable and lengthens the current burst; recoveredRuns is
     * not touched.
     */
    private void advanceBy(int successDelta) {
        processed += successDelta;
        unrecoverable += successDelta;

        if (!inBurst) {
            inBurst = true;
        }
        burstLength += successDelta;
    }

    /**
     * Expands the parity packet's delta list into absolute sequence numbers. Starting from the
     * parity packet's own seq, each delta is added cumulatively: seq 100 with deltas 0, 2, 2
     * yields 100, 102, 104. MODE_RAW sets deltas[0] to 0, so the first entry is the parity seq
     * itself. The count is ext byte B, already range-checked in onPacket.
     */
    private void processFecGroup(PacketSlot group) {
        int i, rate, seq;
        rate = group.packet.getExtByteB();

        group.packet.payloadBuffer.rewind();
        header.parse(group.packet.payloadBuffer, rate, FecHeader.MODE_RAW);

        seq = group.packet.seq;
        for (i = 0; i < rate; i++) {
            seq = wrapSeq(seq + header.deltas[i]);
            group.pendingSeqs.add(seq);
        }

        tryRecover(group);
    }

    /**
     * Counts each arrival by kind: ack-request packets in fragCount, finished packets in readPos,
     * all others in writePos. onPacket calls this before its complete check, so duplicates are
     * counted too. accountSlot later classifies the slot by the first non-zero counter.
     */
    private void recordStats(TransportPacket one, FrameSlot packetInfo) {
        if (one.isAckRequest()) {
            packetInfo.fragCount++;
        } else if (one.finished) {
            packetInfo.readPos++;
        } else {
            packetInfo.writePos++;
        }
    }

    /**
     * Folds any int into 0..65535; for example, wrapSeq(-2) is 65534.
     */
    private int wrapSeq(int value) {
        return (value + 65536) & 0xffff;
    }

    /**
     * Counts how many protected packets are still missing. A sequence outside the window, or a
     * completed slot whose buffer is gone, sets missing to -1 and stops the scan. Zero or -1
     * missing releases the group with nothing rebuilt, and exactly one rebuilds and pushes the
     * packet. More than one registers the group's seq on every protected slot, so retryGroups can
     * try again when one arrives. Returns true when the group was released.
     */
    private boolean tryRecover(PacketSlot group) {
        boolean done = false;
        int dataSeq = 0;
        int missing = 0;

        // After an early break the tail of targetSlots stays 0, but the group is then released
        // without using it.
        int[] targetSlots = new int[group.pendingSeqs.size()];
        int targetIndex = 0;
        for (int seq : group.pendingSeqs) {
            // slotForSeq may slide the window when the sequence lies beyond its end.
            int slotIndex = slotForSeq(seq);
            targetSlots[targetIndex++] = slotIndex;
            if (slotIndex == -1) {
                YYLogger.error("yy-fec", "head " + head + " startseq " + startSeq);
                YYLogger.error("yy-fec", "packet " + (seq & 0xffff)
                        + " is not in queue but fec " + (group.packet.seq & 0xffff) + " refers ");
                missing = -1;
                break;
            }

            // A placeholder slot is created so that a waiting group can register on it before its
            // data arrives.
            if (packets[slotIndex] == null) {
                packets[slotIndex] = new FrameSlot(this);
            }

            if (!packets[slotIndex].complete) {
                missing++;
                dataSeq = seq;
            } else if (packets[slotIndex].buffer == null) {
                YYLogger.error("yy-fec", "packet " + (seq & ~0)
                        + " is removed but fec " + (group.packet.seq & ~0) + " refers ");
                missing = -1;
                break;
            }
        }

        if (missing <= 0) {
            releaseGroup(group);
            done = true;
        } else if (missing == 1) {
            TransportPacket one = recoverPacket(group, targetSlots, dataSeq);
            releaseGroup(group);
            done = true;
            if (one != null) {
                ConnectionHub.connManager.pushPacket(one);
            }
        } else {
            for (int i = 0; i < targetSlots.length; i++) {
                int slotIndex = targetSlots[i];
                packets[slotIndex].pendingSeqs.add(group.seq);
            }
        }

        return done;
    }

    private int nextSlot(int current) {
        return current + 1 == WINDOW_SIZE ? 0 : current + 1;
    }

    /**
     * Detaches a group from every slot it registered on, then clears it. Looking slots up through
     * slotForSeq can itself slide the window, and sequences behind the window return -1 and are
     * skipped.
     */
    void releaseGroup(PacketSlot group) {
        for (int targetSeq : group.pendingSeqs) {
            int slotIndex = slotForSeq(targetSeq);
            if (slotIndex != -1 && packets[slotIndex] != null) {
                packets[slotIndex].pendingSeqs.remove(group.seq);
            }
        }

        group.reset();
    }

    /**
     * Maps a sequence number to a ring index, sliding the window forward when the number lies past
     * its end, so it is not a pure lookup. With startSeq 202, seq 1000 gives mapped 399, the last
     * slot. With startSeq 100, the same seq gives mapped 450, so up to 51 head advances are tried,
     * then startSeq becomes 202 and mapped becomes 399. Returns -1 for numbers just behind
     * startSeq.
     */
    private int slotForSeq(int seq) {
        int mapped = wrapSeq(seq - startSeq) / 2;
        int additions = 0;

        if (wrapSeq(seq - startSeq) > SEQ_LIMIT) {
            return -1;
        }

        if (mapped >= WINDOW_SIZE) {
            int gap = mapped + 1 - WINDOW_SIZE;
            for (int k = 0; k < gap; k++) {
                if (!advanceHead()) {
                    break;
                }
                additions++;
            }
            // A fully completed advance counts as no additions
            if (additions == gap) {
                additions = 0;
            }
            // With mapped 450: if all 51 advances succeed, additions is 0 and advanceBy(50) runs;
            // if advancing stops after 10, advanceBy(40) runs.
            if (additions != mapped - WINDOW_SIZE) {
                advanceBy(mapped - WINDOW_SIZE - additions);
            }
            mapped = WINDOW_SIZE - 1;
            // Re-anchors startSeq so that seq lands in the last slot: seq - 798 is exactly 399
            // two-number slots before it.
            startSeq = wrapSeq(seq - WINDOW_SIZE * 2 + 2);
        }

        int slotIndex = (head + mapped) % WINDOW_SIZE;

        // Extends the live span so that advanceHead can later retire every slot up to this one.
        if (mapped + 1 > pendingCount) {
            pendingCount = mapped + 1;
        }

        return slotIndex;
    }

    /**
     * Runs when a data slot first completes and gives every parity group waiting on it another
     * tryRecover. The pending set is copied to an array first, because tryRecover and releaseGroup
     * remove entries from it. A group is looked up at fecSeq modulo WINDOW_SIZE and used only if
     * its seq still matches, since a newer group may have taken that slot.
     */
    private void retryGroups(int slotIndex) {
        int i, fecSeq, fecSlot;
        if (packets[slotIndex].pendingSeqs.isEmpty()) {
            return;
        }

        Object[] fecSeqs = packets[slotIndex].pendingSeqs.toArray();

        for (i = 0; i < fecSeqs.length; i++) {
            fecSeq = (int) fecSeqs[i];
            fecSlot = fecSeq % WINDOW_SIZE;
            if (fecGroups[fecSlot] != null && fecGroups[fecSlot].seq == fecSeq) {
                tryRecover(fecGroups[fecSlot]);
            } else {
                YYLogger.error("yy-fec", "check normal data frame " + "seq "
                        + packets[slotIndex].packet.sessionId + " index " + packets[slotIndex].packet.getExtByteE()
                        + " fec has been removed " + fecSeq);
            }
        }
    }

    /**
     * Classifies the head slot as it leaves the window. A completed slot counts toward
     * recoveredOne, recoveredMulti or recoveredTail by its first non-zero counter (writePos, then
     * readPos, then fragCount); otherwise it counts as unrecoverable. A slot without a writePos
     * hit lengthens the burst. The next slot with one records the burst length, clamped to
     * INITIAL_RECOVERY, and resets it: three such slots followed by one with writePos increment
     * recoveredRuns[2].
     */
    private void accountSlot() {
        processed++;

        if (packets[head] != null && packets[head].complete) {
            if (packets[head].writePos > 0) {
                recoveredOne++;
            } else if (packets[head].readPos > 0) {
                recoveredMulti++;
            } else if (packets[head].fragCount > 0) {
                recoveredTail++;
            }
        } else {
            unrecoverable++;
        }

        if (packets[head] == null || packets[head].writePos == 0) {
            if (!inBurst) {
                inBurst = true;
            }
            burstLength++;
        } else if (burstLength > 0) {
            if (burstLength > INITIAL_RECOVERY) {
                burstLength = INITIAL_RECOVERY;
            }
            recoveredRuns[burstLength - 1]++;
        }
        if (!inBurst || (packets[head] != null && packets[head].writePos > 0)) {
            inBurst = false;
            burstLength = 0;
        }
    }

    private boolean isPendingEmpty() {
        return pendingCount == 0;
    }

    /**
     * Retires the head slot: accounts it, clears it for reuse, and moves head forward one slot and
     * startSeq forward by two. Once the span is empty it returns false and does nothing, which
     * bounds the loops in slotForSeq.
     */
    private boolean advanceHead() {
        if (isPendingEmpty()) {
            return false;
        }

        accountSlot();
        if (packets[head] != null) {
            packets[head].reset();
        }

        head = nextSlot(head);
        startSeq = wrapSeq(startSeq + 2);
        pendingCount--;

        return true;
    }

    /**
     * Sets syncSeq to the player's play sequence minus SYNC_DISTANCE. It then scans from head,
     * past incomplete slots, to the first completed one. If that slot's sessionId is older than
     * syncSeq, every slot up to and including it is retired; otherwise the scan ends. The scan is
     * bounded by WINDOW_SIZE steps and stops when the span empties.
     */
    private void checkTimeouts() {
        syncSeq = ConnectionHub.connManager.getPlaySeq() - SYNC_DISTANCE;

        // Drop buffered slots whose frame is older than the sync point
        if (syncSeq != -1) {
            int posSync = head;
            for (int i = 0; i < WINDOW_SIZE; i++) {
                if (!isPendingEmpty()) {
                    if (packets[posSync] == null || !packets[posSync].complete || packets[posSync].packet == null) {
                        posSync = nextSlot(posSync);
                        continue;
                    }

                    if (packets[posSync].packet.sessionId >= syncSeq) {
                        return;
                    }

                    if (packets[posSync].packet.sessionId < syncSeq) {
                        // Each advanceHead accounts the slots in front of the stale one, so gaps
                        // there are counted as unrecoverable.
                        while (head != posSync) {
                            advanceHead();
                        }
                        head = posSync;
                        advanceHead();
                    }
                } else {
                    break;
                }
            }
        }
    }

    public int getUnrecoverable() {
        return unrecoverable;
    }

    /**
     * Entry point for every received packet. Returns false for parity packets, whether accepted or
     * not, and true for data packets, including ones ignored as stale or outside the window.
     * Version 0 marks a parity packet, matching what FecEncoder.buildPacket produces.
     */
    public boolean onPacket(TransportPacket pkt) {
        long systemClock;
        int direct;
        PacketSlot tmpGroup;
        boolean handled;
        handled = true;
        byte type = pkt.getVersion();
        systemClock = System.currentTimeMillis();
        // The first call only starts the clock; later calls run checkTimeouts once
        // CHECK_INTERVAL_MS has passed.
        if (lastCheckTime == -1) {
            lastCheckTime = systemClock;
        } else if (lastCheckTime + CHECK_INTERVAL_MS < systemClock) {
            checkTimeouts();
            lastCheckTime = systemClock;
        }

        if (type == 0) {
            // Ext byte B is the protected-packet count. It must be in 1..MAX_HEADER_LEN, and the
            // payload must hold the whole header; for example, 4 packets need 13 bytes.
            if (pkt.getExtByteB() > 0 && pkt.getExtByteB() <= FecHeader.MAX_HEADER_LEN
                    && pkt.payloadBuffer != null
                    && pkt.payloadBuffer.limit() >= FecHeader.headerLength(pkt.getExtByteB())) {
                direct = nextFecSeq % WINDOW_SIZE;
                tmpGroup = fecGroups[direct];
                if (tmpGroup == null) {
                    tmpGroup = new PacketSlot(this);
                    fecGroups[direct] = tmpGroup;
                } else if (fecGroups[direct].seq != -1) {
                    YYLogger.error("yy-stat", "fec seat is not enough org seq " + fecGroups[direct].seq
                            + ", new seq " + nextFecSeq);
                    releaseGroup(fecGroups[direct]);
                }
                fecGroups[direct].seq = nextFecSeq;
                fecGroups[direct].packet = pkt;
                processFecGroup(fecGroups[direct]);
                nextFecSeq++;
                handled = false;
            } else {
                YYLogger.error("yy-fec", "fec packet but no fec data seq "
                        + (pkt.seq & ~0));
                // An unusable parity payload goes straight back to the pool and is detached from
                // the packet.
                bufferPool.giveBack(pkt.payloadBuffer);
                pkt.payloadBuffer = null;
                handled = false;
            }
        } else {
            // Packets of frames older than syncSeq are ignored without touching the window.
            if (pkt.sessionId >= syncSeq) {
                direct = slotForSeq(pkt.seq);
                if (direct != -1) {
                    if (packets[direct] == null) {
                        packets[direct] = new FrameSlot(this);
                    }
                    recordStats(pkt, packets[direct]);
                    // Only the first copy of a sequence fills the slot and triggers retries; later
                    // copies only update the counters.
                    if (!packets[direct].complete) {
                        packets[direct].complete = true;
                        packets[direct].packet = pkt;
                        packets[direct].buffer = bufferPool.transform(pkt.payloadBuffer);
                        retryGroups(direct);
                    }
                }
            }
        }

        return handled;
    }

    public int getProcessed() {
        return processed;
    }

    public int getRecoveredOne() {
        return recoveredOne;
    }

    public int getRecoveredMulti() {
        return recoveredMulti;
    }

    public int getRecoveredTail() {
        return recoveredTail;
    }

    public int[] getRecoveredRuns() {
        return recoveredRuns;
    }

}
