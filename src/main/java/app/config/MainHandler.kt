/*
 * Handler bound to the main looper, shared through one eagerly created instance so any thread can
 * hand work to the main thread through postToMain.
 */
package app.config

import android.os.Handler
import android.os.Looper
import android.os.Message

class MainHandler : Handler {
    
    // Never enabled, so every message is dispatched
    private var dispatchBlocked = false
    
    companion object {
        private val main: MainHandler = MainHandler()

        @JvmStatic
        fun getMain(): MainHandler {
            return main
        }
        
        fun postToMain(runnable: Runnable) {
            getMain().post(runnable)
        }
    }
    
    constructor() : this(Looper.getMainLooper(), null)
    
    constructor(looper: Looper, callback: Handler.Callback?) : super(looper, callback) {
        dispatchBlocked = false
    }
    
    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
    }
    
    override fun dispatchMessage(msg: Message) {
        // A message skipped here never reaches its callback or handleMessage.
        if (!dispatchBlocked) {
            super.dispatchMessage(msg)
        }
    }
}
