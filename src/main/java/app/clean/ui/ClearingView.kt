package app.clean.ui

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout

import com.airbnb.lottie.LottieAnimationView
import com.tool.R

@SuppressLint("ViewConstructor")
class ClearingView(
    context: Context,
    closeCallback: () -> Unit,
    val animationEnd: () -> Unit
) : FrameLayout(context), ClearViewContract {

    init {
        inflate(context, R.layout.sdk_view_clearing, this)
        findViewById<View>(R.id.view_clear_close)?.let { ViewUtils.addClickScale(it, 0.98f, 150L) }
        findViewById<View>(R.id.view_clear_close)?.setOnClickListener {
            findViewById<LottieAnimationView>(R.id.clear_animation)?.cancelAnimation()
            closeCallback()
        }
        findViewById<LottieAnimationView>(R.id.clear_animation)?.playAnimation()
        findViewById<LottieAnimationView>(R.id.clear_animation)?.addAnimatorListener(
            object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator?) {
                }

                override fun onAnimationEnd(animator: Animator?) {
                    animationEnd()
                }

                override fun onAnimationCancel(animator: Animator?) {
                }

                override fun onAnimationRepeat(animator: Animator?) {
                }
            }
        )
    }

    override fun destroy() {
    }
}
