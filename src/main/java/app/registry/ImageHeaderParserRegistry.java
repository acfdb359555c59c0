/*
 * Keeps Glide ImageHeaderParsers in registration order, with synchronized add and read.
 */
package app.registry;

import com.bumptech.glide.load.ImageHeaderParser;

import java.util.ArrayList;
import java.util.List;

public final class ImageHeaderParserRegistry {
    private final List parsers = new ArrayList();

    public synchronized void register(ImageHeaderParser imageHeaderParser) {
        this.parsers.add(imageHeaderParser);
    }

    /**
     * Returns the registry's own list rather than a snapshot, so parsers registered later show up
     * in it.
     */
    public synchronized List<ImageHeaderParser> getParsers() {
        return this.parsers;
    }
}
