/*
 * Presenter for a compose screen that writes plain statuses, comments, reposts, paid questions,
 * paid answers and reward offers, with writeType choosing the mode. start() fills its fields
 * either from the launching Intent's extras or from a saved Draft, and then updateView() pushes
 * the title, hint, header, prefix text and prefilled text into the activity. On send, publish()
 * runs local checks and a server content check, and then dispatchPublish() picks a posting path
 * from writeType and from whether paidAskData or paidMention is set. Paid paths build an Intent
 * for the activity's pay screen instead of posting directly. Image uploads are turned into HTML
 * img markup that is appended to the post text, and a failed plain status is saved as a draft.
 */
package com.sollenex.android.community.presenter;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AccountGate;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.base.util.ErrorDialogHelper;
import com.sollenex.gear.common.util.AssetUtils;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.StatusUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.model.PhotoUploadResult;
import com.sollenex.android.common.splash.SplashActivity;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.community.PostStatusActivity;
import com.sollenex.android.community.contract.PostStatusContract;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Draft;
import com.sollenex.android.community.model.PaidAskData;
import com.sollenex.android.community.model.PaidMention;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.widget.CommonActionResultActivity;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountManager;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class PostStatusPresenter implements PostStatusContract {

    /**
     * Mode selector read throughout. In dispatchPublish, 3 and 5 post a status or question, 1 and
     * 6 post comment-style replies, 2 reposts and 7 posts a reward offer; 4 only changes the title
     * in updateView. The default 3 is used when no extra or draft gives another value.
     */
    private int writeType = 3;
    /**
     * Text to prefill the input with. updateView appends it to the activity and then sets it back
     * to null, so it only holds a value between initialisation and the first updateView.
     */
    private CharSequence autoText;
    private String hintText;
    /**
     * Target status id. It is 0L when the intent has no extra_status_id, and it is read from the
     * draft JSON when restoring.
     */
    private long statusId;
    private Comment comment;
    /**
     * When non-null, publishing goes through the pay screen instead of posting, and
     * dispatchPublish leaves the activity open instead of finishing it.
     */
    private PaidAskData paidAskData;
    private PaidMention paidMention;
    private boolean isRetweet = false;
    private String moduleId;
    private String title;
    private User paidToUser;
    private String cardType;
    private String cardParam;

    private PostStatusActivity activity;
    /**
     * Set only through setRefused. While true, a paid-mention reply is sent as a rejection, and
     * isPaidAnswerable stops reporting the mention as answerable.
     */
    private boolean refused = false;

    /**
     * Forwarded to activity.onStatusPosted after a plain status succeeds.
     */
    private boolean notifyOnSuccess = false;

    /**
     * Holds the last title computed by updateView, so that comment drafts can store the header the
     * user saw.
     */
    private String postTitle;
    /**
     * Captured at the start of dispatchPublish and handed to finishWithTaskId and onStatusPosted.
     */
    private int photoCount = 0;
    /**
     * True when started from a draft. It makes updateView use the generic comment title instead of
     * the intent's extra_comment_somebody text.
     */
    private boolean fromDraft = false;

    /**
     * Carried only into repost drafts by saveDraft, so a restored repost can show what it quotes.
     */
    private String originText;
    private String originImageUrl;

    public PostStatusPresenter(PostStatusActivity activity) {
        this.activity = activity;
    }


    @Override
    public void start() {
        // The draft path is taken only when the flag is set and a Draft parcel is present; a
        // flagged intent without a draft falls back to plain intent parsing.
        fromDraft = activity.getIntent().getBooleanExtra("extra_is_from_draft", false);
        Draft draft = (Draft) activity.getIntent().getParcelableExtra("extra_draft");
        if (fromDraft && draft != null) {
            initFromDraft(draft);
        } else {
            initFromIntent();
        }
    }

    @Override
    public void destroy() {
    }

    /**
     * Reads every compose setting from the launching Intent, and only then calls updateView, so
     * the header is built from a complete state.
     */
    public void initFromIntent() {
        autoText = activity.getIntent().getCharSequenceExtra("extra_auto_text");
        hintText = activity.getIntent().getStringExtra("extra_hint_text");
        title = activity.getIntent().getStringExtra("extra_title_text");

        cardParam = activity.getIntent().getStringExtra("extra_card_param");
        cardType = activity.getIntent().getStringExtra("extra_card_type");

        paidMention = activity.getIntent().getParcelableExtra("extra_paid_mention");
        paidAskData = activity.getIntent().getParcelableExtra("extra_paid_ask_data");

        statusId = activity.getIntent().getLongExtra("extra_status_id", 0L);
        comment = (Comment) activity.getIntent().getParcelableExtra("extra_comment");
        moduleId = activity.getIntent().getStringExtra("extra_module_id");
        paidToUser = activity.getIntent().getParcelableExtra("extra_paid_to_user");
        isRetweet = activity.getIntent().getBooleanExtra("extra_isretweet", false);
        notifyOnSuccess = activity.getIntent().getBooleanExtra("extra_notify_post_success", false);

        // handleSendIntent runs after extra_auto_text is read, because a system share may append
        // to autoText or replace it. A share forces the plain status type 3 whatever
        // extra_write_type says.
        if (handleSendIntent(activity.getIntent())) {
            writeType = 3;
        } else {
            writeType = activity.getIntent().getIntExtra("extra_write_type", 3);
        }

        originText = activity.getIntent().getStringExtra("extra_origin_text");
        originImageUrl = activity.getIntent().getStringExtra("extra_origin_image_url");

        updateView();
    }

    /**
     * Restores compose state from a Draft. Title, type and origin fields are on the Draft itself,
     * while the remaining state is a JSON object stored in the draft's text.
     */
    public void initFromDraft(Draft draft) {
        postTitle = draft.getTitle();
        writeType = draft.getType();

        originText = draft.getOriginText();
        originImageUrl = draft.getOriginImageUrl();

        // The draft text must be a JSON object; every later lookup reads keys from this one
        // object.
        JsonObject stateObj = GsonProvider.getGson().fromJson(draft.getText(), JsonObject.class);
        statusId = JsonUtils.getLong(stateObj, "status_id");

        String paidMentionJSON = JsonUtils.getString(stateObj, "paid_mention");
        if (!TextUtils.isEmpty(paidMentionJSON)) {
            paidMention = GsonProvider.getGson().fromJson(paidMentionJSON, PaidMention.class);
        }

        String paidAskJSON = JsonUtils.getString(stateObj, "");
        if (!TextUtils.isEmpty(paidAskJSON)) {
            paidAskData = GsonProvider.getGson().fromJson(
                    paidAskJSON,
                    PaidAskData.class);
            // A restored paid ask whose user id is 0L reopens as type 7, the reward-offer path,
            // overriding the type stored in the draft.
            if (paidAskData.getUserId() == 0L) {
                writeType = 7;
            }
        }

        boolean isPrivateStatus = JsonUtils.getBoolean(stateObj, "status_is_private", false);
        // Privacy is pushed to the activity here, before updateView runs.
        activity.onPrivacyChanged(isPrivateStatus);

        // Only the comment id is restored, so comment.getUser() is null afterwards and updateView
        // falls through to its paid-mention or generic comment title branches.
        if (writeType == 1 || writeType == 6) {
            comment = new Comment();
            comment.setId(JsonUtils.getLong(stateObj, "comment_id"));
            isRetweet = JsonUtils.getBoolean(stateObj, "is_repost", false);
        }
        autoText = JsonUtils.getString(stateObj, "draft_text");

        updateView();

        // Images are inserted after updateView has appended the restored text.
        if (!TextUtils.isEmpty(draft.getImageName())) {
            activity.insertImages(draft.getImageName());
        }
    }

    /**
     * Builds the header title and hint for the current writeType and stores the title in
     * postTitle. It also inserts any paid prefix, appends the pending autoText and may show the
     * pay tip. It is called again by the setPaidAskData methods, which is safe for autoText
     * because that field is cleared after the first append.
     */
    private void updateView() {
        String title = null;
        String hint = null;
        // Types 1 and 6 are tested first, so these two comment modes always take this branch.
        if (writeType == 1 || writeType == 6) {
            if (comment != null && comment.getUser() != null) {
                title = String.format(ResourceUtils.getString(R.string.comment_add_prefix), comment.getUser().getScreenName());
            } else if (paidMention != null) {
                title = "";
                if (fromDraft) {
                    title = ResourceUtils.getString(R.string.comment);
                } else {
                    title += activity.getIntent().getStringExtra("extra_comment_somebody");
                }
            } else {
                String toUserName = activity.getIntent().getStringExtra("extra_comment_somebody");
                title = ResourceUtils.getString(R.string.comment);
                if (!TextUtils.isEmpty(toUserName)) {
                    // A target name containing "(" gets the generic publish_comment title instead
                    // of having the name appended.
                    if (toUserName.contains("(")) {
                        title = ResourceUtils.getString(R.string.publish_comment);
                    } else {
                        title += toUserName;
                    }

                }

            }
            // Comment privacy is read from the intent even when restoring a draft. A private
            // status turns off both public publish mode and pay mode.
            boolean isPrivate = activity.getIntent().getBooleanExtra("extra_status_is_private", false);
            activity.setPublishMode(!isPrivate);
            activity.updatePayMode(!isPrivate);
        } else if (writeType == 2) {
            hint = null;
            title = ResourceUtils.getString(R.string.share_to_snowball);
            // Reposts always switch public publish mode off.
            activity.setPublishMode(false);
        } else if (writeType == 4) {
            title = ResourceUtils.getString(R.string.answer_question);
        } else if (writeType == 7) {
            title = ResourceUtils.getString(R.string.offer_reward_question);
            if (paidAskData != null) {
                hint = String.format(Locale.CHINA,
                        "",
                        paidAskData.getAmount());
            }
        } else if (writeType == 6) {
            title = ResourceUtils.getString(R.string.answer_offer_question);
        } else {
            title = ResourceUtils.getString(R.string.write_status);
            if (paidAskData != null) {
                title = "";
            }
        }

        postTitle = title;

        // Type 6 always counts as a retweet, and this happens before the header is drawn so that
        // updateView passes the forced value.
        if (writeType == 6) {
            isRetweet = true;
        }

        activity.updateHeader(title, hint, paidAskData, paidMention, isRetweet);

        // For type 5 the paid prefix is inserted here; setPaidAskData inserts it for the other
        // types and skips type 5 to avoid a second copy.
        if (writeType == 5) {
            if (paidAskData != null && !TextUtils.isEmpty(paidAskData.getUserName())) {
                String prefix = String.format(
                        Locale.CHINA,
                        "",
                        paidAskData.getUserName(),
                        paidAskData.getAmount());
                activity.insertText((CharSequence)prefix);
            }
        }

        // The second argument is false only for reposts.
        activity.appendText(autoText, writeType != 2);
        // Clearing autoText keeps later updateView calls from appending the same text again.
        autoText = null;

        // The pay tip needs all of these: a comment mode, the first-pay preference (default true),
        // no paid mention, and a target user with a screen name and a positive id that is not the
        // signed-in user.
        if ((writeType == 1 || writeType == 6) &&
                AppPreferences.getFirstPayAtAuthor(true) &&
                paidMention == null &&
                paidToUser != null &&
                !TextUtils.isEmpty(paidToUser.getScreenName()) &&
                paidToUser.getUserId() != AccountManager.getInstance().getUserId() &&
                paidToUser.getUserId() > 0) {
            activity.showPayTip(paidToUser.getScreenName());
        }
    }

    /**
     * Switches a paid-mention reply between accepting and rejecting the payment, and updates the
     * send button text, the hint and pay mode to match.
     */
    public void setRefused(boolean rejected) {
        this.refused = rejected;

        // The mention amount is divided by 100 for display, so 500 shows as 5. Without a mention
        // the amount is 0.
        float amount = paidMention != null ? paidMention.getAmount() / 100f : 0f;

        String hintText = String.format(
                Locale.CHINA,
                "回复成功后将得到对方的红包[¥%s]",
                NumberFormatUtil.format(amount));

        String sendButtonText = ResourceUtils.getString(R.string.paid_answer_hint);

        if (rejected) {
            hintText = String.format(
                    Locale.CHINA,
                    "拒绝收取红包,并退还给对方");

            sendButtonText = ResourceUtils.getString(R.string.refuse_paid_answer_hint);
        }

        activity.setHints(sendButtonText, hintText);

        // Pay mode is turned on only in the rejecting state.
        activity.updatePayMode(rejected);
    }

    /**
     * Attaches or clears a paid ask. Attaching turns pay mode off and inserts a prefix into the
     * text, while clearing with null turns pay mode back on; both end by redrawing the header.
     */
    public void setPaidAskData(PaidAskData askData) {
        this.paidAskData = askData;

        if (paidAskData != null) {
            activity.updatePayMode(false);
            if (writeType != 5) {
                String prefix = String.format(
                        Locale.CHINA,
                        "",
                        paidAskData.getUserName(),
                        paidAskData.getAmount());
                activity.insertText((CharSequence)prefix);
            }
        } else {
            activity.updatePayMode(true);
        }

        updateView();
    }

    public void setTextOverride(String content) {
        textOverride = content;
    }

    /**
     * With isUpdated true this takes the full path, including pay mode and the prefix insert. With
     * false it only stores the value and redraws, so no text is inserted.
     */
    public void setPaidAskData(PaidAskData askData, boolean isUpdated) {
        if (isUpdated) {
            setPaidAskData(askData);
        } else {
            this.paidAskData = askData;
            updateView();
        }

    }

    /**
     * Thin alias for the two-argument setPaidAskData.
     */
    public void setPaidAskAndRefresh(PaidAskData askData, boolean refresh) {
        setPaidAskData(askData, refresh);
    }

    /**
     * 发送前检查图片，超过10M则取消发送
     */
    private boolean isImageTooLarge() {
        // Only the single image name is measured; the paths from getImagePaths are not checked
        // here.
        if (activity.getImageName() != null && StatusUtils.isImageFile(activity.getImageName())) {
            // The whole file is read into memory to get its size. A null stream counts as not too
            // large.
            ByteArrayOutputStream byteArrayOutputStream = AssetUtils.readToStream(activity.getImageName());
            // The limit is 10 * 1024 * 1024 = 10,485,760 bytes.
            if (byteArrayOutputStream != null && byteArrayOutputStream.size() > 10 * 1024 * 1024) {
                ToastUtils.show("超过10M大小限制");
                return true;
            }
        }
        return false;

    }

    /**
     * Local send gate. It rejects a second tap within 500 ms, a blocked account, empty input that
     * is not a repost, and reposts over 140 characters. Because isFastClick records the time of an
     * accepted tap, every call here counts as a click.
     */
    public boolean canSubmit() {
        if (isFastClick()) {
            return false;   // 不允许重复点击
        }
        if (AccountGate.getInstance().isBlocked()) {
            return false;
        }
        // 输入框没有文本，且不是转发的默认，且没有插入图片，且没有卡片的状态不允许直接提交
        if (!TextUtils.isEmpty(activity.getContentText()) ||
                !TextUtils.isEmpty(activity.getImageName()) ||
                writeType == 2 ||
                activity.getImagePaths().size() > 0) {

            // 转发最多140字
            if (writeType == 2 && activity.getContentLength() > 140) {
                ToastUtils.show(ResourceUtils.getString(R.string.tip_retweet_too_long));
                return false;
            }

            // The tracking event fires on every check that passes while a paid ask is attached,
            // before any send happens.
            if (paidAskData != null) {
                EventTracker.track(new TrackEvent(3100, 2));
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Time of the last accepted tap in milliseconds; 0 means none yet.
     */
    private long lastClickTime = 0L;

    /**
     * Reports a tap as too fast when it comes less than 500 ms after the last accepted tap. For
     * example, accepted taps at 1000 and 1300 give a gap of 300, which is rejected without moving
     * lastClickTime, and a tap at 1600 gives 600, which is accepted and stored. A gap of 0 ms is
     * not treated as a fast tap.
     */
    private boolean isFastClick() {
        long now = System.currentTimeMillis();
        long timeD = now - lastClickTime;
        if (0 < timeD && timeD < 500)
            return true;
        lastClickTime = now;
        return false;
    }

    /**
     * 发送前校验内容时使用的类型
     *
     * @return 类型
     */
    private int getCheckType() {
        // Only types 1 and 2 get their own check types (3 and 2); type 6 comments and all other
        // types send 0.
        if (writeType == 1) {
            return 3;
        } else if (writeType == 2) {
            return 2;
        }
        return 0;
    }

    /**
     * Entry point for sending. It runs canSubmit and the image size check, then asks the server to
     * check the content text. Any response leads to dispatchPublish, whatever its Boolean value,
     * and only an error response shows an error dialog and stops the send.
     */
    public void publish() {
        if (canSubmit()) {
            if (!isImageTooLarge()) {
                ApiManager.getHttpClient().checkPostContent(activity.getContentText(),
                        null,
                        getCheckType(),
                        0L,
                        new ClientCallback<Boolean>(activity) {
                            @Override
                            public void onResponse(Boolean result) {
                                dispatchPublish();
                            }

                            @Override
                            public void onErrorResponse(SNBFClientException exception) {
                                ErrorDialogHelper.showError(exception, activity);
                            }
                        });
            }
        }

    }

    /**
     * Chooses the posting path. Paid cases open the pay screen, and the others post in the
     * background and close the compose screen at once.
     */
    private void dispatchPublish() {
        photoCount = StatusUtils.getPhotoCount();

        if (writeType == 3 || writeType == 5) {

            if (paidAskData == null) {
                postStatus();
            } else {
                postQuestion();
            }

        } else if (writeType == 1 || writeType == 6) {

            // In comment modes a paid ask goes to the pay screen, a paid mention goes to
            // postPaidAnswer, and neither goes to a plain comment.
            if (paidMention != null || paidAskData != null) {

                if (paidAskData != null) {
                    String amount = String.format(
                            Locale.CHINA,
                            "",
                            paidAskData.getAmount() * 100f);

                    // With an attached image, the photo is uploaded first and its file name and
                    // URL are merged into the text before the pay intent is built.
                    if (!TextUtils.isEmpty(activity.getImageName())) {
                        StatusUtils.uploadPhoto(activity,
                                ApiManager.peekInstance().getHttpClient(),
                                activity.getImageName())
                                .subscribe(new Action1<PhotoUploadResult>() {
                                   @Override
                                   public void call(PhotoUploadResult result) {
                                       String text = StatusUtils.buildTextWithImage(activity.getContentText(),
                                               result.getFilename(),
                                               result.getUrl());
                                       Intent intent = StatusUtils.buildPaidAskCommentIntent(
                                               activity,
                                               statusId,
                                               comment != null ? comment.getId() : 0L,
                                               text,
                                               String.valueOf(paidAskData.getUserId()),
                                               amount,
                                               isRetweet ? 1 : 0);

                                        activity.startPayActivity(intent);
                                   }
                               },
                                        new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                            }
                                        });
                    } else {
                        Intent intent = StatusUtils.buildPaidAskCommentIntent(
                                activity,
                                statusId,
                                comment != null ? comment.getId() : 0L,
                                activity.getContentText(),
                                String.valueOf(paidAskData.getUserId()),
                                amount,
                                isRetweet ? 1 : 0);

                        activity.startPayActivity(intent);
                    }
                } else {
                    // These branches set postPaidAnswer's flags as (true, false), (true, true) and
                    // (false, false), in that order. The refused state is tested before the
                    // mention owner check.
                    if (refused) {
                        // 拒绝收取红包
                        postPaidAnswer(true, false);
                    } else if ("UNANSWERED".equals(paidMention.getState()) &&
                            AccountManager.getInstance().getUserId() == paidMention.getUserId()) {
                        // 拒绝收取红包并退款
                        postPaidAnswer(true, true);
                    } else {
                        // 有奖回答
                        postPaidAnswer(false, false);
                    }
                }

            } else {
                postComment();
            }

        } else if (writeType == 2) {
            String content = activity.getContentText();

            // A repost counts as modified only when it has text that differs from autoText.
            boolean isModified = content.length() != 0 &&
                    (autoText == null || !autoText.equals(content));

            // Empty repost text is replaced with the default repost wording after the modified
            // flag is computed, so that default text still counts as unmodified.
            if (content.length() == 0) {
                content = ResourceUtils.getString(R.string.repost);
            }

            if (paidAskData != null) {
                postPaidRepost(content, isModified ? 1 : 0);
            } else {
                postRepost(content, isModified ? 1 : 0);
            }

        } else if (writeType == 7) {

            postOffer();

        }

        // Without a paid ask the activity finishes right away while the post continues
        // asynchronously. A writeType matching none of the branches above, such as 4, posts
        // nothing but still finishes.
        if (paidAskData == null) {
            activity.finishWithTaskId(photoCount);
        }
    }

    public void clearPaidAsk() {
        setPaidAskData(null);
    }

    public User getPaidToUser() {
        return paidToUser;
    }

    /**
     * Handles a system ACTION_SEND share and returns true only for that action. It also reads
     * moduleId again from the same intent.
     */
    private boolean handleSendIntent(Intent intent) {
        String action = intent.getAction();
        moduleId = intent.getStringExtra("extra_module_id");

        if (Intent.ACTION_SEND.equals(action)) {
            // A signed-out user is sent to the splash screen, but parsing still continues and the
            // method still returns true.
            if (!AccountManager.getInstance().isLoggedIn()) {
                activity.finish();
                Intent i = new Intent(activity, SplashActivity.class);
                i.setPackage(activity.getPackageName());
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(i);
            }

            CharSequence subject = intent.getCharSequenceExtra(Intent.EXTRA_SUBJECT);
            CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
            if (!TextUtils.isEmpty(subject)) {
                // A subject replaces any autoText already set from extra_auto_text and is followed
                // by a newline.
                autoText = subject + "\n";
            }
            if (!TextUtils.isEmpty(text)) {
                // The shared text is appended to autoText. With subject "A" and text "B" the
                // result is "A\nB"; with text only, it follows any extra_auto_text value.
                autoText = new StringBuilder().append(autoText == null ? "" : autoText.toString()).append(text).toString();
            }
            return true;
        }
        return false;
    }

    /**
     * Uploads all image paths and emits one string of HTML img markup for them, which callers
     * append to the post text. With no paths it emits an empty string at once.
     */
    public Observable<String> uploadImages() {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> subscriber) {
                if (activity.getImagePaths().size() == 0) {
                    subscriber.onNext("");
                    return;
                }
                Observable<List<PhotoUploadResult>> photoUploadCall =
                        StatusUtils.uploadPhotos(activity,
                                ApiManager.peekInstance().getHttpClient(),
                                activity.getImagePaths());

                photoUploadCall.subscribe(new Action1<List<PhotoUploadResult>>() {
                                               @Override
                                               public void call(List<PhotoUploadResult> photoUploadResults) {
                                                   // Getting fewer upload results than image paths
                                                   // counts as a failure, and it is signalled with a
                                                   // null error.
                                                   if (photoUploadResults.size() < activity.getImagePaths().size()) {
                                                       subscriber.onError(null);
                                                       return;
                                                   }
                                                   StringBuilder builder = new StringBuilder();
                                                   for (PhotoUploadResult uploadResult : photoUploadResults) {
                                                       // Each result adds one tag. A result with URL U and
                                                       // file name F gives <br/><img class="ke_img"
                                                       // src="U/F!custom.jpg" />.
                                                       builder.append(String.format(Locale.CHINA, "<br/><img class=\"ke_img\" src=\"%s/%s!custom.jpg\" />",
                                                               uploadResult.getUrl(),
                                                               uploadResult.getFilename()));
                                                   }
                                                   subscriber.onNext(builder.toString());
                                                   subscriber.onCompleted();
                                               }
                                           },
                                new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable e1) {
                                        subscriber.onError(e1);
                                        subscriber.onCompleted();
                                    }
                                });
            }
        });
    }

    /**
     * Posts a plain status. It broadcasts a start action, uploads images, and then posts the input
     * text with the image markup appended. Broadcasts go through LocalBroadcastManager, so only
     * receivers inside this app process see them.
     */
    private void postStatus() {
        Intent intent = new Intent("com.sollenex.android.intent.action.POST_STATUS_START");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

        uploadImages().subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onNext(String s) {
                StatusUtils.postStatus(activity,
                        ApiManager.peekInstance().getHttpClient(),
                        moduleId,
                        null,
                        activity.getContentText() + s,
                        false,
                        cardType,
                        cardParam,
                        false,
                        false,
                        activity.isPrivate(),
                        null)
                        .subscribe(new Subscriber<Status>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                // A failed post is kept as a draft marked failed, which also turns
                                // on the draft box tip.
                                saveDraft(true);
                                Intent intent = new Intent("com.sollenex.android.intent.action.POST_STATUS_FAILED");
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                            }

                            @Override
                            public void onNext(Status status) {
                                activity.onStatusPosted(status, photoCount, notifyOnSuccess);
                                Intent intent = new Intent("com.sollenex.android.intent.action.POST_STATUS_SUCCESS");
                                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                            }
                        });
            }

            @Override
            public void onError(Throwable throwable) {
                // An image upload failure is handled like a post failure: a failed draft plus the
                // failure broadcast.
                saveDraft(true);
                Intent intent = new Intent("com.sollenex.android.intent.action.POST_STATUS_FAILED");
                LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
            }
        });
    }

    /**
     * Starts a paid question. It enforces a 500-character limit, uploads images, and then opens
     * the pay screen with the question text, the receiver's id and the amount.
     */
    private void postQuestion() {
        String amount = String.format(
                Locale.CHINA,
                "",
                paidAskData.getAmount() * 100f);

        String receiver = String.valueOf(paidAskData.getUserId());

        if (activity.getContentText() != null && activity.getContentLength() > 500) {
            // The limit check returns before showProgress, so no progress indicator is left
            // showing.
            ToastUtils.show("提问不得超过500字，请修改后重新提交");
            return;
        } else {
            activity.showProgress();
        }

        uploadImages().subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                activity.hideProgress();
                ErrorDialogHelper.showMessage(
                        ResourceUtils.getString(R.string.image_upload_failed),
                        activity);
            }

            @Override
            public void onNext(String s) {
                // The pay screen is opened only if the activity is still alive when the upload
                // finishes.
                if (activity.isAlive()) {
                    activity.hideProgress();
                    Intent intent = StatusUtils.buildPaidQuestionIntent(
                            activity,
                            activity.getContentText() + s,
                            receiver,
                            amount);

                    activity.startPayActivity(intent);
                }
            }
        });
    }

    private String textOverride;

    /**
     * Posts a plain comment or reply with the single attached image. A null second argument to
     * onCommentPosted means no follow-up screen is opened.
     */
    private void postComment() {
        String text = activity.getContentText();

        StatusUtils.postComment(activity,
                ApiManager.peekInstance().getHttpClient(),
                statusId,
                comment,
                text,
                isRetweet,
                activity.getImageName())
                .subscribe(new Subscriber<Comment>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        activity.onPublishError(throwable);
                    }

                    @Override
                    public void onNext(Comment comment) {
                        activity.onCommentPosted(comment, null);
                    }
                });
    }

    /**
     * Posts a reply to a paid mention. isRejected declines the payment, and needRefound also opens
     * a result screen showing the mention amount.
     */
    private void postPaidAnswer(boolean isRejected, boolean needRefound) {

        StatusUtils.postPaidAnswer(activity,
                ApiManager.peekInstance().getHttpClient(),
                statusId,
                comment,
                activity.getContentText(),
                isRetweet,
                activity.getImageName(),
                true,
                isRejected,
                comment != null && comment.getId() != 0 ? "COMMENT" : "STATUS",
                needRefound)
                .subscribe(new Subscriber<Comment>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        activity.onPublishError(throwable);
                    }

                    @Override
                    public void onNext(Comment comment) {
                        Intent intent = null;
                        if (needRefound) {
                            intent = new Intent(activity, CommonActionResultActivity.class);
                            intent.putExtra(
                                    "extra_amount",
                                    paidMention != null ? (long) paidMention.getAmount() : 0L);
                            intent.putExtra("extra_from", 1);
                        }

                        activity.onCommentPosted(comment, intent);
                    }
                });
    }

    /**
     * Starts a reward offer. The progress indicator is shown before the upload, and the reward pay
     * screen opens with the amount and the text plus image markup.
     */
    private void postOffer() {
        String amount = String.format(
                Locale.CHINA,
                "",
                paidAskData.getAmount() * 100f);

        activity.showProgress();

        uploadImages().subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable throwable) {
                activity.hideProgress();
                ErrorDialogHelper.showMessage(ResourceUtils.getString(R.string.image_upload_failed), activity);
            }

            @Override
            public void onNext(String s) {
                // This liveness check works like the one in postQuestion.
                if (activity.isAlive()) {
                    activity.hideProgress();

                    Intent intent = StatusUtils.buildRewardQuestionIntent(
                            activity,
                            amount,
                            activity.getContentText() + s);

                    activity.startPayActivity(intent);
                }
            }
        });
    }

    /**
     * Sends an unpaid repost of statusId. isModified is the 0/1 flag worked out in
     * dispatchPublish.
     */
    private void postRepost(String content, int isModified) {
        StatusUtils.repost(activity,
                ApiManager.peekInstance().getHttpClient(),
                statusId,
                content,
                isModified,
                activity.getImageName())
                .subscribe(new Subscriber<Status>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        activity.onPublishError(throwable);
                    }

                    @Override
                    public void onNext(Status status) {
                        activity.onPostSuccess();
                    }
                });
    }

    /**
     * Paid repost goes through the pay screen. The image branch builds its text from the current
     * input, not from content, so the default repost wording is used only when there is no image.
     */
    private void postPaidRepost(String content, int isModified) {

        String amount = String.format(
                Locale.CHINA,
                "",
                paidAskData.getAmount() * 100f);

        if (!TextUtils.isEmpty(activity.getImageName())) {
            StatusUtils.uploadPhoto(activity,
                    ApiManager.peekInstance().getHttpClient(),
                    activity.getImageName())
                    .subscribe(new Action1<PhotoUploadResult>() {
                                   @Override
                                   public void call(PhotoUploadResult result) {
                                       String text = StatusUtils.buildTextWithImage(
                                               activity.getContentText(),
                                               result.getFilename(),
                                               result.getUrl());

                                       Intent intent = StatusUtils.buildPaidRepostIntent(
                                               activity,
                                               statusId,
                                               text,
                                               String.valueOf(paidAskData.getUserId()),
                                               amount,
                                               isModified);

                                       activity.startPayActivity(intent);
                                   }
                               },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {

                                }
                            });

        } else {
            Intent intent = StatusUtils.buildPaidRepostIntent(
                    activity,
                    statusId,
                    content,
                    String.valueOf(paidAskData.getUserId()),
                    amount,
                    isModified);

            activity.startPayActivity(intent);
        }
    }

    public void setRetweet(boolean isRetweet) {
        this.isRetweet = isRetweet;
    }

    public boolean hasPaidAsk() {
        return paidAskData != null;
    }

    /**
     * Reports whether the reply carries paid-answer handling. Any paid ask counts. A paid mention
     * counts only when not refused, still UNANSWERED and owned by the signed-in user, which
     * matches the condition dispatchPublish uses.
     */
    public boolean isPaidAnswerable() {
        if (paidAskData != null) {
            return true;
        } else if (paidMention != null && !refused) {
            if ("UNANSWERED".equals(paidMention.getState()) &&
                    AccountManager.getInstance().getUserId() == paidMention.getUserId()) {
                return true;
            }
        }
        return false;
    }

    public PaidAskData getPaidAskData() {
        return paidAskData;
    }

    /**
     * Saves the current input as a draft in one of three shapes, chosen from writeType, and shows
     * a toast. isFailed marks a draft saved because posting failed.
     */
    public void saveDraft(boolean isFailed) {
        // Comment drafts keep the comment, paid mention, computed title and single image name; the
        // other shapes store the joined image paths instead.
        if (writeType == 1 || writeType == 6) {
            StatusUtils.saveCommentDraft(activity,
                    writeType,
                    statusId,
                    comment,
                    activity.getContentText(),
                    isRetweet,
                    paidMention,
                    paidAskData,
                    postTitle,
                    activity.getImageName());
        } else if (writeType == 2) {
            StatusUtils.saveRepostDraft(activity,
                    statusId,
                    activity.getContentText(),
                    paidAskData,
                    NumberFormatUtil.join(activity.getImagePaths(), ""),
                    activity.isPrivate(),
                    originText,
                    originImageUrl);
        } else {
            // Every type other than 1, 2 and 6 is saved as a plain status draft, and no write type
            // is passed here.
            StatusUtils.saveStatusDraft(
                    activity,
                    statusId,
                    activity.getContentText(),
                    paidAskData,
                    NumberFormatUtil.join(activity.getImagePaths(), ""),
                    activity.isPrivate());
        }

        if (isFailed) {
            // Only drafts saved after a failure switch on the draft box tip.
            AppPreferences.setShowDraftBoxTip(true);  // 草稿箱提示
            ToastUtils.show(R.string.failed_save_to_draft);
        } else {
            ToastUtils.show(R.string.already_save_to_draft);
        }
    }

    public long getStatusId() {
        return statusId;
    }

    public Comment getComment() {
        return comment;
    }
}
