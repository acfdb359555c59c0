/*
 * Callbacks for a tab view being selected, unselected or selected again.
 */
package com.ixtafen.color.crystal.zaldelia.base.tab;

import android.view.View;

public interface OnTabSelectedListener {

    void onTabSelected(View view);

    void onTabUnselected(View view);

    void onTabReselected(View view);
}
