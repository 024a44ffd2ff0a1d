/*
 * Queues outgoing data packets in a 40-slot ring and emits them together with XOR parity packets.
 * addPacket appends at head + pending. reset then uses frameInfo.mode and the flags in encodeState
 * to hand the queue to FecRateStrategy or FecSeqStrategy. Those strategies call flushRows for
 * single-parity rows or flushGroup for row-and-column grids. Each flush appends data and parity
 * packets to outputPackets, counted by outputCount, and frees the slots it covered. xorGroup and
 * buildPacket share frameBuffer and header, so each parity buffer must become a packet before the
 * next xorGroup call.
 */
package com.duowan.mobile.fec;

import com.duowan.mobile.codec.VideoFrame;
import com.duowan.mobile.net.TransportPacket;
import com.duowan.mobile.player.ConnectionHub;
import com.duowan.mobile.pool.BufferPool;
import com.duowan.mobile.util.YYLogger;

public class FecEncoder {

    private FecRateStrategy normalStrategy;
    private FecSeqStrategy seqStrategy;
    final BufferPool bufferPool;

    public static final int WINDOW_SIZE = 40;
    public static final int PACKET_CAPACITY = 60;
    public static final int LEVEL_COUNT = 6;
    public static final int MIN_FRAMES = 5;
    public static final int MAX_FRAMES = 10;

    /**
     * Level i covers up to PACKET_LIMITS[i] packets in a GROUP_ROWS[i] by GROUP_COLS[i] grid; for
     * example, level 2 takes up to 9 packets in 3 by 3. The entry at LEVEL_COUNT, 25, is the
     * largest group a strategy flushes at once.
     */
    public static final int[] PACKET_LIMITS = { 4, 6, 9, 12, 16, 20, 25 };
    public static final int[] GROUP_ROWS = { 2, 2, 3, 3, 4, 4, 5 };
    public static final int[] GROUP_COLS = { 2, 3, 3, 4, 4, 5, 5 };
    public static final int[] RECOVERY_STEPS = { 4, 5, 6, 7, 8, 9, 10 };

    // Ring buffer
    FecPacketSlot[] slots;
    /**
     * head is the oldest queued slot and pending the number of slots queued from it; flushGroup
     * can raise pending above the real packet count to cover padding slots.
     */
    int head, pending;
    /**
     * Slot indices for one parity packet, kept in ascending ring order so FecHeader records
     * forward sequence deltas; holds up to MAX_FRAMES entries.
     */
    private int[] indexBuffer;

    // Output
    public TransportPacket[] outputPackets;
    /**
     * Number of valid entries in outputPackets; reset and resetSeqQueue set it to 0 before
     * flushing.
     */
    int outputCount;

    // Temp
    private byte[] tempBuffer;
    /**
     * frameBuffer receives the serialized header followed by the XORed body; frameLength is the
     * longest body folded in so far.
     */
    private byte[] frameBuffer;
    private int frameLength;
    private FecHeader header;

    /**
     * encodeState is the active flag set, reloaded from savedState by setFrameParams.
     */
    FecSettings frameInfo;
    FecFlags encodeState;
    private FecFlags savedState;

    public FecEncoder() {
        indexBuffer = new int[MAX_FRAMES];
        slots = new FecPacketSlot[WINDOW_SIZE];
        head = 0;
        pending = 0;
        outputPackets = new TransportPacket[PACKET_CAPACITY];
        outputCount = 0;

        normalStrategy = new FecRateStrategy(this);
        seqStrategy = new FecSeqStrategy(this);
        bufferPool = new FecBufferPool(this);

        frameInfo = new FecSettings(this);
        encodeState = new FecFlags();
        savedState = new FecFlags();

        frameBuffer = new byte[1076];
        frameLength = 0;
        tempBuffer = new byte[1076];

        header = new FecHeader();

        // Create slot
        for (int i = 0; i < WINDOW_SIZE; i++) {
            slots[i] = new FecPacketSlot(this);
        }

    }

    /**
     * Wraps the current frameBuffer contents as a parity packet. Version 0 lets FecDecoder tell it
     * apart from data. seq is the first protected sequence number and ext byte B the protected
     * count, which the decoder reads back to expand the delta list. The length given to toBuffer
     * is the header plus the longest body.
     */
    private TransportPacket buildPacket(byte[] dstData) {
        TransportPacket pkt = new TransportPacket();

        FecSettings info = frameInfo;
        pkt.channel = info.version;

        pkt.setVersion((byte) 0);
        pkt.seq = header.baseSeq;
        pkt.sessionId = 0;
        pkt.priority = 0;

        pkt.setExtByteB((byte) header.count);
        if (ConnectionHub.getConnState().isAckEnabled()) {
            pkt.setAckRequest();
        }
        pkt.raw = pkt.toBuffer(dstData, frameLength + FecHeader.headerLength(header.count), false, frameInfo.level);

        return pkt;
    }

    /**
     * Emits the parity packets that a grid slot completes. offset is the slot's position in the
     * grid, read row by row. The last slot of a row closes that row, and every slot in the last
     * row closes a column. With 2 rows and 3 cols, row parities come at offsets 2 and 5, and
     * column parities at offsets 3, 4 and 5 over 0/3, 1/4 and 2/5: five in all.
     */
    private void emitFecIfReady(int producedIndex, int rows, int cols) {
        int offset = wrapIndex(producedIndex - head);

        // row XOR
        if (((offset + 1) % cols) == 0) {
            for (int col = 0; col < cols; col++) {
                int p = wrapIndex(producedIndex - col);
                // Filled back to front so that indexBuffer ends in ascending order.
                indexBuffer[cols - 1 - col] = p;
            }
            byte[] buf = xorGroup(indexBuffer, cols);
            // a row or column of padding slots only has nothing to protect
            if (header.initialized) {
                TransportPacket adaptedPacket = buildPacket(buf);
                outputPackets[outputCount++] = adaptedPacket;
            }
        }

        // col XOR
        if (((offset / cols) + 1) == rows) {
            for (int col = 0; col < rows; col++) {
                int p = wrapIndex(producedIndex - col * cols);
                indexBuffer[rows - 1 - col] = p;
            }
            byte[] buf = xorGroup(indexBuffer, rows);
            if (header.initialized) {
                TransportPacket adaptedPacket = buildPacket(buf);
                outputPackets[outputCount++] = adaptedPacket;
            }
        }
    }

    /**
     * XORs the payloads of the listed slots, with their transport headers skipped, into
     * frameBuffer after headerLen bytes, and XORs their header fields into header. Padding slots
     * without a packet are skipped. The first packet is copied because frameLength starts at 0,
     * and a longer packet's tail is copied over, which equals XOR against zeros; stale bytes
     * therefore never enter the result. Returns the shared frameBuffer with the header serialized
     * at its start.
     */
    private byte[] xorGroup(int[] slotIndices, int count) {
        frameLength = 0;
        // With initialized false, accumulatePacket restarts the field XOR and delta list at the
        // first real packet; it stays false if every slot was padding.
        header.initialized = false;
        int headerLen = FecHeader.headerLength(count);

        for (int k = 0; k < count; k++) {
            int i = slotIndices[k];
            if (slots[i].packet == null) {
                continue;
            }

            int pos = TransportPacket.headerSize(slots[i].buffer);
            slots[i].buffer.position(pos);
            int len = slots[i].buffer.limit() - pos;
            slots[i].buffer.get(tempBuffer, 0, len);
            slots[i].buffer.rewind();
            header.accumulatePacket(slots[i].packet, (short)len);

            byte[] tmp = tempBuffer;
            for (int j = 0; j < (frameLength < len ? frameLength : len); j++) {
                frameBuffer[j + headerLen] ^= tmp[j];
            }

            if (frameLength < len) {
                for (int j = frameLength; j < len; j++) {
                    frameBuffer[j + headerLen] = tmp[j];
                }
                frameLength = len;
            }

        }

        header.serialize(frameBuffer);

        return frameBuffer;
    }

    /**
     * Correct for inputs down to -WINDOW_SIZE; for example, wrapIndex(-3) is 37.
     */
    int wrapIndex(int idx) {
        return (idx + WINDOW_SIZE) % WINDOW_SIZE;
    }

    /**
     * Emits rowCount queued packets from head plus one parity packet over all of them, then frees
     * those slots. Every slot must hold a packet, so rowCount may not exceed pending or
     * MAX_FRAMES. Packets already emitted by an earlier call are not emitted again but still enter
     * the parity.
     */
    final void flushRows(int rowCount) {
        int k, idx;
        for (k = 0; k < rowCount; k++) {
            idx = wrapIndex(head + k);
            indexBuffer[k] = idx;

            FecPacketSlot slot = slots[idx];
            slot.packet.counter = rowCount * 10;
            if (!slot.outputted) {
                outputPackets[outputCount++] = slot.packet;
                slot.outputted = true;
            }
        }

        TransportPacket adaptedPacket = buildPacket(xorGroup(indexBuffer, rowCount));
        outputPackets[outputCount++] = adaptedPacket;

        for (k = 0; k < rowCount; k++) {
            FecPacketSlot slot = slots[head];

            // Pooled copies go back to the pool; a raw buffer stored by addPacket is only dropped.
            if (slot.bufferPooled) {
                bufferPool.giveBack(slot.buffer);
                slot.bufferPooled = false;
            }
            slot.buffer = null;
            slot.packet = null;

            head = wrapIndex(head + 1);
        }

        pending -= rowCount;
    }

    /**
     * Emits up to rows*cols queued packets as a grid with one parity per row and one per column,
     * with the grid size chosen by findGroupLevel. If fewer packets are queued, pending is raised
     * so the padding slots are consumed with them, and pending then drops by exactly the grid
     * size. For example, 10 packets take level 3: a 3 by 4 grid with two padding slots and 7
     * parity packets.
     */
    final void flushGroup(int groupSize) {
        int levelIndex = findGroupLevel(groupSize);
        int rows = GROUP_ROWS[levelIndex];
        int cols = GROUP_COLS[levelIndex];
        if (groupSize < rows * cols) {
            // Only output full group
            pending += rows * cols - groupSize;
        }

        int i, idx;

        for (i = 0; i < rows * cols; i++) {
            idx = wrapIndex(head + i);

            if (slots[idx].packet != null) {
                // Ten times the grid's total packet count, data plus parity; a 3 by 4 grid gives
                // 190.
                slots[idx].packet.counter = (rows * cols + rows + cols) * 10;
                if (!slots[idx].outputted) {
                    outputPackets[outputCount++] = slots[idx].packet;
                    slots[idx].outputted = true;
                }
            }

            emitFecIfReady(idx, rows, cols);
        }

        for (i = 0; i < rows * cols; i++) {
            FecPacketSlot slot = slots[head];

            if (slot.bufferPooled) {
                bufferPool.giveBack(slot.buffer);
                slot.bufferPooled = false;
            }

            slot.buffer = null;
            slot.packet = null;

            head = wrapIndex(head + 1);
        }

        pending -= rows * cols;
    }

    /**
     * Returns the smallest level whose PACKET_LIMITS entry is at least packetCount, scanning down
     * from level 5: counts up to 4 give 0, 10 gives 3 and 25 gives 6.
     */
    private int findGroupLevel(int packetCount) {
        for (int level = PACKET_LIMITS.length - 2; level >= 0; level--) {
            if (packetCount > PACKET_LIMITS[level]) {
                return level + 1;
            }
        }

        return 0;
    }

    /**
     * Routes the value by frameInfo.mode. Mode 1 checks FLAG_PARITY before FLAG_SEQ, and mode 2
     * always uses seqStrategy; any other mode returns the value unchanged.
     */
    public int applyStrategy(int seq) {
        FecFlags f = encodeState;
        if (frameInfo.mode == 1) {
            if ((f.flags & FecFlags.FLAG_PARITY) > 0) {
                seq = normalStrategy.applyRateFallback(seq);
            } else if ((f.flags & FecFlags.FLAG_SEQ) > 0) {
                seq = normalStrategy.applyRate(seq);
            }
        } else if (frameInfo.mode == 2) {
            seq = seqStrategy.applySeq(seq);
        }

        return seq;
    }

    /**
     * Starts a new output batch and lets the mode's strategy flush the queue; any other mode only
     * logs, and its packets stay queued.
     */
    public void reset() {
        outputCount = 0;

        if (frameInfo.mode == 1) {
            normalStrategy.flushPending();
        } else if (frameInfo.mode == 2) {
            seqStrategy.flushSeqQueue();
        } else {
            YYLogger.error("yy-fec", "unknown frame type " + frameInfo.mode);
        }
    }

    /**
     * Copies the frame fields into frameInfo and reloads encodeState from savedState, so flags
     * stored through saveState take effect from this frame on.
     */
    public void setFrameParams(byte type, VideoFrame frame) {
        frameInfo.version = type;
        frameInfo.mode = frame.type;
        frameInfo.segmentLength = frame.seq;
        frameInfo.level = frame.size;

        savedState.copyTo(encodeState);
    }

    public void restoreState(FecFlags dst) {
        savedState.copyTo(dst);
    }

    /**
     * The caller must flush before pending reaches WINDOW_SIZE, because the index then wraps onto
     * head.
     */
    public void addPacket(TransportPacket pkt) {
        FecPacketSlot slot = slots[wrapIndex(head + pending)];

        // The slot references the packet's raw buffer directly; with bufferPooled false, flushes
        // will not give it back to the pool.
        slot.buffer = pkt.raw;
        slot.packet = pkt;
        slot.outputted = false;
        slot.bufferPooled = false;

        pending++;
    }

    /**
     * Starts a new output batch; the queue is flushed through seqStrategy only in mode 1.
     */
    public void resetSeqQueue() {
        outputCount = 0;

        if (frameInfo.mode == 1) {
            seqStrategy.flushSeqQueue();
        }
    }

    public void saveState(FecFlags src) {
        src.copyTo(savedState);
    }

    public int getOutputCount() {
        return outputCount;
    }

}
