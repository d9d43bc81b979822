/*
 * Shows the paged list of comments the user has received, loaded through a `PagedListLoader` whose
 * callback builds newer-page and older-page requests from the ids already in the adapter. A tap
 * opens the commented status scrolled to that comment, and a long press offers deletion behind a
 * confirmation dialog. A local-broadcast subscription keeps like state in step with likes made on
 * other screens. Refreshing clears the related system notification, and every successful load
 * resets the unread talk count.
 */
package com.sollenex.android.community;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.SilentSubscriber;
import com.sollenex.android.base.UnreadCounts;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.FragmentHttpCallback;
import com.sollenex.android.common.PagedListLoader;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.community.adapter.CommentReplyListAdapter;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.common.model.ApiResult;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.BaseFragment;

import rx.android.content.ContentObservable;

import java.util.ArrayList;

public class CommentReceiveFragment extends BaseFragment {
    /**
     * Created in `onCreateView`; `onResume` checks it for null because it can run before a view
     * exists.
     */
    private PagedListLoader<Comment> refreshList = null;
    private CommentReplyListAdapter replyAdapter = null;

    /**
     * Used to cancel the received-comment notification (id 1) whenever the list refreshes.
     */
    private NotificationManager notificationManager = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        setTitleRes(R.string.comment_receive);
        View root = inflater.inflate(R.layout.fragment_cmy_comment_recieve, container, false);

        replyAdapter = new CommentReplyListAdapter((AppBaseActivity) getActivity());

        SNBPullToRefreshListView listView = (SNBPullToRefreshListView) root.findViewById(R.id.comment_receive_list);
        refreshList = new PagedListLoader<>(listView, loadCallback);
        refreshList.setAdapter(replyAdapter);

        refreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count the list's header rows before the adapter's items.
                Comment c = (Comment) replyAdapter.getItem(position - refreshList.getListView().getHeaderViewsCount());
                // Comments whose status is missing cannot open a detail screen, so the tap is
                // ignored.
                if (c == null || c.getStatus() == null){
                    return;
                }

                Intent intent = new Intent(getActivity(), StatusDetailActivity.class);
                intent.putExtra("status_id", c.getStatus().getStatusId());
                intent.putExtra("extra_comment_id", c.getId());
                // Tags the detail screen's entry point with this list's source code.
                intent.putExtra("extra_source", "cmtl");
                startActivity(intent);
            }
        });
        // The long-press menu has a single entry, so only selection index 0 triggers deletion.
        refreshList.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (getContext() == null)
                    return false;

                final Comment comment = (Comment) replyAdapter.getItem(position - refreshList.getListView().getHeaderViewsCount());
                new MaterialDialog.Builder(getContext())
                        .items(new String[] {getString(R.string.delete_comment)})
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                if (which == 0) {
                                    deleteComment(comment);
                                }
                            }
                        })
                        .show();

                // Returning true consumes the long press so the normal tap handler does not also
                // fire.
                return true;
            }
        });

        refreshList.setEmptyText(getString(R.string.empty_desc_comment_recieve));
        refreshList.setEmptyImage(AppEngine.getInstance().isNightMode() ? R.drawable.empty_default_night : R.drawable.empty_default);

        Intent intent = getActivity().getIntent();
        // A missing intent or extra yields -1; only the value 1 counts as opening from the
        // notification.
        int notification = intent == null ? -1 : intent.getIntExtra("extra_notification", -1);
        boolean loadFromNotification = notification == 1;
        // Opening from the notification forces a reload even if items are already present;
        // otherwise only an empty list loads.
        if (loadFromNotification || refreshList.getItemCount() == 0) {
            refreshList.reload();
        }

        // Mirrors likes made elsewhere: the broadcast carries the updated comment, matched here by
        // id.
        addSubscription(
                ContentObservable.fromLocalBroadcast(getActivity(), new IntentFilter("com.sollenex.android.action.likeComment")).subscribe(new SilentSubscriber<Intent>() {
                    @Override
                    public void onNext(Intent intent) {
                        Comment comment = intent.getParcelableExtra("extra_comment");
                        if (comment == null)
                            return;
                        // Only the first comment with a matching id is updated, then the list is
                        // redrawn once.
                        for (Comment c : replyAdapter.getItems()) {
                            if (c.getId() == comment.getId()) {
                                c.setLiked(comment.isLiked());
                                c.setLikeCount(comment.getLikeCount());
                                replyAdapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                })
        );

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (refreshList != null) {
            // An empty adapter marks this as a first load.
            boolean isFirst = refreshList.getAdapter().getCount() == 0;
            refreshList.loadData(isFirst);
        }
    }

    private PagedListLoader.ListDataCallback<Comment> loadCallback = new PagedListLoader.ListDataCallback<Comment>() {

        @Override
        public void onResult(ArrayList<Comment> result, Throwable error, boolean append) {
            // A null result means the request failed, so the error is shown and the list is left
            // unchanged.
            if (result == null) {
                ToastUtil.show(error);
            } else {
                // clear unread count
                UnreadCounts.unreadTalkCountSubject.onNext(0);
                if (append) {
                    int loadCount = result == null ? 0 : result.size();
                    // An empty older page means the end is reached, so load-more stops.
                    if (loadCount == 0) {
                        refreshList.setHasMore(false);
                    }
                }
            }
        }

        @Override
        public HttpRequest<ArrayList<Comment>> onRefresh(HttpCallback<ArrayList<Comment>> callback) {
            // Pull-to-refresh shows the newest comments, so the matching system notification is
            // cleared.
            notificationManager.cancel(1);
            return requestComments(false, callback);
        }

        @Override
        public HttpRequest<ArrayList<Comment>> onLoadMore(HttpCallback<ArrayList<Comment>> callback) {
            return requestComments(true, callback);
        }

        // Refresh asks for items newer than the first item, load-more for items older than the
        // last, with an empty list sending both ids as 0. For example, with ids [90, 85, 70],
        // refresh sends sinceId 90 and maxId 0, and load-more sends sinceId 0 and maxId 70.
        private HttpRequest<ArrayList<Comment>> requestComments(boolean next, HttpCallback<ArrayList<Comment>> callback) {
            ArrayList<Comment> data = replyAdapter.getItems();

            long sinceId = 0;
            long maxId = 0;

            if (data != null && data.size() != 0) {
                if (!next) {
                    sinceId = data.get(0).getId();
                } else {
                    maxId = data.get(data.size() - 1).getId();
                }
            }

            int count = 20;
            return ApiManager.getHttpClient().getReceivedComments(sinceId, maxId, count, callback);
        }
    };

    /**
     * A null comment, which a long press on a row outside the adapter can produce, is ignored.
     */
    private void deleteComment(final Comment comment) {
        if (comment == null)
            return;

        new MaterialDialog.Builder(getActivity())
                .content(R.string.confirm_delete)
                .positiveText(R.string.confirm)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        ApiManager.peekInstance();
                        // The callback is tied to this fragment; on success the comment is removed
                        // by `equals` from the adapter's list.
                        ApiManager.getHttpClient().deleteComment(comment.getId(), new FragmentHttpCallback<ApiResult>(CommentReceiveFragment.this) {
                            @Override
                            public void onFailure(SNBFClientException exception) {
                                dismissDialog();
                                ToastUtil.show(exception);
                            }

                            @Override
                            public void onSuccess(ApiResult r) {
                                dismissDialog();
                                if (r.isSuccess()) {
                                    replyAdapter.getItems().remove(comment);
                                    replyAdapter.notifyDataSetChanged();
                                    ToastUtil.show(R.string.delete_sccuess);
                                } else {
                                    ToastUtil.show(R.string.operation_failed);
                                }
                            }
                        });
                        // Shown after the request is issued; both callbacks dismiss it.
                        showRequestingDialog();
                    }
                })
                .show();
    }
}
