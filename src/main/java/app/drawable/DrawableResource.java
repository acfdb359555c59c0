/*
 * Glide resource for a plain Drawable; create is the only way to build one and returns null for a
 * null drawable.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

final class DrawableResource extends WrappedDrawable {

    private DrawableResource(Drawable drawable) {
        super(drawable);
    }

    static Resource create(Drawable drawable) {
        return (drawable != null) ? new DrawableResource(drawable) : null;
    }

    @NonNull
    @Override
    public Class getResourceClass() {
        return drawable.getClass();
    }

    @Override
    public int getSize() {
        // Four bytes per intrinsic pixel: 100x50 gives 20000; a side with no intrinsic size is -1,
        // so -1 x 50 x 4 = -200 is raised to 1.
        return Math.max(1, drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight() * 4);
    }

    @Override
    public void recycle() { /*Do nothing*/ }
}
