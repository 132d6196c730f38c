/*
 * Lists the entertainment entries as rows and opens the matching screen when one is tapped. games
 * pairs each row's GameData with a lambda that opens it, either through a router path or by
 * starting an Activity. onViewCreated gives the adapter only the GameData halves and, on a tap,
 * looks the tapped item back up in games to run its lambda. The last two rows open the same
 * NewsHostActivity, told apart only by the boolean extra "video".
 */
package com.module.gamelibrary

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanvelia.global.basic.BasicFragment
import com.module.doll.DollMachineActivity
import com.module.homelibrary.fragment.DyActivity
import com.module.homelibrary.recyclerview.adapter.GameListAdapter
import com.module.homelibrary.recyclerview.data.GameData
import com.module.library.arounter.ARouterHelper
import com.wealth.battery.R

/**
 * 娱乐：各个小游戏与任务墙的入口，点一行进入对应的游戏。
 */
class GameFragment : BasicFragment() {

    // Each row with what opening it does.
    private val games = listOf<Pair<GameData, () -> Unit>>(
        GameData(1, R.drawable.game_ic_turntable, null, "幸运大转盘", "每天免费抽，金币拿不停") to
            { ARouterHelper.navigate("/turntable/turntable/TurntableActivity") },
        GameData(1, R.drawable.game_ic_doll, null, "抓娃娃", "抓到娃娃换金币") to
            { startActivity(Intent(requireContext(), DollMachineActivity::class.java)) },
        GameData(1, R.drawable.game_ic_rain, null, "红包雨", "整点红包雨，手快有手慢无") to
            { ARouterHelper.navigate("/rainModule/rainModule/RainRuleActivity") },
        GameData(1, R.drawable.game_ic_match, null, "走路赛", "走路挑战赛，瓜分金币池") to
            { ARouterHelper.navigate("/match/match/JoinMatchActivity") },
        GameData(1, R.drawable.game_ic_lottery, null, "福利券", "天天开奖，免费领福利券") to
            { ARouterHelper.navigate("/lotteryticket/lotteryticket/LotteryTicketActivity") },
        GameData(1, R.drawable.game_ic_task, null, "任务墙", "试玩应用，领高额金币") to
            { startActivity(Intent(requireContext(), DyActivity::class.java)) },
        GameData(1, R.drawable.game_ic_task, null, "看资讯", "热点资讯，边看边赚") to
            { startActivity(Intent(requireContext(), NewsHostActivity::class.java)) },
        GameData(1, R.drawable.game_ic_task, null, "短视频", "刷视频，领金币") to
            { startActivity(Intent(requireContext(), NewsHostActivity::class.java).putExtra("video", true)) }
    )

    override fun getLayoutId(): Int? = R.layout.fragment_game

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = GameListAdapter()
        // The adapter sees only the GameData halves, in the same order as games.
        adapter.datas = games.map { it.first }
        // The tapped item is matched by equality against games; since datas comes from the same
        // list, every tap finds its row, and first would throw if handed an item not in games.
        adapter.listener = { _, data -> games.first { it.first == data }.second() }
        view.findViewById<RecyclerView>(R.id.game_list).apply {
            // LinearLayoutManager lays the rows out in a single vertical column.
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
    }
}
