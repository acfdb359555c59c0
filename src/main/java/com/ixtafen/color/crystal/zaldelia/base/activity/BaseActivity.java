/*
 * Provides a base activity whose onCreate either finishes at once, when shouldFinishEarly returns
 * true, or runs overridable empty hooks in a fixed order: layout, views, data, saved state, then
 * after-create. Clicks on views bound through bindClick reach onViewClicked only after a
 * fast-click filter keyed by view id.
 */
package com.ixtafen.color.crystal.zaldelia.base.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.zaldelia.utils.ClickUtils;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    protected final String className;
    protected Context activityContext;

    public BaseActivity() {
        // getClass returns the runtime subclass, so className holds the concrete activity's name,
        // not BaseActivity.
        className = this.getClass().getName();
    }

    protected void setContentLayout(Bundle savedInstanceState) {

    }

    protected void initViews() {

    }

    protected void initData() {

    }

    protected void initSavedState(Bundle savedInstanceState) {

    }

    protected void afterCreate() {

    }

    /**
     * 在{@link #onCreate(Bundle)}中，如果在之前（通常是之前）的逻辑中满足不需要继续创建这个Activity的逻辑，请override此方法直接return true，这样就直接会finish自身，而不需要额外的认为判定。
     */
    protected boolean shouldFinishEarly() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityContext = this;
        if (shouldFinishEarly()) {
            finish();
        } else {
            // Content is set before initViews so id lookups there can find views, and
            // initSavedState runs after initData so restored state is applied after data setup.
            setContentLayout(savedInstanceState);
            initViews();
            initData();
            initSavedState(savedInstanceState);
            afterCreate();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that ClickUtils judges too fast for this view id are dropped.
        if (!ClickUtils.isFastClick(v.getId())) {
            onViewClicked(v);
        }
    }

    protected void onViewClicked(View view) {

    }

    /**
     * The id must exist in the current content, so call this after setContentLayout; a failed
     * lookup breaks in bindClick.
     */
    protected void bindClickById(int id) {
        bindClick(findViewById(id));
    }

    protected void bindClick(View view) {
        view.setOnClickListener(this);
    }
}
