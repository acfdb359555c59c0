/*
 * Shows a title and a page in a WebView, sliding in from the right and out to the right on back or
 * close. initData picks the page: when the launching intent carries a data URI, its path selects
 * one of two bundled asset pages and a matching title string; otherwise both title and URL come
 * from the "title" and "url" extras. The views looked up in initViews are used by initData and
 * onDestroy, so both depend on initViews having run first. onDestroy stops loading and destroys
 * the WebView.
 */
package com.ixtafen.color.crystal.zaldelia.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.AppCompatTextView;

import app.util.SystemUiHelper;

import com.ixtafen.color.crystal.zaldelia.R;
import com.ixtafen.color.crystal.zaldelia.ui.activity.base.EWDefaultBaseActivity;

import app.ads3.Analytics;

public class PolicyActivity extends EWDefaultBaseActivity {
    private AppCompatTextView titleView;
    private WebView webView;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.exit_to_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.stopLoading();
        webView.destroy();
    }

    @Override
    public int getLayoutResId() {
        overridePendingTransition(R.anim.enter_from_right, 0);
        return R.layout.web_view;
    }

    @Override
    protected void initViews() {
        SystemUiHelper.INSTANCE.setImmersiveMode(getWindow(), 0, true, false, false);
        SystemUiHelper.INSTANCE.applyStatusBarMargin(findViewById(R.id.ll_top));
        titleView = findViewById(R.id.web_title);
        webView = findViewById(R.id.cwb);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        String title = null;
        String url = null;
        if (getIntent().getData() != null) {
            // replaceFirst removes only the first slash, so a path of "/private" becomes
            // "private".
            String pathStr = getIntent().getData().getPath().replaceFirst("/", "");
            title = getString("private".equals(pathStr) ? R.string.index_menu_left_clause : R.string.index_menu_left_privacy);
            // Only the exact path "private" loads the privacy page; any other path, empty
            // included, loads the terms page.
            url = "private".equals(pathStr) ? "file:///android_asset/policy_html/privacypolicy.html" : "file:///android_asset/policy_html/termsofservice.html";
        } else {
            // Without a data URI both values come from extras, so a missing extra leaves the title
            // or URL null.
            title = getIntent().getStringExtra("title");
            url = getIntent().getStringExtra("url");
        }
        titleView.setText(title);
        webView.loadUrl(url);
    }

    @Override
    protected void loadData() {
        bindClick(R.id.aiv_web_close);
    }


    @Override
    protected void onViewClick(View v) {
        if (v.getId() == R.id.aiv_web_close) {
            Analytics.INSTANCE.trackClose();
            finish();
            overridePendingTransition(0, R.anim.exit_to_right);
        }
    }
}
