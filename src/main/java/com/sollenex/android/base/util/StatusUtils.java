package com.sollenex.android.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.rensara.framework.image.BitmapCallback;
import com.rensara.framework.image.ImageLoader;
import com.rensara.framework.image.ImageRequest;
import com.sollenex.android.R;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.http.AdApi;
import com.sollenex.android.base.http.ObservableCallback;
import com.sollenex.android.client.AliveCheck;
import com.sollenex.android.common.model.PhotoUploadResult;
import com.sollenex.android.common.share.ShareFactory;
import com.sollenex.android.community.ShareImageProvider;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.community.StatusDetailActivity;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Draft;
import com.sollenex.android.community.model.PaidAskData;
import com.sollenex.android.community.model.PaidMention;
import com.sollenex.android.data.local.draft.repository.DraftRepository;
import com.sollenex.android.community.model.PicSize;
import com.sollenex.android.community.model.ShareMessage;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.community.model.User;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import rx.Observable;

/**
 * Rules shared by the screens that show statuses and comments: picture addresses and their sized
 * renditions (a "!name.jpg" suffix on the picture's address), the question and answer state a
 * status carries in its type, the source label, and the send button of the editor.
 */
public class StatusUtils {

    public static final int SEND_DISABLED = 0;
    public static final int SEND_ENABLED = 1;
    public static final int SEND_DISABLED_PAID = 2;
    public static final int SEND_ENABLED_PAID = 3;

    /** The side, in pixels, of the small rendition; larger pictures get the large one. */
    private static final int SMALL_RENDITION_SIDE = 300;
    private static final String SMALL_RENDITION = "!custom300.jpg";
    private static final String LARGE_RENDITION = "!custom660.jpg";

    private StatusUtils() {
    }

    public static String formatText(String text, long statusId, String from) {
        return formatDescription(text, statusId, from);
    }

    public static String formatContent(String text, long statusId, String from) {
        return formatDescription(text, statusId, from);
    }

    /** A comment's text, as a status's description. */
    public static String parseText(String text, long statusId, String from) {
        return formatDescription(text, statusId, from);
    }

    public static String formatNews(long statusId, String text) {
        return formatNewsDescription(statusId, text);
    }

    public static String addStatusPrefix(long statusId, String text) {
        return formatNewsDescription(statusId, text);
    }

    public static String formatNewsTitle(String text, String source) {
        return appendSource(text, source);
    }

    public static String formatTitledNews(String text, String source) {
        return appendSource(text, source);
    }

    /** Whether the status has a title (its own or its topic's), which the title card shows. */
    public static boolean hasTitle(Status status) {
        return shouldShowTitle(status);
    }

    /** A status the user blocked is hidden, and so is the divider above it. */
    public static boolean isHiddenStatus(Status status) {
        return status != null && status.isBlocked();
    }

    public static boolean shouldHideDivider(Status status) {
        return isHiddenStatus(status);
    }

    /** The user who is to answer a paid question (see getAnswerUserId). */
    public static long getOwnerId(Status status) {
        return getAnswerUserId(status);
    }

    /** The name shown beside a bonus status: its author's screen name. */
    public static String getBonusName(User user) {
        return user == null || user.getScreenName() == null ? "" : user.getScreenName();
    }

    /** Whether the picture's address names one of the picture host's custom renditions. */
    public static boolean isCustomUrl(String url) {
        return url != null && url.contains("!custom");
    }

    /** Whether the file is a picture that can be decoded. */
    public static boolean isImageFile(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    /** Whether the status gives the size of its picture at that index. */
    public static boolean hasImageSize(Status status, int index) {
        List<PicSize> sizes = status == null ? null : status.getPicSizes();
        return sizes != null && index >= 0 && index < sizes.size() && sizes.get(index) != null
                && sizes.get(index).getWidth() > 0 && sizes.get(index).getHeight() > 0;
    }

    /** Whether the picture at that index is wider than high. */
    public static boolean isLandscape(Status status, int index) {
        return hasImageSize(status, index) && status.getPicSizes().get(index).getWidth() > status.getPicSizes().get(index).getHeight();
    }

    /** Shows the placeholder, then the picture in the rendition its size needs. */
    public static void displayImage(final ImageView view, String url, List<PicSize> sizes, int placeholder) {
        if (placeholder != 0) {
            view.setImageResource(placeholder);
        }
        String sized = getSizedImageUrl(url, sizes);
        if (sized.isEmpty()) {
            return;
        }
        ImageLoader.INSTANCE.load(new ImageRequest().url(sized)).into(new BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                view.setImageBitmap(bitmap);
            }
        }).submit();
    }

    public static void loadImage(ImageView view, String url, PicSize size, int placeholder) {
        displayImage(view, url, size == null ? null : Collections.singletonList(size), placeholder);
    }

    /** Uploads the picture file; the answer names the file and its address on the picture host. */
    public static Observable<PhotoUploadResult> uploadPhoto(AliveCheck owner, AdApi client, String path) {
        byte[] image;
        try {
            image = readFile(path);
        } catch (IOException e) {
            return Observable.error(e);
        }
        ObservableCallback<PhotoUploadResult> callback = new ObservableCallback<>(owner);
        client.uploadPhoto(image, new File(path).getName(), callback);
        return callback.asObservable(owner);
    }

    /**
     * Uploads the pictures one after another; a picture that fails is left out, so fewer answers
     * than paths tell the caller that some failed.
     */
    public static Observable<List<PhotoUploadResult>> uploadPhotos(final AliveCheck owner, final AdApi client, List<String> paths) {
        return Observable.from(paths == null ? Collections.<String>emptyList() : paths)
                .concatMap(path -> uploadPhoto(owner, client, path).onErrorResumeNext(Observable.<PhotoUploadResult>empty()))
                .toList();
    }

    private static byte[] readFile(String path) throws IOException {
        File file = new File(path);
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    throw new IOException("Short read: " + path);
                }
                read += n;
            }
        }
        return bytes;
    }

    /** The address of the status's page ("/{userId}/{statusId}"). */
    public static String getStatusUrl(Status status) {
        long userId = status.getUser() != null ? status.getUser().getUserId() : status.getUserId();
        return UrlBuilder.buildUrl("/" + userId + "/" + status.getStatusId());
    }

    /**
     * What a share of the status carries: its title (else its author's name), its text without
     * markup, its page, and its first picture.
     */
    public static ShareMessage getShareContent(Status status) {
        ShareMessage message = new ShareMessage();
        String title = !TextUtils.isEmpty(status.getTitle()) ? status.getTitle() : status.getTopicTitle();
        if (TextUtils.isEmpty(title) && status.getUser() != null) {
            title = status.getUser().getScreenName();
        }
        message.setTitle(title == null ? "" : title);
        String text = !TextUtils.isEmpty(status.getDescription()) ? status.getDescription() : status.getText();
        message.setText(text == null ? "" : text.replaceAll("<[^>]*>", "").trim());
        message.setUrl(getStatusUrl(status));
        if (!TextUtils.isEmpty(status.getPic())) {
            message.setThumbImageUrl(getThumbnailUrl(status.getPic().split(",")[0]));
        }
        return message;
    }

    public static ShareMessage getShareInfo(Status status) {
        return getShareContent(status);
    }

    public static ShareMessage getShareData(Status status) {
        return getShareContent(status);
    }

    /**
     * The picture a share to the channel shows: the status's first picture ("image_url"), or
     * nothing to add when it has none, so the share goes on with the text and link.
     */
    public static Observable<JsonObject> getShareImage(Status status, int type, Activity activity) {
        JsonObject json = new JsonObject();
        if (status != null && !TextUtils.isEmpty(status.getPic())) {
            json.addProperty("image_url", getThumbnailUrl(status.getPic().split(",")[0]));
        }
        return Observable.just(json);
    }

    public static Observable<JsonObject> createShareImage(Status status, int type, Activity activity) {
        return getShareImage(status, type, activity);
    }

    /** Opens the share sheet of the status. */
    public static void shareStatus(final Status status, final Activity activity) {
        if (status == null || activity == null) {
            return;
        }
        // The share goes through the app's share builder, as the stock and web page shares can.
        ShareFactory.INSTANCE.createBuilder()
                .setActivity(activity)
                .setShareMessage(getShareContent(status))
                .setShareType(SHARE_TYPE_STATUS)
                .setCallback(new ShareImageProvider() {
                    @Override
                    public Observable<JsonObject> getShareImage(int socialType) {
                        return StatusUtils.getShareImage(status, socialType, activity);
                    }
                })
                .showShareDialog();
    }

    /** The share type of a status's share, as its share sheet tells the image provider. */
    public static final int SHARE_TYPE_STATUS = 1;

    /** Opens the status's page, telling it the list it was opened from; a result is asked for when the request code is above 0. */
    public static void startStatusDetail(Status status, Activity activity, String from, int requestCode) {
        if (status == null || activity == null) {
            return;
        }
        Intent intent = new Intent(activity, StatusDetailActivity.class)
                .putExtra("status", status)
                .putExtra("status_id", status.getStatusId())
                .putExtra("extra_source", from);
        if (requestCode > 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    public static void openStatusDetail(Status status, Activity activity, String from, int requestCode) {
        startStatusDetail(status, activity, from, requestCode);
    }

    public static void handleStatusClick(Status status, Activity activity) {
        startStatusDetail(status, activity, null, -1);
    }

    /** The picture's address without its rendition suffix ("a/p.png!custom300.jpg" gives "a/p.png"). */
    public static String getImageBaseUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        url = url.trim();
        int bang = url.lastIndexOf('!');
        return bang > url.lastIndexOf('/') ? url.substring(0, bang) : url;
    }

    public static String formatImageUrl(String url) {
        return getImageBaseUrl(url);
    }

    public static boolean isGif(String url) {
        return getImageBaseUrl(url).toLowerCase(Locale.US).endsWith(".gif");
    }

    /**
     * The page that shows a status's text in a web view (assets/status_template/status.html):
     * "#{FONT_SIZE}" stands for the text size and a "<!--nightmode ... nightmode!-->" block holds
     * the night colours. Empty when the asset can't be read.
     */
    public static String getStatusTemplate(Context context) {
        String template = com.sollenex.gear.common.util.AssetUtils.readAsset("status_template/status.html");
        return template == null ? "" : template;
    }

    /** A gif is played from its original file, so the rendition suffix is dropped. */
    public static String getGifUrl(String url) {
        return getImageBaseUrl(url);
    }

    public static String getThumbnailUrl(String url) {
        String base = getImageBaseUrl(url);
        return base.isEmpty() ? "" : base + SMALL_RENDITION;
    }

    /** Whether the picture is wider or taller than the small rendition. */
    public static boolean isLargePic(PicSize size) {
        return size != null && (size.getWidth() > SMALL_RENDITION_SIDE || size.getHeight() > SMALL_RENDITION_SIDE);
    }

    /** The rendition that fits the first picture's size; gifs keep their original file. */
    public static String getSizedImageUrl(String url, List<PicSize> sizes) {
        String base = getImageBaseUrl(url);
        if (base.isEmpty() || isGif(base)) {
            return base;
        }
        PicSize size = sizes == null || sizes.isEmpty() ? null : sizes.get(0);
        return base + (isLargePic(size) ? LARGE_RENDITION : SMALL_RENDITION);
    }

    /** The comment's picture (the first where it has several), or "" when it has none. */
    public static String getImageUrl(Comment comment) {
        if (comment == null || TextUtils.isEmpty(comment.getCommentPicture())) {
            return "";
        }
        return comment.getCommentPicture().split(",")[0].trim();
    }

    public static String getCommentImageUrl(Comment comment) {
        return getImageUrl(comment);
    }

    /** The status's type, which for a question or answer is its state (UNANSWERED, ANSWERED, ANSWER). */
    public static String getStatusType(Status status) {
        return status == null || status.getType() == null ? "" : status.getType();
    }

    public static String getAnswerState(Status status) {
        return getStatusType(status);
    }

    public static String getQuestionState(Status status) {
        return getStatusType(status);
    }

    /** The id of the status's author; 0 without an author. */
    public static long getUserId(Status status) {
        return status == null || status.getUser() == null ? 0 : status.getUser().getUserId();
    }

    /** The state of the question the comment was written under. */
    public static String getAnswerState(Comment comment) {
        return comment == null ? "" : getStatusType(comment.getStatus());
    }

    /** The source label's text: the source without markup ("<a href='x'>iPhone</a>" gives "iPhone"). */
    public static String formatSource(String source) {
        if (TextUtils.isEmpty(source)) {
            return "";
        }
        return source.replaceAll("<[^>]*>", "").trim();
    }

    /** The address with the status id added as the status_id parameter. */
    public static String appendStatusId(String url, long statusId) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        return Uri.parse(url).buildUpon().appendQueryParameter("status_id", String.valueOf(statusId)).build().toString();
    }

    /**
     * Records a comment action on the status in a list: the status, the list it was in ("source")
     * and, from 0 up, its row.
     */
    public static void trackStatusAction(Status status, android.app.Activity activity, String listType, int position) {
        com.sollenex.android.events.TrackEvent event = new com.sollenex.android.events.TrackEvent(1002, 3);
        event.put("status_id", String.valueOf(status.getStatusId()));
        event.put("tab_name", "评论");
        event.put("source", listType == null ? "" : listType);
        if (position >= 0) {
            event.put("pos", String.valueOf(position));
        }
        com.sollenex.android.events.EventTracker.track(event);
    }

    /** Whether the status has a title to show above its text (its topic title or title). */
    public static boolean shouldShowTitle(Status status) {
        return status != null && (!TextUtils.isEmpty(status.getTopicTitle()) || !TextUtils.isEmpty(status.getTitle()));
    }

    /** The user a paid question was put to, who is to answer it; 0 for other statuses. */
    public static long getAnswerUserId(Status status) {
        return status == null ? 0 : status.getPaidMentionUserId();
    }

    /**
     * The status text for a list: empty for none, and each link in it carries the status id and
     * the list it was opened from ("source"), so the screen it opens knows both.
     */
    public static String formatDescription(String html, long statusId, String source) {
        if (TextUtils.isEmpty(html)) {
            return "";
        }
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("href=\"([^\"]*)\"").matcher(html);
        StringBuffer out = new StringBuffer();
        while (matcher.find()) {
            String url = appendStatusId(matcher.group(1), statusId);
            if (!TextUtils.isEmpty(source)) {
                url = Uri.parse(url).buildUpon().appendQueryParameter("source", source).build().toString();
            }
            matcher.appendReplacement(out, java.util.regex.Matcher.quoteReplacement("href=\"" + url + "\""));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    /** An answer's text, led by the answer mark, or the refusal mark when the question was refused. */
    public static String formatAnswer(String html, boolean refused, Context context) {
        String mark = context.getString(refused ? R.string.status_answer_refused_mark : R.string.status_answer_mark);
        return "<b>" + mark + "</b>" + (html == null ? "" : html);
    }

    /** A news status's text, ending in a link to the whole news ("/{statusId}" opens the status). */
    public static String formatNewsDescription(long statusId, String html) {
        return (html == null ? "" : html) + " <a href=\"/" + statusId + "\">查看全文</a>";
    }

    /** The text followed by its source ("来自 …"); the text alone without a source. */
    public static String appendSource(String html, String source) {
        String label = formatSource(source);
        if (TextUtils.isEmpty(label)) {
            return html;
        }
        return (html == null ? "" : html) + " 来自" + label;
    }

    /** Enables the editor's send button or not; a paid answer is sent by a button of its own colour. */
    public static void setSendButtonStyle(int style, TextView button, Context context) {
        boolean enabled = style == SEND_ENABLED || style == SEND_ENABLED_PAID;
        boolean paid = style == SEND_ENABLED_PAID || style == SEND_DISABLED_PAID;
        button.setEnabled(enabled);
        button.setTextColor(context.getResources().getColor(paid ? R.color.shared_send_paid : R.color.shared_highlight_color));
        button.setAlpha(enabled ? 1f : 0.4f);
    }

    /** Opens the status's page, saying which list it was opened from. */
    public static void openStatus(Status status, Activity activity, String source) {
        openStatus(status, activity, source, 0);
    }

    /** As openStatus, for a result with the request code when it is above 0. */
    public static void openStatus(Status status, Activity activity, String source, int requestCode) {
        openStatus(status, activity, source, requestCode, null);
    }

    /** As openStatus, naming the stock whose list the status was opened from. */
    public static void openStatus(Status status, Activity activity, String source, int requestCode, String symbol) {
        Intent intent = new Intent(activity, StatusDetailActivity.class);
        intent.putExtra("status_id", status.getStatusId());
        intent.putExtra("extra_source", source);
        if (symbol != null) {
            intent.putExtra("extra_symbol", symbol);
        }
        if (requestCode > 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Opens the page that the status's first quote card links to (a document or an outside news
     * page), with the list it was opened from; a status without such a link opens its own page.
     */
    public static void openStatusLink(Status status, Activity activity, String source) {
        String url = status.getQuoteCards() != null && !status.getQuoteCards().isEmpty()
                ? status.getQuoteCards().get(0).getTargetUrl() : null;
        if (TextUtils.isEmpty(url)) {
            openStatus(status, activity, source);
            return;
        }
        if (!TextUtils.isEmpty(source)) {
            url = Uri.parse(url).buildUpon().appendQueryParameter("source", source).build().toString();
        }
        UrlRouter.open(url, activity);
    }

    /**
     * Reports the statuses of adapter rows first..last (list positions, headers counted) that
     * weren't reported before, by id in one event ("status_ids"); exposed keeps each reported id
     * with when it was first seen.
     */
    public static void trackExposure(int first, int last, int headerCount, LongSparseArray<Long> exposed,
                                     BaseQuickAdapter<Status, ?> adapter, TrackEvent event) {
        StringBuilder ids = new StringBuilder();
        for (int position = Math.max(first, 0); position <= last; position++) {
            int index = position - headerCount;
            if (index < 0 || index >= adapter.getData().size() || adapter.getData().get(index) == null) {
                continue;
            }
            long id = adapter.getData().get(index).getStatusId();
            if (exposed.get(id) == null) {
                exposed.put(id, System.currentTimeMillis());
                ids.append(ids.length() > 0 ? "," : "").append(id);
            }
        }
        if (ids.length() > 0) {
            event.addProperty("status_ids", ids.toString());
            EventTracker.track(event);
        }
    }

    // ---- posting from the editor: statuses, comments, reposts, payments and drafts ----

    private static final java.util.concurrent.atomic.AtomicInteger postTasks = new java.util.concurrent.atomic.AtomicInteger();

    /** The id of the next post the editor sends (posts are counted for this run). */
    public static int getPhotoCount() {
        return postTasks.incrementAndGet();
    }

    /** The text followed by the uploaded picture, as the status text shows pictures. */
    public static String buildTextWithImage(String text, String filename, String url) {
        return (text == null ? "" : text)
                + String.format(Locale.CHINA, "<br/><img class=\"ke_img\" src=\"%s/%s!custom.jpg\" />", url, filename);
    }

    /**
     * The editor closes as soon as it sends; what it sent is answered after that, so posts are not
     * tied to the screen that wrote them.
     */
    private static final AliveCheck POSTING = () -> true;

    /**
     * Posts a status; the answer is the new status. "title" and "symbol" may be null.
     */
    public static Observable<Status> postStatus(AliveCheck owner, AdApi client, String moduleId, String title, String text,
                                                boolean isLong, String cardType, String cardParam, boolean isPaid,
                                                boolean notify, boolean isPrivate, String symbol) {
        ObservableCallback<Status> callback = new ObservableCallback<>(POSTING);
        callback.setAnswerType(Status.class);
        client.postStatus(moduleId, text, cardType, cardParam, isPrivate ? 1 : null, callback);
        return callback.asObservable();
    }

    /** Comments on the status, or replies to the comment when one is given. */
    public static Observable<Comment> postComment(AliveCheck owner, AdApi client, long statusId, Comment comment,
                                                  String text, boolean isRetweet, String imagePath) {
        return sendComment(owner, client, statusId, comment, text, isRetweet, imagePath, null);
    }

    /** Comments on the status (or replies to the comment) with text only. */
    public static Observable<Comment> postComment(Context context, AdApi client, long statusId, Comment comment,
                                                  String text, boolean isRetweet) {
        return sendComment(POSTING, client, statusId, comment, text, isRetweet, null, null);
    }

    /**
     * Answers a paid question (on the status, or on the comment given): "rejected" refuses the red
     * packet, "needRefund" sends it back to the asker.
     */
    public static Observable<Comment> postPaidAnswer(AliveCheck owner, AdApi client, long statusId, Comment comment,
                                                     String text, boolean isRetweet, String imagePath, boolean paid,
                                                     boolean rejected, String targetType, boolean needRefund) {
        java.util.Map<String, String> answer = new java.util.HashMap<>();
        answer.put("paid", String.valueOf(paid));
        answer.put("rejected", String.valueOf(rejected));
        answer.put("target_type", targetType);
        answer.put("need_refund", String.valueOf(needRefund));
        return sendComment(owner, client, statusId, comment, text, isRetweet, imagePath, answer);
    }

    private static Observable<Comment> sendComment(final AliveCheck owner, final AdApi client, final long statusId,
                                                   final Comment comment, final String text, final boolean isRetweet,
                                                   String imagePath, final java.util.Map<String, String> answer) {
        final long replyId = comment != null ? comment.getId() : 0L;
        return withImage(client, text, imagePath).flatMap(body -> {
            ObservableCallback<Comment> callback = new ObservableCallback<>(POSTING);
            callback.setAnswerType(Comment.class);
            client.postComment(statusId, replyId, body, isRetweet, answer, callback);
            return callback.asObservable();
        }).doOnNext(sent -> android.support.v4.content.LocalBroadcastManager.getInstance(com.sollenex.android.base.AppEngine.getInstance().getContext())
                .sendBroadcast(new Intent("com.sollenex.android.action.commentSuccess").putExtra("extra_comment", sent)
                        .putExtra("extra_is_retweet", isRetweet)));
    }

    /** Reposts the status with the given words ("isModified" 1 when the reposter wrote them). */
    public static Observable<Status> repost(final AliveCheck owner, final AdApi client, final long statusId, String content,
                                            final int isModified, String imagePath) {
        return withImage(client, content, imagePath).flatMap(body -> {
            ObservableCallback<Status> callback = new ObservableCallback<>(POSTING);
            callback.setAnswerType(Status.class);
            client.repostStatus(statusId, body, isModified, callback);
            return callback.asObservable();
        });
    }

    /** The text, with the picture uploaded first and added to it when there is one. */
    private static Observable<String> withImage(AdApi client, final String text, String imagePath) {
        if (!isImageFile(imagePath)) {
            return Observable.just(text == null ? "" : text);
        }
        return uploadPhoto(POSTING, client, imagePath).map(result -> buildTextWithImage(text, result.getFilename(), result.getUrl()));
    }

    static final String CASHIER = "com.sollenex.android.community.CashierActivity";

    /** The cashier's order for a payment that posts its text once paid; amounts are in fen. */
    private static Intent cashierIntent(Context context, String orderType, String text, String receiver, String amount) {
        Intent intent = new Intent().setClassName(context, CASHIER);
        intent.putExtra("extra_order_type", orderType);
        intent.putExtra("extra_text", text);
        intent.putExtra("extra_receiver", receiver);
        intent.putExtra("extra_amount", amount);
        return intent;
    }

    /** Pays the receiver to answer, with the comment (or reply) posted once paid. */
    public static Intent buildPaidAskCommentIntent(Context context, long statusId, long commentId, String text,
                                                   String receiver, String amount, int isRepost) {
        return cashierIntent(context, "paid_comment", text, receiver, amount)
                .putExtra("extra_status_id", statusId)
                .putExtra("extra_comment_id", commentId)
                .putExtra("extra_is_repost", isRepost);
    }

    /** Pays the receiver to answer a question posted as a status. */
    public static Intent buildPaidQuestionIntent(Context context, String text, String receiver, String amount) {
        return cashierIntent(context, "paid_question", text, receiver, amount);
    }

    /** Pays a reward to a comment's author; the caller names the author as the receiver. */
    public static Intent createRewardIntent(Context context, long commentId) {
        return cashierIntent(context, "reward_comment", null, null, null)
                .putExtra("extra_comment_id", commentId);
    }

    /** Pays a reward to a status's author; the caller names the author as the receiver. */
    public static Intent getRewardIntent(Context context, long statusId) {
        return cashierIntent(context, "reward_status", null, null, null)
                .putExtra("extra_status_id", statusId);
    }

    /** Opens the page of the bonus (red packet) that a status gives out. */
    public static void openBonus(Status status, Activity activity) {
        UrlRouter.openUrl(UrlRouter.BASE_URL + "/bonus/" + status.getStatusId(), activity);
    }

    /** A tap on a status's bonus: its page. */
    public static void onBonusClick(Status status, Activity activity) {
        openBonus(status, activity);
    }

    /** Tells the app's screens that the user liked a comment. */
    public static void notifyCommentLiked() {
        android.support.v4.content.LocalBroadcastManager.getInstance(com.sollenex.android.base.AppEngine.getInstance().getContext())
                .sendBroadcast(new Intent("com.sollenex.android.action.commentLiked"));
    }

    /** Pays a reward that anyone's best answer to the question earns. */
    public static Intent buildRewardQuestionIntent(Context context, String amount, String text) {
        return cashierIntent(context, "reward_question", text, null, amount);
    }

    /** Pays the receiver to answer, with the repost posted once paid. */
    public static Intent buildPaidRepostIntent(Context context, long statusId, String text, String receiver,
                                               String amount, int isModified) {
        return cashierIntent(context, "paid_repost", text, receiver, amount)
                .putExtra("extra_status_id", statusId)
                .putExtra("extra_is_modified", isModified);
    }

    /**
     * Keeps an unsent comment in the draft box. Its state (the status, the comment answered, the
     * repost flag and any paid mention or question) goes as JSON in the draft's text.
     */
    public static void saveCommentDraft(Context context, int writeType, long statusId, Comment comment, String text, boolean isRetweet,
                                        PaidMention paidMention, PaidAskData paidAskData, String title, String imagePath) {
        JsonObject state = draftState(statusId, text, paidAskData, false);
        state.addProperty("comment_id", comment != null ? comment.getId() : 0L);
        state.addProperty("is_repost", isRetweet);
        if (paidMention != null) {
            state.addProperty("paid_mention", GsonProvider.getGson().toJson(paidMention));
        }
        saveDraft(writeType, title, state, imagePath, null, null);
    }

    /** Keeps an unsent repost, with what it quotes, in the draft box. */
    public static void saveRepostDraft(Context context, long statusId, String text, PaidAskData paidAskData, String images,
                                       boolean isPrivate, String originText, String originImageUrl) {
        saveDraft(2, null, draftState(statusId, text, paidAskData, isPrivate), images, originText, originImageUrl);
    }

    /** Keeps an unsent status in the draft box. */
    public static void saveStatusDraft(Context context, long statusId, String text, PaidAskData paidAskData, String images,
                                       boolean isPrivate) {
        saveDraft(3, null, draftState(statusId, text, paidAskData, isPrivate), images, null, null);
    }

    private static JsonObject draftState(long statusId, String text, PaidAskData paidAskData, boolean isPrivate) {
        JsonObject state = new JsonObject();
        state.addProperty("status_id", statusId);
        state.addProperty("draft_text", text);
        state.addProperty("status_is_private", isPrivate);
        if (paidAskData != null) {
            // The editor reads the paid question back under this key.
            state.addProperty("", GsonProvider.getGson().toJson(paidAskData));
        }
        return state;
    }

    private static void saveDraft(int type, String title, JsonObject state, String images, String originText,
                                  String originImageUrl) {
        Draft draft = new Draft();
        draft.setType(type);
        draft.setTitle(title);
        draft.setText(state.toString());
        draft.setImageName(images);
        draft.setOriginText(originText);
        draft.setOriginImageUrl(originImageUrl);
        DraftRepository.getInstance().saveDraft(draft);
    }

    /** The likes that the user gave in this run, counted as each like is sent (community). */
    private static int likesGiven;

    public static void recordLike() {
        likesGiven++;
    }
}
