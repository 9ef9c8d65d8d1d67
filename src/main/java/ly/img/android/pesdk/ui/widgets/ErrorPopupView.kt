package ly.img.android.pesdk.ui.widgets

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import ly.img.android.pesdk.ui.R

/**
 * An error dialog which displays a dim background and a message block.
 * The view is added in place as child of the view you called show
 */
class ErrorPopupView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
) : RelativeLayout(context, attrs, defStyle) {

    /**
     * Describes a simple Listener interface
     */
    interface Listener {
        /**
         * Called in case of the user accepts or taps the background.
         *
         * @param accepted true if the user accepted.
         */
        fun onConfirmPopupResult(accepted: Boolean)
    }

    private val agreeClick = OnClickListener {
        listener?.onConfirmPopupResult(true)
        dismiss()
    }

    private var viewGroup: ViewGroup? = null

    private var listener: Listener? = null

    init {
        val root = inflate(context, R.layout.imgly_popup_error_dialog, this)
        root.findViewById<View>(R.id.agreeButton).setOnClickListener(agreeClick)
        root.findViewById<View>(R.id.notificationBackground).setOnClickListener(agreeClick)
    }


    /**
     * Sets the listener for the callback of the result.
     */
    fun setListener(listener: Listener) = apply {
        this.listener = listener
    }

    /**
     * Sets the listener for the callback of the result.
     */
    fun setListener(listener: (accepted: Boolean) -> Unit) = apply {
        this.listener = object : Listener {
            override fun onConfirmPopupResult(accepted: Boolean) {
                listener.invoke(accepted)
            }
        }
    }

    /**
     * Shows the dialog and add itself as last child of your given [rootView]
     */
    fun show(title: String, content: String, rootView: View) {
        if (viewGroup == null) {
            (rootView as ViewGroup).let { vg ->
                findViewById<TextView>(R.id.titleText)?.text = title
                findViewById<TextView>(R.id.contentText)?.text = content

                id = ly.img.android.R.id.confirmDialogId
                vg.addView(this)
                viewGroup = vg

                alpha = 0f
                val a = AnimatorSet()
                a.playTogether(ObjectAnimator.ofFloat(this, "alpha", alpha, 1f))
                a.duration = 300
                a.start()
            }
        }
    }

    private fun dismiss() {
        viewGroup?.removeView(this)
        viewGroup = null
    }
}
