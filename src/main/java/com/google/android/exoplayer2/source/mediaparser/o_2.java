/*
 * Casts an untyped object to a MediaParser input reader; any other object throws
 * ClassCastException.
 */
package com.google.android.exoplayer2.source.mediaparser;

import android.media.MediaParser;

public abstract class o_2 {

    public static MediaParser.InputReader do__2(Object obj) {
        return (MediaParser.InputReader) obj;
    }


}
