/*
 * Glide decoder that accepts any Drawable source and wraps it as a resource without decoding or
 * scaling.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;

public class DrawableDecoder implements ResourceDecoder {
    @Nullable
    @Override
    public Resource decode(@NonNull Object source, int width, int height, @NonNull Options options) {
        // The source is cast to Drawable, so a source of another type throws ClassCastException;
        // width, height and options are ignored.
        return decode((Drawable) source, width, height, options);
    }

    public Resource decode(@NonNull Drawable source, int width, int height, @NonNull Options options) {
        return DrawableResource.create(source);
    }

    @Override
    public boolean handles(@NonNull Object source, @NonNull Options options) {
        return canDecodeDrawable((Drawable)source, options);
    }

    /**
     * Always true, so this decoder claims every Drawable it is offered.
     */
    public boolean canDecodeDrawable(@NonNull Drawable source, @NonNull Options options) {
        return true;
    }
}
