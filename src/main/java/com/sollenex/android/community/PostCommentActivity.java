/*
 * Runs the comment and reply editor, which opens as a compact "mini" sheet and can expand to the
 * full editor of PostStatusActivity. In onStart it sets the hint and restores any cached draft
 * that matches the reply target or status. While miniMode is true, the callbacks for line count,
 * input, and the emotion panel resize editorContainer by hand. savedLineCount and extraHeight
 * carry state between those callbacks. Drafts live as a JSON array of Comment in AppPreferences:
 * leaving with back saves one through fillComment, and publishing removes the matching entry
 * first. expandToFullscreen clears miniMode for good and animates the sheet to full height.
 */
package com.sollenex.android.community;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.R;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.base.util.CommentNavigator;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.commonui.utils.StatusBarHelper;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.PaidAskData;
import com.sollenex.android.community.model.PaidMention;
import com.sollenex.android.community.presenter.PostStatusPresenter;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.gear.account.AccountManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class PostCommentActivity extends PostStatusActivity {

    @BindView(R.id.mini_editor_bg)
    View miniEditorBackground;

    @BindView(R.id.editor_shadow)
    View editorShadowView;

    @BindView(R.id.mini_actions)
    View miniActions;

    @BindView(R.id.enter_fullscreen)
    ImageView enterFullscreen;

    @BindView(R.id.send_comment)
    TextView sendComment;

    @BindView(R.id.root_container)
    View rootContainer;

    @BindView(R.id.editor_wrapper)
    View editorWrapper;

    /**
     * True until expandToFullscreen runs. Every mini-mode resize handler and onTextSet checks it.
     */
    private boolean miniMode = true;

    /**
     * The line count the editor height was last sized for. It starts at 1, a single line in the
     * 134dp mini editor.
     */
    private int savedLineCount = 1;

    /**
     * Height that onInputChanged added on a pure insert, or 0. A nonzero value lowers the
     * threshold in onLineCountChanged from 3 lines to 1.
     */
    int extraHeight = 0;

    @Override
    protected boolean supportsSwipeBack() {
        return false;
    }

    @Override
    protected void initCustomTitle() {
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        StatusBarHelper.setStatusBar(this, true);
    }

    @Override
    public void trackEntry() {
        TrackEvent trackEvent = new TrackEvent(3100, 0);
        trackEvent.put("type", "comment");
        trackEvent.put("from", from);
        EventTracker.track(trackEvent);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // When isRestarted() reports true, neither the hint nor the draft is applied again.
        if (isRestarted()) {
            return;
        }

        if (((PostStatusPresenter)presenter).getComment() != null &&
                ((PostStatusPresenter)presenter).getComment().getUser() != null) {
            editor.setHint(String.format(Locale.CHINA, "回复@%s", ((PostStatusPresenter)presenter).getComment().getUser().getScreenName()));
        } else {
            editor.setHint("说说你的看法...");
        }

        // 评论草稿
        final Comment cached = getCachedComment();

        if (cached != null) {
            // The cached refused flag goes both to this activity and to the presenter, so both
            // agree before a paid-ask draft is reapplied.
            refused = cached.isRefused();

            ((PostStatusPresenter)presenter).setRefused(refused);

            // 付费提问
            if (!TextUtils.isEmpty(cached.getDescription())) {
                // The description field holds PaidAskData serialized as JSON; fillComment writes
                // it the same way.
                PaidAskData data = GsonProvider.INSTANCE.getGson().fromJson(cached.getDescription(), PaidAskData.class);
                ((PostStatusPresenter)presenter).setPaidAskAndRefresh(data, false);
            }

            editor.setContentText(cached.getText());
            // note: 需要等文本设置到 EditText，再获取行数。
            editor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Forces the resize path for long drafts. For 5 lines, savedLineCount becomes
                    // 3, and onLineCountChanged(5) computes a delta of 2, so the editor grows by
                    // two line heights. For 2 lines, savedLineCount stays 1, no branch resizes,
                    // and 2 is just recorded.
                    int lines = editor.getEditTextLineCount();
                    if (lines > 3) {
                        savedLineCount = 3;
                    }
                    onLineCountChanged(lines);
                    // The draft keeps at most one picture, so it is wrapped in a one-element list.
                    if (!TextUtils.isEmpty(cached.getCommentPicture())) {
                        editor.addPictures(Arrays.asList(cached.getCommentPicture()));
                    }
                }
            }, 100);
        }
    }

    @Override
    protected void applyStatusBar(boolean suspend) {
        StatusBarHelper.setStatusBar(this, true);
        StatusBarHelper.setWindowStatusBar(getWindow());
    }

    @Override
    protected void setupMiniEditor() {
        super.setupMiniEditor();
        enterMiniMode();
    }

    @Override
    protected void initMenu() {
        editorMenu.init();
    }

    public void enterMiniMode() {
        // Top padding equal to the status bar height keeps the sheet below the status bar, since
        // the window background is transparent.
        DisplayUtils.setPadding(rootContainer, 0, StatusBarHelper.getStatusBarHeight(this), 0, 0);
        setStatusBarColorSet(true);
        normalBar.setVisibility(View.GONE);
        // 134dp is the base mini height that the line-count and input handlers add to or subtract
        // from.
        setEditorHeight((int)DisplayUtils.dp(134));
        DisplayUtils.setMargins(editorContainer, 0, 0, 0, 0);
        DisplayUtils.setMargins(editorPanel, 10, 0, 10, 0);
        editorShadowView.setVisibility(View.VISIBLE);
        miniEditorBackground.setVisibility(View.VISIBLE);
        miniActions.setVisibility(View.VISIBLE);
        editor.setMiniMode();
        editorMenu.setBackgroundColor(ResourceUtils.getThemeColor(R.attr.attr_bg_color, this));
        selectTopic.setVisibility(View.GONE);
        enterFullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandToFullscreen();
                EventTracker.track(new TrackEvent(3100, 6));
            }
        });
        DisplayUtils.setMargins(editorWrapper, 12, 10, 0, 0);
        sendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enabled state is set by updateSendButton, which disables the button when
                // there is no text and no picture.
                if (sendComment.isEnabled()) {
                    TrackEvent event = new TrackEvent(3100, 12);
                    event.put("form", "mini");
                    event.put("type", getPostType());
                    EventTracker.track(event);

                    onPublish();
                }
            }
        });

        // A tap on the dimmed area outside the sheet counts as back, which saves the draft. After
        // expanding it does nothing.
        rootContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (miniMode) {
                    onBackPressed();
                }
            }
        });
    }

    @Override
    public void onPublish() {
        // The draft is dropped before publishing, so a sent comment is not restored next time.
        removeCachedComment();
        setResult(RESULT_OK);
        ((PostStatusPresenter)presenter).publish();
    }

    @Override
    public void onBackPressed() {
        // The draft is handed off through saveComment before finishing, so the text typed so far
        // goes with it.
        saveComment();
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.default_fade_in, R.anim.push_bottom_out);
    }


    /**
     * Fills the given Comment from the current editor state. A reply gets replyCommentId and no
     * statusId, and a top-level comment gets the reverse. This is the same distinction the cache
     * lookups match on. Only the first picture is kept. The description is left untouched when
     * there is no paid-ask data.
     */
    private void fillComment(Comment cmt) {
        final Comment comment = ((PostStatusPresenter)presenter).getComment();

        if (comment != null) {
            cmt.setReplyCommentId(comment.getId());
        } else {
            cmt.setStatusId(((PostStatusPresenter)presenter).getStatusId());
        }

        cmt.setTimestamp(System.currentTimeMillis());
        cmt.setText(getInputText(false));
        cmt.setRefused(refused);

        if (((PostStatusPresenter)presenter).getPaidAskData() != null) {
            cmt.setDescription(GsonProvider.INSTANCE.getGson().toJson(((PostStatusPresenter)presenter).getPaidAskData()));
        }
        if (getPictures().size() > 0) {
            cmt.setCommentPicture(getPictures().get(0));
        } else {
            cmt.setCommentPicture(null);
        }
    }

    private void removeCachedComment() {
        // The cache is read with a default of "[]", so a missing cache parses as an empty list.
        final String str = AppPreferences.getCommentCache("[]");
        final ArrayList<Comment> comments = GsonProvider.INSTANCE.getGson().fromJson(str, new TypeToken<ArrayList<Comment>>() {
        }.getType());
        int same = -1;

        // Stops at the first entry that matches the current target and removes only that one.
        // Preferences are rewritten only when a match was found.
        for (int i = 0; i < comments.size(); i++) {
            Comment cmt = comments.get(i);
            boolean reply = ((PostStatusPresenter)presenter).getComment() != null;
            // In reply mode an entry matches on a positive replyCommentId equal to the target
            // comment's id. Otherwise it matches on a positive statusId equal to the presenter's
            // status id. Entries with id 0 never match.
            if (reply
                    &&
                    cmt.getReplyCommentId() > 0 &&
                    (((PostStatusPresenter)presenter).getComment() != null &&
                            cmt.getReplyCommentId() == ((PostStatusPresenter)presenter).getComment().getId())) {
                same = i;
                break;
            }

            if (!reply && cmt.getStatusId() > 0 &&
                    cmt.getStatusId() == ((PostStatusPresenter)presenter).getStatusId()) {
                same = i;
                break;
            }
        }

        if (same > -1) {
            comments.remove(same);
            AppPreferences.setCommentCache(GsonProvider.INSTANCE.getGson().toJson(comments));
        }
    }

    private Comment getCachedComment() {
        final String str = AppPreferences.getCommentCache("[]");
        final ArrayList<Comment> comments = GsonProvider.INSTANCE.getGson().fromJson(str, new TypeToken<ArrayList<Comment>>() {
        }.getType());
        return findCachedComment(comments);
    }

    /**
     * The loop does not break, so when several entries match, the last one in the list is
     * returned. Returns null for an empty list or when nothing matches.
     */
    private Comment findCachedComment(ArrayList<Comment> comments) {
        Comment cached = null;

        if (comments.size() > 0) {
            for (Comment cmt : comments) {
                boolean reply = ((PostStatusPresenter)presenter).getComment() != null;
                if (reply
                        &&
                        cmt.getReplyCommentId() > 0
                        &&
                        (((PostStatusPresenter)presenter).getComment() != null &&
                                cmt.getReplyCommentId() == ((PostStatusPresenter)presenter).getComment().getId())) {

                    cached = cmt;
                }

                if ((!reply) && cmt.getStatusId() > 0 &&
                        cmt.getStatusId() == ((PostStatusPresenter)presenter).getStatusId()) {
                    cached = cmt;
                }
            }
        }
        return cached;
    }

    /**
     * Auto save comment
     */
    private void saveComment() {
        // A new Comment is filled from the editor and passed to CommentNavigator.openComment
        // together with this activity.
        final Comment comment = new Comment();
        fillComment(comment);
        CommentNavigator.openComment(comment, PostCommentActivity.this);
    }


    @Override
    public void onPaidDataSet(String content, String text, PaidAskData data, PaidMention mention, boolean delay) {
        super.onPaidDataSet(content, text, data, mention, delay);

        // Only an unanswered paid mention addressed to the signed-in user makes the editor taller,
        // 170dp instead of the mini 134dp.
        if (mention != null && "UNANSWERED".equals(mention.getState())) {
            if (AccountManager.getInstance().getUserId() == mention.getUserId()) {
                setEditorHeight((int) DisplayUtils.dp(170));
            }
        }
    }

    private void setEditorHeight(int height) {
        editorContainer.getLayoutParams().height = height;
        editorContainer.requestLayout();
    }

    @Override
    protected void onLineCountChanged(int lineCount) {
        if (!miniMode) {
            return;
        }

        int lineHeight = editor.getEditTextLineHeight();

        int initLineCount = extraHeight > 0 ? 1 : 3;

        if (lineCount > initLineCount && savedLineCount < lineCount && savedLineCount < 5 ||
                lineCount <= 4 && savedLineCount > lineCount && savedLineCount > initLineCount) { // 增加或删除行
            int delta = lineCount - savedLineCount;
            // Each call moves the height by at most two lines: a jump from 3 to 7 lines grows it
            // by 2 × lineHeight only.
            if (delta > 2) {
                delta = 2;
            }
            if (delta < -2) {
                delta = -2;
            }
            editorContainer.getLayoutParams().height += delta * lineHeight;
            savedLineCount = lineCount;
            editorContainer.requestLayout();

        } else if (lineCount > 4) {            // 行数过多，不知道几行。
            // Beyond 4 lines the count is just recorded without resizing, so the sheet stops
            // growing there.
            savedLineCount = lineCount;
            editorContainer.requestLayout();
        } else { //非 insert 和 delete 文本触发的事件
            savedLineCount = lineCount;
            editorContainer.requestLayout();
        }
    }

    @Override
    protected void onInputChanged(int insertCount, int removeCount) {
        if (!miniMode) {
            return;
        }
        updateSendButton(editor.getContentLength());

        // On a pure insert the container grows by 80dp. While fewer than 3 lines are sized, it
        // grows by editTextHeight + 80dp − 66dp instead; an edit text 40dp tall gives 54dp. The
        // amount is kept in extraHeight, so a later removal can subtract exactly that much.
        int baseHeight = (int)DisplayUtils.dp(80);
        int extraLineHeight = baseHeight;

        if (savedLineCount < 3) {
            extraLineHeight = (int)(editor.getEditTextHeight() + baseHeight - DisplayUtils.dp(66));
        }

        // An edit that both inserts and removes changes no height and leaves extraHeight as it
        // was.
        if (insertCount > 0 && removeCount == 0) {
            editorContainer.getLayoutParams().height += extraLineHeight;
            extraHeight = extraLineHeight;
        } else if (insertCount == 0) {
            // At 1 to 3 lines the removal undoes the last recorded extraHeight, which may be 0. At
            // other counts it takes off the fixed 80dp.
            if (savedLineCount >= 1 && savedLineCount < 4) {
                editorContainer.getLayoutParams().height -= extraHeight;
            } else {
                editorContainer.getLayoutParams().height -= baseHeight;
            }
            extraHeight = 0;
            editor.clearInputHighlight();
        }
        editorContainer.requestLayout();
    }

    @Override
    protected void onEmotionPanelShown() {
        super.onEmotionPanelShown();

        if (!miniMode) {
            return;
        }
        // Adds the panel's layout height to the current measured height, so the sheet grows to
        // make room for the emotion panel.
        editorContainer.getLayoutParams().height = editorContainer.getMeasuredHeight() + emotionWidget.getLayoutParams().height;
        editorContainer.requestLayout();
    }

    @Override
    protected void onEmotionPanelHidden() {
        super.onEmotionPanelHidden();

        if (!miniMode) {
            return;
        }
        // Subtracts the panel's measured height, undoing the growth from onEmotionPanelShown.
        editorContainer.getLayoutParams().height = editorContainer.getMeasuredHeight() - emotionWidget.getMeasuredHeight();
        editorContainer.requestLayout();
    }

    @Override
    protected void expandToFullscreen() {
        // Cleared before super.expandToFullscreen() so that any resize callbacks it triggers are
        // ignored by the mini-mode handlers.
        miniMode = false;
        super.expandToFullscreen();
        DisplayUtils.setMargins(editorPanel, 16, 0, 16, 0);
        normalBar.setVisibility(View.VISIBLE);
        editorShadowView.setVisibility(View.GONE);
        DisplayUtils.setPadding(editorContainer, 0, (int) ResourceUtils.getDimension(R.dimen.custom_action_bar_height), 0, 0);

        setPaidStyle(!((PostStatusPresenter)presenter).isPaidAnswerable());
        DisplayUtils.setMargins(editorWrapper, 0, 0, 0, 0);
        editorMenu.setBackgroundColor(ResourceUtils.getThemeColor(R.attr.attr_tool_bar_bg, this));
        // The target height is the root container's current height. createHeightAnimator then
        // switches the editor to match-parent on the last frame.
        int height = findViewById(R.id.root_container).getHeight();

        // Hidden at once but still measured, so createMiniActionsAnimator can read its width and
        // shrink it to 0, where it becomes GONE.
        miniActions.setVisibility(View.INVISIBLE);

        // All three animators run together; the height animator uses 500ms, and the other two are
        // given 500ms so they finish together.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                createHeightAnimator(height),
                createMiniActionsAnimator(500),
                createBackgroundAnimator(500)
        );

        animatorSet.start();
        editor.setFullMode();
    }

    @Override
    protected void updateSendButton(int wordCount) {
        super.updateSendButton(wordCount);

        // Send stays disabled only when there is no text and no picture; a picture alone is enough
        // to send.
        if (wordCount <= 0 && getPictures().size() <=  0) {
            sendComment.setTypeface(null, Typeface.NORMAL);
            sendComment.setTextColor(ResourceUtils.getThemeColor(R.attr.attr_disabled_text_color, this));
            sendComment.setEnabled(false);
        } else {
            if (((PostStatusPresenter)presenter).isPaidAnswerable()) {
                sendComment.setTextColor(getResources().getColor(R.color.gold_color));
            } else {
                sendComment.setTextColor(getResources().getColor(R.color.blu_level2));
            }
            sendComment.setTypeface(null, Typeface.BOLD);
            sendComment.setEnabled(true);
        }
    }

    @Override
    public void onTextSet(String text) {
        // In mini mode, text pushed through onTextSet is ignored and not passed to the parent
        // editor.
        if (!miniMode) {
            super.onTextSet(text);
        }
    }

    /**
     * 动画
     */
    private ValueAnimator createHeightAnimator(final int height) {
        // Animates editorContainer from its current pixel height to the given height with a
        // decelerating curve.
        ValueAnimator heightChangeAnim = ValueAnimator.ofInt(editorContainer.getHeight(), height);
        heightChangeAnim.setDuration(500);
        heightChangeAnim.setInterpolator(new DecelerateInterpolator());
        heightChangeAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();

                editorContainer.getLayoutParams().height = value;

                // On the final frame the height becomes -1 (MATCH_PARENT), so the full editor
                // follows the parent after later size changes.
                if (value == height) {
                    editorContainer.getLayoutParams().height = -1;
                }

                editorContainer.requestLayout();
            }
        });
        return heightChangeAnim;
    }

    private ValueAnimator createMiniActionsAnimator(int duration) {
        // Shrinks the mini action row's width to 0 and sets it GONE on the last frame, so it no
        // longer takes space in full mode.
        ValueAnimator animator = ValueAnimator.ofInt(miniActions.getWidth(), 0);
        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();

                miniActions.getLayoutParams().width = value;
                miniActions.requestLayout();

                if (value == 0) {
                    miniActions.setVisibility(View.GONE);
                }
            }
        });
        return animator;
    }

    private ValueAnimator createBackgroundAnimator(int duration) {
        // Fades the mini backdrop from opaque to transparent, then sets it GONE so it no longer
        // draws or receives taps.
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);

        animator.setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float)animation.getAnimatedValue();
                miniEditorBackground.setAlpha(alpha);

                if (alpha == 0) {
                    miniEditorBackground.setVisibility(View.GONE);
                }
            }
        });

        return animator;
    }
}
