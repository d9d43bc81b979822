package com.sollenex.android.community;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.base.AppStart;
import com.sollenex.android.common.widget.ActionSheet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The status detail's sections: the share row (PDShareView), whose buttons open the share sheet of
 * the status shown, and the recommendations (PDRecommendView), hidden for a status that quotes no
 * stock, has no offer and no related articles.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusDetailShareTest {

    @Before
    public void setUp() throws Exception {
        AppStart.startWithStandIn();
    }

    @After
    public void tearDown() {
        AppStart.backToProduction();
    }

    @Test
    public void theShareRowOpensTheShareSheetAndAPlainStatusHasNoRecommendations() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StatusDetailActivity.class)
                .putExtra("status_id", 5001L);
        StatusDetailActivity detail = Robolectric.buildActivity(StatusDetailActivity.class, intent).setup().get();
        for (int i = 0; i < 200 && detail.getStatus() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, detail.findViewById(R.id.post_recommend_view).getVisibility());
        detail.findViewById(R.id.share_to_qq).performClick();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof ActionSheet);
        assertTrue(shown.isShowing());
    }
}
