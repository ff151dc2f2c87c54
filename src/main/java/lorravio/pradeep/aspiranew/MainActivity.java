/*
 * Starts the sync service on every creation and puts Home in the frame only on first creation;
 * after a recreation the fragment manager restores what was shown. Menu items map to fragments
 * that replace the frame content and go on the back stack. Items it does not map fall through to
 * the superclass.
 */
package lorravio.pradeep.aspiranew;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import lorravio.pradeep.aspiranew.services.SynchIntentService;

// The host of every fragment screen: a Toolbar and the FrameLayout "frame".
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Sends what was stored offline (screenings, POB, Rx) each time the app opens.
        startService(new Intent(this, SynchIntentService.class));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame, new Home(), "fragment_home").commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The three coupon items map to 1, 2 and 3, and any other item to 0. Example: the second
        // coupon item gives 2, which reads index 1 of coupon_points as its points text.
        int coupon = item.getItemId() == R.id.action_flipkart ? 1 : item.getItemId() == R.id.action_amazon ? 2
                : item.getItemId() == R.id.action_big_bazaar ? 3 : 0;
        Fragment screen = item.getItemId() == R.id.action_camps_report ? new SBOClinicsReport()
                : item.getItemId() == R.id.action_camp_doctors ? new RxGaDoctorsAct()
                : item.getItemId() == R.id.action_myteamrx ? new MyTeamRx()
                : item.getItemId() == R.id.action_rcpa ? new MyRewardsNew()
                : item.getItemId() == R.id.action_coupons ? new CouponsList()
                : coupon > 0 ? MyRewardsContent.newInstance("" + coupon, getResources().getStringArray(R.array.coupon_points)[coupon - 1]) : null;
        // Null means the item is not a screen here; returning the superclass result lets fragment
        // menus, such as Input_of_month's refresh, handle it.
        if (screen == null) return super.onOptionsItemSelected(item);
        // Each screen goes on the back stack, so Back returns to the fragment shown before.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, screen).addToBackStack(null).commit();
        return true;
    }
}
