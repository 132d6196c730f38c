/*
 * Feeds a RecyclerView of AmountItemView rows: an optional run of new-player award rows comes
 * first, then the exchange amount rows, and the view type is chosen by position. Callers push data
 * through setThreeDayData, setData, setSmallwithdrawalsData and setPossessCoin, and each of these
 * refreshes the whole list. The coin balance decides which rows are shown as exchangeable. A click
 * records the selected position, rebinds every row so isSelected updates, and then either hands
 * the item to onItemClickListener or shows a toast. Binding also reports exposure stats and, once
 * only, auto-clicks the first amount row when it can be exchanged.
 */
package com.module.exchangelibrary

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanvelia.R
import com.lanvelia.data.AmountType
import com.lanvelia.data.SmallwithdrawalsData.SmallwithdrawalsResp
import com.lanvelia.global.sp.SpManager
import com.lanvelia.global.util.ToastUtil
import com.lanvelia.stat.StatReporter
import com.module.gamevaluelibrary.data.GameNewPlayerAward

class AmountAdapter(private val context: Context) : RecyclerView.Adapter<AmountAdapter.ViewHolder>() {

    private var amountTypes: MutableList<AmountType> = mutableListOf()
    /**
     * Coin balance compared against each row's price. The checks use a strict greater-than, so a
     * balance equal to the price does not make a row exchangeable.
     */
    private var possessCoin = 0
    var onItemClickListener: OnItemClickListener? = null

    /**
     * Adapter position of the selected row, or -1 for none. It is compared on every bind to set
     * isSelected.
     */
    private var currentSelect = -1

    /**
     * Becomes true once the first amount row (index 0) has been bound, so the auto-click on that
     * row can fire at most once.
     */
    private var isInit = false

    /**
     * Last stat key reported for a small-withdrawal row. Exposure events fire only when the item
     * or its exchangeable state changes, not on every rebind caused by notifyDataSetChanged.
     */
    private var shownStatKey: Pair<AmountType, Boolean>? = null

    private var threeDayAwards: List<GameNewPlayerAward.Award.AwardX?> = mutableListOf()

    fun setThreeDayData(awards: List<GameNewPlayerAward.Award.AwardX?>) {
        this.threeDayAwards = awards
        notifyDataSetChanged()

    }

    fun setPossessCoin(coin: Int) {
        this.possessCoin = coin
        notifyDataSetChanged()
    }

    interface OnItemClickListener {
        fun onAmountClick(position: Int, data: AmountType)
        fun onAwardClick(position: Int, data: GameNewPlayerAward.Award.AwardX?)
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }

    companion object;

    override fun getItemCount(): Int {
        // Award rows and amount rows share one position range: awards take the first positions and
        // amount rows follow.
        return threeDayAwards.size + amountTypes.size
    }

    /**
     * With 2 awards and 3 amount types, positions 0–1 return type 1 and positions 2–4 return type
     * 2. Any other position falls back to the default type.
     */
    override fun getItemViewType(position: Int): Int {
        if (threeDayAwards.isNotEmpty()) {
            if (position < threeDayAwards.size) {
                return 1
            }
        }

        if(amountTypes.isNotEmpty()){
            if (position < threeDayAwards.size + amountTypes.size) {
                return 2
            }
        }

        return super.getItemViewType(position)
    }

    private fun getCoinUnitText(): String {
        return context.getString(R.string.money_sdk_coin_unit)
    }

    private fun getMoneyUnitText(): String {
        return context.getString(R.string.money_sdk_unit)
    }


    /**
     * Null or empty input is ignored. Otherwise the items are appended to the current list rather
     * than replacing it.
     */
    fun setData(amountTypes: List<AmountType>?) {
        if (!amountTypes.isNullOrEmpty()) {
            this.amountTypes.addAll(amountTypes)
            notifyDataSetChanged()
        }
    }

    /**
     * Every view type uses the same AmountItemView, and the row's content is decided at bind time.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val amountItemView = AmountItemView(context)
        return ViewHolder(amountItemView)
    }

    /**
     * When the head item is already a SmallwithdrawalsResp it is swapped out, so repeated calls
     * keep one such item at position 0 instead of stacking them.
     */
    fun setSmallwithdrawalsData(amountType: AmountType) {
        if (amountTypes.isNotEmpty() && amountTypes[0] is SmallwithdrawalsResp) {
            amountTypes.removeAt(0)
            amountTypes.add(0, amountType)
        } else {
            amountTypes.add(0, amountType)
        }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Offset into amountTypes: with 3 award rows, position 4 maps to index 1. The value is
        // negative for award rows and is not used there.
        val index = position - threeDayAwards.size

        when (getItemViewType(position)) {
            1 -> {

                val award = threeDayAwards[position]
                (holder.itemView as? AmountItemView)?.apply {
                    // The award amount is divided by 10000 for the money text, so 5000 shows as
                    // 0.5. A null amount shows 0.
                    setMoney("${award?.amount?.let { it.toDouble() / 10000 } ?: 0}${getMoneyUnitText()}")
                    setCoin("${award?.amount}${getCoinUnitText()}")
                    // The elvis operator binds before the comparison, so a null amount is compared
                    // as 0.
                    setExchangable( possessCoin > award?.amount?:0)
                    setThreeDayShow(true,"登录${award?.frequency}天")

                    (holder.itemView as? AmountItemView)?.setOnlyNewShow(false)

                    // A click selects the row even when the balance is too low; only the listener
                    // call depends on the balance.
                    holder.itemView.setOnClickListener {
                        currentSelect = position
                        notifyDataSetChanged()
                        if (possessCoin > award?.amount?:0) {
                            onItemClickListener?.onAwardClick(position, award)
                        } else {
                            ToastUtil.show(this@AmountAdapter.context, "奖励不足")
                        }

                    }
                }


            }
            2 -> {
                val amountType = amountTypes[index]
                val itemView = holder.itemView
                if(itemView is AmountItemView){



                    if (amountType is SmallwithdrawalsResp) {
                        itemView.setMoney("${amountType.withdrawAmount}${getMoneyUnitText()}")
                        // Exchangeable requires withdrawFlag 1 and a balance above withdrawAmount
                        // times 10000. For example, a withdrawAmount of 0.3 needs more than 3000
                        // coins.
                        itemView.setExchangable(amountType.withdrawFlag == 1 && possessCoin.toFloat() > amountType.withdrawAmount!! * 10000)
                        itemView.setSmallText(amountType.title!!)
                        itemView.setSmallLeftText("剩余${amountType.leftCount!!}份")
                        holder.itemView.setOnClickListener {
                            currentSelect = position
                            notifyDataSetChanged()
                            // The balance is checked before the flag. A balance that is too low
                            // always gets the shortage toast or the sold-out toast, chosen by
                            // leftCount, whatever the flag is.
                            if (possessCoin.toFloat() > amountType.withdrawAmount!! * 10000) {
                                if (amountType.withdrawFlag == 1) {
                                    onItemClickListener?.onAmountClick(index, amountType)
                                    StatReporter.getInstance().onEvent("提现_提现页_点击可点击提现门槛", "30107")

                                } else {

                                    ToastUtil.show(context, "每日准点开抢，先到先得！")
                                    StatReporter.getInstance().onEvent("提现_提现页_点击不可点击提现门槛", "30108")
                                }
                            } else {
                                if (amountType.leftCount!! > 0) {
                                    ToastUtil.show(context, "奖励不足")
                                } else {
                                    ToastUtil.show(context, "名额已抢完。每日准点开抢，先到先得！")
                                }
                                StatReporter.getInstance().onEvent("提现_提现页_点击不可点击提现门槛", "30108")
                            }

                        }
                        val showExchangable = amountType.withdrawFlag == 1 && possessCoin.toFloat() > amountType.withdrawAmount!! * 10000
                        // Pairs the item with the state that was just computed, so a change in
                        // either one counts as a new exposure.
                        val statKey = Pair<AmountType, Boolean>(amountType, showExchangable)
                        if (shownStatKey != statKey) {
                            shownStatKey = statKey
                            if (showExchangable) {
                                StatReporter.getInstance().onEvent("提现_提现页_可点击提现门槛展示", "30105")
                            } else {
                                StatReporter.getInstance().onEvent("提现_提现页_不可点击提现门槛展示", "30106")
                            }
                        }
                        //小额提现
                    } else {
                        itemView.setMoney("${amountType.amount}${getMoneyUnitText()}")
                        itemView.setCoin("${amountType.coinAmount.toInt()}${getCoinUnitText()}")
                        itemView.setExchangable(possessCoin > amountType.coinAmount && amountType.times > 0)
                        holder.itemView.setOnClickListener {
                            // Only an exchangeable row becomes selected. Otherwise the listener
                            // still receives the item, but with -1 in place of an index.
                            if (possessCoin > amountType.coinAmount && amountType.times > 0) {
                                currentSelect = position
                                notifyDataSetChanged()
                                onItemClickListener?.onAmountClick(index, amountType)
                            } else {
                                onItemClickListener?.onAmountClick(-1, amountType)
                                // The special toast appears only when the SpManager flag is set
                                // and the row costs exactly 3000 coins.
                                if (SpManager.getInstance().getBoolean("guide_task_obtain_doll_0.3", false) && amountType.coinAmount.toInt() == 3000) {
                                    ToastUtil.show(context, "玩10分钟，即可提现")
                                } else {
                                    ToastUtil.show(context, "奖励不足")
                                }
                            }

                        }
                    }

                    // On the first bind of amount index 0, the row is auto-clicked when the
                    // balance exceeds coinAmount and the row-specific exchangeable check passes.
                    // The click is posted so it runs after binding finishes.
                    if(!isInit&&index==0&&possessCoin>amountType.coinAmount&&(if (amountType is SmallwithdrawalsResp) amountType.withdrawFlag == 1 && possessCoin.toFloat() > amountType.withdrawAmount!! * 10000 else amountType.times > 0)){
                        holder.itemView.post {
                            holder.itemView.performClick();
                        }
                    }

                    // The flag is set even when no click fired, so later binds never auto-click.
                    if(!isInit&&index==0){
                        isInit=true;
                    }


                    itemView.setThreeDayShow(false)
                    itemView.setOnlyNewShow(amountType.fewFlag == 1)

                    // Rows with fewFlag 1 get neither badge. Each other row gets the hot badge
                    // only when no other such row has a smaller amount. For example, amounts 1, 5
                    // and 10 give hot to 1 and the permanent badge to 5 and 10; equal lowest
                    // amounts all get hot.
                    if(amountType.fewFlag!=1){
                        //性价比最高
                        var maxExchangable = true

                        for (type in amountTypes) {
                            if(type.fewFlag!=1&&type.amount<amountType.amount){
                                maxExchangable = false
                            }
                        }
                        itemView.setHotShow(maxExchangable)
                        itemView.setPermanentShow(!maxExchangable)
                    }else{
                        itemView.setHotShow(false)
                        itemView.setPermanentShow(false)
                    }

                }
            }
        }

        // Runs for both row types, so a recycled view drops any stale selection.
        holder.itemView.isSelected = position == currentSelect
    }
}
