/*
 * Shows the USSD codes for the active SIM operator, lets the user search them and dials the chosen
 * one. onCreateView picks an operator asset file, falls back to a default file, parses it and
 * hands the sorted entries, headed by an "own code" row, to UssdListAdapter. A tap first checks
 * the CALL_PHONE permission, then passes the code to handleUssdCode. Codes containing placeholders
 * go through input dialogs that fill one placeholder and call handleUssdCode again, until no
 * placeholder is left and a confirmation dialog starts the call. The static placeholder set must
 * be filled in onCreateView before any tap is handled.
 */
package mobi.prirafen.ussd;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.ListFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mobi.prirafen.common.AdBanner;
import mobi.prirafen.common.AnalyticsUtil;
import mobi.prirafen.common.AppUtils;

public class UssdListFragment extends ListFragment {

    private Context context;
    /**
     * Static, so every instance shares it; a code equal to one of these bare placeholders passes
     * the shape test even without a leading or trailing '*' or '#'.
     */
    private static final Set<String> SPECIAL_CODES = new HashSet<>();

    private UssdListAdapter adapter;

    /**
     * Entry point for dialing: validates the code's shape, resolves placeholders one per pass
     * through input dialogs, and finally confirms and dials.
     */
    private void handleUssdCode(final String ussdDescription, String ussdCodeText) {
        try {
            final String trimUssdCode = ussdCodeText.trim();
            // the code may already contain an entered PIN or password, so it is not logged
            AppUtils.log("UssdListFragment", "checking trimUssdCode");

            // The code must start or end with '*' or '#', or be a bare placeholder; anything else,
            // such as "123", leads to the valid-code prompt.
            if (SPECIAL_CODES.contains(trimUssdCode) || trimUssdCode.startsWith("*") ||
                    trimUssdCode.startsWith("#")
                    || trimUssdCode.endsWith("*")
                    || trimUssdCode.endsWith("#")) {

                // Only the first matching placeholder in this order is filled per pass. For
                // "**04*__OLD-PIN__*__NEW-PIN__*__NEW-PIN__#" the new-PIN dialog comes first and
                // fills both of its occurrences, and the next pass asks for the old PIN.
                if (trimUssdCode.contains("__CHF__")) {
                    showChfDialog(ussdDescription, trimUssdCode);
                } else if (trimUssdCode.contains("__CODE__")) {
                    showCodeDialog(ussdDescription, trimUssdCode);
                } else if (trimUssdCode.contains("__TEL-NR__")) {
                    showTelNrDialog(ussdDescription, trimUssdCode);
                } else if (trimUssdCode.contains("__PASSWORD__")) {
                    showPasswordDialog(ussdDescription, trimUssdCode);
                } else if (trimUssdCode.contains("__NEW-PASSWORD__")) {
                    showNewPasswordDialog(ussdDescription, trimUssdCode);
                } else if (trimUssdCode.contains("__OLD-PW__")) {
                    showOldPasswordDialog(ussdDescription, trimUssdCode);
                } else if (trimUssdCode.contains("__NEW-PIN__")) {
                    showNewPinDialog(ussdDescription, trimUssdCode);
                } else if (trimUssdCode.contains("__NEW-PIN2__")) {
                    showNewPin2Dialog(ussdDescription, trimUssdCode);
                } else if (trimUssdCode.contains("__OLD-PIN__")) {
                    showOldPinDialog(ussdDescription, trimUssdCode);
                } else if (trimUssdCode.contains("__OLD-PIN2__")) {
                    showOldPin2Dialog(ussdDescription, trimUssdCode);
                } else if (trimUssdCode.contains("__PUK__")) {
                    showPukDialog(ussdDescription, trimUssdCode);
                } else if (trimUssdCode.contains("__PUK2__")) {
                    showPuk2Dialog(ussdDescription, trimUssdCode);
                } else {
                    // Reached only when no placeholder is left, so the message shows the final
                    // code the user will dial.
                    final AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setTitle(ussdDescription);
                    alert.setMessage(context.getString(R.string.code) + ": " + trimUssdCode);
                    alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            // '#' would start a URI fragment and be cut from the tel: number, so
                            // it is percent-encoded before parsing.
                            final String ussdCode = trimUssdCode.replace("#", Uri.encode("#"));

                            // The code may hold a typed PIN, PUK or password, so analytics gets
                            // the entry's description instead.
                            AnalyticsUtil.sendEvent("ui_action", "sent code", ussdDescription);

                            Intent ussdIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + ussdCode));
                            startActivity(ussdIntent);
                        }
                    });
                    alert.setNegativeButton(android.R.string.cancel, null);
                    alert.create().show();
                }
            } else {
                // The code fails the shape test; the user is asked to type a valid code instead of
                // dialing.
                showValidCodeDialog(ussdDescription, "");
            }
        } catch (SecurityException e) {
            AppUtils.log("UssdListFragment", "no permission");
        } catch (Exception e) {
            Log.e("UssdListFragment", "Unexpected error: ", e);
        }
    }

    /**
     * Shows a one-field dialog titled with the given string resource; OK substitutes the typed
     * value for replaceText and sends the result back through handleUssdCode.
     */
    private void showInputDialog(final String ussdDescription, final String trimUssdCode, int title, final String replaceText) {
        final AlertDialog.Builder alert = new AlertDialog.Builder(context);
        final View textEntryView = getLayoutInflater().inflate(R.layout.edit_dialog, null);
        alert.setView(textEntryView);

        final EditText input = textEntryView.findViewById(R.id.editText);
        input.setText("");
        input.requestFocus();
        alert.setTitle(title);
        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Blank or whitespace-only input just closes the dialog, so nothing is dialed.
                if (input.getText().toString().trim().length() > 0) {
                    // String.replace substitutes every occurrence, so a placeholder used twice is
                    // asked for only once; typing "1234" turns "*__CODE__#" into "*1234#".
                    String filledCode = trimUssdCode.replace(replaceText, input.getText()
                            .toString().trim());
                    handleUssdCode(ussdDescription, filledCode);
                }
            }
        });

        alert.setNegativeButton(android.R.string.cancel, null);
        alert.create().show();
    }

    /**
     * Show the list of codes
     *
     * @param codes
     */
    private void showCodeList(List<UssdEntry> codes) {
        // Sorts in place and inserts into the caller's list, so the list must be mutable.
        if (codes != null) {
            // sort
            Collections.sort(codes, new UssdEntryComparator());

            // add entry for own code
            codes.add(0,
                    new UssdEntry("__CODE__", "Eigener Code...", "Propre code...", "Proprio codice...",
                            "Own code..."));

            // The adapter holds this list as its full list, so later search filtering works on
            // these entries including the own-code row.
            adapter = new UssdListAdapter(getContext(), R.layout.ussd_list_item, codes);
            setListAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    }

    private void showChfDialog(String ussdDescription, String trimUssdCode) {
        showInputDialog(ussdDescription, trimUssdCode, R.string.amountChf,
                "__CHF__");
    }

    private void showCodeDialog(String ussdDescription, String trimUssdCode) {
        showInputDialog(ussdDescription, trimUssdCode, R.string.enterCode,
                "__CODE__");
    }

    private void showValidCodeDialog(String ussdDescription, String trimUssdCode) {
        showInputDialog(ussdDescription, trimUssdCode, R.string.enterValidCode,
                "");
    }

    private void showPasswordDialog(String ussdDescription, String trimUssdCode) {
        showInputDialog(ussdDescription, trimUssdCode, R.string.password,
                "__PASSWORD__");
    }

    private void showNewPasswordDialog(String ussdDescription,
                                       String trimUssdCode) {
        showInputDialog(ussdDescription, trimUssdCode, R.string.passwordNew,
                "__NEW-PASSWORD__");
    }

    private void showOldPasswordDialog(String ussdDescription,
                                       String trimUssdCode) {
        showInputDialog(ussdDescription, trimUssdCode, R.string.passwordOld,
                "__OLD-PW__");
    }

    private void showNewPin2Dialog(String ussdDescription, String trimUssdCode) {
        showInputDialog(ussdDescription, trimUssdCode, R.string.pin2New,
                "__NEW-PIN2__");
    }

    private void showOldPin2Dialog(String ussdDescription, String trimUssdCode) {
        showInputDialog(ussdDescription, trimUssdCode, R.string.pin2Old,
                "__OLD-PIN2__");
    }

    private void showNewPinDialog(String ussdDescription, String trimUssdCode) {
        showInputDialog(ussdDescription, trimUssdCode, R.string.pinNew,
                "__NEW-PIN__");
    }

    private void showOldPinDialog(String ussdDescription, String trimUssdCode) {
        showInputDialog(ussdDescription, trimUssdCode, R.string.pinOld,
                "__OLD-PIN__");
    }

    private void showPuk2Dialog(String ussdDescription, String trimUssdCode) {
        showInputDialog(ussdDescription, trimUssdCode, R.string.puk2,
                "__PUK2__");
    }

    /**
     * Offers a shortcut to the app's system settings, where the denied call permission can be
     * granted by hand.
     */
    private void showPermissionDeniedDialog() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(getContext());

        alert.setTitle(R.string.permissionDenied);
        alert.setMessage(
                R.string.permissionDeniedPleaseAllow);
        alert.setNegativeButton(android.R.string.cancel, null);
        alert.setPositiveButton(getString(R.string.permissions), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                AppUtils.openAppSettings(getContext());
            }
        });
        alert.show();
    }

    private void showPukDialog(String ussdDescription, String trimUssdCode) {
        showInputDialog(ussdDescription, trimUssdCode, R.string.puk,
                "__PUK__");
    }

    private void showTelNrDialog(String ussdDescription, String trimUssdCode) {
        showInputDialog(ussdDescription, trimUssdCode,
                R.string.telnr, "__TEL-NR__");
    }

    @Override
    public void onResume() {
        AppUtils.log("UssdListFragment", "onResume()");

        // The banner is requested on both start and resume.
        new AdBanner().showBanner(this);

        super.onResume();
    }

    @Override
    public void onStart() {
        AppUtils.log("UssdListFragment", "onStart()");

        AnalyticsUtil.sendScreen("UssdListFragment");

        new AdBanner().showBanner(this);

        super.onStart();
    }

    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_ussd_list, container, false);

        context = getActivity();

        // Refilled each time the view is created; being a set, repeated adds leave a single copy
        // of each placeholder.
        SPECIAL_CODES.add("__CHF__");
        SPECIAL_CODES.add("__CODE__");
        SPECIAL_CODES.add("__TEL-NR__");
        SPECIAL_CODES.add("__PASSWORD__");
        SPECIAL_CODES.add("__OLD-PW__");
        SPECIAL_CODES.add("__NEW-PASSWORD__");
        SPECIAL_CODES.add("__OLD-PIN__");
        SPECIAL_CODES.add("__OLD-PIN2__");
        SPECIAL_CODES.add("__NEW-PIN__");
        SPECIAL_CODES.add("__NEW-PIN2__");
        SPECIAL_CODES.add("__PUK__");
        SPECIAL_CODES.add("__PUK2__");

        /* Preferences */
        final SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);

        /* operator */
        String ussdFileName = "";
        String ussdJson = "";
        /* check if there is a value - otherwise get the default operator */
        if ("".equals(sharedPreferences
                .getString("KEY_ACTIVE_SIM_OPERATOR", ""))) {
            ussdFileName = SimOperatorHelper.getUssdFileByNameAndCountry(context);
        } else {
            /* check which operator is active */
            ussdFileName = SimOperatorHelper.getUssdFileName(context);
        }

        /* check if a file was found */
        ussdJson = JsonUtils
                .readAsset(("".equals(ussdFileName) ? "ussd.aDefault.json" : ussdFileName));

        /* if no file was found use the default codes */
        if (ussdJson == null) {
            // A null result means the operator file could not be read, so the default codes are
            // used instead.
            ussdJson = JsonUtils.readAsset("ussd.aDefault.json");
        }

        // Map iteration order is not defined, which is why showCodeList sorts the entries.
        final HashMap<String, UssdEntry> codes = JsonUtils.parseUssdCodes(ussdJson, context);
        AppUtils.log("UssdListFragment", "codes = " + codes);

        final List<UssdEntry> codeList = new ArrayList<UssdEntry>();
        for (final Map.Entry<String, UssdEntry> entry : codes.entrySet()) {
            AppUtils.log("UssdListFragment", "Key=" + entry.getKey() + " / Value="
                    + entry.getValue());
            codeList.add(entry.getValue());
        }

        showCodeList(codeList);

        EditText searchEditText = rootView.findViewById(R.id.inputSearch);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke starts a new filter pass on the adapter's full list.
                adapter.getFilter().filter(s);
            }

        });

        return rootView;
    }

    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);

        // 1007 matches the request code used in onListItemClick; a granted permission is only
        // logged, so the user must tap the entry again.
        if (requestCode == 1007) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppUtils.log("UssdListFragment", "PERMISSION_GRANTED");
            } else {
                AppUtils.log("UssdListFragment", "PERMISSION NOT GRANTED");
                showPermissionDeniedDialog();
            }
        }
    }

    public void onListItemClick(ListView listView, View view,
                                          int position, long id) {
        super.onListItemClick(listView, view, position, id);

        // Without CALL_PHONE the tap only triggers the permission request and the chosen entry is
        // not remembered.
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // Permission is missing and must be requested.
            requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                    1007);
        } else {
            // Goes through the adapter, so the position refers to the filtered rows visible at tap
            // time.
            UssdEntry ussdCodeItem = (UssdEntry) getListView().getItemAtPosition(position);

            AppUtils.log("UssdListFragment", "USSD=" + ussdCodeItem);

            String ussdCodeText = ussdCodeItem.getCode();
            // The description passed on is also what the confirmation dialog and the analytics
            // event show instead of the code.
            String ussdDescription = ussdCodeItem.getDescription(context.getString(R.string.lang));

            handleUssdCode(ussdDescription, ussdCodeText);
        }
    }

}
