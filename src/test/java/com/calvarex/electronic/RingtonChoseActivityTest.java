/*
 * Tests the sound screen opened by tapping list row 1 (PARTY): its title, five buttons and banner,
 * and the options menu items, each of which starts a page. Rate-us is checked twice: first the
 * market uri, then the web store page when no activity can take that uri. A last test covers the
 * button with id share, which opens a video.
 */
package com.calvarex.electronic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Menu;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RingtonChoseActivityTest {

    /**
     * Web page of this app on the store, expected both in the share text and as the rate-us
     * fallback.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.calvarex.electronic";

    @Test
    public void showsTheTitleButtonsAndBanner() {
        RingtonChoseActivity activity = MainActivityTest.openSound(1);
        assertEquals("PARTY", ((TextView) activity.findViewById(R.id.soundTitle)).getText().toString());
        for (int id : new int[]{R.id.ringtone, R.id.notification, R.id.alarm, R.id.contact, R.id.share}) {
            assertTrue(activity.findViewById(id) instanceof Button);
        }
        // Only the view's type is checked; no ad content is involved.
        assertTrue(activity.findViewById(R.id.adView2) instanceof AdView);
    }

    @Test
    public void menuItemsStartTheirPages() {
        RingtonChoseActivity activity = MainActivityTest.openSound(1);
        ShadowActivity shadow = shadowOf(activity);
        // A PopupMenu's Menu gives onCreateOptionsMenu something to inflate into, so findItem can
        // look the items up by id without an action bar.
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);

        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.rate_us)));
        // With no activity check in place, rate-us starts the market uri directly.
        assertEquals(Uri.parse("market://details?id=com.calvarex.electronic"), shadow.getNextStartedActivity().getData());
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.more_apps)));
        assertEquals(Uri.parse("https://play.google.com/store/apps/dev?id=developer-id"), shadow.getNextStartedActivity().getData());
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.share)));
        // The started intent carries the ACTION_SEND intent in EXTRA_INTENT, as a chooser intent
        // built by Intent.createChooser does.
        Intent send = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Check out this cool app: " + STORE_PAGE, send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.privacy_policy)));
        assertEquals(Uri.parse("http://apps-policy.example/privacypolicy/"), shadow.getNextStartedActivity().getData());
    }

    @Test
    public void rateUsFallsBackToTheWebPageWithoutAStoreApp() {
        RingtonChoseActivity activity = MainActivityTest.openSound(1);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE));
        // Only the web store intent resolves, and checkActivities makes startActivity throw for
        // intents nothing resolves, so the market intent fails and rate-us must fall back to
        // STORE_PAGE.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        shadowOf(activity.getApplication()).checkActivities(true);
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);

        activity.onOptionsItemSelected(menu.findItem(R.id.rate_us));
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void videoButtonOpensTheVideo() {
        RingtonChoseActivity activity = MainActivityTest.openSound(1);
        // The view with id share opens a video, while the menu item with id share is the one that
        // shares the app.
        activity.findViewById(R.id.share).performClick();
        assertEquals(Uri.parse("https://www.youtube.com/watch?v=pgwhUhF4gpE"), shadowOf(activity).getNextStartedActivity().getData());
    }
}
