/*
 * Walks the camp-doctors screen from the main menu. Once the activity spinner loads, picking an
 * activity fills the doctor list. The add dialog stores a new doctor only after an activity is
 * chosen, the inactive icon with its confirmation removes one, and submit moves the frame to
 * SelectDoctor. The stored names are read through UpdateDoctorsRxGaTest's names helper after each
 * change.
 */
package lorravio.pradeep.aspiranew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 17: the doctors of an activity, from the main menu: list, add, inactivate, then a camp. */
public class RxGaDoctorsActTest extends AppTest {

    @Test
    public void listsAddsInactivatesAndGoesToSelectDoctor() throws Exception {
        loggedInAs("SBO1");
        MainActivity main = SBOClinicsReportTest.fromMenu(R.id.action_camp_doctors);
        final Spinner activities = (Spinner) main.findViewById(R.id.activity_spinner);
        waitFor(() -> activities.getCount() == 4);
        activities.setSelection(1);
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.doctors_recycle);
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        main.findViewById(R.id.add_doctor_fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_doctor_name)).setText("Dr Gita Rao");
        ((EditText) dialog.findViewById(R.id.et_doctor_speciality)).setText("ENT");
        ((EditText) dialog.findViewById(R.id.et_doctor_town)).setText("Sinnar");
        dialog.findViewById(R.id.txt_ok).performClick();
        // OK without an activity picked in the dialog is refused with a toast and adds nothing.
        assertEquals("please select activity", ShadowToast.getTextOfLatestToast());
        ((Spinner) dialog.findViewById(R.id.spinner_activiy_id)).setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.txt_ok).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("[Dr Anil Kulkarni, Dr Bina Joshi, Dr Gita Rao]", UpdateDoctorsRxGaTest.names("SBO1", "11"));

        // The second visible row's inactive icon is used; once it is confirmed, the list falls
        // back to two and that doctor leaves the stored names.
        list.getChildAt(1).findViewById(R.id.inactive_img).performClick();
        UpdateDoctorsRxGaTest.confirm();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("[Dr Anil Kulkarni, Dr Gita Rao]", UpdateDoctorsRxGaTest.names("SBO1", "11"));

        main.findViewById(R.id.submit_doctors).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof SelectDoctor);
    }
}
