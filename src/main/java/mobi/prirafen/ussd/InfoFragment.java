/*
 * Fills an info screen with the app version and with the SIM operator name, SIM country code and
 * network operator name, and logs its lifecycle. The start callback also reports the screen to
 * analytics, and both the start and resume callbacks request an ad banner for this fragment.
 */
package mobi.prirafen.ussd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import mobi.prirafen.common.AdBanner;
import mobi.prirafen.common.AnalyticsUtil;
import mobi.prirafen.common.AppUtils;

public class InfoFragment extends Fragment {

    @Override
    public void onResume() {
        AppUtils.log("InfoFragment", "onResume()");
        new AdBanner().showBanner(this);
        super.onResume();
    }

    @Override
    public void onStart() {
        AppUtils.log("InfoFragment", "onStart()");
        AnalyticsUtil.sendScreen("InfoFragment");
        new AdBanner().showBanner(this);
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);
        FragmentActivity activity = getActivity();

        TextView labelVersion = view.findViewById(R.id.appVersion);

        // The version name is looked up for the fixed package name and placed into "Version %s".
        labelVersion.setText(String.format("Version %s", AppUtils.getVersionName(activity, "mobi.prirafen.ussd")));

        TextView labelSimOperatorName = view.findViewById(R.id.simOperatorName);
        // Each label is a string resource with one format argument. SimOperatorHelper returns ""
        // instead of null when telephony data is missing, so the placeholder is then filled with
        // nothing.
        labelSimOperatorName.setText(getString(R.string.simOperatorName, SimOperatorHelper.getSimOperatorName(activity)));

        TextView labelSimOperatorCountry = view.findViewById(R.id.simOperatorCountry);
        labelSimOperatorCountry.setText(getString(R.string.simOperatorCountry, SimOperatorHelper.getSimCountryIso(activity)));

        TextView labelNetworkOperatorName = view.findViewById(R.id.networkOperatorName);
        labelNetworkOperatorName.setText(getString(R.string.networkOperatorName, SimOperatorHelper.getNetworkOperatorName(activity)));

        return  view;
    }
}
