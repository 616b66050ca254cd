/*
 * Drives MainActivity through Robolectric as a user would and checks what appears: the toolbar and
 * drawer titles, the code list, dialogs, started intents, the menu and the ad banner. setUpSim
 * gives the fake SIM its operator and country before each test, and each test then calls start().
 * storeOperator writes the preference that overrides the SIM, so it has to run before start() to
 * take effect. Dialog helpers always act on the latest dialog Robolectric has recorded. Every
 * click is followed by idle(), so work posted to the main looper runs before the next check.
 */
package mobi.prirafen.ussd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The app as a user meets it: MainActivity started with App, then clicks, typing and choices.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.ShadowAnalytics.class,
        instrumentedPackages = "com.google.firebase.analytics")
public class MainActivityTest {
    /**
     * Replaced on every start(); all view helpers read the activity created last.
     */
    private MainActivity activity;

    /** Keeps the events that the app hands to Firebase Analytics. */
    @Implements(FirebaseAnalytics.class)
    public static class ShadowAnalytics {
        /**
         * Static and never cleared in the code shown, so tests read only its last element.
         */
        static final List<Bundle> events = new ArrayList<>();

        @Implementation
        protected void logEvent(String name, Bundle params) {
            // Keeps only the parameters: the event name is dropped and nothing reaches real
            // Firebase.
            events.add(params);
        }
    }

    /**
     * Runs before every test; together these values make the app's SIM label "Swisscom (CH)" and
     * its network name "NetCo", which the assertions below expect.
     */
    @Before
    public void setUpSim() {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperatorName("Swisscom");
        shadowOf(telephony).setSimCountryIso("ch");
        shadowOf(telephony).setNetworkOperatorName("NetCo");
    }

    private void start() {
        // setup() takes the activity through create, start and resume, so menus, fragments and the
        // list exist on return; each call builds a new activity.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void storeOperator(String operator) {
        // commit() writes synchronously, so the value is already stored when the next start()
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("KEY_ACTIVE_SIM_OPERATOR", operator).commit();
    }

    private static void idle() {
        // Runs every task now queued on the paused main looper, such as clicks and dialog
        // callbacks the app posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for results that arrive from another thread: each round sleeps 10 ms and then idles
     * the looper so posted results are applied. 500 rounds give about 5 s before the final assert
     * fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private ListView list() {
        return activity.findViewById(android.R.id.list);
    }

    private String row(int position) {
        // Assumes every adapter item is a UssdEntry; any other item type throws
        // ClassCastException.
        return ((UssdEntry) list().getAdapter().getItem(position)).getCode();
    }

    private void clickCode(String code) {
        ListView list = list();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (code.equals(row(i))) {
                // Builds the row view through the adapter and passes the position as the id too,
                // as a real tap on that row would.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        // Fails the test when the code isn't in the list now shown, for example after a filter or
        // with another operator's list.
        throw new AssertionError("no row " + code);
    }

    private static AlertDialog dialog() {
        // Casts the newest dialog; if the app's last dialog is not an AppCompat AlertDialog, this
        // throws.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String title() {
        // alertTitle is the title view of AppCompat's alert layout, so this reads the text the
        // user sees as the dialog title.
        return ((TextView) dialog().findViewById(R.id.alertTitle)).getText().toString();
    }

    private static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Types into the app's input field and then presses OK, which is how each prompt for a
     * placeholder is answered.
     */
    private static void enter(String text) {
        ((EditText) dialog().findViewById(R.id.editText)).setText(text);
        ok();
    }

    private void navigate(int itemId) {
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        // Fires the menu item as if it were tapped, so the app's navigation listener runs and
        // swaps the fragment in R.id.main.
        navigationView.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** Runs the drawer's closing slide, which Robolectric doesn't draw, to its end. */
    private static boolean settledOpen(DrawerLayout drawer) {
        // At most 100 rounds of 20 ms, about 2 s of looper time; computeScroll moves the drawer
        // one step. A true result means the app never asked the drawer to close.
        for (int i = 0; i < 100 && drawer.isDrawerOpen(GravityCompat.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        return drawer.isDrawerOpen(GravityCompat.START);
    }

    private String text(int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    private String toolbarTitle() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    @Test
    public void startShowsSimLabelDrawerHeaderAndCodeList() {
        start();
        assertEquals("Swisscom (CH)", toolbarTitle());
        assertEquals("SIM: Swisscom (CH)", text(R.id.textViewSimOperator));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main) instanceof UssdListFragment);
    }

    @Test
    public void storedOperatorOrAppNameIsTheTitle() {
        storeOperator("Salt");
        start();
        assertEquals("Salt", toolbarTitle());
        storeOperator("  ");
        start();
        assertEquals("USSD Codes", toolbarTitle());
    }

    @Test
    public void codeListComesFromSimThenFromStoredOperatorSortedWithOwnCodeFirst() {
        // Four rows: the own-code row "__CODE__" always comes first, followed by Swisscom's three
        // entries.
        start();
        assertEquals(4, list().getAdapter().getCount());
        assertEquals("__CODE__", row(0));
        // Swisscom's entries by German description: "Guthaben abfragen" before "Guthaben mit Code..."
        assertEquals("*130#", row(1));
        assertEquals("*131*__CODE__#", row(2));
        // The sort follows the German text, while the row still shows the English description in
        // this locale.
        View view = list().getAdapter().getView(1, null, list());
        assertEquals("Check balance", ((TextView) view.findViewById(R.id.ussdDescription)).getText().toString());

        // The stored operator wins over the SIM: Salt's list has three rows, and "*123#" follows
        // the own-code row.
        storeOperator("Salt");
        start();
        assertEquals(3, list().getAdapter().getCount());
        assertEquals("*123#", row(1));
    }

    @Test
    @Config(qualifiers = "fr")
    public void descriptionsFollowThePhoneLanguage() {
        start();
        View view = list().getAdapter().getView(0, null, list());
        assertEquals("Propre code...", ((TextView) view.findViewById(R.id.ussdDescription)).getText().toString());
        view = list().getAdapter().getView(1, null, list());
        assertEquals("Consulter le crédit", ((TextView) view.findViewById(R.id.ussdDescription)).getText().toString());
    }

    @Test
    public void searchFiltersByDescriptionOrCodeAndShorterQueryBringsRowsBack() throws InterruptedException {
        // An operator without a code file gives the default list, which has 14 rows with an empty
        // search.
        storeOperator("nobody");
        start();
        EditText search = activity.findViewById(R.id.inputSearch);
        // "*#0" matches only the code "*#06#", so codes are searched as text as well as
        // descriptions.
        search.setText("*#0");
        await(() -> list().getAdapter().getCount() == 1);
        assertEquals("*#06#", row(0));
        search.setText("PUK");
        await(() -> list().getAdapter().getCount() == 2);
        // Clearing the query brings back all 14 rows, not just the rows of the previous, narrower
        // filter.
        search.setText("");
        await(() -> list().getAdapter().getCount() == 14);
    }

    @Test
    public void dialAsksPermissionThenConfirmsAndCallsWithHashEncoded() {
        start();
        ShadowActivity shadowActivity = shadowOf(activity);
        clickCode("*130#");
        ShadowActivity.PermissionsRequest request = shadowActivity.getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);

        // Robolectric shows no system permission prompt, so the test delivers the denial straight
        // to the activity.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals("Permission denied", title());
        ok();
        Intent settings = shadowActivity.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:mobi.prirafen.ussd", settings.getDataString());

        // Granted at app level, so the next tap skips the request and goes straight to the
        // confirmation dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        clickCode("*130#");
        assertEquals("Code: *130#", message());
        ok();
        Intent call = shadowActivity.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // '#' is sent as %23 because an unencoded '#' in a tel: URI would start a URI fragment and
        // be cut from the number.
        assertEquals("tel:*130%23", call.getDataString());
    }

    @Test
    public void placeholdersAreAskedOneAtATimeThenConfirmed() {
        storeOperator("nobody");
        start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        clickCode("**04*__OLD-PIN__*__NEW-PIN__*__NEW-PIN__#");
        assertEquals("New PIN", title());
        enter("1234");
        assertEquals("Old PIN", title());
        AlertDialog oldPin = dialog();
        // Input made only of spaces is refused: the same dialog stays open and no next prompt
        // appears.
        enter("   ");
        assertSame(oldPin, dialog());
        enter("9876");
        // Old PIN 9876 fills the first slot, and new PIN 1234 fills both later slots.
        assertEquals("Code: **04*9876*1234*1234#", message());
        ok();
        // Analytics receives the entry's description, "Change PIN", as its value, not the dialled
        // digits.
        Bundle sent = ShadowAnalytics.events.get(ShadowAnalytics.events.size() - 1);
        assertEquals("Change PIN", sent.getString(FirebaseAnalytics.Param.VALUE));

        clickCode("__CODE__");
        assertEquals("Enter the code", title());
        // "12345" is refused with an error dialog, while "*100#" goes on to the confirmation.
        enter("12345");
        assertEquals("Please enter a valid code", title());
        enter("*100#");
        assertEquals("Code: *100#", message());

        // Each placeholder with the title of the prompt that asks for it; the placeholder name
        // doubles as the assertion message.
        String[][] placeholders = {{"__CHF__", "Amount in CHF"}, {"__TEL-NR__", "Phone number"},
                {"__PASSWORD__", "Password"}, {"__NEW-PASSWORD__", "New password"},
                {"__OLD-PW__", "Old password"}, {"__NEW-PIN2__", "New PIN2"}, {"__OLD-PIN__", "Old PIN"},
                {"__OLD-PIN2__", "Old PIN2"}, {"__PUK__", "PUK"}, {"__PUK2__", "PUK2"},
                {"__CODE__", "Enter the code"}, {"__NEW-PIN__", "New PIN"}};
        // Typing a placeholder into the own code makes the app prompt for it in turn. Each round's
        // prompt is left open, and the next click opens a newer dialog, which dialog() then reads.
        for (String[] placeholder : placeholders) {
            clickCode("__CODE__");
            enter("*" + placeholder[0] + "#");
            assertEquals(placeholder[0], placeholder[1], title());
        }
    }

    @Test
    public void infoScreenShowsVersionAndSim() {
        start();
        navigate(R.id.nav_info);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main) instanceof InfoFragment);
        assertEquals("Version 1.0", text(R.id.appVersion));
        assertEquals("SIM operator: Swisscom", text(R.id.simOperatorName));
        assertEquals("SIM country: ch", text(R.id.simOperatorCountry));
        assertEquals("Network operator: NetCo", text(R.id.networkOperatorName));
    }

    @Test
    public void settingsChoiceStoresOperatorRetitlesAndSelectsItsCodes() {
        start();
        navigate(R.id.nav_settings);
        PreferencesFragment settings = (PreferencesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main);
        ListPreference operators = settings.findPreference("listPref");
        // Until an operator is chosen, the summary shows the SIM label.
        assertEquals("Swisscom (CH)", operators.getSummary().toString());

        // After this choice the stored operator reads as the SIM label, not "Nobody".
        operators.setValue("Nobody");
        assertEquals("Swisscom (CH)", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("KEY_ACTIVE_SIM_OPERATOR", null));

        // Choosing Salt stores it and updates the summary and toolbar title at once, without a
        // restart, and the home list then loads Salt's codes.
        operators.setValue("Salt");
        assertEquals("Salt", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("KEY_ACTIVE_SIM_OPERATOR", null));
        assertEquals("Salt", operators.getSummary().toString());
        assertEquals("Salt", toolbarTitle());

        navigate(R.id.nav_home);
        assertEquals("*123#", row(1));
    }

    @Test
    public void drawerSuggestsAndSharesAndBackClosesItFirst() {
        start();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        ShadowActivity shadowActivity = shadowOf(activity);
        // Opened without animation, so the drawer is open at once and its later closing can be
        // checked.
        drawer.openDrawer(GravityCompat.START, false);
        navigate(R.id.nav_suggest);
        Intent mail = shadowActivity.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        Intent mailIntent = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        // The suggestion mail goes through a chooser, and its text carries the SIM label and the
        // network operator, which are also shown in a toast.
        assertTrue(mailIntent.getStringExtra(Intent.EXTRA_TEXT).contains("Swisscom (CH) by NetCo"));
        assertEquals("Swisscom (CH) by NetCo", ShadowToast.getTextOfLatestToast());
        // Choosing a drawer item makes the app close the drawer.
        assertFalse(settledOpen(drawer));

        navigate(R.id.nav_share);
        Intent share = shadowActivity.getNextStartedActivity();
        Intent shareIntent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shareIntent.getStringExtra(Intent.EXTRA_TEXT).contains("mobi.prirafen.ussd"));

        drawer.openDrawer(GravityCompat.START, false);
        // Back while the drawer is open only closes the drawer; only a second Back finishes the
        // activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertFalse(settledOpen(drawer));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void multiWindowItemTogglesTheWindowOnSamsungOnlyAndExitFinishes() {
        // The menu item appears only when the maker is Samsung and the device reports the
        // multi-window feature.
        ShadowBuild.setManufacturer("samsung");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature("com.sec.feature.multiwindow", true);
        start();
        ShadowActivity shadowActivity = shadowOf(activity);
        assertNotNull(shadowActivity.getOptionsMenu().findItem(R.id.action_multiwindow));
        shadowActivity.clickMenuItem(R.id.action_multiwindow);
        // Only checks that the height left MATCH_PARENT; the second click must restore full
        // height.
        assertTrue(activity.getWindow().getAttributes().height != ViewGroup.LayoutParams.MATCH_PARENT);
        shadowActivity.clickMenuItem(R.id.action_multiwindow);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, activity.getWindow().getAttributes().height);

        ShadowBuild.setManufacturer("Google");
        // Any other maker gets no multi-window item, while the exit item still finishes the
        // activity.
        start();
        assertNull(shadowOf(activity).getOptionsMenu().findItem(R.id.action_multiwindow));
        shadowOf(activity).clickMenuItem(R.id.action_exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adBannerIsLoadedWithNetworkAndCollapsedWithout() {
        // The controller is kept so that the same activity can later be paused and resumed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        LinearLayout ads = activity.findViewById(R.id.adsLayout);
        assertTrue(ads.getChildAt(0) instanceof AdView);

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the network can be restored after the offline part of the test.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        navigate(R.id.nav_info);
        // Looked up again after navigation; with no active network the banner is removed and the
        // layout collapses to GONE.
        ads = activity.findViewById(R.id.adsLayout);
        assertEquals(0, ads.getChildCount());
        assertEquals(View.GONE, ads.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Resuming with a network back in place adds the AdView again into the same layout and
        // makes it visible.
        controller.pause().resume();
        assertTrue(ads.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, ads.getVisibility());
    }
}
