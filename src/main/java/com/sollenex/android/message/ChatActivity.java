package com.sollenex.android.message;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.community.model.Talk;
import com.sollenex.android.data.local.db.dao.TalkRepository;
import com.sollenex.temp.AppBaseActivity;

/**
 * A chat with one user: what was written so far, and a box to write more. The chat is kept on
 * this device by TalkRepository.
 */
public class ChatActivity extends AppBaseActivity {

    private Talk talk;
    private ArrayAdapter<String> messages;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        Talk extra = (Talk) getIntent().getSerializableExtra("talk");
        if (extra == null) {
            finish();
            return;
        }
        Talk kept = TalkRepository.getInstance().getTalk(extra.getUserId(), false);
        talk = kept != null ? kept : extra;
        setTitle(TextUtils.isEmpty(extra.getScreenName()) ? String.valueOf(extra.getUserId()) : extra.getScreenName());

        messages = new ArrayAdapter<>(this, R.layout.item_chat_message, R.id.tv_chat_message, talk.getMessages());
        ((ListView) findViewById(R.id.lv_chat_messages)).setAdapter(messages);
        input = findViewById(R.id.et_chat_input);
        findViewById(R.id.tv_chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    /**
     * Adds the typed text to the chat and keeps it; empty text sends nothing.
     */
    void send() {
        String text = input.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        talk.addMessage(text, System.currentTimeMillis());
        TalkRepository.getInstance().saveTalk(talk);
        messages.notifyDataSetChanged();
        input.setText("");
    }
}
