/*
 * Opens the Umeng share panel listing WeChat, WeChat Moments, QQ and QZone, carrying the given
 * title, text, link and image. A spinner dialog that cannot be dismissed by the user is built
 * first and handed to the library through the static Config.dialog, then the panel opens.
 */
package com.calrotia.facilitate.util;

import android.app.Activity;
import android.app.ProgressDialog;

import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareUtil {
    public static void share(Activity context, String title, String content, String webUrl, String shareimage) {
        SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE
        };
        // shareimage is passed straight to UMImage.
        UMImage image = new UMImage(context, shareimage);
        // 设置进度条
        final ProgressDialog mDialog = new ProgressDialog(context);
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);// 设置进度条风格
        mDialog.setMessage("加载中...");// 设置ProgressDialog 提示信息
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        // Config.dialog is one static slot, so each call replaces the dialog set by the previous
        // call.
        Config.dialog = mDialog;
        new ShareAction(context).setDisplayList(displaylist)
                .withText(content)
                .withTitle(title)
                .withTargetUrl(webUrl)
                .withMedia(image).open();
    }
}
