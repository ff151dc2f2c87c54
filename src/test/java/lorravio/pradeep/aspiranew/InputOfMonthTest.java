/*
 * Opens the month's inputs from Home, picks a row, and checks the content screen's text, its
 * loaded picture, the Submit button's visibility after a touch and a click, and the feedback form
 * the backend receives. A second case drops the network before sending and expects a toast.
 */
package lorravio.pradeep.aspiranew;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backendstub.Form;
import backendstub.Store;

/** Job 5: the month's inputs, one input's picture, feedback sent. */
public class InputOfMonthTest extends HomeTestBase {

    @Test
    public void inputShowsItsPictureAndTakesFeedback() throws Exception {
        home("SBO1");
        click(R.id.myiom);
        final ListView list = (ListView) view(R.id.inputs_list);
        // The list fills after the click, so the test waits for the count rather than reading it
        // at once.
        waitFor(() -> list.getCount() == 2);
        assertEquals("Clamp 625 prescribing card", list.getItemAtPosition(1));
        // Position 1 is the second row, whose item text was just asserted; the null view and id 1
        // are what the list's item-click listener receives.
        list.performItemClick(null, 1, 1);
        waitForShown(InputFMContent.class);
        assertEquals("Leave the card with chemists near the clinic after each Clamp Day.", text(R.id.inputFM_text));
        // The stand-in's 64 px wide picture, not the 48 px placeholder or error image (also bitmaps).
        waitFor(() -> { idle(); return ((TouchImageView) view(R.id.inputFM_image)).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((TouchImageView) view(R.id.inputFM_image)).getDrawable()).getBitmap().getWidth() == 64; });

        // Nothing holds focus yet: a touch on the picture hides Submit, the feedback box shows it again.
        view(R.id.inputFM_image).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.GONE, view(R.id.inputFM_submit).getVisibility());
        click(R.id.inputFM_feedback);
        assertEquals(View.VISIBLE, view(R.id.inputFM_submit).getVisibility());
        ((TextView) view(R.id.inputFM_feedback)).setText("Chemists asked for more cards");
        click(R.id.inputFM_submit);
        waitForToast("Sent successfully");
        waitForShown(Home.class);
        // The first form in the table is the one this send posted; Id 8 goes with the row picked
        // at position 1.
        Form sent = Store.table("input_feedback").get(0);
        assertEquals("SBO1", sent.get("PositionCode"));
        assertEquals("8", sent.get("Id"));
        assertEquals("Chemists asked for more cards", sent.get("feedback"));
    }

    @Test
    public void feedbackTellsOfAConnectionLostBeforeItIsSent() throws Exception {
        home("SBO1");
        click(R.id.myiom);
        final ListView list = (ListView) view(R.id.inputs_list);
        waitFor(() -> list.getCount() == 2);
        list.performItemClick(null, 0, 0);
        waitForShown(InputFMContent.class);
        ((TextView) view(R.id.inputFM_feedback)).setText("Doctors liked the panel");
        // The network is dropped after the text is typed and before Submit, so the send starts and
        // then finds no connection.
        dropNetworkBeforeBackgroundStep();
        click(R.id.inputFM_submit);
        // showedToast checks every toast shown in the test, not only the latest.
        waitFor(() -> ShadowToast.showedToast("Check Internet Connection"));
    }
}
