/*
 * Shows each emitted countdown value in a text view; on completion it hides the number, reveals
 * the loading view, notifies the dialog's listener, arms auto-dismiss and marks the dialog ready.
 */
package loading

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.ixtafen.color.crystal.zaldelia.R
import io.reactivex.disposables.Disposable
import com.ixtafen.color.crystal.zaldelia.imp.ObserverImp

class CountdownSubscriber(private val view: AppCompatTextView, private val dialog: LoadingDialog) : ObserverImp<Long>() {
    override fun onNext(t: Long) {
        super.onNext(t)
        view.text = t.toString()
    }

    override fun onComplete() {
        super.onComplete()
        view.visibility = View.GONE
        dialog.findViewById<View>(R.id.c_loading).visibility = View.VISIBLE
        dialog.listener.onFinished()
        dialog.startAutoDismiss()
        dialog.ready = true
    }

    override fun onSubscribe(d: Disposable) {
        super.onSubscribe(d)
        // Stored so the dialog can dispose it when it closes.
        dialog.disposables.add(d)
    }
}
