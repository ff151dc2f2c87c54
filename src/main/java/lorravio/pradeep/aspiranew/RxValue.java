/*
 * Collects an Rx entry for one doctor: a fixed SKU row plus any number of added rows, each pairing
 * an SKU spinner, whose choice fills in that SKU's PTS value, with a quantity field. Every
 * selection or quantity change recomputes the sum of PTS × quantity over all rows and shows it.
 * That recomputation, calculation(), also refreshes the sku_nm and sku_qty arrays used when
 * saving. Submit needs the fixed row's quantity: with a connection it posts the values and closes
 * on a "success" responseCode, otherwise it stores them through DatabaseAdapter on a background
 * task and closes. onCreate reads the intent extras before building views and spinners, because
 * those steps use doctorName, mSkuNames and mPtsValues.
 */
package lorravio.pradeep.aspiranew;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.util.Log;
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
 * The server reply comes back through SuccessResponse or ErrorResponse, and requestCode is matched
 * against RxValuesCode to pick the request it belongs to.
 */
public class RxValue extends AppCompatActivity implements IParseListener,View.OnClickListener{
    private EditText mSkuqtyEdt,mQtyRcpa,mPtsRcpa;
    private TextView mTotalRcpa;
    private String type;
    private String date;
    private Button mSubmit,mAddmoreRcpa;
    private SharedPreferences sharedpreferences;
    private String mPriscribeType,mrid;
    private String[] mSkuNames,mPtsValues;
    private String mDoctorName,mDRId;
    private Spinner mSkuRcpa;
    private LinearLayout addItemsRcpa;
    private String mSkuValue,mQtyEdtValue,mRCPATotal;
    /**
     * PTS × quantity of the fixed row only, kept apart so calculation() can add it to the sum of
     * the added rows; it is reset to 0 whenever the fixed quantity is empty.
     */
    private double mStaticRCPA;

    //   new spinner retrieve values//
    private HashMap<Integer, Spinner> newSkuSpinnerMapRcpa;
    /**
     * The maps keyed by row number are the source of truth for the added rows; each list is
     * rebuilt from its map's values after every add, remove and recalculation. All five maps see
     * the same keys in the same order of puts and removes, so their values come out in the same
     * order and index i in each list refers to one row.
     */
    private ArrayList<Spinner> newskuSpinnIdValues;
    private HashMap<Integer, EditText> newSkuPtsEdtMapRcpa;
    private ArrayList<EditText> newSkuPtsEditTextValues;
    private HashMap<Integer, EditText> newSkuQtyEdtMapRcpa;
    private ArrayList<EditText> newsSkuQtyEdtValues;
    private HashMap<Integer, RelativeLayout> newRowLayoutMap;
    private ArrayList<RelativeLayout> newRowLayoutValues;
    private HashMap<Integer, ImageView> newRemoveViewMap;
    private ArrayList<ImageView> newRemoveimgView;
    /**
     * The five counters always move together, so each added row gets the same number as its view
     * ids and as its key in every map; numbers are not reused after a removal, so keys stay
     * unique.
     */
    private int id_row=0,id_skuspin=0,id_sku_qty_edt=0,id_sku_pts_edt=0,id_remove_img=0;
    /**
     * SKU names and quantity strings of the added rows, refreshed by calculation(); they stay null
     * until calculation() first runs, which sendDetails checks before reading them.
     */
    private String[] sku_nm,sku_qty;
    private ProgressDialog pd;
    ProgressDialog progressbar;
    private CacheManager cache;
    private DatabaseAdapter mDatabaseAdapter;
    //Request handler code for server requests
    private  final String rxValuesUrl= "https://rx-portal.example/app/mobilewebservices/rxvalues.php";
    private String activityId;
    /**
     * Passed with the request so SuccessResponse can tell which reply it is handling.
     */
    private final int RxValuesCode=4290;
    private String doctorId,doctorName;


    private TextView titleText;
    private String designation;
    private TextView doctorNameTxt,psrNameTxt;
    private String mOneAddedSkuValue;
    private String mOneAddedQtyValue;
    private String empName;
    private String refresh="no";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rxvalue_layout);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_clinic);
        setSupportActionBar(mToolbar);
        mDatabaseAdapter = new DatabaseAdapter(this);

        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleText = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        titleText.setText("Rx");
        cache = CacheManager.getInstance();
        // Missing credentials fall back to empty strings, which are then sent as they are.
        sharedpreferences = RxValue.this.getSharedPreferences("aspira_credentials", Context.MODE_PRIVATE);
        mrid=sharedpreferences.getString("mrid","");
        designation=sharedpreferences.getString("designation","");
        empName=sharedpreferences.getString("mrname","");
        // Extras must be read first: initviews shows doctorName and initSpinner feeds mSkuNames
        // and mPtsValues to the adapters.
        getBundleValues();
        initNewValues();
        initviews();
        initSpinner();

    }

    private void initviews() {
        // The date is taken once, when the screen is created, as day-month-four-digit-year, and
        // the same string is used for both online and offline saves.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        date = df.format(new Date());
        mSkuRcpa=findViewById(R.id.sku1_rcpa);
        mPtsRcpa=findViewById(R.id.pts1_rcpa);
        mQtyRcpa=findViewById(R.id.qty1_rcpa);
        addItemsRcpa=findViewById(R.id.addItemsRcpa);
        mSubmit=findViewById(R.id.saverx_btn);
        mSubmit.setOnClickListener(this);
        mAddmoreRcpa=findViewById(R.id.add_more_rcpa);
        mAddmoreRcpa.setOnClickListener(this);
        mTotalRcpa=findViewById(R.id.rcpa_total);
        doctorNameTxt=findViewById(R.id.doctorNameTxt);
        psrNameTxt=findViewById(R.id.personnameTxt);
        doctorNameTxt.setText(doctorName);
        psrNameTxt.setText(empName);
    }

    private void initNewValues() {
        newSkuSpinnerMapRcpa=new HashMap<>();
        newSkuPtsEdtMapRcpa=new HashMap<>();
        newSkuQtyEdtMapRcpa=new HashMap<>();
        newRowLayoutMap=new HashMap<>();
        newRemoveViewMap=new HashMap<>();

        newskuSpinnIdValues=new ArrayList<>();
        newSkuPtsEditTextValues=new ArrayList<>();
        newsSkuQtyEdtValues=new ArrayList<>();
        newRowLayoutValues=new ArrayList<>();
        newRemoveimgView=new ArrayList<>();

    }

    /**
     * When the intent has no extras, every field here stays null.
     */
    private void getBundleValues() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            doctorId = b.getString("doctorId");
            doctorName = b.getString("doctorName");
            mSkuNames = b.getStringArray("SkuNamesArray");
            mPtsValues = b.getStringArray("PTSArray");
            activityId=b.getString("ACTIVITY_ID");
            type=b.getString("TYPE");

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The fixed row is sent as index 0, and only when its quantity is filled, which onClick
     * already requires. The dialog is dismissed by whichever response callback runs.
     */
    private void sendDetails() {
        pd=new ProgressDialog(this);
        pd.setMessage("Please wait...");
        pd.setCancelable(false);
        pd.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("positioncode", mrid);
        params.put("drid", doctorId);
        params.put("date", date);
        params.put("rxvalue", mTotalRcpa.getText().toString());
        params.put("type", type);
        params.put("activity_id", activityId);
        params.put("request", "saveRx");
            if(!TextUtils.isEmpty(mQtyRcpa.getText().toString())) {
                params.put("skuname[0]", mSkuRcpa.getSelectedItem().toString());
                params.put("skuqty[0]",mQtyRcpa.getText().toString());
            }
        // The added rows are numbered from 1, skipping rows with an empty quantity so the indexes
        // stay contiguous. Example: added quantities "2", "" and "5" become skuname[1] and
        // skuname[2] for the first and third rows.
        int c=1;
        if(sku_nm!=null){
            for(int i=0;i<sku_nm.length;i++){
                    if(!TextUtils.isEmpty(sku_qty[i])){
                        params.put("skuname["+c+"]", sku_nm[i]);
                        params.put("skuqty["+c+"]", sku_qty[i]);
                        c++;
                    }
            }
        }
        Log.e("Rxvalue",params.toString());
        // The reply arrives later in SuccessResponse or ErrorResponse, both of which close pd.
        ServerResponse.serviceRequest(RxValue.this,rxValuesUrl,params,"rxValues",this,RxValuesCode);
    }
    /**
     * Inflates one extra row, tags its views with the current counter values, and registers them
     * in the maps. It then wires the remove, spinner and quantity listeners, appends the row to
     * addItemsRcpa, and finally advances the counters.
     */
    private void addView() {
//  new spinner for click item//
        final RelativeLayout newView = (RelativeLayout) getLayoutInflater().inflate(R.layout.addmore, null);

        final Spinner mSkuRcpa=newView.findViewById(R.id.skuRcpa);
        final EditText mSkuptsEdt = newView.findViewById(R.id.ptsRcpa);
        final EditText mSkuQtyEdt = newView.findViewById(R.id.qtyRcpa);
        final ImageView mRemove=newView.findViewById(R.id.btn_removeRcpa);

        // Because the ids equal the map keys, the remove listener can use v.getId() directly as
        // the key of its own row.
        newView.setId(id_row);
        mSkuRcpa.setId(id_skuspin);
        mSkuptsEdt.setId(id_sku_pts_edt);
        mSkuQtyEdt.setId(id_sku_qty_edt);
        mRemove.setId(id_remove_img);

        newRowLayoutMap.put(id_row,newView);
        newSkuSpinnerMapRcpa.put(id_skuspin,mSkuRcpa);
        newSkuPtsEdtMapRcpa.put(id_sku_pts_edt,mSkuptsEdt);
        newSkuQtyEdtMapRcpa.put(id_sku_qty_edt,mSkuQtyEdt);
        newRemoveViewMap.put(id_remove_img,mRemove);
                /*clearing before values from array lists*/
        newRowLayoutValues.clear();

        newskuSpinnIdValues.clear();
        newSkuPtsEditTextValues.clear();
        newsSkuQtyEdtValues.clear();
        newRemoveimgView.clear();
                /*add new to the list*/
        Collection<RelativeLayout> newRow=newRowLayoutMap.values();
        newRowLayoutValues.addAll(newRow);

        Collection<Spinner> newSkuNm=newSkuSpinnerMapRcpa.values();
        newskuSpinnIdValues.addAll(newSkuNm);
        Collection<EditText> newSkuPts=newSkuPtsEdtMapRcpa.values();
        newSkuPtsEditTextValues.addAll(newSkuPts);
        Collection<EditText> newSkuQty=newSkuQtyEdtMapRcpa.values();
        newsSkuQtyEdtValues.addAll(newSkuQty);
        Collection<ImageView> newReImg=newRemoveViewMap.values();
        newRemoveimgView.addAll(newReImg);

        mRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        /*remove views*/
                newRowLayoutMap.get(v.getId()).setVisibility(View.GONE);
                newRowLayoutMap.remove(v.getId());
                newSkuSpinnerMapRcpa.remove(v.getId());
                newSkuPtsEdtMapRcpa.remove(v.getId());
                newSkuQtyEdtMapRcpa.remove(v.getId());
                newRemoveViewMap.remove(v.getId());
                        /*clearing before values from array lists*/
                newRowLayoutValues.clear();
                newskuSpinnIdValues.clear();
                newSkuPtsEditTextValues.clear();
                newsSkuQtyEdtValues.clear();
                newRemoveimgView.clear();
                        /*add new to the list*/
                Collection<RelativeLayout> newRow=newRowLayoutMap.values();
                newRowLayoutValues.addAll(newRow);

                Collection<Spinner> newSkuNm=newSkuSpinnerMapRcpa.values();
                newskuSpinnIdValues.addAll(newSkuNm);
                Collection<EditText> newSkuPts=newSkuPtsEdtMapRcpa.values();
                newSkuPtsEditTextValues.addAll(newSkuPts);
                Collection<EditText> newSkuQty=newSkuQtyEdtMapRcpa.values();
                newsSkuQtyEdtValues.addAll(newSkuQty);
                Collection<ImageView> newReImg=newRemoveViewMap.values();
                newRemoveimgView.addAll(newReImg);
                // The total is recomputed at once so that it no longer includes the removed row.
                mTotalRcpa.setText(calculation());
            }
        });

                /*skuSpinner*/
        mSkuRcpa.setAdapter(new ArrayAdapter<>(this,android.R.layout.simple_dropdown_item_1line, mSkuNames));
        mSkuRcpa.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSkuValue = mSkuNames[position];
                mSkuptsEdt.setText(mPtsValues[position]);
                mTotalRcpa.setText(calculation());
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Any edit to this row's quantity, including clearing it, triggers a full recalculation.
        mSkuQtyEdt.addTextChangedListener(new TextWatcher() {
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
        addItemsRcpa.addView(newView);

        //set index increament//
        id_row++;
        id_skuspin++;
        id_sku_pts_edt++;
        id_sku_qty_edt++;
        id_remove_img++;

    }

    /**
     * Rebuilds sku_nm and sku_qty from the added rows and returns the grand total as text. It also
     * stores the total in mRCPATotal.
     */
    private String calculation() {
        newskuSpinnIdValues.clear();
        newSkuPtsEditTextValues.clear();
        newsSkuQtyEdtValues.clear();

        Collection<Spinner> newSkuNm=newSkuSpinnerMapRcpa.values();
        newskuSpinnIdValues.addAll(newSkuNm);
        Collection<EditText> newSkuPts=newSkuPtsEdtMapRcpa.values();
        newSkuPtsEditTextValues.addAll(newSkuPts);
        Collection<EditText> newSkuQty=newSkuQtyEdtMapRcpa.values();
        newsSkuQtyEdtValues.addAll(newSkuQty);
        // The arrays are sized from the rebuilt lists and filled in the same map order, so
        // sku_nm[i] and sku_qty[i] describe the same row.
        sku_nm=new String[newskuSpinnIdValues.size()];
        sku_qty=new String[newsSkuQtyEdtValues.size()];
        for(int i=0;i<newskuSpinnIdValues.size();i++){
            sku_nm[i] = newskuSpinnIdValues.get(i).getSelectedItem().toString();
        }
        for(int i=0;i<newsSkuQtyEdtValues.size();i++){
            sku_qty[i] = newsSkuQtyEdtValues.get(i).getText().toString();
        }

        double[] rcpaValues;
        rcpaValues=new double[newSkuPtsEditTextValues.size()];

        // A row with an empty quantity leaves 0 in rcpaValues and adds nothing. Example: PTS 12.5
        // with quantity 4 stores 50.0.
        for(int i=0;i<newSkuPtsEditTextValues.size();i++) {
            if(!newsSkuQtyEdtValues.get(i).getText().toString().equalsIgnoreCase("")) {
                // PTS comes from mPtsValues, so a value that is not a number throws here.
                double pts = Double.parseDouble(newSkuPtsEditTextValues.get(i).getText().toString());
                double qty = Double.parseDouble(newsSkuQtyEdtValues.get(i).getText().toString());
                rcpaValues[i] = pts * qty;
            }
        }

        // get all the element int the array
        double total = 0;
        for (double d : rcpaValues) {
            total += d;
        }
        // The fixed row's product, kept current by its own listeners, is added on top of the added
        // rows' sum.
        double total_rcpa_v= total+mStaticRCPA;
        // Rounds to at most two decimals: 123.456 × 100 = 12345.6, Math.round gives 12346, and
        // dividing by 100 as a double gives 123.46. A whole total shows as, for example, 50.0.
        mRCPATotal = String.valueOf((double) Math.round(total_rcpa_v *100)/100);
        return mRCPATotal;

    }

    /**
     * Wires the fixed row that is part of the layout; its product goes into mStaticRCPA rather
     * than into the maps.
     */
    private void initSpinner() {

        /**Here this is static spinner and static views */
        mSkuRcpa.setAdapter(new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line, mSkuNames));
        mSkuRcpa.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSkuValue = mSkuNames[position];
                // The PTS field is set before it is parsed just below, so the product uses the
                // newly selected SKU.
                mPtsRcpa.setText(mPtsValues[position]);
                if (!mQtyRcpa.getText().toString().equalsIgnoreCase(""))
                {
                /* Array of RCPA ptsXqty */
                    double pts = Double.parseDouble(mPtsRcpa.getText().toString());
                    double qty = Double.parseDouble(mQtyRcpa.getText().toString());
                    mStaticRCPA = pts * qty;
                    mRCPATotal =String.valueOf((double) Math.round(mStaticRCPA *100)/100);
                }else{
                    mStaticRCPA=0;
                    mRCPATotal="0.0";
                }
                // Must follow setting mStaticRCPA. calculation() adds it and overwrites
                // mRCPATotal with the full total shown next. It also refreshes the added-row
                // arrays.
                calculation();
                mTotalRcpa.setText(mRCPATotal);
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
                // An empty quantity zeroes the fixed row's share; otherwise its product is taken
                // from the current PTS field.
                if (!mQtyRcpa.getText().toString().equalsIgnoreCase("")) {
                     mQtyEdtValue=mQtyRcpa.getText().toString();
                    /* Array of RCPA ptsXqty */
                    double pts = Double.parseDouble(mPtsRcpa.getText().toString());
                    double qty = Double.parseDouble(mQtyRcpa.getText().toString());
                    mStaticRCPA = pts * qty;
                    mRCPATotal =String.valueOf((double) Math.round(mStaticRCPA *100)/100);
                }else{
                     mStaticRCPA=0;
                     mRCPATotal="0.0";
                }
                // As in the spinner listener, calculation() replaces mRCPATotal with the grand
                // total before it is shown.
                calculation();
                mTotalRcpa.setText(mRCPATotal);
            }
        });

    }
    /**
     * Only the dialog is closed, so the screen stays open with everything entered still in place.
     */
    @Override
    public void ErrorResponse(VolleyError error, int requestCode) {
        if (this.pd != null && this.pd.isShowing()) {
            this.pd.dismiss();
        }

    }
    @Override
    public void SuccessResponse(String result, int requestCode) {
        // The dialog is closed before the reply is parsed, so it goes away even when parsing
        // fails.
        if (this.pd != null && this.pd.isShowing()) {
            this.pd.dismiss();
        }
        switch (requestCode) {
            case RxValuesCode:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The screen closes only when responseCode equals "success", ignoring case;
                    // any other code keeps it open, and malformed JSON is only printed.
                    if(jsonObject.getString("responseCode").equalsIgnoreCase("success")){
                        this.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Add-more appends a row; save requires the fixed quantity and then picks the online or
     * offline path from the current connectivity.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.add_more_rcpa:
                addView();
                break;

            case R.id.saverx_btn:
                if(!TextUtils.isEmpty(mQtyRcpa.getText().toString())){
                    if (isNetworkAvailable()) {
                        sendDetails();
                    } else {
                        new ProgressAsync().execute();
                    }
                }else{
                    Utils.showToastMessage(this,"Please Enter  all fields");
                }
                break;
        }
    }
    /**
     * The dialog is shown on the UI thread, the row is saved off it, and the screen closes only
     * after onPostExecute dismisses the dialog.
     */
    class ProgressAsync extends AsyncTask<Void, Void, Void> {


        @Override
        protected Void doInBackground(Void...arg0) {
            saveOffline();
            try {
                // The fixed pause keeps the saving dialog on screen for at least 2.5 seconds after
                // the insert.
                Thread.sleep(2500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            progressbar = new ProgressDialog(RxValue.this);
            progressbar.setMessage("Saving offline Please Wait...");
            progressbar.setCancelable(false);
            progressbar.show();

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            progressbar.dismiss();
            finish();
        }
    }
    /**
     * Runs from doInBackground. The fixed row's SKU and quantity are passed separately from the
     * sku_nm and sku_qty arrays of added rows, together with the URL and the "saveRx" request
     * name.
     */
    private void saveOffline() {
        mDatabaseAdapter.insertRXVALUEData(mrid,doctorId,date, mTotalRcpa.getText().toString(),type,"saveRx",mSkuRcpa.getSelectedItem().toString(),mQtyRcpa.getText().toString(), rxValuesUrl,sku_nm,sku_qty,activityId);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


}
