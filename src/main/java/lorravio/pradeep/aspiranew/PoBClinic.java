/*
 * Collects order lines for one doctor visit, shows a running total, and either posts it to a web
 * service or saves it to the local database when there is no network. onCreate reads the doctor,
 * the SKU name and price arrays and other extras from the launching intent. It then wires a fixed
 * first row and lets the user add more rows, each with a spinner, a price field and a quantity
 * field. Every spinner change, quantity edit or row removal calls calculation(), which rebuilds
 * the row lists from the id-keyed maps, refreshes sku_nm and sku_qty, and writes the rounded total
 * into mTotalRcpa. Submit reads those arrays and the displayed total.
 */
package lorravio.pradeep.aspiranew;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import lorravio.pradeep.aspiranew.helperclasses.DatabaseAdapter;

import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the submit and add-more buttons, and as the IParseListener
 * that gets the service reply through SuccessResponse or ErrorResponse, told apart by POBCODE.
 */
public class PoBClinic extends AppCompatActivity implements IParseListener, View.OnClickListener {

    private final String POBURL = "https://pob.example/mobilewebservices/printPOB.php";

    private final String PATIENTCOUNTURL = "https://pob.example/mobilewebservices/health_question.php";
    /**
     * Request code passed with the submit call and checked in SuccessResponse, so only this
     * request's reply can close the screen.
     */
    private final int POBCODE = 490;
    TextView titleText;

    /**
     * Parallel arrays from the intent: the name at an index is shown in every spinner, and the
     * price at the same index fills that row's price field.
     */
    private String[] mSkuNames;
    private String[] mPtsValues;

    // TEXT VIEW'S
    private TextView mTotalRcpa;

    private EditText mPtsRcpa;
    private String mDoctorName;
    private String mDRId;

    private String mRCPATotal;

    // Ids assigned to the rows added with "add more"
    private int id_row = 0;
    /**
     * These counters are incremented together in addView, so every view of one row gets the same
     * number, and the remove icon's id is then the key into all five maps.
     */
    private int id_skuspin = 0;
    private int id_sku_qty_edt = 0;
    private int id_sku_pts_edt = 0;
    private int id_remove_img = 0;

    private String mQtyEdtValue;
    private String mPriscribeType;
    /**
     * RCPA
     */
    private EditText mSkuqtyEdt;
    private EditText mQtyRcpa;

    String doctorId;
    String doctorName;
    private String activityId;
    String type;
    private Button mSubmit;
    private Button mAddmoreRcpa;
    private String mOneAddedSkuValue;
    /**
     * Filled by calculation() from the added rows only, and read by sendDetails() and
     * saveOffline(); they stay null until calculation() first runs.
     */
    private String[] sku_nm;
    private String[] sku_qty;
    /**
     * ADD MORE RCPA
     */
    private LinearLayout addItemsRcpa;
    private String mOneAddedQtyValue;
    /**
     * The maps keyed by row number record which added rows exist; the ArrayLists below are
     * snapshots rebuilt from them after each add, remove or calculation.
     */
    private HashMap<Integer, Spinner> newSkuSpinnerMapRcpa;
    private HashMap<Integer, EditText> newSkuPtsEdtMapRcpa;
    private HashMap<Integer, EditText> newSkuQtyEdtMapRcpa;
    private HashMap<Integer, ImageView> newRemoveViewMap;
    private ArrayList<Spinner> newskuSpinnIdValues;
    private ArrayList<RelativeLayout> newRowLayoutValues;
    private ArrayList<ImageView> newRemoveimgView;
    private ArrayList<EditText> newSkuPtsEditTextValues;
    private ArrayList<EditText> newsSkuQtyEdtValues;
    /**
     * Price times quantity of the fixed first row, kept apart because calculation() walks only the
     * added rows and adds this value on top.
     */
    private double mStaticRCPA;
    TextView PSText ;
    TextView doctorNameTxt;
    TextView dateTxt;
    private int patientsScreened;
    private HashMap<Integer, RelativeLayout> newRowLayoutMap;
    private String mSkuValue;


    private DatabaseAdapter mDatabaseAdapter;

    String mrid;
    String designation;
    String empName;

    SharedPreferences sharedpreferences;
    CacheManager cache;
    ProgressDialog progressbar;
    String refresh = "no";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pob_clinic_inpu);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_clinic);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        titleText = (TextView) toolbar.findViewById(R.id.toolbar_title);
        titleText.setText("POB");
        mDatabaseAdapter = new DatabaseAdapter(this);
        cache = CacheManager.getInstance();

        // An empty string stands in for any missing credential.
        sharedpreferences = getSharedPreferences("aspira_credentials", Context.MODE_PRIVATE);
        mrid = sharedpreferences.getString("mrid", "");
        designation = sharedpreferences.getString("designation", "");
        empName = sharedpreferences.getString("mrname", "");
        // Order matters here. The extras must be read before initviews() shows doctorName and
        // patientsScreened. The maps must exist before any spinner listener calls calculation().
        // And initviews() must assign mSkuRcpa before initSpinner() sets its adapter.
        getBundleValues();
        initNewValues();
        initviews();
        initSpinner();


    }

    private void initviews() {


        mSkuRcpa = (Spinner) findViewById(R.id.sku1_rcpa);
        mPtsRcpa = (EditText) findViewById(R.id.pts1_rcpa);
        mQtyRcpa = (EditText) findViewById(R.id.qty1_rcpa);
        addItemsRcpa = (LinearLayout) findViewById(R.id.addItemsRcpa);
        mSubmit = (Button) findViewById(R.id.quetionsSkuSumbit);
        mSubmit.setOnClickListener(this);

        mAddmoreRcpa = (Button) findViewById(R.id.add_more_rcpa);
        mAddmoreRcpa.setOnClickListener(this);
        mTotalRcpa = (TextView) findViewById(R.id.rcpa_total);

        PSText = (TextView) findViewById(R.id.nps_txt);
        // Concatenating with an empty string shows the int; it is 0 when the extra was absent,
        // since Bundle.getInt defaults to 0.
        PSText.setText(""+patientsScreened);

        doctorNameTxt = (TextView) findViewById(R.id.doctorNameTxt);
        doctorNameTxt.setText(doctorName);

        dateTxt = (TextView) findViewById(R.id.datetxt);
        // Shows today's date as day-month-year in the device locale; it is for display only and is
        // not sent with the order.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String currentDateandTime = sdf.format(new Date());
        dateTxt.setText(currentDateandTime);


    }

    private void initNewValues() {


        /**
         * SKU
         */
        newSkuSpinnerMapRcpa = new HashMap<>();
        newSkuPtsEdtMapRcpa = new HashMap<>();
        newSkuQtyEdtMapRcpa = new HashMap<>();
        newRowLayoutMap = new HashMap<>();
        newRemoveViewMap = new HashMap<>();

        newskuSpinnIdValues = new ArrayList<>();
        newSkuPtsEditTextValues = new ArrayList<>();
        newsSkuQtyEdtValues = new ArrayList<>();
        newRowLayoutValues = new ArrayList<>();
        newRemoveimgView = new ArrayList<>();

    }

    private void getBundleValues() {
        Intent in = getIntent();
        Bundle b = in.getExtras();
        // Without extras every field set here stays null, and patientsScreened keeps its default
        // of 0.
        if (b != null) {
            doctorId = b.getString("doctorId");
            doctorName = b.getString("doctorName");
            mSkuNames = b.getStringArray("SkuNamesArray");
            mPtsValues = b.getStringArray("PTSArray");
            patientsScreened = b.getInt("PScreened");
            activityId = b.getString("ACTIVITY_ID");
            type = b.getString("TYPE");
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes the screen with the slide-right animation.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }


    private ProgressDialog pd;

    private void sendDetails() {

        pd = new ProgressDialog(PoBClinic.this);
        pd.setMessage("Please wait...");
        pd.setCancelable(false);
        pd.show();

        // pobvalue is taken from the total on screen rather than recomputed, so it reflects the
        // last calculation() call.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("positioncode", mrid);
        params.put("drid", doctorId);

        params.put("pobvalue", mTotalRcpa.getText().toString());
        params.put("activity_id", activityId);
        params.put("request", "savePrintDoctorPOB");
        params.put("type", type);


        // The fixed row is sent as index 0 only when it has a quantity; onClick already refuses to
        // submit without one.
        if (!TextUtils.isEmpty(mQtyRcpa.getText().toString())) {
            params.put("skuname[0]", mSkuRcpa.getSelectedItem().toString());
            params.put("skuqty[0]", mQtyRcpa.getText().toString());
        }


        // Added rows with an empty quantity are skipped and the rest are numbered without gaps.
        // For example, added quantities "", "5", "2" become skuqty[1]=5 and skuqty[2]=2.
        int nextIndex = 1;
        if (sku_nm != null) {
            for (int j = 0; j < sku_nm.length; j++) {
                if (!sku_qty[j].isEmpty()) {
                    params.put("skuname[" + nextIndex + "]", sku_nm[j]);
                    params.put("skuqty[" + nextIndex + "]", sku_qty[j]);
                    nextIndex += 1;
                }
            }

        }

        // The reply arrives asynchronously in SuccessResponse or ErrorResponse, and both dismiss
        // pd.
        ServerResponse.serviceRequest(this, POBURL, params, "pobsubmit", this, POBCODE);


    }

    private void addView() {

        // Inflated without a parent; the row only becomes visible when it is added to addItemsRcpa
        // at the end of this method.
        RelativeLayout addmoreRcpa = (RelativeLayout) getLayoutInflater().inflate(R.layout.addmore, null);
        // initNewLayout Ids
        final Spinner mSkuRcpa = (Spinner) addmoreRcpa.findViewById(R.id.skuRcpa);
        final EditText mSkuptsEdt = (EditText) addmoreRcpa.findViewById(R.id.ptsRcpa);
        final EditText mSkuQtyEdit = (EditText) addmoreRcpa.findViewById(R.id.qtyRcpa);
        ImageView mCross = (ImageView) addmoreRcpa.findViewById(R.id.btn_removeRcpa);

        // set Id For Each Layout
        addmoreRcpa.setId(id_row);
        mSkuRcpa.setId(id_skuspin);
        mSkuptsEdt.setId(id_sku_pts_edt);
        mSkuQtyEdit.setId(id_sku_qty_edt);
        mCross.setId(id_remove_img);

        newRowLayoutMap.put(id_row, addmoreRcpa);
        newSkuSpinnerMapRcpa.put(id_skuspin, mSkuRcpa);
        newSkuPtsEdtMapRcpa.put(id_sku_pts_edt, mSkuptsEdt);
        newSkuQtyEdtMapRcpa.put(id_sku_qty_edt, mSkuQtyEdit);
        newRemoveViewMap.put(id_remove_img, mCross);

        newRowLayoutValues.clear();
        newskuSpinnIdValues.clear();
        newSkuPtsEditTextValues.clear();
        newsSkuQtyEdtValues.clear();
        newRemoveimgView.clear();


        Collection<RelativeLayout> collection = newRowLayoutMap.values();
        newRowLayoutValues.addAll(collection);

        Collection<Spinner> collection1 = newSkuSpinnerMapRcpa.values();
        newskuSpinnIdValues.addAll(collection1);

        Collection<EditText> collection2 = newSkuPtsEdtMapRcpa.values();
        newSkuPtsEditTextValues.addAll(collection2);

        Collection<EditText> collection3 = newSkuQtyEdtMapRcpa.values();
        newsSkuQtyEdtValues.addAll(collection3);

        Collection<ImageView> collection4 = newRemoveViewMap.values();
        newRemoveimgView.addAll(collection4);

        // Removal hides the row rather than detaching it from addItemsRcpa, then drops it from all
        // maps so calculation() no longer counts it.
        mCross.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View crossClick) {

                newRowLayoutMap.get(crossClick.getId()).setVisibility(View.GONE);
                newRowLayoutMap.remove(crossClick.getId());
                newSkuSpinnerMapRcpa.remove(crossClick.getId());
                newSkuPtsEdtMapRcpa.remove(crossClick.getId());
                newSkuQtyEdtMapRcpa.remove(crossClick.getId());
                newRemoveViewMap.remove(crossClick.getId());

                newRowLayoutValues.clear();
                newskuSpinnIdValues.clear();
                newSkuPtsEditTextValues.clear();
                newsSkuQtyEdtValues.clear();
                newRemoveimgView.clear();


                Collection<RelativeLayout> collection = newRowLayoutMap.values();
                newRowLayoutValues.addAll(collection);

                Collection<Spinner> collection1 = newSkuSpinnerMapRcpa.values();
                newskuSpinnIdValues.addAll(collection1);

                Collection<EditText> collection2 = newSkuPtsEdtMapRcpa.values();
                newSkuPtsEditTextValues.addAll(collection2);

                Collection<EditText> collection3 = newSkuQtyEdtMapRcpa.values();
                newsSkuQtyEdtValues.addAll(collection3);

                Collection<ImageView> collection4 = newRemoveViewMap.values();
                newRemoveimgView.addAll(collection4);

                mTotalRcpa.setText(calculation());
            }
        });


        // Each added row gets its own adapter over the same name array; selecting an item copies
        // the matching price into this row's price field and recalculates.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, mSkuNames);
        mSkuRcpa.setAdapter(adapter);
        mSkuRcpa.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The price shown comes from mPtsValues at the same position, so mSkuNames and
                // mPtsValues must have the same length and order.
                mSkuValue = mSkuNames[position];
                mSkuptsEdt.setText(mPtsValues[position]);
                mTotalRcpa.setText(calculation());

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Any quantity edit recalculates at once, so the total follows each keystroke.
        mSkuQtyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                mTotalRcpa.setText(calculation());


            }
        });

        // Counters advance only after the row is registered, so the next row gets a fresh key and
        // a removed key is not handed out again.
        addItemsRcpa.addView(addmoreRcpa);
        id_row++;
        id_skuspin++;
        id_sku_pts_edt++;
        id_sku_qty_edt++;
        id_remove_img++;

    }

    /**
     * Totals the order: for each added row with a non-empty quantity it multiplies price by
     * quantity, then adds mStaticRCPA for the first row and rounds to two decimals. Rows are
     * paired across the three lists by index, which relies on the maps holding the same keys.
     */
    private String calculation() {

        newskuSpinnIdValues.clear();
        newSkuPtsEditTextValues.clear();
        newsSkuQtyEdtValues.clear();
        Collection<Spinner> collection1 = newSkuSpinnerMapRcpa.values();
        newskuSpinnIdValues.addAll(collection1);

        Collection<EditText> collection2 = newSkuPtsEdtMapRcpa.values();
        newSkuPtsEditTextValues.addAll(collection2);

        Collection<EditText> collection3 = newSkuQtyEdtMapRcpa.values();
        newsSkuQtyEdtValues.addAll(collection3);

        // As a side effect this refreshes sku_nm and sku_qty, so the submit payload reflects the
        // rows as they are now.
        sku_nm = new String[newskuSpinnIdValues.size()];
        sku_qty = new String[newsSkuQtyEdtValues.size()];


        for (int j = 0; j < newskuSpinnIdValues.size(); j++) {
            sku_nm[j] = newskuSpinnIdValues.get(j).getSelectedItem().toString();
        }
        for (int j = 0; j < newsSkuQtyEdtValues.size(); j++) {
            sku_qty[j] = newsSkuQtyEdtValues.get(j).getText().toString();
        }

        double[] newPts = new double[newSkuPtsEditTextValues.size()];


        for (int i = 0; i < newSkuPtsEditTextValues.size(); i++) {

            // A row with an empty quantity leaves 0 in newPts and adds nothing to the total.
            if (!newsSkuQtyEdtValues.get(i).getText().toString().equalsIgnoreCase("")) {
                double pts = Double.parseDouble(newSkuPtsEditTextValues.get(i).getText().toString());
                double qty = Double.parseDouble(newsSkuQtyEdtValues.get(i).getText().toString());

                newPts[i] = pts * qty;

            }

        }

        double totalPts = 0.0;

        for (double aNewPts : newPts) {
            totalPts = totalPts + aNewPts;
        }

        double totalScreenedPts = totalPts + mStaticRCPA;

        // Worked example: a first row of 12.5 × 3 = 37.5 and one added row of 4.333 × 2 = 8.666
        // give 46.166. Times 100 that rounds to 4617, and divided by 100 it is 46.17.
        double value = Math.round(totalScreenedPts * 100);
        value = value / 100.0;
        mRCPATotal = String.valueOf(value);

        return mRCPATotal;


    }

    Spinner mSkuRcpa;

    private void initSpinner() {

        // Setting the adapter makes the spinner select position 0 once it is laid out. That fires
        // onItemSelected and fills the first price field before the user touches anything.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, mSkuNames);
        mSkuRcpa.setAdapter(adapter);

        mSkuRcpa.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                mSkuValue = mSkuNames[position];
                mPtsRcpa.setText(mPtsValues[position]);
                // With a quantity present, changing the SKU updates mStaticRCPA with the new
                // price; an empty quantity resets it to 0, so the first row contributes nothing.
                if (!mQtyRcpa.getText().toString().equalsIgnoreCase("")) {
                    double pts = Double.parseDouble(mPtsRcpa.getText().toString());
                    double qty = Double.parseDouble(mQtyRcpa.getText().toString());

                    mStaticRCPA = pts * qty;

                    double value = Math.round(mStaticRCPA * 100);
                    value = value / 100.0;
                    mRCPATotal = String.valueOf(value);
                } else {
                    mStaticRCPA = 0.0;
                    mRCPATotal = "0.0";
                }
                mTotalRcpa.setText(calculation());

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mQtyRcpa.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Same rule as the spinner listener: mStaticRCPA follows the typed quantity, and
                // clearing the field zeroes it before calculation() rebuilds the total.
                if (!mQtyRcpa.getText().toString().equalsIgnoreCase("")) {
                    mQtyEdtValue = mQtyRcpa.getText().toString();
                    double pts = Double.parseDouble(mPtsRcpa.getText().toString());
                    double qty = Double.parseDouble(mQtyRcpa.getText().toString());

                    mStaticRCPA = qty * pts;

                    double value = Math.round(mStaticRCPA * 100);
                    value = value / 100.0;
                    mRCPATotal = String.valueOf(value);
                } else {
                    mStaticRCPA = 0.0;
                    mRCPATotal = "0.0";
                }
                mTotalRcpa.setText(calculation());
            }
        });

    }


    @Override
    public void ErrorResponse(VolleyError response, int requestCode) {
        // Only the dialog is dismissed; the screen and its entries stay in place, so the user can
        // submit again.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }

    }

    @Override
    public void SuccessResponse(String response, int requestCode) {

        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        try {
            // The screen closes only when the reply for POBCODE has responseCode "success" in any
            // letter case. Other replies leave it open, and a body that is not valid JSON is only
            // logged.
            if (requestCode == POBCODE) {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("responseCode").equalsIgnoreCase("success")) {

                    finish();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.add_more_rcpa:
                addView();
                break;

            case R.id.quetionsSkuSumbit:
                // The fixed row must have a quantity; when it does, connectivity decides between
                // posting now and storing the order locally.
                if (!TextUtils.isEmpty(mQtyRcpa.getText().toString())) {
                    if (isNetworkAvailable()) {
                        sendDetails();
                    } else {
                        new ProgressAsync().execute();
                    }
                } else {
                    Utils.showToastMessage(this, "Please Enter POB Values");
                }
                break;
        }
    }

    /**
     * Stores the same values sendDetails() would post, plus the target URL and the added-row
     * arrays, in one database call.
     */
    private void saveOffline() {
        mDatabaseAdapter.insertASPOBCLINICData(mrid, doctorId,

                mTotalRcpa.getText().toString(), "savePrintDoctorPOB", type,

                mSkuRcpa.getSelectedItem().toString(), mQtyRcpa.getText().toString(), POBURL, sku_nm, sku_qty,
                activityId);

    }

    /**
     * getActiveNetworkInfo() returns null when no network is active, which counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();

    }

    /**
     * Runs saveOffline() off the main thread while a non-cancelable dialog is shown, then closes
     * the screen when done.
     */
    class ProgressAsync extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            saveOffline();

            try {
                // Holds the dialog for 2.5 seconds after the insert so the saving message stays
                // visible.
                Thread.sleep(2500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressbar = new ProgressDialog(PoBClinic.this);
            progressbar.setMessage("Saving offline Please Wait...");
            progressbar.setCancelable(false);
            progressbar.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressbar.dismiss();
            finish();
        }

    }
}
