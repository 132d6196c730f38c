package com.model.task;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrivel.MainActivity;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;
import com.wealth.battery.stub.StubServer;
import com.wealth.battery.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(AppRunner.class)
public class UserFragmentTest {
    static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        try { id = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) {}
        System.out.println(indent + v.getClass().getSimpleName() + " #" + id + (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + " ");
    }

    @Test
    public void explore() throws Exception {
        ShadowChoreographer.setPaused(true);
        System.out.println("TIME " + System.currentTimeMillis());
        Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Ui.settle(2000);
        Ui.tap(a, "我的");
        Ui.settle(2000);
        dump(a.findViewById(com.wealth.battery.R.id.user_sign), "");
        System.out.println(Ui.find(a, "tv_user_invitation_code") != null ? ((TextView) Ui.find(a, "tv_user_invitation_code")).getText() : "no code");
        for (StubServer.Call c : StubServer.start().calls) System.out.println("CALL " + c.path + " " + c.params.get("gameCode") + " " + c.params.get("extensions"));
        System.out.println("DIALOG " + Ui.dialog());
    }
}
