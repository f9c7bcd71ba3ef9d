/*
 * A base class for Robolectric tests that gives each test the current Application and resets
 * process-wide statics afterwards. resetStatics first removes any SecurityManager and then sets
 * each named static field to null through reflection. Call blockSystemExit just before code that
 * would end the process, and catch ExitBlocked around it. waitFor lets a test wait for work that
 * finishes on a background thread and reports back through the main looper.
 */
package com.telreza;

import android.app.Application;
import android.os.Looper;

import com.telreza.boilerplate.base.FbbApplication;
import com.telreza.boilerplate.utils.UserRegistrationManager;
import com.telreza.sync_contact_images.activities.MainActivity;
import com.telreza.sync_contact_images.controllers.OnlineHistoryManager;
import com.telreza.sync_contact_images.controllers.WAConnectionManager;
import com.telreza.sync_contact_images.services.WaWebBackgroundService;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric makes a new Application for each test but keeps static fields: the app's
 * process-wide singletons are cleared after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Thrown instead of ending the test JVM when the code calls System.exit.
     */
    public static class ExitBlocked extends SecurityException {
    }

    /**
     * Returns the Application Robolectric built for the running test, so every call within one
     * test returns the same object.
     */
    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @After
    public void resetStatics() throws Exception {
        // Removing the manager first means a test that failed before undoing blockSystemExit does
        // not leave System.exit intercepted for later tests.
        System.setSecurityManager(null);
        // Each field is set to null so no instance built against this test's Application is reused
        // by the next test, which gets a new Application.
        clear(UserRegistrationManager.class, "sharedInstance");
        clear(WAConnectionManager.class, "sharedInstance");
        clear(OnlineHistoryManager.class, "sharedInstance");
        clear(WaWebBackgroundService.class, "sharedInstance");
        clear(MainActivity.class, "sharedInstance");
        clear(FbbApplication.class, "newUpdateAvailableAppVersionDetails");
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    @SuppressWarnings("removal")
    protected static void blockSystemExit() {
        // Both checkPermission overrides allow everything, so exiting is the only operation this
        // manager changes.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                // The exception is raised inside System.exit, so it propagates to whoever called
                // exit and the test can catch it there.
                throw new ExitBlocked();
            }
        });
    }

    /**
     * Runs the main looper until the condition holds, 10 s at most.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds with a 20 ms sleep give the 10 s bound. Idling before each check runs
        // main-thread work that background threads have posted, such as listener callbacks.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        // One final check after the loop lets a condition that became true during the last sleep
        // still pass; otherwise the assertion fails with this message.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
