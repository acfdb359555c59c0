/*
 * Returns the total input length that a MediaParser input reader reports.
 */
package com.google.android.exoplayer2.source.mediaparser;

import android.media.MediaParser;

public abstract class b_2 {

    public static long do__2(MediaParser.InputReader reader) {
        return reader.getLength();
    }


}
