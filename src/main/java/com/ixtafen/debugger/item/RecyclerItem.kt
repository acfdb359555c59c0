package com.ixtafen.debugger.item

import android.view.View

/**
 * One row of the debug console; [callback] gets the row's view when the row is shown.
 */
open class RecyclerItem(protected val callback: ((View?) -> Unit)?)
