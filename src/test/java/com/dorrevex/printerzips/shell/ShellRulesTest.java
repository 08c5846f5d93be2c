/*
 * Checks the helpers the start and account screens rest on by calling them directly, without the
 * host. It also builds OpenSettingActivity through Robolectric with each permission extra and
 * checks its title. Versions are wrapped in VersionUtils and compared with compareTo. Birth dates
 * are built relative to today, so the age boundary moves with the clock. Email and name cases run
 * in good and bad loops whose assertion message is the input itself, with null passed through
 * String.valueOf.
 */
package com.dorrevex.printerzips.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.dorrevex.printerzips.R;
import com.dorrevex.printerzips.controller.util.AppUtil;
import com.dorrevex.printerzips.controller.util.VersionUtils;
import com.dorrevex.printerzips.view.activity.OpenSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The rules the start, tour and account jobs rest on: version order,
 * birth date, email and full name checks, and the permission screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellRulesTest {

    /**
     * The application context supplies the expected strings, so the assertions follow the resource
     * texts rather than literals.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Wraps both strings in VersionUtils and returns compareTo; the assertions expect exactly -1,
     * 0 or 1, not just the sign.
     */
    private static int compare(String a, String b) {
        return new VersionUtils(a).compareTo(new VersionUtils(b));
    }

    @Test
    public void versionsCompareNumericallyPartByPart() {
        // Parts compare as numbers: 10 beats 3 in the third part, and 10 beats 9 in the first, so
        // 10.0 ranks above 9.9.9 before the extra parts matter. 1.2 equals 1.2.0, and an empty
        // string ranks below 1.2.0 and 0.0.1. The last two assertions fix how text in a part is
        // treated: v1 equals 0, and 2.3b ranks above 2.2.9.
        assertEquals(1, compare("2.2.10", "2.2.3"));
        assertEquals(-1, compare("2.2.3", "2.2.10"));
        assertEquals(1, compare("10.0", "9.9.9"));
        assertEquals(0, compare("1.2", "1.2.0"));
        assertEquals(1, compare("1.2.0", ""));
        assertEquals(-1, compare("", "0.0.1"));
        assertEquals(0, compare("v1", "0"));
        assertEquals(1, compare("2.3b", "2.2.9"));
    }

    /**
     * Moves today back yearsAgo years and forward daysMore days and formats the result as
     * yyyy-MM-dd. For example, birthDate(13, 1) is one day short of thirteen years ago.
     */
    private String birthDate(int yearsAgo, int daysMore) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -yearsAgo);
        c.add(Calendar.DAY_OF_MONTH, daysMore);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(c.getTime());
    }

    @Test
    public void birthDateMustBeRealPastAndAtLeastThirteenYearsAgo() {
        String tooYoung = context.getString(R.string.minimum_age_error, 13);
        String invalid = context.getString(R.string.invalid_birth_date);
        // An empty result means the date is valid. Exactly thirteen years ago passes, and one day
        // later is too young, as is today. Tomorrow counts as invalid, not too young, and so do
        // February 30 and a date that is not in yyyy-MM-dd.
        assertEquals("", AppUtil.validateDate(context, "1990-03-05"));
        assertEquals("", AppUtil.validateDate(context, birthDate(13, 0)));
        assertEquals(tooYoung, AppUtil.validateDate(context, birthDate(13, 1)));
        assertEquals(tooYoung, AppUtil.validateDate(context, birthDate(0, 0)));
        assertEquals(invalid, AppUtil.validateDate(context, birthDate(0, 1)));
        assertEquals(invalid, AppUtil.validateDate(context, "1990-02-30"));
        assertEquals(invalid, AppUtil.validateDate(context, "05-Mar-1990"));
    }

    @Test
    public void pickedDateIsRewrittenBetweenTheScreensFormats() {
        // Month indexes are zero-based, so 0 is Jan and 11 is Dec. The picked date 1990-Mar-5 has
        // no zero padding, so it is parsed with yyyy-MMM-d and rewritten as 1990-03-05. The same
        // date shown the other way reads 05-Mar-1990.
        assertEquals("Jan", AppUtil.getMonthShortName(0));
        assertEquals("Dec", AppUtil.getMonthShortName(11));
        String picked = 1990 + "-" + AppUtil.getMonthShortName(2) + "-" + 5;
        assertEquals("1990-03-05", AppUtil.dateFormat(picked, "yyyy-MMM-d", "yyyy-MM-dd"));
        assertEquals("05-Mar-1990", AppUtil.dateFormat("1990-03-05", "yyyy-MM-dd", "dd-MMM-yyyy"));
    }

    @Test
    public void emailNeedsNameAtDomainAndALetterTopLevel() {
        // The good cases allow dots, hyphens, underscores and capitals. The bad ones cover a
        // missing domain dot, a one-letter or digit-bearing top level, a space, an empty name or
        // domain label, a doubled dot, and null.
        for (String good : new String[]{"ann@mail.example", "a.b-c_d@x.co", "ANN@MAIL.COM"}) {
            assertTrue(good, AppUtil.isValidEmail(good));
        }
        for (String bad : new String[]{"", "foo", "ann@mail", "ann@mail.c", "ann lee@mail.com", "@mail.com",
                "ann@.com", "ann..lee@mail.com", "ann@mail.c0m", null}) {
            assertFalse(String.valueOf(bad), AppUtil.isValidEmail(bad));
        }
    }

    @Test
    public void fullNameIsLettersInWords() {
        // Leading, trailing and repeated spaces, hyphens, apostrophes, a final dot and non-ASCII
        // letters all pass. Blank input, digits, an underscore, a leading hyphen, @ and null all
        // fail.
        for (String good : new String[]{"Ann", "Ann Lee", "  Ann  Lee ", "Jean-Luc O'Neil", "Zoë Ångström", "John Jr."}) {
            assertTrue(good, AppUtil.validaFullname(good));
        }
        for (String bad : new String[]{"", "   ", "Ann2", "Ann_Lee", "-Ann", "Ann@Lee", null}) {
            assertFalse(String.valueOf(bad), AppUtil.validaFullname(bad));
        }
    }

    @Test
    public void permissionScreenNamesTheDeniedPermission() {
        String tail = context.getString(R.string.go_to_setting_content);
        // Each PERMISSION_TYPE value must put its own permission string, followed by the shared
        // go_to_setting_content text, into the title view.
        String[][] cases = {{"camera", context.getString(R.string.camera_permission)},
                {"media", context.getString(R.string.storage_permission)},
                {"location", context.getString(R.string.location_permission)}};
        for (String[] c : cases) {
            Intent intent = new Intent(context, OpenSettingActivity.class).putExtra("PERMISSION_TYPE", c[0]);
            // setup() runs the activity through creation and resume, so the title is filled in
            // before it is read.
            OpenSettingActivity screen = Robolectric.buildActivity(OpenSettingActivity.class, intent).setup().get();
            assertEquals(c[1] + tail, ((TextView) screen.findViewById(R.id.title)).getText().toString());
        }
    }
}
