/*
 * Base Glide resource holding one Drawable. get hands out a copy made from the drawable's constant
 * state when it has one, and initialize prepares the backing bitmap before drawing.
 */
package app.drawable;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.util.Preconditions;
import com.bumptech.glide.load.resource.gif.GifDrawable;

public abstract class WrappedDrawable implements Resource, Initializable {

    @NonNull
    protected final Drawable drawable;

    public WrappedDrawable(Drawable drawable) {
        // checkNotNull throws for a null drawable, so the field is non-null after construction.
        this.drawable = Preconditions.checkNotNull(drawable);
    }

    @Override
    public final Drawable get () {
        Drawable.ConstantState constantState = drawable.getConstantState();
        if (constantState  == null) {
            return drawable;
        }
        // Each caller gets a separate Drawable sharing the constant state, so per-instance
        // settings such as bounds are not shared; without a constant state every caller gets the
        // same instance.
        return constantState.newDrawable();
    }

    @Override
    public void initialize() {
        // Only bitmap-backed and GifDrawable sources are prepared; other types are left as is.
        if (drawable instanceof BitmapDrawable) {
            ((BitmapDrawable) drawable).getBitmap().prepareToDraw();
        } else if (drawable instanceof GifDrawable) {
            ((GifDrawable) drawable).getFirstFrame().prepareToDraw();
        }
    }
}
