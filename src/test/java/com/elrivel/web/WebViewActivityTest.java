/*
 * Opens WebViewActivity through a router path with a url extra. It then checks that the web view
 * loaded exactly that url, that a title reported by the web chrome client appears in the view
 * named title, and that the back control finishes the page.
 */
package com.elrivel.web;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.module.library.arounter.ARouterHelper;
import com.wealth.battery.AppRunner;
import com.wealth.battery.R;
import com.wealth.battery.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppRunner.class)
public class WebViewActivityTest {
    @Test
    public void thePageOpensItsUrlShowsItsTitleAndBackCloses() {
        Application app = RuntimeEnvironment.getApplication();
        Ui.settle(300);
        ARouterHelper.navigateWithString("/money_sdk/webview/WebViewActivity", "url", "https://example.com/help.html");
        // The router only starts the intent; the activity is then built from that same intent so
        // it sees the url extra.
        Intent intent = shadowOf(app).getNextStartedActivity();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertEquals("https://example.com/help.html", shadowOf(web).getLastLoadedUrl());
        // The title is delivered by calling the chrome client directly, and the page must show it
        // as received.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "帮助");
        assertEquals("帮助", ((TextView) Ui.find(page, "title")).getText().toString());
        assertTrue(Ui.tap(page, "back"));
        assertTrue(page.isFinishing());
    }
}
