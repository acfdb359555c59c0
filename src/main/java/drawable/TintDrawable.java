/*
 * Wraps one drawable and forwards drawing, alpha, bounds, size and opacity to it; the colour and
 * the bounds live on the wrapped drawable, so updateDrawable must set both again when it swaps it.
 */
package drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A background drawable drawn in one colour: the wrapped drawable's shape, filled with the colour
 * set by setColor (the Multi* views' normalColor over their resId).
 */
public class TintDrawable extends Drawable {
    private Drawable drawable;

    public TintDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setColor(int color) {
        // SRC_IN keeps the wrapped drawable's alpha but replaces its colour, so its transparent
        // parts stay transparent.
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        invalidateSelf();
    }

    public void updateDrawable(Drawable drawable, int color) {
        this.drawable = drawable;
        // onBoundsChange fires only when this wrapper's bounds change, so a new drawable gets the
        // current bounds copied here.
        drawable.setBounds(getBounds());
        setColor(color);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        drawable.setBounds(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        drawable.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        drawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // A filter set here replaces the tint that setColor applied.
        drawable.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return drawable.getOpacity();
    }

    @Override
    public int getIntrinsicWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return drawable.getIntrinsicHeight();
    }
}
