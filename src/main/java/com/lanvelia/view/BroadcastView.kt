package com.lanvelia.view

import android.view.View
import android.widget.TextView
import com.lanvelia.task.UserFactory

/**
 * Rolls a line "X 刚刚提现了N元" through the given text view every INTERVAL ms while started. It stays
 * hidden while no users are loaded.
 */
class BroadcastView(private val view: View) {
    companion object {
        const val INTERVAL = 5000L
    }

    private val next = object : Runnable {
        override fun run() {
            val user = UserFactory.randomUser()
            view.visibility = if (user.name.isEmpty()) View.GONE else View.VISIBLE
            (view as? TextView)?.text = "${user.name} 刚刚提现了${(1..20).random()}元"
            view.postDelayed(this, INTERVAL)
        }
    }

    fun start() {
        view.removeCallbacks(next)
        next.run()
    }

    fun stop() {
        view.removeCallbacks(next)
    }
}
