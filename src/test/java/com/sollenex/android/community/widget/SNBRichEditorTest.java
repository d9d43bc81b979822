/*
 * Builds an SNBRichEditor inside an AppCompatActivity and clicks its tool buttons. The font tool
 * shows the text styles and the emoji tool toggles the emotion panel, hiding the styles. The at
 * and topic tools are passed to the listener set with setOnToolClickListener, in click order. The
 * service close button hides its container.
 */
package com.sollenex.android.community.widget;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.sollenex.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The rich editor's tool bar: one menu or panel open at a time, the other tools go to the host.
 */
@RunWith(RobolectricTestRunner.class)
public class SNBRichEditorTest {

    @Test
    public void theToolsOpenOneMenuAtATimeAndHandTheRestToTheHost() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The theme is set before the editor is constructed, so its views are inflated with it.
        activity.setTheme(R.style.SNB_Theme);
        SNBRichEditor editor = new SNBRichEditor(activity);
        activity.setContentView(editor);
        List<Integer> heard = new ArrayList<>();
        // The listener records each tool view's id in click order.
        editor.setOnToolClickListener(v -> heard.add(v.getId()));

        editor.findViewById(R.id.font).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.editor_text_style).getVisibility());

        // The emotion panel replaces the text styles.
        editor.findViewById(R.id.emoji).performClick();
        assertEquals(View.GONE, editor.findViewById(R.id.editor_text_style).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.emotion_widget).getVisibility());
        // A second click on the emoji tool closes the panel it opened.
        editor.findViewById(R.id.emoji).performClick();
        assertEquals(View.GONE, editor.findViewById(R.id.emotion_widget).getVisibility());

        editor.findViewById(R.id.at).performClick();
        editor.findViewById(R.id.editor_select_topic).performClick();
        // These two tools do not open anything in the editor; they reach the listener, first at
        // and then topic.
        assertEquals(R.id.at, (int) heard.get(0));
        assertEquals(R.id.editor_select_topic, (int) heard.get(1));

        // The container is made visible by hand, so the close button has something to hide.
        editor.findViewById(R.id.editor_service_container).setVisibility(View.VISIBLE);
        editor.findViewById(R.id.editor_service_close).performClick();
        assertEquals(View.GONE, editor.findViewById(R.id.editor_service_container).getVisibility());
    }
}
