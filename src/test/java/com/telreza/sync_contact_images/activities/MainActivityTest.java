package com.telreza.sync_contact_images.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.telreza.AppTestBase;
import com.telreza.FakeContactsProvider;
import com.telreza.boilerplate.utils.FbbFileSystem;
import com.telreza.sync_contact_images.R;
import com.telreza.sync_contact_images.adapters.LatestDpImageInfosRecyclerAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {
    static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};

    /**
     * Saves the pictures as the sync would, each downloaded a minute before the one named before.
     */
    static void saveContactPictures(String number, String... fileNames) throws Exception {
        File folder = new File(FbbFileSystem.SAVED_DP_IMAGES_FOLDER_PATH, number);
        folder.mkdirs();
        for (int i = 0; i < fileNames.length; i++) {
            File file = new File(folder, fileNames[i]);
            Files.write(file.toPath(), new byte[]{1, 2, 3});
            file.setLastModified(System.currentTimeMillis() - i * 60000L);
        }
    }

    MainActivity launch() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    static LatestDpImageInfosRecyclerAdapter adapterOf(MainActivity activity) {
        return (LatestDpImageInfosRecyclerAdapter) ((RecyclerView) activity.findViewById(R.id.rvLatestDpImageInfos)).getAdapter();
    }

    @Test
    public void showsEachContactsPictureCountWithAnAdRowAndOpensThePickedContact() throws Exception {
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY).addContact("911", "Asha");
        shadowOf(app()).grantPermissions(PERMISSIONS);
        saveContactPictures("911", "1.jpg", "2.jpg", "3.jpg");
        saveContactPictures("922", "1.jpg");
        saveContactPictures("933", "1.jpg", "backup_1.jpg");
        MainActivity activity = launch();
        LatestDpImageInfosRecyclerAdapter adapter = adapterOf(activity);
        waitFor(adapter::isInNormalMode);

        RecyclerView recyclerView = activity.findViewById(R.id.rvLatestDpImageInfos);
        assertEquals(4, adapter.getItemCount());
        assertEquals(LatestDpImageInfosRecyclerAdapter.VIEW_TYPE_AD, adapter.getItemViewType(2));
        assertTrue(recyclerView.findViewHolderForAdapterPosition(2) instanceof LatestDpImageInfosRecyclerAdapter.DpImageInfoViewHolderForAd);
        Map<String, String> rows = new HashMap<>();
        for (int position : new int[]{0, 1, 3}) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
            rows.put(((TextView) holder.itemView.findViewById(R.id.tvDpImageContactDisplayName)).getText().toString(),
                    ((TextView) holder.itemView.findViewById(R.id.tvNumberOfDpImages)).getText().toString());
        }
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
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        shadowOf(app()).grantPermissions(PERMISSIONS);
        int granted = PackageManager.PERMISSION_GRANTED;
        activity.onRequestPermissionsResult(1, PERMISSIONS, new int[]{granted, granted, granted, granted});
        waitFor(adapter::isInNormalMode);
        assertEquals(1, adapter.getRealItemCount());
    }
}
