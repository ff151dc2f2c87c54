/*
 * Redeems coupons through MainActivity's menu; redeem opens the chosen coupon screen, types a
 * mobile number and submits. One test redeems a coupon, checks the stored points and the row in
 * the coupons list, then sees a second coupon refused with no new redemption and no change in
 * points. The other test cuts the network before the request and expects the connection toast.
 */
package lorravio.pradeep.aspiranew;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backendstub.Store;

/** Job 29: a coupon redeemed from the main menu, then listed; one costing more than the balance is refused. */
public class RewardsTest extends AppTest {

    private MainActivity main;

    private void redeem(int menuItem, String mobile) {
        shadowOf(main).clickMenuItem(menuItem);
        // The coupon screen's views exist only after the looper runs, so they are there before
        // typing.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) main.findViewById(R.id.mobile_no)).setText(mobile);
        main.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void couponIsRedeemedListedAndRefusedPastTheBalance() throws Exception {
        loggedInAs("SBO1");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        redeem(R.id.action_flipkart, "9876543210");
        assertEquals(View.VISIBLE, main.findViewById(R.id.flipkart_img).getVisibility());
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof Home);
        assertEquals("success", ShadowToast.getTextOfLatestToast());
        // Points are read from the stub's employee record, so this is the balance after the
        // redemption was stored.
        assertEquals(700, Store.employee("SBO1").getDouble("points"), 0);

        shadowOf(main).clickMenuItem(R.id.action_coupons);
        shadowOf(Looper.getMainLooper()).idle();
        final ListView list = (ListView) main.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Flipkart", ((TextView) row.findViewById(R.id.coupon)).getText().toString());
        assertEquals("500", ((TextView) row.findViewById(R.id.points)).getText().toString());
        assertEquals("Pending", ((TextView) row.findViewById(R.id.status)).getText().toString());

        redeem(R.id.action_amazon, "9876543210");
        waitFor(() -> "Not having sufficient points to reedem this coupon".equals(ShadowToast.getTextOfLatestToast()));
        // The refused coupon leaves the single redemption and the 700 points as they were.
        assertEquals(1, Store.table("redemptions").size());
        assertEquals(700, Store.employee("SBO1").getDouble("points"), 0);
    }

    @Test
    public void connectionLostBeforeARedeemIsSentIsTold() throws Exception {
        loggedInAs("SBO1");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        dropNetworkBeforeBackgroundStep();
        redeem(R.id.action_flipkart, "9876543210");
        waitFor(() -> ShadowToast.showedToast("Check Internet Connection"));
    }
}
