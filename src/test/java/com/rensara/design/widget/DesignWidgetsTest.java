/*
 * Robolectric tests for three design widgets, each created on a context wrapped in an AppCompat
 * light theme. The toolbar test reads its last child as the title view. The layout test measures
 * with an exact width and an open height. The share test binds two targets through a RecyclerView
 * laid out at a fixed size.
 */
package com.rensara.design.widget;

import android.app.Activity;
import android.app.Application;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import com.rensara.design.R;
import com.rensara.design.layout.AspectRatioLayout;
import com.rensara.design.share.ShareItemDelegate;
import com.rensara.design.share.ShareSection;
import com.rensara.design.toolbar.SnowballToolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The design widgets the app shows: the toolbar's own title, the fixed aspect ratio and the share
 * sheet's list of targets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DesignWidgetsTest {

    private ContextThemeWrapper context;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        context = new ContextThemeWrapper(activity, android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
    }

    @Test
    public void toolbarShowsItsTitleInTheCenteredTitleView() {
        SnowballToolbar toolbar = new SnowballToolbar(context);
        toolbar.setTitle("Quotes");

        // The test expects the centred title view to be the toolbar's last child, and getTitle to
        // return the same text.
        TextView title = (TextView) toolbar.getChildAt(toolbar.getChildCount() - 1);
        assertEquals("Quotes", title.getText().toString());
        assertEquals("Quotes", toolbar.getTitle().toString());
    }

    @Test
    public void aspectRatioLayoutSetsItsHeightFromItsWidth() {
        AspectRatioLayout layout = new AspectRatioLayout(context);
        // A ratio of 1.5 over an exact width of 300 gives a height of 300 / 1.5 = 200. The height
        // spec is left unspecified so that only the ratio sets it.
        layout.setAspectRadio(1.5f);
        layout.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        assertEquals(200, layout.getMeasuredHeight());
        // a new ratio on a laid-out layout asks for a new measure
        layout.layout(0, 0, 300, 200);
        layout.setAspectRadio(3f);
        // Laying out first clears the pending layout request, so a true result here can only come
        // from setAspectRadio itself.
        assertTrue(layout.isLayoutRequested());
    }

    @Test
    public void shareSheetListsItsTargets() {
        ShareSection section = new ShareSection();
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(section);
        List<ShareItemDelegate.ShareModel> targets = new ArrayList<>();
        for (String name : new String[]{"WeChat", "Weibo"}) {
            ShareItemDelegate.ShareModel model = new ShareItemDelegate.ShareModel();
            // type is the lower-cased name, and every model uses the same circle drawable as its
            // icon.
            model.type = name.toLowerCase();
            model.name = name;
            model.iconRes = R.drawable.design_circle_solid;
            targets.add(model);
        }
        section.commitData(targets);
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // A manual measure and layout at 400 by 800 makes the list bind its rows without a looper
        // pass. Two targets give two children, and the second shows the second name.
        list.layout(0, 0, 400, 800);

        assertEquals(2, list.getChildCount());
        TextView second = list.getChildAt(1).findViewById(R.id.tv_name);
        assertEquals("Weibo", second.getText().toString());
    }
}
