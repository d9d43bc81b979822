/*
 * Fills the draft box's list for the DraftBoxActivity that owns it. Every bind reads that
 * activity's isEditing flag and selectedDraftIds, so after changing either the activity must
 * redraw the list to update the rows. A draft's text is first read as a JSON object whose
 * draft_text holds HTML, and is shown raw when it is not one.
 */
package com.sollenex.android.community.adapter;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sollenex.android.R;
import com.sollenex.android.community.DraftBoxActivity;
import com.sollenex.android.community.model.Draft;

import java.util.ArrayList;
import java.util.List;

/**
 * The draft box's rows: the draft's title, its text and a mark for a picture. Each row's tag is
 * its draft. While the box is being edited, a row shows whether it is selected.
 */
public class DraftAdapter extends BaseAdapter {

    private final DraftBoxActivity activity;
    private final int placeholder;
    private List<Draft> drafts;

    public DraftAdapter(DraftBoxActivity activity, List<Draft> drafts, int placeholder) {
        this.activity = activity;
        // A null list becomes an empty one, so getCount never has to deal with null.
        this.drafts = drafts == null ? new ArrayList<Draft>() : drafts;
        this.placeholder = placeholder;
    }

    /**
     * Swaps the list without notifying, so the caller must call notifyDataSetChanged afterwards;
     * null again becomes an empty list.
     */
    public void setData(List<Draft> drafts) {
        this.drafts = drafts == null ? new ArrayList<Draft>() : drafts;
    }

    @Override
    public int getCount() {
        return drafts.size();
    }

    @Override
    public Draft getItem(int position) {
        return drafts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return drafts.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(activity).inflate(R.layout.cmy_list_item_draft, parent, false);
        Draft draft = getItem(position);
        // Tagging the row with its draft lets a click handler get the draft back from the view
        // alone.
        row.setTag(draft);
        ((TextView) row.findViewById(R.id.draft_title)).setText(TextUtils.isEmpty(draft.getTitle()) ? "" : draft.getTitle());
        ((TextView) row.findViewById(R.id.draft_text)).setText(textOf(draft));
        ImageView image = (ImageView) row.findViewById(R.id.draft_image);
        image.setVisibility(TextUtils.isEmpty(draft.getImageName()) ? View.GONE : View.VISIBLE);
        // Only the placeholder resource is set, so a recycled row's picture is reset on every
        // bind.
        image.setImageResource(placeholder);
        CheckBox checked = (CheckBox) row.findViewById(R.id.draft_checked);
        checked.setVisibility(activity.isEditing ? View.VISIBLE : View.GONE);
        // Selection is looked up by draft id, not by position.
        checked.setChecked(activity.selectedDraftIds.contains(draft.getId()));
        return row;
    }

    /** The words typed, kept in the draft's state; a draft without state shows its raw text. */
    private static CharSequence textOf(Draft draft) {
        try {
            // Text that is not a JSON object makes Gson throw, and the catch below sends it to the
            // plain-text path.
            JsonObject state = JsonParser.parseString(draft.getText()).getAsJsonObject();
            if (state.has("draft_text") && !state.get("draft_text").isJsonNull()) {
                // The value is parsed as HTML, so its markup is rendered rather than shown.
                return Html.fromHtml(state.get("draft_text").getAsString());
            }
        } catch (RuntimeException notState) {
            // plain text
        }
        // Example: "hello" fails to parse and is shown as is. {"x":1} parses but has no
        // draft_text, so it is also shown raw, braces included.
        return draft.getText() == null ? "" : draft.getText();
    }
}
