/*
 * Stands in for the contacts authority once a test registers it with Robolectric. addContact fills
 * an ordered map. query answers phone_lookup URIs by the number's position in that map, and
 * answers the raw contacts URI by adding 100 to the first selection argument. insert records every
 * ContentValues it receives, while update and delete change nothing.
 */
package com.telreza;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's contacts for tests: contact i (from 1) has raw contact 100 + i. It answers the
 * phone lookup and raw contact queries and keeps the data rows written to it.
 */
public class FakeContactsProvider extends ContentProvider {
    /**
     * The insertion order decides the contact id: the first number added gets id 1, the second id
     * 2.
     */
    private final Map<String, String> namesByNumber = new LinkedHashMap<>();
    /**
     * Public so tests can read the rows written, in the order they were inserted.
     */
    public final List<ContentValues> insertedDataRows = new ArrayList<>();

    public void addContact(String number, String displayName) {
        namesByNumber.put(number, displayName);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The cursor always has the caller's columns, so an unknown number or URI gives an empty
        // cursor rather than an error.
        MatrixCursor cursor = new MatrixCursor(projection);
        if ("phone_lookup".equals(uri.getPathSegments().get(0))) {
            // indexOf gives -1 for an unknown number, making id 0 and adding no row. For example,
            // "911" added first gives 0 + 1 = 1.
            int id = new ArrayList<>(namesByNumber.keySet()).indexOf(uri.getLastPathSegment()) + 1;
            if (id > 0) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Every column except _ID gets the display name, and _ID is returned as a
                    // string.
                    row[i] = ContactsContract.PhoneLookup._ID.equals(projection[i]) ? "" + id : namesByNumber.get(uri.getLastPathSegment());
                }
                cursor.addRow(row);
            }
        } else if (ContactsContract.RawContacts.CONTENT_URI.equals(uri)) {
            // The first selection argument is read as the contact id, so contact 1 yields raw
            // contact 101 in a one-column row.
            cursor.addRow(new Object[]{100 + Long.parseLong(selectionArgs[0])});
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        insertedDataRows.add(values);
        // The returned URI ends with the row count after the insert, so the first insert yields
        // ".../1".
        return Uri.withAppendedPath(uri, "" + insertedDataRows.size());
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
