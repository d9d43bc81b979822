/*
 * Hosts the full-screen rich editor for writing a post, repost, comment, or paid question or
 * answer. The kind is the integer extra_write_type, read in onCreate, and it shapes the views, the
 * image limit and the send button. Three listener fields route editor typing, toolbar clicks and
 * emotion-panel taps into the user, stock and topic searches and the image picker. Their replies
 * return through onActivityResult under request codes 1000 to 1006 and are written into the
 * SNBEditor. Publishing, drafts, paid-ask and retweet state sit in the PostStatusPresenter behind
 * the inherited presenter field. Outcomes leave as local broadcasts, some to the action named by
 * the JSBridge extra, and empty protected hooks let a subclass reshape the screen.
 */
package com.sollenex.android.community;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.MVPBaseActivity;
import com.sollenex.android.base.Presenter;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.base.preferences.PreferenceUtils;
import com.sollenex.android.base.util.ActivityUtil;
import com.sollenex.android.base.util.PicUtil;
import com.sollenex.android.base.util.StatusUtils;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.ImageUtil;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.ErrorDialogHelper;
import com.sollenex.android.base.util.WeakHandler;
import com.sollenex.android.base.util.HandlerCallback;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.common.multiImageSelector.MultiImageSelector;
import com.sollenex.android.common.service.ServiceAccountUtils;
import com.sollenex.android.common.splash.SplashActivity;
import com.sollenex.android.commonui.widget.AutoResizeTextView;
import com.sollenex.android.community.presenter.PostStatusPresenter;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.PaidAskData;
import com.sollenex.android.community.model.PaidMention;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.widget.EmotionWidget;
import com.sollenex.android.community.widget.PostStatusTips;
import com.sollenex.android.community.widget.SNBEditor;
import com.sollenex.android.community.widget.SNBEditorMenu;
import com.sollenex.android.community.widget.SNBEditorMoreActionMenu;
import com.sollenex.android.community.widget.SNBEditorTextStyleMenu;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.user.repository.UserRepository;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.temp.stock.Stock;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.functions.Action0;

/**
 * 【作用】发布文章的Activity.
 */
public class PostStatusActivity extends MVPBaseActivity implements HandlerCallback {

    protected String[] labels = new String[]{"评论", "转发", "短贴", "付费回答", "付费提问", "悬赏回答", "悬赏提问"};

    /**
     * Post kind from extra_write_type, default 3. 2 is the repost mode built by
     * createRepostIntent, and 1, 2, 4 and 6 cap images at one. It is read in onCreate before
     * initViews, which branches on it, so it must be set first.
     */
    protected int writeType;
    /**
     * Set by selectFreeOrPay when an answer option is picked in the popup. initPopupMenu reads it
     * only at the moment it builds the popup, to pre-color the options.
     */
    protected boolean isFree;
    @BindView(R.id.editor_text_style)
    SNBEditorTextStyleMenu textStyleMenu;
    @BindView(R.id.editor_menu)
    SNBEditorMenu editorMenu;
    @BindView(R.id.editor_more_action)
    SNBEditorMoreActionMenu moreAction;
    @BindView(R.id.rl_pay_at_author_tips)
    RelativeLayout payTip;
    @BindView(R.id.iv_close_tip)
    ImageView closePayTip;
    @BindView(R.id.editor_select_topic)
    View selectTopic;
    @BindView(R.id.status_actions)
    PostStatusTips statusActions;
    @BindView(R.id.emotion_widget)
    EmotionWidget emotionWidget;
    @BindView(R.id.editor_draft_box_tip)
    View draftBoxTip;

    @BindView(R.id.editor_service_close)
    ImageView serviceCloseTipIcon;
    @BindView(R.id.editor_service_container)
    RelativeLayout serviceTipContainer;
    @BindView(R.id.editor_service_text)
    TextView serviceTipText;
    protected TextView payToAnswerHint;
    private RelativeLayout animLayout;
    protected RelativeLayout actionBar;
    protected ViewGroup rootView;
    private LinearLayout titleBar;
    private RelativeLayout payToAnswerLayout;
    private PopupWindow popupWindow;
    private View backButton;
    //发送
    private TextView sendButton;
    protected SNBEditor editor;
    private AutoResizeTextView titleText;
    /**
     * Limit handed both to the editor and to the image picker. onCreate lowers it to 1 for the
     * single-image kinds before initViews passes it to the editor, so the order of those two steps
     * matters.
     */
    private int maxImageCount = 9;
    //是否私密
    private boolean isPrivate;

    /**
     * Feeds handleMessage: 114 hides the service tip and 120 opens the image picker. It is only
     * created after initViews, so it is null during view setup.
     */
    private WeakHandler<PostStatusActivity> handler;
    /**
     * Source tag from extra_from. It is sent with the page-show event, hides the topic entry when
     * it equals "httl", and goes to the presenter's setTextOverride before each publish.
     */
    protected String from;
    /** The comment editor's parts: the box that holds the editor, its panel and the full-screen bar. */
    protected View editorContainer;
    protected View editorPanel;
    protected View normalBar;
    protected boolean refused;

    /**
     * Receives the SNBEditor's typing events. A typed @, $ or # opens the user, stock or topic
     * search with hasInputFirstChar true. That flag comes back in the reply extras to insertTag,
     * so the tag can be placed after the character already typed.
     */
    private SNBEditor.InputListener inputListener = new SNBEditor.InputListener() {
        @Override
        public void onSpecialCharInput(char c) {
            switch (c) {
                case '@':
                    startUserSearch(true);
                    break;
                case '$':
                    startStockSearch(true);
                    break;
                case '#':
                    startTopicSearch(true);
                    break;
            }
        }

        @Override
        public void onPaidAskRemoved() {
            ((PostStatusPresenter) presenter).clearPaidAsk();
        }

        @Override
        public void onRequestHideEmotion() {
            // Acts only while the panel is open. The hideEmotionWidget call then repeats the hide
            // and also brings the keyboard back.
            if (emotionWidget.getVisibility() == View.VISIBLE) {
                emotionWidget.setVisibility(View.GONE);
                editorMenu.setEmojiButtonSelected(false);
                hideEmotionWidget();
            }
        }

        @Override
        public void onTextLengthChanged(int length) {
            updateSendButton(length);
            // The character count only matters in repost mode, the one kind where statusActions is
            // made visible.
            if (writeType == 2) {
                statusActions.setCharCount(length);
            }
            onEditorContentLengthChanged(length);
            updateMenus();
        }

        @Override
        public void onSelectionChanged(int length) {
            onEditorSelectionChanged(length);
        }

        @Override
        public void onSelectionChanged(int l, int length) {
            onEditorSelectionChanged(l, length);
            updateSendButton();
        }

        @Override
        public void onLineCountChanged(int lineCount) {
            PostStatusActivity.this.onLineCountChanged(lineCount);
        }

        @Override
        public void onInputChanged(int insertCount, int removeCount) {
            PostStatusActivity.this.onInputChanged(insertCount, removeCount);
        }
    };
    /**
     * Toolbar clicks. Most handlers first close the more-actions menu so it doesn't stay open over
     * the screen they start.
     */
    private SNBEditorMenu.OnMenuClickListener menuListener = new SNBEditorMenu.OnMenuClickListener() {
        @Override
        public void onPayAtClick() {
            moreAction.hideMenu();
            // Only one paid ask is allowed per post. The user search opens in paid mode:
            // extra_type 1, where startUserSearch uses 0. The author to be paid is passed along,
            // and the chosen ask comes back as request 1004.
            if (!((PostStatusPresenter) presenter).hasPaidAsk()) {
                Intent intent = new Intent(PostStatusActivity.this, UserSearchActivity.class);
                intent.putExtra("extra_type", 1);
                intent.putExtra("extra_paid_to_user", ((PostStatusPresenter) presenter).getPaidToUser());
                startActivityForResult(intent, 1004);
            } else {
                ToastUtils.show(R.string.only_select_one_to_pay);
            }
        }

        @Override
        public void onAtClick(boolean checked) {
            moreAction.hideMenu();
            startUserSearch(checked);
            EventTracker.track(new TrackEvent(3100, 8));
        }

        @Override
        public void onStockClick(boolean checked) {
            moreAction.hideMenu();
            startStockSearch(checked);
            EventTracker.track(new TrackEvent(3100, 9));
        }

        @Override
        public void onImageClick() {
            moreAction.hideMenu();
            boolean watermark = AppPreferences.getBoolean(ResourceUtils.getString(R.string.key_water_mark), false);
            // With the watermark preference on, the tip is shown first, and both of its answers
            // still open the picker, so the preference never blocks picking.
            if (watermark) {
                ImageUtil.showWatermarkTip(PostStatusActivity.this, new ImageUtil.WatermarkCallback() {
                    @Override
                    public void onConfirm() {
                        openImagePicker();
                    }

                    @Override
                    public void onCancel() {
                        openImagePicker();
                    }
                });
            } else {
                openImagePicker();
            }
            EventTracker.track(new TrackEvent(3100, 7));

        }

        @Override
        public void onEmojiClick() {
            moreAction.hideMenu();
            // Opening asks the editor to hide the keyboard and shows the panel 100 ms later.
            // Closing goes through hideEmotionWidget, which reopens the keyboard.
            if (emotionWidget.getVisibility() == View.GONE) {
                editor.hideKeyboard();
                editorMenu.setEmojiButtonSelected(true);
                emotionWidget.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showEmotionWidget();
                    }
                }, 100);
                EventTracker.track(new TrackEvent(3100, 10));
            } else {
                hideEmotionWidget();
            }
        }

        @Override
        public void onRepostChecked(boolean checked) {
            ((PostStatusPresenter) presenter).setRetweet(checked);
        }

        @Override
        public void onMoreClick() {
            hideEmotionWidget();
            moreAction.toggleMenu();
        }
    };
    /**
     * Emotion panel taps edit the text at the cursor: insert the chosen emotion or delete one step
     * backward.
     */
    private EmotionWidget.EmotionClickListener emotionListener = new EmotionWidget.EmotionClickListener() {
        @Override
        public void onEmotionClick(String emotion) {
            editor.insertEmotion(emotion);
        }

        @Override
        public void onDeleteClick() {
            editor.deleteBackward();
        }
    };
    /**
     * Cleared on the first cancelled picker or topic reply. That lets checkFinishOnCancel close
     * the screen on that first cancel at most, never on later ones.
     */
    private boolean firstCheck = true;

    @Override
    protected void initAppRouter() {
        // Picks the night or day theme from the app-wide night-mode flag.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            setTheme(R.style.SNB_Theme);
        }
    }

    public static void startRepost(Status status, Context context) {
        context.startActivity(createRepostIntent(status, context));
    }

    /**
     * Builds the repost intent from a status. The reposting status gives the id, the author to
     * pay, the first paid mention and, for a chain, the default quote text. The original status,
     * if any, gives the preview text and image.
     */
    public static Intent createRepostIntent(Status status, Context context) {
        Intent intent = new Intent(context, PostStatusActivity.class);
        intent.putExtra("extra_write_type", 2);
        intent.putExtra("extra_status_id", status.getStatusId());
        intent.putExtra("extra_paid_to_user", status.getUser());
        // Only the first paid mention is carried; it is cast to Parcelable so it fits the extra.
        if (status.getPaidMention() != null && status.getPaidMention().size() > 0)  {
            intent.putExtra("extra_paid_mention", (Parcelable) status.getPaidMention().get(0));
        }
        // When the status is itself a repost, the default text quotes the reposter so the chain
        // continues. For screen name N and description D it is a //@N link tag followed by ":" and
        // D.
        if (status.getRetweetedStatus() != null) {
            String screenName = status.getUser().getScreenName();
            String template = "//<a href=\"/n/" + screenName + "\" target=\"_blank\">@" + screenName + "</a>:";
            intent.putExtra("extra_auto_text", template + status.getDescription());
        }
        // From here on the reposted original, not the reposter, supplies the preview text and
        // image.
        if (status.getRetweetedStatus() != null) {
            status = status.getRetweetedStatus();
        }
        if (status != null) {
            String title;
            // Preview text prefers the topic title, then the title, wrapped in 《》. With no title
            // it takes the topic description, then the description, and 分享图片 when all are empty.
            // E.g. title Foo by user N gives N：《Foo》; %1s is a plain %s with width 1.
            if (TextUtils.isEmpty(status.getTopicTitle())) {
                title = status.getTitle();
            } else {
                title = status.getTopicTitle();
            }
            String desc;
            if (TextUtils.isEmpty(title)) {
                if (TextUtils.isEmpty(status.getTopicDesc())) {
                    desc = status.getDescription();
                } else {
                    desc = status.getTopicDesc();
                }
            } else {
                desc = String.format("《%1s》", title);
            }
            intent.putExtra("extra_origin_text", String.format("%1s：%2s", status.getUser().getScreenName(), TextUtils.isEmpty(desc) ? "分享图片" : desc));
            // Only the first of the comma-separated pictures is used. With a known size it gets an
            // orientation-specific thumbnail, otherwise the custom one. With no picture, the
            // author's profile image from getProfileImageWidth_100 is the preview.
            if (status.getPic() != null && !TextUtils.isEmpty(status.getPic())) {
                String[] pics = status.getPic().split(",");
                if (StatusUtils.hasImageSize(status, 0)) {
                    boolean isLarge = StatusUtils.isLandscape(status, 0);
                    intent.putExtra("extra_origin_image_url", getImageThumbnailUrl(pics[0], isLarge));
                } else {
                    intent.putExtra("extra_origin_image_url", getCustomThumbnailUrl(pics[0]));
                }
            } else {
                intent.putExtra("extra_origin_image_url", status.getUser().getProfileImageWidth_100());
            }
        }
        return intent;
    }

    /**
     * Appends a size suffix to the base URL from StatusUtils.getImageBaseUrl. For base B,
     * landscape gives B!w450x300.jpg and portrait B!h300x450.jpg. An empty input is returned as
     * is.
     */
    private static String getImageThumbnailUrl(String imgUrl, boolean isLarge) {
        if (TextUtils.isEmpty(imgUrl)) {
            return imgUrl;
        }
        String img = StatusUtils.getImageBaseUrl(imgUrl);

        if (isLarge) {
            return img + ("!w" + "450x300" + ".jpg");
        } else {
            return img + ("!h" + "300x450" + ".jpg");
        }
    }

    /**
     * Like getImageThumbnailUrl but with the fixed suffix !custom300.jpg. It falls back to the
     * input URL when no base can be derived, so a non-empty URL is always returned.
     */
    private static String getCustomThumbnailUrl(String imgUrl) {
        if (TextUtils.isEmpty(imgUrl)) {
            return imgUrl;
        }
        String img = StatusUtils.getImageBaseUrl(imgUrl);

        if (TextUtils.isEmpty(img)) {
            return imgUrl;
        }
        return img + ("!" + "custom" + "300" + ".jpg");
    }

    // 在 setContentView 之前调用，供子类扩展
    protected void onPreSetContentView() {
    }

    protected void initExtra() {
    }

    /**
     * Order matters here. ButterKnife.bind must run before initViews, which uses bound views such
     * as selectTopic and editorMenu. writeType and maxImageCount must be set before initViews too,
     * since it branches on the kind and passes the limit to the editor.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        onPreSetContentView();
        setContentView(R.layout.cmy_write_status_new);
        ButterKnife.bind(this);
        initCustomTitle();
        // 类型统一从外界传递进来
        writeType = getIntent().getIntExtra("extra_write_type", 3);
        from = getIntent().getStringExtra("extra_from");
        if (writeType == 1 || writeType == 2
                || writeType == 4 || writeType == 6) {
            maxImageCount = 1;
        }
        initViews();
        setupMiniEditor();
        handler = new WeakHandler<>(this);
        ActivityUtil.setup(this, false);

        // These flags let a caller open the picker or topic search at once. If the user cancels
        // that first screen on an empty editor, checkFinishOnCancel closes this activity.
        if (getIntent().getBooleanExtra("extra_pick_image", false)) {
            openImagePicker();
        }

        if (getIntent().getBooleanExtra("extra_post_topic", false)) {
            startTopicSearch(false);
        }
        trackEntry();
    }


    public void trackPageShow() {
        TrackEvent trackEvent = new TrackEvent(3100, 0);
        trackEvent.addProperty("type", "status");
        trackEvent.addProperty("from", from);
        EventTracker.track(trackEvent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateMenus();
    }

    /**
     * Each call builds a fresh presenter through createPresenter, which subclasses can override to
     * supply their own.
     */
    @Override
    public Presenter getPresenter() {
        return createPresenter();
    }

    protected void initViews() {
        rootView = (ViewGroup) findViewById(R.id.root_view);
        actionBar = (RelativeLayout) findViewById(R.id.rl_write_status_action_bar);
        payToAnswerHint = (TextView) findViewById(R.id.tv_pay_to_answer_hint);
        animLayout = (RelativeLayout) findViewById(R.id.rl_anim_layout);
        payToAnswerLayout = (RelativeLayout) findViewById(R.id.rl_pay_to_answer_hint_layout);
        backButton = findViewById(R.id.rl_action_back);
        sendButton = (TextView) findViewById(R.id.tv_action_send);
        titleText = (AutoResizeTextView) findViewById(R.id.tv_action_bar_title_1);
        titleBar = (LinearLayout) findViewById(R.id.action_bar_title);
        // The comment-editor aliases simply point at the root, the animated layout and the action
        // bar of this full editor, so the subclass hooks have views to work on.
        editorContainer = rootView; editorPanel = animLayout; normalBar = actionBar;

        editor = (SNBEditor) findViewById(R.id.editor);
        editor.setMaxImageCount(maxImageCount);
        editor.initEditor();
        backButton.setOnClickListener(this::onBackClick);
        sendButton.setOnClickListener(this::onSendClick);
        payToAnswerHint.setOnClickListener(this::onPayHintClick);
        editor.setInputListener(inputListener);

        // Repost mode hides the topic entry, shows the char-count bar, lets a tap toggle the
        // keyboard and sets up repost mode. Every other kind gets the topic entry, post mode and
        // the editor's initContent.
        if (writeType == 2) {
            selectTopic.setVisibility(View.GONE);
            statusActions.setVisibility(View.VISIBLE);
            editor.setKeyboardToggleListener(this, this::onKeyboardToggle);
            editor.setupRepostMode();
        } else {
            selectTopic.setOnClickListener(this::onSelectTopicClick);
            statusActions.setVisibility(View.GONE);
            editor.setupPostMode();
            editor.initContent();
        }

        // 来源为 httl 时隐藏话题入口
        if ("httl".equals(from)) {
            selectTopic.setVisibility(View.GONE);
        }
        editorMenu.setOnMenuClickListener(menuListener);
        editorMenu.setBackgroundColor(ResourceUtils.getThemeColor(R.attr.attr_tool_bar_bg, this));
        initMenu();
        textStyleMenu.setAnchorView(editorMenu.getImageButton());
        emotionWidget.setEmotionClickListener(emotionListener);

        // Runs last so a shared image goes into an editor that is already set up.
        handleSendIntent();
    }

    private void onBackClick(View v) {
        editor.hideKeyboard();
        onBackPressed();
    }

    private void onSendClick(View v) {
        TrackEvent event = new TrackEvent(3100, 12);
        event.addProperty("form", "full");
        event.addProperty("type", getWriteTypeName());
        EventTracker.track(event);
        publishPost();
    }

    private void onPayHintClick(View v) {
        showPopupMenu();
    }

    /**
     * Toggles the soft keyboard based on whether DisplayUtils reports it shown right now.
     */
    private void onKeyboardToggle(View v) {
        if (DisplayUtils.isKeyboardShown(this)) {
            editor.hideKeyboard();
        } else {
            editor.showKeyboard();
        }
    }

    private void onSelectTopicClick(View v) {
        startTopicSearch(false);
    }

    /**
     * 显示或隐藏Editor工具栏
     */
    protected void updateMenus() {
        // The more button shows for signed-in users or when the privacy switch applies, which is
        // only for kinds 3 and 5 without an answerable paid question. E.g. a signed-out user on
        // kind 3 still gets it, with privacy. presenter may be null on early calls, so answerable
        // then falls back to false.
        boolean signedIn = UserRepository.getInstance().getUserId() > 0;
        boolean answerable = presenter != null && ((PostStatusPresenter) presenter).isPaidAnswerable();
        boolean shouldShowPrivacy = (writeType == 3 || writeType == 5) && !answerable;
        if (signedIn || shouldShowPrivacy) {
            editorMenu.showMore();
            moreAction.setOnPrivacyStateChangeListener(this::onPrivacyChanged);
            moreAction.setShowPrivacy(shouldShowPrivacy);
            moreAction.setAnchorView(editorMenu.getMoreButton());
            // Posted so the draft tip is placed after the more button has been laid out and has a
            // screen position.
            moreAction.post(this::showDraftTipForMore);
        } else {
            editorMenu.hideMore();
        }
    }

    private void showDraftTipForMore() {
        showDraftTip(editorMenu.getMoreButton());
    }

    /**
     * Shows the draft-box tip once, while the preference flag stays unset, and hides it after 3
     * seconds. The right margin centers it on the anchor. Screen 1080, anchor x 900, width 96 and
     * dp2px(27) of 81 give 1080 - 900 - 48 - 81 = 51; width / 2 is integer division.
     */
    private void showDraftTip(View anchor) {
        if (anchor.getVisibility() == View.GONE) {
            return;
        }
        if (PreferenceUtils.getBoolean(this, "show_editor_draft_tip", false)) {
            return;
        }
        draftBoxTip.setVisibility(View.VISIBLE);
        int[] anchorLoc = new int[2];
        anchor.getLocationOnScreen(anchorLoc);
        int width = anchor.getMeasuredWidth();
        int rightMargin = (int) (DisplayUtils.getScreenWidth(this) - anchorLoc[0] - width / 2 - DisplayUtils.dp2px(27f));
        DisplayUtils.setMargins(draftBoxTip, 0, 0, rightMargin, (int) DisplayUtils.dp2px(44f));
        PreferenceUtils.putBoolean(this, "show_editor_draft_tip", true);
        ThreadUtils.MainThreadScheduler.schedule(this::hideDraftTip, 3000L, TimeUnit.MILLISECONDS);
    }

    private void hideDraftTip() {
        draftBoxTip.setVisibility(View.GONE);
    }

    /**
     * Label for tracking events. Kinds 3 and 5 read 问答 when the presenter holds paid-ask data,
     * else 短贴. Kinds 1 and 6 give 评论, 2 gives 转发, 7 gives 悬赏, and any other kind keeps 短贴.
     */
    public String getWriteTypeName() {
        String writeTypeName = "短贴";
        PaidAskData paidAskData = ((PostStatusPresenter) presenter).getPaidAskData();
        if ((writeType == 3 ||
                writeType == 5)) {
            if (paidAskData != null) {
                writeTypeName= "问答";
             }
        } else {
            switch (writeType) {
                case 1:
                case 6:
                    writeTypeName = "评论";
                    break;
                case 2:
                    writeTypeName = "转发";
                    break;
                case 7:
                    writeTypeName = "悬赏";
                    break;
                default:
            }
        }
        return writeTypeName;
    }
    /**
     * The source tag is handed to the presenter before publish so it applies to this send.
     */
    protected void publishPost() {
        ((PostStatusPresenter) presenter).setTextOverride(from);
        ((PostStatusPresenter) presenter).publish();
    }

    /**
     * 更新“发送”按钮样式
     */
    public void updateSendButton() {
        // Enabled means some trimmed text or an image, or repost mode, which may be sent empty.
        // Each of the two states has a paid variant when the presenter reports an answerable paid
        // question, giving four styles in all.
        int contentLength = getContentText().length();
        int imageCount = getImagePaths().size();

        // 内容为空且非转发时使用不可用样式
        if ((contentLength > 0 || imageCount > 0) || writeType == 2) {
            //可回答的状态
            if (((PostStatusPresenter) presenter).isPaidAnswerable()) {
                StatusUtils.setSendButtonStyle(StatusUtils.SEND_ENABLED_PAID, sendButton, this);
            } else {
                StatusUtils.setSendButtonStyle(StatusUtils.SEND_ENABLED, sendButton, this);
            }
        } else {
            //可回答的状态
            if (((PostStatusPresenter) presenter).isPaidAnswerable()) {
                StatusUtils.setSendButtonStyle(StatusUtils.SEND_DISABLED_PAID, sendButton, this);
            } else {
                StatusUtils.setSendButtonStyle(StatusUtils.SEND_DISABLED, sendButton, this);
            }
        }
    }

    /** Hooks of the comment editor (PostCommentActivity); the full editor keeps its own look. */
    protected void initCustomTitle() {
    }

    public void trackEntry() {
        trackPageShow();
    }

    protected void setupMiniEditor() {
    }

    protected void initMenu() {
        updateMenus();
    }

    public void onPublish() {
        publishPost();
    }

    /** Called once the header shows the title, subtitle and paid ask or mention. */
    public void onPaidDataSet(String content, String text, PaidAskData data, PaidMention mention, boolean delay) {
    }

    protected void onLineCountChanged(int lineCount) {
    }

    protected void onInputChanged(int insertCount, int removeCount) {
    }

    protected void onEmotionPanelShown() {
    }

    protected void onEmotionPanelHidden() {
    }

    /** Leaves the mini editor: the full bar and all menu entries come back. */
    protected void expandToFullscreen() {
        updateMenus();
    }

    /**
     * The count is ignored; the style is recomputed from the editor's current content and images.
     */
    protected void updateSendButton(int wordCount) {
        updateSendButton();
    }

    public void onTextSet(String text) {
        editor.setContentText(text);
    }

    protected void setPaidStyle(boolean showPayState) {
        updatePayMode(showPayState);
    }

    protected List<String> getPictures() {
        return getImagePaths();
    }

    protected String getInputText(boolean trim) {
        return getContent(trim);
    }

    protected String getPostType() {
        return getWriteTypeName();
    }

    protected void onEditorSelectionChanged(int count, int end) {
    }

    protected void onEditorSelectionChanged(int start) {
    }

    protected void onEditorContentLengthChanged(int length) {
    }

    protected void showEmotionWidget() {
        emotionWidget.setVisibility(View.VISIBLE);
        onEmotionPanelShown();
    }

    /**
     * Always asks for the keyboard, so calling this while the panel is already hidden still shows
     * the keyboard; the dismissal of the draft dialog relies on that.
     */
    protected void hideEmotionWidget() {
        editor.showKeyboard();
        emotionWidget.setVisibility(View.GONE);
        editorMenu.setEmojiButtonSelected(false);
        onEmotionPanelHidden();
    }

    /**
     * 话题搜索
     */
    public void startTopicSearch(boolean hasInputFirstChar) {
        moreAction.hideMenu();
        Intent intent = new Intent(this, TopicSearchActivity.class);
        intent.putExtra("extra_has_input_first_char", hasInputFirstChar);
        startActivityForResult(intent, 1001);
        EventTracker.track(new TrackEvent(3100, 3));
    }

    /**
     * 用户搜索
     */
    private void startUserSearch(boolean hasInputFirstChar) {
        Intent intent = new Intent(this, UserSearchActivity.class);
        intent.putExtra("extra_type", 0);
        intent.putExtra("extra_has_input_first_char", hasInputFirstChar);
        startActivityForResult(intent, 1002);
    }

    /**
     * 股票搜索
     */
    private void startStockSearch(boolean hasInputFirstChar) {
        Intent intent = new Intent(this, SearchStockCubeActivity.class);
        intent.putExtra("extra_has_input_first_char", hasInputFirstChar);
        startActivityForResult(intent, 1003);
    }

    /**
     * Going private hides the pay entry and puts the theme's private icon on the title. Going
     * public restores the pay entry and clears the icon. isPrivate keeps the choice for
     * isPrivate().
     */
    public void onPrivacyChanged(boolean state) {
        isPrivate = state;
        if (state) {
            editorMenu.hidePay();
            Drawable d = ResourceUtils.resolveThemeDrawable(R.attr.attr_icon_editor_private, getTheme());
            titleText.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        } else {
            editorMenu.showPay();
            titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        EventTracker.track(new TrackEvent(3100, 4));
    }

    /**
     * 设置发布模式
     */
    public void setPublishMode(boolean publishMode) {
        // Publish mode shows the editor buttons and hides the char count. Otherwise the repost
        // button is hidden and the count is shown.
        if (publishMode) {
            editorMenu.showEditorButtons();
            statusActions.setCharCountVisibility(View.INVISIBLE);
        } else {
            editorMenu.hideRepost();
            statusActions.setCharCountVisibility(View.VISIBLE);
        }
    }

    /**
     * Takes one image shared to the app via ACTION_SEND from EXTRA_STREAM. A signed-out user is
     * sent to the splash screen with the task cleared, and this activity finishes. An exception
     * while resolving the stream is logged, and then no image is added.
     */
    private void handleSendIntent() {
        Intent intent = getIntent();
        if (!Intent.ACTION_SEND.equals(intent.getAction())) {
            return;
        }
        if (!AccountManager.getInstance().isLoggedIn()) {
            Intent forwardIntent = new Intent(this, SplashActivity.class);
            forwardIntent.setPackage(getPackageName());
            forwardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(forwardIntent);
            finish();
        }
        try {
            Uri uri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
            String filePath = "";
            if (uri.toString().startsWith("file://")) {
                String sharedPath = uri.toString().substring(7);
                if (!isInAppDataDir(sharedPath)) {
                    filePath = sharedPath;
                }
            } else if (uri.toString().startsWith("content://")) {
                // Content URIs are decoded and saved again as a JPEG in the picture cache, named
                // by the current time in milliseconds, so the editor gets a plain file path.
                filePath = PicUtil.CACHE_PATH + System.currentTimeMillis() + ".JPEG";
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    Bitmap bmpsrc = BitmapFactory.decodeStream(in);
                    PicUtil.saveBitmap(filePath, bmpsrc, 0, false);
                }
            } else {
                // Any other scheme is resolved through the _data column of the first row, with the
                // same data-directory check. The cursor is closed whether or not a row was found.
                final String[] projection = { "_data" };
                final Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        final int columnIndex = cursor.getColumnIndexOrThrow("_data");
                        String dataPath = cursor.getString(columnIndex);
                        if (!TextUtils.isEmpty(dataPath) && !isInAppDataDir(dataPath)) {
                            filePath = dataPath;
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            }
            if (!TextUtils.isEmpty(filePath)) {
                editor.setImages(Arrays.asList(filePath));
            }
        } catch (Exception e) {
            Logger.instance.logException(e);
        }

    }

    /**
     * Compares canonical paths, so ".." segments and links are resolved first. Appending the
     * separator keeps a sibling such as /data/x/appx/f from matching the data directory
     * /data/x/app, while the directory itself still matches.
     */
    private boolean isInAppDataDir(String path) throws IOException {
        String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
        String canonical = new File(path).getCanonicalPath();
        return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
    }

    /**
     * 向编辑框追加文字内容
     */
    public void appendText(CharSequence text, boolean force) {
        // Unless forced, the cursor is moved to the first "//" so typing lands before a quoted
        // repost chain. E.g. "abc//@x" puts the cursor at 3.
        if (!TextUtils.isEmpty(text)) {
            editor.appendText(text.toString(), force);
            if (!force) {
                int pos = text.toString().indexOf("//");
                if (pos != -1) {
                    editor.setSelection(pos);
                }
            }
        } else if (!((PostStatusPresenter) presenter).isPaidAnswerable() && writeType != 2) {
            StatusUtils.setSendButtonStyle(StatusUtils.SEND_DISABLED, sendButton, this);
        }
    }

    /**
     * 向编辑框插入文字内容
     */
    public void insertText(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            editor.insertText(text);
        }
    }

    /**
     * Keeps the repost checkbox and the presenter's retweet flag in step.
     */
    private void setRepostState(boolean state) {
        editorMenu.setRepostChecked(state);
        ((PostStatusPresenter) presenter).setRetweet(state);
    }

    /**
     * 修改Header
     */
    public void updateHeader(String titleStr, String descStr, PaidAskData askData, PaidMention paidMention, boolean isReply) {
        // An empty description shows the one-line title. Otherwise the two-line bar shows the
        // title and the description as subtitle.
        if (TextUtils.isEmpty(descStr)) {
            titleText.setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.GONE);
            titleText.setText(titleStr);
        } else {
            titleText.setVisibility(View.GONE);
            titleBar.setVisibility(View.VISIBLE);
            ((AutoResizeTextView) titleBar.findViewById(R.id.tv_action_bar_title)).setText(titleStr);
            ((TextView) titleBar.findViewById(R.id.tv_action_bar_subtitle)).setText(descStr);
        }
        setRepostState(isReply);
        // A paid ask changes the send label to pay-and-send and hides both the answer-option hint
        // and the pay entry.
        if (askData != null) {
            //付费问答的情况下更新标题
            sendButton.setText(R.string.pay_and_send);
            payToAnswerLayout.setVisibility(View.GONE);
            updatePayMode(false);
            // An ask with no user id and no user name is a reward question. The send button starts
            // in the disabled paid style until text is entered.
            if (askData.getUserId() == 0 && TextUtils.isEmpty(askData.getUserName())) {
                //悬赏提问
                editorMenu.hidePay();
                editor.setHint("请输入悬赏问题");
                StatusUtils.setSendButtonStyle(StatusUtils.SEND_DISABLED_PAID, sendButton, this);
            }
        } else {
            // The signed-in user answering an unanswered paid mention addressed to them gets the
            // answer-option hint. refused is reset to false, repost is forced on and the pay entry
            // is hidden.
            if (paidMention != null && "UNANSWERED".equals(paidMention.getState())
                    && AccountManager.getInstance().getUserId() == paidMention.getUserId()) {
                sendButton.setText(R.string.action_send);
                payToAnswerLayout.setVisibility(View.VISIBLE);
                ((PostStatusPresenter) presenter).setRefused(false);
                editorMenu.hidePay();
                setRepostState(true);
                updatePayMode(false);
                // The answer notes dialog appears only the first time. The preference is set
                // before showing it, so a crash in the dialog won't repeat it.
                if (!AppPreferences.getFirstAnswerPaidQuestion(false)) {
                    //显示回答注意事项
                    AppPreferences.setFirstAnswerPaidQuestion(true);
                    showAnswerPaidHint();
                }
            } else {
                // Plain post: normal send label at 14 sp, default hint and the pay entry shown.
                sendButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                sendButton.setText(R.string.action_send);
                payToAnswerLayout.setVisibility(View.GONE);
                editor.setHint("向大家说说你的看法");
                updatePayMode(true);
            }
        }
        // The hook gets the same header data, with delay false.
        onPaidDataSet(titleStr, descStr, askData, paidMention, false);
    }

    /**
     * Splits a comma list and keeps only paths whose files exist. E.g. "a.jpg,gone.jpg" gives
     * [a.jpg] when only a.jpg exists. An empty string yields no paths, and the editor's images are
     * still replaced by that empty list.
     */
    public void insertImages(String images) {
        String[] urls = images.split(",");
        List<String> selectImagePaths = new ArrayList<>();
        for (String url : urls) {
            if (new File(url).exists()){
                selectImagePaths.add(url);
            }
        }
        editor.setImages(selectImagePaths);
    }

    public String getContentText() {
        return getContent(true);
    }

    /**
     * Optionally trims, then turns each newline into <br />. E.g. "a\nb " with trim gives "a<br
     * />b". A null content is returned as null.
     */
    public String getContent(boolean trim) {
        String content = editor.getContent();
        if (trim & content != null) {
            content = content.trim();
        }
        //将换行替换成<br />
        if (content != null) {
            return content.replaceAll("\n", "<br />");
        }
        return content;
    }

    public int getContentLength() {
        return editor.getContentLength();
    }

    public String getImageName() {
        return editor.getImageName();
    }

    public ArrayList<String> getImagePaths() {
        return editor.getImageFilePathList();
    }

    public void updatePayMode(boolean showPayState) {
        if (showPayState) {
            editorMenu.showPay();
        } else {
            editorMenu.hidePay();
        }
    }

    /**
     * 更改编辑框提示文字
     */
    public void setHints(String richTextHint, String plainTextHint) {
        payToAnswerHint.setText(plainTextHint);
        editor.setHint(richTextHint);
    }

    /**
     * 发送帖子成功后的回显
     */
    public void onStatusPosted(Status status, int taskId, boolean writeStatus) {
        if (writeStatus) {
            Intent intent = new Intent("com.sollenex.android.action.statusPosted");
            intent.putExtra("extra_task_id", taskId);
            intent.putExtra("extra_status", status);
            LocalBroadcastManager.getInstance(AppEngine.getInstance().getContext()).sendBroadcast(intent);
        }
        broadcastResult("success");
    }

    /**
     * Shows the error toast, then reports the literal state "erro" to the JSBridge target and
     * clears the cache.
     */
    public void onPublishError(Throwable error) {
        ToastUtils.showError(error);
        broadcastResult("erro");
    }

    /**
     * Hands the task id back to the caller as RESULT_OK and closes.
     */
    public void finishWithTaskId(int taskId) {
        Intent intent = new Intent();
        intent.putExtra("extra_task_id", taskId);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 跳转支付页面
     */
    public void startPayActivity(Intent intent) {
        startActivityForResult(intent, 1000);
    }

    /**
     * 回复、回答评论成功后回显
     */
    public void onCommentPosted(Comment comment, final Intent payIntent) {
        // Success is reported and the cache cleared first. The pay screen, if any, then starts
        // without a result code, and the answer-complete broadcast follows.
        broadcastResult("success");
        if (payIntent != null) {
            startActivity(payIntent);
        }
        broadcastAnswerComplete(comment);
    }

    public void onPostSuccess() {
        broadcastResult("success");
    }

    /**
     * 显示付费回复tips
     */
    public void showPayTip(String tip) {
        // Places the tip's pointer once the menu has been laid out and hides the tip after 5
        // seconds. The tip text is only used to decide visibility: empty means hidden.
        ImageView downTag = (ImageView) payTip.findViewById(R.id.iv_down_tag);
        editorMenu.post(() -> positionPayTip(downTag, tip));
        payTip.postDelayed(this::hidePayTip, 5000);
        closePayTip.setOnClickListener(this::onPayTipCloseClick);
    }

    private void positionPayTip(ImageView downTag, String tip) {
        // The pointer's left margin is the pay button's position from getPaidLocationWidth less 4
        // dp, so it points at that button.
        int payY = (int) (editorMenu.getPaidLocationWidth() - DisplayUtils.dp2px(4));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) downTag.getLayoutParams();
        params.setMargins(payY, params.topMargin, params.rightMargin, params.bottomMargin);
        downTag.setLayoutParams(params);
        payTip.setVisibility(TextUtils.isEmpty(tip) ? View.GONE  : View.VISIBLE);
    }

    private void hidePayTip() {
        dismissPayTip();
    }

    private void onPayTipCloseClick(View v) {
        dismissPayTip();
    }

    /**
     * Both the timeout and the close button end here, and either one sets the first pay-at-author
     * preference to false.
     */
    private void dismissPayTip() {
        payTip.setVisibility(View.GONE);
        AppPreferences.setFirstPayAtAuthor(false);
    }

    /**
     * 清除编辑缓存，并将发布结果通知给 JSBridge
     */
    private void broadcastResult(String state) {
        // The cache is cleared even when there is no JSBridge extra. With one, a local broadcast
        // on that action carries the state under state_key.
        editor.clearCache();
        String jsBridge = getIntent().getStringExtra("JSBridge");
        if (TextUtils.isEmpty(jsBridge)) {
            return;
        }
        Intent intent = new Intent(jsBridge);
        intent.putExtra("state_key", state);
        LocalBroadcastManager.getInstance(AppEngine.getInstance().getContext()).sendBroadcast(intent);
    }

    /**
     * Unlike onStatusPosted, this sends the action with no task id or status; it follows a
     * successful payment.
     */
    private void broadcastStatusPosted() {
        Intent intent = new Intent();
        intent.setAction("com.sollenex.android.action.statusPosted");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Null comment parts fall back to 0 ids and refused false, so receivers always get all three
     * extras.
     */
    private void broadcastAnswerComplete(Comment comment) {
        Intent intent = new Intent("com.sollenex.android.action.statusAnswerComplete");
        intent.putExtra("extra_status_id", comment!=null && comment.getStatus()!=null ? comment.getStatus().getStatusId() : 0L);
        intent.putExtra("extra_comment_id", comment!=null ? comment.getReplyCommentId() : 0L);
        intent.putExtra("extra_comment_is_refused", comment!=null && comment.isRefused());
        LocalBroadcastManager.getInstance(AppEngine.getInstance().getContext()).sendBroadcast(intent);
    }
    /**
     * editor更新了的回调
     */
    public void onContentChanged(boolean isImage) {
        onEditorContentLengthChanged(editor.getContentLength());
        updateSendButton();
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    /**
     * 显示付费/免费回答选择菜单
     */
    private void showPopupMenu() {
        // An existing popup is dismissed and shown again at the same spot. The first call builds
        // it. The x offset is the hint width less 62 dp and the y offset is 10 dp.
        if (popupWindow != null) {
            popupWindow.dismiss();
        } else {
            initPopupMenu();
        }
        popupWindow.showAsDropDown(payToAnswerHint,
                (int) (payToAnswerHint.getMeasuredWidth() - DisplayUtils.dp2px(62)), (int) DisplayUtils.dp2px(10));
    }

    /**
     * 初始化付费/免费回答选择菜单
     */
    public void initPopupMenu() {
        // Builds the answer-option popup once. The pay option passes false and the free option
        // passes true to selectFreeOrPay. It is focusable and closes on outside touch.
        View contentView = LayoutInflater.from(this).inflate(R.layout.cmy_write_status_popup_menu, null);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView payAnswer = (TextView) contentView.findViewById(R.id.tv_pay_answer);
        TextView freeAnswer = (TextView) contentView.findViewById(R.id.tv_free_answer);
        payAnswer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectFreeOrPay(false, freeAnswer, payAnswer);
            }
        });
        freeAnswer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectFreeOrPay(true, freeAnswer, payAnswer);
            }
        });
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Returning false leaves every touch to the popup's own handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // 设置空背景，使点击外部可关闭弹窗
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap)null));
        // The options are colored here only if free was already chosen. Otherwise the layout's own
        // colors stand until a choice is made.
        if (isFree) {
            setOptionColor(freeAnswer, true);
            setOptionColor(payAnswer, false);
        }
    }

    /**
     * Choosing free sets the presenter's refused flag to true and paid sets it to false. The
     * chosen option gets the gld color and the other the theme's second text color.
     */
    private void selectFreeOrPay(boolean isFreeAnswer, TextView textFreeAnswer, TextView textPayAnswer) {
        isFree = isFreeAnswer;
        ((PostStatusPresenter) presenter).setRefused(isFreeAnswer);
        setOptionColor(textFreeAnswer, isFreeAnswer);
        setOptionColor(textPayAnswer, !isFreeAnswer);
        popupWindow.dismiss();
    }

    private void setOptionColor(TextView textView, boolean isSelected) {
        if (isSelected) {
            textView.setTextColor(ResourceUtils.getColor(R.color.gld));
        } else {
            textView.setTextColor(ResourceUtils.getThemeColor(R.attr.attr_text_level2_color, this));
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Message 120 opens the image picker. Message 114 hides the service tip; onActivityResult
        // schedules it 5 seconds after a service account is picked.
        switch (msg.what) {
            case 120:
                openImagePicker();
                break;
            case 114:
                serviceTipContainer.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Opens the multi-image picker with camera, capped at maxImageCount. The current images are
     * preselected, so the reply under 1005 is the full new set, not just the additions.
     */
    private void openImagePicker() {

        MultiImageSelector.create(PostStatusActivity.this)
                .showCamera(true)
                .count(maxImageCount)
                .multi()
                .origin(getImagePaths())
                .start(PostStatusActivity.this, 1005);
    }

    private void confirmDraftOnBack() {
        // Empty means no trimmed text and no image name, and then the screen just closes.
        // Otherwise the dialog's positive button runs onDiscardDraft, the negative runs
        // onSaveDraft and the neutral only dismisses. Every dismissal ends in hideEmotionWidget.
        if (TextUtils.isEmpty(getContentText())
                && TextUtils.isEmpty(getImageName())) {
            finish();
        } else {
            MaterialDialog dialog = new MaterialDialog.Builder(this)
                    .title(R.string.draft_box)
                    .content(R.string.tips_save_draft)
                    .positiveText(R.string.save_draft)
                    .negativeText(R.string.no_save_draft)
                    .neutralText(R.string.cancel)
                    .onPositive(this::onDiscardDraft)
                    .onNegative(this::onSaveDraft)
                    .show();
            dialog.setOnDismissListener(di -> PostStatusActivity.this.onDraftDialogDismiss(di));
        }
    }

    /**
     * Calls the presenter's saveDraft(false), reports cancel to the JSBridge target and closes.
     */
    private void onDiscardDraft(MaterialDialog dialog, DialogAction which) {
        ((PostStatusPresenter) presenter).saveDraft(false);
        dialog.dismiss();
        broadcastCancel();
        finish();
    }

    /**
     * Reports cancel, clears the editor's cached content and closes.
     */
    private void onSaveDraft(MaterialDialog dialog, DialogAction which) {
        broadcastCancel();
        editor.clearCache();
        dialog.dismiss();
        finish();
    }

    private void onDraftDialogDismiss(DialogInterface dialog) {
        hideEmotionWidget();
    }

    /**
     * Sends "cancel" under state_key only when a JSBridge action was given; unlike broadcastResult
     * it leaves the cache alone.
     */
    private void broadcastCancel() {
        String jsBridge = getIntent().getStringExtra("JSBridge");
        if (TextUtils.isEmpty(jsBridge)) {
            return;
        }
        Intent intent = new Intent(jsBridge);
        intent.putExtra("state_key", "cancel");
        LocalBroadcastManager.getInstance(AppEngine.getInstance().getContext()).sendBroadcast(intent);
    }

    /**
     * Shows the paid-answer notes in a dialog 90% of the display width, e.g. 972 px on a 1080-px
     * display, closed by its OK text.
     */
    private void showAnswerPaidHint() {
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
        LayoutInflater inflater = getLayoutInflater();
        View answerHintDialog = inflater.inflate(R.layout.dialog_answer_paid_hint, null);
        dialog.setContentView(answerHintDialog);
        TextView tvOk = (TextView) answerHintDialog.findViewById(R.id.tv_ok);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Window dialogWindow = dialog.getWindow();
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (display.getWidth() * 0.9); // 宽度设置为屏幕的0.9
        dialogWindow.setAttributes(p);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Before the editor exists there is nothing to check, so normal back handling runs.
        if (editor == null) {
            super.onBackPressed();
            return;
        }
        // Unlike confirmDraftOnBack, this checks the image path list, not the image name; an empty
        // editor closes with a cancel report.
        boolean isEmpty = TextUtils.isEmpty(getContentText())
                && getImagePaths().size() == 0;
        if (isEmpty) {
            broadcastCancel();
            super.onBackPressed();
        } else {
            confirmDraftOnBack();
        }
    }

    /**
     * Shows the tip for a service account. The close icon hides it; tapping the tip hides it only
     * when ServiceAccountUtils.openService returns true.
     */
    public void showServiceTip(final String symbol) {
        serviceTipContainer.setVisibility(View.VISIBLE);
        serviceTipText.setText(getString(R.string.tip_to_service, symbol));
        serviceCloseTipIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serviceTipContainer.setVisibility(View.GONE);
            }
        });

        serviceTipContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ServiceAccountUtils.openService(PostStatusActivity.this, symbol)) {
                    serviceTipContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancel or an empty reply is only acted on for the first picker or topic cancel.
        if (resultCode != Activity.RESULT_OK || data == null) {
            checkFinishOnCancel(requestCode);
        } else {
            switch (requestCode) {
                case 1000: // 返回的付款操作的结果
                    // A failed payment saves the editor cache so the draft can be sent again.
                    boolean result = data.getBooleanExtra("result_pay_state", false);
                    if (result) {
                        broadcastStatusPosted();
                        editor.clearCache();
                        finish();
                    } else {
                        editor.saveCache();
                    }
                    break;
                case 1004:
                    PaidAskData askData = data.getParcelableExtra("extra_paid_ask_data");
                    ((PostStatusPresenter) presenter).setPaidAskData(askData);
                    break;
                case 1002:
                    String userScreenName = data.getStringExtra("extra_select");
                    editor.insertTag(userScreenName, data.getBooleanExtra("extra_has_input_first_char", false));
                    // A service account pick shows its tip for 5 seconds. The pending hide is
                    // removed first, so a second pick restarts the timer.
                    if (ServiceAccountUtils.isServiceAccount(userScreenName)) {
                        // show service content tip
                        showServiceTip(ServiceAccountUtils.getServiceName(userScreenName));
                        handler.removeMessages(114);
                        handler.sendEmptyMessageDelayed(114, 5000);
                    }
                    break;
                case 1003:
                    Stock stock = data.getParcelableExtra("extra_stock");
                    // Inserted as a $name(symbol)$ tag, e.g. name Foo and symbol ABC give
                    // $Foo(ABC)$.
                    String stockResult = String.format(Locale.CHINA, "$%s(%s)$", stock.getName(), stock.getSymbol());
                    editor.insertTag(stockResult, data.getBooleanExtra("extra_has_input_first_char", false));
                    break;
                case 1001:
                    // The case has no break, so after a topic is inserted, control falls into the
                    // image case. That case reads select_result from the same reply.
                    String topic = data.getStringExtra("result_keyword");
                    if (!TextUtils.isEmpty(topic)) {
                        editor.insertTag(topic, data.getBooleanExtra("extra_has_input_first_char", false));
                    }
                    // 话题结果同样检查图片选择结果
                case 1005:
                    // this request code is from photoPicker
                    List<String> resultImages = data.getStringArrayListExtra("select_result");
                    // Only a non-empty list replaces the images. More than one image hides the
                    // keyboard shortly after.
                    if (resultImages != null && resultImages.size() > 0) {
                        editor.setImages(resultImages);
                        if (resultImages.size() > 1) {
                            hideKeyboardDelayed();
                        }
                    }
                    break;
                case 1006:
                    // Replaces the images only when the count changed, yet still hides the
                    // keyboard for more than one image.
                    List<String> selectedImages = (List<String>) data.getSerializableExtra("outputList");
                    if (selectedImages.size() != editor.getImageFilePathList().size()) {
                        editor.setImages(selectedImages);
                    }
                    if (selectedImages.size() > 1) {
                        hideKeyboardDelayed();
                    }
                    break;
            }
        }
        // The base class receives every result, handled or cancelled.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void checkFinishOnCancel(int requestCode) {
        // Only the first cancel from the picker (1005) or the topic search (1001) counts. It
        // closes the screen only if it was launched to open one of them at start and both images
        // and text are still empty.
        boolean fromPickerOrTopic = 1005 == requestCode || 1001 == requestCode;
        boolean fromCamera = getIntent().getBooleanExtra("extra_pick_image", false) || getIntent().getBooleanExtra("extra_post_topic", false) ;
        if (fromPickerOrTopic && firstCheck) {
            firstCheck = false;
            // 从拍照取消或选择话题跳转进入的 PostStatusActivity 在第一次返回时，取消编辑
            if (TextUtils.isEmpty(editor.getImageName()) && TextUtils.isEmpty(getContentText()) && fromCamera) {
                finish();
            }
        }
    }

    private void hideKeyboardDelayed() {
        // Hides the soft keyboard for the focused view after 10 ms on the background scheduler.
        // Nothing happens when no view has focus.
        ThreadUtils.BackgroundScheduler.schedule(new Action0() {
            @Override
            public void call() {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
            }
        }, 10L, TimeUnit.MILLISECONDS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each pause writes the editor's content to its cache, so the draft survives leaving the
        // screen.
        if (editor != null) {
            editor.saveCache();
        }
    }

    //*******************Presenter*********************/
    public PostStatusPresenter createPresenter() {
        return new PostStatusPresenter(this);
    }

    /**
     * Shows the message through ErrorDialogHelper with this activity as its context.
     */
    public void showError(String errMsg) {
        ErrorDialogHelper.showMessage(errMsg, this);
    }

}
