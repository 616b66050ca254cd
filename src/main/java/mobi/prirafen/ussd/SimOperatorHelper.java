/*
 * Reads SIM and network operator data from TelephonyManager and maps an operator name to the name
 * of a bundled USSD JSON asset. The three telephony getters swallow any exception and turn null or
 * empty results into "", so callers can lowercase or concatenate them without null checks;
 * getSimLabel and showCarrierInfo build display text from them. getUssdFileName matches the stored
 * KEY_ACTIVE_SIM_OPERATOR label, while getUssdFileByNameAndCountry matches the live SIM name and,
 * for some operators, the SIM country. Both fall back to the default file and report the miss to
 * analytics.
 */
package mobi.prirafen.ussd;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import mobi.prirafen.common.AnalyticsUtil;

public class SimOperatorHelper {

    /**
     * An empty stored value skips the lookup, and an unmatched name also yields "". Both cases end
     * at the default file. Example: a stored "Foo (CH)" matches no keyword and returns
     * "ussd.aDefault.json".
     */
    public static String getUssdFileName(Context context) {
        String ussdFile = "";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String simOperatorName = prefs.getString("KEY_ACTIVE_SIM_OPERATOR", "");

        if(!"".equals(simOperatorName)) {
            ussdFile = findUssdFileForOperator(simOperatorName);
        }

        if("".equals(ussdFile)) {
            AnalyticsUtil.sendEvent("error", "No USSD File", "simOperatorName=" + simOperatorName);
            ussdFile = "ussd.aDefault.json";
        }

        return ussdFile;
    }

    /**
     * Keywords are tested as lowercase substrings in this fixed order, and the first hit wins. For
     * example, a name containing both "telecom" and "free" gets the telecom file. No hit returns
     * "", which callers treat as not found.
     */
    private static String findUssdFileForOperator(String simOperatorName) {
        String ussdFile = "";
        // A null or blank name returns the default file directly and sends a "util" event instead
        // of an error event.
        if(simOperatorName == null || simOperatorName.trim().equals("")) {
            // List not available, so use default list
            AnalyticsUtil.sendEvent("util", "SIM operator name is null", "Using: ussd.aDefault.json");
            return "ussd.aDefault.json";
        }

        if(simOperatorName.toLowerCase().contains("sunrise")) {       // => SUNRISE
            ussdFile = "ussd.Sunrise.ch.json";
        } else if(simOperatorName.toLowerCase().contains("swisscom")) { // => SWISSCOM
            ussdFile = "ussd.Swisscom.ch.json";
        } else if(simOperatorName.toLowerCase().contains("salt")) { // => SALT
            ussdFile = "ussd.Salt.ch.json";
        } else if(simOperatorName.toLowerCase().contains("yallo")) { // => YALLO
            ussdFile = "ussd.Yallo.ch.json";
        } else if(simOperatorName.toLowerCase().contains("aldi-talk")) { // => ALDI-TALK
            ussdFile = "ussd.AldiTalk.de.json";
        } else if(simOperatorName.toLowerCase().contains("aldi-suisse")) { // => ALDI-SUISSE
            ussdFile = "ussd.AldiSuisse.ch.json";
        } else if(simOperatorName.toLowerCase().contains("cablecom")) { // => UPC CABLECOM
            ussdFile = "ussd.UPCCablecom.ch.json";
        } else if(simOperatorName.toLowerCase().contains("lyca")) {     // => LYCA MOBILE
            ussdFile = "ussd.Lycamobile.ch.json";
        } else if(simOperatorName.toLowerCase().contains("telecom")) {   // => TELEKOM
            ussdFile = "ussd.Telecom.de.json";
        } else if(simOperatorName.toLowerCase().contains("free")) { // => FREE.FR
            ussdFile = "ussd.Free.fr.json";
        } else if(simOperatorName.toLowerCase().contains("verizon")) { // => VERIZON (US)
            ussdFile = "ussd.Verizon.json";
        }

        return ussdFile;
    }

    public static String getUssdFileByNameAndCountry(Context context) {
        String ussdFile = "";
        String simOperatorName = getSimOperatorName(context);
        String simCountryIso = getSimCountryIso(context);

        if(!"".equals(simOperatorName)) {
            ussdFile = findUssdFileForOperator(simOperatorName);
        }

        // The country-qualified checks run only when the name alone matched nothing.
        if(!"".equals(ussdFile)) {
            return ussdFile;
        }

       // The country code is compared with contains on its lowercased form, so an empty ISO code
       // never matches these branches.
       if(simOperatorName.toLowerCase().contains("vodafone")
            && simCountryIso.toLowerCase().contains("de")) {     // => VODAFONE-DE
            ussdFile = "ussd.Vodafone.de.json";
        } else if(simOperatorName.toLowerCase().contains("o2")
                && simCountryIso.toLowerCase().contains("de")) {    // => O2-DE
            ussdFile = "ussd.O2.de.json";
        } else if (simOperatorName.toLowerCase().contains("free")
                && simCountryIso.toLowerCase().contains("fr")) {     // => FREE.FR
            ussdFile = "ussd.Free.fr.json";
        }

       if("".equals(ussdFile)) {
           AnalyticsUtil.sendEvent("error", "No USSD File", "simOperatorName=" + simOperatorName
                   + ", simCountryIso=" + simCountryIso);
           ussdFile = "ussd.aDefault.json";
       }

        return ussdFile;
    }

    /**
     * Builds "name (ISO) by network": for name X, country ch and network Y it gives "X (CH) by Y".
     * It also shows a long toast and sends an analytics event, so calling it only for the text
     * still shows the toast.
     */
    public static String showCarrierInfo(Context context) {
        String carrierInfo = getNetworkOperatorName(context);

        String infoText = getSimOperatorName(context) + " (" +
                getSimCountryIso(context).toUpperCase()
                + ") by "+ carrierInfo;
        Toast.makeText(context, infoText, Toast.LENGTH_LONG).show();
        AnalyticsUtil.sendEvent("util", "CarrierInfos", infoText);

        return infoText;
    }

    public static String getNetworkOperatorName(Context context) {
        String networkOperatorName = null;
        // A missing service, or any exception from it, leaves the value null, which the check
        // below turns into "".
        try {
            networkOperatorName = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                    .getNetworkOperatorName();
        } catch (Exception e) {

        }
        if(TextUtils.isEmpty(networkOperatorName)) {
            networkOperatorName="";
        }
        return networkOperatorName;
    }

    public static String getSimCountryIso(Context context) {
        String simCountryIso = null;
        try {
            simCountryIso = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                    .getSimCountryIso();
        } catch (Exception e) {

        }
        if(TextUtils.isEmpty(simCountryIso)) {
            simCountryIso="";
        }
        return simCountryIso;
    }

    public static String getSimOperatorName(Context context) {
        String simOperatorName = null;
        try {
            simOperatorName = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                    .getSimOperatorName();
        } catch (Exception e) {

        }
        if(TextUtils.isEmpty(simOperatorName)) {
            simOperatorName="";
        }
        return simOperatorName;
    }

    public static String getSimLabel(Context context) {
        String simCountryIso = getSimCountryIso(context);
        String simOperatorName = getSimOperatorName(context);
        // With no SIM data this gives " ()", so the result is never empty.
        return simOperatorName +  " (" + simCountryIso.toUpperCase() + ")";
    }
}
