// Stand-in for the Umeng share SDK's image (com.umeng.socialize.media.UMImage): keeps the URL only.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
