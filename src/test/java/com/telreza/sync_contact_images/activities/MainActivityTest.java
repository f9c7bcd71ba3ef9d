/*
 * Drives MainActivity under Robolectric. Pictures are saved under SAVED_DP_IMAGES_FOLDER_PATH in
 * one folder per number, and contact names come from FakeContactsProvider. saveContactPictures,
 * savePicture and widthShownAfterALateThumbnail are static and package-visible, and
 * WaContactTimelineActivityTest calls all three. The tests cover the list rows with their ad row,
 * error mode and the permission request when permissions are missing, and a race in which a
 * recycled row receives a thumbnail late.
 */
package com.telreza.sync_contact_images.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telreza.AppTestBase;
import com.telreza.FakeContactsProvider;
import com.telreza.boilerplate.media.FileIconLoader;
import com.telreza.boilerplate.utils.FbbFileSystem;
import com.telreza.sync_contact_images.R;
import com.telreza.sync_contact_images.adapters.LatestDpImageInfosRecyclerAdapter;
import com.telreza.sync_contact_images.models.DpImageInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {
    /**
     * The order matters: the permission-request assertion compares this exact list.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};

    /**
     * Saves the pictures as the sync would, each downloaded a minute before the one named before.
     */
    static void saveContactPictures(String number, String... fileNames) throws Exception {
        File folder = new File(FbbFileSystem.SAVED_DP_IMAGES_FOLDER_PATH, number);
        // The result of mkdirs is ignored, since the folder may already exist from an earlier call
        // in the same test.
        folder.mkdirs();
        for (int i = 0; i < fileNames.length; i++) {
            File file = new File(folder, fileNames[i]);
            // Three bytes are not a decodable image; the tests only count or copy these files. The
            // timeline test expects exactly these bytes in the contact photo row.
            Files.write(file.toPath(), new byte[]{1, 2, 3});
            // With i = 0 the file gets the current time and with i = 1 it gets 60000 ms less, so
            // the first name given is the newest.
            file.setLastModified(System.currentTimeMillis() - i * 60000L);
        }
    }

    static File savePicture(String number, int width) throws Exception {
        File folder = new File(FbbFileSystem.SAVED_DP_IMAGES_FOLDER_PATH, number);
        folder.mkdirs();
        // Always named "1.png", so a second call for the same number overwrites the file.
        File file = new File(folder, "1.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A square bitmap of the given width. The width later shows which picture a row ended
            // up displaying.
            Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Caches the second picture, holds the loader's threads, binds the row to the first picture and
     * then to the second, and lets the first one's thumbnail arrive last. Returns the width shown.
     */
    static int widthShownAfterALateThumbnail(RecyclerView.ViewHolder row, File second, Runnable bindFirst, Runnable bindSecond) throws Exception {
        boolean[] cached = new boolean[1];
        FileIconLoader.loadAsync(null, second.getAbsolutePath(), FileIconLoader.DEFAULT_SIZE_IN_PX, new FileIconLoader.OnFileIconLoaderListener() {
            @Override
            public void onFileIconLoadingComplete(Bitmap bitmap) {
                cached[0] = true;
            }

            @Override
            public void onFileIconLoadingError() {
            }
        });
        // waitFor idles the main looper, so a completion delivered on the main thread is seen.
        waitFor(() -> cached[0]);
        // executor is a static field read through reflection.
        Field field = FileIconLoader.class.getDeclaredField("executor");
        field.setAccessible(true);
        ThreadPoolExecutor executor = (ThreadPoolExecutor) field.get(null);
        CountDownLatch held = new CountDownLatch(1);
        // Queues as many blocking tasks as the pool's maximum size, so thumbnail loads requested
        // by the binds wait behind them until the latch opens.
        for (int i = 0; i < executor.getMaximumPoolSize(); i++) {
            executor.execute(() -> {
                try {
                    held.await();
                } catch (InterruptedException e) {
                }
            });
        }
        bindFirst.run();
        // Binding the second picture right after the first leaves the first load pending, which is
        // the situation of a recycled row.
        bindSecond.run();
        // Runs main-thread work from both binds while the loads are still held back.
        shadowOf(Looper.getMainLooper()).idle();
        held.countDown();
        // shutdown followed by awaitTermination lets the queued loads run to completion before the
        // row is read.
        executor.shutdown();
        executor.awaitTermination(10, TimeUnit.SECONDS);
        // Delivers the late results to the main thread, so the drawable read next is the row's
        // final state.
        shadowOf(Looper.getMainLooper()).idle();
        // 20 means the second picture is shown; 30 means the first picture's late result overwrote
        // it.
        return ((BitmapDrawable) ((ImageView) row.itemView.findViewById(R.id.imageView)).getDrawable()).getBitmap().getWidth();
    }

    MainActivity launch() {
        // Uses the package's launch intent so the activity starts as it would from the launcher.
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // setup takes the activity through create, start, resume and becoming visible.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    static LatestDpImageInfosRecyclerAdapter adapterOf(MainActivity activity) {
        return (LatestDpImageInfosRecyclerAdapter) ((RecyclerView) activity.findViewById(R.id.rvLatestDpImageInfos)).getAdapter();
    }

    @Test
    public void showsEachContactsPictureCountWithAnAdRowAndOpensThePickedContact() throws Exception {
        // Only 911 is a contact, so the other rows use their number as the name.
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY).addContact("911", "Asha");
        shadowOf(app()).grantPermissions(PERMISSIONS);
        saveContactPictures("911", "1.jpg", "2.jpg", "3.jpg");
        saveContactPictures("922", "1.jpg");
        // The expected "2 Photos" for 933 shows that the backup_ file is counted too.
        saveContactPictures("933", "1.jpg", "backup_1.jpg");
        MainActivity activity = launch();
        LatestDpImageInfosRecyclerAdapter adapter = adapterOf(activity);
        // The list loads asynchronously, so the test waits until the adapter reports normal mode.
        waitFor(adapter::isInNormalMode);

        RecyclerView recyclerView = activity.findViewById(R.id.rvLatestDpImageInfos);
        // Three contacts plus an ad at position 2 give 4 rows, with contacts at 0, 1 and 3. Their
        // order is not asserted, so the rows are gathered into a map.
        assertEquals(4, adapter.getItemCount());
        assertEquals(LatestDpImageInfosRecyclerAdapter.VIEW_TYPE_AD, adapter.getItemViewType(2));
        assertTrue(recyclerView.findViewHolderForAdapterPosition(2) instanceof LatestDpImageInfosRecyclerAdapter.DpImageInfoViewHolderForAd);
        Map<String, String> rows = new HashMap<>();
        for (int position : new int[]{0, 1, 3}) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
            rows.put(((TextView) holder.itemView.findViewById(R.id.tvDpImageContactDisplayName)).getText().toString(),
                    ((TextView) holder.itemView.findViewById(R.id.tvNumberOfDpImages)).getText().toString());
        }
        // A single picture reads "1 Photo", in the singular.
        assertEquals(Map.of("Asha", "3 Photos", "922", "1 Photo", "933", "2 Photos"), rows);

        LatestDpImageInfosRecyclerAdapter.DpImageInfoViewHolder row =
                (LatestDpImageInfosRecyclerAdapter.DpImageInfoViewHolder) recyclerView.findViewHolderForAdapterPosition(3);
        row.itemView.findViewById(R.id.imageView).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WaContactTimelineActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(row.dpImageInfo.getMobileNumber(), opened.getStringExtra(WaContactTimelineActivity.EXTRA_MOBILE_NUMBER));
    }

    @Test
    public void withoutPermissionsOneErrorRowAsksForThemThenReloads() throws Exception {
        saveContactPictures("911", "1.jpg");
        MainActivity activity = launch();
        LatestDpImageInfosRecyclerAdapter adapter = adapterOf(activity);
        assertTrue(adapter.isInErrorMode());
        assertEquals(1, adapter.getItemCount());

        RecyclerView recyclerView = activity.findViewById(R.id.rvLatestDpImageInfos);
        recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Clicking the lone error row requests all four permissions in this order.
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        shadowOf(app()).grantPermissions(PERMISSIONS);
        int granted = PackageManager.PERMISSION_GRANTED;
        // The result is delivered by hand with request code 1, since Robolectric does not answer
        // the request.
        activity.onRequestPermissionsResult(1, PERMISSIONS, new int[]{granted, granted, granted, granted});
        waitFor(adapter::isInNormalMode);
        // One saved folder gives one real item.
        assertEquals(1, adapter.getRealItemCount());
    }

    @Test
    public void aRecycledRowKeepsTheThumbnailOfTheContactBoundLast() throws Exception {
        // Launched without permissions and with the pictures saved afterwards; the row is created
        // straight from the adapter instead of being taken from the list.
        MainActivity activity = launch();
        File first = savePicture("911", 30);
        File second = savePicture("922", 20);
        LatestDpImageInfosRecyclerAdapter.DpImageInfoViewHolder row = (LatestDpImageInfosRecyclerAdapter.DpImageInfoViewHolder) adapterOf(activity)
                .onCreateViewHolder(activity.findViewById(R.id.rvLatestDpImageInfos), LatestDpImageInfosRecyclerAdapter.VIEW_TYPE_ITEM);
        // The expected 20 is the second picture's width, because that picture was bound last.
        assertEquals(20, widthShownAfterALateThumbnail(row, second,
                () -> row.setDpImageInfo(new DpImageInfo(activity, first.getParentFile())),
                () -> row.setDpImageInfo(new DpImageInfo(activity, second.getParentFile()))));
    }
}
