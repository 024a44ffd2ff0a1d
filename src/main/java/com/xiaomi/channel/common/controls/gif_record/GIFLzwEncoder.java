/*
 * Compresses indexed pixel bytes into GIF LZW image data. writeHeader is the entry point: it
 * writes the minimum code size byte, resets the pixel cursor, runs encode, and ends with a
 * zero-length block. encode calls encode directly would read from a stale cursor, because only
 * writeHeader resets it. encode walks the pixels through nextPixel and matches prefix-plus-pixel
 * strings in an open-addressed hash table made of hashKeys and hashCodes. It emits codes through
 * output, which packs variable-width codes low bit first into bitBuffer. addByte then gathers
 * those bytes into length-prefixed sub-blocks.
 */
package com.xiaomi.channel.common.controls.gif_record;

import java.io.IOException;
import java.io.OutputStream;

class GIFLzwEncoder {

    private final int initCodeSize;
    private final byte[] pixels;
    private final int width;
    private final int height;
    int currentBits;

    // block-level information
    int packetLength;
    int clearCode;
    int eofCode;

    int initBits;
    int[] hashKeys;
    int[] hashCodes;
    byte[] packetBuffer;

    int bitLimit = 12;
    int hashTableSize;
    int maxTableSize;
    int freeCode;
    // GIF image compression-related variables
    int maxCode;
    // utility variables
    boolean clearPending;
    int bitBuffer;
    int bitCount;

    static final int HASH_SIZE = 5003;
    private final static int EMPTY_MARK = -1;
    static final int MAX_BITS = 12;
    /**
     * Entry n has the low n bits set, and output uses it to keep only the bitCount bits still
     * pending.
     */
    int[] bitMasks = new int[] {
        0x0000,
        0x0001,
        0x0003,
        0x0007,
        0x000F,
        0x001F,
        0x003F,
        0x007F,
        0x00FF,
        0x01FF,
        0x03FF,
        0x07FF,
        0x0FFF,
        0x1FFF,
        0x3FFF,
        0x7FFF,
        0xFFFF };

    GIFLzwEncoder(int width, int height,
                    byte[] pixels, int color_depth)
    {
        hashKeys = new int[HASH_SIZE];
        hashCodes = new int[HASH_SIZE];
        packetBuffer = new byte[256];

        this.width = width;
        this.height = height;
        this.pixels = pixels;
        // The code size is never below 2. For a colour depth of 8, encode gets 9 bits, so
        // clearCode is 256, eofCode is 257 and the first free code is 258.
        initCodeSize = Math.max(2, color_depth);
        // 1 << 12 gives 4096 codes at most, so every assigned code fits in 12 bits.
        maxTableSize = 1 << bitLimit;
        hashTableSize = HASH_SIZE;
        freeCode = 0;
        clearPending = false;
        bitBuffer = 0;
        bitCount = 0;
    }

    private int nextPixel()
    {
        if (remainingPixels == 0)
        {
            return EMPTY_MARK;
        }

        --remainingPixels;

        // Masking with 0xff turns the signed byte into 0..255.
        byte pix = pixels[pixelPos++];

        return pix & 0xff;
    }

    void addByte(byte c, OutputStream outs) throws IOException {
        packetBuffer[packetLength++] = c;

        // Flushing at 254 keeps each sub-block within the one-byte length limit, with room left in
        // the 256-byte buffer.
        if (packetLength >= 254) {
            flushPacket(outs);
        }
    }

    /**
     * Keys are never negative, so -1 marks a free slot and any value of 0 or more marks a used
     * one.
     */
    void clearHash(int hsize) {
        for (int i = 0; i < hsize; ++i) {
            hashKeys[i] = EMPTY_MARK;
        }
    }

    void encode(int initBits, OutputStream outs) throws IOException {
        // initial number of bits
        this.initBits = initBits;
        // Set up the necessary values
        clearPending = false;
        currentBits = this.initBits;
        maxCode = maxValue(currentBits);
        clearCode = 1 << (initBits - 1);
        eofCode = clearCode + 1;
        freeCode = clearCode + 2;
        // clear packet buffer
        packetLength = 0;

        int currentPrefix = nextPixel();
        int i = 0;

        // The loop counts how many doublings take 5003 to at least 65536: 5003, 10006, 20012,
        // 40024 and 80048, so i is 4 and hShift is 4.
        for (int fcode = hashTableSize; fcode < 65536; fcode *= 2) {
            i++;
        }

        int hShift = 8 - i;

        clearHash(hashTableSize);
        output(clearCode, outs);

        int currentCode;

        while ((currentCode = nextPixel()) != EMPTY_MARK) {
            // The prefix is always below 4096, so shifting the pixel up 12 bits gives each pixel
            // and prefix pair its own key.
            int fc = (currentCode << bitLimit) + currentPrefix;
            // A pixel of at most 255 shifted by 4 and XORed with a prefix below 4096 stays under
            // 4096, which is inside the 5003-slot table.
            int hashIndex = (currentCode << hShift) ^ currentPrefix;

            if (hashKeys[hashIndex] == fc) {
                currentPrefix = hashCodes[hashIndex];
                continue;
            }

            // On a collision, probing steps backwards by hashTableSize - hashIndex and wraps
            // around. It stops at a match or at a free slot, and a new entry may take that free
            // slot.
            if (hashKeys[hashIndex] >= 0) {
                int disp = hashTableSize - hashIndex;

                if (hashIndex == 0) {
                    disp = 1;
                }

                do {
                    if ((hashIndex -= disp) < 0) {
                        hashIndex += hashTableSize;
                    }

                    if (hashKeys[hashIndex] == fc) {
                        currentPrefix = hashCodes[hashIndex];
                        break;
                    }
                } while (hashKeys[hashIndex] >= 0);

                if (hashKeys[hashIndex] == fc) {
                    continue;
                }
            }

            // No match means the current string is as long as it can get: its code is emitted and
            // a new string starts at this pixel.
            output(currentPrefix, outs);
            currentPrefix = currentCode;

            // free code available
            if (freeCode < maxTableSize) {
                hashCodes[hashIndex] = freeCode++;
                hashKeys[hashIndex] = fc;
            }
            // no free code available - need reset
            else {
                emitClear(outs);
            }
        }

        // Put out the final code.
        output(currentPrefix, outs);
        output(eofCode, outs);
    }

    void emitClear(OutputStream outs) throws IOException {
        clearHash(hashTableSize);
        // minimum free code
        freeCode = clearCode + 2;
        // The clear code goes out at the current width, and only then does clearPending make
        // output drop back to initBits.
        clearPending = true;
        output(clearCode, outs);
    }

    private int remainingPixels;
    private int pixelPos;

    final int maxValue(int bit)
    {
        return (1 << bit) - 1;
    }

    // output-related methods
    void output(int code, OutputStream outs) throws IOException {
        bitBuffer &= bitMasks[bitCount];

        if (bitCount > 0) {
            // New code bits are placed above the pending bits, and whole bytes leave from the
            // bottom.
            bitBuffer |= (code << bitCount);
        }
        else {
            bitBuffer = code;
        }

        bitCount += currentBits;

        while (bitCount >= 8) {
            addByte((byte) (bitBuffer & 0xff), outs);
            bitBuffer >>= 8;
            bitCount -= 8;
        }

        // Calculate dynamical code size.
        if ((freeCode > maxCode) || clearPending) {
            // Use init-bits after a table reset.
            if (clearPending) {
                currentBits = initBits;
                maxCode = maxValue(currentBits);

                clearPending = false;
            }
            // increase current bit size.
            else {
                currentBits++;

                if (currentBits == bitLimit) {
                    maxCode = maxTableSize;
                }
                else {
                    maxCode = maxValue(currentBits);
                }
            }
        }

        // After the end code, any leftover bits are written out as a final padded byte, and the
        // partial sub-block is flushed.
        if (code == eofCode) {
            while (bitCount > 0) {
                addByte((byte) (bitBuffer & 0xff), outs);
                bitBuffer >>= 8;
                bitCount -= 8;
            }

            flushPacket(outs);
        }
    }

    void writeHeader(OutputStream outs) throws IOException {
        outs.write(initCodeSize);

        remainingPixels = width * height;
        pixelPos = 0;

        encode(initCodeSize + 1, outs);
        outs.write(0x0);
    }

    void flushPacket(OutputStream outs) throws IOException {
        if (packetLength > 0) {
            outs.write(packetLength);
            outs.write(packetBuffer, 0, packetLength);
            packetLength = 0;
        }
    }
}
