/*
 * Opens the officer's camps report from MainActivity's menu and checks its rows, built from
 * screenings, POB forms and Rx values in the backend stub. fromMenu and row are shared helpers.
 * row renders a list row and joins its doctor, due, PS, type and POB texts, each followed by a
 * bar. The start session button leads to SelectDoctor or RxGaHome depending on the officer, and a
 * lost connection shows two toasts.
 */
package lorravio.pradeep.aspiranew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import lorravio.pradeep.aspiranew.helperclasses.DatabaseAdapter;
import lorravio.pradeep.aspiranew.services.PushUnsynchData;

/** Job 16: the officer's camps visit report, from the main menu. */
public class SBOClinicsReportTest extends AppTest {

    static MainActivity fromMenu(int item) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(item);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        StringBuilder text = new StringBuilder();
        for (int id : new int[]{R.id.item_sboreport_doctor_name, R.id.item_sboreport_due, R.id.item_sboreport_due_ps,
                R.id.item_sboreport_type, R.id.item_sboreport_pob}) {
            text.append(((TextView) row.findViewById(id)).getText()).append('|');
        }
        return text.toString();
    }

    @Test
    public void listsStoredVisitsAndStartsSessionByCampDate() throws Exception {
        loggedInAs("SBO1");
        RxGaHomeTest.stored("screenings", "health_question.php", "request=RCAT&mrId=SBO1&doctorId=D101&activity_id=1");
        RxGaHomeTest.stored("screenings", "health_question.php", "request=RCAT&mrId=SBO1&doctorId=D101&activity_id=1");
        RxGaHomeTest.stored("screenings", "health_question.php", "request=ASTHAMA&mrId=SBO1&doctorId=D102&activity_id=");
        // Two patients given the same Rx (Clamp 625 x 2), stored offline and synced: both count.
        DatabaseAdapter db = new DatabaseAdapter(RuntimeEnvironment.getApplication());
        // Each pass queues one local Rx value of 420.0. pushData sends them, and waiting for a
        // zero count ensures both reached the stub before the report asks.
        for (int i = 0; i < 2; i++) db.insertRXVALUEData("SBO1", "D101", new SimpleDateFormat("dd-MM-yyyy").format(new Date()), "420.0", "AR",
                "saveRx", "Clamp 625", "2", "https://rx-portal.example/app/mobilewebservices/rxvalues.php", null, null, "1");
        new PushUnsynchData(RuntimeEnvironment.getApplication()).pushData();
        waitFor(() -> db.RxValueCount() == 0);
        RxGaHomeTest.stored("clinic_pob", "printPOB.php", "positioncode=SBO1&drid=D101&pobvalue=40.6&type=AR&activity_id=1");
        MainActivity main = fromMenu(R.id.action_camps_report);
        assertEquals("Camps Report", main.getTitle().toString());
        final ListView list = (ListView) main.findViewById(R.id.mListViewDet);
        // Three rows: a header and one per doctor.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Two Rx values of 420.0 sum to 840, two RCAT screenings give 2, and the POB of 40.6 shows
        // as 40, without its fraction.
        assertEquals("Dr Anil Kulkarni|840|2|AR|40|", row(list, 1));
        // The screening stored with an empty activity_id is still listed, typed Asthma.
        assertEquals("Dr Bina Joshi|0|1|Asthma|0|", row(list, 2));
        // SBO1's camps started on 2026-01-01: a session starts at SelectDoctor.
        main.findViewById(R.id.startSessionBtn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof SelectDoctor);
    }

    @Test
    public void beforeCampStartOpensRxGaHome() throws Exception {
        loggedInAs("SBO2");
        MainActivity main = fromMenu(R.id.action_camps_report);
        final TextView noData = (TextView) main.findViewById(R.id.mNoData);
        // SBO2 has no report data, which shows as mNoData turning visible.
        waitFor(() -> noData.getVisibility() == View.VISIBLE);
        main.findViewById(R.id.startSessionBtn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof RxGaHome);
    }

    @Test
    public void connectionLostBeforeTheReportIsAskedIsTold() throws Exception {
        loggedInAs("SBO1");
        dropNetworkBeforeBackgroundStep();
        fromMenu(R.id.action_camps_report);
        // Both toasts must appear, the connection notice and the retry message.
        waitFor(() -> ShadowToast.showedToast("Check Internet Connection") && ShadowToast.showedToast("Sorry try again "));
    }
}
