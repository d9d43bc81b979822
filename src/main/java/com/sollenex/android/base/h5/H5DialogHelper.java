/*
 * Turns requests from a web page into native Android dialogs and share actions, then reports the
 * user's choice back through JsWebHost under a callback key the page supplied. Confirm dialogs and
 * pickers send that key with callJs or callJsWithData: pickers pass the chosen value on confirm
 * and an empty string on cancel. The share paths build a ShareMessage from a JsonObject and either
 * send it to one named target or offer it in an ActionSheet. The class keeps no state between
 * calls; each method builds its own dialog, shows it at once, and the callbacks run later when the
 * user acts.
 */
package com.sollenex.android.base.h5;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.R;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.model.DialogRemind;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.common.widget.ActionSheet;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.common.widget.SNBTimePickerDialog;
import com.sollenex.android.common.widget.ShareDialog;
import com.sollenex.android.community.model.ShareMessage;
import com.sollenex.gear.common.js.JsWebHost;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Only static entry points; each one stands alone and needs just the caller's Activity and, for
 * dialogs that answer back, the page's JsWebHost.
 */
public final class H5DialogHelper {

    /**
     * Only the positive button reports back: there is no cancel listener, so closing the dialog
     * any other way sends nothing to JavaScript. When NumberFormatUtil.isEmpty reports confirmText
     * empty, the localized confirm string is used as the label.
     */
    public static void showConfirmDialog(final Activity activity, final JsWebHost jsHost,
                                         String title, String body, final String confirmKey, String confirmText) {
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(activity)
                .title(title)
                .content(body)
                .positiveText(NumberFormatUtil.isEmpty(confirmText) ? activity.getString(R.string.confirm) : confirmText)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        jsHost.callJs(confirmKey);
                    }
                });

        dialogBuilder.show();
    }

    /**
     * The negative button and the cancel listener both call cancelKey, so the page gets the same
     * cancel signal whether the user taps cancel or dismisses the dialog another way. Blank button
     * texts fall back to the localized confirm and cancel strings.
     */
    public static void showConfirmCancelDialog(final Activity activity, final JsWebHost jsHost,
                                               String title, String body, final String confirmKey,
                                               final String cancelKey, String confirmText, String cancelText) {
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(activity)
                .title(title)
                .content(body)
                .positiveText(NumberFormatUtil.isEmpty(confirmText) ? activity.getString(R.string.confirm) : confirmText)
                .negativeText(NumberFormatUtil.isEmpty(cancelText) ? activity.getString(R.string.cancel) : cancelText)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        jsHost.callJs(confirmKey);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        jsHost.callJs(cancelKey);
                    }
                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        jsHost.callJs(cancelKey);
                    }
                });

        dialogBuilder.show();
    }

    public static void showDatePicker(Activity activity, final JsWebHost jsHost, final String confirmKey, final String cancelKey, String dateString) {
        Calendar selectDate = Calendar.getInstance();
        // dateString is read as epoch milliseconds, so the picker opens on that day in the
        // device's time zone.
        selectDate.setTimeInMillis(Long.parseLong(dateString));
        // No date-set listener is passed because the positive button is replaced below and reads
        // the picker directly. Calendar months are zero-based, which matches what DatePicker
        // expects.
        final DatePickerDialog datePickerDialog = new DatePickerDialog(activity, null, selectDate.get(Calendar.YEAR),
                selectDate.get(Calendar.MONTH), selectDate.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.setCancelable(true);
        datePickerDialog.setCanceledOnTouchOutside(true);

        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DatePicker datePicker = datePickerDialog.getDatePicker();
                Calendar selectedDate = Calendar.getInstance();
                // Calendar.getInstance starts at the current moment, and only year, month and day
                // are overwritten. The reported millis therefore carry today's time of day:
                // picking 5 March at 14:20:07 local time yields 5 March 14:20:07.
                selectedDate.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                jsHost.callJsWithData(confirmKey, Long.toString(selectedDate.getTimeInMillis()));
            }
        });
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The cancel button and the cancel listener report identically, with an empty
                // payload, so the page can treat both as one outcome.
                jsHost.callJsWithData(cancelKey, "");
            }
        });
        datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                jsHost.callJsWithData(cancelKey, "");
            }
        });
        datePickerDialog.show();
    }

    public static void showTimePicker(Activity activity, final JsWebHost jsHost, final String confirmKey, final String cancelKey, JsonObject params) {
        // params in HH:MM format
        String minTime = JsonUtils.getString(params, "min", "00:00");
        String maxTime = JsonUtils.getString(params, "max", "24:00");
        String selectedTime = JsonUtils.getString(params, "current", "00:00");

        // Each value must split into exactly two parts around a colon, for example "9:30" becomes
        // ["9","30"]. If any value does not split into two parts, the method returns without
        // showing a dialog or calling back.
        String[] minSplitted = minTime.split(":");
        String[] maxSplitted = maxTime.split(":");
        String[] selectedSplitted = selectedTime.split(":");
        if (minSplitted.length != 2
                || maxSplitted.length != 2
                || selectedSplitted.length != 2) {
            return;
        }

        // Arguments go in this order: current hour and minute, true for 24-hour display, then the
        // max hour and minute, then the min hour and minute. The max comes before the min, so
        // swapping them would invert the range.
        SNBTimePickerDialog dialog = new SNBTimePickerDialog(activity,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view,
                                          int hour, int minutes) {
                        // A fresh Date keeps today's date and only its hour and minute are
                        // replaced. The "HH:mm" pattern zero-pads, so hour 9 and minute 5 are sent
                        // as "09:05".
                        DateFormat formatter = new SimpleDateFormat("HH:mm");
                        Date selectedDate = new Date();
                        selectedDate.setHours(hour);
                        selectedDate.setMinutes(minutes);

                        String dateString = formatter.format(selectedDate);
                        jsHost.callJsWithData(confirmKey, formatter.format(selectedDate));
                    }
                }, Integer.valueOf(selectedSplitted[0]), Integer.valueOf(selectedSplitted[1]), true,
                Integer.valueOf(maxSplitted[0]), Integer.valueOf(maxSplitted[1]), Integer.valueOf(minSplitted[0]), Integer.valueOf(minSplitted[1]));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                jsHost.callJsWithData(cancelKey, "");
            }
        });
        dialog.show();
    }

    public static void shareMessage(Activity activity, JsonObject shareParams, Bitmap screenshot) {
        ShareMessage message = new ShareMessage();

        if (shareParams.has("title")) {
            message.setTitle(shareParams.get("title").getAsString());
        }
        // A page-supplied thumbnail URL wins. Without one, the bundled rectangular app icon is
        // decoded and used as the thumbnail.
        if (shareParams.has("img")) {
            message.setThumbImageUrl(shareParams.get("img").getAsString());
        } else {
            message.setThumbImage(BitmapFactory.decodeResource(activity.getResources(), R.drawable.app_icon_rectangle));
        }

        // ignoreImage is false unless the key is present and true.
        if ((shareParams.has("ignoreImage") && shareParams.get("ignoreImage").getAsBoolean())) {
            message.setIgnoreImage(true);
        } else {
            message.setIgnoreImage(false);
        }

        // A screenshot passed in by the caller takes precedence over imageBase64. An undecodable
        // Base64 string throws IllegalArgumentException and is skipped, leaving the message
        // without an image.
        if (screenshot != null) {
            message.setImage(screenshot);
        } else if (shareParams.has("imageBase64")) {
            try {
                byte[] imageData = Base64.decode(shareParams.get("imageBase64").getAsString(), Base64.DEFAULT);
                Bitmap imageBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                message.setImage(imageBitmap);
            } catch (IllegalArgumentException e) {
                // invalid base64 data: share without an image
            }
        }

        // curUrl stays empty when no url is given, so the description is then used as is.
        // Otherwise the URL is appended with no separator: description "Look: " and url "x/y" give
        // "Look: x/y".
        String curUrl = "";
        if (shareParams.has("url")) {
            curUrl = shareParams.get("url").getAsString();
            message.setUrl(curUrl);
        }
        if (shareParams.has("description")) {
            message.setText(shareParams.get("description").getAsString() + curUrl);
        }

        // A missing target stays empty, matches none of the names below, and so falls through to
        // the ActionSheet.
        String shareTarget = "";
        if (shareParams.has("target")) {
            shareTarget = shareParams.get("target").getAsString();
        }

        // The four recognized names are compared case-sensitively. Each one sends the message
        // straight to that channel, and any other value opens the generic ActionSheet.
        if (shareTarget.equals("SinaWeibo")) {
            ShareDialog.shareToWeibo(activity, message);
        } else if (shareTarget.equals("FriendCircle")) {
            ShareDialog.shareToMoments(activity, message);
        } else if (shareTarget.equals("Wechat")) {
            ShareDialog.shareToWechat(activity, message);
        } else if (shareTarget.equals("QQ")) {
            ShareDialog.shareToQQ(activity, message);
        } else {
            ActionSheet actionSheet = new ActionSheet(activity);
            actionSheet.setType(8);
            actionSheet.setShareMessage(message);
            actionSheet.show();

        }
    }

    /**
     * Both the "screenshot" and "share" objects must be present, otherwise nothing happens and the
     * page gets no reply. The composed bitmap is passed to shareMessage, where it overrides any
     * imageBase64.
     */
    public static void shareWithScreenshot(Activity activity, JsWebHost jsHost, JsonObject jsonObj) {
        if (JsonUtils.isAbsent(jsonObj, "screenshot") || JsonUtils.isAbsent(jsonObj, "share")) {
            return;
        }
        Bitmap screenshot = H5NativeBridge.buildComposedBitmap(jsHost, jsonObj.getAsJsonObject("screenshot"));
        shareMessage(activity, jsonObj.getAsJsonObject("share"), screenshot);
    }

    public static void showRemindDialog(Activity activity, JsonObject jsonObj) {
        DialogRemind dialogRemind = null;
        try {
            // Any exception from parsing is handed to ToastUtils.handleException. A parse failure,
            // or a null result, then ends the method at the null check below.
            dialogRemind = GsonProvider.Holder.getGson().fromJson(jsonObj, DialogRemind.class);
        } catch (Exception e){
            ToastUtils.handleException(e);
        }
        if (dialogRemind == null) return;

        // titles and links are parallel lists indexed by button position, so btnIdx in the click
        // handler picks the matching link. Null text or link becomes "" to keep both lists the
        // same length.
        final ArrayList<String> titles = new ArrayList<String>();
        final ArrayList<String> links = new ArrayList<String>();
        for (DialogRemind.ButtonInfo buttonInfo : dialogRemind.getButton()) {
            titles.add(buttonInfo.getText() != null ? buttonInfo.getText() : "");
            links.add(buttonInfo.getLink() != null ? buttonInfo.getLink() : "");
        }

        Dialog dialog = CommonDialog.create(activity, new CommonDialog.OnButtonClickListener() {
            @Override
            public void click(CommonDialog dialog, int btnIdx) {
                // The close button has no link
                if (btnIdx == CommonDialog.CLOSE) {
                    return;
                }
                // A button with an empty link does no routing. Any other link is handed to
                // UrlRouter with the activity.
                String targetUrl = links.get(btnIdx);
                if (!targetUrl.isEmpty()) {
                    UrlRouter.route(targetUrl, activity);
                }
            }
        }).withTitle(dialogRemind.getTitle())
                .withMessage(dialogRemind.getBody().replace("\n", "<br>")).withButtons(titles);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
