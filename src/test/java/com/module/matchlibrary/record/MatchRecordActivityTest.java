/*
 * Checks the participation-record screen. It is reached by tapping the record link on the
 * challenge screen, which JoinMatchActivityTest.open opens, and is built from the intent that tap
 * started. Tests seed MatchApi.State entries around today's period, then assert the summary line,
 * each row's status, an award claim, and paging through the records list endpoint.
 */
package com.module.matchlibrary.record;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.module.matchlibrary.match.JoinMatchActivityTest;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;
import com.wealth.battery.stub.MatchApi;
import com.wealth.battery.stub.Store;
import com.wealth.battery.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppRunner.class)
public class MatchRecordActivityTest {
    private MatchApi.State match;

    @Before
    public void start() {
        ShadowChoreographer.setPaused(true);
        Ui.settle(1000);
        match = MatchApi.state();
    }

    /**
     * Reuses JoinMatchActivityTest's routing and intent helpers, so the record screen gets
     * whatever extras the challenge screen puts on its intent.
     */
    private Activity records() {
        Activity challenge = JoinMatchActivityTest.open();
        assertTrue(Ui.tap(challenge, "参赛记录"));
        Activity a = Robolectric.buildActivity(MatchRecordActivity.class, JoinMatchActivityTest.next()).setup().get();
        Ui.settle(1000);
        return a;
    }

    private static String status(RecyclerView list, int row) {
        // Uses the row-th laid-out child, which equals the adapter position only while the list
        // sits at its top, as it does right after opening.
        return ((TextView) list.getChildAt(row).findViewById(com.module.matchlibrary.R.id.competition_status)).getText().toString();
    }

    @Test
    public void listsThePeriodsWithTheirStatusAndSummaryAndClaimsAnAward() {
        // Seeds five entries over four periods: today+1 not yet started, today in progress,
        // yesterday at level one (exactly 3000) and level two (9000), and today-2 with 100. The
        // list has four rows, newest first. The summary's award is that of entries.get(2), the
        // third entry joined.
        int today = match.today();
        match.join(1, today + 1);
        match.join(1, today).steps = 1000;
        match.join(1, today - 1).steps = 3000;
        match.join(1, today - 2).steps = 100;
        match.join(2, today - 1).steps = 9000;
        Activity a = records();
        int award = match.entries.get(2).award;
        assertEquals("已参赛4期  达标1期  累计奖励" + award + "金币", JoinMatchActivityTest.text(a, "match_record_summary"));
        RecyclerView list = a.findViewById(com.module.matchlibrary.R.id.match_record_list);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("第" + (today + 1) + "期", JoinMatchActivityTest.text(a, "competition_periods"));
        assertEquals("未开始", status(list, 0));
        assertEquals("进行中", status(list, 1));
        assertEquals("可领奖", status(list, 2));
        assertEquals("已开奖", status(list, 3));

        // Claiming the row marked claimable adds its award to gold, which held none before. It
        // then shows the success toast and turns that row to the drawn status, and the empty-list
        // view stays absent.
        assertTrue(Ui.tap(a, "可领奖"));
        Ui.settle(500);
        assertEquals(award, Store.INSTANCE.gold);
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已开奖", status(list, 2));
        assertNull(Ui.find(a, "match_record_empty"));
    }

    @Test
    public void pagesOnWhenScrolledToTheEnd() throws Exception {
        // 25 past periods exceed the first page of 20. Scrolling to position 19, the last loaded
        // row, requests pageNum 2, and the adapter grows to all 25.
        for (int p = 1; p <= 25; p++) match.join(1, match.today() - p);
        Activity a = records();
        RecyclerView list = a.findViewById(com.module.matchlibrary.R.id.match_record_list);
        assertEquals(20, list.getAdapter().getItemCount());
        list.scrollToPosition(19);
        Ui.settle(500);
        assertEquals("2", StubServer.start().last("/api/v1/dbs/list").get("pageNum", ""));
        assertEquals(25, list.getAdapter().getItemCount());
    }
}
