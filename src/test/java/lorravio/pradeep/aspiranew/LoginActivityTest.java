/*
 * Checks the login screen by typing a position code and password and clicking login. A right
 * password stores the profile in the "aspira_credentials" preferences and starts MainActivity, and
 * a wrong one shows a toast and stores nothing. Empty fields are refused, and a profile already
 * stored skips straight to MainActivity.
 */
package lorravio.pradeep.aspiranew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    /**
     * Each call builds a new activity and returns right after the click; callers wait themselves
     * when the answer comes later.
     */
    private LoginActivity login(String position, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_positioncode)).setText(position);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        activity.findViewById(R.id.login_btn).performClick();
        return activity;
    }

    @Test
    public void rightPasswordStoresProfileAndOpensMain() throws Exception {
        final LoginActivity activity = login("SBM1", "sbm123");
        // The activity finishing marks the end of login, and the started intent is read only after
        // that.
        waitFor(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences prefs = activity.getSharedPreferences("aspira_credentials", Context.MODE_PRIVATE);
        assertEquals("SBM1", prefs.getString("mrid", ""));
        assertEquals("SBM", prefs.getString("designation", ""));
        assertEquals("Sunil Bhat", prefs.getString("mrname", ""));
        assertEquals("Nashik", prefs.getString("emphq", ""));
        assertEquals("E1006", prefs.getString("empCode", ""));
        assertEquals("WEST", prefs.getString("smzone", ""));
    }

    @Test
    public void wrongPasswordShowsMessageAndStays() throws Exception {
        final LoginActivity activity = login("SBM1", "nope");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid position code or password", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // An empty default means mrid was never written.
        assertEquals("", activity.getSharedPreferences("aspira_credentials", Context.MODE_PRIVATE).getString("mrid", ""));
    }

    @Test
    public void emptyFieldsShowMessages() {
        LoginActivity activity = login("", "x");
        // This is asserted right after the click with no wait, so both empty-field checks happen
        // on the click itself.
        assertEquals("Please enter position code", ShadowToast.getTextOfLatestToast());
        login("SBO1", "");
        assertEquals("Please enter password", ShadowToast.getTextOfLatestToast());
        // Only the first activity is checked here; the second login call built another one.
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void storedProfileGoesStraightToMain() throws Exception {
        // The profile is stored before the activity is built, so setup alone must start
        // MainActivity.
        loggedInAs("SBO1");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
