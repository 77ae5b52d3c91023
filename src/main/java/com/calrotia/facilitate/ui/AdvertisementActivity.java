/*
 * Shows one web page in a WebView: either the certification page on the auth base server, when a
 * "title" extra is present, or the click-through URL of an ad passed as a Picture. Every load sent
 * to the auth server's scheme, host and port carries the auth token and uid headers, both on the
 * first load and on later in-page navigation. When the page asks for a file, the activity stores
 * the page's callback and opens a camera capture through ImageUtil. onActivityResult copies the
 * shot to the cache as a JPEG and hands its Uri to whichever callback is waiting. A progress bar
 * follows the page load, and Back steps through the WebView's history.
 */
package com.calrotia.facilitate.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.calrotia.facilitate.R;
import com.calrotia.facilitate.annotation.Annotations;
import com.calrotia.facilitate.entity.Picture;
import com.calrotia.facilitate.ui.base.BaseActivity;
import com.calrotia.facilitate.util.ImageUtil;
import com.calrotia.facilitate.util.Setting;
import com.calrotia.facilitate.util.WebViewClient;

import java.io.File;
import java.util.HashMap;

@Annotations(contentViewId = R.layout.activity_advertisement)
public class AdvertisementActivity extends BaseActivity {

    private WebView mWebView;
    private ProgressBar pb;
    private String url;
    private Picture mPicture;
    private ValueCallback<Uri> mUploadMsg2;
    private ValueCallback<Uri[]> mUploadMsg;
    private static final int REQUEST_CODE_PICK_IMAGE = 0;
    private static final int REQUEST_CODE_IMAGE_CAPTURE = 1;
    private static final String AUTH_BASE_URL = com.calrotia.facilitate.Constants.BASE;
    private Intent mSourceIntent;

    private static boolean isAuthHostUrl(String target) {
        if (target == null) {
            return false;
        }
        Uri base = Uri.parse(AUTH_BASE_URL);
        Uri uri = Uri.parse(target);
        return base.getScheme().equalsIgnoreCase(uri.getScheme())
                && base.getHost().equalsIgnoreCase(uri.getHost())
                && base.getPort() == uri.getPort();
    }

    @Override
    protected void initView() {
        pb = (ProgressBar) findViewById(R.id.advertisement_pb);
        pb.setMax(100);
        mWebView = (WebView) findViewById(R.id.advertisement_url);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.canGoBack();
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true below means this client makes every load itself, so pages on the
                // auth host get the headers on each navigation, not only the first.
                if (isAuthHostUrl(url)) {
                    HashMap<String, String> head = new HashMap<String, String>();
                    head.put("MPOS-AUTH-TOKEN", Setting.getAuthToken());
                    head.put("uid", Setting.getUid());
                    view.loadUrl(url, head);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pb.setProgress(newProgress);
                // Hides the bar at 100 and shows it again for any lower value, so the next
                // navigation brings it back.
                if (newProgress == 100) {
                    pb.setVisibility(View.GONE);
                } else {
                    pb.setVisibility(View.VISIBLE);
                    pb.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            // Returning true commits to calling filePathCallback later; onActivityResult answers
            // it on every result.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // The chooser params are ignored and an empty accept type is passed, so any file
                // input opens the camera.
                openFileChooser1(filePathCallback, "");
                return true;
            }

            // Single-Uri file chooser callback used by older WebView versions
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooser2(uploadMsg, acceptType);
            }
        });
        // The title extra picks the certification page with auth headers; otherwise the "ad" extra
        // supplies the title and a URL loaded with no headers.
        if (getIntent().getStringExtra("title") != null) {
            mTitleBarView.setTitleText(getIntent().getStringExtra("title"));
            url = AUTH_BASE_URL + "/certification/home?uid=" + Setting.getUid() + "&oemid=YOUR_OEM_ID&ctype=apk";
            HashMap<String, String> head = new HashMap<String, String>();
            head.put("MPOS-AUTH-TOKEN", Setting.getAuthToken());
            head.put("uid", Setting.getUid());
            mWebView.loadUrl(url, head);
        } else {
            mPicture = (Picture) getIntent().getExtras().get("ad");
            mTitleBarView.setTitleText(mPicture.getAdname());
            url = mPicture.getImageckurl();
            mWebView.loadUrl(url);
        }
    }

    //点击返回上一页面而不是退出浏览器
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history first and only leaves the activity once the WebView has
        // nothing to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void openFileChooser1(ValueCallback<Uri[]> uploadMsg, String acceptType) {
        // mSourceIntent is kept because retrievePath in onActivityResult needs it to find the
        // captured image.
        mUploadMsg = uploadMsg;
        mSourceIntent = ImageUtil.takeBigPicture(mContext);
        startActivityForResult(mSourceIntent, REQUEST_CODE_IMAGE_CAPTURE);
    }

    public void openFileChooser2(ValueCallback<Uri> uploadMsg, String acceptType) {
        mUploadMsg2 = uploadMsg;
        mSourceIntent = ImageUtil.takeBigPicture(mContext);
        startActivityForResult(mSourceIntent, REQUEST_CODE_IMAGE_CAPTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PICK_IMAGE:
                case REQUEST_CODE_IMAGE_CAPTURE:
                    try {
                        // The shot is copied into the external cache under a name built from the
                        // current millisecond time, so each capture gets its own file. Any
                        // exception is printed and control falls through to the empty answer
                        // below.
                        String sourcePath = ImageUtil.retrievePath(this, mSourceIntent, data);
                        String path = ImageUtil.saveBitmapToFile(new File(sourcePath), getExternalCacheDir().getPath() + "/" + System.currentTimeMillis() + ".jpg");
                        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                            Uri uri = Uri.fromFile(new File(path));
                            if (mUploadMsg != null) {
                                mUploadMsg.onReceiveValue(new Uri[]{uri});
                                mUploadMsg = null;
                            }
                            if (mUploadMsg2 != null) {
                                mUploadMsg2.onReceiveValue(uri);
                                mUploadMsg2 = null;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
        // Cancelled, or no picture came: the page's file input gets an empty answer.
        if (mUploadMsg != null) {
            // Callbacks that were already answered were set to null above, so this runs only when
            // no Uri was delivered. Answering each callback once is what lets the page open its
            // file input again.
            mUploadMsg.onReceiveValue(new Uri[0]);
            mUploadMsg = null;
        }
        if (mUploadMsg2 != null) {
            mUploadMsg2.onReceiveValue(null);
            mUploadMsg2 = null;
        }
    }
}
