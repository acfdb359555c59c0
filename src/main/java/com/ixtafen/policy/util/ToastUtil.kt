/*
 * Shows toasts centred on screen whose view is the inflated ew_policy_toast layout. The three
 * methods differ only in the source of the text (a string resource or a String) and in the
 * duration.
 */
package com.ixtafen.policy.util

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.ixtafen.pool2.R

object ToastUtil {
    fun showShortToast(context: Context, resId: Int) {
        // The cast requires the layout's root to be a TextView. Because the parent is null, the
        // root's layout_* attributes are not applied.
        val toastView = LayoutInflater.from(context).inflate(R.layout.ew_policy_toast, null) as TextView
        toastView.setText(resId)
        Toast(context).apply {
            setGravity(Gravity.CENTER, 0, 0)
            duration = Toast.LENGTH_SHORT
            view = toastView
            show()
        }
    }

    fun showLongToast(context: Context, text: String) {
        val toastView = LayoutInflater.from(context).inflate(R.layout.ew_policy_toast, null) as TextView
        toastView.text = text
        Toast(context).apply {
            setGravity(Gravity.CENTER, 0, 0)
            duration = Toast.LENGTH_LONG
            view = toastView
            show()
        }
    }

    fun showLongToast(context: Context, resId: Int) {
        val toastView = LayoutInflater.from(context).inflate(R.layout.ew_policy_toast, null) as TextView
        toastView.setText(resId)
        Toast(context).apply {
            setGravity(Gravity.CENTER, 0, 0)
            duration = Toast.LENGTH_LONG
            view = toastView
            show()
        }
    }
}
