/*
 * Animates RecyclerView item removals by sliding the row 1000 pixels to the left, and item moves
 * by sliding the row vertically from its old position to its new one; additions and changes are
 * not animated. The animate callbacks only queue holders, and runPendingAnimations later starts
 * every queued animation at once, moving each holder into a running list. Each end listener takes
 * its holder out of that list and reports it finished. The batch is reported finished once
 * isRunning finds all four lists empty.
 */
package com.module.boost

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import androidx.recyclerview.widget.SimpleItemAnimator

class FlyAnimator : SimpleItemAnimator() {

    /**
     * Holders queued by animateRemove that wait for runPendingAnimations; this list and the three
     * below are the only state isRunning reads.
     */
    var pendingRemovals = mutableListOf<RecyclerView.ViewHolder>()
    var runningRemovals = mutableListOf<ViewHolder>()
    var pendingMoves = mutableListOf<ViewHolder>()
    var runningMoves = mutableListOf<ViewHolder>()

    override fun runPendingAnimations() {
        var index = 0
        // Removals start before moves in the same pass, with no delay between them, so both kinds
        // run side by side.
        if (!pendingRemovals.isEmpty()) {
            var holder: RecyclerView.ViewHolder
            val size = pendingRemovals.size
            while (index < size) {
                holder = pendingRemovals[index]
                startRemoveAnimation(index, holder)
                index++
            }
            // The queues are cleared only after every holder has been started, so the next batch
            // does not start them again.
            pendingRemovals.clear()
        }

        if (!pendingMoves.isEmpty()) {
            for (holder in pendingMoves) {
                startMoveAnimation(holder)
            }
            pendingMoves.clear()
        }
    }

    private fun startRemoveAnimation(index: Int, holder: ViewHolder) {
        //正在执行remove动画的holder
        runningRemovals.add(holder)
        // Slides the drawn view from its place to 1000 pixels to the left over 300 ms; the view's
        // translation properties are left unchanged.
        val translationX = TranslateAnimation(0f, -1000f, 0f, 0f).apply {
            duration = 300
        }
        translationX.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                //通知 remove 动画开始
                dispatchRemoveStarting(holder)
            }

            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                //动画执行完毕后，回收holder
                runningRemovals.remove(holder)
                dispatchRemoveFinished(holder)

                //当所有动画执行完毕后，通知本次动画结束
                if (!isRunning) {
                    dispatchAnimationsFinished()
                }
            }

        })
        holder.itemView.startAnimation(translationX)
    }

    private fun startMoveAnimation(holder: ViewHolder) {
        runningMoves.add(holder)
        val view = holder.itemView
        // animateMove already set translationY to the old offset, so this runs it back to 0 over
        // 500 ms and the row ends at its new layout position.
        val animator = ObjectAnimator.ofFloat(view, "translationY", view.getTranslationY(), 0f).apply {
            duration = 500
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                dispatchMoveStarting(holder)
            }

            override fun onAnimationEnd(animation: Animator) {
                dispatchMoveFinished(holder)
                runningMoves.remove(holder)
                if (!isRunning) {
                    dispatchAnimationsFinished()
                }
            }
        })
        animator.start()
    }

    override fun animateMove(holder: ViewHolder, fromX: Int, fromY: Int, toX: Int, toY: Int): Boolean {
        val view = holder.itemView
        // Draws the view at its old spot before it moves: fromY 300 and toY 100 give translationY
        // 200, so the row still shows at 300. Horizontal change is ignored.
        view.setTranslationY((fromY - toY).toFloat())
        pendingMoves.add(holder)
        // Returning true asks for runPendingAnimations to be called, even when fromY equals toY.
        return true
    }

    override fun animateRemove(holder: ViewHolder): Boolean {
        pendingRemovals.add(holder)
        return true
    }

    override fun isRunning(): Boolean {
        return !pendingRemovals.isEmpty() || !runningRemovals.isEmpty()
                || !pendingMoves.isEmpty() || !runningMoves.isEmpty()
    }

    override fun endAnimation(item: ViewHolder) {

    }

    override fun endAnimations() {

    }

    /**
     * Returning false here and in animateAdd means nothing is queued, so changed and added rows
     * just appear.
     */
    override fun animateChange(oldHolder: ViewHolder, newHolder: ViewHolder, fromLeft: Int, fromTop: Int, toLeft: Int, toTop: Int): Boolean {
        return false
    }

    override fun animateAdd(holder: ViewHolder): Boolean {
        return false
    }
}
