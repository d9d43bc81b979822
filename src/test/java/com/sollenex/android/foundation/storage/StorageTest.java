/*
 * Tests KeyValueStorage through TestStorage and ModularStorage, checking which SharedPreferences
 * file each one writes to and what its change listeners hear. Listener callbacks arrive through
 * the main looper, so each batch of writes is followed by idling the looper before counting.
 * ModularStorage builds its file name from the module name and suffix, and rejects an empty module
 * name while it is being constructed.
 */
package com.sollenex.android.foundation.storage;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StorageTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storesInItsOwnFileAndTellsListeners() {
        TestStorage storage = new TestStorage(context);
        List<String> changed = new ArrayList<>();
        // The listener receives the storage that changed and the key. assertSame proves the owner
        // is this very instance.
        KeyValueStorage.OnChangeListener listener = (owner, key) -> {
            assertSame(storage, owner);
            changed.add(key);
        };
        storage.addListener(listener);
        storage.putString2("period", "1d");
        storage.putInt2("count", 3);
        shadowOf(Looper.getMainLooper()).idle();

        // Reading the raw preferences file shows that TestStorage writes to
        // sp_file_chart_settings. A second TestStorage sees count 3 because it reads the same
        // file.
        assertEquals("1d", context.getSharedPreferences("sp_file_chart_settings", Context.MODE_PRIVATE)
                .getString("period", null));
        assertEquals(3, new TestStorage(context).getInt("count", 0));
        assertEquals(2, changed.size());

        storage.removeListener(listener);
        storage.remove2("period");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(storage.contains("period"));
        // The removed listener hears nothing, so the count stays at 2 even though period was
        // removed.
        assertEquals(2, changed.size());

        storage.clear2();
        assertFalse(storage.contains("count"));
    }

    @Test
    public void modularStorageNamesItsFileAndRefusesAnEmptyModule() {
        ModularStorage quotes = new ModularStorage(context) {
            @Override
            protected String getModuleName() {
                return "quote";
            }

            @Override
            protected String getModuleSuffix() {
                return "_v2";
            }
        };
        quotes.putBoolean2("night", true);
        // The file name is sp_file_ followed by the module name and the suffix: quote and _v2 give
        // sp_file_quote_v2.
        assertTrue(context.getSharedPreferences("sp_file_quote_v2", Context.MODE_PRIVATE).getBoolean("night", false));
        try {
            // The check runs while this anonymous subclass is being constructed, so the exception
            // comes before any instance is returned.
            new ModularStorage(context) {
                @Override
                protected String getModuleName() {
                    return "";
                }

                @Override
                protected String getModuleSuffix() {
                    return "_v2";
                }
            };
            fail("an empty module name must be refused");
        } catch (IllegalArgumentException expected) {
            assertEquals("moduleName is null or empty!", expected.getMessage());
        }
    }
}
