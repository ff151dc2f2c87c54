/*
 * Runs a COPD screening form for one doctor's session: five yes/no answers are counted into a
 * score, and at three or more yes answers the FEV6, FEV1 and FEV1/FVE values become required. The
 * print button validates the form and copies the entries into labelled lines. It then starts
 * Bluetooth device selection, which ends in a connection thread that writes the slip with printer
 * escape sequences. In the same click the record is posted to the server, or stored locally if the
 * post fails, and a numbered red patient circle is added. Tapping a red circle turns it green and
 * opens the Rx screen, and the clinic section appears once every circle is green. Location updates
 * feed a geocoding service whose reply fills the address line that is printed and sent.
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
import android.provider.Settings;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
 * A single activity instance acts as the click listener, the radio listener, the server-response
 * listener and the Runnable run on the Bluetooth connection thread, so all of these share its
 * fields.
 */
public class COPDActivity extends AppCompatActivity implements IParseListener, Runnable, View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    protected static final String TAG = "COPDActivity";
    /**
     * Request code for the device-list screen; its result carries the chosen address under
     * "DeviceAddress".
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;
    /**
     * Request code for the system prompt that turns Bluetooth on; a RESULT_OK reply continues into
     * the device list.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    private CacheManager cache;
    private TextView titleText;
    private String doctorId;
    private String[] mSkuNames;
    private String[] mPtsValues;
    private String doctorName;
    private EditText mobileNoEdt, weightEdt, ageEdt;
    private RadioGroup visitTypeRG, radioSexGroup;
    private RadioButton yes40, No40;
    private ProgressDialog pd;
    private String mrid, designation, empName;
    private SharedPreferences sharedpreferences;
    private RadioGroup rgOne, rgTwo, rgThree, rgFour, rgFive;
    private String oneAns, twoAns, threeAns, fourAns, fiveAns;
    private TextView totalNoOfYesTxt, impressionText;
    private EditText fev6Edt, fev1Edt, fev1FveEdt, heightEdt;
    private TextView copdViewClinicBtn, copdAddressTxt;
    private LinearLayout copdPOBLinear;
    private FlowLayout circlesLay;
    /**
     * Number of patients printed in this session; it is also the number shown on the newest
     * circle.
     */
    private int patientsCount;
    /**
     * Number of circles tapped from red to green; the clinic section shows only when this equals
     * patientsCount.
     */
    private int completedPatientsRx;
    private ImageView backBtn;
    AppLocationService appLocationService;
    private int totalScore;

    // Member fields
    BluetoothAdapter mBluetoothAdapter;
    BluetoothDevice mBluetoothDevice;
    Button mPrint, mDisc, mScan;

    /**
     * Request code for the app-settings screen opened when location permission can no longer be
     * asked for directly.
     */
    private static final int REQUEST_PERMISSION_SETTING = 301;
    private final String POBURL = "https://screening.example/app/mobilewebservices/health_question.php";
    /**
     * Request code handed to ServerResponse along with the COPD record, paired with the two
     * response callbacks.
     */
    private final int POBCODE = 490;
    private String refresh = "no";
    /**
     * Running tallies of yes and no answers, kept by onCheckedChanged and reset by clearData.
     */
    int yesCount = 0, noCount = 0;
    /**
     * Copy of yesCount taken by setImpressionTxtValue; clearData resets yesCount but not this
     * copy, so the slip printed later on the connection thread keeps the total the patient had.
     */
    private int printYesCount = 0;

    /**
     * Output stream of the connected socket, set inside printCOPDForm's thread; printPhoto also
     * writes to it and so needs that connection open.
     */
    private OutputStream os;

    public static final byte[] ESC_ALIGN_LEFT = new byte[]{0x1B, 'a', 0x0};
    public static final byte[] ESC_ALIGN_RIGHT = new byte[]{0x1B, 'a', 0x02};
    public static final byte[] ESC_ALIGN_CENTER = new byte[]{0x1B, 'a', 0x01};
    public static final byte[] ESC_CANCEL_BOLD = new byte[]{27, 69, 0};
    public static byte[] FEED_LINE = {10};
    /**
     * Written before the footer and address lines, and undone by normalFontSelect afterwards.
     */
    public static byte[] small = new byte[]{27, 33, 01};

    // ESC ! n print mode commands
    byte[] normalFontSelect = new byte[]{27, 33, 0};
    byte[] emphasizedFontSelect = new byte[]{27, 33, 8};
    byte[] doubleWidthFontSelect = new byte[]{27, 33, 32};
    byte[] doubleHeightFontSelect = new byte[]{27, 33, 16};

    private ProgressDialog mBluetoothConnectProgressDialog;
    /**
     * Socket opened by run() and closed by the print thread, or by closeSocket on any failure.
     */
    private BluetoothSocket mBluetoothSocket;
    private String gender = "Male";
    private int visitType = 1;
    /**
     * Slip lines built by initValues before the device is picked, and read later by the print
     * thread.
     */
    private String fev6, fev1, fev1Fve, mobileNo, weight, height, age;
    private String selectedGender;
    /**
     * Each flag records whether its question has been answered since the last clear, which decides
     * whether a new answer adds to a tally or moves one count between yes and no.
     */
    private boolean oneChecked, twoChecked, threeChecked, fourChecked, fiveChecked;
    private String impression;
    private String regNO;
    private RelativeLayout printCopdBtn;
    private Spinner mSkuRcpa;
    /**
     * Receives the geocoded address from GetAddressIntentService; it is built with a main-thread
     * Handler, so its callback can set the TextView.
     */
    private LocationAddressResultReceiver addressResultReceiver;
    private HashMap<String, Integer> valueSixMap;
    private HashMap<String, Integer> valusOneMap;
    private HashMap<String, Integer> valuesFourMap;
    private MLoctionListener mlocationListener;
    private Location currentLocation;

    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;
    private String locationAddress;
    private static final int LOCATION_CALLBACK = 107;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.copd_activity);
        Toolbar toolBar1 = (Toolbar) findViewById(R.id.idToolbar);

        setSupportActionBar(toolBar1);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        titleText = (TextView) toolBar1.findViewById(R.id.toolbar_title);
        titleText.setText("COPD Screening Test");

        cache = CacheManager.getInstance();

        sharedpreferences = getSharedPreferences("aspira_credentials", Context.MODE_PRIVATE);

        mrid = sharedpreferences.getString("mrid", "");
        designation = sharedpreferences.getString("designation", "");
        empName = sharedpreferences.getString("mrname", "");
        // Extras are read before initviews, so doctorId, doctorName and the SKU arrays are already
        // set when the form and the later intents use them.
        getBundleValues();
        initviews();
        // On Marshmallow and later, location starts only after permissions are checked or granted;
        // on older systems it starts at once.
        if (Utils.isMarshmallowOS()) {
            requestLocationPermissions();
        } else {
            initFusedLocation();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both cases form one chain: REQUEST_ENABLE_BT leads on to the device list, and
        // REQUEST_CONNECT_DEVICE leads to the connection thread.
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                if (resultCode == Activity.RESULT_OK) {
                    // The device list returns the picked printer's address; the progress dialog it
                    // opens stays up until mHandler dismisses it after the connection attempt.
                    Bundle mExtra = data.getExtras();
                    String mDeviceAddress = mExtra.getString("DeviceAddress");
                    Log.v(TAG, "Coming incoming address " + mDeviceAddress);
                    mBluetoothDevice = mBluetoothAdapter
                            .getRemoteDevice(mDeviceAddress);
                    mBluetoothConnectProgressDialog = ProgressDialog.show(this,
                            "Connecting...", mBluetoothDevice.getName() + " : "
                                    + mBluetoothDevice.getAddress(), true, false);
                    // The connection is made on a separate thread running this activity's run(),
                    // because connect() blocks until the printer answers or fails.
                    Thread mBluetoothConnectThread = new Thread(this);
                    mBluetoothConnectThread.start();
                }
                break;

            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    // After the user turns Bluetooth on, the same path runs as when it was already
                    // on: log the paired devices, then open the picker.
                    listPairedDevices();
                    Intent connectIntent = new Intent(COPDActivity.this,
                            DeviceListActivity.class);
                    startActivityForResult(connectIntent, REQUEST_CONNECT_DEVICE);
                } else {
                    Toast.makeText(COPDActivity.this, "Message", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
        }
    }

    /**
     * Without extras the doctor and SKU fields stay null and are passed on as null to the clinic
     * and Rx screens.
     */
    private void getBundleValues() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            doctorId = extras.getString("doctorId");
            doctorName = extras.getString("doctorName");
            mSkuNames = extras.getStringArray("SkuNamesArray");
            mPtsValues = extras.getStringArray("PTSArray");
        }
    }

    private void initviews() {
        copdAddressTxt = (TextView) findViewById(R.id.copdAddressTxt);
        fev6Edt = (EditText) findViewById(R.id.fev6Edt);
        fev1Edt = (EditText) findViewById(R.id.fev1Edt);
        fev1FveEdt = (EditText) findViewById(R.id.fev1_fevEdt);

        visitTypeRG = (RadioGroup) findViewById(R.id.radioVisitType);
        // The visit-type and gender groups feed onCheckedChanged, which keeps visitType and gender
        // up to date for the record.
        visitTypeRG.setOnCheckedChangeListener(this);

        radioSexGroup = (RadioGroup) findViewById(R.id.radioSex);
        radioSexGroup.setOnCheckedChangeListener(this);

        copdViewClinicBtn = (TextView) findViewById(R.id.copdViewClinic);
        copdViewClinicBtn.setOnClickListener(this);
        copdPOBLinear = (LinearLayout) findViewById(R.id.copdReportLinear);

        circlesLay = (FlowLayout) findViewById(R.id.copd_circle_layout);

        mobileNoEdt = (EditText) findViewById(R.id.copd_mobileNoEdt);
        weightEdt = (EditText) findViewById(R.id.copd_weightEdt);
        heightEdt = (EditText) findViewById(R.id.heightEdt);
        ageEdt = (EditText) findViewById(R.id.ageEdt);

        yes40 = (RadioButton) findViewById(R.id.q4_yes_rb);
        No40 = (RadioButton) findViewById(R.id.q4_no_rb);

        rgOne = (RadioGroup) findViewById(R.id.q1rg);
        rgTwo = (RadioGroup) findViewById(R.id.q2rg);
        rgThree = (RadioGroup) findViewById(R.id.q3rg);
        rgFour = (RadioGroup) findViewById(R.id.q4rg);
        rgFive = (RadioGroup) findViewById(R.id.q5rg);

        totalNoOfYesTxt = (TextView) findViewById(R.id.totalNoOfYestxt);
        impressionText = (TextView) findViewById(R.id.impressiontxt);

        printCopdBtn = (RelativeLayout) findViewById(R.id.print_copd);
        printCopdBtn.setOnClickListener(this);

        rgOne.setOnCheckedChangeListener(this);
        rgTwo.setOnCheckedChangeListener(this);
        rgThree.setOnCheckedChangeListener(this);
        rgFour.setOnCheckedChangeListener(this);
        rgFive.setOnCheckedChangeListener(this);

        // Typing an age ticks the question-four answer, which fires q4rg's listener and updates
        // the yes/no tallies just as a manual tap would.
        ageEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The check runs on every edit, so while "45" is typed the "4" first selects No
                // and the "45" then switches to Yes, moving one count from no to yes.
                if (editable != null && editable.length() > 0) {
                    try {
                        if (Integer.parseInt(editable.toString()) >= 40) {
                            yes40.setChecked(true);
                        } else {
                            No40.setChecked(true);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The home arrow and the back key both ask for confirmation; only the Yes listener
                // closes the screen.
                Utils.twoButtonDialog(COPDActivity.this, "Do you want to close the session ?", "Yes", "No", yesListener, noListener);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }


        return true;
    }

    @Override
    public void onBackPressed() {
        Utils.twoButtonDialog(COPDActivity.this, "Do you want to close the session ?", "Yes", "No", yesListener, noListener);
    }

    View.OnClickListener yesListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    View.OnClickListener noListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    @Override
    public void onClick(View v) {
        // Besides the two buttons, every patient circle uses this listener, so any other view id
        // falls to setPatientRxCompleted.
        switch (v.getId()) {
            case R.id.print_copd:
                // checkValidation returns an empty string when the form is complete; otherwise its
                // first failing message is shown and nothing is printed or sent.
                if (checkValidation().isEmpty()) {
                    // Order matters: initValues computes regNO from the count before
                    // patientsCount++, discoverDevice only starts the asynchronous device pick,
                    // and the circle and section visibility use the incremented count.
                    initValues();
                    discoverDevice();
                    patientsCount++;
                    // The record is posted now, independent of whether printing later succeeds; a
                    // successful reply clears the form.
                    sendCOPDDetails();
                    addPatientCircle();
                    showHidePobBtn();
                    break;
                } else {
                    Utils.alertDialog(this, checkValidation(), null);
                }
                break;
            case R.id.copdViewClinic:
                // The clinic screen receives the number of patients screened, and this screen
                // closes, which ends the session's counts.
                Intent intent = new Intent(this, PoBClinic.class);
                intent.putExtra("doctorId", doctorId);
                intent.putExtra("doctorName", doctorName);
                intent.putExtra("SkuNamesArray", mSkuNames);
                intent.putExtra("PTSArray", mPtsValues);
                intent.putExtra("PScreened", patientsCount);
                intent.putExtra("TYPE", "COPD");
                startActivity(intent);
                finish();
                break;
            default:
                setPatientRxCompleted(v);

        }
    }

    private void showHidePobBtn() {
        // Example: with 3 patients and 2 green circles the section is hidden; when the third
        // circle is tapped the counts match at 3 and it shows.
        if (patientsCount == 0 || patientsCount != completedPatientsRx) {
            copdPOBLinear.setVisibility(View.GONE);
        } else {

            if (patientsCount != 0 && patientsCount == completedPatientsRx) {
                copdPOBLinear.setVisibility(View.VISIBLE);
                // Asks the scrolling parent to bring the clinic button into view once the section
                // appears.
                copdPOBLinear.getParent().requestChildFocus(copdViewClinicBtn,copdViewClinicBtn);
            }

        }
    }

    /**
     * Builds fixed-label slip lines, putting NA in place of optional blank fields; the three FEV
     * values are assigned only when a field has text, otherwise the field keeps its earlier value.
     */
    private void initValues() {
        if (!TextUtils.isEmpty(fev1Edt.getText().toString()))
            fev1 = fev1Edt.getText().toString();
        if (!TextUtils.isEmpty(fev6Edt.getText().toString()))
            fev6 = fev6Edt.getText().toString();
        if (!TextUtils.isEmpty(fev1Edt.getText().toString()))
            fev1Fve = fev1FveEdt.getText().toString();

        if (!TextUtils.isEmpty(mobileNoEdt.getText().toString())) {
            mobileNo = "Mobile Number   : ";
            mobileNo += mobileNoEdt.getText().toString();
        } else {
            mobileNo = "Mobile Number    : ";
            mobileNo += "NA";
        }
        if (!TextUtils.isEmpty(weightEdt.getText().toString())) {
            weight = "Weight          :  ";
            weight += weightEdt.getText().toString();
        } else {
            weight = "Weight          :  ";
            weight += "NA";
        }

        if (!TextUtils.isEmpty(heightEdt.getText().toString())) {
            height = "Height          :  ";
            height += heightEdt.getText().toString();
        } else {
            height = "Height          :  ";
            height += "NA";
        }

        if (!TextUtils.isEmpty(ageEdt.getText().toString())) {
            age = "AGE             :  ";
            age += ageEdt.getText().toString();
        } else {
            age = "AGE           :  ";
            age += "NA";
        }
        selectedGender = "Gender          : " + gender;

        // onClick counts the patient after this, so the slip takes the number its circle will show.
        regNO = "Registration No :  " + (patientsCount + 1);
    }

    private void printCOPDForm() {
        // All printing runs on its own thread because socket writes block; it is started from the
        // connection thread only after connect() succeeds.
        Thread t = new Thread() {
            public void run() {
                try {
                    os = mBluetoothSocket.getOutputStream();

                    String doctorLine = "Dr. " + doctorName;
                    // Each line is set up by mode and alignment commands before its text bytes;
                    // the doctor's name prints double height and centred.
                    os.write(doubleHeightFontSelect);
                    os.write(ESC_ALIGN_CENTER);
                    os.write(doctorLine.getBytes());

                    os.write(FEED_LINE);
                    String headerRule = "--------------------------------\n";
                    os.write(headerRule.getBytes());

                    // The slip carries the date and time of printing, formatted in the device's
                    // default locale.
                    SimpleDateFormat dateFormat = new SimpleDateFormat(
                            "dd-MM-yyyy HH:mm:ss", Locale.getDefault());
                    String currentDate = dateFormat.format(new Date());

                    os.write(normalFontSelect);
                    os.write(ESC_ALIGN_LEFT);
                    os.write(currentDate.getBytes());
                    os.write(FEED_LINE);

                    // These lines come from initValues, so they show the values as they were when
                    // print was pressed, even if the form has been cleared since.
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

                    String qVale = "";
                    qVale += "--------------------------------\n";

                    // The answers are the texts of the chosen radio buttons, as stored by
                    // onCheckedChanged.
                    String one = "1. Do you cough several times \n most days? \n Ans) " + oneAns + "\n" + " \n";
                    String two = "2. Do you bring up mucus most \n days? \nAns) " + twoAns + "\n" + " \n";
                    String three = "3. Do you get breathlessness \n more easily than others of your age? \nAns) " + threeAns + "\n" + " \n";
                    String four = "4. Are you older than 40 years? \nAns) " + fourAns + "\n" + " \n";
                    String five = "5. Are you a current smoker or\n an ex-smoker? \nAns) " + fiveAns + "\n";
                    String que = "";
                    que += qVale + one + two + three + four + five + "\n";
                    que += "--------------------------------\n";
                    que += "Total No. of YES           :" + printYesCount + "\n";

                    que += "--------------------------------\n";
                    que += "Impression :" + impression + "\n";
                    que += "--------------------------------\n";

                    os.write(ESC_ALIGN_LEFT);
                    os.write(que.getBytes());
                    // The FEV table prints only at three or more yes answers, the same threshold
                    // at which checkValidation requires the FEV fields.
                    if (printYesCount >= 3) {
                        String printValues = "";
                        printValues += "   FEV6       FEV1    FEV1/FVC   ";
                        printValues += "--------    -----  -----------";
                        os.write(printValues.getBytes());

                        // Right-aligns the values in widths 5, 11 and 12; for example "3.2", "2.5"
                        // and "0.78" become "  3.2", eight spaces plus "2.5", and eight spaces
                        // plus "0.78".
                        printValues = String.format("%1$5s %2$11s %3$12s", fev6, fev1, fev1Fve);
                        printValues += "\n";
                        os.write(printValues.getBytes());
                        os.write(ESC_ALIGN_LEFT);
                        printValues = "--------------------------------\n";
                        os.write(printValues.getBytes());
                    }
                    String note = "";
                    note += "For More Details Kindly Consult Your  Doctor \n";
                    os.write(ESC_ALIGN_CENTER);
                    os.write(note.getBytes());
                    os.write(ESC_ALIGN_LEFT);
                    String separatorLine = "--------------------------------\n";
                    os.write(separatorLine.getBytes());
                    note = " *Adapted from gold guidelines 2018  \n";
                    os.write(ESC_ALIGN_CENTER);
                    os.write(small);
                    os.write(note.getBytes());

                    os.write(normalFontSelect);
                    os.write(separatorLine.getBytes());

                    // The address text is read from the view on this worker thread and prints in
                    // the small font.
                    note = copdAddressTxt.getText().toString() + "\n";
                    os.write(ESC_ALIGN_LEFT);
                    os.write(small);
                    os.write(note.getBytes());


                    os.write(normalFontSelect);
                    os.write(ESC_ALIGN_CENTER);
                    String feed = "--------------------------------\n";
                    os.write(feed.getBytes());

                    // GS h n
                    os.write(lowByte(0x1D));
                    os.write(lowByte(0x68));
                    os.write(lowByte(0xA2));

                    // GS w n
                    os.write(lowByte(0x1D));
                    os.write(lowByte(0x77));
                    os.write(lowByte(0x02));

                    // The stream and the socket are closed after each slip, so each print opens a
                    // new connection through the device picker.
                    os.flush();
                    os.close();
                    mBluetoothSocket.close();

                } catch (Exception e) {
                    Log.e("PrintWordsMain", "Exe ", e);
                    closeSocket(mBluetoothSocket);
                    return;
                }
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
            }
        };
        t.start();

    }

    /**
     * Resets the answers and measurements for the next patient; gender, visit type and the address
     * line are kept.
     */
    private void clearData() {
        mobileNoEdt.setText("");
        weightEdt.setText("");
        heightEdt.setText("");
        ageEdt.setText("");
        impressionText.setText("");
        yesCount = 0;
        noCount = 0;
        totalNoOfYesTxt.setText("0");

        oneChecked = false;
        twoChecked = false;
        threeChecked = false;
        fourChecked = false;
        fiveChecked = false;

        // Listeners are detached first because clearCheck reports checkedId -1, for which
        // findViewById finds no button, and it would also change the tallies that were just reset.
        rgOne.setOnCheckedChangeListener(null);
        rgTwo.setOnCheckedChangeListener(null);
        rgThree.setOnCheckedChangeListener(null);
        rgFour.setOnCheckedChangeListener(null);
        rgFive.setOnCheckedChangeListener(null);

        rgOne.clearCheck();
        rgTwo.clearCheck();
        rgThree.clearCheck();
        rgFour.clearCheck();
        rgFive.clearCheck();

        fev6Edt.setText("");
        fev1Edt.setText("");
        fev1FveEdt.setText("");

        rgOne.setOnCheckedChangeListener(this);
        rgTwo.setOnCheckedChangeListener(this);
        rgThree.setOnCheckedChangeListener(this);
        rgFour.setOnCheckedChangeListener(this);
        rgFive.setOnCheckedChangeListener(this);
    }

    private void discoverDevice() {

        // With no Bluetooth adapter only a toast is shown and printing is skipped, while the
        // record is still sent by onClick.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "Message1", Toast.LENGTH_SHORT).show();
        } else {
            if (!mBluetoothAdapter.isEnabled()) {
                // When Bluetooth is off, the system prompt's result comes back in onActivityResult
                // as REQUEST_ENABLE_BT, which then opens the picker.
                Intent enableBtIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
            } else {
                listPairedDevices();
                Intent connectIntent = new Intent(COPDActivity.this,
                        DeviceListActivity.class);
                startActivityForResult(connectIntent, REQUEST_CONNECT_DEVICE);
            }

        }
    }

    /**
     * Only logs the bonded devices; the actual choice is made in DeviceListActivity.
     */
    private void listPairedDevices() {
        Set<BluetoothDevice> mPairedDevices = mBluetoothAdapter.getBondedDevices();

        if (mPairedDevices.size() > 0) {

            for (BluetoothDevice mDevice : mPairedDevices) {
                Log.v(TAG, "PairedDevices: " + mDevice.getName() + "  "
                        + mDevice.getAddress());
            }
        }
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there and can dismiss
     * the dialog; it is sent after both a successful and a failed connection.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mBluetoothConnectProgressDialog.dismiss();
            Toast.makeText(COPDActivity.this, "DeviceConnected", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Service record UUID used by run() to open the RFCOMM socket to the printer.
     */
    private UUID applicationUUID = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Body of the connection thread started from onActivityResult; it needs mBluetoothDevice and
     * mBluetoothAdapter, which are set before the thread starts.
     */
    @Override
    public void run() {

        try {
            mBluetoothSocket = mBluetoothDevice
                    .createRfcommSocketToServiceRecord(applicationUUID);
            // Discovery is cancelled before connect(), as the Bluetooth API advises, because a
            // running scan slows the connection.
            mBluetoothAdapter.cancelDiscovery();
            mBluetoothSocket.connect();
            // printCOPDForm starts its own thread and returns at once, so the dialog is dismissed
            // while the slip may still be printing.
            printCOPDForm();
            mHandler.sendEmptyMessage(0);
        } catch (IOException eConnectException) {
            Log.d(TAG, "CouldNotConnectToSocket", eConnectException);
            mHandler.sendEmptyMessage(0);
            closeSocket(mBluetoothSocket);

            return;
        }
    }

    /**
     * Close errors are only logged, so every failure path can call this without its own try block.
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
     * Writes the int big-endian into four bytes and returns the last one, its low eight bits; for
     * example 0x1D gives bytes 00 00 00 1D and returns 0x1D, and 0xA2 returns the byte whose
     * signed value is -94. Each of the four bytes is also printed to standard output.
     */
    public static byte lowByte(int value) {
        byte[] b = ByteBuffer.allocate(4).putInt(value).array();
        for (int k = 0; k < b.length; k++) {
            System.out.println("Kiran  [" + k + "] = " + "0x"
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
     * Decodes a drawable resource, converts it to printer bytes through PhotoScalling and writes
     * them centred to os; a missing resource or any write failure is only logged.
     */
    public void printPhoto(int img) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), img);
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

    @Override
    public void ErrorResponse(VolleyError volleyError, int RequestCode) {
        // The progress dialog opened by sendCOPDDetails is dismissed on failure as well as
        // success.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        // The record the server did not take is stored locally, to be sent by the sync.
        new DatabaseAdapter(this).insertCOPDFRAGData(mrid, doctorId, mobileNoEdt.getText().toString(), gender,
                weightEdt.getText().toString(), heightEdt.getText().toString(), ageEdt.getText().toString(),
                yesCount + "", (5 - yesCount) + "", impression, visitType + "", oneAns, twoAns, threeAns, fourAns, fiveAns,
                fev6Edt.getText().toString(), fev1Edt.getText().toString(), fev1FveEdt.getText().toString(),
                copdAddressTxt.getText().toString(), "COPD", POBURL, "");
    }

    @Override
    public void SuccessResponse(String response, int RequestCode) {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }

        try {
            JSONObject jsonObject = new JSONObject(response);
            // The form is cleared only when the reply names the COPD request type and reports
            // success; any other reply or unparsable JSON leaves the entries on screen.
            if (jsonObject.optString("Request_type").equalsIgnoreCase("COPD")) {
                if (jsonObject != null && jsonObject.optString("responseCode").equalsIgnoreCase("success")) {
                    clearData();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reports whether an active network is connected; it returns false when there is no active
     * network.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
        switch (radioGroup.getId()) {
            case R.id.q1rg:
                RadioButton rb = (RadioButton) findViewById(checkedId);
                oneAns = rb.getText().toString();
                if (!oneChecked) {
                    if (oneAns.equalsIgnoreCase("Yes")) {
                        yesCount++;
                    } else {
                        noCount++;
                    }
                } else {
                    if (oneAns.equalsIgnoreCase("Yes")) {
                        yesCount++;
                        noCount--;
                    } else {
                        noCount++;
                        yesCount--;
                    }
                }

                oneChecked = true;
                break;

            case R.id.q2rg:
                RadioButton q2 = (RadioButton) findViewById(checkedId);
                twoAns = q2.getText().toString();
                if (!twoChecked) {
                    if (twoAns.equalsIgnoreCase("Yes")) {
                        yesCount++;
                    } else {
                        noCount++;
                    }
                } else {
                    if (twoAns.equalsIgnoreCase("Yes")) {
                        yesCount++;
                        noCount--;
                    } else {
                        noCount++;
                        yesCount--;
                    }
                }

                twoChecked = true;
                break;

            case R.id.q3rg:
                RadioButton q3 = (RadioButton) findViewById(checkedId);
                threeAns = q3.getText().toString();
                if (!threeChecked) {
                    if (threeAns.equalsIgnoreCase("Yes")) {
                        yesCount++;
                    } else {
                        noCount++;
                    }
                } else {
                    if (threeAns.equalsIgnoreCase("Yes")) {
                        yesCount++;
                        noCount--;
                    } else {
                        noCount++;
                        yesCount--;
                    }
                }

                threeChecked = true;
                break;

            case R.id.q4rg:
                RadioButton q4 = (RadioButton) findViewById(checkedId);
                fourAns = q4.getText().toString();
                if (!fourChecked) {
                    if (fourAns.equalsIgnoreCase("Yes")) {
                        yesCount++;
                    } else {
                        noCount++;
                    }
                } else {
                    if (fourAns.equalsIgnoreCase("Yes")) {
                        yesCount++;
                        noCount--;
                    } else {
                        noCount++;
                        yesCount--;
                    }
                }

                fourChecked = true;
                break;

            case R.id.q5rg:
                RadioButton q5 = (RadioButton) findViewById(checkedId);
                fiveAns = q5.getText().toString();
                if (!fiveChecked) {
                    if (fiveAns.equalsIgnoreCase("Yes")) {
                        yesCount++;
                    } else {
                        noCount++;
                    }
                } else {
                    if (fiveAns.equalsIgnoreCase("Yes")) {
                        yesCount++;
                        noCount--;
                    } else {
                        noCount++;
                        yesCount--;
                    }
                }

                fiveChecked = true;
                break;

            case R.id.radioSex:
                // Reads the group's current checked button, then stores its label, which is sent
                // with the record and printed.
                RadioButton genderButton = (RadioButton) findViewById(radioSexGroup.getCheckedRadioButtonId());
                gender = genderButton.getText().toString();
                break;
            case R.id.radioVisitType:
                RadioButton visitTypeButton = (RadioButton) findViewById(visitTypeRG.getCheckedRadioButtonId());
                String visitTypeStr = visitTypeButton.getText().toString();
                // Only the exact label "Visit One", ignoring case, gives visit 1; any other
                // checked label gives visit 2.
                if (visitTypeStr.equalsIgnoreCase("Visit One")) {
                    this.visitType = 1;
                } else {
                    this.visitType = 2;
                }
                break;
        }
        // Runs after every group change, including gender and visit type, so the score and
        // impression on screen always match the current tallies.
        setImpressionTxtValue();
        Utils.hideKeyBoard(this);
    }

    private void setImpressionTxtValue() {
        // With yesCount 3 or more the impression reads "Might Have COPD"; for example 2 yes gives
        // "You Are Healthy".
        printYesCount = yesCount;
        totalNoOfYesTxt.setText(yesCount + "");

        if (yesCount >= 3) {
            impression = "Might Have COPD";
        } else {
            impression = "You Are Healthy";
        }

        impressionText.setText(impression);
    }

    /**
     * The checks run in a fixed order and the first missing item decides the message. The three
     * FEV checks are separate ifs, so when several are blank the last blank one sets the message
     * and takes focus; for example, blank FEV6 and FEV1 with FEV1/FVE filled returns the FEV1
     * message.
     */
    private String checkValidation() {
        String msg = "";
        if (TextUtils.isEmpty(ageEdt.getText().toString())) {
            msg = "Please Enter Age";
        } else if (TextUtils.isEmpty(heightEdt.getText().toString())) {
            msg = "Please Enter Height";
        } else if (TextUtils.isEmpty(weightEdt.getText().toString())) {
            msg = "Please Enter Weight";
        } else if (radioSexGroup.getCheckedRadioButtonId() == -1) {
            msg = "Please Select Gender";
        } else if (visitTypeRG.getCheckedRadioButtonId() == -1) {
            msg = "Please Select Visit No";
        } else if (rgOne.getCheckedRadioButtonId() == -1) {
            msg = "Please Enter First Question Answer";
        } else if (rgTwo.getCheckedRadioButtonId() == -1) {
            msg = "Please Enter Second Question Answer";
        } else if (rgThree.getCheckedRadioButtonId() == -1) {
            msg = "Please Enter Third Question Answer";
        } else if (rgFour.getCheckedRadioButtonId() == -1) {
            msg = "Please Enter Fourth Question Answer";
        } else if (rgFive.getCheckedRadioButtonId() == -1) {
            msg = "Please Enter Fifth Question Answer";
        } else if (yesCount >= 3) {
            if (TextUtils.isEmpty(fev6Edt.getText().toString())) {
                msg = "Please Enter FEV6 Value";
                fev6Edt.requestFocus();
            }if (TextUtils.isEmpty(fev1Edt.getText().toString())) {
                msg = "Please Enter FEV1 Value";
                fev1Edt.requestFocus();
            }

            if(TextUtils.isEmpty(fev1FveEdt.getText().toString())) {
                msg = "Please Enter FEV1/FVE Value";
                fev1FveEdt.requestFocus();
            }
        }
        return msg;
    }

    private void sendCOPDDetails() {
        // The dialog cannot be dismissed by the user; it closes only in SuccessResponse or
        // ErrorResponse.
        pd = new ProgressDialog(this);
        pd.setMessage("Please wait...");
        pd.setCancelable(false);
        pd.show();

        // Unlike the slip lines, this record sends the raw field texts, with only a blank mobile
        // number replaced by NA.
        HashMap<String, String> pobdata = new HashMap<>();
        pobdata.put("mrId", mrid);
        pobdata.put("doctorId", doctorId);
        if (!TextUtils.isEmpty(mobileNoEdt.getText().toString())) {
            pobdata.put("mobileNo", mobileNoEdt.getText().toString());
        } else {
            pobdata.put("mobileNo", "NA");
        }
        pobdata.put("gender", gender);
        pobdata.put("weight", weightEdt.getText().toString());
        pobdata.put("height", heightEdt.getText().toString());
        pobdata.put("age", ageEdt.getText().toString());
        pobdata.put("totalNoofyes", yesCount + "");
        // The no total is derived as 5 minus yesCount rather than taken from noCount; with 4 yes
        // answers it sends "1".
        pobdata.put("totalNoofNo", (5 - yesCount) + "");
        pobdata.put("impression", impression);
        pobdata.put("visitno", visitType + "");
        pobdata.put("one", oneAns);
        pobdata.put("two", twoAns);
        pobdata.put("three", threeAns);
        pobdata.put("four", fourAns);
        pobdata.put("five", fiveAns);
        pobdata.put("fev", fev6Edt.getText().toString());
        pobdata.put("fev1", fev1Edt.getText().toString());
        pobdata.put("fev1_fve", fev1FveEdt.getText().toString());
        pobdata.put("Address", copdAddressTxt.getText().toString());

        pobdata.put("request", "COPD");

        ServerResponse.serviceRequest(this, POBURL, pobdata, "COPDPOB", this, POBCODE);
    }


    /**
     * Called after patientsCount++, so the first patient's circle reads "1", the same number
     * initValues put on that slip.
     */
    private void addPatientCircle() {

        TextView circleView = (TextView) LayoutInflater.from(COPDActivity.this).inflate(R.layout.patient_circle_layout, circlesLay, false);
        circleView.setText(patientsCount + "");
        circleView.setTag("notCompleted");
        circleView.setBackgroundResource(R.drawable.text_bg_red);
        // Margins keep neighbouring circles apart as FlowLayout wraps them into rows.
        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = 5;
        layoutParams.topMargin = 2;
        circleView.setLayoutParams(layoutParams);
        // The circle reports clicks to onClick, whose default branch routes them here.
        circleView.setOnClickListener(this);
        circlesLay.addView(circleView);
    }

    /**
     * Only the first tap on a red circle counts: it turns green, raises completedPatientsRx, may
     * reveal the clinic section and opens the Rx screen. A green circle's tag is "completed", so
     * further taps do nothing.
     */
    private void setPatientRxCompleted(View v) {
        TextView circle = (TextView) v;
        String circleTag = (String) circle.getTag();
        if (circleTag != null && circleTag.equalsIgnoreCase("notCompleted")) {

            completedPatientsRx++;
            circle.setTag("completed");
            circle.setBackgroundResource(R.drawable.txt_bg_green);
            showHidePobBtn();

            Intent intent = new Intent(this, RxValue.class);
            intent.putExtra("doctorId", doctorId);
            intent.putExtra("doctorName", doctorName);
            intent.putExtra("SkuNamesArray", mSkuNames);
            intent.putExtra("PTSArray", mPtsValues);
            intent.putExtra("TYPE", "COPD");
            startActivity(intent);
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        }
    }


    // Location permissions
    String[] permissionsRequired = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Set when the user is sent to app settings; onPostResume then checks whether fine location
     * was granted there.
     */
    private boolean sentToSettings = false;
    /**
     * Preference key recording that location permission has been asked for before.
     */
    String ACCESSFINELOCATION = "ACCESS_FINE_LOCATION";

    /**
     * With both permissions granted, location starts at once. Otherwise a rationale dialog shows
     * if the system asks for one. Without a rationale, but with an earlier request on record, the
     * user is sent to settings; on the very first request the system prompt is shown directly.
     */
    private void requestLocationPermissions() {
        if ((ActivityCompat.checkSelfPermission(this, permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(this, permissionsRequired[1]) == PackageManager.PERMISSION_GRANTED)) {

            initFusedLocation();

        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[0])
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[1])) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Need Multiple Permissions");
                builder.setMessage("This app needs Location permissions.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(COPDActivity.this, permissionsRequired, LOCATION_CALLBACK);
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
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Need Multiple Permissions");
                builder.setMessage("This app needs Location permissions.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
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

            // Recorded after any path that lacks permission, so the next denial without a
            // rationale goes to the settings branch.
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putBoolean(ACCESSFINELOCATION, true);
            editor.apply();
        }

    }

    private void initFusedLocation() {
        // The receiver is created here on the main thread, so address results are delivered on it.
        addressResultReceiver = new LocationAddressResultReceiver(new Handler());

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Each location result replaces currentLocation with its first location and asks for a new
        // address, so the address line follows the device while updates run.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                currentLocation = locationResult.getLocations().get(0);
                getAddress();
            }
        };
        startLocationUpdates();
    }

    private void startLocationUpdates() {
        LocationRequest locationRequest = new LocationRequest();

        // Updates are requested every 2000 ms, accepted as often as every 1000 ms, at high
        // accuracy.
        locationRequest.setInterval(2000);
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // A null Looper delivers the callbacks on the calling thread's looper, here the main
        // thread.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, /* Looper */null);
    }

    /**
     * Null or empty results are ignored, so the last known address stays on screen.
     */
    private void setAddress(String address) {
        if (!TextUtils.isEmpty(address)) {
            copdAddressTxt.setText(address);
        }
    }

    private void getAddress() {
        // Without a Geocoder no request is made and the address line keeps its current text.
        if (!Geocoder.isPresent()) {
            Utils.showToastMessage(COPDActivity.this, "Can't find current address, ");
            return;
        }
        // The location and the receiver are handed to the service through extras; its reply
        // arrives in onReceiveResult.
        Intent intent = new Intent(this, GetAddressIntentService.class);
        intent.putExtra("add_receiver", addressResultReceiver);
        intent.putExtra("add_location", currentLocation);
        startService(intent);
    }

    private class LocationAddressResultReceiver extends ResultReceiver {
        LocationAddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Code 0 asks the service again with the current location, and code 1 shows a toast.
            // In both cases the bundle is still read, and setAddress skips a missing address.
            if (resultCode == 0) {
                Log.d("Address", "Location null retrying");
                getAddress();
            }
            if (resultCode == 1) {
                Utils.showToastMessage(COPDActivity.this, "Address not found");
            }
            String currentAdd = resultData.getString("address_result");
            setAddress(currentAdd);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Only after a trip to the settings page does resuming restart location, and only if fine
        // location is now granted.
        if (sentToSettings) {
            if (ActivityCompat.checkSelfPermission(this, permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED) {
                //Got Permission
                initFusedLocation();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Updates stop whenever the screen pauses; the client is null if location was never
        // started.
        if (fusedLocationClient != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_CALLBACK) {
            //check if all permissions are granted
            boolean allgranted = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    allgranted = true;
                } else {
                    allgranted = false;
                    break;
                }
            }

            if (allgranted) {
                initFusedLocation();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[0])
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[1])) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Need Multiple Permissions");
                builder.setMessage("This app needs Location permissions.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(COPDActivity.this, permissionsRequired, LOCATION_CALLBACK);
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
                // With no rationale to show, the request flow runs again; its stored flag is
                // already set, so it offers the settings page.
                requestLocationPermissions();
            }
        }
    }

}
