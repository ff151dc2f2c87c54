/*
 * Runs the screening screens against a bonded Bluetooth printer set up before each test. Each
 * screen is built with the extras RxGaHome passes and its form is filled. print clicks the print
 * view, picks the printer in DeviceListActivity, feeds the result back and captures the slip's
 * bytes. Sent forms land in the backend stub's tables, while failures leave rows in
 * DatabaseAdapter's local tables, which PushUnsynchData or SynchIntentService later send and
 * delete. linkDrops, serverDown and offline switch off the printer link, the request queue or the
 * network before a print. Further tests follow a screened patient into RxValue and the clinic POB
 * screen.
 */
package lorravio.pradeep.aspiranew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import backendstub.Form;
import backendstub.Store;
import lorravio.pradeep.aspiranew.helperclasses.DatabaseAdapter;

/** Jobs 10 to 14 and 21: RCAT, Asthma and COPD screenings, Rx value, clinic POB and the sync. */
public class ScreeningTest extends AppTest {

    private static final String PRINTER = "00:11:22:33:AA:BB";
    private final Context app = RuntimeEnvironment.getApplication();
    /** Whether the printer drops the link before the slip is written. */
    private boolean linkDrops;

    @Before
    public void printerAndUser() throws Exception {
        loggedInAs("SBO1");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The bonded set holds only this device, so item 0 of DeviceListActivity's paired list is
        // the printer every print picks.
        BluetoothDevice printer = adapter.getRemoteDevice(PRINTER);
        shadowOf(printer).setName("Printer");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
    }

    /** The extras RxGaHome starts a screening with. */
    private Intent fromRxGaHome(Class<?> screen, String type) {
        // Two brands with their prices; Clamp 625 at 210.0 is the one that the Rx and POB totals
        // below use.
        return new Intent(app, screen).putExtra("doctorId", "D101").putExtra("doctorName", "Dr Anil Kulkarni")
                .putExtra("DRSpeciality", "Chest Physician").putExtra("ACTIVITY_ID", "1").putExtra("TYPE", type)
                .putExtra("SkuNamesArray", new String[]{"Emlukast-FX", "Clamp 625"})
                .putExtra("PTSArray", new String[]{"120.5", "210.0"});
    }

    private void offline() {
        // With no active network, the COPD form is stored locally instead of sent, as the offline
        // test checks.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int... ids) {
        for (int id : ids) a.findViewById(id).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks the print view, picks the bonded printer in DeviceListActivity and returns the slip's bytes. */
    private String print(Activity screen, int printView) throws Exception {
        // Clearing the shadow's shared socket gives this print a new one whose sink can be read.
        // Later createRfcommSocketToServiceRecord calls return that same socket, which
        // printerSocket relies on.
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
        final InputStream sink = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PRINTER)
                .createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        final ByteArrayOutputStream slip = new ByteArrayOutputStream();
        Thread reader = new Thread(() -> {
            try {
                // Copies each byte the app writes until the stream ends, and any error just ends
                // the copy.
                for (int b; (b = sink.read()) != -1; ) slip.write(b);
            } catch (Exception ignored) {
            }
        });
        // Closing the sink before reading makes the link act as dropped for this print.
        if (linkDrops) sink.close();
        reader.start();
        click(screen, printView);
        // The print view starts DeviceListActivity for a result; it is built with that intent, its
        // first paired device is clicked, and it must finish on the pick.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        Activity list = Robolectric.buildActivity(DeviceListActivity.class, pick.intent).setup().get();
        shadowOf((ListView) list.findViewById(R.id.paired_devices)).performItemClick(0);
        assertTrue(list.isFinishing());
        // Delivering the picker's result makes the screen connect and write the slip.
        shadowOf(screen).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // The wait is bounded, so a slip that never ends cannot hang the test.
        reader.join(5000);
        return slip.toString("UTF-8");
    }

    /** The backend cannot be reached: every request fails as on a lost connection. */
    private static void serverDown() {
        // Every request this queue runs throws NoConnectionError, so the app sees a connection
        // failure each time; the queue must be started for its dispatchers to run.
        com.android.volley.RequestQueue down = new com.android.volley.RequestQueue(new com.android.volley.toolbox.NoCache(),
                request -> { throw new com.android.volley.NoConnectionError(); });
        down.start();
        // The app's queue field is swapped by reflection, so all later requests in the test go to
        // the failing queue.
        ReflectionHelpers.setField(BaseApplication.getInstance(), "mRequestQueue", down);
    }

    /** The printer drops the link and the server is down: the dialogs go and the record is stored. */
    private void printFailsAndIsKept(Activity screen, int printView, Callable<Boolean> stored) throws Exception {
        serverDown();
        linkDrops = true;
        // Clearing earlier toasts makes the check below about this print only.
        ShadowToast.reset();
        print(screen, printView);
        waitFor(stored);
        assertTrue(ShadowToast.showedToast("Unable to serve you now"));
        // Every dialog shown so far must be closed, so neither the connect nor the send dialog is
        // left up.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing());
        linkDrops = false;
        // The flag is reset first, and the socket must have been closed after the failure.
        assertFalse(printerSocket().isConnected());
    }

    private static android.bluetooth.BluetoothSocket printerSocket() throws Exception {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PRINTER).createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    private static List<Form> waitForRows(String table, int count) throws Exception {
        // Sends complete off the main thread, so the table is polled until at least count rows
        // have arrived.
        waitFor(() -> Store.table(table).size() >= count);
        return Store.table(table);
    }

    @Test
    public void rcatPrintsSendsAndClears() throws Exception {
        RCATActivity rcat = Robolectric.buildActivity(RCATActivity.class, fromRxGaHome(RCATActivity.class, "AR")).setup().get();
        type(rcat, R.id.copd_mobileNoEdt, "9800000001");
        type(rcat, R.id.ageEdt, "34");
        click(rcat, R.id.one_radioButton3, R.id.two_sometimes, R.id.three_sometimes, R.id.four_somewhat, R.id.five_sometimes, R.id.six_Sometimes);
        // The six answers picked give a score of 18, shown before any print.
        assertEquals("18", text(rcat, R.id.scoreTxt));
        String slip = print(rcat, R.id.print_tnss);
        // The first patient of the session has registration number 1.
        assertTrue(slip, slip.contains("Dr. Dr Anil Kulkarni") && slip.contains("Registration No :  1\n"));
        assertTrue(slip, slip.contains("SCORE           :18\n") && slip.contains(":May be at risk from Allergic Rhinitis\n"));
        Form row = waitForRows("screenings", 1).get(0);
        // Answers are sent as their labels, Sometimes for the first question and Somewhat for the
        // sixth.
        assertEquals("RCAT|SBO1|D101|1|18|Sometimes|Somewhat", String.join("|", row.get("request"), row.get("mrId"),
                row.get("doctorId"), row.get("activity_id"), row.get("score"), row.get("one"), row.get("six")));
        // After a print and send succeed, the form clears and one circle is added for the patient.
        waitFor(() -> text(rcat, R.id.ageEdt).isEmpty());
        assertEquals(1, ((ViewGroup) rcat.findViewById(R.id.rcat_cicles_layout)).getChildCount());
    }

    @Test
    public void rcatWorstAnswersReadSevereAndACancelledPickCountsNoPatient() throws Exception {
        RCATActivity rcat = Robolectric.buildActivity(RCATActivity.class, fromRxGaHome(RCATActivity.class, "AR")).setup().get();
        type(rcat, R.id.copd_mobileNoEdt, "9800000002");
        type(rcat, R.id.ageEdt, "52");
        click(rcat, R.id.one_radioButton5, R.id.two_extremelyoften, R.id.three_extremelyoften, R.id.four_allthetime, R.id.five_extremelyoften, R.id.six_not_atall);
        assertEquals("6 Severe Allergic Rhinitis", text(rcat, R.id.scoreTxt) + " " + text(rcat, R.id.resultTxt));
        click(rcat, R.id.print_tnss);
        // The first pick is cancelled, and the next print still shows registration 1, so a
        // cancelled pick counts no patient.
        shadowOf(rcat).receiveResult(shadowOf(rcat).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        String slip = print(rcat, R.id.print_tnss);
        assertTrue(slip, slip.contains("Registration No :  1\n"));
        waitForRows("screenings", 1);
    }

    @Test
    public void aFailedPrintAndSendCloseTheDialogsAndKeepTheRecord() throws Exception {
        DatabaseAdapter db = new DatabaseAdapter(app);
        RCATActivity rcat = Robolectric.buildActivity(RCATActivity.class, fromRxGaHome(RCATActivity.class, "AR")).setup().get();
        type(rcat, R.id.copd_mobileNoEdt, "9800000003");
        type(rcat, R.id.ageEdt, "30");
        click(rcat, R.id.one_radioButton3, R.id.two_sometimes, R.id.three_sometimes, R.id.four_somewhat, R.id.five_sometimes, R.id.six_Sometimes);
        // Each of the three screens fails its print while the server is down and keeps one local
        // row.
        printFailsAndIsKept(rcat, R.id.print_tnss, () -> db.rcatCount() == 1);
        printFailsAndIsKept(asthmaForm(), R.id.print_Asthama_test, () -> db.astamaFragCount() == 1);
        printFailsAndIsKept(copdForm(), R.id.print_copd, () -> db.copdFragCount() == 1);
        linkDrops = true;
        // The server stays down from the calls above, and the older COPD screen's row adds to the
        // same COPD count, making it 2.
        print(olderCopdForm(), R.id.print_copd);
        // Its slip is written on a thread of its own, after the connect dialog goes.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && !printerSocket().isConnected() && db.copdFragCount() == 2);
    }

    private static void answer(Activity a, int group, int button) {
        ((ViewGroup) a.findViewById(group)).getChildAt(button).performClick();
    }

    /** An Asthma session opened from RxGaHome with its form filled (one yes, FEV values). */
    private AsthmaCopdMain asthmaForm() {
        AsthmaCopdMain main = Robolectric.buildActivity(AsthmaCopdMain.class, fromRxGaHome(AsthmaCopdMain.class, "Asthma")).setup().get();
        type(main, R.id.ageEdt, "41");
        type(main, R.id.weightEdt, "70");
        type(main, R.id.heightEdt, "170");
        type(main, R.id.fev6Edt, "2.9");
        type(main, R.id.fev1Edt, "2.2");
        type(main, R.id.fev1_fevEdt, "76");
        answer(main, R.id.radioSex, 1);
        answer(main, R.id.radioVisitType, 0);
        answer(main, R.id.asthma_q1rg, 0);
        for (int q : new int[]{R.id.asthma_q2rg, R.id.asthma_q3rg, R.id.asthma_q4rg}) answer(main, q, 1);
        return main;
    }

    /** The same session with that patient screened online. */
    private AsthmaCopdMain asthmaPatient() throws Exception {
        AsthmaCopdMain main = asthmaForm();
        String slip = print(main, R.id.print_Asthama_test);
        assertTrue(slip, slip.contains("Registration No :  1\n") && slip.contains("Partly controlled"));
        return main;
    }

    @Test
    public void asthmaPrintsSendsClearsAndReprintsOnly() throws Exception {
        AsthmaCopdMain main = asthmaPatient();
        Form row = waitForRows("screenings", 1).get(0);
        // One answer at position 0 and three at position 1 give 1 yes and 3 no; no mobile was
        // typed, so NA is sent.
        assertEquals("ASTHAMA|SBO1|D101|1|41|Female|1|3|Yes|NA", String.join("|", row.get("request"), row.get("mrId"), row.get("doctorId"),
                row.get("activity_id"), row.get("age"), row.get("gender"), row.get("totalNoofyes"), row.get("totalNoofNo"), row.get("one"), row.get("mobileNo")));
        waitFor(() -> text(main, R.id.ageEdt).isEmpty());
        ViewGroup circles = (ViewGroup) main.findViewById(R.id.asthma_copd_circles);
        assertEquals(1, circles.getChildCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iamge_reprint098).getVisibility());
        // A reprint prints the slip again but neither sends the (now empty) form nor adds a patient.
        String again = print(main, R.id.iamge_reprint098);
        assertTrue(again, again.contains("Registration No :  1\n"));
        // It carries the first patient's answers, though the form was cleared after the print.
        assertTrue(again, again.contains("Ans) Yes\n") && again.split("Ans\\) No\n").length == 4);
        assertEquals(1, circles.getChildCount());
        // The pause and the idle give any send from the reprint time to land before the table is
        // checked for one row.
        Thread.sleep(1000);
        shadowOf(main.getMainLooper()).idle();
        assertEquals(1, Store.table("screenings").size());
    }

    @Test
    public void clearedAsthmaFormAsksForTheFirstAnswerAgain() throws Exception {
        AsthmaCopdMain main = asthmaPatient();
        waitFor(() -> text(main, R.id.ageEdt).isEmpty());
        type(main, R.id.ageEdt, "61");
        type(main, R.id.weightEdt, "58");
        type(main, R.id.heightEdt, "160");
        answer(main, R.id.radioSex, 1);
        answer(main, R.id.radioVisitType, 0);
        click(main, R.id.print_Asthama_test);
        // The cleared form no longer holds the first answer, so print asks for it again.
        assertEquals("Please Select First Question Answer",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // Answered, without FEV values: the first patient's are not printed.
        for (int q : new int[]{R.id.asthma_q1rg, R.id.asthma_q2rg, R.id.asthma_q3rg, R.id.asthma_q4rg}) answer(main, q, 1);
        String slip = print(main, R.id.print_Asthama_test);
        // The second patient gets registration 2, and with no FEV values typed the slip has no
        // FEV6 section.
        assertTrue(slip, slip.contains("Registration No :  2\n") && !slip.contains("FEV6"));
        waitForRows("screenings", 2);
    }

    /** A COPD session with its form filled: three yes (age 45 answers the fourth) and FEV values. */
    private AsthmaCopdMain copdForm() {
        AsthmaCopdMain main = Robolectric.buildActivity(AsthmaCopdMain.class, fromRxGaHome(AsthmaCopdMain.class, "COPD")).setup().get();
        type(main, R.id.copd_ageEdt, "45");
        type(main, R.id.copd_weightEdt, "72");
        type(main, R.id.copd_heightEdt, "168");
        type(main, R.id.cope_fev6Edt, "2.1");
        type(main, R.id.copd_fev1Edt, "1.6");
        type(main, R.id.copd_fev1_fevEdt, "71");
        answer(main, R.id.copd_radioSex, 0);
        answer(main, R.id.copd_radioVisitType, 0);
        answer(main, R.id.copd_q1rg, 0);
        answer(main, R.id.copd_q2rg, 0);
        for (int q : new int[]{R.id.copdd_q3rg, R.id.copd_q5rg}) answer(main, q, 1);
        return main;
    }

    @Test
    public void copdWithThreeYesPrintsItsFevValues() throws Exception {
        String slip = print(copdForm(), R.id.print_copd);
        assertTrue(slip, slip.contains("Total No. of YES           :3\n") && slip.contains("Might Have COPD")
                && slip.contains("FEV6") && slip.contains("  2.1         1.6           71\n"));
        waitForRows("screenings", 1);
    }

    @Test
    public void olderAsthmaScreenStartsTheNextPatientClean() throws Exception {
        AsthmaActivity a = Robolectric.buildActivity(AsthmaActivity.class, fromRxGaHome(AsthmaActivity.class, "Asthma")).setup().get();
        // Each entry gives the age, the value for all three FEV fields, and the radio position for
        // sex and visit type; the second patient has no FEV values.
        for (String[] p : new String[][]{{"41", "2.9", "1"}, {"63", "", "0"}}) {
            type(a, R.id.ageEdt, p[0]);
            type(a, R.id.copd_weightEdt, "70");
            type(a, R.id.heightEdt, "170");
            type(a, R.id.fev6Edt, p[1]);
            type(a, R.id.fev1Edt, p[1]);
            type(a, R.id.fev1_fevEdt, p[1]);
            answer(a, R.id.radioSex, Integer.parseInt(p[2]));
            answer(a, R.id.radioVisitType, Integer.parseInt(p[2]));
            if (p[1].isEmpty()) {
                click(a, R.id.print_Asthama_test);
                assertEquals("Please Select First Question Answer",
                        ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
            }
            for (int q : new int[]{R.id.asthma_q1rg, R.id.asthma_q2rg, R.id.asthma_q3rg, R.id.asthma_q4rg}) answer(a, q, 1);
            String slip = print(a, R.id.print_Asthama_test);
            // The FEV6 section appears only when FEV values were typed.
            assertEquals(slip, p[1].isEmpty(), !slip.contains("FEV6"));
            waitFor(() -> text(a, R.id.ageEdt).isEmpty());
        }
        Form second = Store.table("screenings").get(1);
        // Position 0 gave the second patient Male and visit number 1.
        assertEquals("63|Male|1", String.join("|", second.get("age"), second.get("gender"), second.get("visitno")));
    }

    /** The older COPD screen with three yes (age 45 answers the fourth) and FEV values. */
    private Activity olderCopdForm() {
        Activity c = Robolectric.buildActivity(COPDActivity.class, fromRxGaHome(COPDActivity.class, "COPD")).setup().get();
        type(c, R.id.ageEdt, "45");
        type(c, R.id.copd_weightEdt, "72");
        type(c, R.id.heightEdt, "168");
        for (int id : new int[]{R.id.fev6Edt, R.id.fev1Edt, R.id.fev1_fevEdt}) type(c, id, "1.9");
        answer(c, R.id.radioSex, 0);
        answer(c, R.id.radioVisitType, 0);
        answer(c, R.id.q1rg, 0);
        answer(c, R.id.q2rg, 0);
        for (int q : new int[]{R.id.q3rg, R.id.q5rg}) answer(c, q, 1);
        return c;
    }

    @Test
    public void olderCopdScreenPrintsFevAndKeepsWhatTheServerMissed() throws Exception {
        // With every request failing, the older COPD screen still prints and keeps the record
        // locally.
        serverDown();
        String slip = print(olderCopdForm(), R.id.print_copd);
        assertTrue(slip, slip.contains("Registration No :  1\n") && slip.contains("Might Have COPD") && slip.contains("FEV6"));
        waitFor(() -> new DatabaseAdapter(app).copdFragCount() == 1);
    }

    @Test
    public void copdOfflineIsStoredThenSyncedWhenMainOpens() throws Exception {
        AsthmaCopdMain main = Robolectric.buildActivity(AsthmaCopdMain.class, fromRxGaHome(AsthmaCopdMain.class, "COPD")).setup().get();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // The current network is saved first so that it can be restored for the sync.
        offline();
        type(main, R.id.copd_ageEdt, "35");
        type(main, R.id.copd_weightEdt, "60");
        type(main, R.id.copd_heightEdt, "165");
        answer(main, R.id.copd_radioSex, 0);
        answer(main, R.id.copd_radioVisitType, 1);
        answer(main, R.id.copd_q1rg, 0);
        for (int q : new int[]{R.id.copd_q2rg, R.id.copdd_q3rg, R.id.copd_q5rg}) answer(main, q, 1);
        String slip = print(main, R.id.print_copd);
        // Age 35 answers the fourth question no, and with one yes the slip reads healthy.
        assertTrue(slip, slip.contains("4. Are you older than 40 years? \nAns) No") && slip.contains("You Are Healthy"));
        DatabaseAdapter db = new DatabaseAdapter(app);
        assertEquals(1, db.copdFragCount());
        // Offline, the record is stored locally and the form is not cleared, though the patient
        // still gets a circle.
        assertEquals("35", text(main, R.id.copd_ageEdt));
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.asthma_copd_circles)).getChildCount());

        shadowOf(cm).setActiveNetworkInfo(online);
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opening MainActivity with the network back starts a sync service, and the test runs that
        // intent through SynchIntentService itself.
        Intent sync = shadowOf(home).getNextStartedService();
        Robolectric.buildIntentService(lorravio.pradeep.aspiranew.services.SynchIntentService.class, sync).create().handleIntent();
        Form row = waitForRows("screenings", 1).get(0);
        // Visit type position 1 is sent as visitno 2, and with no mobile typed the sync sends N/A.
        assertEquals("COPD|1|2|No|N/A|You Are Healthy", String.join("|", row.get("request"), row.get("activity_id"),
                row.get("visitno"), row.get("four"), row.get("mobileNo"), row.get("impression")));
        // The synced row is deleted locally.
        waitFor(() -> db.copdFragCount() == 0);
    }

    /** Taps the patient's circle: it turns done and RxValue opens with the session's extras. */
    private Activity openRx(AsthmaCopdMain main) {
        ((ViewGroup) main.findViewById(R.id.asthma_copd_circles)).getChildAt(0).performClick();
        Intent rx = shadowOf(main).getNextStartedActivity();
        // TYPE and ACTIVITY_ID are passed on from the session's own extras.
        assertEquals("Asthma|1", rx.getStringExtra("TYPE") + "|" + rx.getStringExtra("ACTIVITY_ID"));
        return Robolectric.buildActivity(RxValue.class, rx).setup().get();
    }

    private static void orderLine(Activity a, int qty) {
        ((android.widget.Spinner) a.findViewById(R.id.sku1_rcpa)).setSelection(1);
        shadowOf(a.getMainLooper()).idle();
        type(a, R.id.qty1_rcpa, String.valueOf(qty));
    }

    @Test
    public void rxValueOfAScreenedPatientIsSent() throws Exception {
        Activity rx = openRx(asthmaPatient());
        orderLine(rx, 2);
        // 210.0 times 2 gives 420.0.
        assertEquals("420.0", text(rx, R.id.rcpa_total));
        click(rx, R.id.saverx_btn);
        Form row = waitForRows("rx", 1).get(0);
        assertEquals("SBO1|D101|420.0|Asthma|1|Clamp 625|2", String.join("|", row.get("positioncode"), row.get("drid"),
                row.get("rxvalue"), row.get("type"), row.get("activity_id"), row.get("skuname[0]"), row.get("skuqty[0]")));
        waitFor(rx::isFinishing);
    }

    @Test
    public void pobOpensOnceEveryRxIsDoneAndIsStoredOffline() throws Exception {
        AsthmaCopdMain main = asthmaPatient();
        View pob = main.findViewById(R.id.asthma_copd_pob);
        // The POB section stays hidden until the screened patient's Rx has been opened, after
        // which it shows.
        assertEquals(View.GONE, pob.getVisibility());
        openRx(main);
        assertEquals(View.VISIBLE, pob.getVisibility());
        click(main, R.id.asthma_copd_pob_btn);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // PScreened carries the number of patients screened, here one.
        assertEquals(1, intent.getIntExtra("PScreened", 0));
        Activity clinic = Robolectric.buildActivity(PoBClinic.class, intent).setup().get();
        assertEquals("1", text(clinic, R.id.nps_txt));
        offline();
        orderLine(clinic, 3);
        click(clinic, R.id.quetionsSkuSumbit);
        waitFor(clinic::isFinishing);
        DatabaseAdapter db = new DatabaseAdapter(app);
        assertEquals(1, db.pobClinicCount());
        // Stored offline, 210.0 times 3 gives 630.0, read from index 3 of the stored POB data.
        assertEquals("630.0", db.getPobData()[3]);
    }

    @Test
    public void syncSendsEveryStoredRowOnceAndDeletesIt() throws Exception {
        DatabaseAdapter db = new DatabaseAdapter(app);
        for (String mobile : new String[]{"9800000001", "9800000002"}) {
            // Two local RCAT rows, differing only in mobile number, wait to be pushed.
            db.insertRCATACTIVITYData("SBO1", "D101", mobile, "Male", "30", "NA", "18", "May be at risk from Allergic Rhinitis", "1",
                    "Often", "Often", "Often", "A lot", "Often", "Very", "", "RCAT", "https://clinic-portal.example/mobilewebservices/health_question.php", "1");
        }
        new lorravio.pradeep.aspiranew.services.PushUnsynchData(app).pushData();
        List<Form> rows = waitForRows("screenings", 2);
        // Each row arrives once, the later-inserted one first.
        assertEquals("9800000002 9800000001", rows.get(0).get("mobileNo") + " " + rows.get(1).get("mobileNo"));
        // Each sent row is deleted, leaving none.
        waitFor(() -> db.rcatCount() == 0);
    }
}
