/*
 * Opens the start page in the web view that the inherited Cordova activity builds, so loadUrl must
 * come after super.onCreate.
 */
package com.zenlenix.mobile;

import android.os.Bundle;

import com.zenlenix.mobile.utils.chromeclient.ZenlenixCordovaActivity;

public class MainActivity extends ZenlenixCordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set by <content src="..."/> in res/xml/config.xml
        loadUrl(launchUrl);
    }
}
