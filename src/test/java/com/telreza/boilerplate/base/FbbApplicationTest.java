/*
 * Checks the app's Application subclass. It looks at what start-up leaves behind in a fresh
 * Robolectric Application: folders, a log line, a performance tier and a default crash handler. It
 * also checks the four-permission test, the profile-cache flag and timestamp, and the rule for
 * keeping update details. The last test relies on AppTestBase clearing
 * newUpdateAvailableAppVersionDetails so that it starts from null.
 */
package com.telreza.boilerplate.base;

import android.Manifest;

import com.telreza.AppTestBase;
import com.telreza.boilerplate.utils.FbbFileSystem;
import com.telreza.boilerplate.utils.FbbUtils;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FbbApplicationTest extends AppTestBase {

    @Test
    public void startCreatesFoldersLogsAndComputesTier() throws Exception {
        // Robolectric builds the Application named in the manifest before the test body runs, so
        // these assertions observe start-up that has already happened.
        assertTrue(app() instanceof FbbApplication);
        assertSame(app(), FbbApplication.getSharedApplicationContext());
        assertTrue(new File(FbbFileSystem.LOG_FOLDER_PATH).isDirectory());
        assertTrue(new File(FbbFileSystem.SAVED_DP_IMAGES_FOLDER_PATH).isDirectory());
        // Reads the whole log file as text; it must already contain the start-up line.
        String log = new String(Files.readAllBytes(new File(FbbFileSystem.LOG_FOLDER_PATH, FbbUtils.TEXT_LOG_FILE_NAME).toPath()));
        assertTrue(log, log.contains("DP_Syncer_For_WA Started"));
        assertNotNull(FbbApplication.getCurrentPhonePerformanceType());
        // Only shows that some handler is installed. ServerSyncTest drives what it does.
        assertNotNull(Thread.getDefaultUncaughtExceptionHandler());
    }

    @Test
    public void permissionsAreGrantedOnlyWhenAllFourAre() {
        // Robolectric grants no permissions at first.
        assertFalse(FbbApplication.arePermissionsAlreadyGranted(app()));
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS);
        // Three of the four still give false, so every one of the four is required.
        assertFalse(FbbApplication.arePermissionsAlreadyGranted(app()));
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        assertTrue(FbbApplication.arePermissionsAlreadyGranted(app()));
    }

    @Test
    public void profileDataCacheStamps() {
        long before = FbbUtils.getCurrentTimestamp();
        FbbApplication.setAsLatestProfileDataCacheAvailable(app());
        assertTrue(FbbApplication.isLatestProfileDataInCache());
        // The stored timestamp is at least the one read just before the call, from the same
        // FbbUtils clock, so it is taken at call time.
        assertTrue(FbbApplication.getLatestProfileDataLastSyncedAt(app()) >= before);
        FbbApplication.resetSyncLatestProfileDataTimeout(app());
        // After a reset the stored time reads back as 0.
        assertEquals(0L, FbbApplication.getLatestProfileDataLastSyncedAt(app()));
        FbbApplication.setAsLatestProfileDataCacheExpired();
        assertFalse(FbbApplication.isLatestProfileDataInCache());
    }

    @Test
    public void newUpdateDetailsAreKeptOnlyWhenTheVersionChanged() throws Exception {
        JSONObject changed = new JSONObject("{\"hasVersionChanged\":true,\"title\":\"t\"}");
        FbbApplication.setNewUpdateAvailableForAppDetails(changed);
        assertSame(changed, FbbApplication.getNewUpdateAvailableForAppDetails());
        // A hasVersionChanged that is not a boolean leaves the previously stored object in place.
        FbbApplication.setNewUpdateAvailableForAppDetails(new JSONObject("{\"hasVersionChanged\":\"soon\"}"));
        assertSame(changed, FbbApplication.getNewUpdateAvailableForAppDetails());
        FbbApplication.setNewUpdateAvailableForAppDetails(new JSONObject("{\"hasVersionChanged\":false}"));
        // An explicit false clears the stored details.
        assertNull(FbbApplication.getNewUpdateAvailableForAppDetails());
        FbbApplication.setNewUpdateAvailableForAppDetails(changed);
        // Passing null also clears details that were stored just before.
        FbbApplication.setNewUpdateAvailableForAppDetails(null);
        assertNull(FbbApplication.getNewUpdateAvailableForAppDetails());
    }
}
