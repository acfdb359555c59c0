/*
 * Adds a checked state to an AppCompat button. setChecked stores a flag and merges the platform
 * checked attribute into the drawable state, so state-list backgrounds can react to it. While
 * checked, the text turns white. Each constructor saves the text colors the superclass set up, so
 * unchecking can restore them.
 */
package com.ixtafen.feedback.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

public class CheckedButton extends AppCompatButton {

  /**
   * Merged into the drawable state only while the flag is set.
   */
  private static final int[] checkedState = new int[] {android.R.attr.state_checked};

  private ColorStateList defaultTextColors;

  private boolean checked = false;

  public CheckedButton(@NonNull Context context) {
    super(context);
    defaultTextColors = getTextColors();
  }

  public boolean isChecked() {
    return checked;
  }

  @Override
  protected int[] onCreateDrawableState(int extraSpace) {
    // Asks for one extra slot so that merging the checked attribute has room in the array the
    // superclass returns.
    int[] drawableState = super.onCreateDrawableState(extraSpace + 1);

    if (checked) {
      mergeDrawableStates(drawableState, checkedState);
    }

    return drawableState;
  }

  public void setChecked(boolean checked) {
    // Repeated calls with the same value return early, so the drawable state and text color change
    // only on a real toggle.
    if (checked == this.checked) return;

    this.checked = checked;

    refreshDrawableState();

    if (checked) {
      setTextColor(Color.WHITE);
    } else {
      setTextColor(defaultTextColors);
    }
  }

  public CheckedButton(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    defaultTextColors = getTextColors();
  }

  public CheckedButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    defaultTextColors = getTextColors();
  }
}
