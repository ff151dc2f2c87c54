/*
 * Drives RxGaHome inside MainActivity's frame through shared static helpers that other tests
 * reuse. show places a fragment, pickActivity chooses an activity once four are loaded,
 * doctorsLoaded waits on the fragment's mDoctorsList, and report waits for a report list of a
 * given size. Rows stored in the backend stub feed the ARS and spirometry reports, and picking a
 * doctor and starting a camp launches RCATActivity with the doctor and brand extras. Other checks
 * cover a refused doctor update, an activity with no doctors, and a date picked across an activity
 * recreation.
 */
package lorravio.pradeep.aspiranew;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import backendstub.Form;
import backendstub.Store;
import lorravio.pradeep.aspiranew.pojo.ARSReport;
import lorravio.pradeep.aspiranew.pojo.ReportObj;

/** Job 8: the camps report, from RxGaHome opened in MainActivity's frame as Home opens it. */
public class RxGaHomeTest extends AppTest {

    /** Shows the fragment in a new MainActivity's frame, as Home and the menu do. */
    static MainActivity show(Fragment fragment) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The fragment is placed on the back stack as Home and the menu place it, and the looper
        // is drained so its views exist on return.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment).addToBackStack(null).commit();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    /** Opens RxGaHome and picks the activity at the given spinner position once activities load. */
    static MainActivity pickActivity(int position) throws Exception {
        final MainActivity main = show(new RxGaHome());
        final Spinner spinner = (Spinner) main.findViewById(R.id.activity_spinner);
        waitFor(() -> spinner.getCount() == 4);
        spinner.setSelection(position);
        return main;
    }

    /** Waits until RxGaHome holds the picked activity's doctors (the get_doctors_activity reply). */
    static void doctorsLoaded(MainActivity main) throws Exception {
        final Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.frame);
        // The private field is read by reflection, since start-camp and update-doctors behave as
        // tested only once it holds the reply.
        waitFor(() -> !((java.util.List<?>) ReflectionHelpers.getField(home, "mDoctorsList")).isEmpty());
    }

    /** The report list once the report fragment shows it with the given row count (header included). */
    static ListView report(final MainActivity main, final int id, final int count) throws Exception {
        // Polls until the list exists, has an adapter and holds exactly count rows.
        waitFor(() -> main.findViewById(id) != null && ((ListView) main.findViewById(id)).getAdapter() != null
                && ((ListView) main.findViewById(id)).getAdapter().getCount() == count);
        return (ListView) main.findViewById(id);
    }

    static void stored(String table, String script, String fields) throws Exception {
        // Each Form stands as a request already sent to the given script, so the reports count it.
        Store.table(table).add(new Form(script, fields));
    }

    @Test
    public void reportShowsStoredCampsAndStartsCampForPickedDoctor() throws Exception {
        loggedInAs("SBO1");
        stored("screenings", "health_question.php", "request=RCAT&mrId=SBO1&doctorId=D101&activity_id=1");
        stored("screenings", "health_question.php", "request=RCAT&mrId=SBO1&doctorId=D101&activity_id=1");
        stored("screenings", "health_question.php", "request=RCAT&mrId=SBO1&doctorId=D102&activity_id=2");
        stored("clinic_pob", "printPOB.php", "positioncode=SBO1&drid=D101&pobvalue=40.5&activity_id=1&type=AR");
        final MainActivity main = pickActivity(1);
        assertEquals("Camps Report", main.getTitle().toString());
        // Three rows: a header and one per doctor, with row 1 the first doctor.
        ListView ars = report(main, R.id.rxga_ars_listview, 3);
        ARSReport row = (ARSReport) ars.getAdapter().getItem(1);
        assertEquals("Dr Anil Kulkarni|1|1|0|40.5", String.join("|", row.getDoctorName(), row.getPlan(),
                row.getAchieved(), row.getBalance(), row.getPob()));

        main.findViewById(R.id.startcamp_btn).performClick();
        // Starting a camp before a doctor is picked only shows this alert.
        assertEquals("Please Select Doctor", UpdateDoctorsRxGaTest.message());
        ShadowDialog.getLatestDialog().dismiss();
        doctorsLoaded(main);
        // Clicking the first doctor row picks that doctor for the camp.
        ars.performItemClick(ars.getChildAt(1), 1, 1);
        main.findViewById(R.id.startcamp_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The arRelay view starts the camp with TYPE AR, as the extras below show.
        ShadowDialog.getLatestDialog().findViewById(R.id.arRelay).performClick();
        Intent camp = shadowOf(main).getNextStartedActivity();
        assertEquals(RCATActivity.class.getName(), camp.getComponent().getClassName());
        // Four SKU names reach the camp from the stub's brands.
        assertEquals("D101|Dr Anil Kulkarni|1|AR|4", String.join("|", camp.getStringExtra("doctorId"),
                camp.getStringExtra("doctorName"), camp.getStringExtra("ACTIVITY_ID"), camp.getStringExtra("TYPE"),
                String.valueOf(camp.getStringArrayExtra("SkuNamesArray").length)));
    }

    @Test
    public void spiroReportAndSubmittedListRefusesUpdate() throws Exception {
        loggedInAs("SBO1");
        stored("screenings", "health_question.php", "request=COPD&mrId=SBO1&doctorId=D103&activity_id=2");
        MainActivity main = pickActivity(2);
        ListView spiro = report(main, R.id.rxga_spiro_listview, 3);
        ReportObj row = (ReportObj) spiro.getAdapter().getItem(2);
        assertEquals("Dr Chetan Patil|1", row.getDoctorName() + "|" + row.getPs());
        doctorsLoaded(main);
        main.findViewById(R.id.rxga_update_doctors).performClick();
        assertEquals("You Already Submitted Doctors For this Activity", UpdateDoctorsRxGaTest.message());
    }

    @Test
    public void oneBrandGoesToTheCampAndAnActivityWithoutDoctorsListsNone() throws Exception {
        loggedInAs("SBO1");
        // With a single brand left, the camp receives only Clamp 625 with its 210.0 price in
        // PTSArray.
        Store.brands = Store.brands.subList(1, 2);
        final MainActivity main = pickActivity(1);
        ListView ars = report(main, R.id.rxga_ars_listview, 3);
        doctorsLoaded(main);
        ars.performItemClick(ars.getChildAt(1), 1, 1);
        main.findViewById(R.id.startcamp_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.arRelay).performClick();
        Intent camp = shadowOf(main).getNextStartedActivity();
        assertEquals("Clamp 625|210.0", camp.getStringArrayExtra("SkuNamesArray")[0] + "|"
                + String.join(",", camp.getStringArrayExtra("PTSArray")));
        ((Spinner) main.findViewById(R.id.activity_spinner)).setSelection(3);
        final Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.frame);
        // Activity 3 has no doctors, so the wait is for the list to empty rather than fill.
        waitFor(() -> ((java.util.List<?>) ReflectionHelpers.getField(home, "mDoctorsList")).isEmpty());
        main.findViewById(R.id.rxga_update_doctors).performClick();
        Intent update = shadowOf(main).getNextStartedActivity();
        // The update screen still opens, carrying activity 3 and an empty doctors list.
        assertEquals("3|0", update.getStringExtra("ACTIVITY_ID") + "|"
                + ((java.util.List<?>) update.getSerializableExtra("DOCTORS_LIST")).size());
    }

    @Test
    public void datePickedAfterRotationShowsOnTheNewScreen() throws Exception {
        loggedInAs("SBO1");
        org.robolectric.android.controller.ActivityController<MainActivity> main =
                Robolectric.buildActivity(MainActivity.class).setup();
        main.get().getSupportFragmentManager().beginTransaction().replace(R.id.frame, new RxGaHome()).commit();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.get().findViewById(R.id.from_date_rl).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The date dialog is opened before recreate, so this checks that a pick made on the
        // restored dialog reaches the new activity's view.
        main.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, 0, 5);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // DatePicker months start at 0, so month 0 is January, shown as day-month-year with
        // two-digit day and month.
        assertEquals("05-01-2026", ((android.widget.TextView) main.get().findViewById(R.id.fromdate_txt)).getText().toString());
    }
}
