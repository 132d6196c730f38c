/*
 * Binds one red-packet chat item to its views and fills it with random winners, a tip animation
 * and countdown text. On construction it sets a random agent label and routes packet clicks to the
 * listener by itemId. After 200 ms it fills the winner rows and shows the countdown, unless this
 * is the last packet. The owner sets listener afterwards and updates state through setReceive and
 * onCountDown.
 */
package com.lanvelia.rain

import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.lanvelia.global.GlideManager
import com.lanvelia.global.sp.SpManager
import com.lanvelia.task.UserFactory
import com.lanvelia.utils.setVisible

class RainChatItemView(
    val rootView: View,
    val isLastPacket: Boolean,
    val itemId: Int
) {
    var serverName: TextView = rootView.findViewById(R.id.user_name)
    var redPacket: View = rootView.findViewById(R.id.red_packet)
    var finger: View = rootView.findViewById(R.id.tips_finger)
    var winGroup: View = rootView.findViewById(R.id.winning_user_group)
    val countDownText: TextView = rootView.findViewById(R.id.count_down)

    val user_award_1: TextView = rootView.findViewById(R.id.user_award_1)
    val user_award_2: TextView = rootView.findViewById(R.id.user_award_2)
    val user_award_3: TextView = rootView.findViewById(R.id.user_award_3)
    val user_icon_1: ImageView = rootView.findViewById(R.id.user_icon_1)
    val user_icon_2: ImageView = rootView.findViewById(R.id.user_icon_2)
    val user_icon_3: ImageView = rootView.findViewById(R.id.user_icon_3)
    /**
     * Assigned by the owner after construction; clicks arriving earlier are dropped by the
     * null-safe call.
     */
    var listener: RainChatItemListener? = null

    init {
        // The range is inclusive, so the agent number is 1 to 10.
        serverName.text =
            rootView.context.getString(R.string.base_app_name) + "客服" + (1..10).random() + "号"
        redPacket.setOnClickListener {
            listener?.onItemClick(itemId)
        }
        rootView.postDelayed({
            randomUser()
            if (!isLastPacket) {
                countDownText.setVisible(true)
            }
        }, 200)
        val isTipsShow = itemId == 0 && SpManager.getInstance().getBoolean("RedPacketTips", true)
        if (isTipsShow) {
            // The stored flag is cleared before the tip is shown, so later items with id 0 skip
            // it.
            SpManager.getInstance().putBoolean("RedPacketTips", false)
            finger.setVisible(isTipsShow)
            // 伸缩动画
            val asTips = ScaleAnimation(
                1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
            )
            asTips.duration = 200
            // Each 200 ms grow from 1.0 to 1.2 scale about the centre plays back in reverse, so
            // one pulse lasts 400 ms until it is cleared after 5 s.
            asTips.repeatMode = Animation.REVERSE
            asTips.repeatCount = Animation.INFINITE
            finger.startAnimation(asTips)
            finger.postDelayed({
                finger.clearAnimation()
                finger.setVisible(false)
            }, 5000)

        }
    }

    fun randomUser() {
        val userList = UserFactory.randomUserList(3)
        // A non-empty list is read at indexes 0 to 2, so it needs at least three users.
        if (userList.isEmpty()) {
            winGroup.setVisible(false)
        } else {
            winGroup.setVisible(true)
            user_award_1.text =
                userList[0].name + " 抢到了" + (1..20).random() + "元的红包"
            user_award_2.text =
                userList[1].name + " 抢到了" + (1..20).random() + "元的红包"
            user_award_3.text =
                userList[2].name + " 抢到了" + (1..20).random() + "元的红包"

            // If one load throws, the loads after it are skipped and the error is only printed.
            try {
                GlideManager.with(rootView.context).load(userList[0].icon)
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .into(user_icon_1)
                GlideManager.with(rootView.context).load(userList[1].icon)
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .into(user_icon_2)
                GlideManager.with(rootView.context).load(userList[2].icon)
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .into(user_icon_3)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    fun setReceive() {
        // Half opacity marks the packet as received; the click listener stays attached.
        redPacket.alpha = 0.5f
    }

    fun onCountDown(count: Int) {
        // Zero or less hides the text; positive counts only rewrite it and never make it visible.
        if (count <= 0) {
            countDownText.setVisible(false)
        } else {
            countDownText.text = "$count 秒之后开始下一个红包"
        }
    }

    interface RainChatItemListener {
        fun onItemClick(position: Int)
    }

}
