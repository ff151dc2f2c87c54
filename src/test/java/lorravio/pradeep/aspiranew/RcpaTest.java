/*
 * Exercises the RCPA screen opened from MainActivity's menu as RSM1. start dismisses the doctors'
 * alert; open then picks a doctor through the autocomplete and sets a prescriber status. Rows are
 * added and filled before submit waits for Home and reads the first stored rcpa form. The tests
 * check the total shown and the fields sent, covering a cleared first qty, a store with one doctor
 * and one brand, a doctor typed by hand, and a lost connection before the SKUs load. start sets
 * the main field that every helper after it uses.
 */
package lorravio.pradeep.aspiranew;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import backendstub.Form;
import backendstub.Store;

/** Job 28: an RCPA entry made from the main menu and saved, with the rows and totals it sends. */
public class RcpaTest extends AppTest {

    private MainActivity main;

    /** Opens RCPA as RSM1 and dismisses the doctors' alert; returns the doctor field. */
    private AutoCompleteTextView start() throws Exception {
        loggedInAs("RSM1");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_rcpa);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        ShadowDialog.getLatestDialog().dismiss();
        return (AutoCompleteTextView) main.findViewById(R.id.doctor_rx);
    }

    /** Opens RCPA, picks a doctor from the filtered suggestions and the prescriber status. */
    private void open() throws Exception {
        final AutoCompleteTextView doctor = start();
        doctor.requestFocus();
        doctor.setText("Far");
        // Typing "Far" filters the suggestions, and the pick goes on only once the adapter holds
        // exactly that one doctor.
        waitFor(() -> doctor.getAdapter().getCount() == 1);
        // The drop-down must be shown and the looper drained before a list position can be
        // selected and completed.
        doctor.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        doctor.setListSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        doctor.performCompletion();
        select(R.id.priscribe_rx, 1);
    }

    private void select(int spinner, int position) {
        ((Spinner) main.findViewById(spinner)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int field, String text) {
        ((EditText) main.findViewById(field)).setText(text);
    }

    /** Adds a row, picks its SKU and types its qty (the row's views all carry the same number as id). */
    private void addRow(int sku, String qty) {
        main.findViewById(R.id.add_more_rcpa).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup rows = (ViewGroup) main.findViewById(R.id.addItemsRcpa);
        // The row just added is the last child of the rows container.
        View row = rows.getChildAt(rows.getChildCount() - 1);
        ((Spinner) find(row, Spinner.class, null)).setSelection(sku);
        // findViewById cannot tell a row's views apart, so find walks the row by class. The
        // empty-text match takes the first EditText that is still blank.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) find(row, EditText.class, "")).setText(qty);
    }

    /** The first view of the type in the row, with the given text when one is given. */
    private static View find(View view, Class<?> type, String text) {
        // A view matches on its class and, when text is given, on exactly that text. The
        // depth-first walk returns the first match or null.
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) return view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) return found;
        }
        return null;
    }

    private Form submit() throws Exception {
        main.findViewById(R.id.btn_submit_rx).performClick();
        // Submit is done once Home replaces the screen in the frame, and only then are the toast
        // and the first rcpa row read.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof Home);
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        return Store.table("rcpa").get(0);
    }

    @Test
    public void rcpaEntryIsSaved() throws Exception {
        open();
        addRow(2, "2");
        select(R.id.sku1_rcpa, 1);
        type(R.id.qty1_rcpa, "2");
        // Clamp 625 at 210.0 times 2 is 420.0, so the added row's two units make up the other
        // 691.5 of 1111.5.
        assertEquals("1111.5", ((TextView) main.findViewById(R.id.rcpa_total)).getText().toString());
        select(R.id.sku1_oneAdded, 3);
        type(R.id.qty1_oneAdded, "1");
        Form saved = submit();
        assertEquals("Dr Farah Khan", saved.get("drname"));
        assertEquals("D501", saved.get("drid"));
        assertEquals("Rxer", saved.get("priscribe"));
        assertEquals("1111.5", saved.get("pobvalue"));
        assertEquals(Arrays.asList("Clamp 625", "Aspira Inhaler"), saved.getAll("skuname[]"));
        assertEquals(Arrays.asList("2", "2"), saved.getAll("skuqty[]"));
        // The SKU picked in the sku1_oneAdded spinner is sent in its own fields, apart from the
        // skuname[] list.
        assertEquals("Rhinoclear Spray", saved.get("skuname_new"));
        assertEquals("1", saved.get("skuqty_new"));
    }

    @Test
    public void clearedFirstQtyLeavesTheTotalAndTheEntry() throws Exception {
        open();
        type(R.id.qty1_rcpa, "2");
        addRow(1, "1");
        type(R.id.qty1_rcpa, "");
        // With the first qty cleared, only the added Clamp 625 row counts: 210.0 times 1.
        assertEquals("210.0", ((TextView) main.findViewById(R.id.rcpa_total)).getText().toString());
        Form saved = submit();
        assertEquals("210.0", saved.get("pobvalue"));
        // The first row, left without a qty, is dropped from the lists sent.
        assertEquals(Arrays.asList("Clamp 625"), saved.getAll("skuname[]"));
        assertEquals(Arrays.asList("1"), saved.getAll("skuqty[]"));
    }

    @Test
    public void oneDoctorAndOneSkuFillTheForm() throws Exception {
        // The store is trimmed to one doctor and one brand, so the first row sends that brand
        // without any SKU being selected.
        Store.doctors.removeIf(d -> !d.optString("Id").equals("D501"));
        Store.brands.subList(1, Store.brands.size()).clear();
        open();
        type(R.id.qty1_rcpa, "2");
        Form saved = submit();
        assertEquals("D501", saved.get("drid"));
        assertEquals(Arrays.asList(Store.brands.get(0).getString("Brand_Name")), saved.getAll("skuname[]"));
    }

    @Test
    public void doctorTypedByHandIsSent() throws Exception {
        // No suggestion is picked, so the text typed into the doctor field is what goes out as
        // drname.
        start().setText("Dr Meera Joshi");
        select(R.id.priscribe_rx, 2);
        assertEquals("Dr Meera Joshi", submit().get("drname"));
    }

    @Test
    public void connectionLostBeforeTheLoadIsToldAndAddMoreWaitsForTheSkus() throws Exception {
        loggedInAs("RSM1");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        dropNetworkBeforeBackgroundStep();
        shadowOf(main).clickMenuItem(R.id.action_rcpa);
        waitFor(() -> ShadowToast.showedToast("Check Internet Connection"));
        // The SKUs never loaded, so Add more must add no row.
        main.findViewById(R.id.add_more_rcpa).performClick();
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.addItemsRcpa)).getChildCount());
    }
}
