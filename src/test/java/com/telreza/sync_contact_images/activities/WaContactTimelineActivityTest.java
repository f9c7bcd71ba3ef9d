/*
 * Opens WaContactTimelineActivity for one number and checks the picture rows; saving, sharing and
 * setting a picture as the contact photo; the online-history list; and the late-thumbnail race.
 * The tall screen qualifier is there so every row is laid out and findViewHolderForAdapterPosition
 * can return it. The default time zone is set to UTC before each test because the expected dates
 * and times assume it.
 */
package com.telreza.sync_contact_images.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telreza.AppTestBase;
import com.telreza.FakeContactsProvider;
import com.telreza.boilerplate.utils.FbbFileSystem;
import com.telreza.sync_contact_images.R;
import com.telreza.sync_contact_images.adapters.WaContactTimelineRecyclerAdapter;
import com.telreza.sync_contact_images.models.TrimmedDpImageInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "w360dp-h2000dp")
public class WaContactTimelineActivityTest extends AppTestBase {
    private static final long SET_AT = 1577880000000L; // 1 Jan 2020, 12:00 UTC

    @Before
    public void useUtc() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    private WaContactTimelineActivity open(String number) {
        Intent intent = new Intent(app(), WaContactTimelineActivity.class).putExtra(WaContactTimelineActivity.EXTRA_MOBILE_NUMBER, number);
        return Robolectric.buildActivity(WaContactTimelineActivity.class, intent).setup().get();
    }

    private static View row(WaContactTimelineActivity activity, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, which
        // would make itemView throw here.
        return ((RecyclerView) activity.findViewById(R.id.rvTrimmedDpImageInfos)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void showsPicturesAndSavesSharesAndSetsThemAsContactPhoto() throws Exception {
        FakeContactsProvider contacts = Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
        contacts.addContact("911", "Asha");
        // A file named with a timestamp gives a dated row; the backup_1 file gives the "Previous
        // Image" row below it.
        MainActivityTest.saveContactPictures("911", SET_AT + ".jpg", "backup_1.jpg");
        WaContactTimelineActivity activity = open("911");

        // The title is the contact name found by phone lookup. With no matching contact it is the
        // number, as the next test shows.
        assertEquals("Asha", activity.getTitle().toString());
        assertEquals("01 Jan 2020", text(row(activity, 0), R.id.tvDateOfDpImage));
        assertEquals("Previous Image", text(row(activity, 1), R.id.tvDateOfDpImage));

        row(activity, 0).findViewById(R.id.btnSaveTrimmedDpImageToGallery).performClick();
        // The copy goes to the public Pictures folder under "DP Syncer" and is named number,
        // underscore, then the original file name.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "DP Syncer/911_" + SET_AT + ".jpg");
        assertTrue(copy.isFile());

        row(activity, 0).findViewById(R.id.btnShareTrimmedDpImage).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared through the app's FileProvider authority, with a path below the
        // saved_pictures root.
        assertEquals("content://com.telreza.sync_contact_images.fileprovider/saved_pictures/SavedDpImages/911/" + SET_AT + ".jpg", uri.toString());

        row(activity, 1).findViewById(R.id.btnSetTrimmedDpImageAsContactPhoto).performClick();
        ContentValues photoRow = contacts.insertedDataRows.get(0);
        // 911 was the first contact added, so its id is 1 and its raw contact is 100 + 1 = 101.
        assertEquals(101L, (long) photoRow.getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
        assertEquals(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE, photoRow.getAsString(ContactsContract.Data.MIMETYPE));
        // These are the three bytes saveContactPictures wrote, so the file's content is stored
        // unchanged.
        assertArrayEquals(new byte[]{1, 2, 3}, photoRow.getAsByteArray(ContactsContract.CommonDataKinds.Photo.PHOTO));
    }

    @Test
    public void setAsContactPhotoSaysSoWhenNoContactHasTheNumber() throws Exception {
        // The provider is registered empty, so the phone lookup finds no row.
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
        MainActivityTest.saveContactPictures("922", "backup_1.jpg");
        WaContactTimelineActivity activity = open("922");
        assertEquals("922", activity.getTitle().toString());
        row(activity, 0).findViewById(R.id.btnSetTrimmedDpImageAsContactPhoto).performClick();
        assertEquals("No contact has this number", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlineHistoryShowsPairedRangesNewestFirst() throws Exception {
        long t = SET_AT;
        // Lines of "timestamp state", written out of order. t online pairs with the offline at t +
        // 5 min, and the online at t + 10 min has no offline after it, so it stays open.
        Files.write(new File(FbbFileSystem.ONLINE_HISTORY_FOLDER_PATH, "933.txt").toPath(), Arrays.asList(
                (t + 600000) + " online", t + " online", (t + 300000) + " offline"));
        MainActivityTest.saveContactPictures("933", "backup_1.jpg");
        ListView list = open("933").findViewById(R.id.lvOnlineRanges);

        assertEquals(2, list.getAdapter().getCount());
        View open = list.getAdapter().getView(0, null, list);
        View closed = list.getAdapter().getView(1, null, list);
        // The open range leaves its offline time and its usage blank.
        assertEquals("", text(open, R.id.tvOfflineAtInfo));
        assertEquals("", text(open, R.id.tvUsageInMinutes));
        // t + 600000 ms is ten minutes after SET_AT, shown in UTC.
        assertEquals("12:10 PM", text(open, R.id.tvOnlineAtInfo));
        assertEquals("12:00 PM", text(closed, R.id.tvOnlineAtInfo));
        assertEquals("12:05 PM", text(closed, R.id.tvOfflineAtInfo));
        // 300000 ms between online and offline is 5 minutes.
        assertEquals("5 min", text(closed, R.id.tvUsageInMinutes));
    }

    @Test
    public void aRecycledRowKeepsTheThumbnailOfThePictureBoundLast() throws Exception {
        // The pictures are saved for 933 and 922 while the activity opens 911; the row is created
        // straight from the adapter, so the list contents do not matter.
        File first = MainActivityTest.savePicture("933", 30);
        File second = MainActivityTest.savePicture("922", 20);
        RecyclerView pictures = open("911").findViewById(R.id.rvTrimmedDpImageInfos);
        WaContactTimelineRecyclerAdapter.TrimmedDpImageInfoViewHolder row = (WaContactTimelineRecyclerAdapter.TrimmedDpImageInfoViewHolder)
                pictures.getAdapter().onCreateViewHolder(pictures, WaContactTimelineRecyclerAdapter.VIEW_TYPE_ITEM);
        assertEquals(20, MainActivityTest.widthShownAfterALateThumbnail(row, second,
                () -> row.setTrimmedDpImageInfo(new TrimmedDpImageInfo(first)),
                () -> row.setTrimmedDpImageInfo(new TrimmedDpImageInfo(second))));
    }
}
