/*
 * Shows the preferences from R.xml.fragment_preferences and keeps the KEY_ACTIVE_SIM_OPERATOR
 * value in line with the list preference; that value picks the USSD file and the toolbar title.
 * The change listener is registered in onResume and removed in onPause, so changes are handled
 * only while the fragment is resumed. On resume, the stored label, or the live SIM label if none
 * is stored, is shown as the summary of "listPref" and written back. When a list preference
 * changes, the chosen entry's text is stored and the action bar is retitled.
 */
package mobi.prirafen.ussd;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import mobi.prirafen.common.AppUtils;

public class PreferencesFragment extends PreferenceFragmentCompat  implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Holds the default SharedPreferences, fetched again in onCreatePreferences and in onResume.
     * The change callback uses the instance it is handed instead.
     */
    private SharedPreferences preferences;

    @Override
    public void onPause() {
        super.onPause();
        AppUtils.log("PreferencesFragment", "*** onPause");
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppUtils.log("PreferencesFragment", "*** onResume");
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        final Preference listPref = findPreference("listPref");
        AppUtils.log("PreferencesFragment", "preference: " + listPref);
        if(listPref != null) {
            AppUtils.log("PreferencesFragment", "KEY_ACTIVE_SIM_OPERATOR: " + preferences.getString("KEY_ACTIVE_SIM_OPERATOR", SimOperatorHelper.getSimLabel(getContext())));
            AppUtils.log("PreferencesFragment", "sharedPreferences: " + preferences.getAll());

            // Writing the value back stores the SIM label when no value existed, so later reads of
            // the key, such as the USSD file lookup, find a label.
            String activeSimOperator = preferences.getString("KEY_ACTIVE_SIM_OPERATOR", SimOperatorHelper.getSimLabel(getContext()));
            listPref.setSummary(activeSimOperator);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("KEY_ACTIVE_SIM_OPERATOR", activeSimOperator);
            editor.apply();
        }
    }


    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        AppUtils.log("PreferencesFragment", "*** onCreatePreferences(Bundle:" + bundle + " / rootKey=" + rootKey);
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.log("PreferencesFragment", "*** onCreate");
        // The XML is loaded here, while onCreatePreferences only caches the preferences.
        addPreferencesFromResource(R.xml.fragment_preferences);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key){

        // Keys that have no matching ListPreference on this screen are ignored.
        final Preference preference = findPreference(key);
        AppUtils.log("PreferencesFragment", "preference: " + preference);
        AppUtils.log("PreferencesFragment", "sharedPreferences: " + sharedPreferences.getAll());
        AppUtils.log("PreferencesFragment", "key: " + key);
        if (preference instanceof ListPreference) {

            AppUtils.log("PreferencesFragment", "preference instanceof ListPreference");
            ListPreference listPreference = (ListPreference) preference;

            String testValue = sharedPreferences.getString(key, "");
            // findIndexOfValue gives -1 for a value that is not among the entry values, and in
            // that case nothing is changed.
            int prefIndex = listPreference.findIndexOfValue(testValue);

            AppUtils.log("PreferencesFragment", "prefIndex: " + prefIndex);
            if (prefIndex >= 0) {
                AppUtils.log("PreferencesFragment", "listPreference.getEntries()[prefIndex] = " + listPreference.getEntries()[prefIndex]);
                AppUtils.log("PreferencesFragment", "listPreference.getEntryValues()[prefIndex] = " + listPreference.getEntryValues()[prefIndex]);
                preference.setSummary(listPreference.getEntries()[prefIndex]);

                SharedPreferences.Editor editor = sharedPreferences.edit();
                // The stored text is the entry's display label, not its value. Both the substring
                // matching in SimOperatorHelper and the toolbar title therefore work on the label.
                editor.putString("KEY_ACTIVE_SIM_OPERATOR", "" + listPreference.getEntries()[prefIndex]);
                editor.apply();
                AppUtils.log("PreferencesFragment", "editor.apply()");

                AppUtils.log("PreferencesFragment", "sharedPreferences: " + sharedPreferences.getAll());


                Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
                // apply updates the in-memory preferences at once, so this read already sees the
                // label just written. A blank label falls back to the app name.
                String title = sharedPreferences.getString("KEY_ACTIVE_SIM_OPERATOR", SimOperatorHelper.getSimLabel(getContext()));
                if(title == null || "".equals(title.trim())) {
                    title = getString(R.string.app_name);
                }
                // Any failure while setting the title, such as a missing action bar, is ignored.
                try {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
                } catch (Exception ex) {

                }
            }
        }
    }
}
