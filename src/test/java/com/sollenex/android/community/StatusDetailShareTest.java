package com.sollenex.android.community;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.Wait;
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
        Wait.until(() -> detail.getStatus() != null);
        assertEquals(View.GONE, detail.findViewById(R.id.post_recommend_view).getVisibility());
        detail.findViewById(R.id.share_to_qq).performClick();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof ActionSheet);
        assertTrue(shown.isShowing());
    }
}
