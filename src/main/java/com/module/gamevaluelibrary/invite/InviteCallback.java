/*
 * Receives an invite action's outcome: failure text, success text with an action label, or
 * dismissal.
 */
package com.module.gamevaluelibrary.invite;

public interface InviteCallback {
    void onFailure(String failureMessage);

    void onSuccess(String successMessage, String actionLabel);

    void onDismiss();
}
