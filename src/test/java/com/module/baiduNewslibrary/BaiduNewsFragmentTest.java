/*
 * Hosts the news page in a bare activity and checks its twelve channel tabs against the stub
 * feeds. Each page is found by an item title that carries a number, which differs per channel.
 * Selecting a tab moves the pager, swaps the feed and brings the chosen tab's title to full
 * opacity, while the other titles stay at 0.7.
 */
package com.module.baiduNewslibrary;

import android.app.Activity;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.module.gamelibrary.NewsHostActivity;
import com.wealth.battery.AppRunner;
import com.wealth.battery.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The news page: twelve channel tabs, each page the channel's feed; the chosen title is opaque. */
@RunWith(AppRunner.class)
public class BaiduNewsFragmentTest {
    @Test
    public void theChannelsShowTheirFeedsAndTheChosenTitleStandsOut() {
        // Lets start-up work finish before the host is built.
        Ui.settle(1000);
        Activity host = Robolectric.buildActivity(NewsHostActivity.class).setup().get();
        Ui.settle(500);
        TabLayout tabs = (TabLayout) Ui.find(host, "tablayout");
        assertEquals(12, tabs.getTabCount());
        assertEquals("推荐", tabs.getTabAt(0).getText());
        // The first channel's feed is on screen, found by its first item's title.
        assertNotNull(Ui.find(host, "资讯 1022-1"));
        tabs.getTabAt(2).select();
        Ui.settle(500);
        // Selecting the third tab moves the pager to the page with the same index.
        assertEquals(2, ((ViewPager2) Ui.find(host, "baidu_new_viewPager2")).getCurrentItem());
        assertNotNull(Ui.find(host, "资讯 1057-1"));
        // The first channel's item is no longer on screen after the switch.
        assertNull(Ui.find(host, "资讯 1022-1"));
        // Each tab title is found in its custom view by the tag "title". The chosen title must be
        // exactly opaque.
        assertEquals(1f, ((TextView) tabs.getTabAt(2).getCustomView().findViewWithTag("title")).getAlpha(), 0);
        // Unchosen titles sit at 0.7. A small tolerance absorbs float rounding.
        assertEquals(0.7f, ((TextView) tabs.getTabAt(0).getCustomView().findViewWithTag("title")).getAlpha(), 0.001);
    }
}
