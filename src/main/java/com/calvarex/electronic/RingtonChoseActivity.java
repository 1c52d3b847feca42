/*
 * Lets the user take one bundled sound, named by intent extras, and make it the default ringtone,
 * notification or alarm, or one contact's ringtone. A button click stores its view id in buttonId
 * and calls choseAction, which checks the write-settings and storage permissions before handing
 * off to pickAction. Permission dialogs and the settings screen lead back into choseAction, so the
 * checks run again. pickAction uses SaveAsQ, which writes only through MediaStore, from API 29 on,
 * and SaveAs, a file copy under external storage, below it. The contact choice adds the picker and
 * SetContactRingtone. Once a setting is applied, ShowInterstitial runs and a toast reports the
 * result.
 */
package com.calvarex.electronic;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RingtonChoseActivity extends AppCompatActivity {

    // request codes
    private static final int PERMISSIONS_WRITE_STORAGE = 100;
    /**
     * Request codes let onRequestPermissionsResult tell the storage request apart from the
     * contacts request.
     */
    private static final int PERMISSIONS_CONTACTS = 101;
    private static final int WRITE_SETTINGS_REQUEST_CODE = 102;
    /**
     * SaveAs switches on this value next to the RingtoneManager type constants, so it must differ
     * from all three. It picks the Ringtones folder and leads to the contact picker instead of a
     * default-sound update.
     */
    static final int PICK_CONTACT=23729;
    /**
     * Shared by the write-settings screen and the app-details screen. Either way, the callback
     * re-reads the write-settings permission on return instead of trusting the result code.
     */
    ActivityResultLauncher<Intent> PermissionActivityResultLauncher;
    /**
     * Only delivers a picked contact to SetContactRingtone; a cancelled pick does nothing.
     */
    ActivityResultLauncher<Intent> ContactPickerActivityResultLauncher;

    /**
     * rawSong is the raw resource name resolved with getIdentifier, soundFilename is the stored
     * file and MediaStore display name, and soundTitle is only shown in toasts and the title view.
     */
    protected String rawSong, soundFilename, soundTitle;
    /**
     * Kept as a field so pickAction still knows which button was pressed after a permission dialog
     * or a settings screen round-trip.
     */
    private int buttonId;
    /**
     * Consecutive failed interstitial loads, reset to 0 on success. ReloadInterstital only retries
     * while it is at most 1: after failures 0→1 a retry is allowed, and after 1→2 retries stop
     * until a load succeeds.
     */
    private int loadCounter = 0;
    private String interstitialCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sound_choice);

        //Hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //Getting data
        soundTitle = getIntent().getStringExtra("songTitle");
        // Missing extras leave these fields null.
        soundFilename = getIntent().getStringExtra("songFilename");
        rawSong = getIntent().getStringExtra("songNumber");

        //Show sound title
        TextView soundTitleTXT = findViewById(R.id.soundTitle);
        soundTitleTXT.setText(soundTitle);

        //Initialize google ads
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        //Google interstitial ad
        interstitialCode = getResources().getString(R.string.interstitial_page2);
        // Must come after interstitialCode is read, since the load uses it as the ad unit.
        RequestInterstital();
        //Google banner ad
        mAdView= findViewById(R.id.adView2);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Registration happens in onCreate because AndroidX requires launchers to be registered
        // before the activity is started.
        PermissionActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Now, check for permissions
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Below API M the callback does nothing, since choseAction never asks for
                        // this permission there.
                        if (Settings.System.canWrite(RingtonChoseActivity.this)) {
                            choseAction();
                        } else {
                            Toast.makeText(RingtonChoseActivity.this, "You have to allow Write Sistem Settings to set Ringtones!", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        );

        ContactPickerActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Only RESULT_OK carries contact data; other results are ignored.
                    if (result.getResultCode() == RESULT_OK) {
                    Intent contact_data = result.getData();
                    SetContactRingtone(contact_data);
                    }
                }
            }
        );
    }

    /**
     * Loading is asynchronous, so mInterstitialAd stays null until onAdLoaded runs and may still
     * be null when ShowInterstitial is next called.
     */
    private void RequestInterstital(){
        AdRequest adRequest = new AdRequest.Builder().build();
        // Load an ad.
        InterstitialAd.load(this,interstitialCode, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        loadCounter = 0;
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        mInterstitialAd = null;
                        loadCounter++;
                    }
                });
    }

    private void ReloadInterstital(){
        // Retries only when no ad is held and fewer than two loads have failed in a row.
        if(mInterstitialAd==null && loadCounter<=1){
            RequestInterstital();
        }
    }

    private InterstitialAd mInterstitialAd;

    /**
     * If an ad is ready, it is shown and a new load starts at once, so a later success has one
     * prepared. If no ad is ready, a limited reload is attempted instead.
     */
    private void ShowInterstitial(){
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
            RequestInterstital();
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
            ReloadInterstital();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.rate_us:
                rateApp();
                return true;
            case R.id.more_apps:
                moreApps();
                return true;
            case R.id.share:
                shareApp();
                return true;
            case R.id.privacy_policy:
                showPolicy();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void moreApps(){
        // The resource holds only the developer id, which is appended to the store's developer
        // page address.
        String uri = getResources().getString(R.string.google_play_link);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=" + uri)));
    }

    /**
     * Sends a plain-text share through a chooser, so the user picks the target app each time.
     */
    private void shareApp(){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        String link="https://play.google.com/store/apps/details?id=";
        String appString = link + getResources().getString(R.string.app_id);
        String text = "Check out this cool app: " + appString;
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out this cool app:");
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        Intent shareIntent = Intent.createChooser(sendIntent,"Share via");
        startActivity(shareIntent);
    }

    /**
     * Tries the market: scheme first and falls back to the web store page when no installed app
     * handles it.
     */
    private void rateApp(){
        try
        {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id="+getResources().getString(R.string.app_id))));
        }
        catch (ActivityNotFoundException anfe)
        {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="+getResources().getString(R.string.app_id))));
        }
    }


    private void showPolicy(){
        String appString = "http://apps-policy.example/privacypolicy/";
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appString)));
    }

    private AdView mAdView;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The id is stored before anything else because pickAction reads buttonId later. The share
     * button opens a video page and skips the permission chain.
     */
    public void ringtonButtonClick(View view) {
        buttonId = view.getId();
        if(buttonId == R.id.share) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=pgwhUhF4gpE")));
        }else{
            choseAction();
        }
    }

    /**
     * On API M and above, write-settings permission comes first, and without it the explanatory
     * dialog opens. Then storage permission is requested if missing, and only then pickAction
     * runs. Below M, pickAction runs at once. Example on API 30 without write settings: dialog,
     * settings screen, launcher callback, choseAction again, storage check.
     */
    private void choseAction(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(this)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (this.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_WRITE_STORAGE);
                    } else {
                        pickAction();
                    }
                }
            } else {
                createSettingsDialogCompat();
            }
        } else {
            pickAction();
        }
    }

    /**
     * Branches on the remembered buttonId; an id that matches no case does nothing. API 29 and up
     * uses SaveAsQ for the three default-sound types.
     */
    private void pickAction(){
        switch (buttonId) {
            case R.id.ringtone:
                if(Build.VERSION.SDK_INT>=29){
                    SaveAsQ(RingtoneManager.TYPE_RINGTONE);
                }
                else{
                    SaveAs(RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case R.id.notification:
                if(Build.VERSION.SDK_INT>=29){
                    SaveAsQ(RingtoneManager.TYPE_NOTIFICATION);
                }
                else {
                    SaveAs(RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case R.id.alarm:
                if(Build.VERSION.SDK_INT>=29){
                    SaveAsQ(RingtoneManager.TYPE_ALARM);
                }
                else {
                    SaveAs(RingtoneManager.TYPE_ALARM);
                }
                break;
            // READ_CONTACTS alone decides whether to ask, but both read and write are requested
            // together. On 29+ the contact is picked first and the file is written afterwards;
            // below 29, SaveAs copies the file first and then opens the picker.
            case R.id.contact:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && this.checkSelfPermission(android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, PERMISSIONS_CONTACTS);
                }else {
                    if (Build.VERSION.SDK_INT >= 29) {
                        LaunchContactPicker();
                    }
                    else {
                        SaveAs(PICK_CONTACT);
                    }

                }
            break;
        }
    }

    /**
     * The dialog has only a positive button, so dismissing it leaves nothing set. Granting goes
     * through PermissionActivityResultLauncher, whose callback reruns choseAction.
     */
    private void createSettingsDialogCompat() {
        new AlertDialog.Builder(this)
                .setTitle("Allow this app to write system settings?")
                .setMessage("This app needs you to grant \"modify system settings\" permission to set this song as your ringtone, notification or alarm.")
                .setPositiveButton("Grant permission", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                                .setData(Uri.parse("package:" + getPackageName()));

                        PermissionActivityResultLauncher.launch(intent);
                    }

                })
                .show();
    }

    /**
     * The Cancel button has no listener, so it only closes the dialog.
     */
    private void showMessageOKCancel(String message, String Title, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setTitle(Title)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Only the first grant result is checked; for the contacts request, that is READ_CONTACTS, the
     * first entry in the requested array.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request delivers empty results
        if (grantResults.length == 0) {
            return;
        }
        // Granting restarts choseAction, which runs the whole permission chain again before
        // acting. shouldShowRequestPermissionRationale returns false after a permanent denial, so
        // that case sends the user to the app settings instead of asking again.
        if (requestCode == PERMISSIONS_WRITE_STORAGE) {
            if(grantResults[0]== PackageManager.PERMISSION_GRANTED){
                choseAction();
            } else if (grantResults[0]== PackageManager.PERMISSION_DENIED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    showMessageOKCancel("You need to allow permissions to use external storage in order to set this sound as Ringtone, Notification or Alarm.",
                            "Allow permission to use external storage?",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(RingtonChoseActivity.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_WRITE_STORAGE);
                                }
                            });
                }
                else
                    showMessageOKCancel("You need to set permissions to set this sound as Ringtone, Notification or Alarm. To enable this, click Permissions tab in the App Settings list and turn on proposed permissions.",
                            "Allow permissions?",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    gotoPermssions();
                                }
                            });
            }
        }
        // Same pattern as the storage branch, but for the contacts pair; granting also reruns
        // choseAction, which leads back to the contact case in pickAction.
        if (requestCode == PERMISSIONS_CONTACTS) {
            if(grantResults[0]== PackageManager.PERMISSION_GRANTED){
                choseAction();
            } else if (grantResults[0]== PackageManager.PERMISSION_DENIED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        android.Manifest.permission.READ_CONTACTS)) {
                    showMessageOKCancel("You need to allow permissions to use contacts in order to set this sound as Contact ringtone.",
                            "Allow permission to change Contact ringtone?",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(RingtonChoseActivity.this,
                                            new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, PERMISSIONS_CONTACTS);
                                }
                            });
                }
                else
                    showMessageOKCancel("You need to set permissions to set this sound as Contact ringtone. To enable this, click Permissions tab in the App Settings list and turn on permissions.",
                            "Allow permissions?",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    gotoPermssions();
                                }
                            });
            }
        }
    }

    /**
     * Launched through the same launcher as the write-settings screen, so returning from app
     * details re-checks write settings and reruns choseAction.
     */
    private void gotoPermssions(){
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
            PermissionActivityResultLauncher.launch(intent);
    }

    /**
     * Pre-29 path that copies the raw sound to a public folder and registers it by file path.
     * Example: TYPE_NOTIFICATION with ringtone_path R gives folder "Notifications/R" and the file
     * path <external storage>/Notifications/R/<soundFilename>.
     */
    public void SaveAs(int request) {
        String folder = "";

        switch (request) {
            case RingtoneManager.TYPE_RINGTONE:
            case PICK_CONTACT:
                folder = "Ringtones";
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                folder = "Notifications";
                break;
            case RingtoneManager.TYPE_ALARM:
                folder = "Alarms";
                break;
        }
        folder += "/" + getResources().getString(R.string.ringtone_path);
        //id za resources
        int resID = getBaseContext().getResources().getIdentifier(this.rawSong, "raw", getBaseContext().getPackageName());
        InputStream fis = getBaseContext().getResources().openRawResource(resID);
        //formiranje byte array-a
        byte[] buffer = null;
        try {
            // The whole resource is read into one buffer sized by available() before anything is
            // written to disk.
            buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();
        } catch (IOException e) {
        }

        //Snimanje
        String path = Environment.getExternalStorageDirectory() + "/" + folder + "/";
        String filename = this.soundFilename;
        if (!new File(path).exists()) {
            (new File(path)).mkdirs();
        }
        // A file already at this path is kept as it is and reused, not overwritten.
        if (!new File(path+filename).exists()) {
            try {
                FileOutputStream out = new FileOutputStream(path+filename);
                out.write(buffer);
                out.flush();
                out.close();
            } catch (IOException e) {
                // The partial file is removed so the next attempt does not find it by name and
                // skip writing it.
                new File(path+filename).delete();
                Toast.makeText(this, "Ringtone: " + soundTitle + "     Could not be set", Toast.LENGTH_LONG).show();
                return;
            }
        }

        //sends the filepath
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + path + filename)));
        // Points at the copied file whether it was just written or already present.
        File k = new File(path, filename);

        String msgInfo = "";

        // For a contact, the file is only placed on disk here; MediaStore registration and the
        // contact update happen in SetContactRingtone after the picker returns.
        if(request==PICK_CONTACT){
            LaunchContactPicker();
        }
        else{
            ContentValues values = new ContentValues();

            // DATA ties the MediaStore row to the absolute file path, which the delete below also
            // matches on.
            values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, filename);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");

            //Set properties
            switch (request) {
                case RingtoneManager.TYPE_RINGTONE:
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    msgInfo = "Ringtone";
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                    msgInfo = "Notification";
                    break;
                case RingtoneManager.TYPE_ALARM:
                    values.put(MediaStore.Audio.Media.IS_ALARM, true);
                    msgInfo = "Alarm";
                    break;
            }

            // Any existing row for the same path is deleted first, so re-setting the same sound
            // does not leave duplicate rows.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
            getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()});
            Uri newUri = getContentResolver().insert(uri, values);
            // A null insert result means no row exists to point the default at, so the method
            // stops with the failure toast.
            if (newUri == null) {
                Toast.makeText(this, "Ringtone: " + soundTitle + "     Could not be set", Toast.LENGTH_LONG).show();
                return;
            }

            try {
                // Errors here are swallowed, so a failed default update shows neither the ad nor
                // any toast.
                RingtoneManager.setActualDefaultRingtoneUri(this, request, newUri);
                ShowInterstitial();
                Toast.makeText(this, "Ringtone: " + soundTitle + "     Set as: " + msgInfo, Toast.LENGTH_LONG).show();
            } catch (Throwable t) { }
        }
    }

    /**
     * Returns the content Uri of a row whose RELATIVE_PATH equals the type's folder and whose
     * display name equals fileName, or null. Example: TYPE_ALARM with ringtone_path R queries
     * RELATIVE_PATH "Alarms/R/". Any other request keeps the single empty argument.
     */
    public Uri checkIfRingtoneExistsInFolder(String fileName, int request) {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] selectionArgs = {""};

        String folder="";
        folder += getResources().getString(R.string.ringtone_path) + "/";

        if(request==RingtoneManager.TYPE_RINGTONE)
            selectionArgs = new String[]{Environment.DIRECTORY_RINGTONES + "/"+ folder};
        else if(request==RingtoneManager.TYPE_NOTIFICATION)
            selectionArgs = new String[]{Environment.DIRECTORY_NOTIFICATIONS + "/"+ folder};
        else if(request==RingtoneManager.TYPE_ALARM)
            selectionArgs = new String[]{Environment.DIRECTORY_ALARMS + "/"+ folder};

        Cursor cur = getContentResolver().query(uri,
                null,
                MediaStore.MediaColumns.RELATIVE_PATH + "=?",
                selectionArgs,
                null);
        Uri fileUri = null;
        // If several rows match, the last one the cursor visits wins.
        if (cur.getCount() != 0) {
            while (cur.moveToNext()) {
                // The match is exact and case-sensitive on DISPLAY_NAME.
                if (cur.getString(cur.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)).equals(fileName))
                    fileUri = ContentUris.withAppendedId(uri, cur.getLong(cur.getColumnIndex(MediaStore.Audio.Media._ID)));
            }
        }
        cur.close();

        return fileUri;
    }

    /**
     * Walks the ringtone list of RingtoneManager, whose cursor has the id at index 0, the title at
     * 1 and the base Uri at 2. The first exact title match returns "<base uri>/<id>"; with no
     * match, the result is null.
     */
    public String getRingtoneUri(String ringtonetitle){
        RingtoneManager rm = new RingtoneManager(this);
        rm.setType(RingtoneManager.TYPE_RINGTONE);
        Cursor rmList = rm.getCursor();
        while (rmList.moveToNext())
        {
            if(ringtonetitle.equals(rmList.getString(1)))
                return rmList.getString(2)+"/"+rmList.getString(0);
        }
        return null;
    }

    /**
     * API 29+ path. A row already named soundFilename in the target folder is reused, and only a
     * newly inserted row gets the sound bytes written. Either way the row becomes the default for
     * request; a new row that the bytes can't be written to is removed and nothing is set.
     */
    public void SaveAsQ(int request) {
        //id za resources
        int resID = getBaseContext().getResources().getIdentifier(this.rawSong, "raw", getBaseContext().getPackageName());
        // This stream only supplies available() for the buffer size; the bytes come from a second
        // stream opened below. It is closed after the save attempt on every path.
        InputStream is = getBaseContext().getResources().openRawResource(resID);

        String msgInfo = "";

        // Joined with the type directory, this gives values such as "Ringtones/<ringtone_path>",
        // the same folder checkIfRingtoneExistsInFolder searches.
        String folder = "/";
        folder += getResources().getString(R.string.ringtone_path);

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, soundFilename);
        values.put(MediaStore.MediaColumns.TITLE, soundFilename);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");

        //Prepare values
        if(request==RingtoneManager.TYPE_RINGTONE)
        {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES + folder);
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            msgInfo = "Ringtone";
        }
        else if(request==RingtoneManager.TYPE_NOTIFICATION)
        {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_NOTIFICATIONS + folder);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            msgInfo = "Notification";
        }

        else if(request==RingtoneManager.TYPE_ALARM)
        {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_ALARMS + folder);
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
            msgInfo = "Alarm";
        }

        // The lookup uses the same request, so reuse only happens within the matching type's
        // folder.
        Uri uri = checkIfRingtoneExistsInFolder(soundFilename,request);
        boolean saved = uri != null;
        if (uri == null) {
            // insert creates the row, and the bytes are then streamed into it through
            // openOutputStream. A row that does not get them is removed and nothing is set.
            uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream outputStream = getContentResolver().
                    openOutputStream(uri);) {
                // If insert returned null, opening the stream throws; the outer catch swallows it,
                // and saved stays false.
                int size = is.available();
                byte[] buffer = new byte[size];
                try {
                    BufferedInputStream in = new BufferedInputStream(getBaseContext().getResources().openRawResource(resID));
                    in.read(buffer, 0, buffer.length);
                    in.close();
                    outputStream.write(buffer);
                    outputStream.close();
                    outputStream.flush();
                    saved = true;
                } catch (IOException e) { }
            } catch (Exception e){ }
        }
        try { is.close(); } catch (IOException e) { }
        if (!saved) {
            // uri is null when insert itself failed, and then there is no row to remove.
            if (uri != null) getContentResolver().delete(uri, null, null);
            Toast.makeText(this, "Ringtone: " + soundTitle + "     Could not be set", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // Failures here are swallowed, so no toast appears if the default cannot be changed.
            RingtoneManager.setActualDefaultRingtoneUri(this, request, uri);
            ShowInterstitial();
            Toast.makeText(this, "Ringtone: " + soundTitle + "     Set as: " + msgInfo, Toast.LENGTH_LONG).show();
        } catch (Throwable t) {

        }
    }

    /**
     * Opens the contact picker. The result arrives in ContactPickerActivityResultLauncher and
     * is passed to SetContactRingtone.
     */
    private void LaunchContactPicker(){
            Intent contactIntent = new Intent(Intent.ACTION_PICK);
            contactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
            ContactPickerActivityResultLauncher.launch(contactIntent);
    }

    /**
     * Reads the picked contact's _ID and name, then either writes the sound through MediaStore
     * (API 29+) or registers the file SaveAs already copied (below 29). The result is stored as
     * that contact's custom ringtone.
     */
    private void SetContactRingtone(Intent data) {
        Uri contactData = data.getData();
        String ContactLastPathSegment = contactData.getLastPathSegment();

        String[] projection   = new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER };
        Cursor c = getContentResolver().query(contactData, projection, null, null, null);
        // Assumes the query returned a row for the picked contact.
        c.moveToFirst();

        int column = c.getColumnIndexOrThrow(ContactsContract.Contacts._ID);
        String contactId = c.getString(column);

        column = c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME);
        String name = c.getString(column);
        // baseUri addresses the contact by _ID; only the pre-29 branch uses it.
        Uri baseUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);

        c.close();

            // Mirrors the ringtone branch of SaveAsQ, reusing a row with the same name in the
            // Ringtones folder or writing a new one.
            if(Build.VERSION.SDK_INT>=29){
                //id za resources
                int resID = getBaseContext().getResources().getIdentifier(this.rawSong, "raw", getBaseContext().getPackageName());
                InputStream is = getBaseContext().getResources().openRawResource(resID);

                String folder = "/";
                folder += getResources().getString(R.string.ringtone_path);

                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES + folder);
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, soundFilename);
                values.put(MediaStore.MediaColumns.TITLE, soundFilename);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);

                Uri uri = checkIfRingtoneExistsInFolder(soundFilename,RingtoneManager.TYPE_RINGTONE);
                boolean saved = uri != null;
                if (uri == null) {
                    uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                    try (OutputStream outputStream = getContentResolver().
                            openOutputStream(uri);) {
                        int size = is.available();
                        byte[] buffer = new byte[size];
                        try {
                            BufferedInputStream in = new BufferedInputStream(getBaseContext().getResources().openRawResource(resID));
                            in.read(buffer, 0, buffer.length);
                            in.close();
                            outputStream.write(buffer);
                            outputStream.close();
                            outputStream.flush();
                            saved = true;
                        } catch (IOException e) { }
                    } catch (Exception e){ }
                }
                try { is.close(); } catch (IOException e) { }
                if (!saved) {
                    if (uri != null) getContentResolver().delete(uri, null, null);
                    Toast.makeText(this, "Ringtone: " + soundTitle + "     Could not be set", Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                        ContentValues contentValues = new ContentValues();
                        // The update targets the contact whose _ID equals the picked Uri's last
                        // path segment; for example, a Uri ending in /42 updates contact 42.
                        contentValues.put(ContactsContract.Data.CUSTOM_RINGTONE, uri.toString());

                        getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, contentValues,
                                ContactsContract.Contacts._ID + "=?", new String[]{ContactLastPathSegment});

                    ShowInterstitial();
                    Toast.makeText(this, "Ringtone: " + soundTitle + " "+"Set as: Contact Ringtone ", Toast.LENGTH_LONG).show();
                } catch (Throwable t) {
                    Toast.makeText(this, "Ringtone: " + soundTitle + "     Could not be set", Toast.LENGTH_LONG).show();
                }

        }
        else {
            // Rebuilds the path SaveAs used for PICK_CONTACT,
            // Ringtones/<ringtone_path>/<soundFilename>, where the file was copied before the
            // picker opened.
            String folder = "Ringtones/";
            folder += getResources().getString(R.string.ringtone_path) + "/";
            String path = Environment.getExternalStorageDirectory() + "/" + folder;
            String filename = soundFilename;

                File k = new File(path, filename);

            ContentValues values = new ContentValues();

            values.put(MediaStore.MediaColumns.DATA, k.getAbsolutePath());
            // The title here is soundTitle, while SaveAs uses the file name for its rows.
            values.put(MediaStore.MediaColumns.TITLE, soundTitle);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);

            Uri uri = MediaStore.Audio.Media.getContentUriForPath(k.getAbsolutePath());
            // Removes any earlier row for this path before inserting, as SaveAs does, so repeated
            // assignments don't stack rows.
            getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{k.getAbsolutePath()});
            Uri newUri = getContentResolver().insert(uri, values);
            if (newUri == null) {
                Toast.makeText(this, "Ringtone: " + soundTitle + "     Could not be set", Toast.LENGTH_LONG).show();
                return;
            }

            // Writes the new row's Uri as the custom ringtone on the contact addressed by baseUri.
            ContentValues Values = new ContentValues();
            Values.put(ContactsContract.Data.RAW_CONTACT_ID, ContactLastPathSegment);
            Values.put(ContactsContract.Data.CUSTOM_RINGTONE, newUri.toString());
            getContentResolver().update(baseUri, Values, null, null);

            ShowInterstitial();
            // The toast names the contact, read from DISPLAY_NAME before the cursor was closed.
            Toast.makeText(this, "Ringtone: " + soundTitle + "    Assigned to: " + name, Toast.LENGTH_LONG).show();
        }
    }
}
