/*
 * Drives crash reporting and the app-version check against a local AppServer. A new server starts
 * for each test on the port of server_base_url, using a TemporaryFolder as its data directory.
 * Server calls run on UserRegistrationManager.serverExecutor, and the tests treat the completion
 * of an empty task submitted there as the point where earlier calls are done. In the crash flow,
 * the default handler saves the exception to preferences and the log, then calls System.exit,
 * which is blocked here. A later onCreate posts the saved report to the server and clears it.
 */
package com.telreza.boilerplate.utils;

import android.net.Uri;

import com.telreza.AppTestBase;
import com.telreza.boilerplate.base.FbbApplication;
import com.telreza.sync_contact_images.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ServerSyncTest extends AppTestBase {
    @Rule
    public TemporaryFolder serverData = new TemporaryFolder();
    private AppServer server;
    /**
     * A one-element array lets the anonymous listener store a result that waitFor polls.
     */
    private final String[] outcome = new String[1];

    @Before
    public void startServer() throws Exception {
        // Waits for any server call already queued, such as one from the Application's start,
        // before the server comes up.
        flushServerCalls();
        // The port comes from the configured base URL so the app's requests reach this server. The
        // folder root holds the files the server reads and writes.
        server = AppServer.start(Uri.parse(app().getString(R.string.server_base_url)).getPort(), serverData.getRoot());
    }

    @After
    public void stopServer() {
        // Tests that simulate a down server stop it themselves and set this field to null.
        if (server != null) {
            server.stop();
        }
    }

    private static void flushServerCalls() throws Exception {
        UserRegistrationManager.serverExecutor.submit(() -> { }).get();
    }

    private String savedException() {
        return FbbUtils.getStringFromSharedPreferences(app(), ExceptionManager.LAST_EXCEPTION_SHARED_PREFS, null);
    }

    private File[] postedReports() {
        // listFiles returns null when the exceptions folder does not exist yet, that is, before
        // anything was posted; an empty array keeps the length checks working.
        File[] files = new File(serverData.getRoot(), "exceptions").listFiles();
        return files == null ? new File[0] : files;
    }

    private void crashThroughHandler() throws Exception {
        // The guard must be installed before the handler runs, because the handler ends the
        // process.
        blockSystemExit();
        try {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            // Reached only if the handler returned without calling System.exit.
            fail("the handler ends the process");
        } catch (ExitBlocked expected) {
            // Removed at once so nothing later in the test is blocked.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void crashDetailsArePostedOnTheNextStartThenCleared() throws Exception {
        crashThroughHandler();
        assertTrue(savedException().contains("boom"));
        String log = new String(Files.readAllBytes(new File(FbbFileSystem.LOG_FOLDER_PATH, FbbUtils.TEXT_LOG_FILE_NAME).toPath()));
        // The log must hold the handler's name and an "exception" key indented by four spaces, as
        // in pretty-printed JSON.
        assertTrue(log.contains("onUncaughtException") && log.contains("    \"exception\""));

        ((FbbApplication) app()).onCreate();
        flushServerCalls();
        // After the restart the preference entry is gone and exactly one report file exists, which
        // holds the crash message.
        assertNull(savedException());
        assertEquals(1, postedReports().length);
        assertTrue(new String(Files.readAllBytes(postedReports()[0].toPath())).contains("boom"));
    }

    @Test
    public void crashDetailsAreKeptWhileTheServerIsDown() throws Exception {
        crashThroughHandler();
        server.stop();
        server = null;
        // Posts directly instead of through onCreate. The connection fails, so the saved entry
        // must survive.
        ExceptionManager.postLastSavedExceptionToServerAndClear(app());
        flushServerCalls();
        assertNotNull(savedException());
    }

    private void syncVersion() throws Exception {
        outcome[0] = null;
        UserRegistrationManager.getInstance(app()).checkAndSyncCurrentAppVersionWithServer(
                new UserRegistrationManager.UpdateUserRegistrationCurrentAppVersionListener() {
                    @Override
                    public void onUpdateUserRegistrationCurrentAppVersionSuccessful() {
                        outcome[0] = "success";
                    }

                    @Override
                    public void onUpdateUserRegistrationCurrentAppVersionFailed(String errorMsg) {
                        outcome[0] = "failed: " + errorMsg;
                    }
                });
        // The listener may be called through the main looper, which waitFor idles on each round.
        waitFor(() -> outcome[0] != null);
    }

    private void writeLatestVersion(int versionCode) throws Exception {
        Files.write(new File(serverData.getRoot(), "latest-version.json").toPath(),
                ("{\"versionCode\": " + versionCode + ", \"title\": \"New\", \"isRrmVersion\": true}").getBytes());
    }

    @Test
    public void versionSyncHandsNewerVersionDetailsToTheApplication() throws Exception {
        writeLatestVersion(2);
        syncVersion();
        assertEquals("success", outcome[0]);
        assertEquals("New", FbbApplication.getNewUpdateAvailableForAppDetails().getString("title"));
        assertTrue(UserRegistrationManager.getInstance(app()).isRrmVersionOfApp());

        writeLatestVersion(1);
        syncVersion();
        assertEquals("success", outcome[0]);
        // A second sync that finds no newer version clears the details the application held.
        assertNull(FbbApplication.getNewUpdateAvailableForAppDetails());
    }

    @Test
    public void versionSyncFailsWhenTheServerIsDown() throws Exception {
        server.stop();
        server = null;
        syncVersion();
        // The listener's errorMsg begins with the exception's class name, here the refused
        // connection.
        assertTrue(outcome[0], outcome[0].startsWith("failed: java.net.ConnectException"));
    }
}
