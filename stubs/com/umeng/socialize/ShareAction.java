// Stand-in for the Umeng share SDK's com.umeng.socialize.ShareAction: open() shares nothing, it
// records the action in OPENED so tests can read what would have been shared.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareAction {
    public static final List<ShareAction> OPENED = Collections.synchronizedList(new ArrayList<ShareAction>());

    public final Activity activity;
    public SHARE_MEDIA[] displayList;
    public String text;
    public String title;
    public String targetUrl;
    public UMImage media;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        targetUrl = url;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        media = image;
        return this;
    }

    /**
     * Umeng's ShareAction.open() shows a share board listing the displayList platforms; this stub
     * shows nothing and only adds itself to OPENED.
     */
    public void open() {
        OPENED.add(this);
    }
}
