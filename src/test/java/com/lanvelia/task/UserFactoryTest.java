/*
 * Loads the user pool from the stub server through the factory, then draws random lists from it.
 * The first test checks the names, the order by award and the answer to a count larger than the
 * pool. The second checks that a refused request and an unanswered one both leave the earlier pool
 * in place.
 */
package com.lanvelia.task;

import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;
import com.wealth.battery.stub.Store;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppRunner.class)
public class UserFactoryTest {
    @Test
    public void thePoolHoldsTheServersUsersAndListsThemByAward() {
        Ui.settle(1000);
        UserFactory.INSTANCE.requestUserData();
        Ui.settle(300);
        // With the flag true, the three users come back sorted by award from highest to lowest, as
        // the checks below assert.
        List<User> users = UserFactory.INSTANCE.randomUserList(3, true);
        assertEquals(3, users.size());
        // Each name is exactly two characters: one of three firsts, then one of eight seconds.
        for (User u : users) assertTrue(u.getName().matches("[小阿老][明花王李张刘陈杨]"));
        assertTrue(users.get(0).getAward() >= users.get(1).getAward() && users.get(1).getAward() >= users.get(2).getAward());
        // Asking for more users than the pool holds gives an empty list, not a partial one.
        assertTrue(UserFactory.INSTANCE.randomUserList(100, false).isEmpty());
    }

    @Test
    public void aListRefusedOrUnansweredLeavesThePoolAsItWas() {
        Ui.settle(1000);
        UserFactory.INSTANCE.requestUserData();
        Ui.settle(300);
        // A 500 first, then with the code reset, no answer at all. Neither may empty the pool.
        Store.INSTANCE.errorCode = 500;
        UserFactory.INSTANCE.requestUserData();
        Ui.settle(300);
        Store.INSTANCE.errorCode = 0;
        Store.INSTANCE.down = true;
        UserFactory.INSTANCE.requestUserData();
        Ui.settle(300);
        // Three users can still be drawn, so the pool from the first load survived.
        assertEquals(3, UserFactory.INSTANCE.randomUserList(3, false).size());
    }
}
