package com.sollenex.android.community.widget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.util.ImageUtil;
import com.sollenex.android.common.widget.DragGridView;
import com.sollenex.android.common.widget.SNBScrollView;
import com.sollenex.android.common.widget.SnowBallTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The status editor: the text field, the chosen pictures (their file names under the text) and, in
 * repost mode, the quoted status. Typing '@', '$' or '#' asks for a pick of a user, a stock or a
 * topic, whose tag then replaces the typed character. The unsent text and pictures are cached
 * when the screen pauses and come back in the next post editor.
 */
public class SNBEditor extends LinearLayout {

    public interface InputListener {
        void onSpecialCharInput(char c);

        void onPaidAskRemoved();

        void onRequestHideEmotion();

        void onTextLengthChanged(int length);

        void onSelectionChanged(int start);

        void onSelectionChanged(int start, int end);

        /** The text now takes this many lines. */
        default void onLineCountChanged(int lineCount) {
        }

        /** Characters typed in and taken out by one change. */
        default void onInputChanged(int insertCount, int removeCount) {
        }
    }

    static final String CACHE = "snb_editor_cache";
    static final String CACHE_TEXT = "text";
    static final String CACHE_IMAGES = "images";

    SNBScrollView scrollView;
    DragGridView imageGridView;
    SNBRichEditText statusEditText;
    RelativeLayout dragTipView;
    View dragTipCloseView;
    NetImageView ivOrigin;
    SnowBallTextView tvOrigin;
    ViewGroup originContent;

    private InputListener inputListener;
    private int maxImageCount = 9;
    private final ArrayList<String> images = new ArrayList<>();
    private ArrayAdapter<String> imageAdapter;
    /** A paid question's prefix at the start of the text; deleting it drops the question. */
    private String prefix = "";
    private boolean repostMode;
    private int lineCount = 1;

    public SNBEditor(Context context) {
        this(context, null);
    }

    public SNBEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.cmy_snb_editor, this, true);
        ButterKnife.bind(this);
    }

    public void setMaxImageCount(int maxImageCount) {
        this.maxImageCount = maxImageCount;
    }

    public void setInputListener(InputListener listener) {
        inputListener = listener;
    }

    public void initEditor() {
        imageAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        imageGridView.setAdapter(imageAdapter);
        // A long press on a picture takes it out.
        imageGridView.setOnItemLongClickListener((parent, view, position, id) -> {
            images.remove(position);
            showImages();
            return true;
        });
        dragTipCloseView.setOnClickListener(v -> dragTipView.setVisibility(GONE));
        statusEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (inputListener != null && (count > 0 || before > 0)) {
                    inputListener.onInputChanged(count, before);
                }
                // One character typed by hand: a trigger of the pickers.
                if (count == 1 && before == 0 && inputListener != null) {
                    char c = s.charAt(start);
                    if (c == '@' || c == '$' || c == '#') {
                        inputListener.onSpecialCharInput(c);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!prefix.isEmpty() && !s.toString().startsWith(prefix)) {
                    prefix = "";
                    if (inputListener != null) {
                        inputListener.onPaidAskRemoved();
                    }
                }
                notifyLength();
                int lines = getEditTextLineCount();
                if (lines != lineCount) {
                    lineCount = lines;
                    if (inputListener != null) {
                        inputListener.onLineCountChanged(lines);
                    }
                }
            }
        });
        statusEditText.setOnSelectionChangedListener((start, end) -> {
            if (inputListener != null) {
                inputListener.onSelectionChanged(start);
                inputListener.onSelectionChanged(start, end);
            }
        });
        statusEditText.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN && inputListener != null) {
                inputListener.onRequestHideEmotion();
            }
            return false;
        });
    }

    private void notifyLength() {
        if (inputListener != null) {
            inputListener.onTextLengthChanged(getContentLength());
        }
    }

    /** Repost mode: the keyboard toggle sits on the quoted status. */
    public void setKeyboardToggleListener(Activity activity, View.OnClickListener listener) {
        originContent.setOnClickListener(listener);
    }

    /** Quotes the reposted status (its text and picture, as the opening screen gave them). */
    public void setupRepostMode() {
        repostMode = true;
        originContent.setVisibility(VISIBLE);
        if (getContext() instanceof Activity) {
            String text = ((Activity) getContext()).getIntent().getStringExtra("extra_origin_text");
            String imageUrl = ((Activity) getContext()).getIntent().getStringExtra("extra_origin_image_url");
            tvOrigin.setText(text == null ? "" : Html.fromHtml(text));
            if (!TextUtils.isEmpty(imageUrl)) {
                ImageUtil.displayImage(ivOrigin, imageUrl);
            }
        }
    }

    public void setupPostMode() {
        repostMode = false;
        originContent.setVisibility(GONE);
    }

    /**
     * Brings back the text and pictures cached when an earlier post editor paused, unless this
     * editor opened with content of its own (a draft or a given text).
     */
    public void initContent() {
        if (getContext() instanceof Activity) {
            android.content.Intent intent = ((Activity) getContext()).getIntent();
            if (intent.getBooleanExtra("extra_is_from_draft", false) || intent.hasExtra("extra_auto_text")) {
                return;
            }
        }
        SharedPreferences cache = cache();
        String text = cache.getString(CACHE_TEXT, "");
        if (!TextUtils.isEmpty(text)) {
            statusEditText.setText(text);
            statusEditText.setSelection(statusEditText.length());
        }
        String cachedImages = cache.getString(CACHE_IMAGES, "");
        if (!TextUtils.isEmpty(cachedImages)) {
            List<String> paths = new ArrayList<>();
            for (String path : cachedImages.split(",")) {
                if (new File(path).exists()) {
                    paths.add(path);
                }
            }
            setImages(paths);
        }
    }

    private SharedPreferences cache() {
        return getContext().getSharedPreferences(CACHE, Context.MODE_PRIVATE);
    }

    /** Keeps the post editor's text and pictures for the next one; a repost is not cached. */
    public void saveCache() {
        if (repostMode) {
            return;
        }
        cache().edit().putString(CACHE_TEXT, getContent()).putString(CACHE_IMAGES, getImageName()).apply();
    }

    public void clearCache() {
        cache().edit().clear().apply();
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(statusEditText.getWindowToken(), 0);
        }
    }

    public void showKeyboard() {
        statusEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(statusEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void insertEmotion(String emotion) {
        replaceSelection(emotion);
    }

    private void replaceSelection(CharSequence text) {
        int start = Math.max(0, statusEditText.getSelectionStart());
        int end = Math.max(start, statusEditText.getSelectionEnd());
        statusEditText.getText().replace(start, end, text);
    }

    public void deleteBackward() {
        statusEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        statusEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
    }

    /** Replaces the pictures, keeping at most the allowed count. */
    public void setImages(List<String> paths) {
        images.clear();
        for (String path : paths) {
            if (images.size() < maxImageCount && !TextUtils.isEmpty(path)) {
                images.add(path);
            }
        }
        showImages();
    }

    private void showImages() {
        if (imageAdapter != null) {
            imageAdapter.clear();
            for (String path : images) {
                imageAdapter.add(new File(path).getName());
            }
        }
        imageGridView.setVisibility(images.isEmpty() ? GONE : VISIBLE);
        dragTipView.setVisibility(images.size() > 1 ? VISIBLE : GONE);
        notifyLength();
    }

    /** Adds text at the end; text with markup (a quoted repost chain) is added as its plain text. */
    public void appendText(String text, boolean force) {
        CharSequence plain = text.contains("<") ? Html.fromHtml(text).toString() : text;
        if (!force && statusEditText.length() > 0) {
            return;
        }
        statusEditText.append(plain);
        statusEditText.setSelection(statusEditText.length());
    }

    public void setSelection(int position) {
        statusEditText.setSelection(Math.min(position, statusEditText.length()));
    }

    /** Inserts at the cursor; text put at the very start is kept as the paid question's prefix. */
    public void insertText(CharSequence text) {
        int start = Math.max(0, statusEditText.getSelectionStart());
        int end = Math.max(start, statusEditText.getSelectionEnd());
        if (start == 0 && statusEditText.length() == 0) {
            prefix = text.toString();
        }
        statusEditText.getText().replace(start, end, text);
    }

    /**
     * Inserts a picked tag (a user's name, "$stock(symbol)$" or "#topic#") and a space; a user's
     * name gets its '@'. When the pick came from typing its trigger character, the tag takes that
     * character's place.
     */
    public void insertTag(String tag, boolean hasInputFirstChar) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        String full = tag.startsWith("@") || tag.startsWith("$") || tag.startsWith("#") ? tag : "@" + tag;
        int cursor = Math.max(0, statusEditText.getSelectionStart());
        if (hasInputFirstChar && cursor > 0 && statusEditText.getText().charAt(cursor - 1) == full.charAt(0)) {
            statusEditText.getText().delete(cursor - 1, cursor);
        }
        replaceSelection(full + " ");
    }

    public void setHint(String hint) {
        statusEditText.setHint(hint);
    }

    public String getContent() {
        return statusEditText.getText().toString();
    }

    public int getContentLength() {
        return getContent().trim().length();
    }

    /** The pictures' file paths, joined by commas; empty without pictures. */
    public String getImageName() {
        return TextUtils.join(",", images);
    }

    /** Mini mode: a box of a few lines at the screen's bottom (the comment editor). */
    public void setMiniMode() {
        statusEditText.setMinLines(1);
        dragTipView.setVisibility(GONE);
    }

    /** Full mode: the editor takes the whole screen. */
    public void setFullMode() {
        statusEditText.setMinLines(3);
        dragTipView.setVisibility(images.size() > 1 ? VISIBLE : GONE);
    }

    /** Replaces the text (a saved draft) and puts the cursor at its end. */
    public void setContentText(String text) {
        statusEditText.setText(text);
        statusEditText.setSelection(statusEditText.length());
    }

    /** Lines of the text as laid out; one before the first layout. */
    public int getEditTextLineCount() {
        return Math.max(1, statusEditText.getLineCount());
    }

    public int getEditTextLineHeight() {
        return statusEditText.getLineHeight();
    }

    public int getEditTextHeight() {
        return statusEditText.getHeight();
    }

    /** Drops the keyboard's underlined composing text. */
    public void clearInputHighlight() {
        statusEditText.clearComposingText();
    }

    /** Adds pictures after those shown, keeping at most the allowed count. */
    public void addPictures(List<String> paths) {
        ArrayList<String> all = new ArrayList<>(images);
        all.addAll(paths);
        setImages(all);
    }

    public ArrayList<String> getImageFilePathList() {
        return new ArrayList<>(images);
    }
}
