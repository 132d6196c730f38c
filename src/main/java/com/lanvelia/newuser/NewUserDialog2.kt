/*
 * Shows a non-cancelable new-user dialog with an amount and a rotating halo image, and reports the
 * user's choice to the parent through fragment results. newInstance stores the amount in the
 * arguments, and onViewCreated formats it and starts the halo animation. onPause and onResume then
 * pause and resume that animation. The buttons dismiss the dialog and post key_on_positive or
 * key_on_negative, and every dismissal also posts key_on_dismiss.
 */
package com.lanvelia.newuser

import android.animation.ObjectAnimator
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import com.lanvelia.R
import com.lanvelia.global.util.LogUtil
import java.math.BigDecimal
import java.math.RoundingMode

class NewUserDialog2 : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the fragment is recreated from saved state, the dialog closes itself instead of
        // showing again.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss()
        }
        setStyle(STYLE_NORMAL, R.style.NewUserDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_new_user_2, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        LogUtil.log("newuserdialog2", "onDismiss: ")
        setFragmentResult("key_on_dismiss", Bundle())
    }

    override fun onPause() {
        super.onPause()
        haloAnim.pause()
    }

    override fun onResume() {
        super.onResume()
        haloAnim.resume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Back presses and outside touches do nothing, so the dialog closes only through its
        // buttons.
        isCancelable = false
        val amount = requireArguments().getInt("key_amount")
        haloAnim.start()

        // The amount is divided by 10000 and kept to two decimals, rounding down; for example,
        // 12345 shows as 1.23 and 99 shows as 0.00.
        view.findViewById<TextView>(R.id.tvAmount).text = BigDecimal(amount).divide(BigDecimal(10000), 2,
            RoundingMode.DOWN).toString()
        view.findViewById<ConstraintLayout>(R.id.btnPositive).setOnClickListener {
            dismissAllowingStateLoss()
            setFragmentResult("key_on_positive", Bundle())
        }
        view.findViewById<TextView>(R.id.btnNegative).setOnClickListener {
            dismissAllowingStateLoss()
            setFragmentResult("key_on_negative", Bundle())
        }
        // INVISIBLE hides the negative button but keeps its space in the layout and leaves its
        // listener attached.
        view.findViewById<TextView>(R.id.btnNegative).visibility = View.INVISIBLE
    }

    companion object {

        /**
         * Pass the raw amount; it is divided by 10000 only when it is displayed.
         */
        fun newInstance(amount: Int): DialogFragment {
            val dialog = NewUserDialog2()
            val args = Bundle()
            args.putInt("key_amount", amount)
            dialog.arguments = args
            return dialog
        }
    }

    /**
     * The lazy is first read in onViewCreated, so the view already exists; the animator makes one
     * full linear turn every 3 seconds and repeats forever.
     */
    private val haloAnimLazy: Lazy<ObjectAnimator> = lazy {
        ObjectAnimator.ofFloat(view?.findViewById<ImageView>(R.id.ivHalo), "rotation", 0f, 360f).apply {
            repeatMode = ObjectAnimator.RESTART
            repeatCount = ObjectAnimator.INFINITE
            duration = 3000L
            interpolator = LinearInterpolator()
        }
    }

    private val haloAnim by haloAnimLazy
}
