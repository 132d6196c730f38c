package com.module.gamevaluelibrary.invite;

import com.module.gamevaluelibrary.data.InviteCodeResult;
import com.module.gamevaluelibrary.data.UserInviteInfoResult;

/**
 * View side of the invite screen. It shows tips, errors and progress text, renders invite-code,
 * entered-code and invite-info results, and accepts the InviteCallback that receives outcomes.
 */
public interface InviteView {
    void showTip(String message);

    void showError(String errorMessage);

    void showProgress(String progressMessage);

    void showInviteCodeResult(InviteCodeResult inviteCodeResult);

    void showEnterCodeResult(InviteCodeResult result);

    void showInviteInfo(UserInviteInfoResult userInfoResult);

    void setCallback(InviteCallback callback);
}
