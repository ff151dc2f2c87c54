/*
 * Checks the competition screen's rankings, which come from the retailer POB rows that sold()
 * writes into Store. Each test brings up Home, opens mycomp and waits for the first tab's report.
 * The second tab ranks by EC brands, and the refresh menu item refetches the report that is
 * showing. The last test drops connectivity before the first fetch and restores it before
 * switching tabs, so each tab's own fetch must report the failure.
 */
package lorravio.pradeep.aspiranew;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import backendstub.Form;
import backendstub.Store;
import lorravio.pradeep.aspiranew.helperclasses.DatabaseAdapter;
import lorravio.pradeep.aspiranew.services.PushUnsynchData;

/** Jobs 6 and 7: the zone's top performers of all brands and of EC brands, and the menu's refresh. */
public class CompetitionTest extends HomeTestBase {

    /**
     * Builds the form a POB submit would send. Spaces become + and the brackets of the array names
     * are percent-encoded as %5B%5D, as URL form encoding does.
     */
    private static void sold(String positionCode, String brand, int qty) throws Exception {
        Store.table("retailer_pob").add(new Form("mypob.php", "positioncode=" + positionCode
                + "&skuname%5B%5D=" + brand.replace(' ', '+') + "&skuqty%5B%5D=" + qty));
    }

    @Test
    public void tabsRankTheZoneByAllAndByEcBrands() throws Exception {
        // SBO1 sells ten of one brand and SBO2 three of another. SBO1 leads the all-brands tab and
        // SBO2 leads the EC tab, so the first brand must not count toward the EC ranking.
        sold("SBO1", "Aspira Inhaler", 10);
        sold("SBO2", "Clamp 625", 3);
        home("SBO2");
        click(R.id.mycomp);
        waitFor(() -> { idle(); return text(R.id.sbo1).equals("Sanjay Rao"); });
        assertEquals("Priya Nair", text(R.id.sbo2));
        assertEquals("Malegaon", text(R.id.sbo2_hq));
        // Only two officers sold anything, so the third slot stays empty.
        assertEquals("", text(R.id.sbo3));
        assertEquals("Sunil Bhat", text(R.id.sbm1));
        assertEquals("Rekha Sinha", text(R.id.rsm1));

        ((TabLayout) view(R.id.comp_tabs)).getTabAt(1).select();
        waitFor(() -> { idle(); return shows("Priya Nair") && text(R.id.sbo1).equals("Priya Nair"); });
        assertEquals("Sanjay Rao", text(R.id.sbo2));
    }

    @Test
    public void refreshReloadsTheShownScreen() throws Exception {
        sold("SBO1", "Emlukast-FX", 1);
        home("SBO1");
        click(R.id.mycomp);
        waitFor(() -> { idle(); return text(R.id.sbo1).equals("Sanjay Rao"); });
        // This sale is added after the first load. Only the refresh can bring in SBO2's two units,
        // which outrank SBO1's one.
        sold("SBO2", "Emlukast-FX", 2);
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        waitForToast("Refreshed");
        assertEquals("Priya Nair", text(R.id.sbo1));
        assertEquals("Sanjay Rao", text(R.id.sbo2));

        // A clinic POB of SBO1 stored offline with one added line: the sync sends its own line at index 2, and it counts.
        new DatabaseAdapter(activity).insertASPOBCLINICData("SBO1", "D101", "308.0", "savePrintDoctorPOB", "AR", "Clamp 625", "1",
                "https://pob.example/mobilewebservices/printPOB.php", new String[]{"Rhinoclear Spray"}, new String[]{"1"}, "1");
        new PushUnsynchData(activity).pushData();
        waitFor(() -> Store.table("clinic_pob").size() == 1);
        // With both clinic lines counted, SBO1 has three units to SBO2's two, and the refreshed
        // report is expected to put SBO1 back on top.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        waitFor(() -> { idle(); return text(R.id.sbo1).equals("Sanjay Rao"); });
    }

    @Test
    public void eachTabTellsOfAConnectionLostBeforeItsReportIsFetched() throws Exception {
        home("SBO1");
        dropNetworkBeforeBackgroundStep();
        click(R.id.mycomp);
        waitFor(() -> ShadowToast.showedToast("Check Internet Connection"));
        ShadowToast.reset();
        // Restores a connected Wi-Fi network, so the second tab passes its own connectivity check
        // and the failure comes from the executor override that is still in place.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ((TabLayout) view(R.id.comp_tabs)).getTabAt(1).select();
        waitFor(() -> ShadowToast.showedToast("Check Internet Connection"));
    }
}
