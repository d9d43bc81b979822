/*
 * Lists saved drafts from the shared DraftManager and lets the user either open a draft for
 * editing or select several and delete them. Tapping a row outside edit mode opens
 * PostStatusActivity with that draft and removes the draft from storage at once. In edit mode,
 * taps toggle ids in selectedDraftIds instead, and the manage button's colour shows whether
 * anything is selected. When the editor returns, the list reloads after a short delay and the
 * screen closes if no drafts remain, and finish reports the remaining count to the caller.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.base.util.PicUtil;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.community.adapter.DraftAdapter;
import com.sollenex.android.community.model.Draft;
import com.sollenex.android.data.local.db.draft.DraftManager;
import com.sollenex.temp.AppBaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.functions.Action0;

public class DraftBoxActivity extends AppBaseActivity {

    @BindView(R.id.action_manage)
    TextView actionManage;

    /**
     * This is the singleton instance; other methods call DraftManager.getInstance() directly and
     * reach the same store.
     */
    private DraftManager draftManager = DraftManager.getInstance();

    private DraftAdapter draftAdapter;

    @BindView(R.id.cancel_edit)
    TextView cancelEdit;

    @BindView(R.id.draft_listview)
    ListView listView;
    /**
     * This is true from the first manage tap until cancel, and it decides whether a row tap
     * toggles the selection or opens the draft.
     */
    public boolean isEditing;

    /**
     * These are boxed draft ids. The list is replaced with a new one rather than cleared when the
     * selection resets.
     */
    public ArrayList<Long> selectedDraftIds = new ArrayList<>();

    @BindView(R.id.action_back)
    View actionBack;

    @BindView(R.id.ll_empty_layout)
    LinearLayout emptyLayout;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.cmy_draft_box);
        ButterKnife.bind(this);

        initView();

        // Opening the draft box turns off the draft-box tip flag.
        AppPreferences.setShowDraftBoxTip(false);
    }

    /**
     * Despite the name, this returns a drawable id for the adapter: the night placeholder image in
     * night mode and the day one otherwise.
     */
    private int initCustomTitle() {
        boolean night = AppEngine.getInstance().isNightMode();
        int imageId = night ? R.drawable.album_default_img_night : R.drawable.album_default_img;

        return imageId;
    }

    private void initView() {
        initEmptyView();

        List<Draft> drafts = draftManager.getDrafts();
        draftAdapter = new DraftAdapter(this, drafts, initCustomTitle());
        listView.setAdapter(draftAdapter);
        // When the adapter has no rows, the list view shows emptyLayout in its place.
        listView.setEmptyView(emptyLayout);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row view carries its Draft as its tag, and the id is read from that tag.
                Draft draft = (Draft) view.getTag();
                long draftId = draft.getId();
                if (isEditing) {
                    if (selectedDraftIds.contains(draftId)) {
                        // Long.valueOf selects the remove(Object) overload, so the id is matched
                        // by value rather than used as a position.
                        selectedDraftIds.remove(Long.valueOf(draftId));
                    } else {
                        selectedDraftIds.add(draft.getId());
                    }
                    updateManageButtonColor();
                    draftAdapter.notifyDataSetChanged();
                } else {
                    Intent intent = new Intent(DraftBoxActivity.this, PostStatusActivity.class);
                    // CLEAR_TOP reuses an existing PostStatusActivity in the task and closes the
                    // activities above it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_draft", draft);
                    bundle.putInt("extra_write_type",
                            draft.getType());
                    bundle.putBoolean("extra_is_from_draft", true);
                    intent.putExtra("extra_origin_text", draft.getOriginText());
                    intent.putExtra("extra_origin_image_url", draft.getOriginImageUrl());
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1000);
                    // The draft record is deleted as soon as it is opened. Passing a null image
                    // URL skips the image-file branch of deleteDraft.
                    deleteDraft(draft.getId(), null);
                }
            }
        });

        actionManage.setOnClickListener(manageClickListener);
        cancelEdit.setOnClickListener(cancelEditClickListener);
        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The manage button is hidden when there are no drafts, since there is nothing to select.
        if (DraftManager.getInstance().getDraftCount() == 0) {
            actionManage.setVisibility(View.GONE);
        }
    }

    private void updateManageButtonColor() {
        // The level-1 text colour signals that a delete tap will act, and level 4 signals that
        // nothing is selected.
        if (selectedDraftIds.size() > 0) {
            actionManage.setTextColor(ResourceUtils.getThemeColor(R.attr.attr_text_level1_color,
                    this));
        } else {
            actionManage.setTextColor(ResourceUtils.getThemeColor(R.attr.attr_text_level4_color,
                    this));
        }
    }

    private void deleteSelectedDrafts() {
        for (Long draftId : selectedDraftIds) {
            deleteDraft(draftId, null);
        }
        List<Draft> drafts = draftManager.getDrafts();
        draftAdapter.setData(drafts);
        draftAdapter.notifyDataSetChanged();
        // A fresh list resets the selection after deletion, and the button colour is then
        // recomputed to match the empty selection.
        selectedDraftIds = new ArrayList<>();
        updateManageButtonColor();
    }

    private View.OnClickListener manageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The confirm-and-delete path runs only in edit mode with at least one selection.
            // Every other tap, including one in edit mode with nothing selected, enters or
            // reapplies edit mode.
            if (isEditing && selectedDraftIds.size() > 0) {
                new MaterialDialog.Builder(DraftBoxActivity.this)
                        .title("删除草稿")
                        .content("确认删除选中草稿箱中的内容")
                        .positiveText("确定")
                        .negativeText("取消")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog,
                                    @NonNull DialogAction which) {
                                deleteSelectedDrafts();
                            }
                        }).show();
            } else {
                isEditing = true;
                actionBack.setVisibility(View.GONE);
                cancelEdit.setVisibility(View.VISIBLE);
                // The button's label changes to the delete text, and it starts in the inactive
                // colour because nothing is selected yet.
                actionManage.setText("删除");
                actionManage
                        .setTextColor(ResourceUtils.getThemeColor(R.attr.attr_text_level4_color,
                                DraftBoxActivity.this));
                draftAdapter.notifyDataSetChanged();
            }
        }
    };

    private View.OnClickListener cancelEditClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isEditing = false;
            selectedDraftIds = new ArrayList<>();
            cancelEdit.setVisibility(View.GONE);
            actionBack.setVisibility(View.VISIBLE);
            // After cancelling, the manage button comes back only if drafts remain; otherwise it
            // stays hidden.
            if (DraftManager.getInstance().getDraftCount() > 0) {
                actionManage.setText("管理");
                actionManage
                        .setTextColor(ResourceUtils.getThemeColor(R.attr.attr_text_level1_color,
                                DraftBoxActivity.this));
            } else {
                actionManage.setVisibility(View.GONE);
            }
            draftAdapter.notifyDataSetChanged();
        }
    };

    // 空列表提示
    private void initEmptyView() {
        TextView emptyMessageTV = (TextView) emptyLayout.findViewById(R.id.tv_main_text);
        emptyMessageTV.setVisibility(View.VISIBLE);
        emptyMessageTV.setText(getResources().getString(R.string.empty_draft_box));
    }

    private boolean deleteDraft(long draftId, String imgUrl) {
        DraftManager.getInstance().deleteDraft(draftId);
        if (!TextUtils.isEmpty(imgUrl)) {
            String fileName = imgUrl;
            if (imgUrl.startsWith("http://")) {
                fileName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
            }
            File originFile = new File(PicUtil.picturePath + fileName);
            if (originFile.exists()) {
                originFile.delete();
            }
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{
                    originFile.getAbsolutePath()
            }, null, null);
        }

        return true;
    }

    @Override
    public void finish() {
        Intent resultIntent = new Intent();
        // draft_count is the adapter's row count at the moment the activity closes.
        resultIntent.putExtra("draft_count", draftAdapter.getCount());
        setResult(RESULT_OK, resultIntent);
        super.finish();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The reload runs 100 ms later on the main-thread scheduler, whatever request or result
        // code came back. It returns early if the manager or the adapter is null.
        ThreadUtils.MainThreadScheduler.schedule(new Action0() {
            @Override public void call() {
                if (draftManager == null || draftAdapter == null) {
                    return;
                }
                List<Draft> drafts = draftManager.getDrafts();
                // If no drafts are left, the screen closes, and finish still reports the count to
                // the caller.
                if (drafts.size() <= 0) {
                    finish();
                } else {
                    draftAdapter.setData(drafts);
                    draftAdapter.notifyDataSetChanged();
                }
            }
        }, 100L, TimeUnit.MILLISECONDS);
    }

    @Override protected void initAppRouter() {
        // Picks the night or day theme directly and does not call the superclass method in either
        // case.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            setTheme(R.style.SNB_Theme);
        }
    }
}
