/*
 * Checks the rules beneath the screens directly: parsing of the code files, the choice of file
 * from the stored operator or from the SIM, crash and analytics reporting, and the shared helpers.
 * fileForSim sets the fake SIM and asks SimOperatorHelper which file fits. logged searches
 * Robolectric's captured log for one exact entry. The test that clears App's static instance puts
 * it back in a finally block.
 */
package mobi.prirafen.ussd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.preference.PreferenceManager;

import mobi.prirafen.common.AnalyticsUtil;
import mobi.prirafen.common.App;
import mobi.prirafen.common.AppLabelComparator;
import mobi.prirafen.common.AppUtils;
import mobi.prirafen.common.CrashUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import io.fabric.sdk.android.Fabric;

/**
 * The rules and error paths beneath the screens: code files, languages, operators, analytics, crash
 * reports and the shared helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void storeOperator(String operator) {
        // commit() writes synchronously, so SimOperatorHelper sees the value right away.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("KEY_ACTIVE_SIM_OPERATOR", operator).commit();
    }

    private String fileForSim(String name, String countryIso) {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperatorName(name);
        shadowOf(telephony).setSimCountryIso(countryIso);
        // Resolved from the SIM's name and country as the shadowed TelephonyManager reports them.
        return SimOperatorHelper.getUssdFileByNameAndCountry(app);
    }

    private static boolean logged(String tag, int priority, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Both the priority and the whole message have to match; a partial message doesn't
            // count.
            if (item.type == priority && item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void parseFillsMissingLanguagesAndKeepsEntriesBeforeOneWithoutCode() {
        // The input uses single quotes, which the parser accepts. The entry without a code ends
        // the parse, so "*3#" after it is dropped, leaving two entries.
        HashMap<String, UssdEntry> codes = JsonUtils.parseUssdCodes("[{'code':'*1#','descDe':'Nur DE'},"
                + "{'code':'*2#','descEn':'Only EN','descFr':'FR'},{'descEn':'no code'},{'code':'*3#','descEn':'after'}]", app);
        assertEquals(2, codes.size());
        // Only German is present, so English falls back to the German text; the reverse falls back
        // to English.
        assertEquals("Nur DE", codes.get("*1#").getDescription("en"));
        assertEquals("Only EN", codes.get("*2#").getDescription("de"));
        assertEquals("", codes.get("*2#").getDescription("fr"));
        // Input that is not a list gives null, and so does an asset file that doesn't exist.
        assertNull(JsonUtils.parseUssdCodes("no list", app));
        assertNull(JsonUtils.readAsset("ussd.Missing.json"));
    }

    @Test
    @Config(qualifiers = "it")
    public void missingItalianTakesGerman() {
        HashMap<String, UssdEntry> codes = JsonUtils.parseUssdCodes(
                "[{'code':'*1#','descDe':'D','descEn':'E'},{'code':'*3#','descIt':'I','descEn':'E'}]", app);
        // A missing Italian text is taken from German, even when English is present.
        assertEquals("D", codes.get("*1#").getDescription("it"));
        assertEquals("I", codes.get("*3#").getDescription("it"));
    }

    @Test
    public void storedOperatorTakesTheFirstKeywordElseTheDefault() {
        // Only the first word decides: "Sunrise Salt" selects Sunrise, a hyphen is removed in
        // "Aldi-Suisse", and an unknown name gives the default file.
        storeOperator("Sunrise Salt");
        assertEquals("ussd.Sunrise.ch.json", SimOperatorHelper.getUssdFileName(app));
        storeOperator("Aldi-Suisse");
        assertEquals("ussd.AldiSuisse.ch.json", SimOperatorHelper.getUssdFileName(app));
        storeOperator("Nobody");
        assertEquals("ussd.aDefault.json", SimOperatorHelper.getUssdFileName(app));
    }

    @Test
    public void everyOperatorInSettingsHasItsOwnReadableCodeList() {
        // Every operator offered in settings has to map to its own file, which must exist and
        // parse.
        for (String operator : app.getResources().getStringArray(R.array.operators)) {
            storeOperator(operator);
            String file = SimOperatorHelper.getUssdFileName(app);
            assertNotEquals(operator, "ussd.aDefault.json", file);
            assertNotNull(file, JsonUtils.parseUssdCodes(JsonUtils.readAsset(file), app));
        }
    }

    @Test
    public void simNeedsNameAndCountryForNetworksOutsideTheKeywords() {
        // A name in the keywords wins regardless of country: "Swisscom" with "fr" still gives
        // Swisscom's file. Other networks need name and country together, e.g. "o2 - de" with "de"
        // gives O2.de, while "Vodafone CH" gives the default.
        assertEquals("ussd.Swisscom.ch.json", fileForSim("Swisscom", "fr"));
        assertEquals("ussd.Vodafone.de.json", fileForSim("Vodafone.de", "de"));
        assertEquals("ussd.aDefault.json", fileForSim("Vodafone CH", "ch"));
        assertEquals("ussd.O2.de.json", fileForSim("o2 - de", "de"));
        assertNotNull(JsonUtils.readAsset("ussd.O2.de.json"));
        assertNotNull(JsonUtils.readAsset("ussd.Vodafone.de.json"));
        assertEquals("ussd.aDefault.json", fileForSim("", ""));
        // An empty name and country leave the label as just a space and empty brackets.
        assertEquals(" ()", SimOperatorHelper.getSimLabel(app));
    }

    @Test
    public void crashReportsGoToLogcatAndBeforeSetUpFallBackToIt() {
        assertNotNull(App.analytics);
        // With Crashlytics started by the app, the message reaches logcat under the caller's tag
        // at ERROR.
        CrashUtil.reportCrash("Tag", "started", new RuntimeException("boom"));
        assertTrue(logged("Tag", Log.ERROR, "started"));

        // This stub replaces the started kits with none, so the next report throws, and CrashUtil
        // logs that failure under its own tag.
        Fabric.with(app);
        CrashUtil.reportCrash("Tag", "early", null);
        assertTrue(logged("CrashUtil", Log.ERROR, "Exception at sendFirebaseCrash. tag=Tag / message=early"));
    }

    @Test
    public void analyticsFailureIsReportedAndNeverThrown() throws Exception {
        // A normal event logs nothing under AnalyticsUtil's tag.
        AnalyticsUtil.sendEvent("ui_action", "sent code", "*100%23");
        assertTrue(ShadowLog.getLogsForTag("AnalyticsUtil").isEmpty());

        Field instance = App.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object app = instance.get(null);
        // Both the App instance and the analytics field are cleared, so each send fails inside and
        // must only log the error.
        instance.set(null, null);
        App.analytics = null;
        try {
            AnalyticsUtil.sendScreen("InfoFragment");
            AnalyticsUtil.sendEvent("ui_action", "sent code", "*100%23");
        } finally {
            instance.set(null, app);
        }
        assertTrue(logged("AnalyticsUtil", Log.ERROR, "Exception at sendScreen logFirebaseEvent."));
        assertTrue(logged("AnalyticsUtil", Log.ERROR, "Exception at sendEvent logFirebaseEvent."));
    }

    @Test
    public void sharedHelpers() {
        assertEquals("1.0", AppUtils.getVersionName(app, "mobi.prirafen.ussd"));
        // An unknown package gives "?" instead of throwing.
        assertEquals("?", AppUtils.getVersionName(app, "no.such.app"));

        // A maker name that only starts with "Samsung", in another case, still counts; a null
        // maker gives false.
        ShadowBuild.setManufacturer("Samsung Electronics");
        assertTrue(AppUtils.isSamsung());
        ShadowBuild.setManufacturer(null);
        assertFalse(AppUtils.isSamsung());

        List<ResolveInfo> apps = new ArrayList<>();
        for (String label : new String[]{"b", "C", "a"}) {
            ResolveInfo info = new ResolveInfo();
            info.nonLocalizedLabel = label;
            apps.add(info);
        }
        // Labels are compared without regard to case, so "C" sorts after "b".
        apps.sort(new AppLabelComparator(app));
        assertEquals(Arrays.asList("a", "b", "C"), Arrays.asList(apps.get(0).nonLocalizedLabel,
                apps.get(1).nonLocalizedLabel, apps.get(2).nonLocalizedLabel));
    }
}
