/*
 * Runs a six-question allergy-symptom questionnaire that scores the answers as they are checked,
 * prints a text slip to a Bluetooth printer, then sends the record to the server or stores it
 * locally. Printing runs through a chain of steps: onClick validates and builds slip lines,
 * discoverDevice and onActivityResult pick a printer, and the PrintRCATForm thread connects and
 * hands off to printTNSSForm. These steps share mBluetoothDevice, mBluetoothSocket, outputStream
 * and the prepared slip strings. Each print adds a numbered patient circle, and tapping a circle
 * marks it completed and opens RxValue; once every circle is completed the clinic row appears.
 * Separately, permission and location-settings checks lead to fused location updates whose
 * looked-up address fills the text used in the record and slip. A language menu swaps the option
 * labels and the score tables together, because scoring looks up each checked button's text.
 */
package lorravio.pradeep.aspiranew;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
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
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import lorravio.pradeep.aspiranew.helperclasses.DatabaseAdapter;

import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for view clicks, table-row radio checks, radio group changes,
 * server responses through IParseListener and GoogleApiClient callbacks. Most control flow
 * therefore returns here through the overridden callbacks below rather than through direct calls.
 */
public class RCATActivity extends AppCompatActivity implements IParseListener,View.OnClickListener,ToggleButtonGroupTableLayout.RadioTableRowListener,RadioGroup.OnCheckedChangeListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Request codes for startActivityForResult. onActivityResult switches on REQUEST_ENABLE_BT,
     * REQUEST_CONNECT_DEVICE and REQUEST_LOCATION to continue whichever flow started the child
     * screen or dialog.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    protected static final String TAG = "RCATActivity";
    /**
     * ESC/POS commands: ESC 'a' n sets justification, with n 0, 2 and 1 for left, right and center
     * as the names give, and ESC 'E' 0 turns bold off. printTNSSForm turns them into Strings and
     * splices them into the slip text between plain lines.
     */
    public static final byte[] ESC_ALIGN_LEFT ={ 0x1b, 'a', 0x00 };
    public static final byte[] ESC_ALIGN_RIGHT ={ 0x1b, 'a', 0x02 };
    public static final byte[] ESC_ALIGN_CENTER ={ 0x1b, 'a', 0x01 };
    public static final byte[] ESC_CANCEL_BOLD ={ 0x1b, 0x45, 0x0 };
    /**
     * A single line-feed byte, the same value as the '\n' characters the slip text uses directly.
     */
    public static byte[] FEED_LINE = { 10 };
    /**
     * ESC '!' print-mode command with mode byte 0x01. printTNSSForm sends it just before the
     * address lines near the bottom of the slip.
     */
    public static byte[] small={0x1b,0x21,0x01};
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private TextView titleText;
    private TextView rcatAddressTxt;
;
    private RadioGroup radioSexGroup,visitTypeRG;
    private EditText mobileNoEdt,ageEdt,pnifScoreEdt;
    private String doctorId;
    private ToggleButtonGroupTableLayout rgOne,rgTwo,rgThree,rgFour,rgFive,rgSix;
    private RadioButton one_radioButton1, one_radioButton2, one_radioButton3,one_radioButton4,one_radioButton5;
    private RadioButton two_never,two_rarely, two_sometimes,two_often,two_extremelyoften;
    private RadioButton three_never,three_rarely, three_sometimes,three_often,three_extremelyoften;
    private RadioButton four_Notatall,four_a_little, four_somewhat,four_alot,four_allthetime;
    private RadioButton five_never,five_rarely, five_sometimes,five_often,five_extremelyoften;
    private RadioButton six_Completely,six_Very, six_Sometimes,six_a_little,six_not_atall;
    /**
     * Gender text used for the slip line, the local record and the request. It stays "Male" until
     * radioSexGroup reports a change, and clearData does not reset it.
     */
    private String gender="Male";
    /**
     * Visit number sent as "visitno" and stored locally: 1 for a button reading "Visit One", 2 for
     * any other visit button.
     */
    private int visitType=1;
    private TextView scoreText,resultText;
    private RelativeLayout printTnssBtn;
    /**
     * Answer-text to points tables. valusOneMap scores questions one, two, three and five,
     * valuesFourMap scores question four and valueSixMap scores question six. Every language
     * setter replaces all three maps together with the button labels, so keys and labels stay in
     * step.
     */
    private HashMap<String,Integer> valusOneMap,valuesFourMap,valueSixMap;
    /**
     * Sum of the points for the checked answers. setResultTxtValue reads it to choose the
     * impression label, and clearData sets it back to 0.
     */
    private int totalScore;
    /**
     * Result holds the impression label picked by setResultTxtValue. Each *Ans string keeps the
     * text of the last checked button for its question and is sent, stored and printed as is.
     * pnifScore is the PNIF field text, or "NA" when that field is empty.
     */
    private String Result,oneAns,twoAns,threeAns,fourAns,fiveAns,sixAns,pnifScore="NA";
    private String mrid,designation,empName,age,mobileNo;
    private DatabaseAdapter mDatabaseAdapter;
    /**
     * Endpoint for the online submit. saveRCATDetails also stores it with each local record.
     */
    private final String POBURL = "https://clinic-portal.example/mobilewebservices/health_question.php";
    private CacheManager cache;
    private ProgressDialog progressDialog;
    private SharedPreferences sharedpreferences;
    /**
     * regNO and selectedGender are whole slip lines with padded labels. onClick builds them on the
     * main thread before a printer is picked, and printTNSSForm reads them later on the worker
     * thread.
     */
    private String regNO,selectedGender;
    private int printScore;

    /**
     * Main-looper handler that the worker thread recreates each time it needs to post dialog or
     * toast work back to the UI.
     */
    private Handler mprogressHandler;
    /**
     * Well-known Serial Port Profile UUID. createRfcommSocketToServiceRecord uses it to reach the
     * printer's serial service.
     */
    private UUID applicationUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private String[] mSkuNames;
    private String[] mPtsValues;
    /**
     * patientsCount counts printed patients and numbers their circles. completedPatientsRx counts
     * circles tapped to completed. showHidePobBtn compares the two to decide whether the clinic
     * row is shown.
     */
    private int patientsCount,completedPatientsRx;
    /**
     * Request code passed to ServerResponse.serviceRequest. SuccessResponse and ErrorResponse
     * receive it as requestCode but do not branch on it.
     */
    private final int POBCODE = 490;
    private String doctorName;
    private String activityId;
    /**
     * Bluetooth state shared across threads: onActivityResult sets the device on the main thread,
     * PrintRCATForm opens the socket on its own thread, and printTNSSForm takes outputStream from
     * that socket.
     */
    BluetoothAdapter mBluetoothAdapter;
    private BluetoothSocket mBluetoothSocket;
    BluetoothDevice mBluetoothDevice;
    private OutputStream outputStream;

    private ProgressDialog mBluetoothConnectProgressDialog;
    /**
     * A copy of the PNIF text that exists only for the slip. printTNSSForm blanks it after
     * printing, and onClick sets it again before the next print.
     */
    private String printPnifScore;
    private TextView viewClinicBtn;
    /**
     * ESC '!' print-mode commands, with the mode byte described in each trailing comment. The slip
     * uses doubleHeightPrintMode for the doctor heading and normalPrintMode for the body text.
     */
    byte[] normalPrintMode = {0x1b,0x21,0x00};  // 0- normal size text
    byte[] emphasisPrintMode = {0x1b,0x21,0x08};  // 1- only bold text
    byte[] doubleWidthPrintMode ={0x1b,0x21,0x20};  // 2- double width text
    byte[] doubleHeightPrintMode= {0x1b,0x21,0x10};
    private FlowLayout rcatCircleLay;
    private String refresh="no";
    private LinearLayout rcatPobLinear;
    private FusedLocationProviderClient fusedLocationClient;
    private Location currentLocation;
    private LocationCallback locationCallback;
    private LocationAddressResultReceiver addressResultReceiver;
    PopupMenu popup;
    private GoogleApiClient googleApiClient;
    private Button languageBtn;
    private MLoctionListener mlocationListener;
    private String locationAddress;
    private TextView question1Txt,question2Txt,question3Txt,question4Txt,question5Txt,question6Txt;
    /**
     * Request codes for the runtime location permission request and for the app-details settings
     * screen. onActivityResult has no case for the settings code, so the return from settings is
     * picked up in onPostResume instead.
     */
    private static final int LOCATION_CALLBACK = 107;
    private static final int REQUEST_PERMISSION_SETTING = 301;
    /**
     * Set when the user is sent to the app settings page. From then on, onPostResume starts
     * location once fine location is granted. No shown code resets it, so later resumes repeat
     * that check.
     */
    private boolean sentToSettings=false;
    private Spinner mSkuRcpa;
    private Button quetionsSkuSumbit;
    /**
     * SharedPreferences key that records that location permission has been asked for.
     * requestLocationPermissions reads it to choose between a plain request and the settings
     * dialog.
     */
    String ACCESSFINELOCATION="ACCESS_LOCATION_V9";
    /**
     * Index 0 is fine location and index 1 is coarse location. The permission checks and rationale
     * tests refer to them by these indexes.
     */
    String[] permissionsRequired=new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    AppLocationService appLocationService;
    /**
     * Request code for startResolutionForResult in initFusedLocation. The answer arrives in
     * onActivityResult.
     */
    private final int REQUEST_LOCATION = 5654;
    PendingResult<LocationSettingsResult> result;

    /**
     * Dismisses the Bluetooth connect dialog on whatever message it receives. It is bound to the
     * looper of the thread that creates the activity.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            mBluetoothConnectProgressDialog.dismiss();
        }
    };

    /**
     * The order of setup matters. setContentView must run before any findViewById. languageBtn is
     * found from the toolbar before initviews runs, because initRadioButtons anchors the language
     * popup to it and initviews attaches its click listener.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcat_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_ar);
        setSupportActionBar(toolbar);
        // The up arrow enabled here is handled as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleText = (TextView) toolbar.findViewById(R.id.toolbar_title);
        titleText.setText("RCAT");
        languageBtn = (Button)toolbar.findViewById(R.id.toolbar_language);
        mDatabaseAdapter = new DatabaseAdapter(this);
        cache = CacheManager.getInstance();
        // mrid, designation and empName fall back to "" when their keys are missing. Only mrid is
        // sent with the record.
        sharedpreferences = getSharedPreferences("aspira_credentials", Context.MODE_PRIVATE);
        mrid = sharedpreferences.getString("mrid","");
        designation = sharedpreferences.getString("designation","");
        empName = sharedpreferences.getString("mrname","");
        // The LocationServices.API added here is what LocationServices.SettingsApi in
        // initFusedLocation needs to check the location settings.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        // connect() is asynchronous. initFusedLocation passes this client to the settings check.
        googleApiClient.connect();

        // Extras are read before initviews and before any later intent. With no extras, doctorId,
        // doctorName, the SKU arrays and activityId stay null and are passed on as null.
        getBundleValues();
        initviews();
        // When Utils.isMarshmallowOS reports true, permissions are checked or requested first.
        // Otherwise location setup starts directly with no runtime check.
        if (Utils.isMarshmallowOS()) {

             requestLocationPermissions();
        } else {
            initFusedLocation();
        }
    }

    /**
     * Shows the clinic row only when at least one patient was printed and every circle has been
     * tapped to completed. For example, 3 circles with 2 completed keeps the row hidden; tapping
     * the third makes 3 == 3 and the row appears.
     */
    private void showHidePobBtn() {
        // Zero patients hides the row even though 0 equals 0, so the equality test below needs the
        // non-zero guard.
        if(patientsCount == 0){
            rcatPobLinear.setVisibility(View.GONE);
        }else if(patientsCount != 0 && patientsCount == completedPatientsRx){
            rcatPobLinear.setVisibility(View.VISIBLE);
            // Focus goes to viewClinicBtn through its parent so it is brought into view as the row
            // appears.
            rcatPobLinear.getParent().requestChildFocus(viewClinicBtn, viewClinicBtn);
        }else{
            rcatPobLinear.setVisibility(View.GONE);
        }


    }

    /**
     * Continues three flows that were started elsewhere and wait for a result: the
     * location-settings dialog, the printer device picker and the Bluetooth enable prompt.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            // Both outcomes rerun initFusedLocation. After a cancel, the settings check runs again
            // and can show the resolution dialog again.
            case REQUEST_LOCATION:
                switch (resultCode)
                {
                    case Activity.RESULT_OK:
                    {
                        initFusedLocation();
                        break;
                    }
                    case Activity.RESULT_CANCELED:
                    {
                        initFusedLocation();
                        Toast.makeText(RCATActivity.this, "Please Enable Location", Toast.LENGTH_LONG).show();
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
                break;
            case REQUEST_CONNECT_DEVICE:
                if(resultCode == Activity.RESULT_OK)
                {
                    // DeviceListActivity returns the chosen printer's MAC under "DeviceAddress".
                    // getRemoteDevice builds a BluetoothDevice from that address without
                    // connecting to it.
                    String address=data.getExtras().getString("DeviceAddress");
                    Log.v("RCATActivity", "Coming incoming address "+address);
                    mBluetoothDevice = mBluetoothAdapter.getRemoteDevice(address);
                    // Indeterminate, non-cancelable dialog. It is dismissed only by the runnables
                    // that printTNSSForm or PrintRCATForm post to the main looper.
                    mBluetoothConnectProgressDialog = ProgressDialog.show(this,"Connecting...", mBluetoothDevice.getName()+" : "+mBluetoothDevice.getAddress(), true,false);
                    Thread mBluetoothConnectThread = new Thread(new PrintRCATForm());
                    mBluetoothConnectThread.start();

                    try {
                        // The main thread waits here for the connect-and-print thread to finish.
                        // As a result, the dismiss runnables posted by the worker run only after
                        // this method returns. Connect and write failures are caught inside the
                        // thread, so the send or save and the new circle below follow whether or
                        // not a slip came out.
                        mBluetoothConnectThread.join();
                        // With a connected network the record goes to the server, and the
                        // callbacks decide whether the form is cleared. Offline it is stored
                        // locally at once and the form keeps its values.
                        if(isNetworkAvailable())
                            sendRCATDetails();
                        else
                            saveRCATDetails();
                        // The patient is counted only here, once a printer was picked, so the new
                        // circle carries the registration number onClick printed.
                        patientsCount++;
                        addPatientCircle();
                        showHidePobBtn();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case REQUEST_ENABLE_BT:
                if(resultCode == Activity.RESULT_OK)
                {
                    // Only logs the bonded devices. The actual choice is made in
                    // DeviceListActivity, started next.
                    listPairedDevices();
                    Intent connectIntent = new Intent(this, DeviceListActivity.class);
                    startActivityForResult(connectIntent, REQUEST_CONNECT_DEVICE);
                }
                else{
                    // Shown when the user declines to turn Bluetooth on. Nothing is printed, saved
                    // or counted on this path.
                    Toast.makeText(this, "Message" , Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Back and the toolbar up arrow both ask for confirmation through the same two listeners, so
     * the activity closes only through yesListener.
     */
    @Override
    public void onBackPressed() {
        Utils.twoButtonDialog(RCATActivity.this, "Do you want to close the session ?", "Yes", "No",yesListener,noListener);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Utils.twoButtonDialog(RCATActivity.this, "Do you want to close the session ?", "Yes", "No",yesListener,noListener);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Closes this screen. Unsent form values are not saved on this path.
     */
    View.OnClickListener yesListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };
    View.OnClickListener   noListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };

    /**
     * Extras come from the launching screen and are forwarded unchanged to RxValue and PoBClinic.
     */
    private void getBundleValues() {
        Bundle objBundle = getIntent().getExtras();
        if (objBundle != null) {
            doctorId = objBundle.getString("doctorId");
            doctorName = objBundle.getString("doctorName");
            mSkuNames = objBundle.getStringArray("SkuNamesArray");
            mPtsValues = objBundle.getStringArray("PTSArray");
            activityId = objBundle.getString("ACTIVITY_ID");

        }
    }

    /**
     * Fills the English score tables, finds the views, and wires this activity as listener for the
     * six question tables, both radio groups and the print, clinic and language buttons. Before a
     * language is picked, scoring works only if the layout's button texts equal these English
     * keys, since onClickTableRowRadioBtn looks answers up by text.
     */
    private void initviews() {

        initRadioButtons();

        valusOneMap = new HashMap<>();
        valuesFourMap = new HashMap<>();
        valueSixMap = new HashMap<>();

        // Questions one, two, three and five share this table: "Never" scores 5, stepping down to
        // "Extremely often" at 1.
        valusOneMap.put("Never", 5);
        valusOneMap.put("Rarely", 4);
        valusOneMap.put("Sometimes", 3);
        valusOneMap.put("Often", 2);
        valusOneMap.put("Extremely often", 1);

        // Question four uses its own labels, again scored from 5 for the first button down to 1
        // for the last.
        valuesFourMap.put("Not at all", 5);
        valuesFourMap.put("A little", 4);
        valuesFourMap.put("Somewhat", 3);
        valuesFourMap.put("A lot", 2);
        valuesFourMap.put("All the time", 1);

        // Question six reuses some question-four texts with different points. "Not at all" scores
        // 5 in valuesFourMap but 1 here, and "A little" scores 4 there but 2 here. The same text
        // scores differently because each question reads only its own table.
        valueSixMap.put("Completely", 5);
        valueSixMap.put("Very", 4);
        valueSixMap.put("Somewhat", 3);
        valueSixMap.put("A little", 2);
        valueSixMap.put("Not at all", 1);
        rcatPobLinear = (LinearLayout)findViewById(R.id.rcatReportBtn);
        rcatCircleLay = (FlowLayout)findViewById(R.id.rcat_cicles_layout);
        rgOne = (ToggleButtonGroupTableLayout) findViewById(R.id.radGroup1);
        rgTwo = (ToggleButtonGroupTableLayout) findViewById(R.id.radioGroup2);
        rgThree = (ToggleButtonGroupTableLayout) findViewById(R.id.radioGroup3);
        rgFour = (ToggleButtonGroupTableLayout) findViewById(R.id.radioGroup4);
        rgFive = (ToggleButtonGroupTableLayout) findViewById(R.id.radioGroup5);
        rgSix = (ToggleButtonGroupTableLayout) findViewById(R.id.radioGroup6);
        visitTypeRG = (RadioGroup)findViewById(R.id.radioVisitType);
        visitTypeRG.setOnCheckedChangeListener(this);
        radioSexGroup = (RadioGroup) findViewById(R.id.radioSex);
        radioSexGroup.setOnCheckedChangeListener(this);
        mobileNoEdt = (EditText)findViewById(R.id.copd_mobileNoEdt);
        ageEdt = (EditText)findViewById(R.id.ageEdt);
        scoreText = (TextView) findViewById(R.id.scoreTxt);
        resultText = (TextView) findViewById(R.id.resultTxt);
        printTnssBtn = (RelativeLayout)findViewById(R.id.print_tnss);
        pnifScoreEdt = (EditText)findViewById(R.id.pnifScoreEdt);
        viewClinicBtn = (TextView)findViewById(R.id.rcatViewClinic);
        viewClinicBtn.setOnClickListener(this);
        rcatAddressTxt = (TextView)findViewById(R.id.RcatAddrssTxt);
        question1Txt = (TextView)findViewById(R.id.question1);
        question2Txt = (TextView)findViewById(R.id.question2);
        question3Txt = (TextView)findViewById(R.id.question3);
        question4Txt = (TextView)findViewById(R.id.question4);
        question5Txt = (TextView)findViewById(R.id.question5);
        question6Txt = (TextView)findViewById(R.id.question6);
        printTnssBtn.setOnClickListener(this);
        rgOne.setOnCheckedListener(this);
        rgTwo.setOnCheckedListener(this);
        rgThree.setOnCheckedListener(this);
        rgFour.setOnCheckedListener(this);
        rgFive.setOnCheckedListener(this);
        rgSix.setOnCheckedListener(this);
        languageBtn.setOnClickListener(this);
        Utils.hideKeyBoard(RCATActivity.this);



    }
    /**
     * Keeps a field for each of the thirty option buttons, so the language setters can relabel
     * them and clearTableRadioButtons can uncheck them. It also builds the language popup once,
     * which is why languageBtn must already be found when this runs.
     */
    private void initRadioButtons() {
        one_radioButton1 = (RadioButton) findViewById(R.id.one_radioButton1);
        one_radioButton2 = (RadioButton) findViewById(R.id.one_radioButton2);
        one_radioButton3 = (RadioButton) findViewById(R.id.one_radioButton3);
        one_radioButton4 = (RadioButton)findViewById(R.id.one_radioButton4);
        one_radioButton5 = (RadioButton)findViewById(R.id.one_radioButton5);
        two_never = (RadioButton)findViewById(R.id.two_never);
        two_rarely  = (RadioButton)findViewById(R.id.two_rarely);
        two_sometimes  = (RadioButton)findViewById(R.id.two_sometimes);
        two_often  = (RadioButton)findViewById(R.id.two_often);
        two_extremelyoften  = (RadioButton)findViewById(R.id.two_extremelyoften);
        three_never = (RadioButton)findViewById(R.id.three_never);
        three_rarely  = (RadioButton)findViewById(R.id.three_rarely);
        three_sometimes  = (RadioButton)findViewById(R.id.three_sometimes);
        three_often  = (RadioButton)findViewById(R.id.three_often);
        three_extremelyoften  = (RadioButton)findViewById(R.id.three_extremelyoften);
        four_Notatall = (RadioButton)findViewById(R.id.four_Notatall);
        four_a_little  = (RadioButton)findViewById(R.id.four_a_little);
        four_somewhat  = (RadioButton)findViewById(R.id.four_somewhat);
        four_alot  = (RadioButton)findViewById(R.id.four_alot);
        four_allthetime  = (RadioButton)findViewById(R.id.four_allthetime);
        five_never = (RadioButton)findViewById(R.id.five_never);
        five_rarely  = (RadioButton)findViewById(R.id.five_rarely);
        five_sometimes  = (RadioButton)findViewById(R.id.five_sometimes);
        five_often  = (RadioButton)findViewById(R.id.five_often);
        five_extremelyoften  = (RadioButton)findViewById(R.id.five_extremelyoften);
        six_Completely = (RadioButton)findViewById(R.id.six_Completely);
        six_Very  = (RadioButton)findViewById(R.id.six_Very);
        six_Sometimes  = (RadioButton)findViewById(R.id.six_Sometimes);
        six_a_little  = (RadioButton)findViewById(R.id.six_a_little);
        six_not_atall  = (RadioButton)findViewById(R.id.six_not_atall);
        popup = new PopupMenu(RCATActivity.this,languageBtn);
        popup.getMenuInflater().inflate(R.menu.language_menu,popup.getMenu());
    }

    /**
     * One click handler for the print button, the clinic button, the language button and the
     * patient circles. Any view whose id matches no case is treated as a patient circle in the
     * default branch.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.print_tnss:
                // Validation runs first and reports only the first missing item. Nothing is
                // printed, counted or sent until it returns an empty message.
                String message = checkValidation();
                if(!message.isEmpty()){
                    Utils.alertDialog(this, message,null);
                }else {
                    // The PNIF value is optional, and an empty field is printed and sent as "NA".
                    // The separate print copy is needed because printTNSSForm blanks it after use.
                    if(!TextUtils.isEmpty(pnifScoreEdt.getText().toString())) {
                        pnifScore = pnifScoreEdt.getText().toString();
                        printPnifScore = pnifScore;
                    }
                    else {
                        pnifScore = "NA";
                        printPnifScore="NA";
                    }

                    // age and mobileNo hold whole slip lines with padded labels, not raw values.
                    // The record and request read the EditTexts directly instead.
                    if(!TextUtils.isEmpty(ageEdt.getText().toString())) {
                        age = "AGE             :  ";
                        age+=ageEdt.getText().toString();
                    }else{
                        age = "AGE             :  ";
                        age+="NA";
                    }
                    if(!TextUtils.isEmpty(mobileNoEdt.getText().toString())){
                        mobileNo = "Mobile Number   : ";
                        mobileNo+=mobileNoEdt.getText().toString();
                    }else{
                        mobileNo = "Mobile Number   : ";
                        mobileNo+="NA";
                    }
                    // gender holds the last text reported by radioSexGroup, or "Male" if nothing
                    // has been reported.
                    selectedGender = "Gender          : "+ gender;
                    // The next number; patientsCount itself goes up in onActivityResult once a
                    // printer is picked, so a cancelled pick counts no patient.
                    regNO = "Registration No :  "+ (patientsCount + 1);

                    // Starts the asynchronous printer flow. The counting, saving and sending
                    // continue in onActivityResult only if a device is picked.
                    discoverDevice();
                }
                break;
            case R.id.radioSex:
                // Same handling as the radioSex case in onCheckedChanged, reading the group's
                // checked button text into gender.
                RadioButton selectSexRadio = (RadioButton)findViewById(radioSexGroup.getCheckedRadioButtonId());
                gender = selectSexRadio.getText().toString();
                break;
            case R.id.radioVisitType:
                RadioButton selectedVisitTypeRadio = (RadioButton)findViewById(visitTypeRG.getCheckedRadioButtonId());
                String visitName  = selectedVisitTypeRadio.getText().toString();
                if(visitName.equalsIgnoreCase("Visit One"))
                    visitType = 1;
                else
                    visitType = 2;
                break;
            case R.id.rcatViewClinic:
                // Opens the clinic screen with the number of screened patients and closes this
                // one. The form and the circles do not survive a return.
                Intent skuIntent = new Intent(RCATActivity.this, PoBClinic.class);
                skuIntent.putExtra("doctorId", doctorId);
                skuIntent.putExtra("doctorName",doctorName);
                skuIntent.putExtra("SkuNamesArray", mSkuNames);
                skuIntent.putExtra("PTSArray", mPtsValues);
                skuIntent.putExtra("PScreened",patientsCount);
                skuIntent.putExtra("ACTIVITY_ID",activityId);
                skuIntent.putExtra("TYPE","AR");
                startActivity(skuIntent);
                finish();
                break;

            case R.id.toolbar_language:
                // A fresh menu listener is set on each press, replacing the previous one. The
                // popup itself was built once in initRadioButtons.
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Matched against the menu item titles exactly. A title with no case only
                        // relabels languageBtn. Each case sets the six question texts from string
                        // resources, then swaps the option labels and score tables together.
                        switch (menuItem.getTitle().toString())
                        {
                            case "English":
                            {
                                question1Txt.setText(R.string.question1);
                                question2Txt.setText(R.string.question2);
                                question3Txt.setText(R.string.question3);
                                question4Txt.setText(R.string.question4);
                                question5Txt.setText(R.string.question5);
                                question6Txt.setText(R.string.question6);
                                // Swapping labels does not rescore. Checked buttons stay checked,
                                // and the score, Result and *Ans strings keep their old values
                                // until the next check calls onClickTableRowRadioBtn, which
                                // rereads the new labels against the new tables.
                                setEnglishOptions();
                                menuItem.setChecked(true);
                                break;
                            }
                            case "Hindi":
                            {
                                question1Txt.setText(R.string.question1Hindi);
                                question2Txt.setText(R.string.question2Hindi);
                                question3Txt.setText(R.string.question3Hindi);
                                question4Txt.setText(R.string.question4Hindi);
                                question5Txt.setText(R.string.question5Hindi);
                                question6Txt.setText(R.string.question6Hindi);
                                setHindiOptions();
                                menuItem.setChecked(true);
                                break;
                            }
                            case "Telugu":
                            {
                                question1Txt.setText(R.string.question1Telugu);
                                question2Txt.setText(R.string.question2Telugu);
                                question3Txt.setText(R.string.question3Telugu);
                                question4Txt.setText(R.string.question4Telugu);
                                question5Txt.setText(R.string.question5Telugu);
                                question6Txt.setText(R.string.question6Telugu);
                                setTeluguOptions();
                                menuItem.setChecked(true);
                                break;
                            }
                            case "Tamil":
                            {
                                question1Txt.setText(R.string.question1Tamil);
                                question2Txt.setText(R.string.question2Tamil);
                                question3Txt.setText(R.string.question3Tamil);
                                question4Txt.setText(R.string.question4Tamil);
                                question5Txt.setText(R.string.question5Tamil);
                                question6Txt.setText(R.string.question6Tamil);
                                setTamilOptions();
                                menuItem.setChecked(true);
                                break;
                            }
                            case "Malayalam":
                            {
                                question1Txt.setText(R.string.question1Malayalam);
                                question2Txt.setText(R.string.question2Malayalam);
                                question3Txt.setText(R.string.question3Malayalam);
                                question4Txt.setText(R.string.question4Malayalam);
                                question5Txt.setText(R.string.question5Malayalam);
                                question6Txt.setText(R.string.question6Malayalam);
                                setMalayalamOptions();
                                menuItem.setChecked(true);
                                break;
                            }
                            case "Kannada":
                            {
                                question1Txt.setText(R.string.question1Kannada);
                                question2Txt.setText(R.string.question2Kannada);
                                question3Txt.setText(R.string.question3Kannada);
                                question4Txt.setText(R.string.question4Kannada);
                                question5Txt.setText(R.string.question5Kannada);
                                question6Txt.setText(R.string.question6Kannada);
                                setKannadaOptions();
                                menuItem.setChecked(true);
                                break;
                            }
                            case "Gujarathi":
                            {
                                question1Txt.setText(R.string.question1Gujarathi);
                                question2Txt.setText(R.string.question2Gujarathi);
                                question3Txt.setText(R.string.question3Gujarathi);
                                question4Txt.setText(R.string.question4Gujarathi);
                                question5Txt.setText(R.string.question5Gujarathi);
                                question6Txt.setText(R.string.question6Gujarathi);
                                setGujarathiOptions();
                                menuItem.setChecked(true);
                                break;
                            }
                            case "Punjabi":
                            {
                                question1Txt.setText(R.string.question1Punjabi);
                                question2Txt.setText(R.string.question2Punjabi);
                                question3Txt.setText(R.string.question3Punjabi);
                                question4Txt.setText(R.string.question4Punjabi);
                                question5Txt.setText(R.string.question5Punjabi);
                                question6Txt.setText(R.string.question6Punjabi);
                                setPunjabiOptions();
                                menuItem.setChecked(true);
                                break;
                            }
                            case "Marathi":
                            {
                                question1Txt.setText(R.string.question1Marathi);
                                question2Txt.setText(R.string.question2Marathi);
                                question3Txt.setText(R.string.question3Marathi);
                                question4Txt.setText(R.string.question4Marathi);
                                question5Txt.setText(R.string.question5Marathi);
                                question6Txt.setText(R.string.question6Marathi);
                                setMarathiOptions();
                                menuItem.setChecked(true);
                                break;
                            }
                            case "Bengali":
                            {
                                question1Txt.setText(R.string.question1Bengali);
                                question2Txt.setText(R.string.question2Bengali);
                                question3Txt.setText(R.string.question3Bengali);
                                question4Txt.setText(R.string.question4Bengali);
                                question5Txt.setText(R.string.question5Bengali);
                                question6Txt.setText(R.string.question6Bengali);
                                setBengaliOptions();
                                menuItem.setChecked(true);
                                break;
                            }


                        }
                        // languageBtn then shows the picked title, including titles that matched
                        // no case.
                        languageBtn.setText(menuItem.getTitle());
                        return true;
                    }
                });
                popup.show();
                break;
            default:
                    // Patient circles have no fixed id, so their clicks land here, along with any
                    // other view that has this listener and no matching case.
                    setPatientRxCompleted(view);
                break;

        }
    }

    /**
     * New maps are built before relabelling so tables and labels switch together. Each map key is
     * character for character the label given to the matching button below, which is what lets
     * onClickTableRowRadioBtn find a score through getText.
     */
    private void setBengaliOptions() {
        valusOneMap = new HashMap<>();
        valuesFourMap = new HashMap<>();
        valueSixMap = new HashMap<>();

        // Frequency answers for questions one, two, three and five, scored 5 to 1 in button order.
        valusOneMap.put("\u09a8\u09be", 5);
        valusOneMap.put("\u0995\u09a6\u09be\u099a\u09bf\u09ce", 4);
        valusOneMap.put("\u0995\u0996\u09a8\u0993 \u0995\u0996\u09a8\u0993", 3);
        valusOneMap.put("\u09aa\u09cd\u09b0\u09be\u09af\u09bc\u0987", 2);
        valusOneMap.put("\u0996\u09c1\u09ac \u09aa\u09cd\u09b0\u09be\u09af\u09bc\u0987", 1);

        // Question four's scale. Two of its keys also appear in valueSixMap with swapped points,
        // and one appears there at 3, as in English.
        valuesFourMap.put("\u098f\u0995\u09a6\u09ae\u0987 \u09a8\u09be", 5);
        valuesFourMap.put("\u098f\u0995\u099f\u09c1", 4);
        valuesFourMap.put("\u0995\u09bf\u099b\u09c1\u099f\u09be", 3);
        valuesFourMap.put("\u0985\u09a8\u09c7\u0995", 2);
        valuesFourMap.put("\u09b8\u09ac \u09b8\u09ae\u09af\u09bc", 1);

        valueSixMap.put("\u09b8\u09ae\u09cd\u09aa\u09c2\u09b0\u09cd\u09a3\u09b0\u09c2\u09aa\u09c7", 5);
        valueSixMap.put("\u0996\u09c1\u09ac", 4);
        valueSixMap.put("\u0995\u09bf\u099b\u09c1\u099f\u09be", 3);
        valueSixMap.put("\u098f\u0995\u099f\u09c1", 2);
        valueSixMap.put("\u098f\u0995\u09a6\u09ae\u0987 \u09a8\u09be", 1);

        // Labels are set by column: first every question's first button, then every second button,
        // and so on. Each block therefore covers all six questions at one score position.
        one_radioButton1.setText("\u09a8\u09be");
        two_never.setText("\u09a8\u09be");
        three_never.setText("\u09a8\u09be");
        four_Notatall.setText("\u098f\u0995\u09a6\u09ae\u0987 \u09a8\u09be");
        five_never.setText("\u09a8\u09be");
        six_Completely.setText("\u09b8\u09ae\u09cd\u09aa\u09c2\u09b0\u09cd\u09a3\u09b0\u09c2\u09aa\u09c7");

        one_radioButton2.setText("\u0995\u09a6\u09be\u099a\u09bf\u09ce");
        two_rarely.setText("\u0995\u09a6\u09be\u099a\u09bf\u09ce");
        three_rarely.setText("\u0995\u09a6\u09be\u099a\u09bf\u09ce");
        four_a_little.setText("\u098f\u0995\u099f\u09c1");
        five_rarely.setText("\u0995\u09a6\u09be\u099a\u09bf\u09ce");
        six_Very.setText("\u0996\u09c1\u09ac");

        one_radioButton3.setText("\u0995\u0996\u09a8\u0993 \u0995\u0996\u09a8\u0993");
        two_sometimes.setText("\u0995\u0996\u09a8\u0993 \u0995\u0996\u09a8\u0993");
        three_sometimes.setText("\u0995\u0996\u09a8\u0993 \u0995\u0996\u09a8\u0993");
        four_somewhat.setText("\u0995\u09bf\u099b\u09c1\u099f\u09be");
        five_sometimes.setText("\u0995\u0996\u09a8\u0993 \u0995\u0996\u09a8\u0993");
        six_Sometimes.setText("\u0995\u09bf\u099b\u09c1\u099f\u09be");

        one_radioButton4.setText("\u09aa\u09cd\u09b0\u09be\u09af\u09bc\u0987");
        two_often.setText("\u09aa\u09cd\u09b0\u09be\u09af\u09bc\u0987");
        three_often.setText("\u09aa\u09cd\u09b0\u09be\u09af\u09bc\u0987");
        four_alot.setText("\u0985\u09a8\u09c7\u0995");
        five_often.setText("\u09aa\u09cd\u09b0\u09be\u09af\u09bc\u0987");
        six_a_little.setText("\u098f\u0995\u099f\u09c1");

        one_radioButton5.setText("\u0996\u09c1\u09ac \u09aa\u09cd\u09b0\u09be\u09af\u09bc\u0987");
        two_extremelyoften.setText("\u0996\u09c1\u09ac \u09aa\u09cd\u09b0\u09be\u09af\u09bc\u0987");
        three_extremelyoften.setText("\u0996\u09c1\u09ac \u09aa\u09cd\u09b0\u09be\u09af\u09bc\u0987");
        four_allthetime.setText("\u09b8\u09ac \u09b8\u09ae\u09af\u09bc");
        five_extremelyoften.setText("\u0996\u09c1\u09ac \u09aa\u09cd\u09b0\u09be\u09af\u09bc\u0987");
        six_not_atall.setText("\u098f\u0995\u09a6\u09ae\u0987 \u09a8\u09be");

    }

    /**
     * Same layout as the other language setters: three fresh tables, then thirty labels whose
     * texts equal the keys. The frequency buttons for questions one, two, three and five all share
     * one set of texts.
     */
    private void setMarathiOptions() {
        valusOneMap = new HashMap<>();
        valuesFourMap = new HashMap<>();
        valueSixMap = new HashMap<>();

        valusOneMap.put("\u0915\u0927\u0940\u0939\u0940 \u0928\u093e\u0939\u0940", 5);
        valusOneMap.put("\u0915\u094d\u0935\u091a\u093f\u0924\u091a", 4);
        valusOneMap.put("\u0915\u0927\u0940\u0915\u0927\u0940", 3);
        valusOneMap.put("\u0935\u093e\u0930\u0902\u0935\u093e\u0930", 2);
        valusOneMap.put("\u0916\u0942\u092a \u0935\u0947\u0933\u093e", 1);

        // Question four's table. Several of its texts reappear in valueSixMap at different points,
        // which is harmless because each question reads only its own map.
        valuesFourMap.put("\u0905\u091c\u093f\u092c\u093e\u0924 \u0928\u093e\u0939\u0940", 5);
        valuesFourMap.put("\u0925\u094b\u0921\u0947\u0938\u0947", 4);
        valuesFourMap.put("\u0925\u094b\u0921\u0940\u0936\u0940", 3);
        valuesFourMap.put("\u0916\u0942\u092a", 2);
        valuesFourMap.put("\u0938\u0930\u094d\u0935 \u0935\u0947\u0933", 1);

        valueSixMap.put("\u092a\u0942\u0930\u094d\u0923\u092a\u0923\u0947", 5);
        valueSixMap.put("\u0916\u0942\u092a", 4);
        valueSixMap.put("\u0925\u094b\u0921\u0940\u0936\u0940", 3);
        valueSixMap.put("\u0925\u094b\u0921\u0947\u0938\u0947", 2);
        valueSixMap.put("\u0905\u091c\u093f\u092c\u093e\u0924 \u0928\u093e\u0939\u0940", 1);

        one_radioButton1.setText("\u0915\u0927\u0940\u0939\u0940 \u0928\u093e\u0939\u0940");
        two_never.setText("\u0915\u0927\u0940\u0939\u0940 \u0928\u093e\u0939\u0940");
        three_never.setText("\u0915\u0927\u0940\u0939\u0940 \u0928\u093e\u0939\u0940");
        four_Notatall.setText("\u0905\u091c\u093f\u092c\u093e\u0924 \u0928\u093e\u0939\u0940");
        five_never.setText("\u0915\u0927\u0940\u0939\u0940 \u0928\u093e\u0939\u0940");
        six_Completely.setText("\u092a\u0942\u0930\u094d\u0923\u092a\u0923\u0947");

        one_radioButton2.setText("\u0915\u094d\u0935\u091a\u093f\u0924\u091a");
        two_rarely.setText("\u0915\u094d\u0935\u091a\u093f\u0924\u091a");
        three_rarely.setText("\u0915\u094d\u0935\u091a\u093f\u0924\u091a");
        four_a_little.setText("\u0925\u094b\u0921\u0947\u0938\u0947");
        five_rarely.setText("\u0915\u094d\u0935\u091a\u093f\u0924\u091a");
        six_Very.setText("\u0916\u0942\u092a");

        one_radioButton3.setText("\u0915\u0927\u0940\u0915\u0927\u0940");
        two_sometimes.setText("\u0915\u0927\u0940\u0915\u0927\u0940");
        three_sometimes.setText("\u0915\u0927\u0940\u0915\u0927\u0940");
        four_somewhat.setText("\u0925\u094b\u0921\u0940\u0936\u0940");
        five_sometimes.setText("\u0915\u0927\u0940\u0915\u0927\u0940");
        six_Sometimes.setText("\u0925\u094b\u0921\u0940\u0936\u0940");

        one_radioButton4.setText("\u0935\u093e\u0930\u0902\u0935\u093e\u0930");
        two_often.setText("\u0935\u093e\u0930\u0902\u0935\u093e\u0930");
        three_often.setText("\u0935\u093e\u0930\u0902\u0935\u093e\u0930");
        four_alot.setText("\u0916\u0942\u092a");
        five_often.setText("\u0935\u093e\u0930\u0902\u0935\u093e\u0930");
        six_a_little.setText("\u0925\u094b\u0921\u0947\u0938\u0947");

        one_radioButton5.setText("\u0916\u0942\u092a \u0935\u0947\u0933\u093e");
        two_extremelyoften.setText("\u0916\u0942\u092a \u0935\u0947\u0933\u093e");
        three_extremelyoften.setText("\u0916\u0942\u092a \u0935\u0947\u0933\u093e");
        four_allthetime.setText("\u0938\u0930\u094d\u0935 \u0935\u0947\u0933");
        five_extremelyoften.setText("\u0916\u0942\u092a \u0935\u0947\u0933\u093e");
        six_not_atall.setText("\u0905\u091c\u093f\u092c\u093e\u0924 \u0928\u093e\u0939\u0940");

    }

    /**
     * Replaces the tables and labels for this language in one step. Every button text set below is
     * a key in the table its question reads.
     */
    private void setPunjabiOptions() {
        valusOneMap = new HashMap<>();
        valuesFourMap = new HashMap<>();
        valueSixMap = new HashMap<>();

        valusOneMap.put("\u0a15\u0a26\u0a47 \u0a28\u0a39\u0a40\u0a02", 5);
        valusOneMap.put("\u0a26\u0a41\u0a30\u0a32\u0a71\u0a2d", 4);
        valusOneMap.put("\u0a15\u0a08 \u0a35\u0a3e\u0a30\u0a40", 3);
        valusOneMap.put("\u0a05\u0a15\u0a38\u0a30", 2);
        valusOneMap.put("\u0a2c\u0a39\u0a41\u0a24 \u0a39\u0a40 \u0a05\u0a15\u0a38\u0a30", 1);

        // Question four's five texts, scored 5 down to 1 in button order, some shared with the
        // question-six table at other values.
        valuesFourMap.put("\u0a2c\u0a3f\u0a32\u0a15\u0a41\u0a32 \u0a28\u0a39\u0a40\u0a02", 5);
        valuesFourMap.put("\u0a25\u0a4b\u0a5c\u0a4d\u0a39\u0a3e \u0a1c\u0a3f\u0a39\u0a3e", 4);
        valuesFourMap.put("\u0a15\u0a41\u0a1d \u0a39\u0a71\u0a26 \u0a24\u0a71\u0a15", 3);
        valuesFourMap.put("\u0a2c\u0a39\u0a41\u0a24 \u0a38\u0a3e\u0a30\u0a3e", 2);
        valuesFourMap.put("\u0a39\u0a30 \u0a35\u0a3e\u0a30", 1);

        valueSixMap.put("\u0a2a\u0a42\u0a30\u0a40 \u0a24\u0a30\u0a4d\u0a39\u0a3e\u0a02", 5);
        valueSixMap.put("\u0a2c\u0a39\u0a41\u0a24", 4);
        valueSixMap.put("\u0a15\u0a41\u0a1d \u0a39\u0a71\u0a26 \u0a24\u0a71\u0a15", 3);
        valueSixMap.put("\u0a25\u0a4b\u0a5c\u0a4d\u0a39\u0a3e \u0a1c\u0a3f\u0a39\u0a3e", 2);
        valueSixMap.put("\u0a2c\u0a3f\u0a32\u0a15\u0a41\u0a32 \u0a28\u0a39\u0a40\u0a02", 1);

        one_radioButton1.setText("\u0a15\u0a26\u0a47 \u0a28\u0a39\u0a40\u0a02");
        two_never.setText("\u0a15\u0a26\u0a47 \u0a28\u0a39\u0a40\u0a02");
        three_never.setText("\u0a15\u0a26\u0a47 \u0a28\u0a39\u0a40\u0a02");
        four_Notatall.setText("\u0a2c\u0a3f\u0a32\u0a15\u0a41\u0a32 \u0a28\u0a39\u0a40\u0a02");
        five_never.setText("\u0a15\u0a26\u0a47 \u0a28\u0a39\u0a40\u0a02");
        six_Completely.setText("\u0a2a\u0a42\u0a30\u0a40 \u0a24\u0a30\u0a4d\u0a39\u0a3e\u0a02");

        one_radioButton2.setText("\u0a26\u0a41\u0a30\u0a32\u0a71\u0a2d");
        two_rarely.setText("\u0a26\u0a41\u0a30\u0a32\u0a71\u0a2d");
        three_rarely.setText("\u0a26\u0a41\u0a30\u0a32\u0a71\u0a2d");
        four_a_little.setText("\u0a25\u0a4b\u0a5c\u0a4d\u0a39\u0a3e \u0a1c\u0a3f\u0a39\u0a3e");
        five_rarely.setText("\u0a26\u0a41\u0a30\u0a32\u0a71\u0a2d");
        six_Very.setText("\u0a2c\u0a39\u0a41\u0a24");

        one_radioButton3.setText("\u0a15\u0a08 \u0a35\u0a3e\u0a30\u0a40");
        two_sometimes.setText("\u0a15\u0a08 \u0a35\u0a3e\u0a30\u0a40");
        three_sometimes.setText("\u0a15\u0a08 \u0a35\u0a3e\u0a30\u0a40");
        four_somewhat.setText("\u0a15\u0a41\u0a1d \u0a39\u0a71\u0a26 \u0a24\u0a71\u0a15");
        five_sometimes.setText("\u0a15\u0a08 \u0a35\u0a3e\u0a30\u0a40");
        six_Sometimes.setText("\u0a15\u0a41\u0a1d \u0a39\u0a71\u0a26 \u0a24\u0a71\u0a15");

        one_radioButton4.setText("\u0a05\u0a15\u0a38\u0a30");
        two_often.setText("\u0a05\u0a15\u0a38\u0a30");
        three_often.setText("\u0a05\u0a15\u0a38\u0a30");
        four_alot.setText("\u0a2c\u0a39\u0a41\u0a24 \u0a38\u0a3e\u0a30\u0a3e");
        five_often.setText("\u0a05\u0a15\u0a38\u0a30");
        six_a_little.setText("\u0a25\u0a4b\u0a5c\u0a4d\u0a39\u0a3e \u0a1c\u0a3f\u0a39\u0a3e");

        one_radioButton5.setText("\u0a2c\u0a39\u0a41\u0a24 \u0a39\u0a40 \u0a05\u0a15\u0a38\u0a30");
        two_extremelyoften.setText("\u0a2c\u0a39\u0a41\u0a24 \u0a39\u0a40 \u0a05\u0a15\u0a38\u0a30");
        three_extremelyoften.setText("\u0a2c\u0a39\u0a41\u0a24 \u0a39\u0a40 \u0a05\u0a15\u0a38\u0a30");
        four_allthetime.setText("\u0a39\u0a30 \u0a35\u0a3e\u0a30");
        five_extremelyoften.setText("\u0a2c\u0a39\u0a41\u0a24 \u0a39\u0a40 \u0a05\u0a15\u0a38\u0a30");
        six_not_atall.setText("\u0a2c\u0a3f\u0a32\u0a15\u0a41\u0a32 \u0a28\u0a39\u0a40\u0a02");

    }

    /**
     * Builds this language's tables and relabels all thirty buttons with exactly the key texts,
     * keeping the 5-to-1 order of each column.
     */
    private void setGujarathiOptions() {
        valusOneMap = new HashMap<>();
        valuesFourMap = new HashMap<>();
        valueSixMap = new HashMap<>();

        valusOneMap.put("\u0a95\u0acd\u0aaf\u0abe\u0ab0\u0ac7\u0aaf", 5);
        valusOneMap.put("\u0aad\u0abe\u0a97\u0acd\u0aaf\u0ac7 \u0a9c", 4);
        valusOneMap.put("\u0a95\u0acd\u0aaf\u0abe\u0ab0\u0ac7\u0a95", 3);
        valusOneMap.put("\u0ab5\u0abe\u0ab0\u0a82\u0ab5\u0abe\u0ab0", 2);
        valusOneMap.put("\u0a98\u0aa3\u0ac0 \u0ab5\u0abe\u0ab0", 1);

        // Question four's table. Its first and last-but-three keys reappear in valueSixMap with
        // reversed points.
        valuesFourMap.put("\u0a9c\u0ab0\u0abe\u0aaf \u0aa8\u0ab9\u0abf", 5);
        valuesFourMap.put("\u0aa5\u0acb\u0aa1\u0ac1\u0a82", 4);
        valuesFourMap.put("\u0a95\u0a82\u0a88\u0a95 \u0a85\u0a82\u0ab6\u0ac7", 3);
        valuesFourMap.put("\u0a98\u0aa3\u0ac1\u0a82", 2);
        valuesFourMap.put("\u0aa4\u0aae\u0abe\u0aae \u0ab8\u0aae\u0aaf", 1);

        valueSixMap.put("\u0ab8\u0a82\u0aaa\u0ac2\u0ab0\u0acd\u0aa3\u0aaa\u0aa3\u0ac7", 5);
        valueSixMap.put("\u0a96\u0ac2\u0aac", 4);
        valueSixMap.put("\u0a95\u0a82\u0a88\u0a95 \u0a85\u0a82\u0ab6\u0ac7", 3);
        valueSixMap.put("\u0aa5\u0acb\u0aa1\u0ac1\u0a82", 2);
        valueSixMap.put("\u0a9c\u0ab0\u0abe\u0aaf \u0aa8\u0ab9\u0abf", 1);

        one_radioButton1.setText("\u0a95\u0acd\u0aaf\u0abe\u0ab0\u0ac7\u0aaf");
        two_never.setText("\u0a95\u0acd\u0aaf\u0abe\u0ab0\u0ac7\u0aaf");
        three_never.setText("\u0a95\u0acd\u0aaf\u0abe\u0ab0\u0ac7\u0aaf");
        four_Notatall.setText("\u0a9c\u0ab0\u0abe\u0aaf \u0aa8\u0ab9\u0abf");
        five_never.setText("\u0a95\u0acd\u0aaf\u0abe\u0ab0\u0ac7\u0aaf");
        six_Completely.setText("\u0ab8\u0a82\u0aaa\u0ac2\u0ab0\u0acd\u0aa3\u0aaa\u0aa3\u0ac7");

        one_radioButton2.setText("\u0aad\u0abe\u0a97\u0acd\u0aaf\u0ac7 \u0a9c");
        two_rarely.setText("\u0aad\u0abe\u0a97\u0acd\u0aaf\u0ac7 \u0a9c");
        three_rarely.setText("\u0aad\u0abe\u0a97\u0acd\u0aaf\u0ac7 \u0a9c");
        four_a_little.setText("\u0aa5\u0acb\u0aa1\u0ac1\u0a82");
        five_rarely.setText("\u0aad\u0abe\u0a97\u0acd\u0aaf\u0ac7 \u0a9c");
        six_Very.setText("\u0a96\u0ac2\u0aac");

        one_radioButton3.setText("\u0a95\u0acd\u0aaf\u0abe\u0ab0\u0ac7\u0a95");
        two_sometimes.setText("\u0a95\u0acd\u0aaf\u0abe\u0ab0\u0ac7\u0a95");
        three_sometimes.setText("\u0a95\u0acd\u0aaf\u0abe\u0ab0\u0ac7\u0a95");
        four_somewhat.setText("\u0a95\u0a82\u0a88\u0a95 \u0a85\u0a82\u0ab6\u0ac7");
        five_sometimes.setText("\u0a95\u0acd\u0aaf\u0abe\u0ab0\u0ac7\u0a95");
        six_Sometimes.setText("\u0a95\u0a82\u0a88\u0a95 \u0a85\u0a82\u0ab6\u0ac7");

        one_radioButton4.setText("\u0ab5\u0abe\u0ab0\u0a82\u0ab5\u0abe\u0ab0");
        two_often.setText("\u0ab5\u0abe\u0ab0\u0a82\u0ab5\u0abe\u0ab0");
        three_often.setText("\u0ab5\u0abe\u0ab0\u0a82\u0ab5\u0abe\u0ab0");
        four_alot.setText("\u0a98\u0aa3\u0ac1\u0a82");
        five_often.setText("\u0ab5\u0abe\u0ab0\u0a82\u0ab5\u0abe\u0ab0");
        six_a_little.setText("\u0aa5\u0acb\u0aa1\u0ac1\u0a82");

        one_radioButton5.setText("\u0a98\u0aa3\u0ac0 \u0ab5\u0abe\u0ab0");
        two_extremelyoften.setText("\u0a98\u0aa3\u0ac0 \u0ab5\u0abe\u0ab0");
        three_extremelyoften.setText("\u0a98\u0aa3\u0ac0 \u0ab5\u0abe\u0ab0");
        four_allthetime.setText("\u0aa4\u0aae\u0abe\u0aae \u0ab8\u0aae\u0aaf");
        five_extremelyoften.setText("\u0a98\u0aa3\u0ac0 \u0ab5\u0abe\u0ab0");
        six_not_atall.setText("\u0a9c\u0ab0\u0abe\u0aaf \u0aa8\u0ab9\u0abf");

    }

    /**
     * Fresh tables and matching labels for this language. The frequency labels are identical
     * across questions one, two, three and five, so one table scores all four.
     */
    private void setKannadaOptions() {
        valusOneMap = new HashMap<>();
        valuesFourMap = new HashMap<>();
        valueSixMap = new HashMap<>();

        valusOneMap.put("\u0c8e\u0c82\u0ca6\u0cbf\u0c97\u0cc2", 5);
        valusOneMap.put("\u0cb5\u0cbf\u0cb0\u0cb3\u0cb5\u0cbe\u0c97\u0cbf", 4);
        valusOneMap.put("\u0cc6\u0cb2\u0cb5\u0cca\u0cae\u0ccd\u0cae\u0cc6", 3);
        valusOneMap.put("\u0c86\u0c97\u0cbe\u0c97\u0ccd\u0c97\u0cc6", 2);
        valusOneMap.put("\u0cb9\u0cc6\u0c9a\u0ccd\u0c9a\u0cbe\u0c97\u0cbf", 1);

        // Question four's table, whose keys are reused in valueSixMap at different scores.
        valuesFourMap.put("\u0c87\u0cb2\u0ccd\u0cb2\u0cb5\u0cc6\u0cd5 \u0c87\u0cb2\u0ccd\u0cb2", 5);
        valuesFourMap.put("\u0cb8\u0ccd\u0cb5\u0cb2\u0ccd\u0caa", 4);
        valuesFourMap.put("\u0cb8\u0ccd\u0cb5\u0cb2\u0ccd\u0caa\u0cae\u0c9f\u0ccd\u0c9f\u0cbf\u0c97\u0cc6", 3);
        valuesFourMap.put("\u0cac\u0cb9\u0cb3", 2);
        valuesFourMap.put("\u0cb8\u0ca6\u0cbe\u0c95\u0cbe\u0cb2", 1);

        valueSixMap.put("\u0cb8\u0c82\u0caa\u0cc2\u0cb0\u0ccd\u0ca3\u0cb5\u0cbe\u0c97\u0cbf", 5);
        valueSixMap.put("\u0ca4\u0cc1\u0c82\u0cac\u0cbe", 4);
        valueSixMap.put("\u0cb8\u0ccd\u0cb5\u0cb2\u0ccd\u0caa\u0cae\u0c9f\u0ccd\u0c9f\u0cbf\u0c97\u0cc6", 3);
        valueSixMap.put("\u0cb8\u0ccd\u0cb5\u0cb2\u0ccd\u0caa", 2);
        valueSixMap.put("\u0c87\u0cb2\u0ccd\u0cb2\u0cb5\u0cc6\u0cd5 \u0c87\u0cb2\u0ccd\u0cb2", 1);

        one_radioButton1.setText("\u0c8e\u0c82\u0ca6\u0cbf\u0c97\u0cc2");
        two_never.setText("\u0c8e\u0c82\u0ca6\u0cbf\u0c97\u0cc2");
        three_never.setText("\u0c8e\u0c82\u0ca6\u0cbf\u0c97\u0cc2");
        four_Notatall.setText("\u0c87\u0cb2\u0ccd\u0cb2\u0cb5\u0cc6\u0cd5 \u0c87\u0cb2\u0ccd\u0cb2");
        five_never.setText("\u0c8e\u0c82\u0ca6\u0cbf\u0c97\u0cc2");
        six_Completely.setText("\u0cb8\u0c82\u0caa\u0cc2\u0cb0\u0ccd\u0ca3\u0cb5\u0cbe\u0c97\u0cbf");

        one_radioButton2.setText("\u0cb5\u0cbf\u0cb0\u0cb3\u0cb5\u0cbe\u0c97\u0cbf");
        two_rarely.setText("\u0cb5\u0cbf\u0cb0\u0cb3\u0cb5\u0cbe\u0c97\u0cbf");
        three_rarely.setText("\u0cb5\u0cbf\u0cb0\u0cb3\u0cb5\u0cbe\u0c97\u0cbf");
        four_a_little.setText("\u0cb8\u0ccd\u0cb5\u0cb2\u0ccd\u0caa");
        five_rarely.setText("\u0cb5\u0cbf\u0cb0\u0cb3\u0cb5\u0cbe\u0c97\u0cbf");
        six_Very.setText("\u0ca4\u0cc1\u0c82\u0cac\u0cbe");

        one_radioButton3.setText("\u0cc6\u0cb2\u0cb5\u0cca\u0cae\u0ccd\u0cae\u0cc6");
        two_sometimes.setText("\u0cc6\u0cb2\u0cb5\u0cca\u0cae\u0ccd\u0cae\u0cc6");
        three_sometimes.setText("\u0cc6\u0cb2\u0cb5\u0cca\u0cae\u0ccd\u0cae\u0cc6");
        four_somewhat.setText("\u0cb8\u0ccd\u0cb5\u0cb2\u0ccd\u0caa\u0cae\u0c9f\u0ccd\u0c9f\u0cbf\u0c97\u0cc6");
        five_sometimes.setText("\u0cc6\u0cb2\u0cb5\u0cca\u0cae\u0ccd\u0cae\u0cc6");
        six_Sometimes.setText("\u0cb8\u0ccd\u0cb5\u0cb2\u0ccd\u0caa\u0cae\u0c9f\u0ccd\u0c9f\u0cbf\u0c97\u0cc6");

        one_radioButton4.setText("\u0c86\u0c97\u0cbe\u0c97\u0ccd\u0c97\u0cc6");
        two_often.setText("\u0c86\u0c97\u0cbe\u0c97\u0ccd\u0c97\u0cc6");
        three_often.setText("\u0c86\u0c97\u0cbe\u0c97\u0ccd\u0c97\u0cc6");
        four_alot.setText("\u0cac\u0cb9\u0cb3");
        five_often.setText("\u0c86\u0c97\u0cbe\u0c97\u0ccd\u0c97\u0cc6");
        six_a_little.setText("\u0cb8\u0ccd\u0cb5\u0cb2\u0ccd\u0caa");

        one_radioButton5.setText("\u0cb9\u0cc6\u0c9a\u0ccd\u0c9a\u0cbe\u0c97\u0cbf");
        two_extremelyoften.setText("\u0cb9\u0cc6\u0c9a\u0ccd\u0c9a\u0cbe\u0c97\u0cbf");
        three_extremelyoften.setText("\u0cb9\u0cc6\u0c9a\u0ccd\u0c9a\u0cbe\u0c97\u0cbf");
        four_allthetime.setText("\u0cb8\u0ca6\u0cbe\u0c95\u0cbe\u0cb2");
        five_extremelyoften.setText("\u0cb9\u0cc6\u0c9a\u0ccd\u0c9a\u0cbe\u0c97\u0cbf");
        six_not_atall.setText("\u0c87\u0cb2\u0ccd\u0cb2\u0cb5\u0cc6\u0cd5 \u0c87\u0cb2\u0ccd\u0cb2");

    }

    /**
     * Same pattern for this language: tables replaced first, then labels set column by column to
     * the key texts.
     */
    private void setMalayalamOptions() {
        valusOneMap = new HashMap<>();
        valuesFourMap = new HashMap<>();
        valueSixMap = new HashMap<>();

        valusOneMap.put("\u0d12\u0d30\u0d3f\u0d15\u0d4d\u0d15\u0d32\u0d41\u0d02", 5);
        valusOneMap.put("\u0d05\u0d2a\u0d42\u0d7c\u0d35\u0d4d\u0d35\u0d2e\u0d3e\u0d2f\u0d3f", 4);
        valusOneMap.put("\u0d1a\u0d3f\u0d32\u0d2a\u0d4d\u0d2a\u0d4b\u0d7e", 3);
        valusOneMap.put("\u0d2a\u0d32\u0d2a\u0d4d\u0d2a\u0d4b\u0d34\u0d41\u0d02", 2);
        valusOneMap.put("\u0d35\u0d33\u0d30\u0d46 \u0d2a\u0d32\u0d2a\u0d4d\u0d2a\u0d4b\u0d34\u0d41\u0d02", 1);

        // Question four's table. Its last entry is scored 1, like the last button in every other
        // column.
        valuesFourMap.put("\u0d12\u0d30\u0d3f\u0d15\u0d4d\u0d15\u0d32\u0d41\u0d2e\u0d3f\u0d32\u0d4d\u0d32", 5);
        valuesFourMap.put("\u0d15\u0d41\u0d31\u0d1a\u0d4d\u0d1a\u0d4d", 4);
        valuesFourMap.put("\u0d0f\u0d31\u0d46\u0d15\u0d4d\u0d15\u0d41\u0d31\u0d46", 3);
        valuesFourMap.put("\u0d12\u0d30\u0d41\u0d2a\u0d3e\u0d1f\u0d4d", 2);
        valuesFourMap.put("\u0d0e\u0d32\u0d4d\u0d32\u0d3e\u0d2f\u0d4d\u0d2a\u0d4d\u0d2a\u0d47\u0d3e\u0d34\u0d41\u0d02",1);

        valueSixMap.put("\u0d2a\u0d42\u0d7c\u0d23\u0d4d\u0d23\u0d2e\u0d3e\u0d2f\u0d41\u0d02", 5);
        valueSixMap.put("\u0d35\u0d33\u0d30\u0d46", 4);
        valueSixMap.put("\u0d0f\u0d31\u0d46\u0d15\u0d4d\u0d15\u0d41\u0d31\u0d46", 3);
        valueSixMap.put("\u0d15\u0d41\u0d31\u0d1a\u0d4d\u0d1a\u0d4d", 2);
        valueSixMap.put("\u0d12\u0d30\u0d3f\u0d15\u0d4d\u0d15\u0d32\u0d41\u0d2e\u0d3f\u0d32\u0d4d\u0d32", 1);

        one_radioButton1.setText("\u0d12\u0d30\u0d3f\u0d15\u0d4d\u0d15\u0d32\u0d41\u0d02");
        two_never.setText("\u0d12\u0d30\u0d3f\u0d15\u0d4d\u0d15\u0d32\u0d41\u0d02");
        three_never.setText("\u0d12\u0d30\u0d3f\u0d15\u0d4d\u0d15\u0d32\u0d41\u0d02");
        four_Notatall.setText("\u0d12\u0d30\u0d3f\u0d15\u0d4d\u0d15\u0d32\u0d41\u0d2e\u0d3f\u0d32\u0d4d\u0d32");
        five_never.setText("\u0d12\u0d30\u0d3f\u0d15\u0d4d\u0d15\u0d32\u0d41\u0d02");
        six_Completely.setText("\u0d2a\u0d42\u0d7c\u0d23\u0d4d\u0d23\u0d2e\u0d3e\u0d2f\u0d41\u0d02");

        one_radioButton2.setText("\u0d05\u0d2a\u0d42\u0d7c\u0d35\u0d4d\u0d35\u0d2e\u0d3e\u0d2f\u0d3f");
        two_rarely.setText("\u0d05\u0d2a\u0d42\u0d7c\u0d35\u0d4d\u0d35\u0d2e\u0d3e\u0d2f\u0d3f");
        three_rarely.setText("\u0d05\u0d2a\u0d42\u0d7c\u0d35\u0d4d\u0d35\u0d2e\u0d3e\u0d2f\u0d3f");
        four_a_little.setText("\u0d15\u0d41\u0d31\u0d1a\u0d4d\u0d1a\u0d4d");
        five_rarely.setText("\u0d05\u0d2a\u0d42\u0d7c\u0d35\u0d4d\u0d35\u0d2e\u0d3e\u0d2f\u0d3f");
        six_Very.setText("\u0d35\u0d33\u0d30\u0d46");

        one_radioButton3.setText("\u0d1a\u0d3f\u0d32\u0d2a\u0d4d\u0d2a\u0d4b\u0d7e");
        two_sometimes.setText("\u0d1a\u0d3f\u0d32\u0d2a\u0d4d\u0d2a\u0d4b\u0d7e");
        three_sometimes.setText("\u0d1a\u0d3f\u0d32\u0d2a\u0d4d\u0d2a\u0d4b\u0d7e");
        four_somewhat.setText("\u0d0f\u0d31\u0d46\u0d15\u0d4d\u0d15\u0d41\u0d31\u0d46");
        five_sometimes.setText("\u0d1a\u0d3f\u0d32\u0d2a\u0d4d\u0d2a\u0d4b\u0d7e");
        six_Sometimes.setText("\u0d0f\u0d31\u0d46\u0d15\u0d4d\u0d15\u0d41\u0d31\u0d46");

        one_radioButton4.setText("\u0d2a\u0d32\u0d2a\u0d4d\u0d2a\u0d4b\u0d34\u0d41\u0d02");
        two_often.setText("\u0d2a\u0d32\u0d2a\u0d4d\u0d2a\u0d4b\u0d34\u0d41\u0d02");
        three_often.setText("\u0d2a\u0d32\u0d2a\u0d4d\u0d2a\u0d4b\u0d34\u0d41\u0d02");
        four_alot.setText("\u0d12\u0d30\u0d41\u0d2a\u0d3e\u0d1f\u0d4d");
        five_often.setText("\u0d2a\u0d32\u0d2a\u0d4d\u0d2a\u0d4b\u0d34\u0d41\u0d02");
        six_a_little.setText("\u0d15\u0d41\u0d31\u0d1a\u0d4d\u0d1a\u0d4d");

        one_radioButton5.setText("\u0d35\u0d33\u0d30\u0d46 \u0d2a\u0d32\u0d2a\u0d4d\u0d2a\u0d4b\u0d34\u0d41\u0d02");
        two_extremelyoften.setText("\u0d35\u0d33\u0d30\u0d46 \u0d2a\u0d32\u0d2a\u0d4d\u0d2a\u0d4b\u0d34\u0d41\u0d02");
        three_extremelyoften.setText("\u0d35\u0d33\u0d30\u0d46 \u0d2a\u0d32\u0d2a\u0d4d\u0d2a\u0d4b\u0d34\u0d41\u0d02");
        four_allthetime.setText("\u0d0e\u0d32\u0d4d\u0d32\u0d3e\u0d2f\u0d4d\u0d2a\u0d4d\u0d2a\u0d47\u0d3e\u0d34\u0d41\u0d02");
        five_extremelyoften.setText("\u0d35\u0d33\u0d30\u0d46 \u0d2a\u0d32\u0d2a\u0d4d\u0d2a\u0d4b\u0d34\u0d41\u0d02");
        six_not_atall.setText("\u0d12\u0d30\u0d3f\u0d15\u0d4d\u0d15\u0d32\u0d41\u0d2e\u0d3f\u0d32\u0d4d\u0d32");

    }

    /**
     * Replaces this language's tables and labels. Each label below is the exact key of its own
     * question's table, including the first question-four and last question-six texts, which are
     * separate strings.
     */
    private void setTamilOptions() {
        valusOneMap = new HashMap<>();
        valuesFourMap = new HashMap<>();
        valueSixMap = new HashMap<>();

        valusOneMap.put("\u0b92\u0bb0\u0bc1\u0baa\u0bc7\u0bbe\u0ba4\u0bc1\u0bae\u0bcd", 5);
        valusOneMap.put("\u0b85\u0bb0\u0bbf\u0ba4\u0bbe\u0b95", 4);
        valusOneMap.put("\u0b9a\u0bbf\u0bb2 \u0ba8\u0bc7\u0bb0\u0b99\u0bcd\u0b95\u0bb3\u0bbf\u0bb2\u0bcd", 3);
        valusOneMap.put("\u0b85\u0b9f\u0bbf\u0b95\u0bcd\u0b95\u0b9f\u0bbf", 2);
        valusOneMap.put("\u0bae\u0bbf\u0b95\u0bb5\u0bc1\u0bae\u0bcd \u0b85\u0b9f\u0bbf\u0b95\u0bcd\u0b95\u0b9f\u0bbf", 1);

        // Question four's table; two of its texts also appear in valueSixMap with different
        // points.
        valuesFourMap.put("\u0b87\u0bb2\u0bcd\u0bb2\u0bc8l", 5);
        valuesFourMap.put("\u0b92\u0bb0\u0bc1 \u0b9a\u0bbf\u0bb1\u0bbf\u0baf", 4);
        valuesFourMap.put("\u0b93\u0bb0\u0bb3\u0bb5\u0bc1", 3);
        valuesFourMap.put("\u0ba8\u0bbf\u0bb1\u0bc8\u0baf", 2);
        valuesFourMap.put("\u0b8e\u0bb2\u0bcd\u0bb2\u0bbe \u0ba8\u0bc7\u0bb0\u0bae\u0bc1\u0bae\u0bcd", 1);

        valueSixMap.put("\u0bae\u0bc1\u0bb1\u0bcd\u0bb1\u0bbf\u0bb2\u0bc1\u0bae\u0bcd", 5);
        valueSixMap.put("\u0bae\u0bbf\u0b95\u0bb5\u0bc1\u0bae\u0bcd", 4);
        valueSixMap.put("\u0b93\u0bb0\u0bb3\u0bb5\u0bc1", 3);
        valueSixMap.put("\u0b92\u0bb0\u0bc1 \u0b9a\u0bbf\u0bb1\u0bbf\u0baf", 2);
        valueSixMap.put("\u0b87\u0bb2\u0bcd\u0bb2\u0bc8", 1);

        one_radioButton1.setText("\u0b92\u0bb0\u0bc1\u0baa\u0bc7\u0bbe\u0ba4\u0bc1\u0bae\u0bcd");
        two_never.setText("\u0b92\u0bb0\u0bc1\u0baa\u0bc7\u0bbe\u0ba4\u0bc1\u0bae\u0bcd");
        three_never.setText("\u0b92\u0bb0\u0bc1\u0baa\u0bc7\u0bbe\u0ba4\u0bc1\u0bae\u0bcd");
        four_Notatall.setText("\u0b87\u0bb2\u0bcd\u0bb2\u0bc8l");
        five_never.setText("\u0b92\u0bb0\u0bc1\u0baa\u0bc7\u0bbe\u0ba4\u0bc1\u0bae\u0bcd");
        six_Completely.setText("\u0bae\u0bc1\u0bb1\u0bcd\u0bb1\u0bbf\u0bb2\u0bc1\u0bae\u0bcd");

        one_radioButton2.setText("\u0b85\u0bb0\u0bbf\u0ba4\u0bbe\u0b95");
        two_rarely.setText("\u0b85\u0bb0\u0bbf\u0ba4\u0bbe\u0b95");
        three_rarely.setText("\u0b85\u0bb0\u0bbf\u0ba4\u0bbe\u0b95");
        four_a_little.setText("\u0b92\u0bb0\u0bc1 \u0b9a\u0bbf\u0bb1\u0bbf\u0baf");
        five_rarely.setText("\u0b85\u0bb0\u0bbf\u0ba4\u0bbe\u0b95");
        six_Very.setText("\u0bae\u0bbf\u0b95\u0bb5\u0bc1\u0bae\u0bcd");

        one_radioButton3.setText("\u0b9a\u0bbf\u0bb2 \u0ba8\u0bc7\u0bb0\u0b99\u0bcd\u0b95\u0bb3\u0bbf\u0bb2\u0bcd");
        two_sometimes.setText("\u0b9a\u0bbf\u0bb2 \u0ba8\u0bc7\u0bb0\u0b99\u0bcd\u0b95\u0bb3\u0bbf\u0bb2\u0bcd");
        three_sometimes.setText("\u0b9a\u0bbf\u0bb2 \u0ba8\u0bc7\u0bb0\u0b99\u0bcd\u0b95\u0bb3\u0bbf\u0bb2\u0bcd");
        four_somewhat.setText("\u0b93\u0bb0\u0bb3\u0bb5\u0bc1");
        five_sometimes.setText("\u0b9a\u0bbf\u0bb2 \u0ba8\u0bc7\u0bb0\u0b99\u0bcd\u0b95\u0bb3\u0bbf\u0bb2\u0bcd");
        six_Sometimes.setText("\u0b93\u0bb0\u0bb3\u0bb5\u0bc1");

        one_radioButton4.setText("\u0b85\u0b9f\u0bbf\u0b95\u0bcd\u0b95\u0b9f\u0bbf");
        two_often.setText("\u0b85\u0b9f\u0bbf\u0b95\u0bcd\u0b95\u0b9f\u0bbf");
        three_often.setText("\u0b85\u0b9f\u0bbf\u0b95\u0bcd\u0b95\u0b9f\u0bbf");
        four_alot.setText("\u0ba8\u0bbf\u0bb1\u0bc8\u0baf");
        five_often.setText("\u0b85\u0b9f\u0bbf\u0b95\u0bcd\u0b95\u0b9f\u0bbf");
        six_a_little.setText("\u0b92\u0bb0\u0bc1 \u0b9a\u0bbf\u0bb1\u0bbf\u0baf");

        one_radioButton5.setText("\u0bae\u0bbf\u0b95\u0bb5\u0bc1\u0bae\u0bcd \u0b85\u0b9f\u0bbf\u0b95\u0bcd\u0b95\u0b9f\u0bbf");
        two_extremelyoften.setText("\u0bae\u0bbf\u0b95\u0bb5\u0bc1\u0bae\u0bcd \u0b85\u0b9f\u0bbf\u0b95\u0bcd\u0b95\u0b9f\u0bbf");
        three_extremelyoften.setText("\u0bae\u0bbf\u0b95\u0bb5\u0bc1\u0bae\u0bcd \u0b85\u0b9f\u0bbf\u0b95\u0bcd\u0b95\u0b9f\u0bbf");
        four_allthetime.setText("\u0b8e\u0bb2\u0bcd\u0bb2\u0bbe \u0ba8\u0bc7\u0bb0\u0bae\u0bc1\u0bae\u0bcd");
        five_extremelyoften.setText("\u0bae\u0bbf\u0b95\u0bb5\u0bc1\u0bae\u0bcd \u0b85\u0b9f\u0bbf\u0b95\u0bcd\u0b95\u0b9f\u0bbf");
        six_not_atall.setText("\u0b87\u0bb2\u0bcd\u0bb2\u0bc8");

    }

    /**
     * Tables and labels for this language, following the same 5-to-1 column order as the others.
     */
    private void setTeluguOptions() {
        valusOneMap = new HashMap<>();
        valuesFourMap = new HashMap<>();
        valueSixMap = new HashMap<>();

        valusOneMap.put("\u0c0e\u0c2a\u0c4d\u0c2a\u0c41\u0c21\u0c42", 5);
        valusOneMap.put("\u0c05\u0c30\u0c41\u0c26\u0c41\u0c17\u0c3e", 4);
        valusOneMap.put("\u0c15\u0c4a\u0c28\u0c4d\u0c28\u0c3f\u0c38\u0c3e\u0c30\u0c4d\u0c32\u0c41", 3);
        valusOneMap.put("\u0c24\u0c30\u0c1a\u0c42", 2);
        valusOneMap.put("\u0c1a\u0c3e\u0c32\u0c3e \u0c24\u0c30\u0c1a\u0c41\u0c17\u0c3e", 1);

        // Question four's table; the same texts scored differently for question six live in
        // valueSixMap.
        valuesFourMap.put("\u0c05\u0c38\u0c4d\u0c38\u0c32\u0c41 \u0c15\u0c41\u0c26\u0c30\u0c26\u0c41", 5);
        valuesFourMap.put("\u0c15\u0c4a\u0c02\u0c1a\u0c46\u0c02", 4);
        valuesFourMap.put("\u0c15\u0c4a\u0c02\u0c24 \u0c2e\u0c47\u0c30\u0c15\u0c41", 3);
        valuesFourMap.put("\u0c1a\u0c3e\u0c32\u0c3e", 2);
        valuesFourMap.put("\u0c05\u0c28\u0c4d\u0c28\u0c3f \u0c35\u0c47\u0c33\u0c32\u0c3e", 1);

        valueSixMap.put("\u0c2a\u0c42\u0c30\u0c4d\u0c24\u0c3f\u0c17\u0c3e", 5);
        valueSixMap.put("\u0c1a\u0c3e\u0c32\u0c3e", 4);
        valueSixMap.put("\u0c15\u0c4a\u0c02\u0c24 \u0c2e\u0c47\u0c30\u0c15\u0c41", 3);
        valueSixMap.put("\u0c15\u0c4a\u0c02\u0c1a\u0c46\u0c02", 2);
        valueSixMap.put("\u0c05\u0c38\u0c4d\u0c38\u0c32\u0c41 \u0c15\u0c41\u0c26\u0c30\u0c26\u0c41", 1);

        one_radioButton1.setText("\u0c0e\u0c2a\u0c4d\u0c2a\u0c41\u0c21\u0c42");
        two_never.setText("\u0c0e\u0c2a\u0c4d\u0c2a\u0c41\u0c21\u0c42");
        three_never.setText("\u0c0e\u0c2a\u0c4d\u0c2a\u0c41\u0c21\u0c42");
        four_Notatall.setText("\u0c05\u0c38\u0c4d\u0c38\u0c32\u0c41 \u0c15\u0c41\u0c26\u0c30\u0c26\u0c41");
        five_never.setText("\u0c0e\u0c2a\u0c4d\u0c2a\u0c41\u0c21\u0c42");
        six_Completely.setText("\u0c2a\u0c42\u0c30\u0c4d\u0c24\u0c3f\u0c17\u0c3e");

        one_radioButton2.setText("\u0c05\u0c30\u0c41\u0c26\u0c41\u0c17\u0c3e");
        two_rarely.setText("\u0c05\u0c30\u0c41\u0c26\u0c41\u0c17\u0c3e");
        three_rarely.setText("\u0c05\u0c30\u0c41\u0c26\u0c41\u0c17\u0c3e");
        four_a_little.setText("\u0c15\u0c4a\u0c02\u0c1a\u0c46\u0c02");
        five_rarely.setText("\u0c05\u0c30\u0c41\u0c26\u0c41\u0c17\u0c3e");
        six_Very.setText("\u0c1a\u0c3e\u0c32\u0c3e");

        one_radioButton3.setText("\u0c15\u0c4a\u0c28\u0c4d\u0c28\u0c3f\u0c38\u0c3e\u0c30\u0c4d\u0c32\u0c41");
        two_sometimes.setText("\u0c15\u0c4a\u0c28\u0c4d\u0c28\u0c3f\u0c38\u0c3e\u0c30\u0c4d\u0c32\u0c41");
        three_sometimes.setText("\u0c15\u0c4a\u0c28\u0c4d\u0c28\u0c3f\u0c38\u0c3e\u0c30\u0c4d\u0c32\u0c41");
        four_somewhat.setText("\u0c15\u0c4a\u0c02\u0c24 \u0c2e\u0c47\u0c30\u0c15\u0c41");
        five_sometimes.setText("\u0c15\u0c4a\u0c28\u0c4d\u0c28\u0c3f\u0c38\u0c3e\u0c30\u0c4d\u0c32\u0c41");
        six_Sometimes.setText("\u0c15\u0c4a\u0c02\u0c24 \u0c2e\u0c47\u0c30\u0c15\u0c41");

        one_radioButton4.setText("\u0c24\u0c30\u0c1a\u0c42");
        two_often.setText("\u0c24\u0c30\u0c1a\u0c42");
        three_often.setText("\u0c24\u0c30\u0c1a\u0c42");
        four_alot.setText("\u0c1a\u0c3e\u0c32\u0c3e");
        five_often.setText("\u0c24\u0c30\u0c1a\u0c42");
        six_a_little.setText("\u0c15\u0c4a\u0c02\u0c1a\u0c46\u0c02");

        one_radioButton5.setText("\u0c1a\u0c3e\u0c32\u0c3e \u0c24\u0c30\u0c1a\u0c41\u0c17\u0c3e");
        two_extremelyoften.setText("\u0c1a\u0c3e\u0c32\u0c3e \u0c24\u0c30\u0c1a\u0c41\u0c17\u0c3e");
        three_extremelyoften.setText("\u0c1a\u0c3e\u0c32\u0c3e \u0c24\u0c30\u0c1a\u0c41\u0c17\u0c3e");
        four_allthetime.setText("\u0c05\u0c28\u0c4d\u0c28\u0c3f \u0c35\u0c47\u0c33\u0c32\u0c3e");
        five_extremelyoften.setText("\u0c1a\u0c3e\u0c32\u0c3e \u0c24\u0c30\u0c1a\u0c41\u0c17\u0c3e");
        six_not_atall.setText("\u0c05\u0c38\u0c4d\u0c38\u0c32\u0c41 \u0c15\u0c41\u0c26\u0c30\u0c26\u0c41");

    }

    /**
     * Fresh tables and matching labels for this language. Some buttons are set twice below, and
     * only the last setText on a button counts.
     */
    private void setHindiOptions() {
        valusOneMap = new HashMap<>();
        valuesFourMap = new HashMap<>();
        valueSixMap = new HashMap<>();

        valusOneMap.put("\u0915\u092d\u0940 \u0928\u0939\u0940\u0901", 5);
        valusOneMap.put("\u0936\u093e\u092f\u0926 \u0939\u0940 \u0915\u092d\u0940", 4);
        valusOneMap.put("\u0915\u092d\u0940 \u0915\u092d\u0940", 3);
        // The fourth and fifth frequency labels differ only by a leading hyphen. That keeps them
        // as two keys worth 2 and 1; without it the second put would overwrite the first.
        valusOneMap.put("-\u0905\u0915\u094d\u0938\u0930", 2);
        valusOneMap.put("\u0905\u0915\u094d\u0938\u0930", 1);

        valuesFourMap.put("\u0939\u0930\u094d\u0917\u093f\u091c \u0928\u0939\u0940\u0902", 5);
        valuesFourMap.put("\u0925\u094b\u0921\u093c\u093e \u0938\u093e", 4);
        valuesFourMap.put("\u0915\u0941\u091b \u0939\u0926 \u0924\u0915", 3);
        valuesFourMap.put("\u092c\u0939\u0941\u0924", 2);
        valuesFourMap.put("\u092a\u0941\u0930\u0947 \u0938\u092e\u092f", 1);

        valueSixMap.put("\u092a\u0942\u0930\u0940 \u0924\u0930\u0939 \u0938\u0947", 5);
        valueSixMap.put("\u092c\u0939\u0941\u0924", 4);
        valueSixMap.put("\u0915\u0941\u091b \u0939\u0926 \u0924\u0915", 3);
        valueSixMap.put("\u0925\u094b\u0921\u093c\u093e \u0938\u093e", 2);
        valueSixMap.put("\u0939\u0930\u094d\u0917\u093f\u091c \u0928\u0939\u0940\u0902", 1);

        one_radioButton1.setText("\u0915\u092d\u0940 \u0928\u0939\u0940\u0901");
        two_never.setText("\u0915\u092d\u0940 \u0928\u0939\u0940\u0901");
        three_never.setText("\u0915\u092d\u0940 \u0928\u0939\u0940\u0901");
        four_Notatall.setText("\u0939\u0930\u094d\u0917\u093f\u091c \u0928\u0939\u0940\u0902");
        five_never.setText("\u0915\u092d\u0940 \u0928\u0939\u0940\u0901");
        six_Completely.setText("\u092a\u0942\u0930\u0940 \u0924\u0930\u0939 \u0938\u0947");

        one_radioButton2.setText("\u0936\u093e\u092f\u0926 \u0939\u0940 \u0915\u092d\u0940");
        two_rarely.setText("\u0936\u093e\u092f\u0926 \u0939\u0940 \u0915\u092d\u0940");
        three_rarely.setText("\u0936\u093e\u092f\u0926 \u0939\u0940 \u0915\u092d\u0940");
        four_a_little.setText("\u0925\u094b\u0921\u093c\u093e \u0938\u093e");
        five_rarely.setText("\u0936\u093e\u092f\u0926 \u0939\u0940 \u0915\u092d\u0940");
        six_Very.setText("\u092c\u0939\u0941\u0924");

        one_radioButton3.setText("\u0915\u092d\u0940 \u0915\u092d\u0940");
        two_sometimes.setText("\u0915\u092d\u0940 \u0915\u092d\u0940");
        three_sometimes.setText("\u0915\u092d\u0940 \u0915\u092d\u0940");
        four_somewhat.setText("\u0915\u0941\u091b \u0939\u0926 \u0924\u0915");
        five_sometimes.setText("\u0915\u092d\u0940 \u0915\u092d\u0940");
        six_Sometimes.setText("\u0915\u0941\u091b \u0939\u0926 \u0924\u0915");

        one_radioButton4.setText("-\u0905\u0915\u094d\u0938\u0930");
        two_often.setText("-\u0905\u0915\u094d\u0938\u0930");
        three_often.setText("-\u0905\u0915\u094d\u0938\u0930");
        four_alot.setText("\u092c\u0939\u0941\u0924");
        five_often.setText("-\u0905\u0915\u094d\u0938\u0930");
        six_Sometimes.setText("\u0915\u0941\u091b \u0939\u0926 \u0924\u0915");
        six_a_little.setText("\u0925\u094b\u0921\u093c\u093e \u0938\u093e");

        one_radioButton5.setText("\u0905\u0915\u094d\u0938\u0930");
        two_extremelyoften.setText("\u0905\u0915\u094d\u0938\u0930");
        // The later setText on three_extremelyoften is the one shown, so that button's text equals
        // the key worth 1, like the other fifth buttons.
        three_extremelyoften.setText("\u092c\u0939\u0941\u0924 \u092c\u093e\u0930");
        three_extremelyoften.setText("\u0905\u0915\u094d\u0938\u0930");
        four_allthetime.setText("\u092a\u0941\u0930\u0947 \u0938\u092e\u092f");
        five_extremelyoften.setText("\u0905\u0915\u094d\u0938\u0930");
        six_not_atall.setText("\u0939\u0930\u094d\u0917\u093f\u091c \u0928\u0939\u0940\u0902");

    }

    /**
     * Rebuilds the same English tables that initviews creates and relabels the buttons to match
     * them.
     */
    private void setEnglishOptions() {
        valusOneMap = new HashMap<>();
        valuesFourMap = new HashMap<>();
        valueSixMap = new HashMap<>();

        valusOneMap.put("Never", 5);
        valusOneMap.put("Rarely", 4);
        valusOneMap.put("Sometimes", 3);
        valusOneMap.put("Often", 2);
        valusOneMap.put("Extremely often", 1);

        valuesFourMap.put("Not at all", 5);
        valuesFourMap.put("A little", 4);
        valuesFourMap.put("Somewhat", 3);
        valuesFourMap.put("A lot", 2);
        valuesFourMap.put("All the time", 1);

        valueSixMap.put("Completely", 5);
        valueSixMap.put("Very", 4);
        valueSixMap.put("Somewhat", 3);
        valueSixMap.put("A little", 2);
        valueSixMap.put("Not at all", 1);

        one_radioButton1.setText("Never");
        two_never.setText("Never");
        three_never.setText("Never");
        four_Notatall.setText("Not at all");
        five_never.setText("Never");
        six_Completely.setText("Completely");

        one_radioButton2.setText("Rarely");
        two_rarely.setText("Rarely");
        three_rarely.setText("Rarely");
        four_a_little.setText("A little");
        five_rarely.setText("Rarely");
        six_Very.setText("Very");

        one_radioButton3.setText("Sometimes");
        two_sometimes.setText("Sometimes");
        three_sometimes.setText("Sometimes");
        four_somewhat.setText("Somewhat");
        five_sometimes.setText("Sometimes");
        six_Sometimes.setText("Somewhat");

        one_radioButton4.setText("Often");
        two_often.setText("Often");
        three_often.setText("Often");
        four_alot.setText("A lot");
        five_often.setText("Often");
        six_a_little.setText("A little");

        one_radioButton5.setText("Extremely often");
        two_extremelyoften.setText("Extremely often");
        three_extremelyoften.setText("Extremely often");
        four_allthetime.setText("All the time");
        five_extremelyoften.setText("Extremely often");
        six_not_atall.setText("Not at all");

    }

    /**
     * Stores the same fields the online request sends, plus the "RCAT" tag and the endpoint,
     * through DatabaseAdapter. A non-zero return is taken as a stored row. The form is left
     * filled, and patientsCount is raised by the caller, not here.
     */
    private void saveRCATDetails() {
        long status=mDatabaseAdapter.insertRCATACTIVITYData(mrid, doctorId, mobileNoEdt.getText().toString(), gender, ageEdt.getText().toString(),
                pnifScore, scoreText.getText().toString(), Result, visitType + "", oneAns, twoAns, threeAns, fourAns, fiveAns, sixAns, rcatAddressTxt.getText().toString(),"RCAT",POBURL,activityId);
        // Only a non-zero status gets the toast; a zero return passes silently.
        if (status!=0)
        {
            Toast.makeText(this, "inserted local", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Also refreshes pnifScore from its field, so callers see the current value even when
     * validation fails. Checks run in screen order and the first gap wins: with mobile filled, age
     * empty and no answers, the message is "Please Enter Age". An empty string means all eight
     * checks passed.
     */
    private String checkValidation() {
        String msg = "";
        if(!TextUtils.isEmpty(pnifScoreEdt.getText().toString())) {
            pnifScore = pnifScoreEdt.getText().toString();

        }
        else {

            pnifScore = "NA";

        }
        if(TextUtils.isEmpty(mobileNoEdt.getText().toString()))
         msg="Please Enter Mobile No";
        else if(TextUtils.isEmpty(ageEdt.getText().toString()))
            msg="Please Enter Age";
        else if(rgOne.getCheckedRadioButtonId() == -1)
            msg="Please Select First Question Answer";
        else if(rgTwo.getCheckedRadioButtonId() == -1)
            msg="Please Select Second Question Answer";
        else if(rgThree.getCheckedRadioButtonId() == -1)
            msg="Please Select Third Question Answer";
        else if(rgFour.getCheckedRadioButtonId() == -1)
            msg="Please Select Fourth Question Answer";
        else if(rgFive.getCheckedRadioButtonId() == -1)
            msg="Please Select Fifth Question Answer";
        else if(rgSix.getCheckedRadioButtonId() == -1)
            msg="Please Select Sixth Question Answer";


        return msg;
    }

    /**
     * Posts the record as form fields through ServerResponse, with this activity as listener. The
     * non-cancelable dialog stays up until SuccessResponse or ErrorResponse dismisses it. Values
     * are read from the views at this moment, so later edits are not included.
     */
    private void sendRCATDetails() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        HashMap<String,String> map = new HashMap<>();
        map.put("mrId", mrid);
        map.put("doctorId", doctorId);
        map.put("mobileNo", mobileNoEdt.getText().toString());
        map.put("gender", gender);
        map.put("age", ageEdt.getText().toString());
        map.put("pnif", pnifScore);
        map.put("score",scoreText.getText().toString());
        map.put("impression", Result);
        // The int visit type goes as the text "1" or "2".
        map.put("visitno", visitType+"");
        map.put("one", oneAns);
        map.put("two", twoAns);
        map.put("three", threeAns);
        map.put("four", fourAns);
        map.put("five", fiveAns);
        map.put("six", sixAns);
        map.put("activity_id",activityId);
        map.put("Address",rcatAddressTxt.getText().toString());
        map.put("request", "RCAT");
        // The "pobsubmit" tag and POBCODE go with the request, and the result comes back to
        // SuccessResponse or ErrorResponse on this activity.
        ServerResponse.serviceRequest(this,POBURL, map,"pobsubmit",this,POBCODE);

    }

    /**
     * Runs on the PrintRCATForm thread after the socket connects. It builds the whole slip as one
     * String, mixing ESC/POS bytes converted with new String(byte[]) and plain text, then writes
     * it with getBytes(). Every command byte here is below 0x80, so each survives that String
     * round trip unchanged.
     */
    private void printTNSSForm() {
        try
        {
            // The stream belongs to the socket that PrintRCATForm just connected. Closing it below
            // ends this print, so each slip needs a new connection.
            outputStream=mBluetoothSocket.getOutputStream();
            String msg = "";
            // The heading is the doctor name between two double-height commands, followed by a
            // center command and a rule of 32 dashes.
            msg+= new String(doubleHeightPrintMode)+("Dr. "+doctorName)+new String(doubleHeightPrintMode)+new String(ESC_ALIGN_CENTER)+"\n" +
                    "--------------------------------\n";

            // Day-month-year and 24-hour time in the default locale, taken at print time rather
            // than when the form was filled.
            SimpleDateFormat sdf =new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
            Date currentTime = new Date();
            String formattedDate = sdf.format(currentTime);
            msg+=new String(normalPrintMode)+ new String(ESC_ALIGN_LEFT)+ formattedDate +"\n";
            msg+= new String(ESC_ALIGN_LEFT)+ regNO +"\n";
            msg+= new String(ESC_ALIGN_LEFT)+ age +"\n";
            msg+= selectedGender +"\n";
            msg+= mobileNo +"\n";

            // questions, score and result are collected separately and appended after a left-align command
            String details = "--------------------------------\n";
            // Question texts are fixed English strings. Each answer is the checked button's text,
            // so it appears in whichever language was active when that answer was last checked.
            String qtn1 = "1. During the past week, how \n often did you have nasal congestion?   \n Ans) "+oneAns+"\n ";
            String qtn2 = "2. During the past week, how \n often did you sneeze?   \nAns) "+twoAns+"\n ";
            String qtn3 = "3. During the past week, how \n often did you have watery eyes?   \nAns) "+threeAns+"\n";
            String qtn4 = "4. During the past week, to what extent did your nasal or other allergy symptoms interfere with your sleep?  \nAns) "+fourAns+"\n ";
            String qtn5 = "5. During the past week, how \n often did you avoid any \nactivities(for example, \n visiting a house with a dog or cat,gardening) because of your \n nasal or other allergy symptoms?   \nAns) "+fiveAns+"\n ";
            String qtn6 = "6.During the past week, how well were your nasal or other \n allergy symptoms controlled?   \nAns) "+sixAns+"\n ";
            details+=qtn1+qtn2+qtn3+qtn4+qtn5+qtn6+"\n";

            details+="--------------------------------\n";

            // printScore is the same value as totalScore, set together in
            // onClickTableRowRadioBtn.
            details+="SCORE           :"+ printScore+"\n";

            details+="--------------------------------\n";
            details+="Your PNIF Score :"+ printPnifScore+"\n";
            details+="--------------------------------\n";
            details+="Result           :"+ Result +"\n";
            details+="--------------------------------\n";
            // The questions, score, PNIF and impression block follows a left-align command so it
            // does not inherit the centred heading.
            msg+= new String(ESC_ALIGN_LEFT)+details;

            // Blanked after use; onClick sets it again before the next print.
            printPnifScore = "";
            msg+= "For More Details Kindly Consult \n Your Doctor \n";
            msg+= new String(ESC_ALIGN_CENTER)+"--------------------------------\n";
            msg+="*Ref Journal of Allergy and Clinical Immunology 2013 131, 379-386 DOI: (10.1016/j.jaci.2012.10.022) \n";
            msg+=new String(small)+new String(ESC_ALIGN_LEFT)+new String(normalPrintMode)+"--------------------------------\n";
            // The address from the location lookup, or empty text if no address has arrived yet.
            msg+=new String(small)+rcatAddressTxt.getText().toString()+"\n" + new String(ESC_ALIGN_LEFT);
            msg+= new String(normalPrintMode)+"--------------------------------\n" +
                    new String(ESC_ALIGN_LEFT)+"\n";

            // The slip goes out in one write. An exception anywhere in this try closes the socket
            // and dismisses the dialog in the catch below.
            outputStream.write(msg.getBytes());
            outputStream.flush();
            outputStream.close();
            mBluetoothSocket.close();
            // The one-second pause happens on the worker thread after the socket closes. The main
            // thread, waiting in join, is released only after it.
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The dialog was created on the main thread, so its dismissal is posted to the main
            // looper instead of being done on this worker thread.
            mprogressHandler = new Handler(Looper.getMainLooper());
            mprogressHandler.post(new Runnable() {
                public void run() {
                    mBluetoothConnectProgressDialog.dismiss();
                }
            });
        }
        catch (Exception e)
        {
            Log.e("PrintWordsMain", "Exe ", e);
            // A failed write closes the socket and its stream, and the dialog goes as on a failed
            // connect.
            closeSocket(mBluetoothSocket);
            mprogressHandler = new Handler(Looper.getMainLooper());
            mprogressHandler.post(new Runnable() {
                @Override
                public void run() {
                    Utils.showToastMessage(RCATActivity.this, "Unable to serve you now");
                    mBluetoothConnectProgressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Called only after a successful server response. The group listeners are detached around
     * clearCheck because clearCheck reports a change with no button checked. onCheckedChanged
     * would then look up id -1, get no view and fail on getText. gender and visitType keep their
     * last values, since no callback runs.
     */
    private void clearData() {
        mobileNoEdt.setText("");
        ageEdt.setText("");
        scoreText.setText("");
        resultText.setText("");
        pnifScoreEdt.setText("");
        totalScore = 0;
        clearTableRadioButtons();
        // Detach before clearing and reattach after, for each group in turn, so the cleared state
        // never reaches onCheckedChanged.
        radioSexGroup.setOnCheckedChangeListener(null);
        visitTypeRG.setOnCheckedChangeListener(null);
        radioSexGroup.clearCheck();
        radioSexGroup.setOnCheckedChangeListener(RCATActivity.this);
        visitTypeRG.clearCheck();
        visitTypeRG.setOnCheckedChangeListener(RCATActivity.this);

    }

    /**
     * Detaches the table listener first so unchecking does not call back into
     * onClickTableRowRadioBtn. It then clears each table's tracked state, unchecks all thirty
     * buttons, and reattaches this activity. The *Ans strings, Result and printScore keep their
     * old values until new answers are checked.
     */
    private void clearTableRadioButtons() {
        rgOne.setOnCheckedListener(null);
        rgTwo.setOnCheckedListener(null);
        rgThree.setOnCheckedListener(null);
        rgFour.setOnCheckedListener(null);
        rgFive.setOnCheckedListener(null);
        rgSix.setOnCheckedListener(null);
        // Each table's own record of its checked button is reset as well as the buttons, so
        // getCheckedRadioButtonId reports -1 again and checkValidation demands fresh answers.
        rgOne.clearCheckedState();
        rgTwo.clearCheckedState();
        rgThree.clearCheckedState();
        rgFour.clearCheckedState();
        rgFive.clearCheckedState();
        rgSix.clearCheckedState();
        one_radioButton1.setChecked(false);
        one_radioButton2.setChecked(false);
        one_radioButton3.setChecked(false);
        one_radioButton4.setChecked(false);
        one_radioButton5.setChecked(false);
        two_never.setChecked(false);
        two_rarely.setChecked(false);
        two_sometimes.setChecked(false);
        two_often.setChecked(false);
        two_extremelyoften.setChecked(false);
        three_never.setChecked(false);
        three_rarely.setChecked(false);
        three_sometimes.setChecked(false);
        three_often.setChecked(false);
        three_extremelyoften.setChecked(false);
        four_Notatall.setChecked(false);
        four_a_little.setChecked(false);
        four_somewhat.setChecked(false);
        four_alot.setChecked(false);
        four_allthetime.setChecked(false);
        five_never.setChecked(false);
        five_rarely.setChecked(false);
        five_sometimes.setChecked(false);
        five_often.setChecked(false);
        five_extremelyoften.setChecked(false);
        six_Completely.setChecked(false);
        six_Very.setChecked(false);
        six_Sometimes.setChecked(false);
        six_a_little.setChecked(false);
        six_not_atall.setChecked(false);
        rgOne.setOnCheckedListener(this);
        rgTwo.setOnCheckedListener(this);
        rgThree.setOnCheckedListener(this);
        rgFour.setOnCheckedListener(this);
        rgFive.setOnCheckedListener(this);
        rgSix.setOnCheckedListener(this);

    }

    /**
     * Recomputes the score from scratch on each check by reading all six tables, and unanswered
     * questions add nothing. Each checked button's text must be a key in its question's table; a
     * missing key makes get return null and the unboxing throw. In English, Never, Rarely,
     * Sometimes, A little, Often, Very gives 5+4+3+4+2+4 = 22, which falls in the 21-and-above
     * range.
     */
    @Override
    public void onClickTableRowRadioBtn() {
        int score = 0;
        int seleQueOne = rgOne.getCheckedRadioButtonId();
        int seleQueTwo = rgTwo.getCheckedRadioButtonId();
        int seleQueThree = rgThree.getCheckedRadioButtonId();
        int seleQueFour = rgFour.getCheckedRadioButtonId();
        int seleQueFive = rgFive.getCheckedRadioButtonId();
        int seleQueSix = rgSix.getCheckedRadioButtonId();
        if(seleQueOne != -1){
            RadioButton questionOneRadio = (RadioButton)findViewById(seleQueOne);
            oneAns = questionOneRadio.getText().toString();
            // Question one's answer text is kept for the slip and record and scored from the
            // shared frequency table.
            score+=valusOneMap.get(questionOneRadio.getText().toString());
        }
        if(seleQueTwo != -1){
            RadioButton questionTwoRadio = (RadioButton)findViewById(seleQueTwo);
            twoAns = questionTwoRadio.getText().toString();
            score+=valusOneMap.get(questionTwoRadio.getText().toString());
        }
        if(seleQueThree != -1){
            RadioButton questionThreeRadio = (RadioButton)findViewById(seleQueThree);
            threeAns = questionThreeRadio.getText().toString();
            score+=valusOneMap.get(questionThreeRadio.getText().toString());
        }
        if(seleQueFour != -1){
            RadioButton questionFourRadio = (RadioButton)findViewById(seleQueFour);
            fourAns = questionFourRadio.getText().toString();
            // Question four reads valuesFourMap, so "A little" adds 4 here but only 2 when chosen
            // for question six.
            score+=valuesFourMap.get(questionFourRadio.getText().toString());
        }
        if(seleQueFive != -1){
            RadioButton questionFiveRadio = (RadioButton)findViewById(seleQueFive);
            fiveAns = questionFiveRadio.getText().toString();
            score+=valusOneMap.get(questionFiveRadio.getText().toString());
        }
        if(seleQueSix != -1){
            RadioButton questionSixRadio = (RadioButton)findViewById(seleQueSix);
            sixAns = questionSixRadio.getText().toString();
            // Question six reads valueSixMap, where "Completely" adds 5 and "Not at all" adds 1.
            score+=valueSixMap.get(questionSixRadio.getText().toString());
        }
        Utils.hideKeyBoard(RCATActivity.this);
        totalScore = score;
        printScore = score;
        scoreText.setText(String.valueOf(score));
        setResultTxtValue();
    }

    /**
     * Picks the label by the range of totalScore: 0–5, 6–10, 11–15, 16–20, or 21 and above, as the
     * branches give. With all six answered the sum lies between 6 and 30, so the first range
     * occurs only while some questions are unanswered; one "Never" alone gives 5. The ranges cover
     * all non-negative totals, so one branch always sets Result.
     */
    private void setResultTxtValue() {
        if(totalScore >= 0 && totalScore <= 5){
           Result = "Mild Allergic Rhinitis";

        }
        if(totalScore >= 6 && totalScore <= 10){
            Result = "Severe Allergic Rhinitis";

        }
        if(totalScore >= 11 && totalScore <= 15){
            Result = "Moderate Allergic Rhinitis";

        }
        if(totalScore >= 16 && totalScore <= 20){
            Result = "May be at risk from Allergic Rhinitis";

        }
        if(totalScore >= 21){
            Result = "Normal";

        }
       resultText.setText(Result);
    }

    /**
     * With no adapter, the flow ends with a toast. If Bluetooth is off, the enable prompt's result
     * in onActivityResult leads to the same device picker that is started here directly when
     * Bluetooth is on.
     */
    private void discoverDevice() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "Message1" , Toast.LENGTH_SHORT).show();
        }
        else
        {
            // Enabling needs the system prompt, whose answer comes back as REQUEST_ENABLE_BT.
            if (!mBluetoothAdapter.isEnabled())
            {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            }
            else{
                listPairedDevices();
                Intent connectIntent = new Intent(this, DeviceListActivity.class);
                startActivityForResult(connectIntent, REQUEST_CONNECT_DEVICE);
            }
        }
    }
    /**
     * Only logs the bonded devices' names and addresses; the choice itself happens in
     * DeviceListActivity.
     */
    private void listPairedDevices() {
        Set<BluetoothDevice> mPairedDevices = mBluetoothAdapter.getBondedDevices();
        if (mPairedDevices.size() > 0) {
            for (BluetoothDevice mDevice : mPairedDevices) {
                Log.v("RCATActivity","PairedDevices: "+mDevice.getName()+"  "+mDevice.getAddress());
            }
        }
    }
    /**
     * Close failures are logged rather than thrown, so the error paths that call this can go on to
     * post the dialog dismissal.
     */
    private void closeSocket(BluetoothSocket nOpenSocket)
    {
        try
        {
            nOpenSocket.close();
            Log.d("RCATActivity", "SocketClosed");
        }
        catch (IOException ex) { Log.d("RCATActivity", "CouldNotCloseSocket");

        }
    }
    /**
     * Writes value big-endian into four bytes, prints each in hex, and returns the last one, the
     * least significant byte. For 0x1234 the bytes are 00 00 12 34 and 0x34 is returned; higher
     * bytes are dropped, so 0x1FF gives 0xFF.
     */
    public static byte lowByte(int value) {
        byte[] b = ByteBuffer.allocate(4).putInt(value).array();

        for (int k = 0; k < b.length; k++) {
            System.out.println("Debug  [" + k + "] = " + "0x"
                    + UnicodeFormatter.byteToHex(b[k]));
        }

        return b[3];
    }
    public byte[] sel(int value) {
        ByteBuffer bb = ByteBuffer.allocate(2);
        bb.putInt(value);
        ((Buffer) bb).flip();
        return bb.array();
    }
    /**
     * Writes through the current outputStream, so it only reaches the printer while the socket is
     * open; printTNSSForm closes the stream after its single write. A resource that does not
     * decode to a bitmap is logged and nothing is sent.
     */
    public void printPhoto(int img) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                    img);
            if(bmp!=null){
                byte[] command = PhotoScalling.decodeBitmap(bmp);
                outputStream.write(ESC_ALIGN_CENTER);
                outputStream.write(command);
            }else{
                Log.e("Print Photo error", "the file isn't exists");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("PrintTools", "the file isn't exists");
        }
    }

    @Override
    public void ErrorResponse(VolleyError volleyError, int requestCode) {
        // The form keeps its values, and the record the server did not take is stored locally as
        // when offline, to be sent by the sync.
        if (progressDialog!= null && progressDialog.isShowing())
            progressDialog.dismiss();
        saveRCATDetails();
    }

    /**
     * Dismisses the wait dialog, then clears the form only when the JSON carries Request_type
     * "RCAT" and responseCode "success", both compared ignoring case. optString yields "" for
     * missing keys, so any other reply leaves the form filled with nothing stored locally.
     * Unparsable text is only logged.
     */
    @Override
    public void SuccessResponse(String response, int requestCode) {
        if (progressDialog!= null && progressDialog.isShowing())
            progressDialog.dismiss();
        JSONObject mjson;
        try {
            mjson = new JSONObject(response);
            String responseValue = mjson.optString("Request_type");
            // clearData empties the fields and answers but not the patient circles or counts,
            // which belong to the session.
            if(responseValue.equalsIgnoreCase("RCAT") && mjson.optString("responseCode").equalsIgnoreCase("success")) {
                clearData();
            }



        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Reports only whether an active network is connected, not whether the server answers; a
     * failed request is handled in ErrorResponse instead.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Keeps gender and visitType in step with the two radio groups, whichever button changes. The
     * keyboard is hidden on any change, including changes in other groups that reach this
     * listener.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
        switch (radioGroup.getId())
        {
            case R.id.radioSex:
                RadioButton selectSexRadio = (RadioButton)findViewById(radioSexGroup.getCheckedRadioButtonId());
                gender = selectSexRadio.getText().toString();
                break;
            case R.id.radioVisitType:
                RadioButton selectedVisitTypeRadio = (RadioButton)findViewById(visitTypeRG.getCheckedRadioButtonId());
                String visitName  = selectedVisitTypeRadio.getText().toString();
                // The match ignores case: a button reading "visit one" also gives 1, and any other
                // text gives 2.
                if(visitName.equalsIgnoreCase("Visit One"))
                    visitType = 1;
                else
                    visitType = 2;
                break;
        }
        Utils.hideKeyBoard(RCATActivity.this);
    }
    /**
     * Adds a circle numbered with the already incremented patientsCount, tagged "notCompleted" and
     * drawn with the red background. setPatientRxCompleted checks that tag, and the click reaches
     * it through onClick's default case.
     */
    private   void addPatientCircle() {
        LayoutInflater inflater = LayoutInflater.from(this);
        TextView patientTxt = (TextView) inflater.inflate(R.layout.patient_circle_layout, rcatCircleLay, false);
        patientTxt.setText(patientsCount + "");
        patientTxt.setTag("notCompleted");
        patientTxt.setBackgroundResource(R.drawable.text_bg_red);
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels: 2 on top and 5 on the right, leaving space between circles in the
        // flow.
        params.setMargins(0, 2, 5, 0);
        patientTxt.setLayoutParams(params);
        patientTxt.setOnClickListener(this);
        rcatCircleLay.addView(patientTxt);

    }
    /**
     * Acts only on a circle still tagged "notCompleted", so a second tap on a green circle does
     * nothing and completedPatientsRx stays at most patientsCount. A circle with no tag is
     * skipped.
     */
    private void setPatientRxCompleted(View view) {
        TextView circle = (TextView)view;
        String tag = (String) circle.getTag();
        if(tag != null && tag.equalsIgnoreCase("notCompleted")) {
            completedPatientsRx++;
            circle.setTag("completed");
            circle.setBackgroundResource(R.drawable.txt_bg_green);
            showHidePobBtn();

            // The count and colour change before RxValue opens, so they hold even if the user
            // returns from that screen without entering anything.
            Intent rxIntent = new Intent(RCATActivity.this, RxValue.class);
            rxIntent.putExtra("doctorId", doctorId);
            rxIntent.putExtra("doctorName",doctorName);
            rxIntent.putExtra("SkuNamesArray", mSkuNames);
            rxIntent.putExtra("PTSArray", mPtsValues);
            rxIntent.putExtra("ACTIVITY_ID",activityId);
            rxIntent.putExtra("TYPE","AR");
            startActivity(rxIntent);
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        }

     }
    /**
     * No action on connect, suspend or failure. The location flow is started from onCreate and the
     * permission and result callbacks instead.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


    /**
     * Receives GetAddressIntentService results on the handler it was built with; initFusedLocation
     * creates that handler on the main thread. After handling the result code, the
     * "address_result" text is always passed to setAddress, which ignores empty text.
     */
    private  class LocationAddressResultReceiver extends ResultReceiver {
        LocationAddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            // Code 0 retries at once with the current location, and each retry starts the service
            // again.
            if (resultCode == 0) {
                Log.d("Address", "Location null retrying");
                getAddress();
            }
            if (resultCode == 1) {
                Utils.showToastMessage(RCATActivity.this, "Address not found");

            }
            // This runs after either code, so a not-found result still passes its text, which
            // setAddress drops if empty.
            String mAddressOutput = resultData.getString("address_result");
            setAddress(mAddressOutput);

        }
    }

    /**
     * Starts location directly when both permissions are held. Otherwise it shows a rationale
     * dialog when the system says one is due, the settings dialog when the stored flag shows an
     * earlier request, or a plain request the first time. The flag is written after any of the
     * three, so a later denial with no rationale due leads to the settings dialog.
     */
    private void requestLocationPermissions() {

        if (ActivityCompat.checkSelfPermission(this, permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, permissionsRequired[1]) == PackageManager.PERMISSION_GRANTED)
        {
            initFusedLocation();
        }
        else
        {
            // shouldShowRequestPermissionRationale becomes true after a denial without "don't ask
            // again", so a rationale due for either permission shows the explanation dialog first.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,permissionsRequired[0])  || ActivityCompat.shouldShowRequestPermissionRationale(this,permissionsRequired[1])) {
                //Show Information about why you need the permission
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Need Multiple Permissions");
                builder.setMessage("This app needs Location permissions.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(RCATActivity.this, permissionsRequired, LOCATION_CALLBACK);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            } else if (sharedpreferences.getBoolean(ACCESSFINELOCATION,false)) {
                // Permission was requested before; redirect to the app settings
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Need Multiple Permissions");
                builder.setMessage("This app needs Location permissions.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Marks the settings trip before leaving so that onPostResume knows to
                        // check the permission on return.
                        sentToSettings = true;
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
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
                ActivityCompat.requestPermissions(this, permissionsRequired, LOCATION_CALLBACK);
            }

            // apply writes in the background, but the in-memory value is visible to the next
            // getBoolean at once, so the next call sees the flag.
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putBoolean(ACCESSFINELOCATION,true);
            editor.apply();
        }
    }


    /**
     * Builds the address receiver, client and callback, then asks the Settings API whether the
     * high-accuracy request can be served. Updates are requested only on SUCCESS;
     * RESOLUTION_REQUIRED shows the system dialog answered in onActivityResult. Each call makes a
     * new receiver and callback, so onPause removes only the callback from the latest call.
     */
    private void initFusedLocation() {
        addressResultReceiver = new LocationAddressResultReceiver(new Handler());
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Only the first location of a batch is used. Each delivery, about every two
                // seconds, starts another address lookup.
                currentLocation = locationResult.getLocations().get(0);
                getAddress();
            }
        };
        final LocationRequest locationRequest = new LocationRequest();
        // Both intervals are in milliseconds: updates are wanted every 2 s and accepted as often
        // as every 1 s.
        locationRequest.setInterval(2000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        // setAlwaysShow asks for the resolution dialog to be offered whenever settings fall short,
        // which the RESOLUTION_REQUIRED case then shows.
        result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // A null looper delivers updates on the calling thread's looper.
                        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way
                        // to fix the settings so we won't show the dialog.
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult()
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(RCATActivity.this, REQUEST_LOCATION);
                        } catch (IntentSender.SendIntentException e) {
                            //failed to show
                        }
                        break;
                }
            }
        });
    }

    /**
     * Empty or null text keeps the previous address, so a failed lookup does not blank the field.
     */
    private void setAddress(String mAddressOutput) {
        if (!TextUtils.isEmpty(mAddressOutput)) {
            rcatAddressTxt.setText(mAddressOutput);
        }
    }

    /**
     * Without a Geocoder backend it only shows a toast. Otherwise GetAddressIntentService gets the
     * receiver and currentLocation; on the retry path, currentLocation is whatever the last update
     * stored.
     */
    private void getAddress() {
        if (!Geocoder.isPresent()) {
            Utils.showToastMessage(this, "Can't find current address, ");
            return;
        }
        // The service reports back through the ResultReceiver passed as "add_receiver", not
        // through a broadcast.
        Intent intent = new Intent(this, GetAddressIntentService.class);
        intent.putExtra("add_receiver", addressResultReceiver);
        intent.putExtra("add_location", currentLocation);
        startService(intent);
    }
    /**
     * Runs after each resume. This is how a return from the app settings page, which has no
     * onActivityResult case, leads back into location setup.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();

        if (sentToSettings) {
            // Only fine location is checked here, not both permissions as in requestLocationPermissions.
            if (ActivityCompat.checkSelfPermission(this, permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED)
            {
                //Got Permission
                initFusedLocation();
            }
        }
    }
    /**
     * Stops updates when the screen pauses. fusedLocationClient is null until initFusedLocation
     * has run, hence the check. Resuming does not restart updates unless the settings path in
     * onPostResume runs initFusedLocation.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (fusedLocationClient!=null)
        {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }

    }

    /**
     * Handles only the location request code; other codes get only the superclass call.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            case LOCATION_CALLBACK:
            {
                // allGranted starts false and the loop stops at the first denial. It ends true
                // only when grantResults is non-empty and all entries are granted, so an empty
                // array, as when the request is interrupted, counts as denied.
                boolean allGranted = false;
                for (int result:grantResults)
                {
                    if (result == PackageManager.PERMISSION_GRANTED)
                    {
                        allGranted = true;
                    }
                    else
                    {
                        allGranted = false;
                        break;
                    }
                }
                // When denied with a rationale due, the same explanation dialog as in
                // requestLocationPermissions is shown again, and Grant repeats the request.
                if (allGranted)
                {
                    initFusedLocation();
                }
                else if (ActivityCompat.shouldShowRequestPermissionRationale(this,permissionsRequired[0]) || ActivityCompat.shouldShowRequestPermissionRationale(this,permissionsRequired[1]))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Need Multiple Permissions");
                    builder.setMessage("This app needs Location permissions.");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            ActivityCompat.requestPermissions(RCATActivity.this, permissionsRequired, LOCATION_CALLBACK);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
                else {
                    // With no rationale due, requestLocationPermissions now finds the flag set and offers
                    // the settings page.
                    requestLocationPermissions();
                }

                break;
            }

        }

    }

    /**
     * Connect-and-print job that runs on its own thread, started from onActivityResult, because
     * connect blocks. Only IOException from creating or connecting the socket is caught here;
     * failures during printing are handled inside printTNSSForm.
     */
    public class PrintRCATForm implements Runnable
    {
        @Override
        public void run()
        {
            try
            {
                // A new socket is made for each print, since printTNSSForm closes the previous
                // one.
                mBluetoothSocket = mBluetoothDevice.createRfcommSocketToServiceRecord(applicationUUID);
                // Discovery is cancelled before connecting because an ongoing discovery slows a
                // Bluetooth connection.
                mBluetoothAdapter.cancelDiscovery();
                mBluetoothSocket.connect();
                printTNSSForm();
            }
            catch (IOException eConnectException)
            {
                Log.d("RCATActivity", "CouldNotConnectToSocket", eConnectException);
                closeSocket(mBluetoothSocket);
                // Posted to the main looper because this code runs on the worker thread and the
                // dialog belongs to the main thread.
                mprogressHandler = new Handler(Looper.getMainLooper());
                mprogressHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Utils.showToastMessage(RCATActivity.this,"Unable to serve you now");
                        mBluetoothConnectProgressDialog.dismiss();
                    }
                });

                return;
            }
        }
    }


}
