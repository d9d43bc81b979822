package com.rensara.framework.storage.preference;

import android.app.Application;
import android.content.Context;

import com.rensara.framework.state.StateManager;
import com.sollenex.android.base.MigrateVersionPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * The app's migrate version is a preference property in its default preferences file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreferencePropertyTest {

    @Test
    public void migrateVersionIsKeptInThePreferences() {
        // The app's start points the holders at the running application.
        StateManager.instance.reset();
        assertEquals(0, MigrateVersionPrefs.INSTANCE.getMigrateVersion());

        MigrateVersionPrefs.INSTANCE.setMigrateVersion(3);

        assertEquals(3, MigrateVersionPrefs.INSTANCE.getMigrateVersion());
        assertEquals(3, RuntimeEnvironment.getApplication()
                .getSharedPreferences("sp_file_snowball_default", Context.MODE_PRIVATE)
                .getInt("migrate_version", -1));
    }
}
