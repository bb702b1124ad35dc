/*
 * Drives the chrome client's file chooser the way WebView would. onShowFileChooser, or the older
 * openFileChooser, checks the storage and camera permissions. It then starts a chooser for result
 * with request code 100 and hands the picked URIs to the page's callback. Every callback value
 * lands in answers, so the tests count how often and with what the page was answered. Permission
 * prompts, the chooser and the settings screen are played through Robolectric's record of started
 * activities and receiveResult.
 */
package com.zenlenix.mobile.utils.chromeclient;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.zenlenix.mobile.MainActivity;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.cordova.engine.SystemWebChromeClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FileChooserTest {
    private static final Uri PICKED = Uri.parse("content://media/external/images/media/1");
    private static final Uri SECOND = Uri.parse("content://media/external/images/media/2");

    /**
     * Rx errors that nothing handled go here instead of to the thread's uncaught handler, and
     * noRxErrors rethrows the first, so a failing subscription still fails the test.
     */
    private final List<Throwable> rxErrors = new ArrayList<>();
    /**
     * Every value given to the page's callback, in order; null means the page was told nothing was
     * picked.
     */
    private final List<Object> answers = new ArrayList<>();
    private MainActivity activity;
    private WebView webView;
    private SystemWebChromeClient chromeClient;

    @Before
    public void start() {
        // FileProvider caches its paths statically; a cache from an earlier test points elsewhere.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        RxJavaPlugins.setErrorHandler(rxErrors::add);
        activity = Robolectric.setupActivity(MainActivity.class);
        webView = activity.findViewById(100);
        chromeClient = (SystemWebChromeClient) shadowOf(webView).getWebChromeClient();
    }

    @After
    public void noRxErrors() throws Throwable {
        // Reset first, so later tests get the default handler even when this one throws.
        RxJavaPlugins.reset();
        if (!rxErrors.isEmpty()) {
            throw rxErrors.get(0);
        }
    }

    @Test
    public void chooserAnswersThePageOnceForEachKindOfPick() {
        // With both permissions held, the permission check emits at once and the chooser opens
        // without asking.
        shadowOf(activity.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, CAMERA);

        Intent chooser = showFileChooser();
        // The camera capture intent is offered as the first extra choice, and its output URI comes
        // from the app's FileProvider.
        Intent camera = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS, Intent.class)[0];
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        assertEquals("com.zenlenix.mobile.provider", photo.getAuthority());
        // An OK result with no data means the camera was used, so the page gets the photo URI.
        answer(chooser, RESULT_OK, null);
        assertArrayEquals(new Uri[]{photo}, (Uri[]) answers.get(0));

        answer(showFileChooser(), RESULT_OK, new Intent().setData(PICKED));
        assertArrayEquals(new Uri[]{PICKED}, (Uri[]) answers.get(1));

        ClipData clip = ClipData.newRawUri("", PICKED);
        clip.addItem(new ClipData.Item(SECOND));
        Intent multiple = new Intent();
        multiple.setClipData(clip);
        // Several picks arrive as ClipData and reach the page in clip order.
        answer(showFileChooser(), RESULT_OK, multiple);
        assertArrayEquals(new Uri[]{PICKED, SECOND}, (Uri[]) answers.get(2));

        answer(showFileChooser(), RESULT_CANCELED, null);
        assertNull(answers.get(3));
        // Each of the four choosers answered the page exactly once.
        assertEquals(4, answers.size());
    }

    @Test
    public void oldWebViewChooserAnswersThePickedUri() {
        shadowOf(activity.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, CAMERA);

        // The older callback takes a single Uri, not an array, so the answer is PICKED itself.
        chromeClient.openFileChooser(answers::add, "image/*", "camera");
        answer(nextChooser(), RESULT_OK, new Intent().setData(PICKED));

        assertEquals(List.of(PICKED), answers);
    }

    @Test
    public void userGrantingBothWhenAskedOpensTheChooser() {
        // Nothing is granted, so the permissions are asked one at a time, storage before camera,
        // and the chooser opens only after both answers.
        startFileChooser();
        answerPermission(READ_EXTERNAL_STORAGE, PERMISSION_GRANTED);
        answerPermission(CAMERA, PERMISSION_GRANTED);

        assertEquals(Intent.ACTION_CHOOSER, nextChooser().getAction());
    }

    @Test
    public void deniedCameraOrStorageOpensAppSettingsAndComingBackAnswersNull() {
        startFileChooser();
        answerPermission(READ_EXTERNAL_STORAGE, PERMISSION_GRANTED);
        answerPermission(CAMERA, PERMISSION_DENIED);
        comeBackFromSettings();

        // Once storage is denied, camera is never asked, so the settings screen follows straight
        // away.
        startFileChooser();
        answerPermission(READ_EXTERNAL_STORAGE, PERMISSION_DENIED);
        comeBackFromSettings();

        assertEquals(2, answers.size());
        assertNull(answers.get(0));
        assertNull(answers.get(1));
    }

    private void comeBackFromSettings() {
        IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.zenlenix.mobile", settings.intent.getDataString());
        assertNotNull(ShadowToast.getLatestToast());
        // Returning from settings answers the page with null, as the callers assert.
        answer(settings.intent, RESULT_CANCELED, null);
    }

    private void answerPermission(String permission, int result) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Robolectric records requestPermissions as an activity started for result with this
        // action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        // Passing back the names and results in these extras makes the permission fragment receive
        // onRequestPermissionsResult.
        shadowOf(activity).receiveResult(request, RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    private Intent showFileChooser() {
        startFileChooser();
        return nextChooser();
    }

    private void startFileChooser() {
        // Returning true tells WebView that the client has taken the callback and will answer it.
        assertTrue(chromeClient.onShowFileChooser(webView, answers::add, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        }));
    }

    private Intent nextChooser() {
        IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The chooser and the settings screen share request code 100.
        assertEquals(100, chooser.requestCode);
        return chooser.intent;
    }

    private void answer(Intent started, int resultCode, Intent data) {
        shadowOf(activity).receiveResult(started, resultCode, data);
    }
}
