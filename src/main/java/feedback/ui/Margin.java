/*
 * Holds the four side spacings that the dialogs convert from dp to pixels for padding and add into
 * their width.
 */
package feedback.ui;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

final class Margin {
    public float left = 0;
    public float top = 0;
    public float right = 0;
    public float bottom = 0;

    /**
     * 0.0000001 为误差
     *
     * @param o 传递
     * @return 是否相等
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Margin margin = (Margin) o;
        // Sides are compared one by one, and any side off by 0.0000001 or more makes the margins
        // unequal; an object of another class is never equal.
        return Math.abs(margin.left - left) < 0.0000001f
                && Math.abs(margin.top - top) < 0.0000001f
                && Math.abs(margin.right - right) < 0.0000001f
                && Math.abs(margin.bottom - bottom) < 0.0000001f;
    }

    @Override
    public int hashCode() {
        return Objects.hash(left, top, right, bottom);
    }

    @NonNull
    @Override
    public String toString() {
        return "Margin{" +
                "left=" + left +
                ", top=" + top +
                ", right=" + right +
                ", bottom=" + bottom +
                '}';
    }
}
