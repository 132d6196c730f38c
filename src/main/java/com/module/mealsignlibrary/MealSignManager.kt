/*
 * A singleton that keeps a bound card view and a list of open dialogs, and refreshes the card from
 * the current task and stored flags. Each refresh first resets the day's stored progress if the
 * day number has changed, then sets the card's title and button text. The dialog button follows
 * the card's order of checks: exchanged today, reward taken, otherwise hand the click to the task.
 * The exchange itself is an action set from outside; onExchangeSuccess counts it, closes every
 * dialog and refreshes.
 */
package com.module.mealsignlibrary

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.calrenor.shell.AdIdManager
import com.calrenor.shell.AdKey
import com.calrenor.shell.ShellPosition
import com.lanvelia.global.sp.SpManager
import com.lanvelia.task.RewardVideoHelper
import com.module.mealsignlibrary.interceptor.MealSignPrefs
import com.module.mealsignlibrary.task.MealTask
import com.module.mealsignlibrary.task.TaskProvider
import com.module.mealsignlibrary.view.MealSignView
import java.util.Calendar

/**
 * 每日餐补：完成今日任务（在线时长或看视频）后领取，再由兑换动作提现到微信，每天一次。
 */
object MealSignManager {

    /**
     * The card currently shown. On detach it is cleared only if it is still this view, so a newer
     * card bound in the meantime is kept.
     */
    private var signView: MealSignView? = null
    private var exchangeAction: (() -> Unit)? = null
    /**
     * Every dialog opened through showDialog. Each dialog removes itself on dismiss, and
     * closeAllDialog dismisses whatever is left.
     */
    private val dialogs = ArrayList<Dialog>()

    /**
     * duration in seconds, as the amount types send it; adTimes is the number of videos of the video task.
     */
    fun init(app: Application, duration: Int, adTimes: Int, times: Int) {
        // Seconds are turned into milliseconds for the task provider; for example, 600 becomes
        // 600000.
        TaskProvider.init(app, duration * 1000L, adTimes)
        refresh()
    }

    fun bindMealSignView(view: MealSignView) {
        signView = view
        // Re-attaching a view that was bound earlier makes it the card again and refreshes it, so
        // returning to the page shows the current state.
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                signView = view
                refresh()
            }

            override fun onViewDetachedFromWindow(v: View) {
                if (signView === view) signView = null
            }
        })
        refresh()
    }

    fun setExchangeAction(action: () -> Unit) {
        exchangeAction = action
    }

    fun onActivityResume() = refresh()

    fun onExchangeSuccess() {
        MealSignPrefs.instance.incrementExchangeTimes()
        closeAllDialog()
        refresh()
    }

    /**
     * The checks run in this order, so a finished exchange wins over a taken reward, and a taken
     * reward wins over the task state.
     */
    private fun buttonText(task: MealTask) = when {
        MealSignPrefs.instance.isExchangeDoneToday -> "明日再来"
        MealSignPrefs.instance.isTaskRewardObtained -> "立即提现"
        task.isCompleted -> "领取餐补"
        else -> "去完成"
    }

    // A new day starts the task over: no videos watched, no reward taken.
    private fun resetOnNewDay() {
        val today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
        // Compared with the stored day number. The very first call finds -1, so it always resets.
        if (SpManager.getInstance().getInt("meal_sign_day", -1) != today) {
            SpManager.getInstance().putInt("meal_sign_day", today)
            SpManager.getInstance().putInt("meal_sign_video_task_schedule", 0)
            MealSignPrefs.instance.setTaskRewardObtained(false)
        }
    }

    private fun refresh() {
        resetOnNewDay()
        // With no current task, the card keeps its previous text, although the day reset has
        // already run.
        val task = TaskProvider.getCurrentTask() ?: return
        signView?.update(task.taskTitle, buttonText(task))
    }

    /**
     * The dialog of today's task; its button does what the card's button says.
     */
    fun showSignDialog(activity: Activity) {
        val task = TaskProvider.getCurrentTask() ?: return
        showDialog(activity, "每日餐补", task.taskTitle, buttonText(task)) {
            // When neither flag is set, the task gets the click through execute, whether or not it
            // is completed.
            when {
                MealSignPrefs.instance.isExchangeDoneToday -> closeAllDialog()
                MealSignPrefs.instance.isTaskRewardObtained -> exchangeAction?.invoke()
                else -> task.execute()
            }
        }
    }

    /**
     * Shown once, the first time the card is set up.
     */
    fun showNewMealSignDialog(activity: Activity, onClose: () -> Unit) {
        // The stored flag is cleared before showing, so the dialog is not tried again even if no
        // task exists and nothing appears.
        if (!MealSignPrefs.instance.isFirstShow) return
        MealSignPrefs.instance.setFirstShow(false)
        showSignDialog(activity)
        // Replaces the dismiss listener that showDialog set, so the removal from the list is
        // repeated here before onClose runs.
        dialogs.lastOrNull()?.let { dialog -> dialog.setOnDismissListener { dialogs.remove(dialog); onClose() } }
    }

    fun showMealSignOverDialog(activity: Activity, task: MealTask) {
        refresh()
        showDialog(activity, "任务完成", task.taskTitle, "立即提现") { exchangeAction?.invoke() }
    }

    fun showFixedMealSignAd(activity: Activity, callback: (Boolean) -> Unit) {
        // Once the video ends, the result goes to the callback first; then every dialog closes and
        // the card refreshes.
        RewardVideoHelper().showRewardVideoAd(activity, AdIdManager.getAdId(ShellPosition.MEAL_SIGN, AdKey.GUDING)) {
            callback(it)
            closeAllDialog()
            refresh()
        }
    }

    fun closeAllDialog() {
        // Loops over a copy, since each dismissed dialog's listener removes it from the list; the
        // clear afterwards empties the list at once.
        dialogs.toList().forEach { it.dismiss() }
        dialogs.clear()
    }

    private fun showDialog(activity: Activity, title: String, content: CharSequence, button: String, action: () -> Unit) {
        val dialog = Dialog(activity, R.style.money_sdk_custom_dialog)
        // Inflated without a parent; the dialog takes the view as its content.
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_meal_sign, null, false)
        view.findViewById<TextView>(R.id.meal_sign_dialog_title).text = title
        view.findViewById<TextView>(R.id.meal_sign_dialog_content).text = content
        view.findViewById<TextView>(R.id.meal_sign_dialog_btn).apply {
            text = button
            setOnClickListener { action() }
        }
        view.findViewById<TextView>(R.id.meal_sign_dialog_close).setOnClickListener { dialog.dismiss() }
        dialog.setContentView(view)
        // Keeps the list in step when a dialog closes through its close button or the back key.
        dialog.setOnDismissListener { dialogs.remove(dialog) }
        dialogs.add(dialog)
        dialog.show()
    }
}
