package com.zaldelia.lib.ui.activity

import android.os.Bundle

import androidx.annotation.LayoutRes

abstract class BaseCompatFragmentActivity : BaseFragmentActivity() {
    @LayoutRes
    abstract fun getLayoutId(): Int

    override fun initContent(savedInstanceState: Bundle?) {
        super.initContent(savedInstanceState)
        // Runs after the base setup. The layout id must be valid.
        setContentView(getLayoutId())
    }

}
