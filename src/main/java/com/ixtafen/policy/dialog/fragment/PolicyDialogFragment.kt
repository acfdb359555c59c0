/*
 * Hosts a builder's dialog in a DialogFragment and rebuilds it after the fragment is recreated.
 * The builder constructor registers the DialogInfo under its tag. On recreation the framework's
 * no-arg constructor leaves builder null, so onCreate looks up the tag in the registry, makes a
 * new builder with the stored factory, and lets restoreState decide whether to keep the dialog.
 * Lifecycle callbacks go to the builder, and onDismiss releases the DialogInfo's holder only when
 * state is not being saved.
 */
package com.ixtafen.policy.dialog.fragment

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

internal class PolicyDialogFragment() : DialogFragment() {
    private var builder: DialogBuilder? = null
    private var dialogInfo: DialogInfo? = null
    /**
     * Stays true for instances the framework creates; the builder constructor sets it to false.
     */
    private var isRestored = true

    constructor(builder: DialogBuilder, dialogInfo: DialogInfo) : this() {
        this.builder = builder
        this.dialogInfo = dialogInfo
        isRestored = false
        register(dialogInfo)
    }

    fun dismissSafely() {
        if (isDetached || dialog == null) return
        // After state is saved, a plain dismiss would throw, so the state-loss variant is used.
        if (isStateSaved) {
            dismissAllowingStateLoss()
        } else {
            dismiss()
        }
    }

    fun showInManager(manager: FragmentManager) {
        if (manager.isDestroyed)return
        // show commits normally and would throw after state is saved, so the fragment is added
        // with a state-loss commit instead.
        if (manager.isStateSaved) {
            with(manager.beginTransaction()) {
                add(this@PolicyDialogFragment, dialogInfo?.getTag())
                commitAllowingStateLoss()
            }
        } else {
            show(manager, dialogInfo?.getTag())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (builder == null) {
            val info = tag?.let(dialogInfos::get)
            if (info != null) {
                val restoredBuilder = info.getBuilderFactory()(activity ?: requireContext())
                if (restoredBuilder.restoreState(savedInstanceState).not()) {
                    showsDialog = false
                    dismissAllowingStateLoss()
                } else {
                    builder = restoredBuilder
                    dialogInfo = info
                }
            } else {
                // No info is registered under this tag, because registration happens only in the
                // builder constructor, so the fragment shows no dialog.
                showsDialog = false
            }
        }
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog?: return
        // Runs on every start, so the show listener fires again each time the fragment restarts.
        builder?.onShow(isRestored, dialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Points the shared holder at this fragment, and release clears it again.
        dialogInfo?.attachFragment(this)
        return (builder?.createDialog() ?: super.onCreateDialog(savedInstanceState))
    }

    override fun onSaveInstanceState(outState: Bundle) {
        builder?.saveState()?.let {
            outState.putAll(it)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onDismiss(dialog: DialogInterface) {
        builder?.onDismiss(isStateSaved, dialog)
        // During a state save the holder and state slots are kept for the recreated fragment to
        // read.
        if(!isStateSaved) {
            (dialogInfo ?: dialogInfos[tag])?.release()
        }
        super.onDismiss(dialog)
    }

    internal interface DialogBuilder {
        fun onShow(restore: Boolean, dialog: Dialog)
        fun onDismiss(stateSaved: Boolean, dialog: DialogInterface)
        fun saveState(): Bundle?
        fun restoreState(bundle: Bundle?): Boolean
        fun createDialog(): Dialog
    }

    internal class DialogInfo(
            private val tag: String,
            stateSize: Int,
            private val builderFactory: ((context: Context) -> DialogBuilder)
    ) {
        private var wasShown = false
        private var holder: DialogHolder = DialogHolder(stateSize)
        private var clearStateOnDismiss = true

        fun getTag() = tag
        fun attachFragment(showingFragment: PolicyDialogFragment) {
            holder.fragment = showingFragment
        }

        fun isWasShown() = wasShown
        fun getBuilderFactory() = builderFactory
        fun setWasShown(wasShown: Boolean) {
            this.wasShown = wasShown
        }

        fun setClearStateOnDismiss(clearStateOnDismiss: Boolean) {
            this.clearStateOnDismiss = clearStateOnDismiss
        }

        fun release() {
            holder.fragment = null
            // Slots are emptied only when clearing is allowed, so infos with clearing off keep
            // their listeners for the next show.
            if (clearStateOnDismiss) {
                getState().fill(null)
            }
        }

        fun getHolder() = holder

        fun setHolder(holder: DialogHolder) {
            this.holder = holder
        }

        fun getState() = holder.state
    }
    class DialogHolder(size: Int) {
        internal var fragment: PolicyDialogFragment? = null
        val state = arrayOfNulls<Any>(size)
    }
    companion object DialogRegistry {
        val dialogInfos = HashMap<String, DialogInfo>()

        fun register(instance: DialogInfo) {
            // The first DialogInfo registered for a tag wins, and later ones with the same tag are
            // ignored.
            if (dialogInfos.containsKey(instance.getTag())) {
                return
            }
            dialogInfos[instance.getTag()] = instance
        }
    }
}
