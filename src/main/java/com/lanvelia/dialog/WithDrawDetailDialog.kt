package com.lanvelia.dialog

import android.app.Dialog
import android.content.Context
import com.lanvelia.R

/**
 * Dialog of the withdraw detail screen, closed with it.
 */
class WithDrawDetailDialog(context: Context) : Dialog(context, R.style.money_sdk_custom_dialog)
