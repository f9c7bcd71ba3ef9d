/*
 * Shows one contact's saved pictures and online history, and acts on a picture the user picks.
 * onCreate takes the mobile number from the intent and builds a DpImageInfo over that number's
 * folder under the saved pictures folder. It titles the screen with the phone contact's display
 * name, or the number when there is none. It then wires a recycler view over trimmedDpImageInfos
 * and a list view over the contact's online ranges, and fills the list last. The adapter calls
 * back through the listener methods to preview, save to the gallery, share, or set a picture as
 * the contact photo.
 */
package com.telreza.sync_contact_images.activities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.telreza.boilerplate.base.FbbAppCompatActivity;
import com.telreza.boilerplate.utils.FbbFileSystem;
import com.telreza.sync_contact_images.R;
import com.telreza.sync_contact_images.adapters.OnlineRangesListAdapter;
import com.telreza.sync_contact_images.adapters.WaContactTimelineRecyclerAdapter;
import com.telreza.sync_contact_images.controllers.OnlineHistoryManager;
import com.telreza.sync_contact_images.models.DpImageInfo;
import com.telreza.sync_contact_images.models.TrimmedDpImageInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * One contact's screen: its saved pictures, newest first, and its online history.
 */
public class WaContactTimelineActivity extends FbbAppCompatActivity implements WaContactTimelineRecyclerAdapter.TrimmedDpImageInfosRecyclerAdapterListener {
    /**
     * Intent extra with the mobile number; it names the contact's folder under the saved pictures
     * folder and is the number looked up among phone contacts.
     */
    public static final String EXTRA_MOBILE_NUMBER = "MOBILE_NUMBER";

    /**
     * The contact's picture folder, set in onCreate and used by every callback below.
     */
    DpImageInfo dpImageInfo;
    /**
     * Final because this list is handed to the adapter once; loadTrimmedDpImageInfos clears and
     * refills it instead of replacing it.
     */
    final ArrayList<TrimmedDpImageInfo> trimmedDpImageInfos = new ArrayList<>();
    WaContactTimelineRecyclerAdapter waContactTimelineRecyclerAdapter;
    /**
     * Full-size preview laid over the list: shown when a picture is selected, hidden again when
     * tapped.
     */
    ImageView imgSelectedDpImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wa_contact_timeline);
        // If the extra is missing, mobileNumber is null and the File constructor on the next line
        // throws NullPointerException.
        String mobileNumber = getIntent().getStringExtra(EXTRA_MOBILE_NUMBER);
        dpImageInfo = new DpImageInfo(this, new File(FbbFileSystem.SAVED_DP_IMAGES_FOLDER_PATH, mobileNumber));
        // getContactDetail gives null when no phone contact has this number or the lookup fails,
        // so the title falls back to the number.
        Object displayName = dpImageInfo.getContactDetail("display_name");
        setTitle(displayName != null ? (String) displayName : mobileNumber);

        imgSelectedDpImage = findViewById(R.id.imgSelectedDpImage);
        imgSelectedDpImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgSelectedDpImage.setVisibility(View.GONE);
            }
        });
        RecyclerView recyclerView = findViewById(R.id.rvTrimmedDpImageInfos);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The activity is also the adapter's listener, so row taps and row actions arrive at the
        // callbacks below.
        waContactTimelineRecyclerAdapter = new WaContactTimelineRecyclerAdapter(this, trimmedDpImageInfos, recyclerView, -1, this);
        recyclerView.setAdapter(waContactTimelineRecyclerAdapter);
        ((ListView) findViewById(R.id.lvOnlineRanges)).setAdapter(
                new OnlineRangesListAdapter(this, OnlineHistoryManager.getInstance(this).getOnlineRanges(mobileNumber)));
        // Must run after the adapter exists, since loading switches the adapter between error and
        // normal mode.
        loadTrimmedDpImageInfos();
    }

    /**
     * A contact folder that can't be read shows the error row.
     */
    private void loadTrimmedDpImageInfos() {
        // Cleared first so a retry from the error row does not add the same pictures twice.
        trimmedDpImageInfos.clear();
        // A missing folder, or a path that is not a folder, leaves the list empty and shows the
        // error row.
        if (!new File(FbbFileSystem.SAVED_DP_IMAGES_FOLDER_PATH, dpImageInfo.getMobileNumber()).isDirectory()) {
            waContactTimelineRecyclerAdapter.setToErrorMode();
            return;
        }
        // Newest downloaded first, by file modification time; a folder that cannot be listed gives
        // an empty array.
        trimmedDpImageInfos.addAll(Arrays.asList(dpImageInfo.getSavedDpImageFiles()));
        // When setToNormalMode returns false, the adapter is told here that its data changed.
        if (!waContactTimelineRecyclerAdapter.setToNormalMode()) {
            waContactTimelineRecyclerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onErrorViewClicked() {
        // Retrying re-reads the folder from scratch.
        loadTrimmedDpImageInfos();
    }

    @Override
    public void onTrimmedDpImageInfoSelected(TrimmedDpImageInfo trimmedDpImageInfo, Bitmap imageBitmap) {
        // Uses the bitmap the adapter already loaded instead of decoding the file again.
        imgSelectedDpImage.setImageBitmap(imageBitmap);
        imgSelectedDpImage.setVisibility(View.VISIBLE);
    }

    /**
     * Copies the picture into the phone's pictures folder and tells the media scanner, so that the
     * gallery shows it.
     */
    @Override
    public void onTrimmedDpImageInfoSaveToGalleryClicked(TrimmedDpImageInfo trimmedDpImageInfo) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
        // Prefixing the number keeps names apart across contacts, e.g. backup_1.jpg of
        // 919800000001 becomes 919800000001_backup_1.jpg.
        File copy = new File(folder, dpImageInfo.getMobileNumber() + "_" + trimmedDpImageInfo.getFile().getName());
        try {
            // If the folder cannot be made, the copy below fails with an IOException, which the
            // catch handles.
            folder.mkdirs();
            // REPLACE_EXISTING lets the same picture be saved again; without it a second save
            // would fail with FileAlreadyExistsException.
            Files.copy(trimmedDpImageInfo.getFile().toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            // Null MIME types and callback: the scanner works out the type itself, and nothing
            // waits for it to finish.
            MediaScannerConnection.scanFile(this, new String[]{copy.getAbsolutePath()}, null, null);
            Toast.makeText(this, "Saved to gallery", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            logError("save to gallery failed : " + e);
            Toast.makeText(this, "Could not save the picture", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onTrimmedDpImageInfoShareClicked(TrimmedDpImageInfo trimmedDpImageInfo) {
        // A content URI lets the receiving app read the file without a file path; getUriForFile
        // throws IllegalArgumentException if the file is outside the paths configured for this
        // authority.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", trimmedDpImageInfo.getFile());
        // The read grant lets whichever app is chosen open the URI.
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, "Share picture"));
    }

    /**
     * Writes the picture as the photo of the phone's contact with this number.
     */
    @Override
    public void onSetTrimmedDpImageInfoAsContactPhotoClicked(TrimmedDpImageInfo trimmedDpImageInfo) {
        // Negative means no phone contact, or no raw contact, matches this number.
        long rawContactId = findRawContactId();
        if (rawContactId < 0) {
            Toast.makeText(this, "No contact has this number", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            ContentValues values = new ContentValues();
            // The whole file goes into the photo blob; a read failure lands in the catch.
            values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, Files.readAllBytes(trimmedDpImageInfo.getFile().toPath()));
            ContentResolver contentResolver = getContentResolver();
            // Targets only the photo data row of that raw contact.
            String selection = ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?";
            String[] selectionArgs = {"" + rawContactId, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE};
            // An existing photo row is updated; when none was changed, a new row is inserted with
            // the raw contact and photo MIME type added to the same values.
            if (contentResolver.update(ContactsContract.Data.CONTENT_URI, values, selection, selectionArgs) == 0) {
                values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
                // Marks the new photo as the contact's default.
                values.put(ContactsContract.Data.IS_SUPER_PRIMARY, 1);
                contentResolver.insert(ContactsContract.Data.CONTENT_URI, values);
            }
            Toast.makeText(this, "Contact photo set", Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            logError("set as contact photo failed : " + e);
            Toast.makeText(this, "Could not set the contact photo", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The raw contact of the phone's contact with this number, -1 when there is none.
     */
    private long findRawContactId() {
        // PhoneLookup's _ID is the aggregate contact's id; null when no contact has the number or
        // the lookup fails.
        Object contactId = dpImageInfo.getContactDetail(ContactsContract.PhoneLookup._ID);
        if (contactId == null) {
            return -1;
        }
        // Asks for the raw contacts of that contact; with several, only the first row the provider
        // returns is used, as no sort order is given.
        try (Cursor cursor = getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                new String[]{ContactsContract.RawContacts._ID}, ContactsContract.RawContacts.CONTACT_ID + "=?",
                new String[]{"" + contactId}, null)) {
            // A null cursor or no rows falls through to -1.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        return -1;
    }
}
