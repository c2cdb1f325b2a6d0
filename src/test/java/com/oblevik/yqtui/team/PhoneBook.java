/*
 * An in-memory contacts provider for tests. contact writes a name row and a phone row through the
 * app's ContentResolver into insert, and query hands the rows back, filtered by mime type and
 * ordered by contact. Rows only accumulate, because update and delete change nothing, so contacts
 * last as long as the provider instance.
 */
package com.oblevik.yqtui.team;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.oblevik.yqtui.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The device's contacts provider: keeps the data rows put into it and answers queries of
 * ContactsContract.Data with those of the asked mime types, by contact.
 */
public class PhoneBook extends ContentProvider {
    /**
     * Every inserted row, in arrival order; query sorts a copy, so this order is kept.
     */
    private final List<ContentValues> lRows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        lRows.add(values);
        // The returned id is the row's 1-based position, so the third insert gets id 3.
        return ContentUris.withAppendedId(uri, lRows.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String strSelection, String[] selectionArgs, String strOrder) {
        // The selection text, the uri and the sort order are not read; the selection arguments
        // alone are taken as the wanted mime types.
        List<String> lTypes = Arrays.asList(selectionArgs);
        MatrixCursor cursor = new MatrixCursor(projection);
        List<ContentValues> lSorted = new ArrayList<>(lRows);
        // List.sort is stable, so rows of one contact keep their insert order, name before phone,
        // while contacts come out by ascending id.
        lSorted.sort((a, b) -> Long.compare(a.getAsLong(ContactsContract.Data.CONTACT_ID), b.getAsLong(ContactsContract.Data.CONTACT_ID)));
        for (ContentValues row : lSorted) {
            if (lTypes.contains(row.getAsString(ContactsContract.Data.MIMETYPE))) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // A column that a row lacks comes back as null.
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String strSelection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String strSelection, String[] selectionArgs) {
        return 0;
    }

    /** Puts a contact with a name and a phone number into the phone book. */
    public static void contact(long lId, String strName, String strPhone) {
        // Both rows share the contact id and keep their value in DATA1: the name under the
        // structured-name type and the number under the phone type.
        ContentValues name = new ContentValues();
        name.put(ContactsContract.Data.CONTACT_ID, lId);
        name.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        name.put(ContactsContract.Data.DATA1, strName);
        Host.app().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, name);
        ContentValues phone = new ContentValues();
        phone.put(ContactsContract.Data.CONTACT_ID, lId);
        phone.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        phone.put(ContactsContract.Data.DATA1, strPhone);
        Host.app().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, phone);
    }
}
