/*
 * Builds the main screen in onCreate: the toolbar title comes from the stored
 * KEY_ACTIVE_SIM_OPERATOR value, a drawer toggle is bound to the toolbar, the drawer header shows
 * the live SIM label, and the USSD list fragment is put into R.id.main. Drawer choices either
 * replace that fragment or launch chooser intents for mail and sharing, and every choice then
 * closes the drawer. The multi-window menu item is kept only when onCreateOptionsMenu has built a
 * helper that reports support, and selecting the item uses that helper.
 */
package mobi.prirafen.ussd;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.MobileAds;
import com.google.android.material.navigation.NavigationView;
import com.samsung.android.sdk.SsdkUnsupportedException;

import mobi.prirafen.common.AppUtils;
import mobi.prirafen.common.MultiWindowHelper;

/**
 * Hosts the navigation drawer and swaps UssdListFragment, InfoFragment and PreferencesFragment into
 * the R.id.main container. It also offers feedback mail, sharing and a multi-window menu item.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    private static final String TAG = "MainActivity";

    /**
     * Null until onCreateOptionsMenu runs on a device that passes the vendor and platform checks.
     * onOptionsItemSelected checks for null before using it.
     */
    private MultiWindowHelper multiWindowHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // A stored operator label wins over the live SIM label. With no SIM data getSimLabel
        // returns " ()", which is not blank, so the app name is used only when a blank string was
        // stored.
        String title = sharedPreferences.getString("KEY_ACTIVE_SIM_OPERATOR", SimOperatorHelper.getSimLabel(this));
        if(title == null || "".equals(title.trim())) {
            title = getString(R.string.app_name);
        }
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState sets the toolbar's drawer icon to match whether the drawer is currently open
        // or closed.
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);

        View headerLay = navigationView.inflateHeaderView(R.layout.nav_header_main);
        TextView simOperatorLabel = headerLay.findViewById(R.id.textViewSimOperator);
        simOperatorLabel.setText(String.format("SIM: %s", SimOperatorHelper.getSimLabel(this)));
        navigationView.setNavigationItemSelectedListener(this);

        // UssdListFragment is built by class name, so it and every other fragment loaded this way need
        // a public no-argument constructor.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        String tag = UssdListFragment.class.getName();
        Fragment fragment = Fragment.instantiate(this, tag);
        transaction.replace(R.id.main, fragment);
        // commit schedules the transaction, so the fragment appears after onCreate returns, not at
        // this line.
        transaction.commit();

        // Any error while starting the ads SDK is swallowed, so the activity still opens, without
        // ads.
        try {
            String ADMOB_APP_ID = "ca-app-pub-0000000000000000~0000000000";
            MobileAds.initialize(this, ADMOB_APP_ID);
        } catch(Exception ex) {

        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Each fragment branch builds a new instance and replaces the container without a
        // back-stack entry. As a result, the back key leaves the activity instead of returning to
        // the previous screen.
        if(id == R.id.nav_home) {

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            String tag = UssdListFragment.class.getName();
            Fragment fragment = Fragment.instantiate(this, tag);
            transaction.replace(R.id.main, fragment);
            transaction.commit();

        } else if (id == R.id.nav_info) {

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            String tag = InfoFragment.class.getName();
            Fragment fragment = Fragment.instantiate(this, tag);
            transaction.replace(R.id.main, fragment);
            transaction.commit();

        } else if (id == R.id.nav_suggest) {
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            // The message/rfc822 type steers the chooser toward mail apps.
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.mailSubject));
            // showCarrierInfo also shows a toast and sends an analytics event before its text is
            // placed into the mail body.
            String body = getString(R.string.mailText, SimOperatorHelper.showCarrierInfo(this));
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);

            // When no app can handle the intent, the ActivityNotFoundException becomes a short
            // toast instead of a crash.
            try {
                startActivity(Intent.createChooser(emailIntent, getString(R.string.mailSend)));
            }
            catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(this,
                    getString(R.string.mailNoClinet),
                    Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.nav_share) {
            String packageName = "mobi.prirafen.ussd";

            Intent share = new Intent(Intent.ACTION_SEND);
            // The share text resource takes the package name as its argument.
            share.putExtra(Intent.EXTRA_TEXT, getString(R.string.shareText, packageName));
            share.setType("text/plain");
            try {
                startActivity(Intent.createChooser(share, getString(R.string.share)));

            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, "There are no activites to start.",
                        Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_settings) {

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            String tag = PreferencesFragment.class.getName();
            Fragment fragment = Fragment.instantiate(this, tag);
            transaction.replace(R.id.main, fragment);
            transaction.commit();

        }

        // The drawer closes for every item, even one that matched no branch. Returning true marks
        // the item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer. Only when the drawer is already closed does the
        // default handling run.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.activity_main, menu);
        // The multi-window item survives only if the vendor check passes, the platform is not
        // below Ice Cream Sandwich, the helper can be built, and the helper reports support. Every
        // other path removes the item.
        if (AppUtils.isSamsung() && !AppUtils.isPreIceCreamSandwich()) {
            AppUtils.log(TAG, "isSamsungDevice=true");
            try {
                multiWindowHelper = new MultiWindowHelper(this);
                boolean isSupported = multiWindowHelper.isMultiWindowSupported();
                if (!isSupported) {
                    AppUtils.log(TAG, "isMultiWindowSupported=false");
                    menu.removeItem(R.id.action_multiwindow);
                }
            } catch (SsdkUnsupportedException e) {
                AppUtils.log(TAG, "Multiwindow Warning: " + e);
                menu.removeItem(R.id.action_multiwindow);
            }

        } else {
            AppUtils.log(TAG, "isSamsungDevice=false || isPlatformBelow_4_0=true");
            menu.removeItem(R.id.action_multiwindow);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_multiwindow: {
                Log.i(TAG, "multiWindow");
                // Without a helper the tap is only logged.
                if (multiWindowHelper != null) {
                    multiWindowHelper.toggleMultiWindow();
                }
                break;
            }
            case R.id.action_exit: {
                Log.i(TAG, "exit");
                // finish closes this activity. Control then reaches the super call below, whose
                // result is returned for every item.
                finish();
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
