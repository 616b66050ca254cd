/*
 * Starts MainActivity the way the app is launched and prints what the first screen shows: the
 * toolbar title, the SIM label in the drawer header, and then one line per code row. It asserts
 * nothing, so it fails only if start-up or a view lookup throws.
 */
package mobi.prirafen.ussd;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start on this machine: Robolectric, the app's host here, creates App and launches
 * MainActivity as Android does, and the first screen is printed. Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        TextView header = navigationView.getHeaderView(0).findViewById(R.id.textViewSimOperator);
        System.out.println("Toolbar: " + toolbar.getTitle());
        System.out.println("Drawer:  " + header.getText());
        ListView list = activity.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // %-40s pads each description to 40 characters so the codes line up in a column; a
            // longer description pushes its code further right.
            System.out.println(String.format("  %-40s %s",
                    ((TextView) row.findViewById(R.id.ussdDescription)).getText(),
                    ((TextView) row.findViewById(R.id.ussdCode)).getText()));
        }
    }
}
