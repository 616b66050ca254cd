/*
 * Loads text assets and turns a JSON array of USSD definitions into a map from code to UssdEntry.
 * readAsset returns the asset text, or null, in the form parseUssdCodes expects. parseUssdCodes
 * fills the German and English descriptions from each other. It reads French or Italian only when
 * that is the phone's language, and otherwise falls back to German, then English.
 */
package mobi.prirafen.ussd;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.HashMap;

import mobi.prirafen.common.AnalyticsUtil;
import mobi.prirafen.common.App;
import mobi.prirafen.common.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * Reads the asset with a single read call into a buffer sized by available(), then decodes it
     * as UTF-8. Any failure is logged and sent to analytics, and the method then returns null.
     */
    public static String readAsset(String aFile) {
        String jsonString = null;
        try {
            InputStream is = App.getContext().getAssets().open(aFile);

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            jsonString = new String(buffer, "UTF-8");

        } catch (Exception e) {
            AnalyticsUtil.sendEvent("error", "Error getting asset:" + aFile, e.toString());
            Log.e("JsonUtils", "Error getting asset: " + aFile, e);
        }
        AppUtils.log("JsonUtils", "jsonString=" + jsonString);
        return jsonString;
    }

    /**
     * Returns null when the text is not a JSON array. If an element is not an object or has no
     * "code", the loop stops there and the entries collected so far are returned. A repeated code
     * replaces the earlier entry.
     */
    public static HashMap<String, UssdEntry> parseUssdCodes(String jsonString, Context context) {
        HashMap<String, UssdEntry> ussdMap = null;

        try {
            JSONArray ussdArray = new JSONArray(jsonString);

            ussdMap = new HashMap();
            // Without a context the language defaults to "en". Otherwise the localized
            // R.string.lang decides whether French or Italian text is read.
            String textLanguageUsedByPhone = "en";
            if(context != null) {
                textLanguageUsedByPhone = context.getString(R.string.lang);
            }
            for(int i=0; i<ussdArray.length(); i++) {
                JSONObject ussdObj = ussdArray.getJSONObject(i);
                String ussdCode = ussdObj.getString("code");

                String ussdDescriptionDe = "";
                try {
                    ussdDescriptionDe = ussdObj.getString("descDe");
                } catch (JSONException je) {
                    AppUtils.log("JsonUtils", "DESC_DE is missing !!!");
                }

                // German and English fill each other: {"code":"*100#","descEn":"Balance"} gives
                // "Balance" for both German and English. If both are missing, both stay "".
                String ussdDescriptionEn = "";
                try {
                    ussdDescriptionEn = ussdObj.getString("descEn");
                } catch (JSONException je) {
                    AppUtils.log("JsonUtils", "DESC_EN is missing !!!");
                    if(!ussdDescriptionDe.isEmpty()) {
                        ussdDescriptionEn = ussdDescriptionDe;
                        AppUtils.log("JsonUtils", "Set DESC_EN = DESC_DE");
                    } else {
                        AppUtils.log("JsonUtils", "DESC_EN and DESC_DE are missing !!! Eather EN or DE must be set !!!");
                    }
                }

                if(ussdDescriptionDe.isEmpty() && !ussdDescriptionEn.isEmpty()) {
                    ussdDescriptionDe = ussdDescriptionEn;
                    AppUtils.log("JsonUtils", "Set DESC_DE = DESC_EN");
                }

                String ussdDescriptionFr = "";
                // French is read only on French phones. On other phones descFr stays "", and that
                // is what UssdEntry.getDescription("fr") then returns. The fallback prefers
                // German, which already holds the English text when German was missing.
                if("fr".equals(textLanguageUsedByPhone)) {
                    try {
                        ussdDescriptionFr = ussdObj.getString("descFr");
                    } catch (JSONException je) {
                        AppUtils.log("JsonUtils", "DESC_FR is missing !!!");
                        if(ussdDescriptionDe.isEmpty()) {
                            ussdDescriptionFr = ussdDescriptionEn;
                        } else {
                            ussdDescriptionFr = ussdDescriptionDe;

                        }
                        AppUtils.log("JsonUtils", "Set DESC_FR = " + ussdDescriptionFr);
                    }
                }

                String ussdDescriptionIt = "";
                // Same rule as for French, applied to Italian.
                if("it".equals(textLanguageUsedByPhone)) {
                    try {
                        ussdDescriptionIt = ussdObj.getString("descIt");
                    } catch (JSONException je) {
                        AppUtils.log("JsonUtils", "DESC_IT is missing !!!");
                        if(ussdDescriptionDe.isEmpty()) {
                            ussdDescriptionIt = ussdDescriptionEn;
                        } else {
                            ussdDescriptionIt = ussdDescriptionDe;
                        }
                        AppUtils.log("JsonUtils", "Set DESC_IT = " + ussdDescriptionIt);
                    }
                }

                AppUtils.log("JsonUtils", "ussdCode: " + ussdCode);
                AppUtils.log("JsonUtils", "ussdDescriptionDe: " + ussdDescriptionDe);
                AppUtils.log("JsonUtils", "ussdDescriptionEn: " + ussdDescriptionEn);
                AppUtils.log("JsonUtils", "ussdDescriptionFr: " + ussdDescriptionFr);
                AppUtils.log("JsonUtils", "ussdDescriptionIt: " + ussdDescriptionIt);

                UssdEntry ussdEntry = new UssdEntry(ussdCode, ussdDescriptionDe, ussdDescriptionFr, ussdDescriptionIt, ussdDescriptionEn);
                ussdMap.put(ussdCode, ussdEntry);
            }

        }
        catch (JSONException e) { Log.e("JsonUtils", "JSONException", e);  }
        return ussdMap;
    }
}
