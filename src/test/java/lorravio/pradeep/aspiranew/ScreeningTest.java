package lorravio.pradeep.aspiranew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import backendstub.Form;
import backendstub.Store;
import lorravio.pradeep.aspiranew.helperclasses.DatabaseAdapter;

/** Jobs 10 to 14 and 21: RCAT, Asthma and COPD screenings, Rx value, clinic POB and the sync. */
public class ScreeningTest extends AppTest {

    private static final String PRINTER = "00:11:22:33:AA:BB";
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void printerAndUser() throws Exception {
        loggedInAs("SBO1");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice(PRINTER);
        shadowOf(printer).setName("Printer");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
    }

    /** The extras RxGaHome starts a screening with. */
    private Intent fromRxGaHome(Class<?> screen, String type) {
        return new Intent(app, screen).putExtra("doctorId", "D101").putExtra("doctorName", "Dr Anil Kulkarni")
                .putExtra("DRSpeciality", "Chest Physician").putExtra("ACTIVITY_ID", "1").putExtra("TYPE", type)
                .putExtra("SkuNamesArray", new String[]{"Emlukast-FX", "Clamp 625"})
                .putExtra("PTSArray", new String[]{"120.5", "210.0"});
    }

    private void offline() {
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
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
        final InputStream sink = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PRINTER)
                .createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();
        final ByteArrayOutputStream slip = new ByteArrayOutputStream();
        Thread reader = new Thread(() -> {
            try {
                for (int b; (b = sink.read()) != -1; ) slip.write(b);
            } catch (Exception ignored) {
            }
        });
        reader.start();
        click(screen, printView);
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        Activity list = Robolectric.buildActivity(DeviceListActivity.class, pick.intent).setup().get();
        shadowOf((ListView) list.findViewById(R.id.paired_devices)).performItemClick(0);
        assertTrue(list.isFinishing());
        shadowOf(screen).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        reader.join(5000);
        return slip.toString("UTF-8");
    }

    private static List<Form> waitForRows(String table, int count) throws Exception {
        waitFor(() -> Store.table(table).size() >= count);
        return Store.table(table);
    }

    @Test
    public void rcatPrintsSendsAndClears() throws Exception {
        RCATActivity rcat = Robolectric.buildActivity(RCATActivity.class, fromRxGaHome(RCATActivity.class, "AR")).setup().get();
        type(rcat, R.id.copd_mobileNoEdt, "9800000001");
        type(rcat, R.id.ageEdt, "34");
        click(rcat, R.id.one_radioButton3, R.id.two_sometimes, R.id.three_sometimes, R.id.four_somewhat, R.id.five_sometimes, R.id.six_Sometimes);
        assertEquals("18", text(rcat, R.id.scoreTxt));
        String slip = print(rcat, R.id.print_tnss);
        assertTrue(slip, slip.contains("Dr. Dr Anil Kulkarni") && slip.contains("Registration No :  1\n"));
        assertTrue(slip, slip.contains("SCORE           :18\n") && slip.contains(":May be at risk from Allergic Rhinitis\n"));
        Form row = waitForRows("screenings", 1).get(0);
        assertEquals("RCAT|SBO1|D101|1|18|Sometimes|Somewhat", String.join("|", row.get("request"), row.get("mrId"),
                row.get("doctorId"), row.get("activity_id"), row.get("score"), row.get("one"), row.get("six")));
        waitFor(() -> text(rcat, R.id.ageEdt).isEmpty());
        assertEquals(1, ((ViewGroup) rcat.findViewById(R.id.rcat_cicles_layout)).getChildCount());
    }
}
