package com.sollenex.android.base.util;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.rensara.framework.base.json.GsonProvider;
import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.community.model.User;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pictures of users and posts, and how a user is named.
 */
public class ImageUtil {

    private static final Pattern SYMBOL = Pattern.compile("\\(([A-Z0-9.]+)\\)");

    /** What the user chose in the watermark tip. */
    public interface WatermarkCallback {
        void onConfirm();

        void onCancel();
    }

    /** A user's picture: a grey circle until it has loaded or when it fails. */
    public static void loadAvatar(NetImageView view, String url) {
        GradientDrawable placeholder = new GradientDrawable();
        placeholder.setShape(GradientDrawable.OVAL);
        placeholder.setColor(0xFFE0E0E0);
        view.setPlaceHolderImage(placeholder);
        view.setFailImage(placeholder);
        view.loadImage(url);
    }

    public static void loadProfileImage(NetImageView view, String url) {
        loadAvatar(view, url);
    }

    public static void displayImage(NetImageView view, String url) {
        loadAvatar(view, url);
    }

    /** A post's picture: a grey square until it has loaded or when it fails. */
    public static void loadImage(NetImageView view, String url) {
        ColorDrawable placeholder = new ColorDrawable(0xFFEEEEEE);
        view.setPlaceHolderImage(placeholder);
        view.setFailImage(placeholder);
        view.loadImage(url);
    }

    /** The name the reader gave the user (the remark), else the user's own; "" for none. */
    public static String getDisplayName(User user) {
        if (user == null) {
            return "";
        }
        if (!TextUtils.isEmpty(user.getRemark())) {
            return user.getRemark();
        }
        return user.getScreenName() == null ? "" : user.getScreenName();
    }

    /** A user sent as JSON (as a login answer carries it); null for null. */
    public static User toUser(JsonObject json) {
        return json == null ? null : GsonProvider.INSTANCE.getGson().fromJson(json, User.class);
    }

    /**
     * The symbol of a stock that appears as a user (id 0), from its name "Name(SYMBOL)"; the whole
     * name when it has no symbol in brackets.
     */
    public static String getUserSymbol(User user) {
        String name = user == null || user.getScreenName() == null ? "" : user.getScreenName();
        Matcher matcher = SYMBOL.matcher(name);
        return matcher.find() ? matcher.group(1) : name;
    }

    public static String getSymbol(User user) {
        return getUserSymbol(user);
    }

    /**
     * Tells that pictures get the user's watermark before the picker opens; either answer goes on.
     */
    public static void showWatermarkTip(Activity activity, final WatermarkCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.shared_watermark_tip)
                .setPositiveButton(R.string.confirm, (dialog, which) -> callback.onConfirm())
                .setOnCancelListener(dialog -> callback.onCancel())
                .show();
    }
}
