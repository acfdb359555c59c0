/*
 * Hosts a stack of in-window fake activities inside one FakeActivityParentLayout and relays the
 * host's lifecycle, touch, back and permission events to it, mostly to the top entry. After the
 * inherited creation has set the layout and found the layout view, onCreate runs
 * removeAllFragments and then, unless shouldFinishEarly is true, calls initContent, where
 * subclasses can start fake activities through startFakeActivity.
 */
package com.ixtafen.color.crystal.zaldelia.base.activity.fake;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;

import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.base.view.FakeActivityParentLayout;
import com.ixtafen.color.crystal.zaldelia.ui.activity.base.EWBaseActivity;

import java.lang.reflect.Constructor;

public abstract class FakeActivityManager extends EWBaseActivity {

    protected FakeActivityParentLayout fakeLayout;

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_fake_manager);
    }

    @Override
    protected void initViews() {
        fakeLayout = (FakeActivityParentLayout) findViewById(R.id.fake_root);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        removeAllFragments();
        if (!shouldFinishEarly()) {
            initContent();
        }
    }

    private void removeAllFragments() {
        // Each fragment the support fragment manager lists is passed to do__5 on a single
        // transaction from do__3, and new_ is called once; nothing happens when the list is empty.
        if (getSupportFragmentManager().getFragments().size() > 0) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().do__3();
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                fragmentTransaction.do__5(fragment);
            }
            fragmentTransaction.new_();
        }
    }

    protected abstract void initContent();

    @Override
    protected void onResume() {
        super.onResume();
        fakeLayout.resumeTopFakeActivity();
    }

    @Override
    protected void onPause() {
        super.onPause();
        fakeLayout.pauseTopFakeActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onDestroy guards against a null fakeLayout, unlike onResume and onPause, which expect
        // initViews to have set it.
        if (fakeLayout != null) {
            fakeLayout.destroyAllFakeActivities();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The fake layout sees the event first; the activity's own dispatch runs only when that
        // returns false.
        return fakeLayout.dispatchTouchEvent(ev) || super.dispatchTouchEvent(ev);
    }

    protected boolean isTopHandlingBack() {
        return fakeLayout != null && fakeLayout.isTopHandlingBack();
    }

    /**
     * The class needs a public constructor taking a FakeActivityParentLayout; it is built with
     * fakeLayout, so this must run after initViews, and start is then called on the new instance.
     */
    protected void startFakeActivity(Class<? extends FakeActivity> fakeActivityClass) {
        try {
            Constructor productConstructor = fakeActivityClass.getConstructor(FakeActivityParentLayout.class);
            FakeActivity fakeActivity = (FakeActivity) productConstructor.newInstance(fakeLayout);
            fakeActivity.start();
        } catch (Exception e) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the topmost non-null fake activity receives the result.
        fakeLayout.dispatchPermissionResult(requestCode, permissions, grantResults);
    }
}
