package ui.click

import android.content.Context
import android.view.View
import com.ixtafen.debugger.item.RecyclerItem

/**
 * Clicks do nothing unless a handler is set; it receives the clicked view's context.
 */
class ClickableItem(
    private val bindView: (View) -> Unit,
    callback: ((View?) -> Unit)? = null,
    private var handler: ((Context) -> Unit)? = null
) : RecyclerItem(callback), View.OnClickListener {
    override fun onClick(v: View?) {
        // Only react to clicks on the view bound to this item
        if (v == null || v.tag != this) return
        handler?.invoke(v.context)
    }
}
