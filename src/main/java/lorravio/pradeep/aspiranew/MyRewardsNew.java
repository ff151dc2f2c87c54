/*
 * Collects SKU quantities for one doctor, keeps a running points total, and posts the entry to a
 * form-encoded web service. On start, a getdoctors request fetches the doctor list and the SKU
 * catalogue. These fill the doctor autocomplete, a fixed SKU row, a one-added SKU row, and the
 * choices for extra rows the user adds. Each SKU's points value times its typed quantity is summed
 * into the total shown on screen: the fixed row's share is kept in mStaticRCPA, and the extra rows
 * live in id-keyed maps that calculation() reads. Submitting checks the doctor name and prescriber
 * status, then a saveactivity request sends the doctor, status, total and every SKU row that has a
 * quantity. On success, the Home fragment replaces this one.
 */
package lorravio.pradeep.aspiranew;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is also the click listener for its add-more and submit buttons, which initViews
 * registers and onClick routes.
 */
public class MyRewardsNew extends Fragment implements View.OnClickListener {

    private AutoCompleteTextView mDoctorNameRx;
    private ProgressDialog pd;
    /**
     * mPriscribeRx gets its entries at once from priscribe, while mSkuRcpa and mSkuOneAdded get
     * theirs only when a getdoctors reply arrives.
     */
    private Spinner mPriscribeRx, mSkuRcpa, mSkuOneAdded;
    private EditText mPtsRcpa,mQtyRcpa, mPtsOneAdded,mQtyOneAdded;
    private TextView mTotalRcpa;
    private Button mAddmoreRcpa,mSubmit;
    /**
     * mrid comes from preferences and is sent as positioncode in both requests; mDoctorName and
     * mPriscribeType are read by checkValidation and sent by saveactivity.
     */
    private String mrid,mDoctorName,mPriscribeType;
    /**
     * The first entry is the placeholder that checkValidation rejects; the chosen label itself is
     * what saveactivity sends as priscribe.
     */
    String[] priscribe = {"Select One", "Rxer", "Non Rxer"};
    String[] mSku = {"Select Sku", "Sku1", "Sku2", "Sku3", "Sku4"};
    String[] mActivity = {"Smart Spirobank", "Spirometry Clinics", "SMART ENT Clinic","Clamp Day","SUPER CORE 100","Emlukast-FX WAW/Day"};
    String[] mPts = {"0", "1.1", "2.2", "3.3", "4.4"};
    private SharedPreferences sharedpreferences;
    private String domain;
    /**
     * Parallel arrays built from the doctors JSON: index i of each describes the same doctor,
     * which lets a picked name be mapped back to its id in mDrID.
     */
    private String[] mDrname;
    private String[] mDrID;
    private String[] mSpecl;
    private String[] mTown;
    /**
     * Parallel arrays built from MedicineNames: a spinner position selects both a brand name and
     * its PTS string, so both arrays are rebuilt together and keep the same length.
     */
    private String[] mSkuNames;
    private String[] mPtsValues;
    /**
     * Set only when a doctor suggestion is picked; typing a name by hand leaves whatever value it
     * held before.
     */
    private String  mDRId;
    /**
     * mSkuValue and mQtyEdtValue are the fixed row's SKU and quantity, mOneAdded values belong to
     * the one-added row, and mRCPATotal is the latest rounded total sent as pobvalue.
     */
    private String  mSkuValue,mQtyEdtValue,mRCPATotal,mOneAddedSkuValue,mOneAddedQtyValue;
    /**
     * This holds the fixed row's pts times qty, and is 0 when its quantity is empty; calculation
     * adds it on top of the extra rows.
     */
    private double mStaticRCPA;
    ArrayAdapter<String> arrayAdapter;
    /**
     * The five counters start equal and addView increments all of them together, so one added
     * row's layout, spinner, fields and remove button share one id, which keys all five maps.
     */
    private int id_row = 0;
    private int id_skuspin = 0;
    private int id_sku_qty_edt = 0;
    private int id_sku_pts_edt = 0;
    private int id_remove_img = 0;
    private String refresh = "no";
    /**
     * This holds the quantity field of the most recently added row; each addView overwrites it.
     */
    private EditText mSkuqtyEdt;
    /**
     * These are snapshots of the map values, cleared and refilled after every add, remove and
     * calculation.
     */
    private ArrayList<Spinner> newskuSpinnIdValues;
    private ArrayList<EditText> newSkuPtsEditTextValues;
    private ArrayList<EditText> newsSkuQtyEdtValues;
    private ArrayList<RelativeLayout> newRowLayoutValues;
    private ArrayList<ImageView> newRemoveimgView;
    /**
     * These maps are keyed by row id: adding puts, and removing deletes, the same key in all five,
     * so they keep one shared key set.
     */
    private HashMap<Integer, Spinner> newSkuSpinnerMapRcpa;
    private HashMap<Integer, EditText> newSkuPtsEdtMapRcpa;
    private HashMap<Integer, EditText> newSkuQtyEdtMapRcpa;
    private HashMap<Integer, RelativeLayout> newRowLayoutMap;
    private HashMap<Integer, ImageView> newRemoveViewMap;
    /**
     * Container that each row inflated by addView is appended to.
     */
    private LinearLayout addItemsRcpa;
    /**
     * Filled by calculation from the added rows, including rows whose quantity is empty;
     * saveactivity skips entries whose quantity is empty.
     */
    private String[] sku_nm,sku_qty;


    /**
     * Inflates the layout and reads the stored mrid, which defaults to an empty string when none
     * was saved.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_my_rewards_new, container, false);
        sharedpreferences = getActivity().getSharedPreferences("aspira_credentials", Context.MODE_PRIVATE);
        mrid = sharedpreferences.getString("mrid", "");
        return v;
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Starting getdoctors before the views are bound works because onPostExecute runs on the main
     * thread only after this method returns, and by then initViews has found every view it
     * touches.
     */
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both requests post to this one endpoint, and the request form field tells them apart.
        domain = "https://rcpa.example/mobilewebservices/rcpa_rsm.php";
        if (isNetworkAvailable()) {
            refresh = "no";
            new webservicereq().execute("getdoctors");
        } else {
            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
        // The maps and lists must exist before any row can be added or calculation can run.
        initNewValues();
        initViews();
    }

    private void initNewValues() {
        newSkuSpinnerMapRcpa = new HashMap<Integer, Spinner>();
        newSkuPtsEdtMapRcpa = new HashMap<Integer, EditText>();
        newSkuQtyEdtMapRcpa = new HashMap<Integer, EditText>();
        newRowLayoutMap = new HashMap<Integer, RelativeLayout>();
        newRemoveViewMap = new HashMap<Integer, ImageView>();
        newskuSpinnIdValues = new ArrayList<Spinner>();
        newSkuPtsEditTextValues = new ArrayList<EditText>();
        newsSkuQtyEdtValues = new ArrayList<EditText>();
        newRowLayoutValues = new ArrayList<RelativeLayout>();
        newRemoveimgView = new ArrayList<ImageView>();
    }

    /**
     * Views are looked up through the activity, which finds them because the fragment's view is
     * already attached when onActivityCreated runs.
     */
    private void initViews() {
        mDoctorNameRx = (AutoCompleteTextView) getActivity().findViewById(R.id.doctor_rx);
        mPriscribeRx = (Spinner) getActivity().findViewById(R.id.priscribe_rx);
        mSkuRcpa = (Spinner) getActivity().findViewById(R.id.sku1_rcpa);
        mSkuOneAdded = (Spinner) getActivity().findViewById(R.id.sku1_oneAdded);
        mPtsRcpa = (EditText) getActivity().findViewById(R.id.pts1_rcpa);
        mQtyRcpa = (EditText) getActivity().findViewById(R.id.qty1_rcpa);
        mPtsOneAdded = (EditText) getActivity().findViewById(R.id.pts1_oneAdded);
        mQtyOneAdded = (EditText) getActivity().findViewById(R.id.qty1_oneAdded);
        mTotalRcpa = (TextView) getActivity().findViewById(R.id.rcpa_total);
        mAddmoreRcpa = (Button) getActivity().findViewById(R.id.add_more_rcpa);
        mSubmit = (Button) getActivity().findViewById(R.id.btn_submit_rx);
        addItemsRcpa = (LinearLayout) getActivity().findViewById(R.id.addItemsRcpa);
        mAddmoreRcpa.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
        initSpinnersAllocation();
    }


    /**
     * A spinner reports its initial position 0 once laid out, so mPriscribeType starts as "Select
     * One" until the user picks a status.
     */
    private void initSpinnersAllocation() {

        mPriscribeRx.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, priscribe));

        mPriscribeRx.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
                mPriscribeType = priscribe[position];
            }

            public void onNothingSelected(AdapterView<?> parent) {
                //Do nothing
            }
        });

    }


    /**
     * Sums pts times qty over the added rows, adds the fixed row's mStaticRCPA, and rounds to two
     * decimals, storing the result in mRCPATotal and returning it. It also refreshes sku_nm and
     * sku_qty for saveactivity, and every row change calls it, so those arrays follow the rows on
     * screen.
     */
    public String calculation() {

        newskuSpinnIdValues.clear();
        newSkuPtsEditTextValues.clear();
        newsSkuQtyEdtValues.clear();
        // The three maps share a key set of small non-negative integers, so their values come out
        // in the same key order and index i refers to one row in every list.
        Collection<Spinner> skuspin = newSkuSpinnerMapRcpa.values();
        newskuSpinnIdValues.addAll(skuspin);
        Collection<EditText> ptsedit = newSkuPtsEdtMapRcpa.values();
        newSkuPtsEditTextValues.addAll(ptsedit);
        Collection<EditText> skuqtyedit = newSkuQtyEdtMapRcpa.values();
        newsSkuQtyEdtValues.addAll(skuqtyedit);

         // sku_nm and sku_qty are rebuilt on each call, so a removed row drops out of them as
         // well.
         sku_nm = new String[newskuSpinnIdValues.size()];
         sku_qty = new String[newsSkuQtyEdtValues.size()];

        for (int i = 0; i < newskuSpinnIdValues.size(); i++) {
            sku_nm[i] = newskuSpinnIdValues.get(i).getSelectedItem().toString();
        }
        for (int i = 0; i < newsSkuQtyEdtValues.size(); i++) {
            sku_qty[i] = newsSkuQtyEdtValues.get(i).getText().toString();

        }

        double[] skuPoints = new double[newSkuPtsEditTextValues.size()];
        for (int i = 0; i < newSkuPtsEditTextValues.size(); i++) {

            // A row with an empty quantity keeps 0 points; its pts field was filled when its
            // spinner selected an SKU.
            if (!newsSkuQtyEdtValues.get(i).getText().toString().equalsIgnoreCase("")) {
                double pts = Double.parseDouble(newSkuPtsEditTextValues.get(i).getText().toString());
                double qty = Double.parseDouble(newsSkuQtyEdtValues.get(i).getText().toString());
                skuPoints[i] = pts * qty;
            }
        }


        double totalPts = 0, showPts = 0;
        for (int i = 0; i < skuPoints.length; i++) {
            totalPts = totalPts + skuPoints[i];
        }

        // For example, a fixed row of 2.2 by 2 (mStaticRCPA 4.4) plus added rows of 1.1 by 3 and
        // 4.4 with no quantity gives 3.3 plus 0 plus 4.4, shown as 7.7.
        showPts = totalPts + mStaticRCPA ;
        // Rounding example: 3.3 times 3 is 9.899999999999999 in double arithmetic, times 100 is
        // about 989.99999, Math.round gives 990, and dividing by 100.0 yields 9.9.
        mRCPATotal = String.valueOf(Math.round(showPts * 100.0) / 100.0);

        return mRCPATotal;
    }

    /**
     * Routes the two buttons that initViews registered this fragment on.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_more_rcpa:
                addView();
                break;
            case R.id.btn_submit_rx:

                // An empty message means validation passed; only then is the network checked and
                // saveactivity started, which reads the fields set while the form was being
                // edited.
                String errorMessage = checkValidation();
                if (errorMessage!=null && !errorMessage.equalsIgnoreCase("")) {
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                } else {
                    if (isNetworkAvailable()) {
                        refresh = "no";
                        new webservicereq().execute("saveactivity");
                    } else {
                        Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    /**
     * Returns an error message, or "" when a doctor name is typed and a prescriber status other
     * than "Select One" is chosen. The typed name is kept in mDoctorName, which saveactivity sends.
     */
    private String checkValidation() {
        mDoctorName = mDoctorNameRx.getText().toString();
        String priscriptionStatus = mPriscribeType;

        if (TextUtils.isEmpty(mDoctorName)) {
            return "Please Enter Doctor Name";
        } else if (priscriptionStatus.equalsIgnoreCase("Select One")) {
            return "Please Select  Priscriber Status of Dr";
        } else {
            return "";
        }
    }

    /**
     * Adds one editable SKU row, and does nothing until getdoctors has supplied mSkuNames, since
     * the row's spinner lists them.
     */
    private void addView() {
        if (mSkuNames == null) return;
        RelativeLayout rl = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.addmore, null);
        final Spinner mSkuSpin = (Spinner) rl.findViewById(R.id.skuRcpa);
        final EditText mSkuptsEdt = (EditText) rl.findViewById(R.id.ptsRcpa);
        mSkuqtyEdt = (EditText) rl.findViewById(R.id.qtyRcpa);
        final ImageView removeButton = (ImageView) rl.findViewById(R.id.btn_removeRcpa);
        // All five views take the same number from the counters, for example 0 throughout for the
        // first row and 1 for the second.
        rl.setId(id_row);
        mSkuSpin.setId(id_skuspin);
        mSkuptsEdt.setId(id_sku_pts_edt);
        mSkuqtyEdt.setId(id_sku_qty_edt);
        removeButton.setId(id_remove_img);

        newRowLayoutMap.put(id_row, rl);
        newSkuSpinnerMapRcpa.put(id_skuspin, mSkuSpin);
        newSkuPtsEdtMapRcpa.put(id_sku_pts_edt, mSkuptsEdt);
        newSkuQtyEdtMapRcpa.put(id_sku_qty_edt, mSkuqtyEdt);
        newRemoveViewMap.put(id_remove_img, removeButton);

        // The lists are rebuilt from the maps so they include the new row.
        newRowLayoutValues.clear();
        newskuSpinnIdValues.clear();
        newSkuPtsEditTextValues.clear();
        newsSkuQtyEdtValues.clear();
        newRemoveimgView.clear();

        Collection<RelativeLayout> rlayout = newRowLayoutMap.values();
        newRowLayoutValues.addAll(rlayout);
        Collection<Spinner> skuspin = newSkuSpinnerMapRcpa.values();
        newskuSpinnIdValues.addAll(skuspin);
        Collection<EditText> ptsedit = newSkuPtsEdtMapRcpa.values();
        newSkuPtsEditTextValues.addAll(ptsedit);
        Collection<EditText> qtyedit = newSkuQtyEdtMapRcpa.values();
        newsSkuQtyEdtValues.addAll(qtyedit);
        Collection<ImageView> rmvimg = newRemoveViewMap.values();
        newRemoveimgView.addAll(rmvimg);


        // Removing hides the row instead of detaching it from addItemsRcpa, drops its key from
        // every map, rebuilds the lists and recomputes the total, so the hidden row no longer
        // counts or gets sent.
        removeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // All views of one row share the same id, so the remove button's id keys every map
                RelativeLayout relativeLayout = newRowLayoutMap.get(v.getId());
                relativeLayout.setVisibility(View.GONE);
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

                Collection<RelativeLayout> rmv = newRowLayoutMap.values();
                newRowLayoutValues.addAll(rmv);
                Collection<Spinner> skuspn = newSkuSpinnerMapRcpa.values();
                newskuSpinnIdValues.addAll(skuspn);
                Collection<EditText> ptsEdt = newSkuPtsEdtMapRcpa.values();
                newSkuPtsEditTextValues.addAll(ptsEdt);
                Collection<EditText> qtyEdt = newSkuQtyEdtMapRcpa.values();
                newsSkuQtyEdtValues.addAll(qtyEdt);
                Collection<ImageView> rmvimg = newRemoveViewMap.values();
                newRemoveimgView.addAll(rmvimg);

                // With rows 0 and 1 present, removing row 0 leaves only key 1, and calculation
                // then sums just that row.
                mTotalRcpa.setText(calculation());
            }
        });

        // Rows are built only once getdoctors has filled mSkuNames and mPtsValues. The selected
        // position indexes both arrays, so they must keep the same length and order.
        mSkuSpin.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, mSkuNames));
        mSkuSpin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
                // Selecting an SKU copies its points into the row, which is the value calculation
                // multiplies; setting the adapter triggers this once for position 0 without any
                // user action.
                mSkuptsEdt.setText(mPtsValues[position]);
                mTotalRcpa.setText(calculation());
            }

            public void onNothingSelected(AdapterView<?> parent) {
                //Do nothing
            }
        });
        // Every edit to this row's quantity recomputes the total, and an empty quantity counts as
        // 0 points.
        mSkuqtyEdt.addTextChangedListener(new TextWatcher() {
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
        // Counters advance only after the row is attached, so the next row gets the next id and no
        // key is reused, even after removals.
        addItemsRcpa.addView(rl);
        id_row += 1;
        id_skuspin += 1;
        id_sku_pts_edt += 1;
        id_sku_qty_edt += 1;
        id_remove_img += 1;

    }

    /**
     * True only when an active network exists and reports itself connected; called on the main
     * thread before a request starts and again inside doInBackground.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Runs one request named by params[0], either getdoctors or saveactivity, off the main thread,
     * with a non-cancelable progress dialog shown from onPreExecute until onPostExecute dismisses
     * it. The reply's Request_type field, not params[0], decides which branch onPostExecute takes.
     */
    public class webservicereq extends AsyncTask<String, Void, String> {
        protected void  onPreExecute() {
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
        }

        protected String doInBackground(String... params) {
            // The network is checked again on the worker thread; when it is absent, a toast is
            // posted to the main thread and an empty result is returned.
            boolean isInternetPresent = isNetworkAvailable();
            String result = "";
            if (isInternetPresent) {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(domain);
                try {
                    Log.i("url:", domain);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                    // saveactivity sends the doctor, prescriber status and total, then the SKU
                    // rows as repeated skuname[] and skuqty[] fields.
                    if (params[0].equalsIgnoreCase("saveactivity")) {
                        nameValuePairs.add(new BasicNameValuePair("positioncode", mrid));
                        nameValuePairs.add(new BasicNameValuePair("drname", mDoctorName));
                        nameValuePairs.add(new BasicNameValuePair("drid", mDRId));
                        nameValuePairs.add(new BasicNameValuePair("priscribe", mPriscribeType));
                        nameValuePairs.add(new BasicNameValuePair("pobvalue", mRCPATotal));
                        // The fixed row goes first, and is sent only when its quantity is
                        // non-empty.
                        if (!TextUtils.isEmpty(mQtyEdtValue)) {
                            nameValuePairs.add(new BasicNameValuePair("skuname[]", mSkuValue));
                            nameValuePairs.add(new BasicNameValuePair("skuqty[]", mQtyEdtValue));
                        }
                        // sku_nm stays null until calculation first runs. Names and quantities are
                        // added in two passes with the same non-empty filter, so the n-th
                        // skuname[] matches the n-th skuqty[]: rows A/2, B/empty, C/5 send names A
                        // and C, then quantities 2 and 5.
                        if(sku_nm!=null){

                            for(int i=0; i< sku_nm.length; i++){
                                if(!sku_qty[i].isEmpty()){
                                    nameValuePairs.add(new BasicNameValuePair("skuname[]", sku_nm[i]));
                                }

                            }

                            for(int j=0; j< sku_qty.length; j++){
                                if(!sku_qty[j].isEmpty()){
                                    nameValuePairs.add(new BasicNameValuePair("skuqty[]", sku_qty[j]));
                                }
                            }
                        }


                        // The one-added SKU uses its own field names and is sent only when its
                        // quantity is non-empty; its points never enter the total.
                        if (!TextUtils.isEmpty(mOneAddedQtyValue)) {
                            nameValuePairs.add(new BasicNameValuePair("skuname_new", mOneAddedSkuValue));
                            nameValuePairs.add(new BasicNameValuePair("skuqty_new", mOneAddedQtyValue));
                        }

                        nameValuePairs.add(new BasicNameValuePair("request", "saveactivity"));
                        Log.i("saveactivity", "mPriscribeType:" + mPriscribeType + "  mOneAddedQtyValue:" + mOneAddedQtyValue + "  mQtyEdtValue:" + mQtyEdtValue);

                    } else if (params[0].equalsIgnoreCase("getdoctors")) {
                        // getdoctors needs only the position code besides the request name.
                        nameValuePairs.add(new BasicNameValuePair("positioncode", mrid));
                        nameValuePairs.add(new BasicNameValuePair("request", "getdoctors"));
                    }
                    // The pairs are URL-encoded as the form body of the POST.
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpClient.execute(httpPost);
                    InputStream is = response.getEntity().getContent();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));

                    String s;
                    // Lines are joined without separators, which still leaves a parseable JSON
                    // body; an exception leaves result holding whatever was read before it, often
                    // nothing.
                    while ((s = br.readLine()) != null) {
                        result = result + s;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                });
                return "";
            }
        }

        /**
         * Parses the reply as one JSON object. An empty body or a missing key raises a
         * JSONException, which is only printed. A responseCode other than success shows Failed.
         */
        protected void onPostExecute(String result) {

            Log.i("Result_RX:", result);
            pd.dismiss();

            if (result != null) {
                try {
                    JSONObject jobj = new JSONObject(result);
                    String responseCode = jobj.getString("responseCode");
                    if (responseCode.equalsIgnoreCase("success")) {
                        // Request_type from the reply decides the branch; a value matching neither
                        // name shows nothing.
                        String request_type = jobj.getString("Request_type");
                        if (request_type.equalsIgnoreCase("saveactivity")) {
                            Toast.makeText(getActivity(), "Success", Toast.LENGTH_SHORT).show();
                            // After a successful save, the Home fragment replaces this one in
                            // R.id.frame.
                            Fragment mFragment = new Home();
                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.frame, mFragment, "fragment_home");
                            transaction.commit();
                        }
                        if (request_type.equalsIgnoreCase("getdoctors")) {
                            JSONArray doctors = jobj.getJSONArray("doctors");
                            JSONArray skuNames = jobj.getJSONArray("MedicineNames");


                            // This notice appears on every successful getdoctors reply, before the
                            // arrays are filled.
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(R.drawable.aspira_logo)
                                    .setTitle("Alert Message!")
                                    .setMessage("For New Conversion or One New SKU Rxed by Dr, " +
                                            "\n\n Need to be submit under “One Added SKU")

                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();

                            JSONObject jsonObject = null;
                            // Doctor and SKU arrays are replaced only when the server sends at
                            // least one entry; otherwise the earlier arrays stay.
                            if (doctors != null &&  doctors.length()>0) {
                                mDrname = new String[doctors.length()];
                                mDrID = new String[doctors.length()];
                                mSpecl = new String[doctors.length()];
                                mTown = new String[doctors.length()];

                                for (int i = 0; i < doctors.length(); i++) {
                                    mDrname[i] = doctors.getJSONObject(i).getString("Doctor_Name");
                                    mDrID[i] = doctors.getJSONObject(i).getString("Id");
                                    mSpecl[i] = doctors.getJSONObject(i).getString("Speciality");
                                    mTown[i] = doctors.getJSONObject(i).getString("Town");
                                }
                            }


                            // An empty MedicineNames keeps the earlier arrays, so while mSkuNames
                            // is still null addView keeps doing nothing.
                            if (skuNames != null && skuNames.length()>0) {
                                mSkuNames = new String[skuNames.length()];
                                mPtsValues = new String[skuNames.length()];
                                for (int jsonInt = 0; jsonInt < skuNames.length(); jsonInt++) {
                                    jsonObject = skuNames.optJSONObject(jsonInt);
                                    mSkuNames[jsonInt] = jsonObject.getString("Brand_Name");
                                    mPtsValues[jsonInt] = jsonObject.getString("PTS");
                                }
                            }


                            // Without a doctor list, the name typed so far is taken at load time.
                            // With a list, mDoctorName and mDRId are set when a suggestion is
                            // picked. checkValidation takes the typed name again at submit.
                            if (mDrname == null) {
                                mDoctorName = mDoctorNameRx.getText().toString();
                            } else {
                                arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item, mDrname);
                                // A threshold of 1 shows suggestions after the first typed
                                // character.
                                mDoctorNameRx.setThreshold(1);
                                mDoctorNameRx.setAdapter(arrayAdapter);
                                mDoctorNameRx.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        String selected = (String) parent.getItemAtPosition(position);
                                        mDoctorName = selected;
                                        // indexOf returns the first equal name, so two doctors
                                        // with the same name both resolve to the first one's id.
                                        mDRId = mDrID[java.util.Arrays.asList(mDrname).indexOf(selected)];
                                    }
                                });
                            }


                            // Setting the adapter makes the spinner select position 0, which fills
                            // mSkuValue and the points field before the user acts.
                            mSkuRcpa.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, mSkuNames));
                            mSkuRcpa.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
                                    mSkuValue = mSkuNames[position];

                                    mPtsRcpa.setText(mPtsValues[position]);
                                    // The fixed row's share is recomputed only when a quantity is
                                    // present; otherwise the previous mRCPATotal is shown again.
                                    if (!mQtyRcpa.getText().toString().equalsIgnoreCase("")) {

                                        double pts = Double.parseDouble(mPtsRcpa.getText().toString());
                                        double qty = Double.parseDouble(mQtyRcpa.getText().toString());
                                        mStaticRCPA = pts * qty;
                                        mRCPATotal = calculation();
                                    }
                                    mTotalRcpa.setText(mRCPATotal);
                                }

                                public void onNothingSelected(AdapterView<?> parent) {
                                    //Do nothing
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
                                    // A typed quantity sets mStaticRCPA to qty times pts: 3 times
                                    // 2.2 gives 6.6000000000000005, which calculation rounds to
                                    // 6.6. Clearing the field resets mStaticRCPA to 0, so the
                                    // total holds only the added rows.
                                    if (!mQtyRcpa.getText().toString().equalsIgnoreCase("")) {
                                        mQtyEdtValue = mQtyRcpa.getText().toString();
                                        double pts = Double.parseDouble(mPtsRcpa.getText().toString());
                                        double qty = Double.parseDouble(mQtyRcpa.getText().toString());
                                        mStaticRCPA = qty * pts;
                                        mRCPATotal = calculation();
                                    } else {
                                        mQtyEdtValue = "";
                                        mStaticRCPA = 0;
                                        mRCPATotal = calculation();
                                    }
                                    mTotalRcpa.setText(mRCPATotal);
                                }
                            });


                            // Alloacting the values of Sku
                            Log.d("SKu Names: ", mSkuNames.toString());

                            // The one-added spinner shares the catalogue arrays, so its position
                            // again indexes both; its points are shown but not added to the total.
                            mSkuOneAdded.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, mSkuNames));
                            mSkuOneAdded.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
                                    mOneAddedSkuValue = mSkuNames[position];
                                    mPtsOneAdded.setText(mPtsValues[position]);

                                }

                                public void onNothingSelected(AdapterView<?> parent) {
                                    //Do nothing
                                }
                            });

                            mQtyOneAdded.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    // Only the raw text is kept; saveactivity sends it when it is
                                    // non-empty.
                                    mOneAddedQtyValue = mQtyOneAdded.getText().toString();
                                }
                            });
                        }
                    } else {
                        Toast.makeText(getActivity(), "Failed", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Sorry try again ", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

}
