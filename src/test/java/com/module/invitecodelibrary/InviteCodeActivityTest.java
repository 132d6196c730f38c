/*
 * Tests the invite-code page: it shows the user's code, copies it to the clipboard and shares it
 * through a chooser, and it checks entered codes and pays friends' awards. open() builds the main
 * activity first so its startup runs, then the invite page. enter() opens the input, types a code
 * and submits it.
 */
package com.module.invitecodelibrary;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;
import com.wealth.battery.stub.Store;
import com.wealth.battery.stub.UserGames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class InviteCodeActivityTest {
    private InviteCodeActivity open() {
        ShadowChoreographer.setPaused(true);
        com.elrivel.MainActivity main = Robolectric.buildActivity(com.elrivel.MainActivity.class).setup().get();
        Ui.settle(1500);
        InviteCodeActivity page = Robolectric.buildActivity(InviteCodeActivity.class).setup().get();
        Ui.settle(1000);
        return page;
    }

    private static void enter(InviteCodeActivity page, String code) {
        Ui.tap(page, "enterInviteCodeTv");
        ((EditText) Ui.find(page, "inputInviteCodeEv")).setText(code);
        Ui.tap(page, "submitInviteCodeTv");
        Ui.settle(1000);
    }

    @Test
    public void pageShowsTheCodeCopiesAndSharesIt() {
        InviteCodeActivity page = open();
        String code = ((TextView) Ui.find(page, "inviteCodeTv")).getText().toString();
        // The shown code must be longer than three characters.
        assertTrue(code.length() > 3);

        Ui.tap(page, "copyInviteCodeTv");
        ClipboardManager clip = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied clip must equal the shown code exactly.
        assertEquals(code, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

        Ui.tap(page, "shareInviteCodeTv");
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started intent is the chooser; the share intent is its EXTRA_INTENT, whose text must
        // end with the code.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(code));
    }

    @Test
    public void enteredCodesAreCheckedAndFriendsAwardsPaid() {
        // Two new friends are set before the page opens; gold is expected at 6000 once it has
        // loaded.
        UserGames.state().newFriends = 2;
        InviteCodeActivity page = open();
        assertEquals(6000, Store.INSTANCE.gold);

        // An invalid code pays nothing; a valid one adds 1000, taking 6000 to 7000.
        enter(page, "NOCODE");
        assertEquals("请输入正确的邀请码", ShadowToast.getTextOfLatestToast());
        assertEquals(6000, Store.INSTANCE.gold);
        enter(page, "k7q2mx");
        assertEquals(7000, Store.INSTANCE.gold);
    }
}
