package app.clean.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.tool.R
import com.tool.ui.view.AdContainerView

@SuppressLint("ViewConstructor")
class ClearFinishView(
    context: Context,
    placementId: String?,
    closeCallback: () -> Unit
) : FrameLayout(context), ClearViewContract {

    init {
        inflate(context, R.layout.sdk_view_clear_finish, this)
        findViewById<View>(R.id.view_close)?.let { ViewUtils.addClickScale(it, 0.98f, 150L) }
        findViewById<View>(R.id.view_close)?.setOnClickListener(CloseClickListener(closeCallback))
        findViewById<AdContainerView>(R.id.ad_container)?.setOnAdLoadSuccess {
            findViewById<AdContainerView>(R.id.ad_container).visibility = View.VISIBLE
        }

        val contentLayoutParams = findViewById<ConstraintLayout>(R.id.view_content)
            .layoutParams as ConstraintLayout.LayoutParams

        val widthPixels =
            context.resources.displayMetrics.widthPixels - contentLayoutParams.leftMargin - contentLayoutParams.rightMargin
        val width = (widthPixels / context.resources.displayMetrics.density + 0.5f).toInt()

        findViewById<AdContainerView>(R.id.ad_container)?.loadAd(
            placementId,
            width
        )
        findViewById<TextView>(R.id.tv_clear_num)?.text =
            String.format("%sM", (Math.random() * 70 + 30).toInt())
    }

    override fun destroy() {
        findViewById<AdContainerView>(R.id.ad_container)?.destroy()
    }

    internal class CloseClickListener(
        private val closeCallback: () -> Unit
    ) :
        OnClickListener {

        override fun onClick(v: View?) {
            closeCallback()
        }
    }
}
