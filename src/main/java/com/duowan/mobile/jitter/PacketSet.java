/*
 * Collects the transport packets of one video frame by their position index (ext byte E) and
 * assembles them once complete. addPacket stores each packet in its slot and grows the array when
 * needed. After the fin packet fixes lastIndex, every newly stored packet triggers tryDeliver,
 * which checks slots 0..lastIndex. When all are present, assemble builds the frame and passes it
 * to the FrameReadyListener. Payload buffers are borrowed from allocator and handed back to
 * recycler; release returns any still held.
 */
package com.duowan.mobile.jitter;

import com.duowan.mobile.codec.VideoFrame;
import com.duowan.mobile.net.TransportPacket;
import com.duowan.mobile.pool.BufferPool;
import com.duowan.mobile.util.YYLogger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PacketSet {
    /**
     * Size presets: the array starts at DEFAULT_CAPACITY and grows by at least SMALL_CAPACITY.
     */
    public static final int LARGE_CAPACITY = 40;
    public static final int SMALL_CAPACITY = 10;
    public static final int DEFAULT_CAPACITY = 20;

    private int frameSeq;
    private TransportPacket[] packets;
    private int capacity;
    private int receivedCount;
    /**
     * Index of the fin packet; meaningful only once hasLastPacket is true.
     */
    private int lastIndex;
    private boolean hasLastPacket;
    /**
     * Number of ack-request packets; copied into the assembled frame's keyFlag.
     */
    private int markerCount = 0;
    private FrameReadyListener listener;

    private final BufferPool allocator;
    private final BufferPool recycler;

    // 记录当前 PacketSet 对应的帧序
    public PacketSet(int frameSeq, FrameReadyListener listener,
            BufferPool allocator, BufferPool recycler) {
        this.frameSeq = frameSeq;
        this.packets = new TransportPacket[DEFAULT_CAPACITY];
        this.capacity = DEFAULT_CAPACITY;
        this.receivedCount = 0;
        this.lastIndex = 0;
        this.hasLastPacket = false;
        this.listener = listener;
        this.allocator = allocator;
        this.recycler = recycler;
    }

    /**
     * Copies the existing slots into a larger array; newCap must not be below capacity.
     */
    private void resize(int newCap) {
        TransportPacket[] temp = new TransportPacket[newCap];
        for (int i = 0; i < capacity; i++) {
            temp[i] = packets[i];
        }

        capacity = newCap;
        packets = temp;
    }

    private void tryDeliver() {
        assert lastIndex > 0;
        boolean ready = true;
        // Delivery needs every slot from 0 through the fin index; any hole keeps waiting.
        for (int i = 0; i <= lastIndex; i++) {
            if (packets[i] == null) {
                ready = false;
                break;
            }
        }

        if (ready) {
            // Without a listener nothing is assembled and the packets stay held.
            if (listener != null) {
                listener.onFrameReady(frameSeq, assemble());
            }
        }
    }

    private VideoFrame assemble() {
        assert receivedCount > 0 && hasLastPacket;

        // 构造出完整帧
        byte version = packets[0].getVersion();
        VideoFrame frame = new VideoFrame(frameSeq, version);
        frame.flags = packets[0].priority;

        // 计算数据总共占多少字节
        int bufSize = 0;
        // Total payload bytes; only the assertion uses it, allowing for the 4 timestamp bytes.
        for (int i = 0; i < receivedCount; i++) {
            bufSize += packets[i].payloadBuffer.limit();
        }
        assert (bufSize - 4) < 43040;

        // 解析帧时间戳
        packets[0].payloadBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // The first 4 bytes of packet 0 hold the timestamp, read little-endian into frame.size.
        // getInt moves the position past them, so the copy below leaves them out.
        frame.size = packets[0].payloadBuffer.getInt();

        // 拼接完整帧
        ByteBuffer wrapped = this.allocator.borrow();
        // Each payload is copied from its current position, rewound, returned to the recycler, and
        // its slot cleared.
        for (int i = 0; i < receivedCount; i++) {
            wrapped.put(packets[i].payloadBuffer);
            packets[i].payloadBuffer.rewind();
            recycler.giveBack(packets[i].payloadBuffer);
            packets[i] = null;
        }

        // flip makes the assembled data readable from position 0.
        wrapped.flip();
        frame.data = wrapped;
        frame.keyFlag = markerCount;

        return frame;
    }

    public int getFrameSeq() {
        return frameSeq;
    }

    // 增加一个包，重复的包会添加失败
    public boolean addPacket(TransportPacket packet) {
        assert packet.hasExtByteE();

        // 插入索引
        int test = packet.getExtByteE();
        // A negative index gets its payload recycled and the packet rejected.
        if (test < 0) {
            YYLogger.warn("yy-jitter", "PacketSet invalid index = " + test);
            recycler.giveBack(packet.payloadBuffer);
            packet.payloadBuffer = null;
            return false;
        }

        // Fin is recorded before the duplicate check, so a duplicated fin still sets lastIndex.
        if (packet.isFin()) {
            hasLastPacket = true;
            lastIndex = test;
        }

        if (test >= capacity) {
            YYLogger.warn("yy-jitter", "PacketSet is not big enough: index = "
                    + test);
            // E.g. capacity 20, index 35: grows to max(30, 36) = 36.
            resize(Math.max(capacity + SMALL_CAPACITY, test + 1));
        }

        // 重复添加检测
        boolean added;
        if (this.packets[test] == null) {
            this.packets[test] = packet;
            receivedCount++;
            if (packet.isAckRequest()) {
                markerCount++;
            }
            added = true;

            // Once the fin has been seen, each newly stored packet may complete the frame.
            if (hasLastPacket) {
                tryDeliver();
            }
        } else {
            // FIXME: 这里回收能真正收回来吗？
            recycler.giveBack(packet.payloadBuffer);
            packet.payloadBuffer = null;
            added = false;
        }

        return added;
    }

    public void release() {
        // Returns every held payload; slots already delivered by assemble are empty.
        if (receivedCount > 0) {
            for (int i = 0; i < capacity; i++) {
                if (packets[i] != null) {
                    recycler.giveBack(packets[i].payloadBuffer);
                    packets[i] = null;
                }
            }

            receivedCount = 0;
        }
    }
}
