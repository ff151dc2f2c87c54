package lorravio.pradeep.aspiranew;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.util.UUID;

import backendstub.Form;
import backendstub.Store;

/** Job 15: SelectDoctor lists the doctors online and offline and starts a screening that is sent. */
public class SelectDoctorTest extends AppTest {

    /**
     * Waits until the spinner has an adapter holding exactly four entries, so callers read a fully
     * loaded list; the tests read positions 1 and 3 from it.
     */
    static Spinner doctors(MainActivity main) throws Exception {
        final Spinner spinner = (Spinner) main.findViewById(R.id.mDocNames);
        waitFor(() -> spinner.getAdapter() != null && spinner.getCount() == 4);
        return spinner;
    }

    @Test
    public void picksDoctorAndStartedScreeningReachesBackend() throws Exception {
        // SBO1 is the position code that the saved screening's mrId is later expected to equal.
        loggedInAs("SBO1");
        MainActivity main = RxGaHomeTest.show(new SelectDoctor());
        Spinner spinner = doctors(main);
        // Pressing next while the spinner is still on its first entry must raise a dialog with the
        // select-doctor prompt, read through UpdateDoctorsRxGaTest.message.
        main.findViewById(R.id.nextBtn).performClick();
        assertEquals("Please Select Doctor", UpdateDoctorsRxGaTest.message());
        spinner.setSelection(1);
        // The main looper is idled so that work queued by the selection has run before mDocId is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // D101 is the id expected for the doctor at position 1.
        assertEquals("D101", ((TextView) main.findViewById(R.id.mDocId)).getText().toString());
        main.findViewById(R.id.nextBtn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The second click shows a dialog, and its arRelay control is what starts the next
        // activity; the started intent is captured instead of being run.
        ShadowDialog.getLatestDialog().findViewById(R.id.arRelay).performClick();
        Intent start = shadowOf(main).getNextStartedActivity();

        // The RCAT screening it starts (location granted): answered, printed on the printer, sent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // Bluetooth is enabled on the shadow adapter so the printing step finds it on.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // bluetoothSocket is a static field of the shadow, so it is cleared through reflection
        // rather than keeping a value set by earlier work in the same JVM.
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
        // The socket for the same device address that is later returned as DeviceAddress is
        // created here to reach its output stream sink, which receives what the app writes when
        // printing.
        final InputStream sink = shadowOf(adapter.getRemoteDevice("00:11:22:33:AA:BB")
                .createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        // A background thread reads and discards the sink until end of stream, so the app's writes
        // have a reader; any exception ends the loop silently.
        new Thread(() -> {
            try {
                while (sink.read() != -1) ;
            } catch (Exception ignored) {
            }
        }).start();
        // The activity is built from the intent SelectDoctor started, so it gets the extras set
        // there rather than hand-made ones.
        Activity rcat = Robolectric.buildActivity(RCATActivity.class, start).setup().get();
        ((EditText) rcat.findViewById(R.id.copd_mobileNoEdt)).setText("9800000001");
        ((EditText) rcat.findViewById(R.id.ageEdt)).setText("34");
        // Clicks one answer per question and then the print control, which is expected to start a
        // device picker for a result.
        for (int id : new int[]{R.id.one_radioButton3, R.id.two_sometimes, R.id.three_sometimes, R.id.four_somewhat,
                R.id.five_sometimes, R.id.six_Sometimes, R.id.print_tnss}) rcat.findViewById(id).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(rcat).getNextStartedActivityForResult();
        // The pending for-result start is answered with RESULT_OK and a DeviceAddress extra
        // matching the socket created above.
        shadowOf(rcat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("DeviceAddress", "00:11:22:33:AA:BB"));
        // The upload is waited for by polling until exactly one row is in the screenings table.
        waitFor(() -> Store.table("screenings").size() == 1);
        Form screening = Store.table("screenings").get(0);
        // String.join gives "RCAT|SBO1|D101|", so activity_id must be the empty string; a null
        // value would join as "null".
        assertEquals("RCAT|SBO1|D101|", String.join("|", screening.get("request"), screening.get("mrId"),
                screening.get("doctorId"), screening.get("activity_id")));
    }

    @Test
    public void offlineListsDoctorsAndTheOneMedicineFromSQLite() throws Exception {
        loggedInAs("SBO1");
        // subList(1, 2) keeps only the element at index 1, so a single medicine name is expected
        // later.
        Store.brands = Store.brands.subList(1, 2);
        // The first show runs before the network is cleared so the data can be loaded; its screen
        // is discarded.
        doctors(RxGaHomeTest.show(new SelectDoctor()));
        Context app = RuntimeEnvironment.getApplication();
        // Clearing the active network info makes the second show take the offline path, which must
        // toast "No Internet Connection" and still fill four spinner entries.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = RxGaHomeTest.show(new SelectDoctor());
        Spinner spinner = doctors(main);
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertEquals("Dr Chetan Patil", spinner.getItemAtPosition(3));
        Object shown = main.getSupportFragmentManager().findFragmentById(R.id.frame);
        // mSkuNames is read by reflection from the fragment in R.id.frame and must hold only the
        // one brand kept above.
        assertEquals("[Clamp 625]", java.util.Arrays.toString((String[]) ReflectionHelpers.getField(shown, "mSkuNames")));
    }

    @Test
    public void connectionLostBeforeTheListIsAskedIsTold() throws Exception {
        loggedInAs("SBO1");
        dropNetworkBeforeBackgroundStep();
        RxGaHomeTest.show(new SelectDoctor());
        // showedToast checks every toast shown, not just the latest, so both messages pass even if
        // the second replaced the first.
        waitFor(() -> ShadowToast.showedToast("Check Internet Connection") && ShadowToast.showedToast("Sorry try again "));
    }
}
