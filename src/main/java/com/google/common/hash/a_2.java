/*
 * Static helpers that feed one primitive, byte array, byte range or character sequence into a
 * Guava Hasher, each returning the sink from the Hasher's put call so that calls can be chained.
 */
package com.google.common.hash;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public abstract class a_2 {


    public static PrimitiveSink break_(Hasher hasher, long value) {
        return hasher.putLong(value);
    }


    public static PrimitiveSink case_(Hasher hasher, char c) {
        return hasher.putChar(c);
    }


    public static PrimitiveSink catch_(Hasher hasher, short s) {
        return hasher.putShort(s);
    }


    /**
     * Encodes the characters with the given charset before hashing, so the same text can hash
     * differently under different charsets.
     */
    public static PrimitiveSink class_(Hasher hasher, CharSequence charSequence, Charset charset) {
        return hasher.putString(charSequence,charset);
    }


    /**
     * Hashes the chars directly with no charset encoding, unlike class_.
     */
    public static PrimitiveSink const_(Hasher hasher, CharSequence charSequence) {
        return hasher.putUnencodedChars(charSequence);
    }


    public static PrimitiveSink do__2(Hasher hasher, boolean value) {
        return hasher.putBoolean(value);
    }


    public static PrimitiveSink else_(Hasher hasher, double value) {
        return hasher.putDouble(value);
    }


    /**
     * Hashes the buffer's remaining bytes, and the buffer's position ends at its limit.
     */
    public static PrimitiveSink for_(Hasher hasher, ByteBuffer byteBuffer) {
        return hasher.putBytes(byteBuffer);
    }


    public static PrimitiveSink goto_(Hasher hasher, float value) {
        return hasher.putFloat(value);
    }


    public static PrimitiveSink if__2(Hasher hasher, byte b) {
        return hasher.putByte(b);
    }


    public static PrimitiveSink new_(Hasher hasher, byte[] bytes) {
        return hasher.putBytes(bytes);
    }


    public static PrimitiveSink this_(Hasher hasher, int value) {
        return hasher.putInt(value);
    }


    /**
     * Hashes only bytes offset through offset+length-1; a range outside the array throws
     * IndexOutOfBoundsException.
     */
    public static PrimitiveSink try_(Hasher hasher, byte[] bytes, int offset, int length) {
        return hasher.putBytes(bytes,offset,length);
    }


}
