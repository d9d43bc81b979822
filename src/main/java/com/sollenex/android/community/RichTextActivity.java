/*
 * Full-screen editor that posts a titled long text as one status. onCreate hides the action bar,
 * prepares the SNBEditor in post mode, and wires the back and send buttons. send checks both
 * fields, disables the send button while the request runs, and passes the trimmed title and the
 * HTML from buildText to StatusUtils.postStatus. The screen finishes on the emitted Status, and
 * the button is re-enabled on error.
 */
package com.sollenex.android.community;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.EditText;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.StatusUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.widget.SNBEditor;
import com.sollenex.temp.AppBaseActivity;

import rx.Subscriber;

/**
 * The long post ("长文") editor: a title and a body, sent as one status whose text opens with the
 * title as its heading. Both are needed; the screen closes once the post is stored.
 */
public class RichTextActivity extends AppBaseActivity {

    private EditText titleInput;
    private SNBEditor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.cmy_rich_text_activity);
        titleInput = (EditText) findViewById(R.id.rich_title);
        editor = (SNBEditor) findViewById(R.id.rich_editor);
        editor.initEditor();
        editor.setupPostMode();
        editor.setHint(getString(R.string.rich_text_body_hint));
        findViewById(R.id.rich_back).setOnClickListener(v -> finish());
        findViewById(R.id.rich_send).setOnClickListener(v -> send());
    }

    /** The status text: the title as a heading, then the body's paragraphs. */
    String buildText() {
        // The title and each body line are HTML-escaped, so typed markup appears as text.
        String title = Html.escapeHtml(titleInput.getText().toString().trim());
        StringBuilder body = new StringBuilder();
        // Lines are split on newlines and joined with <br/>; the length check keeps a break from
        // leading the body. Title "A" with body "x\n\ny" gives "<h4>A</h4>x<br/><br/>y".
        for (String line : editor.getContent().trim().split("\n")) {
            body.append(body.length() > 0 ? "<br/>" : "").append(Html.escapeHtml(line));
        }
        return "<h4>" + title + "</h4>" + body;
    }

    private void send() {
        // The title is checked after trimming, so a title of only spaces counts as missing. The
        // body is checked by the editor's content length.
        if (TextUtils.isEmpty(titleInput.getText().toString().trim())) {
            ToastUtils.show(getString(R.string.rich_text_title_missing));
            return;
        }
        if (editor.getContentLength() == 0) {
            ToastUtils.show(getString(R.string.rich_text_body_missing));
            return;
        }
        // Blocks a second post while the first is in flight. onNext closes the screen, so only
        // onError re-enables the button.
        findViewById(R.id.rich_send).setEnabled(false);
        // The trimmed title goes in separately as well as inside the HTML text. The remaining
        // arguments are fixed for this screen.
        StatusUtils.postStatus(this, ApiManager.getHttpClient(), null, titleInput.getText().toString().trim(),
                buildText(), true, null, null, false, false, false, null)
                .subscribe(new Subscriber<Status>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        findViewById(R.id.rich_send).setEnabled(true);
                        ToastUtils.showError(e);
                    }

                    @Override
                    public void onNext(Status status) {
                        ToastUtils.show(getString(R.string.rich_text_posted));
                        finish();
                    }
                });
    }
}
