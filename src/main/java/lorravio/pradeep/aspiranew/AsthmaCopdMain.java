/*
 * Runs one screening session. onCreate reads the session's doctor, SKU and PTS arrays, activity id
 * and TYPE from the launching intent, adds the matching fragment, and starts location updates once
 * fine-location permission is held. Each location fix goes to GetAddressIntentService, whose
 * answer comes back through the ResultReceiver to whichever fragment exists. The fragment calls
 * patientAdded for each patient. The circle count and completedPatientsRx together drive
 * showHidePobBtn, so the POB row shows only when at least one patient exists and every circle has
 * been tapped.
 */
package lorravio.pradeep.aspiranew;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

/**
 * Hosts the Asthma or the COPD screening fragment, chosen by the TYPE extra. Each patient the
 * fragment adds gets a red numbered circle; tapping it marks that patient's Rx done (green) and
 * opens RxValue. Once every circle is done, the POB row opens PoBClinic for the session.
 */
public class AsthmaCopdMain extends AppCompatActivity implements AddPatientsCircleListener, View.OnClickListener {

    /**
     * Request code for the location permission prompt; onRequestPermissionsResult starts updates
     * only when the answer carries this code.
     */
    private static final int LOCATION_CALLBACK = 107;
    // Read by the fragments: the doctor of the session and the patients screened so far.
    public String doctorName;
    public String doctorId;
    /**
     * Static, so it is shared by every instance of this activity; onCreate resets it to 0 so each
     * session numbers its circles from 1.
     */
    public static int patientsCountMain;
    /**
     * Number of circles tapped from red to green; compared with patientsCountMain to decide
     * whether the POB row shows.
     */
    private int completedPatientsRx;
    /**
     * This array and mPtsValues are passed through unchanged to RxValue and PoBClinic.
     */
    private String[] mSkuNames;
    private String[] mPtsValues;
    /**
     * Handed to the fragment and forwarded to RxValue and PoBClinic.
     */
    private String activityId;
    /**
     * Picks the fragment in onCreate and is forwarded as TYPE to both follow-on screens.
     */
    private String type;
    /**
     * Only one of the two fragment fields is set, depending on TYPE; the address receiver
     * null-checks both.
     */
    private AsthmaFragment asthmaFragment;
    private COPDFragment copdFragment;
    private FlowLayout circlesLayout;
    /**
     * Shown or hidden only through showHidePobBtn.
     */
    private LinearLayout pobLinear;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;
    /**
     * First location of the latest update; it is what the address service is asked to resolve.
     */
    private Location currentLocation;
    private ResultReceiver addressResultReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.asthma_copd_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_asthma_copd);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The launching intent must carry extras, because the reads below use the Bundle without a
        // null check.
        Bundle extras = getIntent().getExtras();
        doctorId = extras.getString("doctorId");
        doctorName = extras.getString("doctorName");
        mSkuNames = extras.getStringArray("SkuNamesArray");
        mPtsValues = extras.getStringArray("PTSArray");
        activityId = extras.getString("ACTIVITY_ID");
        type = extras.getString("TYPE");
        // Reset here because the field is static and would otherwise keep the count from an
        // earlier session.
        patientsCountMain = 0;
        circlesLayout = (FlowLayout) findViewById(R.id.asthma_copd_circles);
        pobLinear = (LinearLayout) findViewById(R.id.asthma_copd_pob);
        findViewById(R.id.asthma_copd_pob_btn).setOnClickListener(this);
        TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // The match ignores case, so "copd" also picks COPD; any other value, including null,
        // falls through to Asthma.
        if ("COPD".equalsIgnoreCase(type)) {
            title.setText("COPD Screening Test");
            copdFragment = new COPDFragment();
            copdFragment.setActivityId(activityId);
            getSupportFragmentManager().beginTransaction().add(R.id.asthma_copd_frame, copdFragment).commit();
        } else {
            title.setText("Asthma Screening Test");
            asthmaFragment = new AsthmaFragment();
            asthmaFragment.setActivityId(activityId);
            getSupportFragmentManager().beginTransaction().add(R.id.asthma_copd_frame, asthmaFragment).commit();
        }
        // If permission is already granted, updates start at once. Otherwise the answer arrives in
        // onRequestPermissionsResult, which starts updates only when it is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startLocation();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_CALLBACK);
        }
    }

    /**
     * As RCATActivity does: each location update is turned into an address by
     * GetAddressIntentService, and the address goes to the fragment, which prints and sends it.
     */
    private void startLocation() {
        // The Handler is created on the main thread, so onReceiveResult runs there and may touch
        // the fragments.
        addressResultReceiver = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // Code 1 is the service's no-address result. Code 0 (no location) and an empty
                // address are ignored. Code 2 with text goes to the fragment.
                if (resultCode == 1) {
                    Utils.showToastMessage(AsthmaCopdMain.this, "Address not found");
                } else if (resultCode != 0 && !resultData.getString("address_result", "").isEmpty()) {
                    // Only one fragment is non-null, so the address reaches the one on screen.
                    if (asthmaFragment != null) asthmaFragment.setAsthmaAddress(resultData.getString("address_result"));
                    if (copdFragment != null) copdFragment.setCopdAddress(resultData.getString("address_result"));
                }
            }
        };
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Only the first location in the batch is used.
                currentLocation = locationResult.getLocations().get(0);
                // Without a Geocoder backend the service is not started, and no address ever
                // reaches the fragment.
                if (Geocoder.isPresent()) {
                    Intent intent = new Intent(AsthmaCopdMain.this, GetAddressIntentService.class);
                    intent.putExtra("add_receiver", addressResultReceiver);
                    intent.putExtra("add_location", currentLocation);
                    startService(intent);
                }
            }
        };
        // Asks for high-accuracy fixes about every 2000 ms and accepts them as often as every 1000
        // ms; each fix starts another address lookup.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(2000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // requestLocationUpdates throws SecurityException when the permission is missing; here it
        // is only printed, and no updates start.
        try {
            // A null Looper makes callbacks run on the calling thread's looper, which here is the
            // main thread.
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults[0] is fine location, the first permission requested; a grant of coarse
        // location alone does not start updates.
        if (requestCode == LOCATION_CALLBACK && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client is null when permission was never granted, so there is nothing to remove.
        // Otherwise removing the updates stops further address lookups after the activity is gone.
        if (fusedLocationClient != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    @Override
    public void patientAdded() {
        // Incremented before use, so the first circle reads 1 and the second reads 2.
        patientsCountMain++;
        TextView patientTxt = (TextView) LayoutInflater.from(this).inflate(R.layout.patient_circle_layout, circlesLayout, false);
        patientTxt.setText(patientsCountMain + "");
        // The tag marks the circle as not done yet; onClick changes it to "completed", so a second
        // tap does nothing.
        patientTxt.setTag("notCompleted");
        patientTxt.setBackgroundResource(R.drawable.text_bg_red);
        // The 2 px top and 5 px right margins space the circles apart; FlowLayout counts margins
        // when deciding where to wrap.
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 2, 5, 0);
        patientTxt.setLayoutParams(params);
        patientTxt.setOnClickListener(this);
        circlesLayout.addView(patientTxt);
        // A new red circle leaves fewer completed than total, so this call hides the POB row
        // again.
        showHidePobBtn();
    }

    private void showHidePobBtn() {
        // Example: with 3 patients and 2 done the row is GONE; after the third tap 3 == 3 and it
        // shows. With 0 patients it stays hidden even though 0 == 0.
        pobLinear.setVisibility(patientsCountMain != 0 && patientsCountMain == completedPatientsRx ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        // The POB button and every circle share this listener. The view id picks out the button,
        // and the tag picks out circles not yet done.
        if (view.getId() == R.id.asthma_copd_pob_btn) {
            Intent skuIntent = new Intent(this, PoBClinic.class);
            skuIntent.putExtra("doctorId", doctorId);
            skuIntent.putExtra("doctorName", doctorName);
            skuIntent.putExtra("SkuNamesArray", mSkuNames);
            skuIntent.putExtra("PTSArray", mPtsValues);
            // PScreened carries the number of circles added in this session.
            skuIntent.putExtra("PScreened", patientsCountMain);
            skuIntent.putExtra("ACTIVITY_ID", activityId);
            skuIntent.putExtra("TYPE", type);
            startActivity(skuIntent);
            // Finishing ends the session, so Back from PoBClinic does not return here.
            finish();
        } else if ("notCompleted".equals(view.getTag())) {
            // The circle is counted and turned green before RxValue starts, so the POB row state
            // is already current when the user comes back.
            completedPatientsRx++;
            view.setTag("completed");
            view.setBackgroundResource(R.drawable.txt_bg_green);
            showHidePobBtn();
            Intent rxIntent = new Intent(this, RxValue.class);
            rxIntent.putExtra("doctorId", doctorId);
            rxIntent.putExtra("doctorName", doctorName);
            rxIntent.putExtra("SkuNamesArray", mSkuNames);
            rxIntent.putExtra("PTSArray", mPtsValues);
            rxIntent.putExtra("ACTIVITY_ID", activityId);
            rxIntent.putExtra("TYPE", type);
            startActivity(rxIntent);
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: only the Yes button's closeListener finishes, and the No
        // button gets no listener.
        Utils.twoButtonDialog(this, "Do you want to close the session ?", "Yes", "No", closeListener, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow takes the same confirmation path as Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Finishes without opening PoBClinic, so the session ends with no POB step.
     */
    private final View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };
}
