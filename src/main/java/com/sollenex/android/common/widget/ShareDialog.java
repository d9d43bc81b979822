package com.sollenex.android.common.widget;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.sollenex.android.R;
import com.sollenex.android.base.http.Settings;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.community.ShareImageProvider;
import com.sollenex.android.community.model.ShareMessage;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Sends a share message to a social app: WeChat chats and Moments through the WeChat SDK, Weibo
 * and QQ through the system's send intent to their app. An app that isn't installed gets a toast.
 */
public class ShareDialog {

    static final String WEIBO_PACKAGE = "com.sina.weibo";
    static final String QQ_PACKAGE = "com.tencent.mobileqq";

    // The dialog form: the share sheet of one message, as the share builder shows it.
    private Activity activity;
    private ShareMessage message;
    private ActionSheet sheet;

    public ShareDialog(Activity activity, ShareMessage message) {
        this.activity = activity;
        this.message = message;
    }

    /** Builds the sheet of share channels for the message. */
    public void initViews() {
        sheet = new ActionSheet(activity);
        sheet.setShareMessage(message);
    }

    public void showDialog() {
        if (!activity.isFinishing()) {
            sheet.showSheet();
        }
    }

    public void dismissDialog() {
        sheet.dismissSheet();
    }

    public boolean isShowing() {
        return sheet != null && sheet.isShowing();
    }

    /** Where the share was opened from, as the share image request tells the provider. */
    public void setSource(int source) {
        sheet.setSource(source);
    }

    /** The provider of the chosen channel's share image, asked before the share goes out. */
    public void setShareImageProvider(ShareImageProvider provider) {
        sheet.setShareImageProvider(provider);
    }

    public ActionSheet getSheet() {
        return sheet;
    }

    public static void shareToWechat(Activity activity, ShareMessage message) {
        shareToWx(activity, message, SendMessageToWX.Req.WXSceneSession);
    }

    public static void shareToMoments(Activity activity, ShareMessage message) {
        shareToWx(activity, message, SendMessageToWX.Req.WXSceneTimeline);
    }

    public static void shareToWeibo(Activity activity, ShareMessage message) {
        shareToApp(activity, message, WEIBO_PACKAGE);
    }

    public static void shareToQQ(Activity activity, ShareMessage message) {
        shareToApp(activity, message, QQ_PACKAGE);
    }

    private static void shareToWx(Activity activity, ShareMessage message, int scene) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, Settings.WECHAT_APP_ID, true);
        if (!api.isWXAppInstalled()) {
            ToastUtils.show(R.string.shared_app_not_installed);
            return;
        }
        api.registerApp(Settings.WECHAT_APP_ID);
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = message.getUrl();
        WXMediaMessage media = new WXMediaMessage(page);
        media.title = message.getTitle();
        media.description = message.getText();
        if (message.getThumbImage() != null) {
            media.setThumbImage(message.getThumbImage());
        }
        SendMessageToWX.Req request = new SendMessageToWX.Req();
        request.transaction = "share" + System.currentTimeMillis();
        request.message = media;
        request.scene = scene;
        api.sendReq(request);
    }

    private static void shareToApp(Activity activity, ShareMessage message, String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            ToastUtils.show(R.string.shared_app_not_installed);
            return;
        }
        activity.startActivity(sendIntent(message).setPackage(packageName));
    }

    /** The message as plain text: title, text and link on their own lines. */
    static Intent sendIntent(ShareMessage message) {
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{message.getTitle(), message.getText(), message.getUrl()}) {
            if (!TextUtils.isEmpty(part)) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(part);
            }
        }
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text.toString());
    }
}
