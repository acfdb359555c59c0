/*
 * Reads bytes from a MediaParser input reader into part of a caller's buffer.
 */
package com.google.android.exoplayer2.source.mediaparser;

import android.media.MediaParser;

public abstract class p_2 {
    /**
     * Returns the reader's own count of bytes read, and any IOException propagates unchanged.
     */
    public static int do__2(MediaParser.InputReader reader, byte[] buffer, int offset, int lengthToRead) throws java.io.IOException {
        return reader.read(buffer,offset,lengthToRead);
    }


}
