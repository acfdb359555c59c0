/*
 * Wraps a byte array as a Glide Resource whose size is the array length; recycle does nothing, so
 * the array is left to whoever passed it in.
 */
package app.buffer;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.util.Preconditions;

public class ByteArrayResource implements Resource {
    private final byte[] data;

    public ByteArrayResource(byte[] data) {
        // Null is rejected here, so get and getSize need no checks.
        this.data = Preconditions.checkNotNull(data);
    }

    @Override
    public Class getResourceClass() {
        return byte[].class;
    }

    @Override
    public byte[] get() {
        return data;
    }


    @Override
    public int getSize() {
        return data.length;
    }

    @Override
    public void recycle() {
        // Do nothing.
    }
}
