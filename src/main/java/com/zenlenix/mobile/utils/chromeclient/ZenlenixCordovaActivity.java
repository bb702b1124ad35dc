/*
 * Cordova activity that swaps in its own chrome client so HTML file inputs open a native picker.
 * Each chooser hook stores the page's ValueCallback in a field, then either records video or runs
 * the permission chain in startGetPhoto, which ends in showPhotoChooser. The picked result returns
 * through onActivityResult, which hands it to the stored callback and clears the field.
 * mUploadMessage, mUploadCallbackAboveL and imageUri are the state shared between these steps, and
 * a new chooser request overwrites any callback still waiting.
 */
package com.zenlenix.mobile.utils.chromeclient;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;

public class ZenlenixCordovaActivity extends CordovaActivity {

    /**
     * Callback used by the single-URI openFileChooser hooks; set before a picker is launched and
     * reset to null once a value is delivered.
     */
    private ValueCallback<Uri> mUploadMessage;
    // 适配5.0及以上版本
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Output location handed to the camera; when the result intent is null, onActivityResultAboveL
     * returns this URI as the picked file.
     */
    private Uri imageUri;
    /**
     * Request codes for startActivityForResult; onActivityResult only acts on PHOTO_REQUEST.
     */
    private final static int PHOTO_REQUEST = 100;
    private final static int VIDEO_REQUEST = 110;

    private String acceptType;
    private boolean isVideo = false;


    private void recordVideo() {
        // 调用录像机
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Quality 1 is the high-quality setting, and the duration limit is in seconds, so a
        // recording stops after 10 seconds.
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
        startActivityForResult(intent, VIDEO_REQUEST);

    }


    // 跳转页面选择图片视频和拍照
    private void showPhotoChooser() {
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"); // 选择图片

        // The target file sits in the app's private files directory and is named by
        // currentThreadTimeMillis, which counts the current thread's running time rather than
        // wall-clock time.
        File file = new File(getApplicationContext().getFilesDir().getAbsolutePath(), SystemClock.currentThreadTimeMillis() + ".jpg");
        //这个就是我们选完照片后生成的文件
        imageUri = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 兼容android7.0 使用共享文件的形式
            imageUri = FileProvider.getUriForFile(this, this.getPackageName() + ".provider", file);

        }

        //调用自带照相机拍照
        Intent getImageByCamera = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Grants the receiving camera app read access to the content URI.
            getImageByCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        getImageByCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // 调起系统录制视频
        Intent captureVideoIntent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            captureVideoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        captureVideoIntent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);

        // 获取文件
        Intent filesIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        filesIntent.addCategory(Intent.CATEGORY_OPENABLE);
        // With multiple selection, the picked files can come back as ClipData instead of a single
        // data URI.
        filesIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        filesIntent.setType("*/*");

        // The chooser offers the document picker as its main target, with camera capture and video
        // recording as extra entries; all three report back under PHOTO_REQUEST.
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        // 将拍照 和照相机页面的Intent放进去
        chooserIntent.putExtra(Intent.EXTRA_INTENT, filesIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "选择文件");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{getImageByCamera, captureVideoIntent});
        startActivityForResult(chooserIntent, PHOTO_REQUEST);
    }

    //当图片选择后回调该方法，进行相应处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen opened after a denied permission also uses PHOTO_REQUEST, so
        // returning from it lands here too.
        if (requestCode == PHOTO_REQUEST) {
            // When both callbacks are null, no page is waiting for a result, for example because
            // one was already delivered.
            if (null == mUploadMessage && null == mUploadCallbackAboveL) {
                return;
            }
            // A cancelled or empty result becomes null for the single-URI callback.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            // When both callbacks are set, the array callback wins and the single-URI one is left
            // untouched.
            if (mUploadCallbackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        }
    }


    private void startGetPhoto() {
        // Permissions are asked in order: storage read first, then camera only once read is
        // granted. The chooser opens only when both are granted.
        RxPermissions rxPermissions = new RxPermissions(this);
        //申请读写权限
        rxPermissions.request(
                Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isGrant) {
                        if (isGrant) {
                            RxPermissions rxPermissions = new RxPermissions(ZenlenixCordovaActivity.this);
                            //申请相机权限
                            rxPermissions.request(
                                    Manifest.permission.CAMERA)
                                    .subscribe(new Consumer<Boolean>() {
                                        @Override
                                        public void accept(Boolean isGrant) {
                                            if (isGrant) {
                                                showPhotoChooser();
                                            } else {
                                                // On a denial, a toast explains the problem and the
                                                // app's system settings page opens so the user can
                                                // grant the permission by hand.
                                                Toast.makeText(ZenlenixCordovaActivity.this, "摄像机权限被拒绝，请在设置里面开启相应权限，若无相应权限部分功能将无法使用",
                                                        Toast.LENGTH_SHORT).show();
                                                Intent intent = new Intent();
                                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                Uri uri = Uri.fromParts("package", getPackageName(),
                                                        null);
                                                intent.setData(uri);
                                                startActivityForResult(intent, PHOTO_REQUEST);
                                            }
                                        }
                                    });

                        } else {
                            Toast.makeText(ZenlenixCordovaActivity.this, "读取权限被拒绝，请在设置里面开启相应权限，若无相应权限部分功能将无法使用",
                                    Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(),
                                    null);
                            intent.setData(uri);
                            startActivityForResult(intent, PHOTO_REQUEST);
                        }
                    }
                });
    }

    // 适配5.0及以上
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {

        // Returns early for other request codes or when no array callback is waiting.
        if (requestCode != PHOTO_REQUEST || mUploadCallbackAboveL == null) {
            return;
        }
        Uri[] results = null;
        // On success, a null intent means the camera wrote to imageUri. Otherwise the URIs come
        // from ClipData, and a non-null data string replaces them. For example, two picked files
        // give a two-element array, but if getDataString is also set, only that one URI is
        // returned.
        if (Activity.RESULT_OK == resultCode) {
            System.out.println("--------------------------onActivityResultAboveL---------1------------");
            System.out.println("data" + data);
            System.out.println("data" + data == null);
            if (null == data) {
                System.out.println("--------------------------onActivityResultAboveL---------1.1------------");
                // 从相机返回的数据
                results = new Uri[]{imageUri};
            } else {

                System.out.println("--------------------------onActivityResultAboveL---------1.2------------");
                // 从相册返回的数据
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();

                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        } else if (requestCode == VIDEO_REQUEST) {
            Uri result = null;
            if (null == mUploadMessage && null == mUploadCallbackAboveL) {
                return;

            } else {
                result = data == null || resultCode != RESULT_OK ? null : data.getData();
            }
            if (mUploadCallbackAboveL != null) {
                if (resultCode == RESULT_OK) {
                    mUploadCallbackAboveL.onReceiveValue(new Uri[]{result});
                    mUploadCallbackAboveL = null;
                } else {
                    mUploadCallbackAboveL.onReceiveValue(new Uri[]{});
                    mUploadCallbackAboveL = null;
                }

            } else {
                if (mUploadMessage != null) {
                    if (resultCode == RESULT_OK) {
                        mUploadMessage.onReceiveValue(result);
                        mUploadMessage = null;
                    } else {
                        mUploadMessage.onReceiveValue(Uri.EMPTY);
                        mUploadMessage = null;
                    }
                }
            }
        }
        // Whatever results holds is delivered, null after a cancel, and the field is cleared so
        // the next chooser starts fresh.
        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;
    }


    @Override
    protected CordovaWebViewEngine makeWebViewEngine() {


        // The parent builds the engine from the app configuration. The two casts require the
        // built-in system WebView engine and throw ClassCastException for any other engine.
        CordovaWebViewEngine cordovaWebViewEngine = super.makeWebViewEngine();

        SystemWebViewEngine systemWebViewEngine = (SystemWebViewEngine) cordovaWebViewEngine;
        SystemWebView webView = (SystemWebView) systemWebViewEngine.getView();
        // Subclassing SystemWebChromeClient keeps Cordova's own chrome-client handling and adds
        // only the file-chooser hooks.
        webView.setWebChromeClient(new SystemWebChromeClient(systemWebViewEngine) {
            // For Android < 3.0
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                if (isVideo) recordVideo();
                else startGetPhoto();
            }

            // For Android  >= 3.0
            @SuppressLint("NewApi")
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                if (isVideo) recordVideo();
                else startGetPhoto();
            }

            //For Android  >= 4.1
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                        String capture) {
                mUploadMessage = uploadMsg;
                if (isVideo) recordVideo();
                else startGetPhoto();
            }

            //当你通过webview的loadUrl（）方法加载的网页用到了某些功能，例如js或者H5调用文件系统或者其他功能即可回调此函数出现弹框，
            // （5.0关键回调函数）适配5.0
            // For Android > 5.0
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> uploadMsg, WebChromeClient.FileChooserParams fileChooserParams) {
                mUploadCallbackAboveL = uploadMsg;
                // Only the first type from the input's accept list is kept.
                acceptType = fileChooserParams.getAcceptTypes()[0];
                if (isVideo) recordVideo();
                else startGetPhoto();
                // Returning true tells the WebView that this code will answer uploadMsg itself, so
                // the callback has to receive a value later, even if it is null.
                return true;
            }
        });
        return cordovaWebViewEngine;
    }

}
