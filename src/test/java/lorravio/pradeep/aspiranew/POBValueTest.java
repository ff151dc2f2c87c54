/*
 * Drives the retailer POB form inside Home. It waits for the SKU spinner to load, fills the
 * retailer fields and two SKU rows, checks the running total, saves, and reads the stored
 * retailer_pob form back. Reopening the screen then shows the month's POB count and value. The
 * second test cuts the network before the background load and checks that the form still refuses a
 * save without a retailer name.
 */
package lorravio.pradeep.aspiranew;

import static org.junit.Assert.assertEquals;
import static java.util.Arrays.asList;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import backendstub.Form;
import backendstub.Store;

/** Job 20: a retailer POB with SKU rows and its total, saved, then counted in the month's summary. */
public class POBValueTest extends HomeTestBase {

    @Test
    public void retailerPobIsSavedAndCounted() throws Exception {
        home("SBO1");
        click(R.id.mypob);
        final Spinner sku = (Spinner) view(R.id.sku1);
        // The total and the save both depend on the SKU list, so nothing is filled until the
        // spinner holds its five entries.
        waitFor(() -> sku.getCount() == 5);
        type(R.id.retailer_name, "Shree Medicals");
        type(R.id.retailer_stockist, "Nashik Pharma Agencies");
        type(R.id.retailer_invoice, "INV-204");
        sku.setSelection(1);
        idle();
        assertEquals("120.5", text(R.id.pts1));
        type(R.id.qty1, "2");
        // The first SKU costs 120.5 a unit, so two units give 241.0.
        assertEquals("241.0", text(R.id.pob_total));
        click(R.id.add_more);
        LinearLayout row = (LinearLayout) ((LinearLayout) view(R.id.add_items)).getChildAt(0);
        ((Spinner) row.getChildAt(0)).setSelection(2);
        idle();
        ((EditText) row.getChildAt(2)).setText("1");
        idle();
        // The added row's SKU at 210.0 times 1 raises 241.0 to 451.0.
        assertEquals("451.0", text(R.id.pob_total));

        click(R.id.btn_save);
        waitForToast("POB Values Submitted");
        waitForShown(Home.class);
        Form saved = Store.table("retailer_pob").get(0);
        assertEquals("Shree Medicals", saved.get("rname"));
        assertEquals("INV-204", saved.get("invoiceno"));
        assertEquals("451.0", saved.get("pobvalue"));
        assertEquals(asList("Emlukast-FX", "Clamp 625"), saved.getAll("skuname[]"));
        assertEquals(asList("2", "1"), saved.getAll("skuqty[]"));

        click(R.id.mypob);
        String month = new SimpleDateFormat("MMMM yyyy").format(new Date());
        // The summary comes from a reply, so each poll drains the looper before it reads the count
        // line.
        waitFor(() -> { idle(); return text(R.id.pob_count).equals("Total no of POB done in " + month + " : 1"); });
        assertEquals("Total value of POB for " + month + " : 451.0", text(R.id.pob_totalvalue));
    }

    @Test
    public void connectionLostBeforeTheSkusLoadIsToldAndTheFormStaysUp() throws Exception {
        home("SBO1");
        dropNetworkBeforeBackgroundStep();
        click(R.id.mypob);
        waitFor(() -> ShadowToast.showedToast("Check Internet Connection"));
        type(R.id.qty1, "2");
        click(R.id.add_more);
        click(R.id.btn_save);
        // The SKUs never loaded, so Add more added no row.
        assertEquals(0, ((LinearLayout) view(R.id.add_items)).getChildCount());
        waitForToast("Please Type Retailer Name");
    }
}
