/*
 * Exercises Home's buttons for each seed login, plus the change-password and contact screens.
 * home(code) brings up Home for that login, then click and shown() report which activity the click
 * started, so each route check begins from a fresh Home. The password tests cover the validation
 * order (old password, then new), a change that a later login accepts, and a connection lost after
 * the request is queued.
 */
package lorravio.pradeep.aspiranew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 to 4: Home's buttons by designation, change password, contact us. */
public class HomeTest extends HomeTestBase {

    /** Per designation: what myrog, myact and mypob open (Home when the button does nothing). */
    private static final Object[][] ROUTES = {
            {"SBO1", RxGaHome.class, MyActivities3.class, POBValue.class},
            {"SBM1", PatientsScreenDet.class, SBM_RSM_MyActivities.class, SBMReports.class},
            {"RSM1", PatientsScreenDet.class, SBM_RSM_MyActivities.class, RSMReports.class},
            {"SM1", PatientsScreenDet.class, SBM_RSM_MyActivities.class, POBValue.class},
            {"ZBM1", Home.class, SBM_RSM_MyActivities.class, NSMReports.class},
            {"NSM1", Home.class, Home.class, NSMReports.class},
            {"HO1", Home.class, Home.class, NSMReports.class},
    };

    @Test
    public void buttonsOpenTheScreensOfEachDesignation() throws Exception {
        home("SBO1");
        assertEquals("Welcome Sanjay Rao | HQ:Nashik", text(R.id.personname));
        // The four common buttons open the same screen for any designation, so checking them from
        // HO1 is enough.
        int[] common = {R.id.myiom, R.id.mycomp, R.id.changepassword, R.id.contactus};
        Class<?>[] opens = {Input_of_month.class, Comptetion.class, ChangePassword.class, ContactUS.class};
        for (int i = 0; i < common.length; i++) {
            home("HO1");
            click(common[i]);
            assertEquals(opens[i], shown().getClass());
        }
        int[] routed = {R.id.myrog, R.id.myact, R.id.mypob};
        for (Object[] route : ROUTES) {
            for (int i = 0; i < routed.length; i++) {
                // Home is rebuilt before each click, so the screen one route opens never becomes
                // the starting point of the next.
                home((String) route[0]);
                click(routed[i]);
                // The message names the login and the button index, so a failure points at the
                // exact cell of ROUTES.
                assertEquals(route[0] + " " + i, route[i + 1], shown().getClass());
            }
        }
    }

    @Test
    public void changedPasswordIsTheOneLoginTakes() throws Exception {
        home("SBO2");
        click(R.id.changepassword);
        type(R.id.old_password, "sbo223");
        type(R.id.new_pwd, "newpass1");
        type(R.id.cnf_pwd, "newpass1");
        click(R.id.btn_submit);
        waitForToast("Successfully Updated");
        waitForShown(Home.class);

        // Clears the stored profile so that the login below starts as a logged-out user.
        activity.getSharedPreferences("aspira_credentials", Context.MODE_PRIVATE).edit().clear().commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_positioncode)).setText("SBO2");
        ((EditText) login.findViewById(R.id.login_password)).setText("newpass1");
        login.findViewById(R.id.login_btn).performClick();
        // Login finishes itself and starts MainActivity only when the new password is accepted.
        waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void emptyNewPasswordIsAskedFor() throws Exception {
        home("SBO2");
        click(R.id.changepassword);
        type(R.id.old_password, "sbo223");
        // With only the old password typed, validation stops at the empty new password and the
        // screen stays open.
        click(R.id.btn_submit);
        waitForToast("Type new password");
        assertTrue(shown() instanceof ChangePassword);
    }

    @Test
    public void untouchedSubmitAsksForTheOldPassword() throws Exception {
        home("SBM1");
        click(R.id.changepassword);
        // With every field empty, the old password is the first one checked.
        click(R.id.btn_submit);
        waitForToast("Type old password");
    }

    @Test
    public void passwordChangeTellsOfAConnectionLostBeforeItIsSent() throws Exception {
        home("SBM1");
        click(R.id.changepassword);
        type(R.id.old_password, "sbm123");
        type(R.id.new_pwd, "sbm1234");
        type(R.id.cnf_pwd, "sbm1234");
        // The connection drops only after the fields are filled and the task is queued, so the
        // failure shows up inside the send task.
        dropNetworkBeforeBackgroundStep();
        click(R.id.btn_submit);
        waitFor(() -> ShadowToast.showedToast("Check Internet Connection"));
    }

    @Test
    public void contactUsShowsTheHelpdesk() throws Exception {
        home("SBM1");
        click(R.id.contactus);
        assertEquals("Contact Us", activity.getTitle().toString());
        assertTrue(shows("Email: helpdesk@aspira.example"));
    }
}
