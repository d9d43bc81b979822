/*
 * Checks that, with no stored migration version, MigrateVersionSetting.fillRange starts its range
 * at 0 and leaves the stored version at 0.
 */
package com.sollenex.android.base;

import android.app.Application;

import com.rensara.framework.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * Runs on a plain Application, so the app's own startup is skipped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MigrateVersionSettingTest {

    @Before
    public void setUp() {
        // Set by hand before each test, because the plain Application configured here does not set
        // App.INSTANCE.
        App.INSTANCE = RuntimeEnvironment.getApplication();
    }

    @Test
    public void freshInstallReadsZeroAndFillingChangesNothing() {
        MigrateVersionSetting setting = new MigrateVersionSetting();
        assertEquals(0, MigrateVersionPrefs.INSTANCE.getMigrateVersion());
        setting.fillRange();
        assertEquals(0, setting.getStart());
        assertEquals(0, MigrateVersionPrefs.INSTANCE.getMigrateVersion());
    }
}
