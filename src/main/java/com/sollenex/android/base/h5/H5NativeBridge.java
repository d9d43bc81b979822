/*
 * Static helpers that carry out native actions requested from a web page and report back through a
 * JsWebHost callback named by the page. They show timed toasts, capture part of the WebView and
 * return it as a base64 JPEG (optionally joined with a supplied image), save a base64 image into
 * the camera folder, check whether a package is installed, broadcast a payment result and encode
 * strings for JavaScript. sendImageBase64 builds its bitmap through buildComposedBitmap. The
 * methods share no state.
 */
package com.sollenex.android.base.h5;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.PicUtil;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.gear.common.js.JsStringEncoder;
import com.sollenex.gear.common.js.JsWebHost;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

public class H5NativeBridge {
    /**
     * time is whole seconds as text; a non-integer string makes parseInt throw
     * NumberFormatException.
     */
    public static void dynamicEhhTime(Activity activity, String title, String text, String time) {
        // The toast under id 9997 is dismissed, then a new one is shown under 9998 and dismissed
        // after time seconds, so "3" gives 3000 ms.
        ToastUtils.dismiss(activity, 9997);
        ToastUtils.show(activity, null, title, text, 9998, true, false);
        ToastUtils.dismissDelayed(activity, 9998, Integer.parseInt(time) * 1000);
    }

    public static void sendImageBase64(JsWebHost jsWebHost, JsonObject paramsObj) {
        try {
            Bitmap finalImage = buildComposedBitmap(jsWebHost, paramsObj);
            // compressRate defaults to 1 when absent, so 0.8 gives JPEG quality 80.
            float compressRate = JsonUtils.hasKey(paramsObj, "compressRate") && paramsObj.get("compressRate").getAsFloat() != 1 ? paramsObj.get("compressRate").getAsFloat() : 1;
            // The cast truncates, so 0.555 becomes quality 55.
            int compress = (int) (compressRate * 100);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            finalImage.compress(Bitmap.CompressFormat.JPEG, compress, baos);
            // The encoded bytes are already in baos, so the bitmap can be recycled here.
            finalImage.recycle();
            byte[] bs = baos.toByteArray();
            String successCallBack = paramsObj.has("success") ? paramsObj.get("success").getAsString() : "";
            String imageBase64 = Base64.encodeToString(bs, Base64.DEFAULT);
            JsonObject jobj = new JsonObject();
            jobj.addProperty("imageBase64", imageBase64);

            jsWebHost.callJsWithData(successCallBack, jobj.toString());
            baos.close();
        } catch (Exception e) {
            // Any exception, including missing rect fields or a null bitmap, ends here; a missing
            // "cancel" key passes an empty callback name.
            String cancelCallback = paramsObj.has("cancel") ? paramsObj.get("cancel").getAsString() : "";
            jsWebHost.callJs(cancelCallback);
        }
    }

    /**
     * Returns null when there is neither a rect nor an insert image; the caller owns the returned
     * bitmap.
     */
    public static Bitmap buildComposedBitmap(JsWebHost jsWebHost, JsonObject paramsObj) {
        Bitmap finalImage = null;
        if (paramsObj.has("rect")) {
            JsonObject rect = paramsObj.getAsJsonObject("rect");
//                获得裁剪的位置
            int x = rect.get("x").getAsInt();
            int y = rect.get("y").getAsInt();
            int w = rect.get("w").getAsInt();
            int h = rect.get("h").getAsInt();
            // Rect values arrive in dip and are converted to pixels before capturing the WebView
            // region.
            finalImage = PicUtil.captureView(jsWebHost.getWebView(), (int) DisplayUtils.dip2px(x), (int) DisplayUtils.dip2px(y), (int) DisplayUtils.dip2px(w), (int) DisplayUtils.dip2px(h));
        }

//            将传过来的图片转换为bitmap
        if (JsonUtils.hasKey(paramsObj, "insertImageBase64") && paramsObj.get("insertImageBase64").getAsString().length() > 0) {
            String insertImageBase64 = paramsObj.get("insertImageBase64").getAsString();
            byte[] decode = Base64.decode(insertImageBase64, Base64.DEFAULT);
            Bitmap insertImage = BitmapFactory.decodeByteArray(decode, 0, decode.length);
//                如果图片宽度不一致，按截屏的比例缩放
            if (insertImage.getWidth() != finalImage.getWidth()) {
                // For a 1080 px wide screenshot and a 540x200 insert image, rate is 2.0 and the
                // insert is scaled to 1080x400.
                float rate = Float.valueOf(finalImage.getWidth()) / Float.valueOf(insertImage.getWidth());
                Bitmap dstBmp = Bitmap.createScaledBitmap(insertImage, (int) (insertImage.getWidth() * rate), (int) (insertImage.getHeight() * rate), true);
                insertImage.recycle();
                insertImage = dstBmp;
            }
//                创建一个空的Bitmap
            Bitmap insertScreenShotImage = Bitmap.createBitmap(finalImage.getWidth(), finalImage.getHeight() + insertImage.getHeight(), Bitmap.Config.ARGB_8888);
//                使用空的Bitmap创建Canvas
            Canvas canvas = new Canvas(insertScreenShotImage);
//                默认底部插入，插在截图下，否则插在截图上
            if (JsonUtils.hasKey(paramsObj, "insertPosition") && new JsonPrimitive("top").equals(paramsObj.get("insertPosition"))) {
//                    先将插入图片绘制到画布，截图绘制在其下方
                canvas.drawBitmap(insertImage, 0, 0, null);
                canvas.drawBitmap(finalImage, 0, insertImage.getHeight(), null);
            } else {
//                    先将截图绘制到画布，插入图片绘制在其下方
                canvas.drawBitmap(finalImage, 0, 0, null);
                canvas.drawBitmap(insertImage, 0, finalImage.getHeight(), null);
            }
            // Both sources are drawn into the new bitmap, so they can be recycled before it
            // replaces finalImage.
            finalImage.recycle();
            insertImage.recycle();
            finalImage = insertScreenShotImage;
        }
        return finalImage;
    }

    public static void saveBase64Image(JsWebHost jsWebHost, String base64, String successCallback, String failCallback) {

        try {
            byte[] decode = Base64.decode(base64, Base64.DEFAULT);
            Bitmap bitmapImage = BitmapFactory.decodeByteArray(decode, 0, decode.length);
            // The file goes under DCIM/Camera on external storage, named with the current
            // millisecond time so repeated saves get distinct names.
            String savedPath = String.format(Locale.CHINA, "%s/%s/Camera/xueqiu_%d.jpg", Environment
                    .getExternalStorageDirectory(), Environment.DIRECTORY_DCIM, System.currentTimeMillis());
            PicUtil.saveBitmap(savedPath, bitmapImage, 0, false);
            jsWebHost.callJsWithData(successCallback, savedPath);
        } catch (Exception e) {
            // Decoding or saving failures report an empty string to the fail callback.
            jsWebHost.callJsWithData(failCallback, "");
        }
    }

    public static void sendPackageInstalled(JsWebHost jsWebHost, String packageName, String callback) {
//        校验是否安装指定的应用
        PackageManager packageManager = AppEngine.getInstance().getContext().getPackageManager();
        // getPackageInfo throws NameNotFoundException for a missing package, which flips the flag
        // to false.
        boolean isInstalled = true;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        // The page receives the text "true" or "false".
        jsWebHost.callJsWithData(callback, String.valueOf(isInstalled));
    }


    public static boolean isActivityAlive(Activity w) {
        if (w == null) {
            return false;
        }
        // A null activity counts as not alive, as does one that is finishing or already destroyed.
        return !w.isFinishing() && !w.isDestroyed();
    }

    public static void sendPaySuccessBroadcast(Activity activity, boolean paySuccess) {
        // LocalBroadcastManager delivers only to receivers registered inside this app process.
        Intent intent = new Intent("com.sollenex.android.action.paySuccess");
        intent.putExtra("extra_pay_state", paySuccess);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    public static void sendEncodedResult(JsWebHost jsWebHost, String result, String callback) {
        // The result is passed through JsStringEncoder before being handed to the callback.
        jsWebHost.callJsWithData(callback, JsStringEncoder.encode(result));
    }
}
