package com.sollenex.android.base;

import android.app.Application;
import android.content.Context;

import com.rensara.framework.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MigrateVersionSettingTest {

    @Before
    public void setUp() {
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

    @Test
    public void storedVersionIsTheStartAndTheEndPersists() {
        MigrateVersionSetting setting = new MigrateVersionSetting();
        setting.setEnd(7);
        // The end is written to the default file, so the start reads it back from there.
        assertEquals(7, RuntimeEnvironment.getApplication()
                .getSharedPreferences("sp_file_snowball_default", Context.MODE_PRIVATE).getInt("migrate_version", -1));
        assertEquals(7, setting.getStart());
        // The end stays 0, below the stored start, so filling is an empty range and keeps 7.
        setting.fillRange();
        assertEquals(7, MigrateVersionPrefs.INSTANCE.getMigrateVersion());
    }
}
