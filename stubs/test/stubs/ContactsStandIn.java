// Stand-in for the phone's contacts provider (authority "com.android.contacts"), which Robolectric
// lacks. Tests register it with Robolectric.setupContentProvider and add contacts through insert.
// Contacts live in an in-memory SQLite table; a contacts/ID uri stands for that contact alone.
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactsStandIn extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT,"
                + " has_phone_number INTEGER DEFAULT 0, custom_ringtone TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPathSegments().size() > 1) {
            return db.query("contacts", projection, "_id=?", new String[]{uri.getLastPathSegment()}, null, null, sortOrder);
        }
        return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The real contacts provider refuses inserts on this uri and builds contacts from raw
        // contacts; this stub adds the row directly.
        return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, db.insert("contacts", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (uri.getPathSegments().size() > 1) {
            return db.update("contacts", values, "_id=?", new String[]{uri.getLastPathSegment()});
        }
        return db.update("contacts", values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A contact id in the uri is ignored here, unlike in the real provider.
        return db.delete("contacts", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return uri.getPathSegments().size() > 1 ? ContactsContract.Contacts.CONTENT_ITEM_TYPE : ContactsContract.Contacts.CONTENT_TYPE;
    }
}
