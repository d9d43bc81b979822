package com.sollenex.android.cube;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Creating a portfolio: "next" opens the cube editor's web page with the name and market. */
@RunWith(RobolectricTestRunner.class)
public class CreateCubeActivityTest {

    @Test
    public void nextOpensTheEditorPage() {
        CreateCubeActivity activity = Robolectric.buildActivity(CreateCubeActivity.class).setup().get();
        // the market buttons have ids 1..3, in a group inside the form
        LinearLayout root = (LinearLayout) activity.findViewById(1).getParent().getParent();
        ((EditText) root.getChildAt(0)).setText("Tech leaders");
        root.getChildAt(2).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.sollenex.android.base.h5.H5Activity", web.getComponent().getClassName());
        String url = web.getStringExtra("extra_url");
        assertTrue(url, url.contains("/p/cube/create?name=Tech%20leaders&market=cn"));
        assertTrue(activity.isFinishing());
    }
}
