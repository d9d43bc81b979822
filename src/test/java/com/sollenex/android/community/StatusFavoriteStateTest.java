package com.sollenex.android.community;

import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.Wait;
import com.sollenex.android.base.AppStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The status menu offers to take a status the viewer favourited out of the favourites. */
@RunWith(RobolectricTestRunner.class)
public class StatusFavoriteStateTest {

    @After
    public void tearDown() {
        AppStart.signOutAndBackToProduction();
    }

    @Test
    public void aFavouritedStatusOffersToUnfavouriteIt() throws Exception {
        AppStart.startSignedIn();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), StatusDetailActivity.class).putExtra("status_id", 5005L);
        StatusDetailActivity detail = Robolectric.buildActivity(StatusDetailActivity.class, open).setup().get();
        assertTrue(Wait.until(() -> detail.getStatus() != null && detail.getStatus().isFavorited()));

        detail.actionMore();
        MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("取消收藏", menu.getItems().get(0).toString());
        menu.onItemSelected(menu, new View(detail), 0, menu.getItems().get(0), false);
        assertTrue(Wait.until(() -> !detail.getStatus().isFavorited()));
    }
}
