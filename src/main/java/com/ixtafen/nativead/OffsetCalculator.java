package com.ixtafen.nativead;

import java.util.Arrays;

/**
 * 基于位数据源的偏移量计算
 */
class OffsetCalculator {
    interface BitSource {
        boolean isSet(int pos);

        int valueAt(int idx);

        int size();
    }

    private BitSource source;

    OffsetCalculator(BitSource source) {
        this.source = source;
    }

    /**
     * Stops at the first unset position, so isSet must turn false at or after start, or this never
     * returns.
     */
    private int countRun(int start) {
        int count = 0;
        for (int i = start; source.isSet(i); i++) {
            count++;
        }
        return count;
    }

    /**
     * Returns -1 for an empty source, which makes each builder return the shared {0} array.
     */
    private int maxIndex() {
        int max = -1;
        for (int i = 0; i < source.size(); i++) {
            max = Math.max(source.valueAt(i), max);
        }
        return max;
    }

    private static final int[] EMPTY = {0};

    // For each unset position, record how many set positions precede it
    int[] buildSkipIndex() {
        int max = maxIndex();
        if (max == -1) {
            return EMPTY;
        }
        // With set positions 1 and 3 (values {1,3}, size 2), the length is 3 and the result is
        // {0,1,2}. The last slot belongs to the first unset position after max.
        int length = max - source.size() + 2;
        int[] result = new int[length];
        int index = 0; // Current compressed index
        int zeros = 0; // Number of set positions encountered
        for (int i = 0; index < length; i++) {
            if (!source.isSet(i)) {
                result[index++] = zeros;
            } else {
                zeros++;
            }
        }
        return result;
    }

    // For each bit position, record the cumulative set count up to the end of its contiguous run
    int[] buildRunOffsets() {
        // With set positions 1, 2 and 4, the result is {0,2,2,2,3}.
        int maxIndex = maxIndex();
        if (maxIndex == -1) {
            return EMPTY;
        }
        final int[] result = new int[maxIndex + 1];
        int index = 0;
        int set = 0;
        while (index < result.length) {
            if (!source.isSet(index)) {
                result[index] = set;
                index++;
                continue;
            }
            int run = countRun(index);
            set += run;
            // Every position in a run of set bits gets the count through the end of the run
            Arrays.fill(result, index, index + run, set);
            index += run;
        }
        return result;
    }

    // Cumulative set count up to and including each bit position
    int[] buildCumulativeCount() {
        // With set positions 1, 2 and 4, this gives {0,1,2,2,3}.
        int max = maxIndex();
        if (max == -1) {
            return EMPTY;
        }
        int[] result = new int[max + 1];
        for (int i = 0, cnt = 0; i < result.length; i++) {
            cnt += source.isSet(i) ? 1 : 0;
            result[i] = cnt;
        }
        return result;
    }
}
