/*
 * Learns a 256-colour palette from a buffer of 3-byte pixels with a self-organising network, then
 * maps colours to palette indices. Each neuron holds three channel values scaled up by 16, plus an
 * index. learn samples pixels at a prime stride and pulls the winning neuron and its neighbours
 * toward each sample. It shrinks the learning rate and radius over 100 cycles. buildColormap must
 * run before findNearest: it scales channels back to 0..255, sorts neurons by the middle channel,
 * builds findNearest's lookup table and returns a palette whose positions match findNearest's
 * results.
 */
package com.xiaomi.channel.common.controls.gif_record;

public class NeuQuant {
    protected static final int NUM_CYCLES = 100;
    protected static final int NET_SIZE = 256;
    protected static final int NET_BIAS_SHIFT = 4;
    protected static final int GAMMA_SHIFT = 10;
    protected static final int GAMMA = 1024;
    protected static final int INIT_RADIUS_SHIFT = 8;
    protected static final int RADIUS_DECREASE = 30;
    protected static final int RADIUS_BIAS_SHIFT = 6;
    protected static final int RADIUS_BIAS = 64;
    protected static final int BETA_SHIFT = 10;
    protected static final int BETA_BASE = 65536;
    protected static final int INT_BIAS_SHIFT = 16;
    protected static final int INIT_RADIUS = 32;
    protected static final int ALPHA_RADIUS_BIAS = 64;
    protected static final int ALPHA_BIAS_SHIFT = 10;
    protected static final int INT_BIAS = 65536;
    protected static final int ALPHA_RADIUS_START = 2048;
    protected static final int MAX_NET_INDEX = 255;
    protected static final int MIN_PICTURE_BYTES = 1509;
    protected static final int PRIME_3 = 487;
    protected static final int PRIME_4 = 503;
    protected static final int INIT_ALPHA = 1024;
    protected static final int PRIME_1 = 499;
    protected static final int PRIME_2 = 491;
    protected static final int MIN_SAMPLE_STEP = 18;
    protected static final int MAX_NET_SIZE = 256;
    protected static final int ALPHA_ONE = 262144;
    /**
     * Maps each green value 0..255 to the position in the green-sorted network where findNearest
     * starts searching; only buildIndex fills it.
     */
    protected int[] netIndex;
    protected int[] netBias;
    /**
     * Win frequency per neuron, starting at 256; the plain nearest neuron gains 64 per sample, and
     * each neuron loses 1/1024 of it per sample, which moves into its bias.
     */
    protected int[] netFreq;
    protected int alphaDecay;
    /**
     * Each row is {blue, green, red, index}. The three channel values are scaled by 16 while
     * learning and are 0..255 after unbias. The index is the neuron's palette position, which
     * unbias sets.
     */
    protected int[][] network;
    /**
     * Neighbour update strengths for offsets 0..31 from the winner, rebuilt each time the radius
     * or learning rate shrinks.
     */
    protected int[] radPower;
    protected byte[] pixels;
    protected int pixelBytes;
    protected int sampleFactor;

    /**
     * Keeps a reference to the pixel array and starts the network as an even grey ramp across the
     * 256 neurons.
     */
    public NeuQuant(byte[] pixelsByteArray, int pixelByteNum, int sampleFactor) {
        this.netIndex = new int[NET_SIZE];
        this.netBias = new int[NET_SIZE];
        this.netFreq = new int[NET_SIZE];
        this.radPower = new int[INIT_RADIUS];

        this.pixels = pixelsByteArray;
        this.pixelBytes = pixelByteNum;
        this.sampleFactor = sampleFactor;

        this.network = new int[NET_SIZE][];
        for (int i = 0; i < NET_SIZE; i++) {
            this.network[i] = new int[4];
            int[] p = this.network[i];
            // Example: neuron 128 gets (128 << 12) / 256 = 2048, which is grey level 128 in the
            // scaled-by-16 range.
            int v = (i << (NET_BIAS_SHIFT + 8)) / NET_SIZE;
            p[2] = v;
            p[1] = v;
            p[0] = v;
            this.netFreq[i] = NET_SIZE;
            this.netBias[i] = 0;
        }
    }

    /**
     * Returns the palette index of the neuron with the smallest sum of absolute channel
     * differences. It searches outward from netIndex[green] in both directions of the green-sorted
     * network. Requires buildIndex to have run and green to be 0..255, since green is used as an
     * index into netIndex.
     */
    public int findNearest(int blue, int green, int red) {
        // 1000 exceeds the largest possible distance for values in 0..255, 3 * 255 = 765, so the
        // first neuron examined is always accepted.
        int bestd = 1000;
        int best = -1;
        int i = this.netIndex[green];
        int j = i - 1;

        while ((i < NET_SIZE) || (j >= 0)) {
            int dist, a, b;
            if (i < NET_SIZE) {
                int[] p = this.network[i];
                dist = p[1] - green;
                // Neurons above are sorted by rising green, so once the green gap alone reaches
                // the best distance, no later neuron in that direction can beat it and the search
                // stops there.
                if (dist >= bestd) {
                    i = NET_SIZE;
                } else {
                    i++;
                    if (dist < 0)
                        dist = -dist;
                    a = p[0] - blue;
                    if (a < 0)
                        a = -a;
                    dist += a;
                    if (dist < bestd) {
                        b = p[2] - red;
                        if (b < 0)
                            b = -b;
                        dist += b;
                        if (dist < bestd) {
                            bestd = dist;
                            best = p[3];
                        }
                    }
                }
            }
            if (j >= 0) {
                int[] p = this.network[j];
                dist = green - p[1];
                if (dist >= bestd)
                    j = -1;
                else {
                    j--;
                    if (dist < 0)
                        dist = -dist;
                    a = p[0] - blue;
                    if (a < 0)
                        a = -a;
                    dist += a;
                    if (dist < bestd) {
                        b = p[2] - red;
                        if (b < 0)
                            b = -b;
                        dist += b;
                        if (dist < bestd) {
                            bestd = dist;
                            best = p[3];
                        }
                    }
                }
            }
        }
        return (best);
    }

    /**
     * Pulls each neuron within radius - 1 positions of the winner toward the sample by radPower[m]
     * / 262144 of its difference, where m is the offset from the winner. Offsets are array
     * positions, not colour distance.
     */
    protected void updateNeighbours(int radius, int index, int blue, int green, int red) {
        // lo and hi are exclusive bounds, so clamping them to -1 and NET_SIZE still lets neurons 0
        // and 255 be updated.
        int lo = index - radius;
        if (lo < -1)
            lo = -1;
        int hi = index + radius;
        if (hi > NET_SIZE)
            hi = NET_SIZE;

        int j = index + 1;
        int k = index - 1;
        int m = 1;

        while ((j < hi) || (k > lo)) {
            // Example: with radius 32, learning rate 1024 and m 16, radPower is 1024 * ((1024 -
            // 256) * 256 / 1024) = 196608, so that neighbour moves 196608 / 262144 = 3/4 of the
            // way.
            int a = this.radPower[(m++)];
            int[] p;
            if (j < hi) {
                p = this.network[(j++)];
                try {
                    p[0] -= a * (p[0] - blue) / ALPHA_ONE;
                    p[1] -= a * (p[1] - green) / ALPHA_ONE;
                    p[2] -= a * (p[2] - red) / ALPHA_ONE;
                } catch (Exception localException) {
                }
            }
            if (k > lo) {
                p = this.network[(k--)];
                try {
                    p[0] -= a * (p[0] - blue) / ALPHA_ONE;
                    p[1] -= a * (p[1] - green) / ALPHA_ONE;
                    p[2] -= a * (p[2] - red) / ALPHA_ONE;
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Returns 768 bytes, three per entry in the neurons' channel order. Entry j comes from the
     * neuron whose index field is j, so palette positions still match findNearest's results after
     * sorting.
     */
    public byte[] getColormap() {
        byte[] map = new byte[768];
        int[] index = new int[NET_SIZE];
        for (int i = 0; i < NET_SIZE; i++) {
            index[this.network[i][3]] = i;
        }
        int k = 0;
        for (int j = 0; j < NET_SIZE; j++) {
            int i = index[j];
            map[(k++)] = (byte) this.network[i][0];
            map[(k++)] = (byte) this.network[i][1];
            map[(k++)] = (byte) this.network[i][2];
        }
        return (map);
    }

    /**
     * Returns the neuron with the smallest biased distance, measured on the scaled-by-16 values,
     * and updates every neuron's frequency and bias as a side effect.
     */
    protected int findWinner(int blue, int green, int red) {
        int bestd = 2147483647;
        int best = -1;
        int bestd2 = 2147483647;
        int second = -1;
        for (int i = 0; i < NET_SIZE; i++) {
            int[] n = this.network[i];
            int dist = n[0] - blue;
            if (dist < 0)
                dist = -dist;
            int a = n[1] - green;
            if (a < 0)
                a = -a;
            dist += a;
            a = n[2] - red;
            if (a < 0)
                a = -a;
            dist += a;
            // second holds the plain nearest neuron, ignoring bias.
            if (dist < bestd2) {
                bestd2 = dist;
                second = i;
            }
            // A positive bias lowers the distance, which favours neurons that rarely win.
            dist -= (this.netBias[i] >> 12);
            if (dist < bestd) {
                bestd = dist;
                best = i;
            }
            // Example: at frequency 1024, a = 1, so frequency drops to 1023 and bias rises by
            // 1024. Frequency starts at 256, so this decay stays 0 until a neuron has gained
            // twelve increments of 64.
            a = this.netFreq[i] >> ALPHA_BIAS_SHIFT;
            this.netFreq[i] -= a;
            int[] biases = this.netBias;
            int biasIndex = i;
            biases[biasIndex] = (biases[biasIndex] + (a << ALPHA_BIAS_SHIFT));
        }
        // The unbiased nearest neuron gets the frequency and bias update.
        this.netFreq[second] += 64;
        // Example: after one such update the bias is -65536, and -65536 >> 12 = -16 adds 16 to
        // that neuron's biased distance, which is one grey level in the scaled range.
        this.netBias[second] -= INT_BIAS;
        return (best);
    }

    /**
     * Selection-sorts neurons by green, moving all four fields together, and fills netIndex so
     * each green value points near the run of neurons that hold it. Requires unbias first, because
     * green values are used as netIndex positions.
     */
    public void buildIndex() {
        int previouscol = 0;
        int startPos = 0;
        for (int newPos = 0; newPos < NET_SIZE; newPos++) {
            int[] p = this.network[newPos];
            int smallPos = newPos;
            int i = p[1];

            int j = newPos + 1;
            while (j < NET_SIZE) {
                int[] q = this.network[j];
                if (q[1] < i) {
                    smallPos = j;
                    i = q[1];
                }
                j++;
            }
            int[] q = this.network[smallPos];

            if (newPos != smallPos) {
                j = q[0];
                q[0] = p[0];
                p[0] = j;
                j = q[1];
                q[1] = p[1];
                p[1] = j;
                j = q[2];
                q[2] = p[2];
                p[2] = j;
                j = q[3];
                q[3] = p[3];
                p[3] = j;
            }
            // When green changes, the finished run's value points to the middle of its positions,
            // and any skipped green values point to the current position. Example: if the smallest
            // green is 5, netIndex[0..4] all become 0.
            if (i != previouscol) {
                this.netIndex[previouscol] = ((startPos + newPos) >> 1);
                for (j = previouscol + 1; j < i; j++) {
                    this.netIndex[j] = newPos;
                }
                previouscol = i;
                startPos = newPos;
            }
        }
        // Closes the last run against position 255 and points every higher green value at the last
        // neuron.
        this.netIndex[previouscol] = ((startPos + MAX_NET_INDEX) >> 1);
        for (int j = previouscol + 1; j < MAX_NET_SIZE; j++)
            this.netIndex[j] = MAX_NET_INDEX;
    }

    /**
     * Moves the winner toward the sample by learningRadius / 1024 of each difference. Example: at
     * the starting value 1024 the neuron takes on the sample's values exactly.
     */
    protected void updateNeuron(int learningRadius, int index, int blue, int green, int red) {
        int[] n = this.network[index];
        n[0] -= learningRadius * (n[0] - blue) / GAMMA;
        n[1] -= learningRadius * (n[1] - green) / GAMMA;
        n[2] -= learningRadius * (n[2] - red) / GAMMA;
    }

    /**
     * Trains on about pixelBytes / (3 * sampleFactor) sampled pixels, split into 100 cycles; after
     * each cycle the learning rate and the neighbour radius shrink.
     */
    public void learn() {
        // Buffers under 1509 bytes are sampled fully, with factor 1 and a one-pixel step.
        if (this.pixelBytes < MIN_PICTURE_BYTES) {
            this.sampleFactor = 1;
        }
        // A larger sample factor slows the decay of the learning rate per cycle; for example,
        // factor 10 gives 30 + 3 = 33.
        this.alphaDecay = (30 + (this.sampleFactor - 1) / 3);
        byte[] pixels = this.pixels;

        int samplepixels = this.pixelBytes / (3 * this.sampleFactor);
        // Samples per cycle. The loop raises it to 1 when there are fewer than 100 samples, so the
        // modulo below never divides by zero.
        int delta = samplepixels / NUM_CYCLES;
        int radius = INIT_RADIUS;

        int rad = radius;
        // Initial strengths are 1024 * 256 at offset 0 and fall with the square of the offset to
        // 1024 * 15 at offset 31.
        for (int i = 0; i < rad; i++) {
            this.radPower[i] = (INIT_ALPHA * ((rad * rad - i * i) * 256 / (rad * rad)));
        }
        int step = 0;
        // The step is three times the first of four primes that does not divide pixelBytes. pos
        // advances modulo pixelBytes, so the gcd of step and pixelBytes is 1 or 3, and every
        // 3-byte position can be reached. pos stays on 3-byte boundaries only when pixelBytes is a
        // multiple of 3.
        if (this.pixelBytes < MIN_PICTURE_BYTES)
            step = 3;
        else if (this.pixelBytes % PRIME_1 != 0) {
            step = 3 * PRIME_1;
        } else if (this.pixelBytes % PRIME_2 != 0) {
            step = 3 * PRIME_2;
        } else if (this.pixelBytes % PRIME_3 != 0) {
            step = 3 * PRIME_3;
        } else {
            step = 3 * PRIME_4;
        }
        int pos = 0;
        int lambdaRadius = 2048;
        int j = 0;
        int learningRadius = INIT_ALPHA;

        while (j < samplepixels) {
            int blue = (pixels[(pos + 0)] & 0xFF) << NET_BIAS_SHIFT;
            int green = (pixels[(pos + 1)] & 0xFF) << NET_BIAS_SHIFT;
            int red = (pixels[(pos + 2)] & 0xFF) << NET_BIAS_SHIFT;
            int b = findWinner(blue, green, red);

            updateNeuron(learningRadius, b, blue, green, red);

            if (radius != 0) {
                updateNeighbours(radius, b, blue, green, red);
            }
            pos += step;
            if (pos >= this.pixelBytes) {
                pos -= this.pixelBytes;
            }
            j++;
            if (delta == 0) {
                delta = 1;
            }
            // Example after the first cycle with factor 1: learning rate 1024 - 1024 / 30 = 990,
            // lambdaRadius 2048 - 2048 / 30 = 1980, radius 1980 >> 6 = 30.
            if (j % delta == 0) {
                learningRadius -= learningRadius / this.alphaDecay;
                lambdaRadius -= lambdaRadius / RADIUS_DECREASE;
                radius = lambdaRadius >> RADIUS_BIAS_SHIFT;
                // A radius of 1 or less turns off neighbour updates, and the strengths are not
                // rebuilt.
                if (radius <= 1) {
                    radius = 0;
                }
                for (int m = 0; m < radius; m++)
                    this.radPower[m] = (learningRadius *
                            ((radius * radius - m * m) * 256 / (radius * radius)));

            }
        }
    }

    /**
     * The order is required. unbias returns channels to 0..255 and records each neuron's position.
     * buildIndex sorts by green using those values. getColormap then undoes the sort order using
     * the recorded positions.
     */
    public byte[] buildColormap() {
        learn();
        unbias();
        buildIndex();
        return getColormap();
    }

    /**
     * Removes the scaling by 16 and stores each neuron's pre-sort position in field 3, which
     * getColormap and findNearest use as the palette index.
     */
    public void unbias() {
        for (int i = 0; i < NET_SIZE; i++) {
            this.network[i][0] >>= NET_BIAS_SHIFT;
            this.network[i][1] >>= NET_BIAS_SHIFT;
            this.network[i][2] >>= NET_BIAS_SHIFT;
            this.network[i][3] = i;
        }
    }
}
