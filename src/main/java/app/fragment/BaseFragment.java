/*
 * Builds the fragment's view once and hands back the same view on later onCreateView calls. On the
 * first call it stores the context and container, asks the subclass for its content view, then
 * runs the hooks in order: initViews, initListeners, initData, onViewReady. Clicks on bound views
 * pass through ClickGuard before reaching onViewClicked. Visibility hints reach onBecomeVisible
 * and onBecomeHidden only once the view exists.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.util.ClickGuard;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    public Context context;
    public ViewGroup container;
    protected final String className = getClass().getName();
    public View rootView;
    public boolean inited = false;

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected void initViews() {

    }

    protected void initListeners() {

    }

    protected void initData() {

    }

    protected void onViewReady() {

    }

    protected void onViewClicked(View view) {

    }

    protected void bindClickById(int id) {
        bindClick(findView(id));
    }

    public void bindClick(View view) {
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // ClickGuard is keyed by the view id, and any click it reports as too fast is dropped.
        if (!ClickGuard.isFastClick(v.getId())) {
            onViewClicked(v);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Once set, this guard stops the subclass hooks from running again, and the cached
        // rootView is returned.
        if (!inited) {
            context = getContext();
            this.container = container;
            rootView = createContentView(inflater, container, savedInstanceState);
            initViews();
            initListeners();
            initData();
            onViewReady();
            // The flag is set only after every hook returns, so if a hook throws, the next
            // onCreateView builds the view again.
            inited = true;
        }
        return rootView;
    }
    public View findView(int id) {
        // rootView is null until the first onCreateView, so calling this earlier throws
        // NullPointerException.
        return rootView.findViewById(id);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hint changes that arrive before the view is built are ignored.
        if (inited) {
            if (isVisibleToUser) {
                onBecomeVisible();
            } else {
                onBecomeHidden();
            }
        }
    }

    public void onBecomeVisible() {

    }

    public void onBecomeHidden() {

    }
}
