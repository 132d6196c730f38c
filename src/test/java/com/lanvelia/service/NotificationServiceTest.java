/*
 * Tests the ongoing notification service. With 12345 coins on the stub and balances refreshed, the
 * test finds the service intent the app started at launch, builds the service from it and inflates
 * the foreground notification's RemoteViews to read both amounts. It then clicks the notification
 * and broadcasts each action, checking which activity starts. opened consumes the next started
 * activity, so each check sees only what its own step started.
 */
package com.lanvelia.service;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanvelia.R;
import com.lanvelia.balance.BalanceManager;
import com.lanvelia.out.ActionNames;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;
import com.wealth.battery.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class NotificationServiceTest {
    private static String opened(Application app) {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void theOngoingNotificationShowsCoinsAndMoneyAndEachActionReachesTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        Store.INSTANCE.gold = 12345;
        Ui.settle(1000);
        BalanceManager.INSTANCE.updateBalances(true);
        Ui.settle(1000);
        // the core starts it at launch while the notification is enabled
        Intent started = shadowOf(app).getAllStartedServices().stream()
                .filter(i -> NotificationService.class.getName().equals(i.getComponent().getClassName())).findFirst().get();
        // Creates the service and runs one start command, flags 0 and start id 1, before its
        // foreground notification is read.
        NotificationService service = Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1).get();
        Notification n = shadowOf(service).getLastForegroundNotification();
        // FLAG_ONGOING_EVENT must be set, so the notification is one the user cannot swipe away.
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // apply inflates the RemoteViews into real views under a throwaway parent, so their
        // TextViews can be read.
        View view = n.contentView.apply(app, new FrameLayout(app));
        // The coin line shows 12345 to one decimal in units of ten thousand, 1.2. The money line
        // shows 1.23, which matches 12345 / 10000 cut to two places.
        assertEquals("1.2万金币", ((TextView) view.findViewById(R.id.money)).getText().toString());
        assertEquals("1.23元", ((TextView) view.findViewById(R.id.money2)).getText().toString());

        view.findViewById(R.id.cl_notification).performClick();
        Ui.settle(100);
        assertEquals("com.elrivel.MainActivity", opened(app));
        // The random-coin and default actions both lead to the main screen, while the welfare
        // voucher action opens the lottery ticket screen.
        for (String action : new String[]{ActionNames.ACTION_RANDOM_COIN, ActionNames.ACTION_DEFAULT}) {
            app.sendBroadcast(new Intent(action));
            Ui.settle(100);
            assertEquals("com.elrivel.MainActivity", opened(app));
        }
        app.sendBroadcast(new Intent(ActionNames.ACTION_WELFARE_VOUCHER));
        Ui.settle(100);
        assertTrue(opened(app).endsWith("LotteryTicketActivity"));
    }
}
