package com.zaldelia.lib.ui.activity

import android.os.Bundle

import androidx.annotation.LayoutRes

abstract class BaseCompatFragmentActivity : BaseFragmentActivity() {
    @LayoutRes
    abstract fun getLayoutId(): Int

    override fun getLayoutResId(): Int {
        // The base's onCreate sets this as the content view. The layout id must be valid.
        return getLayoutId()
    }

}
