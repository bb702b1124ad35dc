/*
 * Starts MainActivity under Robolectric and checks its web view. The chrome client must be a
 * SystemWebChromeClient declared inside ZenlenixCordovaActivity, and the launch page must be
 * loaded. A prompt()-based call to the Js2Java service must be answered as an invalid action.
 * JUnit builds a new instance per test, so each test gets its own activity.
 */
package com.zenlenix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zenlenix.mobile.utils.chromeclient.ZenlenixCordovaActivity;

import org.apache.cordova.engine.SystemWebChromeClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String LAUNCH_URL = "file:///android_asset/www/index.html";

    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    private final WebView webView = activity.findViewById(100);
    private final WebChromeClient chromeClient = shadowOf(webView).getWebChromeClient();

    @Test
    public void startLoadsLaunchPageWithTheActivityChromeClient() {
        assertTrue(chromeClient instanceof SystemWebChromeClient);
        // Cordova's own client is a top-level class with no enclosing class, so this shows the
        // activity installed its own client.
        assertEquals(ZenlenixCordovaActivity.class, chromeClient.getClass().getEnclosingClass());
        assertEquals(LAUNCH_URL, shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void pageCallToJs2JavaIsAnsweredAsInvalidAction() {
        // What cordova.js sends through prompt(): first the bridge start, then exec.
        String secret = prompt("", "gap_init:3");
        // The bridge accepts exec calls only when they carry the secret that gap_init returned.
        String answer = prompt("[]", "gap:[" + secret + ",\"Js2Java\",\"anything\",\"Js2Java1\"]");

        assertTrue(answer, answer.contains("F07 Js2Java1 sInvalid action"));
    }

    private String prompt(String message, String defaultValue) {
        // The receiver does nothing; getStringResult reads back what the client confirmed into the
        // result.
        JsPromptResult result = new JsPromptResult(r -> { });
        chromeClient.onJsPrompt(webView, LAUNCH_URL, message, defaultValue, result);
        return result.getStringResult();
    }
}
