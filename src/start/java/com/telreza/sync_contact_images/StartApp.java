package com.telreza.sync_contact_images;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telreza.boilerplate.base.FbbApplication;
import com.telreza.boilerplate.utils.FbbFileSystem;
import com.telreza.sync_contact_images.activities.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

import appserver.AppServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way Android would, in Robolectric: the Application from the manifest, then
 * the launcher activity from the launcher intent, with the server replacement running. It stands
 * in for the sync, which is not part of this code, by saving one example contact's pictures and
 * online events first. It prints what the screen shows and saves target/start-screen.png.
 * Run: see README (it is not part of the test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class StartApp {
    private static AppServer server;

    @BeforeClass
    public static void startServer() {
        try {
            server = AppServer.start(8765, new File("server-data"));
        } catch (IOException alreadyRunning) {
            System.out.println("Using the server already running on port 8765");
        }
    }

    @AfterClass
    public static void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // The user grants the permissions that the app asks for.
        shadowOf(application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        saveExampleContact("919800000001", 0xFF2E7D32);
        for (int i = 0; i < 50 && FbbApplication.getNewUpdateAvailableForAppDetails() == null; i++) {
            idleFor(100);
        }

        Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        for (int i = 0; i < 30; i++) {
            idleFor(100);
        }
        View screen = activity.getWindow().getDecorView();
        System.out.println("==== The screen shows ====");
        printTexts(screen);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("==== Screenshot: " + png.getAbsolutePath() + " ====");
    }

    private static void idleFor(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * What the sync would have saved: two pictures and some online events of one contact.
     */
    private static void saveExampleContact(String mobileNumber, int color) throws IOException {
        File folder = new File(FbbFileSystem.SAVED_DP_IMAGES_FOLDER_PATH, mobileNumber);
        folder.mkdirs();
        long now = System.currentTimeMillis();
        savePicture(new File(folder, (now - 86400000L) + ".jpg"), color);
        savePicture(new File(folder, "backup_1.jpg"), Color.GRAY);
        // The previous photo was kept before the new one was downloaded.
        new File(folder, "backup_1.jpg").setLastModified(now - 2 * 86400000L);
        try (FileWriter writer = new FileWriter(new File(FbbFileSystem.ONLINE_HISTORY_FOLDER_PATH, mobileNumber + ".txt"))) {
            writer.write((now - 600000) + " online\n" + (now - 300000) + " offline\n" + (now - 60000) + " online\n");
        }
    }

    private static void savePicture(File file, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
