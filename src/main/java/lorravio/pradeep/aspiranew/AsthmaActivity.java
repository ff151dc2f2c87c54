/*
 * Runs an asthma screening form for one doctor's session. It collects a patient's details and four
 * yes/no answers, and keeps a live yes tally with a matching control impression. On print it
 * validates the form, posts the record to a server and starts a Bluetooth flow that ends in a
 * printed ticket; if the post fails, the record is saved locally instead. Each printed patient
 * gets a numbered circle, and tapping a circle marks that prescription done and opens the Rx
 * screen. The POB button shows only once every circle is done. Fused location updates feed a
 * geocoding service whose address goes into both the request and the ticket.
 */
package lorravio.pradeep.aspiranew;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import lorravio.pradeep.aspiranew.helperclasses.DatabaseAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is also the Bluetooth connect task: onActivityResult passes this object to a new
 * Thread, so run() executes off the UI thread.
 */
public class AsthmaActivity extends AppCompatActivity implements IParseListener, Runnable,
        View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    protected static final String TAG = "AsthmaActivity";

    private LocationCallback locationCallback;
    private static final int LOCATION_CALLBACK = 107;
    private FusedLocationProviderClient fusedLocationClient;
    private String refresh = "no";
    /**
     * Set when the user is sent to the app settings screen, so onPostResume knows to check the
     * location permission again on return.
     */
    private boolean sentToSettings;
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int REQUEST_PERMISSION_SETTING = 301;
    private ProgressDialog pd;

    private EditText mobileNoEdt;
    private EditText weightEdt;
    private EditText heightEdt;
    private EditText ageEdt;
    /**
     * A copy of yesCount taken by setImpressionTxtValue; the printer thread prints this value
     * rather than reading yesCount directly.
     */
    private int printYesCount = 0;

    private String height;
    private String weight;
    private String age;
    private String regNO;
    private String selectedGender;

    private RadioGroup rgOne;
    private RadioGroup rgTwo;
    private RadioGroup rgThree;
    private RadioGroup rgFour;
    private TextView totalNoOfYesTxt;
    private TextView impressionText;

    private RadioGroup visitTypeRG;
    private RadioGroup radioSexGroup;

    private ImageView backBtn;
    private TextView addressTxt;
    private String fev6;
    private String fev1;
    private String fev1Fve;

    private EditText fev6Edt;
    private EditText fev1Edt;
    private EditText fev1FveEdt;

    private String address;

    private String doctorId;
    private String doctorName;

    private String[] mSkuNames;
    private String[] mPtsValues;


    /**
     * Set from the visit radio group's button text and sent as "visitno" in the request and the
     * offline record.
     */
    private int visitType = 1; //1-Visit1  //2-Visit2


    /**
     * Running tallies kept by onCheckedChanged; yesCount stays between 0 and 4 while each question
     * group holds only a yes and a no button.
     */
    private int yesCount = 0;
    private int noCount = 0;
    /**
     * One flag per question, true once that question has been answered, so a changed answer moves
     * a count between yesCount and noCount instead of adding to both.
     */
    private boolean oneChecked;
    private boolean twoChecked;
    private boolean threeChecked;
    private boolean fourChecked;

    /**
     * Default value, replaced by the checked button's text in onCheckedChanged; validation
     * requires a gender choice before printing.
     */
    private String gender = "Male";  //MALE // Female

    private String mobileNo;
    private SharedPreferences sharedpreferences;
    private String mrid;
    private String designation;
    /**
     * Service UUID passed to createRfcommSocketToServiceRecord in run().
     */
    private UUID applicationUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private BluetoothSocket mBluetoothSocket;
    BluetoothAdapter mBluetoothAdapter;
    private ProgressDialog mBluetoothConnectProgressDialog;
    BluetoothDevice mBluetoothDevice;
    Button mPrint;
    Button mScan;
    Button mDisc;

    /**
     * Printer control byte sequences written to the output stream before text, changing alignment
     * or font for the text that follows.
     */
    public static final byte[] ESC_ALIGN_LEFT = new byte[]{0x1B, 'a', 0x00};
    public static final byte[] ESC_ALIGN_RIGHT = new byte[]{0x1B, 'a', 0x02};
    public static final byte[] ESC_ALIGN_CENTER = new byte[]{0x1B, 'a', 0x01};
    public static final byte[] ESC_CANCEL_BOLD = new byte[]{0x1B, 0x45, 0};
    public static byte[] FEED_LINE = {10};
    public static byte[] small = {27, 33, 0x1};
    private String oneAns;
    private String twoAns;
    private String threeAns;
    private String fourAns;
    private String impression;
    private OutputStream os;
    /**
     * Font-select sequences that differ only in their last byte; printAsthmaForm switches between
     * normalFontSelect, doubleHeightFontSelect and small.
     */
    byte[] normalFontSelect = {27, 33, 0};
    byte[] emphasizedFontSelect = {27, 33, 8};
    byte[] doubleWidthFontSelect = {27, 33, 32};
    byte[] doubleHeightFontSelect = {27, 33, 16};
    private LinearLayout linearPob;
    private CacheManager cache;
    private String empName;
    private Spinner mSkuRcpa;

    private RadioButton rgOne_yes;
    private RadioButton rgOne_no;
    private RadioButton rgTwo_yes;
    private RadioButton rgTwo_no;
    private RadioButton rgThree_yes;
    private RadioButton rgThree_no;
    private RadioButton rgFour_yes;
    private RadioButton rgFour_no;

    private RelativeLayout printAsthmaBtn;
    private TextView warningTxt;


    private RelativeLayout reprintRely;
    private TextView enterPOBbtn;

    /**
     * Holds one numbered circle per printed patient, added by addPatientCircle.
     */
    private FlowLayout circlesLay;

    /**
     * patientsCount goes up on each successful print and completedPatientsRx on each first tap of
     * a circle; showHidePobBtn compares the two.
     */
    private int patientsCount;
    private int completedPatientsRx;
    private int totalScore;

    /**
     * Endpoint that sendAsthmaQuestions posts to; it is also saved with each offline record that
     * ErrorResponse stores.
     */
    private final String POBURL = "https://clinic-server.example/mobilewebservices/health_question.php";
    /**
     * Request code handed to ServerResponse.serviceRequest, which passes it back to
     * SuccessResponse and ErrorResponse as requestCodeIs.
     */
    private final int POBCODE = 390;

    private HashMap<String, Integer> valusOneMap;
    private HashMap<String, Integer> valuesFourMap;

    private HashMap<String, Integer> valueSixMap;

    AppLocationService appLocationService;

    private Location currentLocation;
    private LocationAddressResultReceiver addressResultReceiver;
    private String locationAddress;

    /**
     * SharedPreferences key that records that location permission has been requested at least
     * once; requestLocationPermissions uses it to pick the settings-screen dialog.
     */
    String ACCESSFINELOCATION = "ACCESS_FINE_LOCATION";
    /**
     * Index 0 is fine location and index 1 coarse location; the permission checks address them by
     * these indices.
     */
    String[] permissionsRequired = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Credentials come from the "aspira_credentials" preferences and the intent extras before the
     * views are bound. From Android 6.0, location permission must be granted at runtime, so the
     * permission flow goes first there; older versions start location updates at once.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.asthama_layout);

        cache = CacheManager.getInstance();
        sharedpreferences = this.getSharedPreferences("aspira_credentials", Context.MODE_PRIVATE);
        mrid = sharedpreferences.getString("mrid", "");
        designation = sharedpreferences.getString("designation", "");
        empName = sharedpreferences.getString("mrname", "");
        getBundleValues();
        initviews();
        if (Utils.isMarshmallowOS()) {
            requestLocationPermissions();
        } else {
            initFusedLocation();
        }
    }

    /**
     * Handles three flows: the printer picked in DeviceListActivity, the user's reply to the
     * Bluetooth-enable prompt, and the return from the app settings screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case REQUEST_CONNECT_DEVICE:

                // On a device pick, the address from the "DeviceAddress" extra becomes a
                // BluetoothDevice. A non-cancelable progress dialog is shown, and run() connects
                // and prints on a new thread; mHandler dismisses the dialog whether or not the
                // connection succeeds.
                if (resultCode == Activity.RESULT_OK) {

                    Bundle mExtra = data.getExtras();
                    String mDeviceAddress = mExtra.getString("DeviceAddress");
                    Log.v(TAG, "Coming incoming address " + mDeviceAddress);
                    mBluetoothDevice = mBluetoothAdapter
                            .getRemoteDevice(mDeviceAddress);
                    mBluetoothConnectProgressDialog = ProgressDialog.show(this,
                            "Connecting...", mBluetoothDevice.getName() + " : "
                                    + mBluetoothDevice.getAddress(), true, false);
                    Thread mBluetoothConnectThread = new Thread(this);
                    mBluetoothConnectThread.start();
                }
                break;

            // After the user agrees to turn Bluetooth on, this continues the same way as
            // discoverDevice's enabled branch, opening the device list.
            case REQUEST_ENABLE_BT:

                if (resultCode == Activity.RESULT_OK) {
                    listPairedDevices();
                    Intent connectIntent = new Intent(AsthmaActivity.this,
                            DeviceListActivity.class);
                    startActivityForResult(connectIntent, REQUEST_CONNECT_DEVICE);
                } else {
                    Toast.makeText(AsthmaActivity.this, "Message", Toast.LENGTH_SHORT).show();
                }
                break;
            // Location updates start only when both coarse and fine permission were granted on the
            // settings screen.
            case REQUEST_PERMISSION_SETTING:
                if (ActivityCompat.checkSelfPermission(this, permissionsRequired[1]) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(this, permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED) {
                    //Got Permission
                    Utils.showToastMessage(this, "in onActivityResult method");
                    initFusedLocation();
                }
                break;
        }


    }

    /**
     * Without extras, the doctor and SKU fields stay null, and they are forwarded as null to the
     * PoB and Rx screens.
     */
    private void getBundleValues() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            doctorId = bundle.getString("doctorId");
            doctorName = bundle.getString("doctorName");
            mSkuNames = bundle.getStringArray("SkuNamesArray");
            mPtsValues = bundle.getStringArray("PTSArray");
        }
    }

    /**
     * Binds the views and routes clicks and radio changes to this activity. onClick and
     * onCheckedChanged then tell the sources apart by view id.
     */
    private void initviews() {


        fev6Edt = (EditText) findViewById(R.id.fev6Edt);
        fev1Edt = (EditText) findViewById(R.id.fev1Edt);
        fev1FveEdt = (EditText) findViewById(R.id.fev1_fevEdt);

        linearPob = (LinearLayout) findViewById(R.id.linear_pob);
        enterPOBbtn = (TextView) findViewById(R.id.pobAsthmabtn);
        enterPOBbtn.setOnClickListener(this);

        addressTxt = (TextView) findViewById(R.id.addressTxt);
        warningTxt = (TextView) findViewById(R.id.warningTxt);

        backBtn = (ImageView) findViewById(R.id.backbtnAsthama);
        backBtn.setOnClickListener(this);
        visitTypeRG = (RadioGroup) findViewById(R.id.radioVisitType);
        visitTypeRG.setOnCheckedChangeListener(this);

        radioSexGroup = (RadioGroup) findViewById(R.id.radioSex);
        radioSexGroup.setOnCheckedChangeListener(this);

        circlesLay = (FlowLayout) findViewById(R.id.cicles_layout);

        mobileNoEdt = (EditText) findViewById(R.id.copd_mobileNoEdt);
        weightEdt = (EditText) findViewById(R.id.copd_weightEdt);
        heightEdt = (EditText) findViewById(R.id.heightEdt);
        ageEdt = (EditText) findViewById(R.id.ageEdt);

        rgOne = (RadioGroup) findViewById(R.id.asthma_q1rg);
        rgTwo = (RadioGroup) findViewById(R.id.asthma_q2rg);
        rgThree = (RadioGroup) findViewById(R.id.asthma_q3rg);
        rgFour = (RadioGroup) findViewById(R.id.asthma_q4rg);


        totalNoOfYesTxt = (TextView) findViewById(R.id.totalNoOfYestxt);
        impressionText = (TextView) findViewById(R.id.impressiontxt);

        printAsthmaBtn = (RelativeLayout) findViewById(R.id.print_Asthama_test);
        printAsthmaBtn.setOnClickListener(this);

        rgOne.setOnCheckedChangeListener(this);
        rgTwo.setOnCheckedChangeListener(this);
        rgThree.setOnCheckedChangeListener(this);
        rgFour.setOnCheckedChangeListener(this);

    }

    /**
     * The POB section shows only when at least one patient was printed and every circle is marked
     * completed. For example, 3 printed and 2 completed hides it; 3 and 3 shows it and scrolls it
     * into view.
     */
    private void showHidePobBtn() {
        if (patientsCount == 0 || patientsCount != completedPatientsRx) {
            linearPob.setVisibility(View.GONE);
            return;
        }
        if (patientsCount != 0 && patientsCount == completedPatientsRx) {
            linearPob.setVisibility(View.VISIBLE);
            linearPob.getParent().requestChildFocus(enterPOBbtn, enterPOBbtn);
        }
    }

    /**
     * Back press and the back icon share one confirmation dialog; "Yes" finishes the screen
     * through yesListener, and "No" does nothing.
     */
    @Override
    public void onBackPressed() {
        Utils.twoButtonDialog(this, "Do you want to close the session ?", "Yes", "No", yesListener, noListener);
    }


    /**
     * Clicks that match no known id are treated as patient circles, since addPatientCircle
     * registers this listener on each circle it adds.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backbtnAsthama:
                Utils.twoButtonDialog(this, "Do you want to close the session ?", "Yes", "No", yesListener, noListener);
                break;
            // Opens the PoB screen with the session's screened count as "PScreened" and closes
            // this screen.
            case R.id.pobAsthmabtn:
                Intent pobScreen = new Intent(AsthmaActivity.this, PoBClinic.class);
                pobScreen.putExtra("doctorId", doctorId);
                pobScreen.putExtra("doctorName", doctorName);
                pobScreen.putExtra("SkuNamesArray", mSkuNames);
                pobScreen.putExtra("PTSArray", mPtsValues);
                pobScreen.putExtra("PScreened", patientsCount);
                pobScreen.putExtra("TYPE", "Asthma");
                startActivity(pobScreen);
                finish();
                break;
            case R.id.print_Asthama_test:
                // checkValidation returns "" when every required field is set; any other text is
                // the first missing item and is shown in an alert.
                if (!checkValidation().isEmpty()) {
                    Utils.alertDialog(this, checkValidation(), null);
                    return;
                }
                // The count goes up before initValues, so the registration number and the new
                // circle share the same number; the first patient gets "Registration No :  1" and
                // circle "1".
                patientsCount++;
                initValues();
                // discoverDevice only starts the Bluetooth flow. The ticket is printed later from
                // run(), after a device is picked, while sendAsthmaQuestions posts the answers at
                // once.
                discoverDevice();
                sendAsthmaQuestions();
                addPatientCircle();
                showHidePobBtn();
                break;
            default:
                setPatientRxCompleted(view);
                break;
        }
    }


    /**
     * Builds the labelled lines that printAsthmaForm prints, using "NA" for an empty mobile
     * number, weight, height or age.
     */
    private void initValues() {

        if (!TextUtils.isEmpty(mobileNoEdt.getText().toString())) {
            mobileNo = "Mobile Number   : ";
            mobileNo = mobileNo + mobileNoEdt.getText().toString();
        } else {
            mobileNo = "Mobile Number    : ";
            mobileNo = mobileNo + "NA";
        }

        if (!TextUtils.isEmpty(weightEdt.getText().toString())) {
            weight = "Weight          :  ";
            weight = weight + weightEdt.getText().toString();
        } else {
            weight = "Weight          :  ";
            weight = weight + "NA";
        }

        if (!TextUtils.isEmpty(heightEdt.getText().toString())) {
            height = "Height          :  ";
            height = height + heightEdt.getText().toString();
        } else {
            height = "Height          :  ";
            height = height + "NA";
        }

        if (!TextUtils.isEmpty(ageEdt.getText().toString())) {
            age = "AGE             :  ";
            age = age + ageEdt.getText().toString();
        } else {
            age = "AGE           :  ";
            age = age + "NA";
        }

        selectedGender = "Gender          : " + gender;
        // patientsCount has already been incremented for this patient by onClick.
        regNO = "Registration No :  " + patientsCount;


        // An empty FEV box leaves its value null, so a previous patient's reading is not printed.
        fev1 = fev6 = fev1Fve = null;
        if (!TextUtils.isEmpty(fev1Edt.getText().toString())) {
            fev1 = fev1Edt.getText().toString();
        }
        if (!TextUtils.isEmpty(fev6Edt.getText().toString())) {
            fev6 = fev6Edt.getText().toString();
        }

        if (!TextUtils.isEmpty(fev1FveEdt.getText().toString())) {
            fev1Fve = fev1FveEdt.getText().toString();
        }
    }

    /**
     * Checks run in a fixed order and only the first failure is reported. For example, with age
     * filled and weight empty, the message is "Please Enter Weight" whatever else is missing.
     */
    private String checkValidation() {
        String errorMsg = "";

        if (TextUtils.isEmpty(ageEdt.getText().toString())) {
            errorMsg = "Please Enter Age";
        } else if (TextUtils.isEmpty(weightEdt.getText().toString())) {
            errorMsg = "Please Enter Weight";
        } else if (TextUtils.isEmpty(heightEdt.getText().toString())) {
            errorMsg = "Please Enter Height";
        } else if (rgOne.getCheckedRadioButtonId() == -1) {
            errorMsg = "Please Select First Question Answer";
        } else if (rgTwo.getCheckedRadioButtonId() == -1) {
            errorMsg = "Please Select Second Question Answer";
        } else if (rgThree.getCheckedRadioButtonId() == -1) {
            errorMsg = "Please Select Third Question Answer";
        } else if (rgFour.getCheckedRadioButtonId() == -1) {
            errorMsg = "Please Select Fourth Question Answer";
        } else if (visitTypeRG.getCheckedRadioButtonId() == -1) {
            errorMsg = "Please Select Visit Number";
        } else if (radioSexGroup.getCheckedRadioButtonId() == -1) {
            errorMsg = "Please Select Gender";
        }

        return errorMsg;
    }

    /**
     * The progress dialog is dismissed in SuccessResponse or ErrorResponse. The answers,
     * impression and visit number come from the state kept by onCheckedChanged, and the other
     * values are read straight from the views.
     */
    private void sendAsthmaQuestions() {
        pd = new ProgressDialog(this);
        pd.setMessage("Please wait...");
        pd.setCancelable(false);
        pd.show();

        HashMap<String, String> param = new HashMap<>();
        param.put("mrId", mrid);
        param.put("doctorId", doctorId);

        if (!TextUtils.isEmpty(mobileNoEdt.getText().toString())) {
            param.put("mobileNo", mobileNoEdt.getText().toString());
        } else {
            param.put("mobileNo", "NA");
        }

        param.put("gender", gender);
        param.put("weight", weightEdt.getText().toString());
        param.put("height", heightEdt.getText().toString());

        param.put("age", ageEdt.getText().toString());
        param.put("totalNoofyes", yesCount + "");
        // The no total is derived from the four questions. Validation requires all four answered,
        // so 1 yes sends "3".
        param.put("totalNoofNo", (4 - yesCount) + "");
        param.put("impression", impression);
        param.put("visitno", visitType + "");

        param.put("one", oneAns);
        param.put("two", twoAns);
        param.put("three", threeAns);
        param.put("four", fourAns);
        param.put("fev", fev6Edt.getText().toString());
        param.put("fev1", fev1Edt.getText().toString());
        param.put("fev1_fve", fev1FveEdt.getText().toString());
        param.put("Address", addressTxt.getText().toString());
        param.put("request", "ASTHAMA");

        // "ASTHAMA" in the request is matched against "Request_type" in SuccessResponse before the
        // form is cleared.
        ServerResponse.serviceRequest(AsthmaActivity.this, POBURL, param, "Astamapob", this, POBCODE);

    }

    /**
     * Called from run() once the socket is connected. It writes on yet another thread, so run()
     * returns and mHandler dismisses the connect dialog while printing goes on. It reads regNO,
     * weight, height, age, selectedGender, mobileNo and the fev fields that initValues set for the
     * current patient.
     */
    private void printAsthmaForm() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // The stream is kept in the os field, which printPhoto also writes to.
                    os = mBluetoothSocket.getOutputStream();
                    String BILL = "";
                    String doctorini = "Dr. " + doctorName;
                    // The doctor's name is printed centered in double height, then the font
                    // returns to normal and left alignment for the patient lines.
                    os.write(ESC_ALIGN_CENTER);
                    os.write(doubleHeightFontSelect);
                    os.write(doctorini.getBytes());
                    os.write(FEED_LINE);
                    os.write(("--------------------------------" + "\n").getBytes());
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
                    String currentDate = dateFormat.format(new Date());
                    os.write(normalFontSelect);
                    os.write(ESC_ALIGN_LEFT);
                    os.write(currentDate.getBytes());
                    os.write(FEED_LINE);
                    os.write(regNO.getBytes());
                    os.write(FEED_LINE);
                    os.write(weight.getBytes());
                    os.write(FEED_LINE);
                    os.write(height.getBytes());
                    os.write(FEED_LINE);
                    os.write(ESC_ALIGN_LEFT);
                    os.write(age.getBytes());
                    os.write(FEED_LINE);
                    os.write(selectedGender.getBytes());
                    os.write(FEED_LINE);
                    os.write(mobileNo.getBytes());
                    os.write(FEED_LINE);
                    // The question block is built as one string and written in a single call, with
                    // each answer taken from the checked button's text.
                    BILL = BILL + "" + "--------------------------------" + "\n";
                    String one = "1. Daytime asthma symptoms more than twice a week? \n Ans) " + oneAns + "\n \n";
                    BILL = BILL + one;
                    String two = "2. Any night waking due to \n asthma?  \nAns) " + twoAns + "\n \n";
                    BILL = BILL + two;
                    String three = "3. Reliever needed for symptoms* more than twice a week? \nAns) " + threeAns + "\n \n";
                    BILL = BILL + three;
                    String four = "4. Any activity limitation due  to asthma? \nAns) " + fourAns + "\n ";
                    BILL = BILL + four;
                    BILL = BILL + "\n";
                    BILL = BILL + "--------------------------------" + "\n";
                    // Uses printYesCount, the value last shown on screen, and the impression
                    // string set with it.
                    String totalYesNo = "Total No. of YES           :" + printYesCount + "\n";
                    BILL = BILL + totalYesNo;
                    BILL = BILL + "--------------------------------" + "\n";
                    String impres = "Impression    :" + impression + "\n";
                    BILL = BILL + impres;

                    os.write(ESC_ALIGN_LEFT);
                    os.write(BILL.getBytes());
                    os.write(ESC_ALIGN_LEFT);
                    os.write(("--------------------------------" + "\n").getBytes());
                    // The FEV table prints only when all three readings were entered; initValues
                    // resets them to null for every patient.
                    if (fev6 != null && fev1 != null && fev1Fve != null) {
                        String fevHeader = "   FEV6       FEV1    FEV1/FVC   " + "--------    -----  -----------";
                        os.write(fevHeader.getBytes());
                        // Each value is right-aligned in a fixed width of 5, 11 and 12 characters,
                        // separated by single spaces. For example, fev6 "2.5" becomes "  2.5", so
                        // the columns line up under the header.
                        String fevValues = String.format("%1$5s %2$11s %3$12s", fev6, fev1, fev1Fve) + "\n";
                        os.write(fevValues.getBytes());
                    }


                    String consultDoc = "--------------------------------" + "\n";
                    consultDoc = consultDoc + "For More Details Kindly Consult Your Doctor " + "\n";
                    consultDoc = consultDoc + "--------------------------------" + "\n";
                    os.write(ESC_ALIGN_CENTER);
                    os.write(consultDoc.getBytes());
                    os.write(ESC_ALIGN_LEFT);
                    os.write(small);
                    os.write("*Ref Journal of Allergy and Clinical Immunology 2013 131, 379-386 DOI: (10.1016/j.jaci.2012.10.022)  \n".getBytes());
                    os.write(normalFontSelect);
                    os.write(ESC_ALIGN_CENTER);
                    os.write(("--------------------------------" + "\n").getBytes());

                    // The address is whatever the location flow last put in addressTxt, printed in
                    // the small font.
                    String finalAddress = addressTxt.getText().toString() + "\n";
                    os.write(ESC_ALIGN_LEFT);
                    os.write(small);
                    os.write(finalAddress.getBytes());

                    os.write(normalFontSelect);
                    String thankyou = "--------------------------------" + "\n \n";
                    os.write(thankyou.getBytes());
                    // Barcode height (GS h) and barcode width (GS w)
                    os.write(lowByte(0x1D));
                    os.write(lowByte(0x68));
                    os.write(lowByte(0xA2));
                    os.write(lowByte(0x1D));
                    os.write(lowByte(0x77));
                    os.write(lowByte(0x02));
                    // Flushing before close makes sure the buffered bytes, including the final
                    // barcode settings, reach the printer.
                    os.flush();
                    mBluetoothSocket.close();

                } catch (Exception e) {
                    Log.e("PrintWordsMain", "Exe ", e);
                    closeSocket(mBluetoothSocket);
                    return;
                }
                // The one-second sleep runs only after a successful print; the catch above returns
                // early on failure.
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
            }
        }.start();

    }

    /**
     * Resets the form after the server accepts a record.
     */
    private void clearData() {
        mobileNoEdt.setText("");
        weightEdt.setText("");
        heightEdt.setText("");
        ageEdt.setText("");
        yesCount = 0;
        noCount = 0;
        oneChecked = false;
        twoChecked = false;
        threeChecked = false;
        fourChecked = false;
        fev6Edt.setText("");
        fev1Edt.setText("");
        fev1FveEdt.setText("");

        totalNoOfYesTxt.setText("0");
        impressionText.setText("");

        // Each listener is detached before clearCheck. Otherwise clearCheck would call
        // onCheckedChanged with id -1, findViewById(-1) would give null and getText would throw,
        // and the tallies would be changed again.
        rgOne.setOnCheckedChangeListener(null);
        rgOne.clearCheck();

        rgTwo.setOnCheckedChangeListener(null);
        rgTwo.clearCheck();

        rgThree.setOnCheckedChangeListener(null);
        rgThree.clearCheck();

        rgFour.setOnCheckedChangeListener(null);
        rgFour.clearCheck();

        visitTypeRG.setOnCheckedChangeListener(null);
        visitTypeRG.clearCheck();

        radioSexGroup.setOnCheckedChangeListener(null);
        radioSexGroup.clearCheck();

        // Listeners are attached again only after every group is cleared, so the next patient's
        // choices are counted from zero.
        rgOne.setOnCheckedChangeListener(this);
        rgTwo.setOnCheckedChangeListener(this);
        rgThree.setOnCheckedChangeListener(this);
        rgFour.setOnCheckedChangeListener(this);
        visitTypeRG.setOnCheckedChangeListener(this);
        radioSexGroup.setOnCheckedChangeListener(this);

    }

    //printer
    private void discoverDevice() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(AsthmaActivity.this, "No Devices Found", Toast.LENGTH_SHORT).show();
        } else if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);

        } else {
            listPairedDevices();
            Intent connectIntent = new Intent(AsthmaActivity.this,
                    DeviceListActivity.class);
            startActivityForResult(connectIntent, REQUEST_CONNECT_DEVICE);
        }
    }

    /**
     * Only logs each bonded device's name and address; the picking is done in DeviceListActivity.
     */
    private void listPairedDevices() {
        Set<BluetoothDevice> mPairedDevices = mBluetoothAdapter
                .getBondedDevices();
        if (mPairedDevices.size() > 0) {
            for (BluetoothDevice mDevice : mPairedDevices) {
                Log.v(TAG, "PairedDevices: " + mDevice.getName() + "  "
                        + mDevice.getAddress());
            }
        }
    }


    /**
     * Runs on the thread started in onActivityResult. connect() blocks until the socket connects
     * or throws IOException.
     */
    @Override
    public void run() {
        try {
            mBluetoothSocket = mBluetoothDevice
                    .createRfcommSocketToServiceRecord(applicationUUID);
            // Discovery is cancelled before connecting, because an ongoing Bluetooth discovery
            // slows down a connection attempt.
            mBluetoothAdapter.cancelDiscovery();
            mBluetoothSocket.connect();
            printAsthmaForm();
            // An empty message on both paths lets mHandler dismiss the progress dialog on the
            // thread that created the handler, not on this worker thread.
            mHandler.sendEmptyMessage(0);
        } catch (IOException eConnectException) {
            Log.d(TAG, "CouldNotConnectToSocket", eConnectException);
            mHandler.sendEmptyMessage(0);
            closeSocket(mBluetoothSocket);
            return;
        }
    }

    /**
     * A failed close is only logged, so the calling error paths still return normally.
     */
    private void closeSocket(BluetoothSocket nOpenSocket) {
        try {
            nOpenSocket.close();
            Log.d(TAG, "SocketClosed");
        } catch (IOException ex) {
            Log.d(TAG, "CouldNotCloseSocket");
        }
    }

    /**
     * Created during field initialization on the UI thread, so handleMessage runs there and can
     * touch the dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mBluetoothConnectProgressDialog.dismiss();
        }
    };

    /**
     * ByteBuffer is big-endian, so index 3 holds the least significant byte. For example, 0x1D
     * gives bytes 00 00 00 1D and returns 0x1D, and 0x1234 returns 0x34. Each of the four bytes is
     * also printed to standard output in hex before returning.
     */
    public static byte lowByte(int value) {
        byte[] b = ByteBuffer.allocate(4).putInt(value).array();

        for (int k = 0; k < b.length; k++) {
            System.out.println("Alex  [" + k + "] = " + "0x"
                    + UnicodeFormatter.byteToHex(b[k]));
        }

        return b[3];
    }

    public byte[] sel(int value) {
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.putInt(value);
        ((Buffer) buffer).flip();
        return buffer.array();
    }

    //print photo
    public void printPhoto(int img) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                    img);
            if (bmp != null) {
                byte[] command = PhotoScalling.decodeBitmap(bmp);
                os.write(ESC_ALIGN_CENTER);
                os.write(command);
            } else {
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    /**
     * The form is not cleared on failure, since clearData runs only after a successful response,
     * so the views still hold the record stored here.
     */
    @Override
    public void ErrorResponse(VolleyError error, int requestCodeIs) {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        // The record the server did not take is stored locally, to be sent by the sync.
        new DatabaseAdapter(this).insertASTAMAFragData(mrid, doctorId, mobileNoEdt.getText().toString(), gender,
                weightEdt.getText().toString(), heightEdt.getText().toString(), ageEdt.getText().toString(),
                yesCount + "", (4 - yesCount) + "", impression, visitType + "", oneAns, twoAns, threeAns, fourAns,
                fev6Edt.getText().toString(), fev1Edt.getText().toString(), fev1FveEdt.getText().toString(),
                addressTxt.getText().toString(), "ASTHAMA", POBURL, "");
    }

    /**
     * A body that is not JSON is only logged, and the form keeps its data.
     */
    @Override
    public void SuccessResponse(String response, int requestCodeIs) {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        try {
            JSONObject jsonResponse = new JSONObject(response);
            String requestType = jsonResponse.optString("Request_type");
            String respCode = jsonResponse.optString("responseCode");
            // optString returns "" for a missing key, so a response without these fields leaves
            // the form as it is.
            if (requestType.equalsIgnoreCase("ASTHAMA") && respCode.equalsIgnoreCase("success")) {
                clearData();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Handles every radio group. The four question groups keep the yes/no tallies, and the visit
     * and gender groups set their own fields. Every path ends by refreshing the impression and
     * hiding the keyboard.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        switch (group.getId()) {
            case R.id.asthma_q1rg:
                // The checked button's own text becomes the answer, and only a case-insensitive
                // "yes" counts as yes; any other text counts as no.
                RadioButton checkedRadioBtn = (RadioButton) findViewById(checkedId);
                oneAns = checkedRadioBtn.getText().toString();
                // A first answer adds to one tally, and a change moves one count across. For
                // example, yes then no on this question goes from yesCount 1, noCount 0 to
                // yesCount 0, noCount 1.
                if (!oneChecked) {
                    if (oneAns.equalsIgnoreCase("yes")) {
                        yesCount++;
                    } else {
                        noCount++;
                    }
                } else {
                    if (oneAns.equalsIgnoreCase("yes")) {
                        yesCount++;
                        noCount--;
                    } else {
                        noCount++;
                        yesCount--;
                    }
                }
                oneChecked = true;

                break;
            case R.id.asthma_q2rg:
                checkedRadioBtn = (RadioButton) findViewById(checkedId);
                twoAns = checkedRadioBtn.getText().toString();
                if (!twoChecked) {
                    if (twoAns.equalsIgnoreCase("yes")) {
                        yesCount++;
                    } else {
                        noCount++;
                    }
                } else {
                    if (twoAns.equalsIgnoreCase("yes")) {
                        yesCount++;
                        noCount--;
                    } else {
                        noCount++;
                        yesCount--;
                    }
                }
                twoChecked = true;
                break;
            case R.id.asthma_q3rg:
                checkedRadioBtn = (RadioButton) findViewById(checkedId);
                threeAns = checkedRadioBtn.getText().toString();
                if (!threeChecked) {
                    if (threeAns.equalsIgnoreCase("yes")) {
                        yesCount++;
                    } else {
                        noCount++;
                    }
                } else {
                    if (threeAns.equalsIgnoreCase("yes")) {
                        yesCount++;
                        noCount--;
                    } else {
                        noCount++;
                        yesCount--;
                    }
                }
                threeChecked = true;
                break;
            case R.id.asthma_q4rg:
                checkedRadioBtn = (RadioButton) findViewById(checkedId);
                fourAns = checkedRadioBtn.getText().toString();
                if (!fourChecked) {
                    if (fourAns.equalsIgnoreCase("yes")) {
                        yesCount++;
                    } else {
                        noCount++;
                    }
                } else {
                    if (fourAns.equalsIgnoreCase("yes")) {
                        yesCount++;
                        noCount--;
                    } else {
                        noCount++;
                        yesCount--;
                    }
                }
                fourChecked = true;
                break;
            // "Visit One" gives 1, and any other button text gives 2.
            case R.id.radioVisitType:

                String visitTypeTxt = ((RadioButton) findViewById(visitTypeRG.getCheckedRadioButtonId())).getText().toString();
                if (visitTypeTxt.equalsIgnoreCase("Visit One")) {
                    visitType = 1;
                } else {
                    visitType = 2;
                }
                setImpressionTxtValue();
                Utils.hideKeyBoard(this);
                return;
            case R.id.radioSex:
                // The button text is stored as is and sent as "gender" in the request.
                gender = ((RadioButton) findViewById(radioSexGroup.getCheckedRadioButtonId())).getText().toString();
                setImpressionTxtValue();
                Utils.hideKeyBoard(this);
                return;

        }
        // Reached only by the four question groups, since the visit and gender cases return after
        // doing the same two steps.
        setImpressionTxtValue();
        Utils.hideKeyBoard(this);
    }

    /**
     * Maps the yes tally to a control level: 0 is well-controlled, 1 to 2 partly controlled, and 3
     * to 4 uncontrolled. For example, 2 yes answers give "Partly controlled". Outside 0 to 4,
     * impression keeps its previous value.
     */
    private void setImpressionTxtValue() {
        printYesCount = yesCount;
        totalNoOfYesTxt.setText(yesCount + "");

        if (yesCount == 0) {
            impression = "Your Asthma is Well-controlled  ( Kindly continue Same Prescribe medicine)";
        }
        if (yesCount > 0 && yesCount <= 2) {
            impression = "Your Asthma is Partly controlled (Kindly Consult Your Doctor)";
        }
        if (yesCount >= 3 && yesCount <= 4) {
            impression = "Your Asthma is Uncontrolled (Kindly Consult Your Doctor)";
        }
        impressionText.setText(impression);
    }

    /**
     * Inflating with circlesLay as parent but without attaching gives the view layout params of
     * the right type, and the explicit params then set the margins. The "notCompleted" tag and red
     * background mark a patient whose prescription is still open.
     */
    private void addPatientCircle() {
        TextView circle = (TextView) LayoutInflater.from(this).inflate(R.layout.patient_circle_layout, circlesLay, false);
        circle.setText(patientsCount + "");
        circle.setTag("notCompleted");
        circle.setBackgroundResource(R.drawable.text_bg_red);
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        params.rightMargin = 5;
        params.topMargin = 2;
        circle.setLayoutParams(params);
        circle.setOnClickListener(this);
        circlesLay.addView(circle);
    }

    /**
     * The tag makes each circle count only once. A second tap sees "completed" and returns before
     * completedPatientsRx changes or the Rx screen opens again.
     */
    private void setPatientRxCompleted(View view) {
        TextView txtView = (TextView) view;
        String value = (String) txtView.getTag();
        if (value == null || !value.equalsIgnoreCase("notCompleted")) {
            return;
        }
        // The count is updated and checked with showHidePobBtn before the Rx screen opens, so the
        // POB section is already right when the user returns.
        completedPatientsRx++;
        txtView.setTag("completed");
        txtView.setBackgroundResource(R.drawable.txt_bg_green);

        showHidePobBtn();
        Intent rxScreen = new Intent(AsthmaActivity.this, RxValue.class);
        rxScreen.putExtra("doctorId", doctorId);
        rxScreen.putExtra("doctorName", doctorName);
        rxScreen.putExtra("SkuNamesArray", mSkuNames);
        rxScreen.putExtra("PTSArray", mPtsValues);
        rxScreen.putExtra("TYPE", "Asthma");
        startActivity(rxScreen);
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);

    }

    /**
     * Confirmation handlers for the close-session dialog; "Yes" finishes the activity and resets
     * the screened count.
     */
    View.OnClickListener yesListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
            patientsCount = 0;
        }
    };

    View.OnClickListener noListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };

    /**
     * With both permissions held, location starts at once. If the system says to show a rationale,
     * a dialog leads to the request. If this was asked before, shown by the stored flag, a dialog
     * leads to the app settings screen. Otherwise the request is made directly.
     */
    private void requestLocationPermissions() {
        if (ActivityCompat.checkSelfPermission(this, permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, permissionsRequired[1]) == PackageManager.PERMISSION_GRANTED) {

            initFusedLocation();
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(AsthmaActivity.this, permissionsRequired[0]) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(AsthmaActivity.this, permissionsRequired[1])) {
                //Show Information about why you need the permission
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Need Multiple Permissions");
                builder.setMessage("This app needs Location permissions.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(AsthmaActivity.this, permissionsRequired, LOCATION_CALLBACK);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();

            } else if (sharedpreferences.getBoolean(ACCESSFINELOCATION, false)) {
                //Previously Permission Request was cancelled with 'Dont Ask Again',
                // Redirect to Settings after showing Information about why you need the permission
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Need Multiple Permissions");
                builder.setMessage("This app needs Location permissions.");

                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        sentToSettings = true;
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                        Toast.makeText(getBaseContext(), "Go to Permissions to Grant  Camera and Location", Toast.LENGTH_LONG).show();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();

            } else {
                //just request the permission
                ActivityCompat.requestPermissions(AsthmaActivity.this, permissionsRequired, LOCATION_CALLBACK);
            }
            // Recorded on every path where a permission is missing, so a later call without a
            // rationale goes to the settings dialog instead of asking again.
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putBoolean(ACCESSFINELOCATION, true);
            editor.apply();
        }
    }

    /**
     * Builds the receiver for the geocoding service and the callback that turns each location fix
     * into an address lookup, then starts the updates. Calling it again replaces the client,
     * callback and receiver.
     */
    private void initFusedLocation() {
        addressResultReceiver = new LocationAddressResultReceiver(new Handler());
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResults) {
                // Only the first location in each batch is used for the address lookup.
                currentLocation = locationResults.getLocations().get(0);
                getAddress();
            }
        };
        startLocationUpdates();
    }

    /**
     * Asks for high-accuracy fixes about every 2000 ms, accepting them as often as every 1000 ms.
     * A null looper makes the callback run on the calling thread's looper.
     */
    private void startLocationUpdates() {
        LocationRequest request = new LocationRequest();
        request.setInterval(2000);
        request.setFastestInterval(1000);
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        fusedLocationClient.requestLocationUpdates(request, locationCallback, null);
    }

    /**
     * Null or empty results are ignored, so the last known address stays on screen.
     */
    private void setAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            return;
        }
        addressTxt.setText(address);

    }

    /**
     * Without a Geocoder backend, the user gets a toast and no lookup is made. Otherwise
     * GetAddressIntentService receives the location and the receiver, and its reply arrives in
     * LocationAddressResultReceiver.
     */
    private void getAddress() {

        if (!Geocoder.isPresent()) {
            Utils.showToastMessage(this,
                    "Can't find current address, ");
            return;
        }

        Intent intent = new Intent(this, GetAddressIntentService.class);
        intent.putExtra("add_receiver", addressResultReceiver);
        intent.putExtra("add_location", currentLocation);
        startService(intent);
    }


    /**
     * After the user returns from the settings screen, only the fine location permission is
     * checked before updates start again.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (sentToSettings) {
            if (ActivityCompat.checkSelfPermission(this, permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED) {
                //Got Permission
                initFusedLocation();
            }
        }
    }

    /**
     * Location updates are removed when the screen pauses; in the shown code, onPostResume
     * restarts them only on return from settings.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (fusedLocationClient != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    /**
     * Handles the reply to LOCATION_CALLBACK requests.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_CALLBACK) {
            // allGranted is true only if every result is granted; an empty result array leaves it
            // false.
            boolean allGranted = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    allGranted = true;
                } else {
                    allGranted = false;
                    break;
                }
            }

            // A refusal that still allows a rationale shows the explain-and-retry dialog.
            // Otherwise requestLocationPermissions runs again, and since its stored flag is now
            // set, it offers the settings screen.
            if (allGranted) {
                initFusedLocation();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(AsthmaActivity.this, permissionsRequired[0]) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(AsthmaActivity.this, permissionsRequired[1])) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Need Multiple Permissions");
                builder.setMessage("This app needs Location permissions.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(AsthmaActivity.this, permissionsRequired, LOCATION_CALLBACK);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            } else {
                //permission is denied (and never ask again is  checked)
                //shouldShowRequestPermissionRationale will return false
                requestLocationPermissions();
            }
        }
    }

    /**
     * Receives results from GetAddressIntentService on the handler given in initFusedLocation,
     * which is bound to the main looper, so the UI can be updated directly.
     */
    private class LocationAddressResultReceiver extends ResultReceiver {
        LocationAddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Code 0 starts another lookup and code 1 shows "Address not found". In both cases the
            // "address_result" string is still passed to setAddress.
            if (resultCode == 0) {
                Log.d("Address", "Location null retrying");
                getAddress();
            }

            if (resultCode == 1) {
                Utils.showToastMessage(AsthmaActivity.this,
                        "Address not found");
            }

            // setAddress ignores a null or empty string, so a missing result leaves the displayed
            // address as it was.
            String currentAdd = resultData.getString("address_result");

            setAddress(currentAdd);
        }
    }
}
