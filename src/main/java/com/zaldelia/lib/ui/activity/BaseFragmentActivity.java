/*
 * Follows the same lifecycle template as BaseActivity, but on a plain FragmentActivity, with the
 * context kept in activityContext. It sets an optional enter transition, then either finishes at
 * once or runs the ordered hooks from parseArguments to loadData. Clicks reach onViewClick only
 * when ClickGuard does not flag a fast repeat of the same view id. There is no bindClick or
 * setClickListener helper here, so subclasses register this activity as the listener themselves.
 */
package com.zaldelia.lib.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.util.ClickGuard;

public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {
    protected final String className = getClass().getName();

    protected Context activityContext;

    @Override
    public void finish() {
        super.finish();
        int[] typeArray = getExitAnimation();
        // Both values at -1 keep the default transition. Otherwise they are applied as the exit
        // animation after super.finish().
        if (typeArray[0] != -1 || typeArray[1] != -1) {
            overridePendingTransition(typeArray[0], typeArray[1]);
        }
    }

    protected int[] getExitAnimation() {
        return new int[]{-1, -1};
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (!ClickGuard.isFastClick(id)) {
            onViewClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int[] typeArray = getEnterAnimation();
        if (typeArray[0] != -1 || typeArray[1] != -1) {
            overridePendingTransition(typeArray[0], typeArray[1]);
        }
        super.onCreate(savedInstanceState);
        activityContext = this;
        // When this returns true, no layout is set and none of the init hooks run.
        if (shouldFinishOnCreate()) {
            finish();
        } else {
            parseArguments(savedInstanceState);
            setContentView(getLayoutResId());
            initViews();
            initListeners();
            initData(savedInstanceState);
            loadData();
        }
    }

    protected int getLayoutResId() {
        return 0;
    }

    protected int[] getEnterAnimation() {
        return new int[]{-1, -1};
    }

    protected boolean shouldFinishOnCreate() {
        return false;
    }

    protected void parseArguments(Bundle savedInstanceState) {

    }

    protected void initViews() {

    }

    protected void initData(Bundle savedInstanceState) {

    }

    protected void loadData() {

    }

    protected void initListeners() {

    }

    protected void onViewClick(View v) {

    }

}
