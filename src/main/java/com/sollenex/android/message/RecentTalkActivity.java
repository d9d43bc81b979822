package com.sollenex.android.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.community.model.Talk;
import com.sollenex.android.data.local.db.dao.TalkRepository;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's chats kept on this device, the latest first; a tap opens the chat.
 */
public class RecentTalkActivity extends AppBaseActivity {

    private List<Talk> talks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_talk);
        setTitle(R.string.recent_talk_title);
        ListView list = (ListView) findViewById(R.id.lv_recent_talks);
        list.setEmptyView(findViewById(R.id.tv_recent_talks_empty));
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("talk", talks.get(position));
            startActivity(intent);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        talks = TalkRepository.getInstance().getTalks();
        List<String> rows = new ArrayList<>();
        for (Talk talk : talks) {
            String name = TextUtils.isEmpty(talk.getScreenName()) ? String.valueOf(talk.getUserId()) : talk.getScreenName();
            rows.add(name + "\n" + (talk.getLastMessage() == null ? "" : talk.getLastMessage()));
        }
        ((ListView) findViewById(R.id.lv_recent_talks)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
