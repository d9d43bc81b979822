/*
 * Exercises how StatusSearchAdapter prepares Status objects, with no network involved. Statuses
 * are parsed from JSON with Gson and handed to appendStatuses or prepareStatus. The
 * PreparedShowObj each status carries afterwards is then inspected. The plain Application config
 * keeps Robolectric from creating the app's own Application class.
 */
package com.sollenex.android.common.search.adapter;

import android.app.Application;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.google.gson.Gson;
import com.sollenex.android.community.model.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * A found status is prepared once: links dropped, the keyword coloured, its source and the
 * retweeted status prepared alike; highlighting off leaves the text uncoloured.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatusSearchAdapterTest {

    @Test
    public void keywordIsColouredInTheStatusAndItsRetweet() {
        StatusSearchAdapter adapter = new StatusSearchAdapter(RuntimeEnvironment.getApplication());
        // Statuses appended after this call are checked for this keyword's colour.
        adapter.setKeyword("mao");
        Status status = new Gson().fromJson("{\"id\":5,\"description\":\"<a href=\\\"/S/SH600519\\\">mao</a> rises\","
                + "\"source\":\"iPhone\",\"retweetedStatus\":{\"id\":6,\"description\":\"old mao news\"}}", Status.class);
        adapter.appendStatuses(java.util.Collections.singletonList(status));

        Status.PreparedShowObj show = status.getPreparedShowObj();
        Spanned text = (Spanned) show.textFromHtml;
        // The anchor is reduced to its text mao, so the HTML link is gone; trim drops surrounding
        // whitespace.
        assertEquals("mao rises", text.toString().trim());
        ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals("mao", text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
        assertEquals("", show.createDateLabel);
        // The range 0 to 12 covers all of old mao news, and exactly one span is found there, so
        // the retweet's keyword is coloured once.
        assertEquals(1, ((Spanned) status.getRetweetedStatus().getPreparedShowObj().textFromHtml)
                .getSpans(0, 12, ForegroundColorSpan.class).length);

        Status plain = new Gson().fromJson("{\"id\":7,\"description\":\"mao\"}", Status.class);
        adapter.setHighlight(false);
        // prepareStatus runs the same preparation on a single status; with highlighting off, no
        // ForegroundColorSpan is added.
        adapter.prepareStatus(plain);
        assertEquals(0, ((Spanned) plain.getPreparedShowObj().textFromHtml).getSpans(0, 3, ForegroundColorSpan.class).length);
        // The title stays null when the JSON carries no title.
        assertNull(plain.getPreparedShowObj().titleFromHtml);
    }
}
