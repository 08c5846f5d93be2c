/*
 * Walks the account screens through a Phone driven with exec commands: log in, sign up with a
 * birth date from a picker, continue as a guest, and reset the password. Each test starts from
 * Shell.signUp. The checks read field errors from each field's TextInputLayout, the current
 * activity, preferences through Shell.pref, and for sign-up the line the server writes to
 * registrations.txt. Validation is checked in stages: empty fields first, then malformed values,
 * then the network, and only then the screen the app moves to.
 */
package com.dorrevex.printerzips.shell;

import static com.dorrevex.printerzips.shell.Shell.at;
import static com.dorrevex.printerzips.shell.Shell.pref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.dorrevex.printerzips.R;
import com.google.android.material.textfield.TextInputLayout;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

import standin.host.Phone;
import standin.server.ServerStandIn;

/**
 * Log in, sign up or continue as a guest, reset the password; each screen reached the way
 * the app reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Returns the error the layout shows; null means the field passed its check.
     */
    private static CharSequence error(Phone phone, int layout) {
        return ((TextInputLayout) phone.current().findViewById(layout)).getError();
    }

    /**
     * Resolves a string resource in the app's context, so the test compares the exact text the
     * screen uses.
     */
    private static String string(int id) {
        return Shell.app().getString(id);
    }

    @Test
    public void logInChecksItsFieldsAndTheNetworkThenGoesHome() {
        Phone phone = Shell.signUp();
        phone.exec("tap fragment_signup_go_to_login");
        at(phone, "LoginActivity");
        // On an empty form both fields report their empty-value message after one tap.
        phone.exec("tap fragment_login_do_login");
        assertEquals(string(R.string.email_validation), error(phone, R.id.fragment_login_email_layout));
        assertEquals(string(R.string.str_password_empty), error(phone, R.id.fragment_login_password_layout));

        // ann@mail gets the format message, which differs from the empty one, while the password
        // now passes and its error clears.
        phone.exec("type fragment_login_email ann@mail");
        phone.exec("type fragment_login_password secret");
        phone.exec("tap fragment_login_do_login");
        assertEquals(string(R.string.email_validation_error), error(phone, R.id.fragment_login_email_layout));
        assertNull(error(phone, R.id.fragment_login_password_layout));

        phone.exec("type fragment_login_email ann@mail.example");
        // With valid fields but no network, a dialog asks for a connection, and button1 closes it
        // without leaving the screen.
        phone.exec("network off");
        phone.exec("tap fragment_login_do_login");
        assertTrue(phone.screen().contains(string(R.string.please_connect_to_internet)));
        phone.exec("tap button1");
        at(phone, "LoginActivity");

        // Back online, the same form logs in: KEY_IS_LOGIN_NEXTTIME is set and KEY_JOIN_ZIP stays
        // false, unlike on the guest path.
        phone.exec("network on");
        phone.exec("tap fragment_login_do_login");
        at(phone, "MainActivity");
        assertTrue(pref("KEY_IS_LOGIN_NEXTTIME"));
        assertFalse(pref("KEY_JOIN_ZIP"));
    }

    @Test
    public void signUpTakesABirthDateFromThePickerChecksFieldsAndStartsTheTour() throws Exception {
        Phone phone = Shell.signUp();
        phone.exec("tap fragment_signup_birth");
        // The picker is found by its fragment tag, and its max date is today, so no future date
        // can be picked.
        DatePickerDialog picker = (DatePickerDialog) phone.current().getFragmentManager().findFragmentByTag("DatePickerDialog");
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.YEAR), picker.getMaxDate().get(Calendar.YEAR));
        assertEquals(today.get(Calendar.DAY_OF_YEAR), picker.getMaxDate().get(Calendar.DAY_OF_YEAR));
        // Accepting the default date of today fails the minimum age of 13 and leaves the field
        // empty.
        assertTrue(phone.exec("tap mdtp_ok").contains(Shell.app().getString(R.string.minimum_age_error, 13)));
        EditText birth = phone.current().findViewById(R.id.fragment_signup_birth);
        assertEquals("", birth.getText().toString());

        phone.exec("tap fragment_signup_birth");
        picker = (DatePickerDialog) phone.current().getFragmentManager().findFragmentByTag("DatePickerDialog");
        // The month is zero-based, so 2 is March, and the field shows 05-Mar-1990.
        picker.onDayOfMonthSelected(1990, 2, 5);
        phone.exec("tap mdtp_ok");
        assertEquals("05-Mar-1990", birth.getText().toString());

        phone.exec("tap fragment_signup_create_account");
        assertEquals(string(R.string.str_fullname_empty), error(phone, R.id.fragment_signup_full_name_layout));
        assertEquals(string(R.string.email_validation), error(phone, R.id.fragment_signup_email_layout));
        assertEquals(string(R.string.str_password_empty), error(phone, R.id.fragment_signup_password_layout));

        // "Ann 2" still gets the same message as an empty name.
        phone.exec("type fragment_signup_full_name Ann 2");
        phone.exec("type fragment_signup_email ann@mail");
        phone.exec("type fragment_signup_password secret");
        phone.exec("wait 1000");
        phone.exec("tap fragment_signup_create_account");
        assertEquals(string(R.string.str_fullname_empty), error(phone, R.id.fragment_signup_full_name_layout));
        assertEquals(string(R.string.email_validation_error), error(phone, R.id.fragment_signup_email_layout));
        // The screen stays on SignUpActivity while any field fails.
        at(phone, "SignUpActivity");

        phone.exec("type fragment_signup_full_name Ann Lee");
        phone.exec("type fragment_signup_email ann@mail.example");
        phone.exec("wait 1000");
        phone.exec("tap fragment_signup_create_account");
        // A valid form opens the tour with KEY_FIRST_TIME set and KEY_JOIN_ZIP false.
        at(phone, "QuickTipsViewPagerActivity");
        assertFalse(pref("KEY_JOIN_ZIP"));
        assertTrue(pref("KEY_FIRST_TIME"));
        // The file holds exactly one tab-separated line of name, email and birth date, so the
        // earlier failed attempt registered nothing.
        assertEquals("Ann Lee\tann@mail.example\t05-Mar-1990\n",
                new String(Files.readAllBytes(ServerStandIn.data().resolve("registrations.txt")), StandardCharsets.UTF_8));
    }

    @Test
    public void illDoItLaterContinuesAsAGuest() {
        Phone phone = Shell.signUp();
        // The guest path sets KEY_JOIN_ZIP and its own first-time flag, while the offline-guest
        // and elevate flags stay false.
        phone.exec("tap ill_do_it_later_button");
        at(phone, "QuickTipsViewPagerActivity");
        assertTrue(pref("KEY_JOIN_ZIP"));
        assertTrue(pref("KEY_IS_ILLDO_IT_LATER_FIRSTTIME"));
        assertFalse(pref("IS_GUEST_USER_OFFLINE"));
        assertFalse(pref("USER_ELEVATE"));
    }

    @Test
    public void resetPasswordChecksTheEmailThenSaysTheMailIsSent() {
        Phone phone = Shell.signUp();
        phone.exec("tap fragment_signup_go_to_login");
        phone.exec("tap fragment_login_forgot_password");
        at(phone, "ForgetPasswordActivity");
        // The same staged checks as login: empty, then ann.mail.example with no @, then a valid
        // address that leads to PasswordSentActivity.
        phone.exec("tap activity_forgot_password_send");
        assertEquals(string(R.string.email_validation), error(phone, R.id.activity_forgot_password_email_layout));
        phone.exec("type activity_forgot_password_email ann.mail.example");
        phone.exec("tap activity_forgot_password_send");
        assertEquals(string(R.string.email_validation_error), error(phone, R.id.activity_forgot_password_email_layout));
        phone.exec("type activity_forgot_password_email ann@mail.example");
        phone.exec("tap activity_forgot_password_send");
        at(phone, "PasswordSentActivity");
        // The back-to-login button lands on LoginActivity, not on sign-up where the test began.
        phone.exec("tap password_sent_back_to_login");
        at(phone, "LoginActivity");
    }
}
