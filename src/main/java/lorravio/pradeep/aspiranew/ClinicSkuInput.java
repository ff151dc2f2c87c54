/*
 * Lets the user enter SKU rows for the doctor passed in the launching intent, and keeps a running
 * total of pts times quantity on screen. Each row has a SKU picked from a spinner, a pts value
 * filled from the matching PTSArray entry, and a typed quantity. The first row is fixed in the
 * layout and its product is held in mStaticRCPA. Rows added with the add-more button are tracked
 * in five HashMaps keyed by a shared row id, and calculation() rebuilds its lists from those maps
 * on every change. On start the activity asks the server for the doctor's patient counts, and the
 * submit button posts the total with the SKU names and quantities; the request code tells
 * SuccessResponse and ErrorResponse which reply arrived. onCreate must load the bundle and create
 * the maps before the views and spinners are set up, because both of those steps read them.
 */
package lorravio.pradeep.aspiranew;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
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
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ClinicSkuInput extends AppCompatActivity implements IParseListener,View.OnClickListener{
    private EditText mPtsRcpa,mQtyRcpa,mSkuqtyEdt;
    private TextView mTotalRcpa,titleText;
    private Spinner mSkuRcpa;
    private String[] mPtsValues,mSkuNames;
    /**
     * mRCPATotal holds the last string from calculation(); the first row's spinner shows it again
     * when its quantity is empty.
     */
    private String mPriscribeType,mSkuValue,mQtyEdtValue,mRCPATotal;
    /**
     * Product of the first row's pts and quantity, or 0 when that quantity is empty; calculation()
     * adds it to the sum of the added rows.
     */
    private double mStaticRCPA;
    /**
     * The five maps are keyed by row id, and one row's spinner, pts field, qty field and remove
     * button share the same key.
     */
    private HashMap<Integer,RelativeLayout> newRowLayoutMap;
    private HashMap<Integer,Spinner> newSkuSpinnerMapRcpa;
    private HashMap<Integer,EditText> newSkuPtsEdtMapRcpa;
    private HashMap<Integer,EditText> newSkuQtyEdtMapRcpa;
    private HashMap<Integer,ImageView> newRemoveViewMap;
    /**
     * The five counters start at 0 and are all incremented together at the end of addView, so they
     * always hold equal values and give one id to every view in a row. Ids of removed rows are not
     * handed out again.
     */
    private int id_row=0;
    private int id_skuspin=0;
    private int id_sku_qty_edt=0;
    private int id_sku_pts_edt=0;
    private int id_remove_img=0;
    private LinearLayout addItemsRcpa;
    private Button mSubmit,reportBtn,mAddmoreRcpa;
    /**
     * These lists are scratch copies refilled from the maps' values by addView, the remove
     * listener and calculation(); the maps are what decide which rows exist.
     */
    private ArrayList<RelativeLayout> newRowLayoutValues;
    private ArrayList<Spinner> newskuSpinnIdValues;
    private ArrayList<EditText> newSkuPtsEditTextValues;
    private ArrayList<EditText> newsSkuQtyEdtValues;
    private ArrayList<ImageView> newRemoveimgView;
    private ProgressDialog pd;
    /**
     * sku_nm and sku_qty are snapshots of the added rows' selected names and quantity texts from
     * the last calculation() call. They stay null until calculation() first runs, and sendDetails
     * reads them.
     */
    private String[] sku_nm;
    private String[] sku_qty;
    private String mrid,designation,mDRId,empName;
    private SharedPreferences sharedpreferences;
    private String doctorId;
    private String doctorName;
    private TextView doctorNameTxt;
    private TextView dateTxt;
    private String type;
    private final String POBURL = "https://pharma.example/app/mobilewebservices/printPOB.php";
    private final String PATIENTCOUNTURL = "https://pharma.example/app/mobilewebservices/health_question.php";
    /**
     * These codes go out with each request and come back to the callbacks, which branch on them to
     * tell the two replies apart.
     */
    private final int POBCODE = 490;
    private final int patientCODE = 491;
    private TextView NPSTxt;
    private TextView yesTxt;
    private TextView NoTxt;
    private String mOneAddedQtyValue;
    private String mOneAddedSkuValue;
    private CacheManager cache;
    private String mDoctorName;
    private String refresh = "no";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clinical_sku_inpu);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_clinic);
        setSupportActionBar(toolbar);
        // The default title is hidden because the toolbar's own TextView shows the title; the up
        // arrow is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        titleText = (TextView) toolbar.findViewById(R.id.toolbar_title);
        titleText.setText("POB");

        cache = CacheManager.getInstance();

        // Missing keys read as empty strings.
        sharedpreferences = getSharedPreferences("aspira_credentials", MODE_PRIVATE);
        // mrid is sent as positioncode in both the count request and the POB submit.
        mrid = sharedpreferences.getString("mrid", "");
        designation = sharedpreferences.getString("designation", "");
        empName = sharedpreferences.getString("mrname", "");

        // The bundle is read first because initviews shows doctorName and sends doctorId and type.
        // The maps are created before initSpinner because its listeners call calculation(), which
        // reads them.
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
        reportBtn = (Button) findViewById(R.id.reportBtn);
        reportBtn.setOnClickListener(this);
        mAddmoreRcpa = (Button) findViewById(R.id.add_more_rcpa);
        mAddmoreRcpa.setOnClickListener(this);
        mTotalRcpa = (TextView) findViewById(R.id.rcpa_total);
        doctorNameTxt = (TextView) findViewById(R.id.doctorNameTxt);
        doctorNameTxt.setText(doctorName);
        dateTxt = (TextView) findViewById(R.id.datetxt);
        NPSTxt = (TextView) findViewById(R.id.nps_txt);
        yesTxt = (TextView) findViewById(R.id.yes_txt);
        NoTxt = (TextView) findViewById(R.id.no_txt);

        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String date = df.format(new Date());
        dateTxt.setText(date);

        // The count request starts as soon as the views are bound, and SuccessResponse fills the
        // NPS, yes and no texts from its reply.
        getPatientsScreenedCount();
    }

    private void initNewValues() {
        newSkuSpinnerMapRcpa = new HashMap<>();
        newSkuPtsEdtMapRcpa = new HashMap<>();
        newSkuQtyEdtMapRcpa = new HashMap<>();
        newRowLayoutMap = new HashMap<>();
        newRemoveViewMap = new HashMap<>();

        newskuSpinnIdValues = new ArrayList<>();
        newSkuPtsEditTextValues = new ArrayList<>();
        newsSkuQtyEdtValues = new ArrayList<>();
        newRowLayoutValues = new ArrayList<RelativeLayout>();
        newRemoveimgView = new ArrayList<ImageView>();
    }

    /**
     * mSkuNames and mPtsValues are read as parallel arrays, with the spinner position indexing
     * both. With no extras every field stays null.
     */
    private void getBundleValues() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            doctorId = bundle.getString("doctorId");
            doctorName = bundle.getString("doctorName");
            mSkuNames = bundle.getStringArray("SkuNamesArray");
            mPtsValues = bundle.getStringArray("PTSArray");
            type = bundle.getString("TYPE");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // The transition is overridden right after finish so that leaving the screen uses
                // the slide-right animation.
                overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void sendDetails() {
        // The dialog is not cancelable, so it blocks input until SuccessResponse or ErrorResponse
        // dismisses it.
        pd = new ProgressDialog(this);
        pd.setMessage("Please wait...");
        pd.setCancelable(false);
        pd.show();

        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("positioncode", mrid);
        hashMap.put("drid", doctorId);
        // pobvalue is the total exactly as displayed, for example "123.46"; it is not recomputed
        // here.
        hashMap.put("pobvalue", mTotalRcpa.getText().toString());
        hashMap.put("request", "savePrintDoctorPOB");
        // The first row goes in only when its quantity is non-empty, under the unindexed keys
        // skuname[] and skuqty[].
        if (!TextUtils.isEmpty(mQtyRcpa.getText().toString())){
            hashMap.put("skuname[]", mSkuRcpa.getSelectedItem().toString());
            hashMap.put("skuqty[]",mQtyRcpa.getText().toString());
        }
        // The added rows come from the last calculation() snapshot, and rows with an empty
        // quantity are skipped while their index is kept. For quantities "2", "", "5" the keys
        // sent are skuname[0], skuqty[0], skuname[2] and skuqty[2].
        if (sku_nm != null) {
            for (int i = 0; i < sku_nm.length; i++) {
                if (!sku_qty[i].isEmpty()){
                    hashMap.put("skuname[" + i + "]", sku_nm[i]);
                }
            }
            for (int j = 0; j < sku_qty.length; j++) {
                if (!sku_qty[j].isEmpty()){
                    hashMap.put("skuqty[" + j + "]", sku_qty[j]);
                }
            }
        }

        // The reply comes back to SuccessResponse or ErrorResponse with POBCODE.
        ServerResponse.serviceRequest(this,
                POBURL, hashMap,"pobsubmit", this,POBCODE);
    }

    private void getPatientsScreenedCount() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("positioncode", mrid);
        hashMap.put("doctorId", doctorId);
        // type comes from the bundle, and SuccessResponse reads the reply in a different shape
        // depending on the type the server echoes back.
        hashMap.put("type", type);
        hashMap.put("request", "countdoctor");

        ServerResponse.serviceRequest(this, PATIENTCOUNTURL, hashMap,
                "patientsCountMain", this, patientCODE);
    }

    private void addView() {
        LayoutInflater inflater = getLayoutInflater();
        // The row is inflated with no parent and attached to addItemsRcpa only after its listeners
        // are set.
        final RelativeLayout vi = (RelativeLayout) inflater.inflate(R.layout.addmore,null);

        final Spinner mSkuRcpaSpecial = (Spinner) vi.findViewById(R.id.skuRcpa);
        final EditText mSkuptsEdt = (EditText) vi.findViewById(R.id.ptsRcpa);
        final EditText mSkuqtyEdt = (EditText) vi.findViewById(R.id.qtyRcpa);
        final ImageView removeBtn = (ImageView) vi.findViewById(R.id.btn_removeRcpa);

        // All five views get the same counter value, which lets the remove button's own id serve
        // as the key into every map.
        vi.setId(id_row);
        mSkuRcpaSpecial.setId(id_skuspin);
        mSkuptsEdt.setId(id_sku_pts_edt);
        mSkuqtyEdt.setId(id_sku_qty_edt);
        removeBtn.setId(id_remove_img);

        newRowLayoutMap.put(id_row,vi);
        newSkuSpinnerMapRcpa.put(id_skuspin,mSkuRcpaSpecial);
        newSkuPtsEdtMapRcpa.put(id_sku_pts_edt,mSkuptsEdt);
        newSkuQtyEdtMapRcpa.put(id_sku_qty_edt,mSkuqtyEdt);
        newRemoveViewMap.put(id_remove_img,removeBtn);

        // The lists are cleared before refilling so that no view appears twice.
        newRowLayoutValues.clear();
        newskuSpinnIdValues.clear();
        newSkuPtsEditTextValues.clear();
        newsSkuQtyEdtValues.clear();
        newRemoveimgView.clear();

        Collection<RelativeLayout> newRowLayoutCollection = newRowLayoutMap.values();
        newRowLayoutValues.addAll(newRowLayoutCollection);

        Collection<Spinner> newSpinnerCollection = newSkuSpinnerMapRcpa.values();
        newskuSpinnIdValues.addAll(newSpinnerCollection);

        Collection<EditText> newSkuPtsEdtCollecton = newSkuPtsEdtMapRcpa.values();
        newSkuPtsEditTextValues.addAll(newSkuPtsEdtCollecton);

        Collection<EditText> newSkuQtyEdtCollecton = newSkuQtyEdtMapRcpa.values();
        newsSkuQtyEdtValues.addAll(newSkuQtyEdtCollecton);

        Collection<ImageView> newRemoveimgeCollecton = newRemoveViewMap.values();
        newRemoveimgView.addAll(newRemoveimgeCollecton);

        // v is the remove button, and its id equals the row key, so a single id removes the row
        // from all five maps.
        removeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RelativeLayout lay = newRowLayoutMap.get(v.getId());
                // The row is hidden with GONE but stays a child of addItemsRcpa; dropping it from
                // the maps is what removes it from the total.
                lay.setVisibility(View.GONE);

                newRowLayoutMap.remove(v.getId());
                newSkuSpinnerMapRcpa.remove(v.getId());
                newSkuPtsEdtMapRcpa.remove(v.getId());
                newSkuQtyEdtMapRcpa.remove(v.getId());
                newRemoveViewMap.remove(v.getId());

                newRowLayoutValues.clear();
                newskuSpinnIdValues.clear();
                newSkuPtsEditTextValues.clear();
                newsSkuQtyEdtValues.clear();
                newRemoveimgView.clear();

                Collection<RelativeLayout> newRowLayoutCollection = newRowLayoutMap.values();
                newRowLayoutValues.addAll(newRowLayoutCollection);

                Collection<Spinner> newSpinnerCollection = newSkuSpinnerMapRcpa.values();
                newskuSpinnIdValues.addAll(newSpinnerCollection);

                Collection<EditText> newSkuPtsEdtCollecton = newSkuPtsEdtMapRcpa.values();
                newSkuPtsEditTextValues.addAll(newSkuPtsEdtCollecton);

                Collection<EditText> newSkuQtyEdtCollecton = newSkuQtyEdtMapRcpa.values();
                newsSkuQtyEdtValues.addAll(newSkuQtyEdtCollecton);

                Collection<ImageView> newRemoveimgeCollecton = newRemoveViewMap.values();
                newRemoveimgView.addAll(newRemoveimgeCollecton);

                // The total is recomputed so the removed row's product no longer counts.
                mTotalRcpa.setText(calculation());
            }
        });

        // The adapter uses the same mSkuNames array, so a selected position also indexes
        // mPtsValues.
        mSkuRcpaSpecial.setAdapter(new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line,mSkuNames));
        mSkuRcpaSpecial
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {

                        // Android calls onItemSelected for the initial selection once the spinner
                        // is laid out, so the pts field is filled before the user types anything.
                        mSkuValue = mSkuNames[position];

                        mSkuptsEdt.setText(mPtsValues[position]);

                        mTotalRcpa.setText(calculation());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        mSkuqtyEdt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit recomputes the total, and a cleared quantity makes the row contribute
                // 0.
                mTotalRcpa.setText(calculation());
            }
        });

        addItemsRcpa.addView(vi);
        // The counters are advanced only after the row is registered, so the next row gets a fresh
        // id.
        id_row++;
        id_skuspin++;
        id_sku_pts_edt++;
        id_sku_qty_edt++;
        id_remove_img++;
    }

    private String calculation() {

        // The lists are rebuilt from the maps on each call, so rows removed since the last call
        // drop out.
        newskuSpinnIdValues.clear();
        newSkuPtsEditTextValues.clear();
        newsSkuQtyEdtValues.clear();

        Collection<Spinner> newSpinnerCollection = newSkuSpinnerMapRcpa.values();
        newskuSpinnIdValues.addAll(newSpinnerCollection);

        Collection<EditText> newSkuPtsEdtCollecton = newSkuPtsEdtMapRcpa.values();
        newSkuPtsEditTextValues.addAll(newSkuPtsEdtCollecton);

        Collection<EditText> newSkuQtyEdtCollecton = newSkuQtyEdtMapRcpa.values();
        newsSkuQtyEdtValues.addAll(newSkuQtyEdtCollecton);

        // Both arrays are sized to the current number of added rows and replaced on every call.
        sku_nm = new String[newskuSpinnIdValues.size()];
        sku_qty = new String[newsSkuQtyEdtValues.size()];

        for (int n=0; n < newskuSpinnIdValues.size(); n++){
            sku_nm[n] = newskuSpinnIdValues.get(n).getSelectedItem().toString();
        }

        for (int m = 0; m < newsSkuQtyEdtValues.size(); m++){
            sku_qty[m] = newsSkuQtyEdtValues.get(m).getText().toString();
        }

        // qtyMul starts as all zeros, so rows with an empty quantity add nothing to the sum.
        double[] qtyMul = new double[newSkuPtsEditTextValues.size()];

        for (int j=0; j < newSkuPtsEditTextValues.size(); j++){

            if (!(newsSkuQtyEdtValues.get(j).getText().toString().equalsIgnoreCase(""))){
                // Double.parseDouble throws on text that is not a number, so pts must hold a
                // number whenever qty is non-empty. The SKU spinner fills pts from mPtsValues.
                double pts = Double.parseDouble(newSkuPtsEditTextValues.get(j).getText().toString());
                double qty = Double.parseDouble(newsSkuQtyEdtValues.get(j).getText().toString());
                // Example: pts 12.5 with qty 4 stores 50.0 at this row's index.
                qtyMul[j] = pts * qty;
            }
        }

        double total = 0.0;
        for (double d:qtyMul){
            total+=d;
        }
        // The first row's product is added last; it is 0 when that row's quantity is empty.
        total = total + mStaticRCPA;
        // Rounding to two decimals: 123.456 becomes 12345.6, Math.round gives 12346, and dividing
        // gives "123.46". A whole total such as 50 comes back as "50.0".
        total = Math.round(total*100);
        mRCPATotal = String.valueOf(total/100);

        return mRCPATotal;
    }

    /**
     * These listeners keep the first row's product in mStaticRCPA and show the total from
     * calculation(), so the added rows stay in it.
     */
    private void initSpinner() {
        // The first row uses the same names array as the added rows, and its position also indexes
        // mPtsValues.
        mSkuRcpa.setAdapter(new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line,mSkuNames));
        mSkuRcpa
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        mSkuValue = mSkuNames[position];
                        mPtsRcpa.setText(mPtsValues[position]);

                        // With an empty quantity, mStaticRCPA and mRCPATotal are left as they
                        // were, and the last total is shown again.
                        if (!(mQtyRcpa.getText().toString().equalsIgnoreCase(""))){

                            double rcpaPts = Double.parseDouble(mPtsRcpa.getText().toString());
                            double rcpaQty = Double.parseDouble(mQtyRcpa.getText().toString());

                            mStaticRCPA = rcpaPts * rcpaQty;
                            mRCPATotal = calculation();
                        }
                        mTotalRcpa.setText(mRCPATotal);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

        mQtyRcpa.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The pts field must already hold a number here, since parseDouble would throw
                // otherwise; the initial spinner selection fills it.
                if (!(mQtyRcpa.getText().toString().equalsIgnoreCase(""))){
                    mQtyEdtValue = mQtyRcpa.getText().toString();
                    double rcpaPts = Double.parseDouble(mPtsRcpa.getText().toString());
                    double rcpaQty = Double.parseDouble(mQtyRcpa.getText().toString());

                    mStaticRCPA = rcpaPts * rcpaQty;
                    mRCPATotal = calculation();
                } else {
                    // Clearing the first row's quantity takes its product out of the total while
                    // the added rows still count.
                    mStaticRCPA = 0;
                    mRCPATotal = calculation();
                }
                mTotalRcpa.setText(mRCPATotal);
            }
        });
    }

    @Override
    public void ErrorResponse(VolleyError error, int requestCode) {
        // The check is needed because the count request runs without a dialog, so pd may be null
        // or already dismissed.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        // Only a failed POB submit shows a toast; if the count request fails, the three count
        // texts stay as they were.
        if (requestCode == POBCODE) {
            Toast.makeText(this, "Failed to send", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void SuccessResponse(String response, int requestcode) {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }

        if (requestcode == patientCODE){
            try {
                JSONObject obJsonObject = new JSONObject(response);
                String responseCode = obJsonObject.getString("responseCode");
                if (responseCode.equalsIgnoreCase("success")){
                    String yes = "";
                    String no = "";
                    String NPS = "";
                    // For Asthama or Copd the counts are read from the nested doctorcount object.
                    if (obJsonObject.optString("type").equalsIgnoreCase("Asthama") ||
                            obJsonObject.optString("type").equalsIgnoreCase("Copd")) {
                        JSONObject jsonObject = obJsonObject.optJSONObject("doctorcount");
                        yes = jsonObject.optString("yes");
                        no = jsonObject.optString("no");
                        NPS = jsonObject.optString("patient_screen");
                    }
                    // For Rcat the same three fields are read straight from the top-level object.
                    if (obJsonObject.optString("type").equalsIgnoreCase("Rcat")) {
                        yes = obJsonObject.optString("yes");
                        no = obJsonObject.optString("no");
                        NPS = obJsonObject.optString("patient_screen");
                    }

                    // For any other type, all three texts are set to empty strings.
                    NPSTxt.setText(NPS);
                    yesTxt.setText(yes);
                    NoTxt.setText(no);
                }else {
                    // A responseCode other than success shows NA in all three fields.
                    NPSTxt.setText("NA");
                    yesTxt.setText("NA");
                    NoTxt.setText("NA");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (requestcode == POBCODE){
            try {
                JSONObject obJsonObject = new JSONObject(response);
                String responseCode = obJsonObject.getString("responseCode");
                if (responseCode.equalsIgnoreCase("success")){

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add_more_rcpa:
                addView();
                break;

            case R.id.quetionsSkuSumbit:
                // Without a connected network, only a toast appears; no dialog is shown and no
                // request is sent.
                if(isNetworkAvailable()){
                   sendDetails();
                }else {
                    Toast.makeText(this,"No Internet Connection", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager conManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conManager.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when there is no active network, so both checks are
        // needed before reporting a connection.
        return networkInfo != null && networkInfo.isConnected();
    }
}
