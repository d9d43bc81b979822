/*
 * Drives the comment list of one status for a comment fragment. It requests comments through the
 * HTTP client, merges each response into the shared `comments` list, and hands the whole list back
 * to the view with a has-next flag. Sort type 2 pages by page number; every other type pages by id
 * cursors (`nextMaxId`, `loadMoreMaxId`). Newer comments fetched by `loadNewerComments` are
 * appended and their position is kept in `insertIndex`, so a later gap request can insert older
 * comments at that spot. Each response drops blocked comments and comments already held, and a
 * first page of more than five comments may get one ad spliced in.
 */
package com.sollenex.android.community.presenter;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.http.AdApi;
import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.model.PagedList;
import com.sollenex.android.common.model.parser.PagedIdList;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.status.comment.StatusCommentFragment;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class StatusCommentPresenter {

    private AppBaseActivity activity;
    private StatusCommentFragment view;
    private long statusId;
    /**
     * Sort type sent with each cursor request; the value 2 switches `requestComments` to
     * page-number paging in `loadPagedComments`.
     */
    private int commentType = 0;
    private Status status;
    /**
     * 新获取的评论
     */
    private ArrayList<Comment> latestComments;
    /**
     * 加载全部的回复
     */
    private ArrayList<Comment> comments;
    /**
     * 加载全部的回复下一页id号
     */
    private long nextMaxId = 0;
    /**
     * 加载更多按钮对应的最大id
     */
    private long loadMoreMaxId = 0;
    /**
     * 加载赞赏的page
     */
    private int page = 1;
    /**
     * 新获取的评论在原有列表中插入的index
     */
    private int insertIndex;

    public StatusCommentPresenter(AppBaseActivity activity, StatusCommentFragment view, Status status) {
        this.activity = activity;
        this.view = view;
        this.status = status;
        this.statusId = status.getStatusId();
        // Restores the last saved sort type, or 0 when none is stored.
        this.commentType = SnowballPreferences.getCommentSort(activity, 0);
        comments = new ArrayList<>();
    }

    public int getCommentType() {
        return commentType;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
        // Type 2 is never saved, so a new presenter starts with the last saved type other than 2.
        if (commentType != 2) {
            SnowballPreferences.setCommentSort(activity, commentType);
        }
    }

    /**
     * Delegates with `isGetNew` false, so results are appended at the end and the main cursor
     * `nextMaxId` advances.
     */
    public void refreshComments(boolean isNew) {
        requestComments(isNew, false);
    }

    /**
     * When `isNew` is true, paging continues from the current cursor; when false, the list and
     * cursor start over. When `isGetNew` is true, the request starts from `loadMoreMaxId` and the
     * results are inserted at `insertIndex` instead of appended.
     */
    public void requestComments(boolean isNew, boolean isGetNew) {
        if (commentType == 2) {
            loadPagedComments(isNew);
            return;
        }
        // A new list object is created rather than the old one being cleared, so the view is
        // handed a fresh list on the next callback.
        if (!isNew) {
            nextMaxId = 0;
            comments = new ArrayList<>();
        }
        ClientCallback<PagedIdList<Comment>> callback = new ClientCallback<PagedIdList<Comment>>(activity) {
            @Override
            public void onError(SNBFClientException exception) {
                ToastUtils.showError(exception);
                // On failure the view still gets the current list, with has-next set to true, so
                // loading more stays offered.
                view.onCommentsLoaded(comments, true);
            }

            @Override
            public void onResponse(PagedIdList<Comment> resultObject) {
                if (resultObject != null && resultObject.getList() != null) {
                    ArrayList<Comment> result = resultObject.getList();

                    //判断新获取的最后一条是否已在列表中，
                    //如果已存在，则需要将插入点处的评论取消“点击加载更多”按钮
                    boolean contains = false;
                    // The last fetched comment is checked before filtering, because
                    // `removeBlockedComments` would remove it from `result` if it is already held,
                    // and that overlap is what shows the gap has been closed.
                    if (result.size() > 0) {
                        Comment newComment = result.get(result.size() - 1);
                        contains = comments.contains(newComment);
                    }
                    removeBlockedComments(result);
                    if (isGetNew) {
                        //如果当前评论已经有“点击加载更多”按钮，则隐藏该按钮
                        if (contains) {
                            // `insertIndex` points at the first comment added by
                            // `loadNewerComments`, which carries the load-more flag; once the
                            // fetched page reaches a comment already held, there is nothing left
                            // between them, so the flag is cleared.
                            Comment computedComment = comments.get(insertIndex);
                            computedComment.setShowLoadMore(false);
                        }
                        comments.addAll(insertIndex, result);
                        // Keeps `insertIndex` on the flagged comment after insertion; for example,
                        // with `insertIndex` 30 and 18 new comments inserted at 30..47, it becomes
                        // 48.
                        insertIndex = insertIndex + result.size();
                    } else {
                        comments.addAll(result);
                    }

                    // A next cursor of 0 or less means the server has no further page.
                    boolean hasNext = resultObject.getNextMaxId() > 0;
                    view.onCommentsLoaded(comments, hasNext);
                    // `nextMaxId` is still 0 only when this response is the first page of a fresh
                    // load, because the cursor is updated below; only then, and only with more
                    // than five comments, is an ad requested.
                    if (nextMaxId == 0) {
                        if (comments.size() > 5) {
                            //判断是否有广告数据，如果有广告数据，则显示
                            loadAds(hasNext);
                        }
                    }
                    // A gap fetch moves only `loadMoreMaxId`, while normal paging moves
                    // `nextMaxId`; the first normal page also seeds `loadMoreMaxId` so that a gap
                    // fetch has a starting cursor.
                    if (isGetNew) {
                        loadMoreMaxId = resultObject.getNextMaxId();
                    } else {
                        nextMaxId = resultObject.getNextMaxId();
                        if (loadMoreMaxId == 0) {
                            loadMoreMaxId = nextMaxId;
                        }
                    }
                    // After a fresh load (`isNew` false) that yields fewer than 10 comments, the
                    // view is told the count through `onSortChanged`.
                    if (comments.size() < 10 && !isNew) {
                        view.onSortChanged(comments.size());
                    }
                }
            }
        };
        // The cursor is `nextMaxId`, except for a gap fetch with a positive `loadMoreMaxId`; on a
        // fresh load both are 0, so 0 is sent.
        long maxId = nextMaxId;
        if (isGetNew && loadMoreMaxId > 0) {
            maxId = loadMoreMaxId;
        }
        AdApi httpClient = ApiManager.peekInstance().getHttpClient();
        // Arguments are: since id 0, the chosen max id, page size 20, and the sort type.
        httpClient.getStatusComments(statusId, 0, maxId, 20, commentType, callback);
    }

    /**
     * 加载赞赏
     */
    private void loadPagedComments(final boolean isNew) {
        // When `isNew` is true, `page` moves to the next page; otherwise paging restarts at page 1
        // with a fresh list.
        if (isNew) {
            page++;
        } else {
            page = 1;
            comments = new ArrayList<>();
        }
        ClientCallback<PagedList<Comment>> callback = new ClientCallback<PagedList<Comment>>(activity) {
            @Override
            public void onError(SNBFClientException exception) {
                ToastUtils.showError(exception);
                if (isNew) {
                    // Undoes the increment so that the next call asks for the same page again.
                    page--;
                }
            }

            @Override
            public void onResponse(PagedList<Comment> resultObject) {
                if (resultObject != null) {
                    ArrayList<Comment> result = resultObject.getList();
                    if (result == null) {
                        result = new ArrayList<>();
                    }
                    removeBlockedComments(result);
                    comments.addAll(result);
                    // For example, page 3 of 3 gives false, and page 2 of 3 gives true.
                    boolean hasNext = resultObject.getPage() < resultObject.getMaxPage();
                    view.onCommentsLoaded(comments, hasNext);
                    // Tests the shared `page` field, so the ad is requested only on a first page
                    // with more than five comments.
                    if (page == 1) {
                        if (comments.size() > 5) {
                            //判断是否有广告数据，如果有广告数据，则显示
                            loadAds(hasNext);
                        }
                    }
                }
            }
        };
        AdApi httpClient = ApiManager.peekInstance().getHttpClient();
        // Page size is 20 and the flag is true; `reloadComments` sends the same request with the
        // flag set to false.
        httpClient.getPagedComments(statusId, 20L, page, true, callback);
    }

    /**
     * 加载新的评论
     */
    public void loadNewerComments(long newMaxId) {
        // Asks for comments newer than `newMaxId` (sent as the since id, with max id 0), appends
        // them to the end, and records where they start for later gap filling.
        ClientCallback<PagedIdList<Comment>> callback = new ClientCallback<PagedIdList<Comment>>(activity) {
            @Override
            public void onError(SNBFClientException exception) {
                ToastUtils.showError(exception);
                view.setRefreshing(false);
            }

            @Override
            public void onResponse(PagedIdList<Comment> resultObject) {
                view.setRefreshing(false);
                if (resultObject != null && resultObject.getList() != null) {
                    ArrayList<Comment> result = resultObject.getList();
                    //显示新更新的评论

                    if (result.size() == 0) {
                        return;
                    }
                    // If the first fetched comment is already held, the new batch joins the
                    // existing list with no gap; in that case the load-more flag is set to false,
                    // otherwise true, on the first comment that survives filtering.
                    Comment newComment = result.get(0);
                    boolean contains = comments.contains(newComment);
                    removeBlockedComments(result);
                    if (result.size() > 0) {
                        result.get(0).setShowLoadMore(!contains);
                    }
                    // Saved before `addAll`, so it is the index of the first appended newer
                    // comment, where `requestComments` with `isGetNew` later inserts older ones.
                    insertIndex = comments.size();
                    //保存下来最新的评论，已备其他
                    latestComments = result;
                    comments.addAll(result);
                    // This response's cursor replaces `nextMaxId`, so later normal paging
                    // continues from here.
                    nextMaxId = resultObject.getNextMaxId();
                    view.onCommentsLoaded(comments, resultObject.getNextMaxId() > 0);
                    view.setRefreshing(false);
                }
            }
        };
        AdApi httpClient = ApiManager.peekInstance().getHttpClient();
        httpClient.getStatusComments(statusId, newMaxId, 0, 20, commentType, callback);
    }

    public void loadTopComments() {
        AdApi httpClient = ApiManager.peekInstance().getHttpClient();
        // Fetches page 1 with up to 10 top comments and passes them straight to
        // `view.setComments`; they are not merged into `comments`.
        httpClient.getTopComments(statusId, 1, 10, new ClientCallback<PagedList<Comment>>(activity) {
            @Override
            public void onError(SNBFClientException exception) {
                ToastUtils.showError(exception);
            }

            @Override
            public void onResponse(PagedList<Comment> resultObject) {
                view.setComments(resultObject.getList());
            }
        });

    }

    /**
     * Linear scan by id over the merged list, which may also hold an ad entry; returns -1 when no
     * comment matches.
     */
    public int indexOfComment(long id) {
        for (int index = 0; index < comments.size(); index++) {
            Comment comment = comments.get(index);
            if (comment.getId() == id) {
                return index;
            }
        }
        return -1;
    }

    //过滤被屏蔽的评论和已有评论
    private void removeBlockedComments(ArrayList<Comment> newComments) {
        // Filters in place through the iterator, so the caller's list itself shrinks; duplicates
        // are found with `ArrayList.contains`, which relies on `Comment.equals`.
        Iterator<Comment> iterator = newComments.iterator();
        while (iterator.hasNext()) {
            Comment comment = iterator.next();
            if (comment.isBlocked() || comments.contains(comment)) {
                iterator.remove();
            }
        }
    }

    /**
     * 加载广告数据
     */
    private void loadAds(final boolean hasNext) {
        AdApi adApi = ApiManager.peekInstance().getHttpClient();
        // Errors are ignored, so the list stays as it was when no ad arrives.
        adApi.getAds("0x04", "0x03", new ClientCallback<JsonObject>(activity) {

            @Override
            public void onError(SNBFClientException exception) {
            }

            @Override
            public void onResponse(JsonObject resultObject) {
                Comment comment = parseAd(resultObject);
                if (comment != null) {
                    // parseAd stores the ad's "position" in donateCount, and it is used here as
                    // the insert index, capped at comments.size() so the ad goes at the end when
                    // the position lies past the loaded comments.
                    comments.add(Math.min(comment.getDonateCount(), comments.size()), parseAd(resultObject));
                    // Re-sends the list with the same has-next value that the comment page
                    // produced.
                    view.onCommentsLoaded(comments, hasNext);
                }
            }
        });
    }

    /**
     * Turns the first entry of the "ads" array into a `Comment` by reusing its fields: picture,
     * link, tag as source, title as text, promotion id as status id, and position as donate count.
     * It returns null when the array is empty.
     */
    private Comment parseAd(JsonObject resultObject) {
        JsonArray jsonElements = resultObject.getAsJsonArray("ads");
        //广告数据可能为空
        if (jsonElements.size() > 0) {
            JsonObject jsonObject = jsonElements.get(0).getAsJsonObject();
            Comment comment = new Comment();
            comment.setCommentPicture(JsonUtils.getString(jsonObject, "image"));
            // `Date(long)` reads "updated_at" as milliseconds since the epoch.
            comment.setCreatedAt(new Date(JsonUtils.getLong(jsonObject, "updated_at")));
            comment.setSourceUrl(JsonUtils.getString(jsonObject, "link"));
            comment.setSource(JsonUtils.getString(jsonObject, "tag"));
            comment.setText(JsonUtils.getString(jsonObject, "title"));
            comment.setStatusId(JsonUtils.getLong(jsonObject, "promotion_id"));
            comment.setDonateCount(JsonUtils.getInt(jsonObject, "position"));
            JsonObject userObj = jsonObject.getAsJsonObject("user");
            User user = new User();
            user.setProfileOriginImageUrl(JsonUtils.getString(userObj, "image"));
            user.setScreenName(JsonUtils.getString(userObj, "name"));
            comment.setUser(user);
            return comment;
        }
        return null;
    }

    /**
     * Fetches page 1 of 20 with the flag false and passes the list to `view.appendComments`,
     * leaving `comments` and the paging state unchanged.
     */
    public void reloadComments() {
        AdApi httpClient = ApiManager.peekInstance().getHttpClient();
        httpClient.getPagedComments(statusId, 20L, 1, false, new ClientCallback<PagedList<Comment>>(activity) {
            @Override
            public void onError(SNBFClientException exception) {
                ToastUtils.showError(exception);
            }

            @Override
            public void onResponse(PagedList<Comment> resultObject) {
                view.appendComments(resultObject.getList());
            }
        });
    }

    /**
     * Chooses the empty-state text and icon from the comment config. A failed request falls back
     * to the default message.
     */
    public void loadEmptyHint() {
        AdApi httpClient = ApiManager.peekInstance().getHttpClient();
        httpClient.getCommentConfig(statusId, new ClientCallback<JsonObject>(activity) {
            @Override
            public void onError(SNBFClientException exception) {
                ToastUtils.showError(exception, true);
                view.resetComments(ResourceUtils.getString(R.string.empty_desc_comment),
                        (AppEngine.getInstance().isNightMode() ? R.drawable.empty_default_night : R.drawable.empty_default));
            }

            @Override
            public void onResponse(JsonObject resultObject) {
                // A missing "success" counts as true, which means comments are open and the
                // message depends only on sort type and comment count.
                if (JsonUtils.getBoolean(resultObject, "success", true)) {
                    int id = R.string.empty_desc_comment;
                    if (commentType == 2) {
                        id = R.string.empty_desc_comment_donated;
                    } else if (status.getCommentsCount() > 0) {
                        id = R.string.empty_desc_comment_law;
                    }
                    view.resetComments(ResourceUtils.getString(id),
                            (AppEngine.getInstance().isNightMode() ? R.drawable.empty_default_night : R.drawable.empty_default));
                } else {
                    int icon = AppEngine.getInstance().isNightMode() ? R.drawable.icon_comment_close_night
                            : R.drawable.icon_comment_close;
                    // Comments are closed; a "value" of 1 or 3 picks a specific message, and any
                    // other value gets the general closed message.
                    int value = JsonUtils.getInt(resultObject, "value");
                    int id = R.string.comment_config_close_msg;
                    if (value == 1) {
                        id = R.string.comment_config_following_msg;
                    } else if (value == 3) {
                        id = R.string.comment_config_fans_msg;
                    }
                    view.resetComments(ResourceUtils.getString(id), icon);
                }
            }
        });
    }
}
