/*
 * Drives the brand-days screens through Home and checks what reaches Store's tables. Most tests
 * start from brandDays, which logs in as SBO1, opens the activity screen, picks an activity and
 * waits until the doctor spinner holds the expected count. Spinner selections trigger lookups
 * whose replies arrive later, so the helper then idles repeatedly to keep late replies from
 * changing the screen during the asserts. Other tests cover editing the doctor list through
 * UpdateDoctorsBrandDays and SearchResultActivity, a connection dropped before a background step,
 * and the screen destroyed mid-save.
 */
package lorravio.pradeep.aspiranew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static java.util.Arrays.asList;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backendstub.Camps;
import backendstub.Form;
import backendstub.Store;

/** Jobs 18 and 19: a brand day saved from MyActivities3, and its doctor list edited and submitted. */
public class BrandDaysTest extends HomeTestBase {

    /** Opens Brand Days from Home and picks an activity (1 Clamp Day, 2 Emlukast-FX WAW/Day). */
    private Spinner brandDays(int activity, final int doctors) throws Exception {
        home("SBO1");
        click(R.id.myact);
        final Spinner activities = (Spinner) view(R.id.select_activity);
        // Waits for the four entries the seed data yields before selecting, since selecting
        // earlier would index into a shorter list.
        waitFor(() -> activities.getCount() == 4);
        activities.setSelection(activity);
        final Spinner doctor = (Spinner) view(R.id.doctor);
        // The doctor list loads only after the activity is selected. This polls until the spinner
        // holds the count the caller expects for that activity.
        waitFor(() -> { idle(); return doctor.getCount() == doctors; });
        // Robolectric's spinner reports a selection twice (at once and at layout): let both replies land.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            idle();
        }
        return doctor;
    }

    @Test
    public void brandDayIsSavedWithPatientsAndPob() throws Exception {
        // Position 1 is the second of the two doctors, and the saved drid and spinner text checked
        // below belong to it.
        brandDays(1, 2).setSelection(1);
        idle();
        assertEquals("ENT", text(R.id.specialitysbo));
        assertEquals(View.VISIBLE, view(R.id.ll_patient_screened).getVisibility());
        click(R.id.datesbo);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 11 is saved as month 12 in the day-month-year
        // string checked below.
        picker.updateDate(2026, 11, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(R.id.patient_screened, "12");
        type(R.id.patient_detected, "3");
        assertEquals("120.5", text(R.id.pts1));
        type(R.id.qty1, "2");
        click(R.id.add_more);
        LinearLayout row = (LinearLayout) ((LinearLayout) view(R.id.add_items)).getChildAt(0);
        ((Spinner) row.getChildAt(0)).setSelection(1);
        idle();
        ((EditText) row.getChildAt(2)).setText("1");
        idle();
        // The total now covers both lines: two units on the first line plus the one unit of the
        // product picked in the added row.
        assertEquals("451.0", text(R.id.pob_total));

        click(R.id.btn_submit);
        // Saving runs in the background. The wait looks for the support AlertDialog shown after
        // the reply, which the progress dialog shown meanwhile is not.
        waitFor(() -> { idle(); return ShadowDialog.getLatestDialog() instanceof AlertDialog; });
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForShown(Home.class);
        // get(0) relies on the table being empty at the start of the test, so the first row is
        // this save.
        Form saved = Store.table("brand_days").get(0);
        assertEquals("11", saved.get("activityid"));
        assertEquals("D102", saved.get("drid"));
        assertEquals("Dr Bina Joshi   Nashik", saved.get("drnameSpinner"));
        assertEquals("5-12-2026", saved.get("date"));
        assertEquals("12", saved.get("patient_screened"));
        assertEquals("451.0", saved.get("pobvalue"));
        // Array fields repeat once per line and keep the order in which the lines were entered.
        assertEquals(asList("Emlukast-FX", "Clamp 625"), saved.getAll("skuname[]"));
        assertEquals(asList("2", "1"), saved.getAll("skuqty[]"));
    }

    @Test
    public void activityWithoutDoctorsAsksForOne() throws Exception {
        brandDays(1, 2);
        ((Spinner) view(R.id.select_activity)).setSelection(2);
        final Spinner doctor = (Spinner) view(R.id.doctor);
        waitFor(() -> { idle(); return doctor.getCount() == 0; });
        assertEquals("", text(R.id.specialitysbo));
        type(R.id.datesbo, "5-12-2026");
        type(R.id.qty1, "1");
        click(R.id.btn_submit);
        waitForToast("Please Select Doctor Name");
        // Validation stops the submit before any request is made, so nothing is stored.
        assertTrue(Store.table("brand_days").isEmpty());
    }

    @Test
    public void doctorListIsEditedAndSubmitted() throws Exception {
        final Spinner doctor = brandDays(1, 2);
        click(R.id.add_doctor_id);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        final UpdateDoctorsBrandDays screen = Robolectric.buildActivity(UpdateDoctorsBrandDays.class, intent).setup().get();
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.doctors_recycle);
        // Inactivating the first doctor and confirming drops the list from two rows to one. The
        // loop then adds nine doctors, to reach ten.
        list.getChildAt(0).findViewById(R.id.inactive_img).performClick();
        UpdateDoctorsRxGaTest.confirm();
        waitFor(() -> UpdateDoctorsRxGaTest.rows(list) == 1);
        for (int i = 2; i <= 10; i++) {
            screen.findViewById(R.id.add_doctors_btn).performClick();
            UpdateDoctorsRxGaTest.enterDoctor("Dr New " + i, "Physician", "Nashik");
            final int n = i;
            waitFor(() -> UpdateDoctorsRxGaTest.rows(list) == n);
        }
        screen.findViewById(R.id.submit_doctors).performClick();
        UpdateDoctorsRxGaTest.confirm();
        // The edit screen closes itself once the submit succeeds, and Store then records SBO1's
        // submission for activity 11.
        waitFor(screen::isFinishing);
        assertTrue(Camps.submitted("SBO1", "11"));

        // Pausing and resuming makes the screen reload the doctor list, which now holds the ten
        // submitted doctors, with the doctor left from the seed first.
        controller.pause().resume();
        waitFor(() -> { idle(); return doctor.getCount() == 10; });
        assertEquals("Dr Bina Joshi   Nashik", doctor.getItemAtPosition(0));
        click(R.id.add_doctor_id);
        // Once the submission is recorded, a second attempt is refused with a message.
        assertEquals("You Already Submitted Doctors For this Activity", UpdateDoctorsRxGaTest.message());
    }

    @Test
    public void connectionLostBeforeActivitiesLoadIsToldAndSubmitAsksForAnActivity() throws Exception {
        home("SBO1");
        // Connectivity drops only after the load task is queued, so the screen passes its upfront
        // check and the failure surfaces inside the task.
        dropNetworkBeforeBackgroundStep();
        click(R.id.myact);
        waitFor(() -> ShadowToast.showedToast("Check Internet Connection"));
        // With no activities loaded, submit reports the missing activity instead of trying to
        // save.
        click(R.id.btn_submit);
        waitForToast("Please Select Activity");
    }

    @Test
    public void activityWhoseIdIsPartOfAnotherKeepsItsOwnFields() throws Exception {
        // Adds an activity with Id 1, which is also a substring of the id 11. The screen must pick
        // fields by exact id, so it shows the POB block but not the patients-screened block.
        Store.seed.getJSONArray("brandday_activities").put(new JSONObject().put("Id", "1").put("Activity_Name", "Rx Day"));
        home("SBO1");
        click(R.id.myact);
        final Spinner activities = (Spinner) view(R.id.select_activity);
        // Five entries: the four seen elsewhere plus the one just added.
        waitFor(() -> activities.getCount() == 5);
        activities.setSelection(4);
        waitFor(() -> { idle(); return view(R.id.ll_pob_calc).getVisibility() == View.VISIBLE; });
        // Lets late spinner replies land before checking that no other activity's fields were
        // shown.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(View.GONE, view(R.id.ll_patient_screened).getVisibility());
    }

    @Test
    public void screenClosedWhileABrandDayIsSavedKeepsTheAppRunning() throws Exception {
        brandDays(1, 2);
        type(R.id.datesbo, "5-12-2026");
        type(R.id.patient_screened, "12");
        type(R.id.patient_detected, "3");
        view(R.id.btn_submit).performClick();
        // This is the progress dialog shown by submit. The screen is destroyed while it is up,
        // which must not crash, and the save must still complete.
        final Dialog wait = ShadowDialog.getLatestDialog();
        controller.pause().stop().destroy();
        waitFor(() -> { idle(); return !wait.isShowing(); });
        // Exactly one row is saved even though the screen was destroyed.
        assertEquals(1, Store.table("brand_days").size());
    }

    @Test
    public void doctorInactivatedInASearchLeavesItsList() throws Exception {
        loggedInAs("SBO1");
        java.util.ArrayList<lorravio.pradeep.aspiranew.pojo.Doctor> doctors = new java.util.ArrayList<>(asList(
                new lorravio.pradeep.aspiranew.pojo.Doctor("D101", "Dr Anil Kulkarni", "ENT", "Nashik"),
                new lorravio.pradeep.aspiranew.pojo.Doctor("D102", "Dr Bina Joshi", "Chest", "Nashik")));
        // Opens the search screen directly with two doctors and activity 11, without going through
        // Home.
        SearchResultActivity search = Robolectric.buildActivity(SearchResultActivity.class, new Intent()
                .putParcelableArrayListExtra("doctors_list", doctors).putExtra("activityId", "11")).setup().get();
        ((EditText) search.findViewById(R.id.searchedittxt)).setText("anil");
        final RecyclerView list = (RecyclerView) search.findViewById(R.id.doctor_search_recycler);
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(R.id.inactive_img).performClick();
        UpdateDoctorsRxGaTest.confirm();
        // Inactivating the only match adds one row to the inactive table and removes that doctor
        // from the filtered list.
        waitFor(() -> Store.table(Camps.INACTIVE).size() == 1 && list.getAdapter().getItemCount() == 0);
    }
}
