/*
 * Tests setting the PARTY sound as ringtone, notification, alarm or contact ringtone, with
 * MediaStoreStandIn and ContactsStandIn registered as the media and contacts providers before each
 * test opens the sound screen. The tests grant or deny permissions through Robolectric, click the
 * screen's buttons and feed back permission and activity results. storedSound checks the single
 * media row the app wrote, and that its bytes match raw resource s2. Other tests follow the
 * dialogs, the permission requests and the settings screen that a denied storage, contacts or
 * write-settings permission leads to.
 */
package com.calvarex.electronic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import stubs.ContactsStandIn;
import stubs.MediaStoreStandIn;

@RunWith(RobolectricTestRunner.class)
public class SetSoundTest {

    /**
     * The permission the set buttons request before they write the sound into the media store.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private ContentResolver resolver;
    private RingtonChoseActivity activity;
    private ShadowActivity shadow;

    @Before
    public void openPartyWithTheProviders() {
        // The authorities are those of the system providers, so the MediaStore and
        // ContactsContract uris the app uses reach these classes.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
        Robolectric.setupContentProvider(ContactsStandIn.class, "com.android.contacts");
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Row 1 is PARTY, whose raw resource is s2, which storedSound's byte check relies on.
        activity = MainActivityTest.openSound(1);
        shadow = shadowOf(activity);
    }

    private void grant(String... permissions) {
        shadowOf(activity.getApplication()).grantPermissions(permissions);
    }

    /** Returns the one media row named PARTY.mp3 in typeFolder/ringtone_path/ after checking its bytes. */
    private Uri storedSound(String typeFolder) throws IOException {
        // MediaStoreStandIn stores relative paths with a trailing slash, so for ringtones the
        // query looks for Ringtones/ followed by the app's ringtone_path folder and a slash.
        String folder = typeFolder + "/" + activity.getString(R.string.ringtone_path) + "/";
        try (Cursor rows = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.MediaColumns.RELATIVE_PATH + "=?", new String[]{folder}, null)) {
            // Exactly one row: a repeated click must reuse the stored sound rather than add a
            // copy.
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals("PARTY.mp3", rows.getString(rows.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)));
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    rows.getLong(rows.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)));
            try (InputStream stored = resolver.openInputStream(uri);
                 InputStream raw = activity.getResources().openRawResource(R.raw.s2)) {
                // Compares the stored file with raw resource s2 byte for byte, so a partial copy
                // fails the test.
                assertArrayEquals(raw.readAllBytes(), stored.readAllBytes());
            }
            return uri;
        }
    }

    /**
     * Clicks the button twice. The first click must store the sound and make it the default of its
     * type, and the second must find the same media row instead of inserting another.
     */
    private void assertSetsTheDefault(int button, String typeFolder, String setting, String type) throws IOException {
        grant(STORAGE);
        activity.findViewById(button).performClick();
        Uri stored = storedSound(typeFolder);
        // The system setting holds the media row's content uri as a string.
        assertEquals(stored.toString(), Settings.System.getString(resolver, setting));
        // Compared exactly, including the five spaces between PARTY and Set as.
        assertEquals("Ringtone: PARTY     Set as: " + type, ShadowToast.getTextOfLatestToast());

        activity.findViewById(button).performClick();
        // storedSound asserts a single row again, so this shows the second click neither added a
        // copy nor changed the uri.
        assertEquals(stored, storedSound(typeFolder));
    }

    @Test
    public void ringtone() throws IOException {
        assertSetsTheDefault(R.id.ringtone, Environment.DIRECTORY_RINGTONES, Settings.System.RINGTONE, "Ringtone");
    }

    @Test
    public void notification() throws IOException {
        assertSetsTheDefault(R.id.notification, Environment.DIRECTORY_NOTIFICATIONS, Settings.System.NOTIFICATION_SOUND, "Notification");
    }

    @Test
    public void alarm() throws IOException {
        assertSetsTheDefault(R.id.alarm, Environment.DIRECTORY_ALARMS, Settings.System.ALARM_ALERT, "Alarm");
    }

    /**
     * Reads custom_ringtone of the one contact the uri names; ContactsStandIn maps a contacts/ID
     * uri to that row alone.
     */
    private String customRingtone(Uri contact) {
        try (Cursor row = resolver.query(contact, null, null, null, null)) {
            row.moveToFirst();
            return row.getString(row.getColumnIndexOrThrow(ContactsContract.Contacts.CUSTOM_RINGTONE));
        }
    }

    @Test
    public void contactRingtoneIsSetForThePickedContact() throws IOException {
        // With both permissions granted, the contact click goes straight to the picker without a
        // request.
        grant(STORAGE, Manifest.permission.READ_CONTACTS);
        ContentValues ana = new ContentValues();
        ana.put(ContactsContract.Contacts.DISPLAY_NAME, "Ana");
        Uri contact = resolver.insert(ContactsContract.Contacts.CONTENT_URI, ana);

        activity.findViewById(R.id.contact).performClick();
        // The contact button only starts a picker for a result; nothing is set until the result
        // arrives.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("vnd.android.cursor.dir/contact", pick.getType());
        // A cancelled pick must leave the contact's ringtone unset.
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(customRingtone(contact));

        // The picked contact comes back as the result intent's data uri.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
        assertEquals(storedSound(Environment.DIRECTORY_RINGTONES).toString(), customRingtone(contact));
        // This toast uses single spaces and ends with a space, unlike the set-as-default toasts.
        assertEquals("Ringtone: PARTY Set as: Contact Ringtone ", ShadowToast.getTextOfLatestToast());
    }

    /** A media store whose rows get no bytes. */
    public static class UnwritableMediaStore extends MediaStoreStandIn {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Rows can still be inserted, but any attempt to open one for writing fails.
            throw new FileNotFoundException(uri.toString());
        }
    }

    @Test
    public void aSoundThatCannotBeStoredIsNotSet() {
        // Registering again under media replaces the provider set up in the @Before step for the
        // rest of this test.
        Robolectric.setupContentProvider(UnwritableMediaStore.class, "media");
        grant(STORAGE, Manifest.permission.READ_CONTACTS);
        activity.findViewById(R.id.ringtone).performClick();
        assertNull(Settings.System.getString(resolver, Settings.System.RINGTONE));
        assertEquals("Ringtone: PARTY     Could not be set", ShadowToast.getTextOfLatestToast());
        // The failed copy must leave no PARTY.mp3 ringtone that a later click could find and
        // reuse.
        assertNull(activity.checkIfRingtoneExistsInFolder("PARTY.mp3", RingtoneManager.TYPE_RINGTONE));

        ContentValues ana = new ContentValues();
        ana.put(ContactsContract.Contacts.DISPLAY_NAME, "Ana");
        Uri contact = resolver.insert(ContactsContract.Contacts.CONTENT_URI, ana);
        activity.findViewById(R.id.contact).performClick();
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(contact));
        // The contact path fails the same way, and the contact keeps no ringtone.
        assertNull(customRingtone(contact));
        assertEquals("Ringtone: PARTY     Could not be set", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storageIsRequestedAndAGrantSetsTheSound() {
        activity.findViewById(R.id.ringtone).performClick();
        // Without a grant, the click does nothing but request storage.
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertArrayEquals(new String[]{STORAGE}, request.requestedPermissions);

        // An empty result array, which Android delivers when a request is interrupted, must
        // neither set the sound nor show a denial dialog.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[0]);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        grant(STORAGE);
        // A grant must resume the ringtone click that led to the request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Ringtone: PARTY     Set as: Ringtone", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Sets whether a rationale is due for the permission, denies the request that the click sends,
     * and returns the title of the dialog that follows.
     */
    private String deny(int button, String permission, boolean rationale) {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, rationale);
        activity.findViewById(button).performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    private void clickOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // AlertDialog hands button clicks to its listener through a Handler message, so the main
        // looper must be idled for the OK listener to run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A denial with a rationale due shows rationaleTitle, whose OK asks again; one without shows the
     * dialog whose OK opens the app's details screen.
     */
    private void assertDenialDialogs(int button, String rationaleTitle, String... permissions) {
        // When a rationale is due, OK must send a new request for every permission the button
        // needs.
        assertEquals(rationaleTitle, deny(button, permissions[0], true));
        ShadowActivity.PermissionsRequest denied = shadow.getLastRequestedPermission();
        clickOk();
        // assertNotSame shows that OK sent a fresh request, not that the denied one is still the
        // last.
        assertNotSame(denied, shadow.getLastRequestedPermission());
        assertArrayEquals(permissions, shadow.getLastRequestedPermission().requestedPermissions);

        // With no rationale due, OK opens the app's details screen in system settings for a
        // result.
        assertEquals("Allow permissions?", deny(button, permissions[0], false));
        clickOk();
        Intent details = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The package: uri selects this app's own details page.
        assertEquals(Uri.parse("package:" + BuildConfig.APPLICATION_ID), details.getData());
    }

    @Test
    public void deniedStorageShowsTheRationaleOrTheAppDetails() {
        assertDenialDialogs(R.id.alarm, "Allow permission to use external storage?", STORAGE);
    }

    @Test
    public void deniedContactsShowTheRationaleOrTheAppDetails() {
        // Storage is granted first so the contact click gets past it to the contacts request.
        grant(STORAGE);
        // deny sets the rationale flag only for the first permission, READ_CONTACTS, while the
        // request must cover read and write.
        assertDenialDialogs(R.id.contact, "Allow permission to change Contact ringtone?",
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    }

    /**
     * Sets the WRITE_SETTINGS app-op for this app, which the tests use to allow or refuse writing
     * system settings.
     */
    private void allowWriteSettings(int mode) {
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), activity.getPackageName(), mode);
    }

    @Test
    public void writeSettingsIsAskedForAndRecheckedOnReturn() {
        grant(STORAGE);
        // MODE_ERRORED refuses writing settings, so once storage is granted the ringtone click
        // must ask for it.
        allowWriteSettings(AppOpsManager.MODE_ERRORED);
        activity.findViewById(R.id.ringtone).performClick();
        assertEquals("Allow this app to write system settings?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        clickOk();
        Intent settings = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());

        // Returning from the settings screen while still refused gives a toast and sets nothing.
        shadow.receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals("You have to allow Write Sistem Settings to set Ringtones!", ShadowToast.getTextOfLatestToast());

        allowWriteSettings(AppOpsManager.MODE_ALLOWED);
        // The same cancelled result now sets the ringtone, so the app rechecks the permission
        // itself instead of relying on the result code.
        shadow.receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals("Ringtone: PARTY     Set as: Ringtone", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getRingtoneUriFindsTheRingtoneByTitle() {
        grant(STORAGE);
        activity.findViewById(R.id.ringtone).performClick();
        // Looking up the display name gives the same uri string that the ringtone setting holds.
        assertEquals(Settings.System.getString(resolver, Settings.System.RINGTONE), activity.getRingtoneUri("PARTY.mp3"));
        // A name with no stored row gives null.
        assertNull(activity.getRingtoneUri("SMS.mp3"));
    }
}
