/*
 * Robolectric tests of the app's util helpers. They cover the Prefs method families sharing one
 * store, the chat date format of DateUtil, an intent link opened by IntentUtil, query-string
 * parsing, the Bundle dump of LogHelper, and the icon URI of PackageHelper. Each test stands alone
 * and shares no state with the others.
 */
package kr.co.selreren.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

    @Test
    public void everyPrefsFamilyReadsWhatAnotherWrote() {
        // init must come before any read or write. Each key is then written through one naming
        // family and read back through another, so all the families have to share one store.
        Prefs.init(RuntimeEnvironment.getApplication());
        Prefs.putString("islog", "Y");
        Prefs.saveString("registrationId", "r1");
        Prefs.put("gchat_alarm", "2");

        assertEquals("Y", Prefs.loadString("islog", "N"));
        assertEquals("r1", Prefs.getString("registrationId", ""));
        assertEquals("2", Prefs.loadStringOrEmpty("gchat_alarm"));
        // "myad" is never written, so get must return "" when a key is missing.
        assertEquals("", Prefs.get("myad"));
    }

    @Test
    public void aChatDateShowsTheTimeTodayAndTheDayOtherwise() {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        // In "yyyy-MM-dd HH:mm:ss", characters 11 to 15 are the "HH:mm" part, which is the form
        // expected for a time on today's date. A past day comes back in the day pattern, and a
        // text that does not parse with the input pattern comes back unchanged.
        assertEquals(now.substring(11, 16), DateUtil.formatDate(now, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "HH:mm"));
        assertEquals("2020-02-03", DateUtil.formatDate("2020-02-03 04:05:06", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "HH:mm"));
        assertEquals("<<전송중>>", DateUtil.formatDate("<<전송중>>", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "HH:mm"));
    }

    @Test
    public void anIntentLinkOpensTheNamedScreenOfThisApp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The link uses Android's intent-URI form. The {package_name} placeholder is expected to
        // become this app's package, and S.menu becomes the string extra "menu".
        IntentUtil.openUrl(activity, "#Intent;component={package_name}/kr.co.selreren.gchat.GChatMainActivity;S.menu=chatu;end");

        // Robolectric keeps each intent passed to startActivity, and getNextStartedActivity
        // returns the oldest one not yet taken.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getPackageName(), started.getComponent().getPackageName());
        assertEquals("kr.co.selreren.gchat.GChatMainActivity", started.getComponent().getClassName());
        assertEquals("chatu", started.getStringExtra("menu"));
    }

    @Test
    public void pairsWithoutValuesAndArraysOfNumbersAreReadAsText() {
        Map<String, String> query = new HashMap<>();
        query.put("a", "1");
        query.put("b", "");
        query.put("c", "");
        // "b=" with an empty value and "c" with no '=' at all must both map to "", and an empty
        // input must give an empty map.
        assertEquals(query, CommonUtil.parseQueryString("http://h/p?a=1&b=&c"));
        assertEquals(Collections.emptyMap(), CommonUtil.parseQueryString(""));

        Bundle extras = new Bundle();
        extras.putIntArray("ids", new int[] {3, 4});
        // The expected dump is one "key,type,value" line per entry, with the int array shown as
        // "[3, 4]", followed by a blank line.
        assertEquals("ids,int[],[3, 4]\n\n", LogHelper.describeObjects(extras));
    }

    @Test
    public void anAppWithoutIconGivesTheEmptyUri() {
        // The package is installed into Robolectric's PackageManager with an ApplicationInfo that
        // sets no icon, so the helper must fall back to "".
        PackageInfo plain = new PackageInfo();
        plain.packageName = "org.example.noicon";
        plain.applicationInfo = new ApplicationInfo();
        plain.applicationInfo.packageName = plain.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(plain);
        assertEquals("", PackageHelper.getAppResourceUri(RuntimeEnvironment.getApplication(), plain.packageName));
    }
}
