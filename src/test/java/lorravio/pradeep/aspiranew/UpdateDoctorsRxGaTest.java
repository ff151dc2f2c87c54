package lorravio.pradeep.aspiranew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import backendstub.Camps;

/** Job 9: the camp doctors of an activity, opened from RxGaHome's "update doctors". */
public class UpdateDoctorsRxGaTest extends AppTest {

    /**
     * The latest dialog must be a support-library AlertDialog, or the cast fails.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static String message() {
        // Reads the standard android.R.id.message view of the latest dialog; a dialog without that
        // view makes findViewById return null and this line throw.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static int rows(RecyclerView list) {
        // Counts adapter items rather than child views, so rows not laid out still count.
        return list.getAdapter().getItemCount();
    }

    /** Fills the AddDoctorDialog that the Add button opened and presses its Add control. */
    static Dialog enterDoctor(String name, String speciality, String town) {
        // Idling first lets the dialog opened by the Add click be shown before it is taken as the
        // latest.
        shadowOf(Looper.getMainLooper()).idle();
        return enterDoctor(ShadowDialog.getLatestDialog(), name, speciality, town);
    }

    static Dialog enterDoctor(Dialog dialog, String name, String speciality, String town) {
        ((EditText) dialog.findViewById(R.id.et_doctor_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.et_doctor_speciality)).setText(speciality);
        ((EditText) dialog.findViewById(R.id.et_doctor_town)).setText(town);
        // llTwo is pressed as the form's add control; the same dialog is returned so a refused
        // entry can be filled again.
        dialog.findViewById(R.id.llTwo).performClick();
        return dialog;
    }

    @Test
    public void addInactivateAndSubmitCampDoctors() throws Exception {
        loggedInAs("SBO1");
        MainActivity main = RxGaHomeTest.pickActivity(1);
        // Activity 1 picked here is the id later checked in Camps.
        RxGaHomeTest.doctorsLoaded(main);
        main.findViewById(R.id.rxga_update_doctors).performClick();
        // The click only records the intent; the screen is built from it so it receives the extras
        // MainActivity set.
        Intent intent = shadowOf(main).getNextStartedActivity();
        final UpdateDoctorsRxGa screen = Robolectric.buildActivity(UpdateDoctorsRxGa.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.doctors_recycle);
        View add = screen.findViewById(R.id.add_doctors_btn), submit = screen.findViewById(R.id.submit_doctors);
        assertEquals("SMART ENT Clinic", ((TextView) screen.findViewById(R.id.toolbar_title)).getText().toString());
        // Across this test, three rows go with Submit shown and Add hidden, and two rows with Add
        // shown and Submit hidden.
        assertEquals(2, rows(list));
        assertEquals(View.VISIBLE, add.getVisibility());
        assertEquals(View.GONE, submit.getVisibility());

        add.performClick();
        // An empty speciality must be refused with a message dialog; that dialog is dismissed and
        // the form stays open for the second try.
        Dialog form = enterDoctor("Dr Gita Rao", "", "Sinnar");
        assertEquals("Please enter speciality", message());
        ShadowDialog.getLatestDialog().dismiss();
        enterDoctor(form, "Dr Gita Rao", "ENT", "Sinnar");
        waitFor(() -> rows(list) == 3);
        assertEquals(View.GONE, add.getVisibility());
        assertEquals(View.VISIBLE, submit.getVisibility());

        // The first row's inactivate control asks for confirmation naming that doctor; confirming
        // drops the list to two rows.
        list.getChildAt(0).findViewById(R.id.inactive_img).performClick();
        assertEquals("Are you sure you want to inAcvtivate Dr Anil Kulkarni?", message());
        confirm();
        waitFor(() -> rows(list) == 2);
        assertEquals(View.VISIBLE, add.getVisibility());

        add.performClick();
        enterDoctor("Dr Hari Shah", "Physician", "Nashik");
        waitFor(() -> rows(list) == 3);
        // Submit also asks for confirmation, and the screen finishing is awaited before the toast
        // and Camps are checked.
        submit.performClick();
        confirm();
        waitFor(() -> screen.isFinishing());
        assertEquals("Doctors List For This Activity Submitted. Thanq", ShadowToast.getTextOfLatestToast());
        assertTrue(Camps.submitted("SBO1", "1"));
        // The expected active doctors are the remaining original row and the two added ones; the
        // inactivated doctor must not be listed.
        assertEquals("[Dr Bina Joshi, Dr Gita Rao, Dr Hari Shah]", names("SBO1", "1"));
    }

    /**
     * Builds a string from Doctor_Name of each object that Camps.activeDoctors returns;
     * ArrayList.toString gives the bracketed, comma-separated form the assertions compare.
     */
    static String names(String pc, String activity) throws Exception {
        ArrayList<String> names = new ArrayList<>();
        for (org.json.JSONObject d : Camps.activeDoctors(pc, activity)) names.add(d.getString("Doctor_Name"));
        return names.toString();
    }

    @Test
    public void addFormOutlivesRotationAndAddsToTheNewScreen() throws Exception {
        loggedInAs("SBO1");
        // A hand-built intent with an empty doctors list and MAX_DOCTORS 1, so one added doctor is
        // expected to be enough for Submit to show.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), UpdateDoctorsRxGa.class)
                .putExtra("DOCTORS_LIST", new ArrayList<lorravio.pradeep.aspiranew.pojo.Doctor>())
                .putExtra("ACTIVITY_ID", "3").putExtra("Activity_Name", "Smart Spirobank").putExtra("MAX_DOCTORS", 1);
        // The controller is kept, not just the activity, because recreate is called on it and
        // screen.get returns the new instance afterwards.
        final org.robolectric.android.controller.ActivityController<UpdateDoctorsRxGa> screen =
                Robolectric.buildActivity(UpdateDoctorsRxGa.class, intent).setup();
        screen.get().findViewById(R.id.add_doctors_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate destroys and rebuilds the activity; the open form is then found by its
        // AddDoctor tag in the new instance.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment form = screen.get().getSupportFragmentManager().findFragmentByTag("AddDoctor");
        // The dialog is taken from the restored DialogFragment, so the test fills the form that
        // belongs to the recreated screen.
        enterDoctor(((android.support.v4.app.DialogFragment) form).getDialog(), "Dr Gita Rao", "ENT", "Sinnar");
        waitFor(() -> screen.get().findViewById(R.id.submit_doctors).getVisibility() == View.VISIBLE);
        // Activity id 3 from the intent is where the added doctor must be recorded.
        assertEquals("[Dr Gita Rao]", names("SBO1", "3"));
    }
}
