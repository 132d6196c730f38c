package com.lanvelia.view

/**
 * The invite-friend reward is shown by the common coin reward dialog.
 */
typealias InviteFriendGoldRewardDialog = NormalGoldRewardDialog
