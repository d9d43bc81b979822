package com.sollenex.android.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.util.ClipboardHelper;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.community.ShareImageProvider;
import com.sollenex.android.community.model.ShareMessage;

import rx.Observable;
import rx.Subscriber;

/**
 * The bottom sheet of share and menu actions: an optional title and menu (a view whose children
 * are the actions: a child's own click listener, else the action handler by position), and a row
 * of share channels for the share message. Channels are bit flags: WECHAT, MOMENTS, WEIBO, QQ,
 * LINK (all by default). When an image provider is set, the chosen channel's share image is asked
 * for first and the share follows once it arrives.
 */
public class ActionSheet extends Dialog {

    public static final int WECHAT = 1;
    public static final int MOMENTS = 2;
    public static final int WEIBO = 4;
    public static final int QQ = 8;
    public static final int LINK = 16;
    static final int ALL = WECHAT | MOMENTS | WEIBO | QQ | LINK;

    /** Runs a menu action; the sheet closes when the returned work ends (at once for null). */
    public interface ActionHandler {
        Observable<?> onAction(int position);
    }

    private final Activity activity;
    private ShareMessage message;
    private ShareImageProvider imageProvider;
    private ActionHandler actionHandler;
    private View menuView;
    private int channels = ALL;
    private boolean shareShown = true;
    private int columns = 5;
    private int source;
    private int mode;
    private boolean titleShown;
    private boolean dark;

    public ActionSheet(Activity activity) {
        super(activity, R.style.SharedActionSheet);
        this.activity = activity;
    }

    public void setShareMessage(ShareMessage message) {
        this.message = message;
    }

    public void setShareContent(ShareMessage message) {
        setShareMessage(message);
    }

    public void setShareData(ShareMessage message) {
        setShareMessage(message);
    }

    public void setItems(ShareMessage message) {
        setShareMessage(message);
    }

    public void setShareImageProvider(ShareImageProvider provider) {
        this.imageProvider = provider;
    }

    public void setActionHandler(ActionHandler handler) {
        this.actionHandler = handler;
    }

    /** The menu above the share row; a tap on its n-th child is action n. */
    public void setMenuView(ViewGroup menu) {
        this.menuView = menu;
    }

    @Override
    public void setContentView(View view) {
        this.menuView = view;
    }

    /** The channels shown, as a sum of channel flags. */
    public void setShareChannels(int flags) {
        this.channels = flags & ALL;
    }

    public void setShowFlags(int flags) {
        setShareChannels(flags);
    }

    public void setType(int flags) {
        setShareChannels(flags);
    }

    public void setColumnCount(int columns) {
        this.columns = Math.max(1, columns);
    }

    /** Where the sheet was opened from, as the share image request tells the provider. */
    public void setSource(int source) {
        this.source = source;
    }

    public int getSource() {
        return source;
    }

    /** 0 puts the menu above the share row, 1 the share row above the menu. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /** 1 for the dark sheet of night pages. */
    public void setStyle(int style) {
        this.dark = style == 1;
    }

    /** Shows the "share to" title. */
    public void setTitle() {
        titleShown = true;
    }

    public void hideShare() {
        shareShown = false;
    }

    public void disableShare() {
        hideShare();
    }

    public void showSheet() {
        show();
    }

    /** Shown for a tap on the view. */
    public void show(View anchor) {
        show();
    }

    public void dismissSheet() {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.shared_action_sheet);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        View root = findViewById(R.id.shared_sheet_root);
        root.setBackgroundColor(dark ? 0xFF2B2B2B : 0xFFFFFFFF);
        findViewById(R.id.shared_sheet_title).setVisibility(titleShown ? View.VISIBLE : View.GONE);
        FrameLayout top = findViewById(R.id.shared_sheet_top);
        FrameLayout bottom = findViewById(R.id.shared_sheet_bottom);
        GridLayout share = buildShareRow();
        FrameLayout menuSlot = mode == 1 ? bottom : top;
        FrameLayout shareSlot = mode == 1 ? top : bottom;
        if (menuView != null) {
            if (menuView.getParent() instanceof ViewGroup) {
                ((ViewGroup) menuView.getParent()).removeView(menuView);
            }
            menuSlot.addView(menuView);
            bindMenu();
        }
        if (shareShown && message != null && channels != 0) {
            shareSlot.addView(share);
        }
        findViewById(R.id.shared_sheet_cancel).setOnClickListener(v -> dismiss());
    }

    private void bindMenu() {
        if (!(menuView instanceof ViewGroup) || actionHandler == null) {
            return;
        }
        ViewGroup group = (ViewGroup) menuView;
        for (int i = 0; i < group.getChildCount(); i++) {
            final int position = i;
            if (!group.getChildAt(i).hasOnClickListeners()) {
                group.getChildAt(i).setOnClickListener(v -> runAction(position));
            }
        }
    }

    private void runAction(int position) {
        Observable<?> work = actionHandler.onAction(position);
        if (work == null) {
            dismiss();
            return;
        }
        work.subscribe(new Subscriber<Object>() {
            @Override
            public void onCompleted() {
                dismiss();
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showError(e);
                dismiss();
            }

            @Override
            public void onNext(Object o) {
            }
        });
    }

    private GridLayout buildShareRow() {
        GridLayout grid = new GridLayout(getContext());
        grid.setColumnCount(columns);
        int[] flags = {WECHAT, MOMENTS, WEIBO, QQ, LINK};
        int[] names = {R.string.shared_share_wechat, R.string.shared_share_moments, R.string.shared_share_weibo,
                R.string.shared_share_qq, R.string.shared_share_link};
        int padding = Math.round(14 * getContext().getResources().getDisplayMetrics().density);
        for (int i = 0; i < flags.length; i++) {
            if ((channels & flags[i]) == 0) {
                continue;
            }
            final int channel = flags[i];
            TextView item = new TextView(getContext());
            item.setText(names[i]);
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, padding, padding, padding);
            item.setTextColor(dark ? 0xFFCCCCCC : 0xFF333333);
            item.setOnClickListener(v -> share(channel));
            grid.addView(item);
        }
        return grid;
    }

    /** Shares through the channel, after the channel's share image when a provider gives one. */
    void share(final int channel) {
        if (imageProvider == null || channel == LINK) {
            send(channel);
            return;
        }
        Observable<JsonObject> image = imageProvider.getShareImage(channel);
        if (image == null) {
            send(channel);
            return;
        }
        image.subscribe(new Subscriber<JsonObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showError(e);
            }

            @Override
            public void onNext(JsonObject json) {
                if (json != null && json.has("image_url") && !json.get("image_url").isJsonNull()) {
                    message.setThumbImageUrl(json.get("image_url").getAsString());
                }
                send(channel);
            }
        });
    }

    private void send(int channel) {
        switch (channel) {
            case WECHAT:
                ShareDialog.shareToWechat(activity, message);
                break;
            case MOMENTS:
                ShareDialog.shareToMoments(activity, message);
                break;
            case WEIBO:
                ShareDialog.shareToWeibo(activity, message);
                break;
            case QQ:
                ShareDialog.shareToQQ(activity, message);
                break;
            default:
                if (!TextUtils.isEmpty(message.getUrl())) {
                    ClipboardHelper.copy(activity, message.getUrl());
                    ToastUtils.show(R.string.shared_link_copied);
                }
                break;
        }
        dismiss();
    }
}
