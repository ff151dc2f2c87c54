/*
 * Seeds the backend's tables with forms as the officers' screens post them, then opens each
 * manager screen inside MainActivity's frame under a manager's position code. It checks the rows,
 * drill-downs, CSV files, sent reports and the handling of a lost connection or a screen left
 * early. Each open() replaces the main field, and screen, tap, pick, tapRow and rows all look up
 * views on the fragment on top of main's frame, so a second open in a test moves them all to the
 * new screen. List rows are compared as their texts joined by "|", in list order.
 */
package lorravio.pradeep.aspiranew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import backendstub.Form;
import backendstub.Store;

/** The managers' reports (jobs 22 to 27) against the stand-in, from the records the officers' jobs store. */
public class ManagerReportsTest extends AppTest {
    private MainActivity main;

    @Before
    public void freshCache() {
        // Clears the singleton's activities2 list so activities loaded by an earlier test are not
        // reused; this class extends AppTest, not HomeTestBase, so that base's cache reset does
        // not run here.
        CacheManager.getInstance().activities2.clear();
    }

    private void open(String code, Fragment screen) throws Exception {
        loggedInAs(code);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The back-stack entry lets onBackPressed return to the fragment shown before, and idle
        // runs the commit, which is only queued.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.frame, screen).addToBackStack(null).commit();
        shadowOf(getMainLooper()).idle();
    }

    private static void store(String table, String script, String body) throws Exception {
        // Each call adds one record: the script name and the url-encoded body that script would
        // have received.
        Store.table(table).add(new Form(script, body));
    }

    /** The view of the screen on top of the frame. */
    private View screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
    }

    /** The list's rows once loaded, each as its texts joined by "|". */
    private List<String> rows(int listId) throws Exception {
        final ListView list = (ListView) screen().findViewById(listId);
        // The wait needs at least one row, so an empty list never passes; each row view is built
        // anew with no recycled view, so rows off screen are read too.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(texts(list.getAdapter().getView(i, null, list)));
        return rows;
    }

    private static String texts(View view) {
        // Depth-first: a TextView gives its text, and any other view is treated as a ViewGroup
        // whose children's texts are joined. A row of a TextView "A" and a layout holding "B" and
        // "C" gives "A|B|C", and an empty layout gives an empty part.
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.add(texts(((ViewGroup) view).getChildAt(i)));
        return String.join("|", texts);
    }

    private void tapRow(int listId, int position) {
        shadowOf((ListView) screen().findViewById(listId)).performItemClick(position);
        shadowOf(getMainLooper()).idle();
    }

    /** Picks the spinner entry with this text once the spinner holds it. */
    private void pick(int spinnerId, String text) throws Exception {
        final Spinner spinner = (Spinner) screen().findViewById(spinnerId);
        // The position must be above 0, so an entry at index 0 never ends the wait.
        waitFor(() -> position(spinner.getAdapter(), text) > 0);
        spinner.setSelection(position(spinner.getAdapter(), text));
        shadowOf(getMainLooper()).idle();
    }

    private static int position(Adapter adapter, String text) {
        // Returns -1 for a null adapter or no match; items are compared with String.equals, so
        // only String items can match.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) if (text.equals(adapter.getItem(i))) return i;
        return -1;
    }

    /** The brand-day activity the reports run on. */
    private static JSONObject brandDay() {
        return Store.section("brandday_activities").get(0);
    }

    private static String today(int monthsBack) {
        Calendar c = Calendar.getInstance();
        // Calendar.add clamps the day to the target month's length, so the 31st moved back one
        // month into a 30-day month becomes the 30th.
        c.add(Calendar.MONTH, -monthsBack);
        // Day and month are not zero-padded, so day 5 of month 3 gives "5-3-" followed by the
        // year; pickDate splits this form.
        return c.get(Calendar.DAY_OF_MONTH) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.YEAR);
    }

    /** Answers the storage permission prompt with a grant, as the user does. */
    private void grantStorage() {
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        shadowOf(main.getApplication()).grantPermissions(request.requestedPermissions);
        // The result array holds two grants, so this answers a request for two permissions; the
        // shadow grant comes first so that later permission checks also pass.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }

    /** The lines of the CSV file whose name starts so, once written. */
    private List<String> csv(String prefix) throws Exception {
        // A one-element array lets the lambda record the file it found.
        final File[] found = new File[1];
        waitFor(() -> {
            // Both the public external storage folder and the app's own external files folder are
            // searched; if several files match, the last one listed wins.
            for (File dir : new File[]{new File(Environment.getExternalStorageDirectory(), "Aspira_Reports"), main.getExternalFilesDir("Aspira_Reports")}) {
                File[] files = dir.listFiles();
                for (int i = 0; files != null && i < files.length; i++) if (files[i].getName().startsWith(prefix)) found[0] = files[i];
            }
            // More than one line is needed, so a file holding only its header keeps the wait
            // going.
            return found[0] != null && Files.readAllLines(found[0].toPath()).size() > 1;
        });
        return Files.readAllLines(found[0].toPath());
    }

    private void tap(int id) {
        screen().findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void waitToast(String text) throws Exception {
        // Only the latest toast is compared, so an older toast with this text does not end the
        // wait.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private void storeBrandDays(String activity) throws Exception {
        // Stores three brand-day saves dated today: SBO1 at doctors D101 and D102 with POB 361.5
        // and 630.0, and SBO2 at D201 with 98.0. The reports below count and sum these saves.
        String date = today(0);
        store("brand_days", "myactivities2.php", "positioncode=SBO1&activityid=" + activity + "&drnameSpinner=Dr+Anil+Kulkarni+++Nashik&drid=D101&pobvalue=361.5&date=" + date
                + "&skuname[]=Emlukast-FX&skuqty[]=3&request=saveactivity");
        store("brand_days", "myactivities2.php", "positioncode=SBO1&activityid=" + activity + "&drnameSpinner=Dr+Bina+Joshi+++Nashik&drid=D102&pobvalue=630.0&date=" + date
                + "&skuname[]=Clamp+625&skuname[]=Emlukast-FX&skuqty[]=2&skuqty[]=1&request=saveactivity");
        store("brand_days", "myactivities2.php", "positioncode=SBO2&activityid=" + activity + "&drnameSpinner=Dr+Deepa+Iyer+++Malegaon&drid=D201&pobvalue=98.0&date=" + date
                + "&skuname[]=Rhinoclear+Spray&skuqty[]=1&request=saveactivity");
    }

    @Test
    public void myActivitiesListsTeamDrillsDownWritesCsvAndSends() throws Exception {
        JSONObject activity = brandDay();
        storeBrandDays(activity.getString("Id"));
        open("RSM1", new SBM_RSM_MyActivities());
        // The screen asks for storage permission as it opens, and that request is answered before
        // anything else.
        grantStorage();
        pick(R.id.activity_, activity.getString("Activity_Name"));
        // One team row for SBM1, counting all three saves: 2 from SBO1 plus 1 from SBO2.
        assertEquals("[Sunil Bhat  -  SBM|Nashik|3]", rows(R.id.listview).toString());

        tapRow(R.id.listview, 0);
        assertEquals("[Sanjay Rao  -  SBO|Nashik|2, Priya Nair  -  SBO|Malegaon|1]", rows(R.id.listview).toString());
        tap(R.id.download_csv_btn);
        // The CSV holds the drilled list, header first, and its name starts with the logged-in
        // code.
        assertEquals("[\"Emp Name\",\"HQ\",\"Count\", \"Sanjay Rao\",\"Nashik\",\"2\", \"Priya Nair\",\"Malegaon\",\"1\"]", csv("RSM1_").toString());

        tap(R.id.send_csv_btn);
        waitToast("Report has send");
        Form sent = Store.table("report_sends").get(0);
        assertEquals(activity.getString("Id"), sent.get("activity_id"));
        assertEquals("RSM1", sent.get("positioncode"));
    }

    @Test
    public void officerDoctorsDoneAndPendingAndPobOfTheDoctorTapped() throws Exception {
        JSONObject activity = brandDay();
        storeBrandDays(activity.getString("Id"));
        open("SBM1", new SBM_RSM_MyActivities());
        pick(R.id.activity_, activity.getString("Activity_Name"));
        // This only waits for the team list before the tap.
        rows(R.id.listview);
        tapRow(R.id.listview, 0);
        // Each doctor row shows that doctor's pobvalue from the stored save.
        assertEquals("[Dr Anil Kulkarni|Nashik|361.5, Dr Bina Joshi|Nashik|630.0]", rows(R.id.listview_doc).toString());
        assertEquals("No Of Doctors Done : 2", ((TextView) screen().findViewById(R.id.dr_done)).getText().toString());
        // Both doctors of SBO1's list for the activity are done: no pending line.
        assertEquals(View.GONE, screen().findViewById(R.id.ll_dr_pending).getVisibility());

        // After a search the tap opens the POB of the doctor shown, not of the first one in the full list.
        ((EditText) screen().findViewById(R.id.searchEdt)).setText("bina");
        // rows itself waits for a loaded adapter; the outer wait lasts until the filter leaves one
        // row.
        waitFor(() -> rows(R.id.listview_doc).size() == 1);
        tapRow(R.id.listview_doc, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        // The dialog lists the D102 save's skuname and skuqty pairs by index, one "name:qty" line
        // each, with quantities 2 and 1.
        assertEquals("Clamp 625:2\nEmlukast-FX:1\n", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // SBO2's brand day was with Dr Deepa Iyer, who is not on his list for the activity: his listed doctor is pending.
        main.onBackPressed();
        shadowOf(getMainLooper()).idle();
        // Back has returned to the team list, where row 1 is SBO2.
        tapRow(R.id.listview, 1);
        assertEquals("[Dr Deepa Iyer|Malegaon|98.0]", rows(R.id.listview_doc).toString());
        assertEquals("No Of Doctors Pending : 1", ((TextView) screen().findViewById(R.id.dr_pending)).getText().toString());
        tap(R.id.dr_pending_view);
        assertEquals("Dr Eknath More  - Malegaon", ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).getAdapter().getItem(0));
    }

    private void pickDate(int id, String date) {
        tap(id);
        // The date is day-month-year; updateDate takes the year, a zero-based month and the day,
        // so month 3 becomes index 2.
        String[] d = date.split("-");
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(Integer.parseInt(d[2]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[0]));
        // The positive button applies the date, as the user's OK does.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void searchShowsAgainAfterAPeriodWithoutData() throws Exception {
        JSONObject activity = brandDay();
        storeBrandDays(activity.getString("Id"));
        open("SBM1", new SBM_RSM_MyActivities());
        // Both dates one month back leave today's saves outside the period, so the drilled screen
        // shows no data and hides its search box.
        pickDate(R.id.fromdate, today(1));
        pickDate(R.id.todate, today(1));
        pick(R.id.activity_, activity.getString("Activity_Name"));
        rows(R.id.listview);
        tapRow(R.id.listview, 0);
        View search = screen().findViewById(R.id.searchEdt);
        waitFor(() -> screen().findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, search.getVisibility());

        pickDate(R.id.todate, today(0));
        // Moving the end date to today and pressing view brings back both SBO1 doctors, and the
        // search box with them.
        tap(R.id.btn_view);
        assertEquals(2, rows(R.id.listview_doc).size());
        assertEquals(View.VISIBLE, search.getVisibility());
    }

    @Test
    public void pobReportsOfTheTeamWithDrillDown() throws Exception {
        store("retailer_pob", "mypob.php", "positioncode=SBO1&request=savpob&rname=Shree+Medicals&rstockist=Nashik+Pharma&invoiceno=INV1&pobvalue=241.0&skuname[]=Emlukast-FX&skuqty[]=2");
        // SBO1's 241.0 and SBO2's 100.5 give the team row 341.5.
        store("retailer_pob", "mypob.php", "positioncode=SBO2&request=savpob&rname=Om+Chemist&rstockist=Malegaon+Pharma&invoiceno=INV7&pobvalue=100.5&skuname[]=Rhinoclear+Spray&skuqty[]=1");
        open("RSM1", new RSMReports());
        assertEquals("[Sunil Bhat|Nashik|341.5]", rows(R.id.listview).toString());
        tapRow(R.id.listview, 0);
        assertEquals("[Sanjay Rao|Nashik|241.0, Priya Nair|Malegaon|100.5]", rows(R.id.listview).toString());

        // Opened as NSM1, a new activity replaces main, and its single row carries the same total,
        // 341.5.
        open("NSM1", new NSMReports());
        assertEquals("[Zubin Mehta|Pune|341.5]", rows(R.id.listview).toString());
    }

    @Test
    public void myTeamRxFromTheMenuAndAnOfficersRxDoctors() throws Exception {
        store("rcpa", "rcpa_rsm.php", "positioncode=SBO1&drname=Dr+Bina+Joshi&drid=D102&priscribe=Rxer&request=saveactivity");
        // SBO1 has one Rxer and one Non Rxer doctor; the team list counts 1 for SBO1 and the
        // drill-down lists only the Rxer, so only Rxer saves are counted.
        store("rcpa", "rcpa_rsm.php", "positioncode=SBO1&drname=Dr+Anil+Kulkarni&drid=D101&priscribe=Non+Rxer&request=saveactivity");
        loggedInAs("SBM1");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The screen is opened from the options menu instead of open(), so the test puts no
        // fragment on the back stack.
        shadowOf(main).clickMenuItem(R.id.action_myteamrx);
        shadowOf(getMainLooper()).idle();
        assertEquals("[Sanjay Rao  - SBO|Nashik|1, Priya Nair  - SBO|Malegaon|0]", rows(R.id.listview_myTeamRx).toString());
        tapRow(R.id.listview_myTeamRx, 0);
        assertEquals("[Dr Bina Joshi|DC102]", rows(R.id.listview_doctors).toString());
    }

    /** A camp day of SBO1 for activity 1 (AR): three patients at two doctors, a clinic POB and an Rx value; and SBO2's. */
    private static String storeCamp() throws Exception {
        // Three screenings of SBO1 for activity 1, two at D101 and one at D102; SBO2's screening
        // is for activity 2.
        store("screenings", "health_question.php", "mrId=SBO1&doctorId=D101&visitno=1&activity_id=1&request=RCAT");
        store("screenings", "health_question.php", "mrId=SBO1&doctorId=D101&visitno=1&activity_id=1&request=RCAT");
        store("screenings", "health_question.php", "mrId=SBO1&doctorId=D102&visitno=1&activity_id=1&request=RCAT");
        store("screenings", "health_question.php", "mrId=SBO2&doctorId=D201&visitno=1&activity_id=2&request=RCAT");
        store("clinic_pob", "printPOB.php", "positioncode=SBO1&drid=D101&pobvalue=40.5&activity_id=1&request=savePrintDoctorPOB&type=AR&skuname[0]=Clamp+625&skuqty[0]=1");
        store("rx", "rxvalues.php", "positioncode=SBO1&drid=D101&date=" + today(0) + "&rxvalue=100.25&type=AR&activity_id=1&request=saveRx&skuname[0]=Emlukast-FX&skuqty[0]=1");
        // Returns the name of camp activity 1 from the served section, and fails the test if it is
        // missing.
        for (JSONObject a : Store.section("camp_activities")) if (a.getString("Id").equals("1")) return a.getString("Activity_Name");
        throw new AssertionError("no camp activity 1");
    }

    @Test
    public void teamRxGaReportDrillsDownToAnOfficersVisits() throws Exception {
        String activity = storeCamp();
        open("RSM1", new PatientsScreenDet());
        pick(R.id.activity_spinner, activity);
        // Index 0 is the header row. The team row's Plan 4 and Balance 2 are the sums of the
        // officer rows below, 3+1 and 1+1, and its Rx and POB are SBO1's 100.25 and 40.5.
        assertEquals("[Name|Plan|Balance|Rx Value|POB, Sunil Bhat|4|2|100.25|40.5]", rows(R.id.mListViewDet).toString());
        tapRow(R.id.mListViewDet, 1);
        assertEquals("[Name|Plan|Balance|Rx Value|POB, Sanjay Rao|3|1|100.25|40.5, Priya Nair|1|1|0.0|0.0]", rows(R.id.mListViewDet).toString());

        tapRow(R.id.mListViewDet, 1);
        // The tap starts another activity with the officer's code as an extra; it is built here
        // from that intent because Robolectric only records started intents.
        android.content.Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("SBO1", next.getStringExtra("positionCode"));
        SBOClinicDetailsFromEmployeesList visits = Robolectric.buildActivity(SBOClinicDetailsFromEmployeesList.class, next).setup().get();
        final ListView list = (ListView) visits.findViewById(R.id.mListViewDet);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // Unlike today(), the visits list shows a zero-padded day and month.
        String date = new java.text.SimpleDateFormat("dd-MM-yyyy").format(new java.util.Date());
        // Row 1, after the header, is D101 with its Rx 100.25, type AR and POB 40.5.
        assertEquals("Dr Anil Kulkarni|" + date + "|100.25|2|AR|40.5", texts(list.getAdapter().getView(1, null, list)));
        // A refresh shows the list once more under one header.
        shadowOf(visits).clickMenuItem(R.id.action_refresh);
        waitFor(() -> ShadowToast.showedToast("Refreshed"));
        // After the refresh the list still has a single header view.
        assertEquals(1, list.getHeaderViewsCount());
    }

    @Test
    public void teamRxGaCsvWrittenAndReportSent() throws Exception {
        String activity = storeCamp();
        open("SBM1", new PatientsScreenDet());
        pick(R.id.activity_spinner, activity);
        rows(R.id.mListViewDet);
        tap(R.id.rxga_report_btn);
        // The CSV button asks for storage permission, and granting it lets the file be written.
        grantStorage();
        assertEquals("[\"Emp Name\",\"Achived\",\"Balance\",\"RxValue\",\"POB\", \"Sanjay Rao\",\"3\",\"1\",\"100.25\",\"40.5\", "
                + "\"Priya Nair\",\"1\",\"1\",\"0.0\",\"0.0\"]", csv("SBM1_RxGa_").toString());

        tap(R.id.send_rxga_report_btn);
        waitToast("Report has send");
        // The send records SBM1's designation.
        assertEquals("SBM", Store.table("report_sends").get(0).get("designation"));
    }

    @Test
    public void teamRxGaReportTakesThePickedDates() throws Exception {
        String activity = storeCamp();
        // An Rx of 20 for D102 dated one month back counts only once the from-date reaches that
        // far back: 100.25 + 20 = 120.25.
        store("rx", "rxvalues.php", "positioncode=SBO1&drid=D102&date=" + today(1) + "&rxvalue=20&type=AR&activity_id=1&request=saveRx");
        open("SBM1", new PatientsScreenDet());
        pickDate(R.id.from_date_rl, today(1));
        pick(R.id.activity_spinner, activity);
        assertEquals("Sanjay Rao|3|1|120.25|40.5", rows(R.id.mListViewDet).get(1));

        // On a team's screen opened over the first one, the dates picked are that screen's own.
        open("RSM1", new PatientsScreenDet());
        pick(R.id.activity_spinner, activity);
        rows(R.id.mListViewDet);
        tapRow(R.id.mListViewDet, 1);
        // A period from three to two months back holds none of the Rx or POB records, which are
        // dated today or one month back, so both columns drop to 0.0.
        pickDate(R.id.from_date_rl, today(3));
        pickDate(R.id.todate_rl, today(2));
        pick(R.id.activity_spinner, activity);
        waitFor(() -> rows(R.id.mListViewDet).get(1).equals("Sanjay Rao|3|3|0.0|0.0"));
    }

    /** The connection drops after the screen's request starts and before it is sent: the screen says so. */
    private void tellsOfTheConnectionLost(String code, Fragment screen) throws Exception {
        // An empty fragment gets main running with nothing to load before the network is dropped,
        // so only the screen put in afterwards meets the lost connection.
        open(code, new Fragment());
        dropNetworkBeforeBackgroundStep();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.frame, screen).commit();
        waitFor(() -> ShadowToast.showedToast("Check Internet Connection"));
    }

    @Test
    public void nsmPobReportTellsOfAConnectionLost() throws Exception {
        tellsOfTheConnectionLost("NSM1", new NSMReports());
    }

    @Test
    public void rsmPobReportTellsOfAConnectionLost() throws Exception {
        tellsOfTheConnectionLost("RSM1", new RSMReports());
    }

    @Test
    public void sbmPobReportTellsOfAConnectionLost() throws Exception {
        tellsOfTheConnectionLost("SBM1", new SBMReports());
    }

    @Test
    public void myTeamRxTellsOfAConnectionLost() throws Exception {
        tellsOfTheConnectionLost("SBM1", new MyTeamRx());
    }

    @Test
    public void officersDoctorsTellOfAConnectionLost() throws Exception {
        tellsOfTheConnectionLost("SBM1", DoctorsList.newInstance("SBO1", "SBO", "Sanjay Rao", "Nashik"));
    }

    @Test
    public void myActivitiesTellsOfAConnectionLost() throws Exception {
        tellsOfTheConnectionLost("SBM1", new SBM_RSM_MyActivities());
    }

    @Test
    public void officersBrandDaysTellOfAConnectionLost() throws Exception {
        tellsOfTheConnectionLost("SBM1", SBM_RSM_MyActivitiesContent.newInstance("SBO1", "SBO", "Sanjay Rao", "Nashik",
                brandDay().getString("Id"), brandDay().getString("Activity_Name"), today(0), today(0)));
    }

    @Test
    public void officersVisitsTellOfAConnectionLost() throws Exception {
        loggedInAs("SBM1");
        dropNetworkBeforeBackgroundStep();
        // The visits activity is built straight from an intent carrying the officer's code and
        // designation.
        Robolectric.buildActivity(SBOClinicDetailsFromEmployeesList.class, new android.content.Intent()
                .putExtra("positionCode", "SBO1").putExtra("desc", "SBO")).setup();
        waitFor(() -> ShadowToast.showedToast("Check Internet Connection"));
    }

    /** The screen is left once its request is out (the answer waits on the main thread); the answer is let go. */
    private void leftBeforeTheAnswer(String code, Fragment screen, String activity) throws Exception {
        List<Runnable> held = new ArrayList<>();
        // AsyncTask work is added to held instead of being run, so the screen's request stays
        // unsent until the list is run by hand.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        open(code, screen);
        if (activity != null) pick(R.id.activity_spinner, activity);
        // Running the held steps on the test thread completes the requests without idling, so
        // their answers are delivered only after the screen is gone.
        held.forEach(Runnable::run);
        main.onBackPressed();
        shadowOf(getMainLooper()).idle();
        // Home back in the frame shows the screen was left and its late answer did not disturb the
        // activity.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof Home);
    }

    @Test
    public void pobReportLeftBeforeItsAnswer() throws Exception {
        leftBeforeTheAnswer("NSM1", new NSMReports(), null);
    }

    @Test
    public void rsmPobReportLeftBeforeItsAnswer() throws Exception {
        leftBeforeTheAnswer("RSM1", new RSMReports(), null);
    }

    @Test
    public void sbmPobReportLeftBeforeItsAnswer() throws Exception {
        leftBeforeTheAnswer("SBM1", new SBMReports(), null);
    }

    @Test
    public void myTeamRxLeftBeforeItsAnswer() throws Exception {
        leftBeforeTheAnswer("SBM1", new MyTeamRx(), null);
    }

    @Test
    public void officersDoctorsLeftBeforeTheirAnswer() throws Exception {
        leftBeforeTheAnswer("SBM1", DoctorsList.newInstance("SBO1", "SBO", "Sanjay Rao", "Nashik"), null);
    }

    @Test
    public void myActivitiesLeftBeforeTheirAnswer() throws Exception {
        leftBeforeTheAnswer("SBM1", new SBM_RSM_MyActivities(), null);
    }

    @Test
    public void officersBrandDaysLeftBeforeTheirAnswer() throws Exception {
        leftBeforeTheAnswer("SBM1", SBM_RSM_MyActivitiesContent.newInstance("SBO1", "SBO", "Sanjay Rao", "Nashik",
                brandDay().getString("Id"), brandDay().getString("Activity_Name"), today(0), today(0)), null);
    }

    @Test
    public void teamRxGaReportLeftBeforeItsAnswer() throws Exception {
        leftBeforeTheAnswer("SBM1", new PatientsScreenDet(), storeCamp());
    }
}
