/*
 * Lets a user record an activity: pick a doctor or type one, choose a date, and enter an order
 * total either directly or through brand rows whose quantity times price is summed. onCreateView
 * binds the views and starts a get_doctors request through the inner webservice task. That task
 * posts form fields on a background thread and, in onPostExecute, fills the spinners and caches
 * the brand and activity arrays through CacheManager. Row listeners share the id-keyed maps and
 * the amounts in _amt and amt_, and each one recomputes the rounded total label. Submit validates,
 * copies values into fields, then starts the save request.
 */
package lorravio.pradeep.aspiranew;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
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
 * Holds all form state in fields shared by the view listeners and the inner webservice task;
 * listeners write the val_ fields and the SKU arrays, and the task reads them when it builds the
 * save request.
 */
public class MyActivities_for_SBM extends Fragment {
    /**
     * Shown only when the doctor list comes back empty for an activity other than id "0"; hidden
     * again whenever doctors or activities load.
     */
    TextView completed;
    /**
     * Bundle keys that newInstance writes the two strings under and onCreate reads them back from.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    /**
     * Stores both strings in the arguments Bundle, which the framework keeps when it recreates the
     * fragment through the empty constructor.
     */
    public static MyActivities_for_SBM newInstance(String param1, String param2) {
        MyActivities_for_SBM fragment = new MyActivities_for_SBM();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public MyActivities_for_SBM() {
        // Required empty public constructor
    }

    /**
     * Section containers whose visibility decides which inputs submit reads: ll_doctor_manual
     * switches to the typed doctor name, and ll_pob_calc switches between the per-brand calculator
     * and the plain POB total field.
     */
    LinearLayout add_items, ll_speciality, ll_doctor, ll_doctor_manual, ll_pob, ll_pob_calc, ll_patient_detected, ll_patient_screened;
    Spinner spin_sku, speciality, activity;
    Button add_more, btn_submit;
    EditText date, pob_total, drname_manual, patient_screened, patient_detected,doctorSpecialitysbo;
    TextView pob_total_view;
    /**
     * Values gathered from the form and read later by doInBackground when it builds the save
     * request; mrid comes from saved credentials and is sent as positioncode on every request.
     */
    String mrid, val_date, val_drname, val_pob_total, val_patient_detected, val_patient_screened, val_activity, val_speciality,val_doctorSpecialitysbo;
    /**
     * sku_nm and sku_qty are filled at submit time from the added rows, at matching positions;
     * url_sku and url_pts are parallel arrays of brand names and their PTS prices, so index i of
     * one belongs with index i of the other.
     */
    String[] sku_nm, sku_qty, url_sku, url_pts;
    ProgressDialog pd;
    /**
     * Price and quantity fields of the first, fixed brand row; its amount is kept in _amt rather
     * than in amt_.
     */
    EditText e_pts, e_qty;
    Spinner drname;
    /**
     * Single endpoint for every request; the request form field tells the server which operation
     * to run.
     */
    String domain = "https://portal.example/mobilewebservices/myactivities_sbm.php";
    CacheManager cache = null;
    SharedPreferences sharedpreferences;
    /**
     * Set to "yes" only by the refresh menu action so the get_activities response can confirm with
     * a toast; the other request paths set it back to "no".
     */
    String refresh = "no";
    /**
     * Counters for views made by the add-more button. All five start at 0 and are incremented
     * together after each row, so they always hold the same value, and one row's layout, spinner,
     * price, quantity and delete icon share that number as view id and map key.
     */
    int id_ll = 0;
    int id_sku = 0;
    int id_pts = 0;
    int id_qty = 0;
    int id_rm = 0;

    /**
     * Scratch lists that each listener clears and refills from the maps before use, instead of
     * keeping them in step with row adds and removes.
     */
    ArrayList<Spinner> al_sku;
    ArrayList<EditText> al_pts, al_qty;
    ArrayList<LinearLayout> al_ll;
    ArrayList<ImageView> al_rm;

    /**
     * Added rows keyed by their shared id; the delete handler removes the SKU, price and quantity
     * entries, so only rows still on screen count toward totals and the save request.
     */
    Map<Integer, Spinner> map_sku;
    Map<Integer, EditText> map_pts;
    Map<Integer, EditText> map_qty;
    Map<Integer, LinearLayout> map_ll;
    Map<Integer, ImageView> map_rm;
    String val_drid,val_sku, val_pts, val_qty;
    /**
     * _amt is the fixed row's amount (quantity times price) and amt_ holds one amount per added
     * row; every total shown is the sum of amt_ plus _amt.
     */
    double _amt;
    ArrayList<Double> amt_;
    int _amt_declare = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    Dialog dialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_my_activities_for_sbm, container, false);
        cache = CacheManager.getInstance();
        // The same preferences file holds the saved mrid; an empty string is used when none is
        // stored.
        sharedpreferences = getActivity().getSharedPreferences("aspira_credentials", Context.MODE_PRIVATE);
        mrid = sharedpreferences.getString("mrid", "");
        btn_submit = (Button) rootView.findViewById(R.id.btn_submit);
        drname = (Spinner) rootView.findViewById(R.id.doctor);
        speciality = (Spinner) rootView.findViewById(R.id.speciality);
        ll_speciality = (LinearLayout) rootView.findViewById(R.id.ll_speciality);
        ll_doctor = (LinearLayout) rootView.findViewById(R.id.ll_doctor_name);
        ll_doctor_manual = (LinearLayout) rootView.findViewById(R.id.ll_doctor_name_manual);
        ll_pob = (LinearLayout) rootView.findViewById(R.id.ll_pob);
        ll_pob_calc = (LinearLayout) rootView.findViewById(R.id.ll_pob_calc);

        drname_manual = (EditText) rootView.findViewById(R.id.doctor_manual);

        pob_total = (EditText) rootView.findViewById(R.id.pob);

        doctorSpecialitysbo = (EditText) rootView.findViewById(R.id.doctorSpecialitysbo);

        completed = (TextView) rootView.findViewById(R.id.completed);


        date = (EditText) rootView.findViewById(R.id.date);

        pob_total_view = (TextView) rootView.findViewById(R.id.pob_total);

        add_items = (LinearLayout) rootView.findViewById(R.id.add_items);
        spin_sku = (Spinner) rootView.findViewById(R.id.sku1);
        e_pts = (EditText) rootView.findViewById(R.id.pts1);
        e_qty = (EditText) rootView.findViewById(R.id.qty1);
        add_more = (Button) rootView.findViewById(R.id.add_more);

        al_sku = new ArrayList<Spinner>();
        al_pts = new ArrayList<EditText>();
        al_qty = new ArrayList<EditText>();
        al_ll = new ArrayList<LinearLayout>();
        al_rm = new ArrayList<ImageView>();
        amt_=new ArrayList<Double>();

        map_sku = new HashMap<Integer, Spinner>();
        map_pts = new HashMap<Integer, EditText>();
        map_qty = new HashMap<Integer, EditText>();
        map_ll = new HashMap<Integer, LinearLayout>();
        map_rm = new HashMap<Integer, ImageView>();

        // The get_doctors response fills the doctor spinner and the brand spinner and replaces
        // url_sku and url_pts.
        if (isNetworkAvailable()) {
            refresh = "no";
            new webservice().execute("get_doctors", val_activity);
        } else {
            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }

        // With activity data cached, the brand spinner is filled at once from the cached arrays so
        // rows can be priced before any response arrives, and another get_doctors request is
        // started.
        if (cache.isActivities2Available("activities2"))
        {
            cache.getActivities2("activities2");

            if (isNetworkAvailable()) {
                refresh = "no";
                new webservice().execute("get_doctors", val_activity);
            } else {
                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
            // Element 0 of the cached list is the brand-name array and element 1 the matching PTS
            // array, the layout onPostExecute stores with setPobMed.
            final ArrayList data_sku = cache.getPobMed("pob_med");
            url_sku = (String[]) data_sku.get(0);
            url_pts = (String[]) data_sku.get(1);

            spin_sku.setAdapter(new ArrayAdapter(getActivity(), R.layout.slelct_item1, (String[]) data_sku.get(0)));
            spin_sku.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Copies the chosen brand's PTS into the fixed row, then recomputes only _amt;
                    // amt_ keeps the amounts from the last added-row change and is summed as it
                    // stands.
                    e_pts.setText(((String[]) data_sku.get(1))[position]);
                    al_sku.clear();
                    al_pts.clear();
                    al_qty.clear();
                    Collection c = map_sku.values();
                    al_sku.addAll(c);
                    Collection c2 = map_pts.values();
                    al_pts.addAll(c2);
                    Collection c3 = map_qty.values();
                    al_qty.addAll(c3);

                    _amt = 0;
                    // An empty quantity leaves _amt at 0; otherwise quantity 3 at PTS 12.5 gives
                    // 37.5.
                    if (e_qty.getText().toString().equalsIgnoreCase("") || e_qty.getText().toString().isEmpty()) {

                    } else {
                        _amt = Integer.parseInt(e_qty.getText().toString()) * Double.parseDouble(e_pts.getText().toString());
                    }
                    double tot_amt = 0;
                    for (double a : amt_) {
                        tot_amt += a;
                    }
                    tot_amt = tot_amt + _amt;
                    // Rounds to two decimals by scaling: 57.456 becomes 5746 and then 57.46, and a
                    // zero total shows as "0.0".
                    long f = Math.round((tot_amt) * 100);
                    pob_total_view.setText(Double.toString((double) f / 100));


                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads today's date into the fields so the picker opens on it.
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

                // Create a new instance of DatePickerDialog and show it
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months count from 0, so 1 is added; the text is
                        // day-month-year with no zero padding.
                        date.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                    }
                }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });


        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hides the keyboard first; getCurrentFocus can return null, and catching the
                // NullPointerException lets the submission carry on.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    try {
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    } catch (NullPointerException e) {

                    }

                }

                val_date = date.getText().toString();
                // With the manual layout visible the typed name replaces the spinner choice and
                // the doctor id is sent empty; otherwise val_drname and val_drid hold whatever the
                // doctor spinner last selected.
                if (ll_doctor_manual.getVisibility() == View.VISIBLE) {
                    val_drname = drname_manual.getText().toString();
                    val_drid = "";
                }

                // In calculator mode the fixed row's brand, price and quantity are kept apart from
                // the added rows and the total comes from the computed label; otherwise the typed
                // POB total is used.
                if (ll_pob_calc.getVisibility() == View.VISIBLE) {
                    val_sku = String.valueOf(spin_sku.getSelectedItem());
                    val_pts = e_pts.getText().toString();
                    val_qty = e_qty.getText().toString();
                    val_pob_total = pob_total_view.getText().toString();

                } else {

                    val_pob_total = pob_total.getText().toString();

                }

                // Checks run in order and stop at the first one that fails, each with its own
                // toast; nothing is sent until all of them pass.
                if (ll_doctor.getVisibility() == View.VISIBLE && (val_drname == null || val_drname.isEmpty())) {
                    Toast.makeText(getActivity(), "Please Select Doctor Name", Toast.LENGTH_SHORT).show();
                } else if (val_date != "" && val_date.isEmpty()) {
                    Toast.makeText(getActivity(), "Please Enter Date", Toast.LENGTH_SHORT).show();

                } else if ((val_pob_total.isEmpty() || val_pob_total.equalsIgnoreCase("0.0")) && ll_pob_calc.getVisibility() == View.VISIBLE) {
                    Toast.makeText(getActivity(), "Please enter qty for atleast one brand", Toast.LENGTH_SHORT).show();
                }else if (val_pob_total.isEmpty())
                {
                    Toast.makeText(getActivity(), "Enter POB Total", Toast.LENGTH_SHORT).show();

                } else {
                    // Snapshots the added rows into sku_nm and sku_qty, read at the same positions
                    // from maps that share one key set. Empty quantities are kept here and dropped
                    // when the request is built.
                    if (ll_pob_calc.getVisibility() == View.VISIBLE) {

                        al_sku.clear();
                        al_pts.clear();
                        al_qty.clear();
                        Collection c = map_sku.values();
                        al_sku.addAll(c);

                        Collection c2 = map_pts.values();
                        al_pts.addAll(c2);
                        Collection c3 = map_qty.values();
                        al_qty.addAll(c3);

                        sku_nm = new String[al_sku.size()];
                        sku_qty = new String[al_qty.size()];

                        for (int i = 0; i < al_sku.size(); i++) {
                            sku_nm[i] = al_sku.get(i).getSelectedItem().toString();
                        }
                        for (int i = 0; i < al_qty.size(); i++) {
                            sku_qty[i] = al_qty.get(i).getText().toString();
                        }

                    }

                    if (isNetworkAvailable()) {
                        refresh = "no";
                        // The task reads the val_ fields and SKU arrays set above, so they have to
                        // be assigned before execute is called.
                        new webservice().execute("save_activity");
                    } else {
                        Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }


            }
        });

        // Recomputes the fixed row's amount on every edit of its quantity; an empty quantity or an
        // empty price gives 0.
        e_qty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {


                al_sku.clear();
                al_pts.clear();
                al_qty.clear();
                Collection c = map_sku.values();
                al_sku.addAll(c);
                Collection c2 = map_pts.values();
                al_pts.addAll(c2);
                Collection c3 = map_qty.values();
                al_qty.addAll(c3);

                _amt = 0;

                if (editable.toString().equalsIgnoreCase("") || editable.toString().isEmpty() || e_pts.getText().toString().isEmpty()) {

                } else {
                    // Quantity 4 at PTS 7.25 gives 29.0.
                    _amt = Integer.parseInt(editable.toString()) * Double.parseDouble(e_pts.getText().toString());

                }
                // amt_ is not rebuilt here, so added rows count with the amounts worked out at
                // their last change.
                double tot_amt = 0;
                for (double a : amt_) {
                    tot_amt += a;


                }
                tot_amt = tot_amt + _amt;
                long f = Math.round((tot_amt) * 100);
                pob_total_view.setText(Double.toString((double) f / 100));
            }
        });

        add_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rows need the brand and price arrays from a response or the cache; while none
                // are loaded the tap does nothing.
                if (url_sku == null) return;
                LinearLayout newll = new LinearLayout(getActivity());
                final Spinner newsp = new Spinner(getActivity());
                final EditText et = new EditText(getActivity());
                final EditText eq = new EditText(getActivity());
                ImageView im = new ImageView(getActivity());

                // Widths and heights are pixels with weight 1 each; the row's weightSum of 4
                // shares spare width among the four children.
                LinearLayout.LayoutParams lp_sku = new LinearLayout.LayoutParams(300, 80, 1);
                LinearLayout.LayoutParams lp_pts = new LinearLayout.LayoutParams(200, 80, 1);
                LinearLayout.LayoutParams lp_qty = new LinearLayout.LayoutParams(200, 80, 1);
                LinearLayout.LayoutParams lp_rm = new LinearLayout.LayoutParams(90, 80, 1);

                LinearLayout.LayoutParams lp_row = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);


                newll.setLayoutParams(lp_row);
                newll.setOrientation(LinearLayout.HORIZONTAL);
                newll.setWeightSum(4);
                // Each view takes the current counter as its id, which is how the delete handler
                // finds its row in the maps from the clicked view.
                newll.setId(id_ll);


                lp_sku.setMargins(8, 0, 8, 4);
                newsp.setLayoutParams(lp_sku);
                newsp.setBackgroundResource(R.drawable.borders_iom);
                newsp.setId(id_sku);

                lp_pts.setMargins(8, 4, 8, 4);
                et.setLayoutParams(lp_pts);
                et.setBackgroundResource(R.drawable.borders_iom);
                et.setGravity(Gravity.CENTER);
                et.setPadding(16, 16, 16, 16);
                et.setTextColor(Color.parseColor("#363636"));
                // The price field is read-only; its text is set only from url_pts when a brand is
                // chosen.
                et.setEnabled(false);
                et.setId(id_pts);

                lp_qty.setMargins(8, 4, 0, 4);
                eq.setLayoutParams(lp_qty);
                eq.setBackgroundResource(R.drawable.borders_iom);
                eq.setGravity(Gravity.CENTER);
                eq.setPadding(4, 4, 4, 4);
                // Number input keeps the keyboard to digits, matching the Integer.parseInt applied
                // to this text.
                eq.setInputType(InputType.TYPE_CLASS_NUMBER);
                eq.setId(id_qty);


                lp_rm.setMargins(8, 0, 8, 0);
                im.setLayoutParams(lp_rm);
                im.setImageResource(R.drawable.deleteicons);
                im.setPadding(4, 4, 4, 4);
                im.setId(id_rm);


                newll.addView(newsp);
                newll.addView(et);
                newll.addView(eq);
                newll.addView(im);

                // The row is put on screen and registered under its id in all five maps before any
                // of its listeners can run.
                add_items.addView(newll);
                map_ll.put(id_ll, newll);
                map_sku.put(id_sku, newsp);
                map_pts.put(id_pts, et);
                map_qty.put(id_qty, eq);
                map_rm.put(id_rm, im);

                // Binds this row to the url_sku array loaded at this moment.
                newsp.setAdapter(new ArrayAdapter(getActivity(), R.layout.slelct_item1, url_sku));

                newsp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                        // Copies the chosen brand's price into this row, then rebuilds amt_ from
                        // scratch over every row still in the maps, with an empty quantity
                        // counting as 0, and adds the fixed row's _amt on top.
                        et.setText(url_pts[position]);

                        al_sku.clear();
                        al_pts.clear();
                        al_qty.clear();
                        Collection c = map_sku.values();
                        al_sku.addAll(c);
                        Collection c2 = map_pts.values();
                        al_pts.addAll(c2);
                        Collection c3 = map_qty.values();
                        al_qty.addAll(c3);
                        amt_.clear();
                        for (int i = 0; i < al_qty.size(); i++) {
                            int qty = 0;
                            if (al_qty.get(i).getText().toString().isEmpty()) {
                                qty = 0;
                            } else {
                                qty = Integer.parseInt(al_qty.get(i).getText().toString());
                            }
                            amt_.add(qty * Double.parseDouble(al_pts.get(i).getText().toString()));
                        }
                        double tot_amt = 0;
                        for (double a : amt_) {

                            tot_amt += a;
                        }
                        tot_amt = tot_amt + _amt;
                        long f = Math.round((tot_amt) * 100);
                        pob_total_view.setText(Double.toString((double) f / 100));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                _amt_declare++;

                // Same total as on selection, except a row with an empty quantity adds no entry to
                // amt_ instead of a 0, which leaves the sum unchanged.
                eq.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {


                        al_sku.clear();
                        al_pts.clear();
                        al_qty.clear();
                        Collection c = map_sku.values();
                        al_sku.addAll(c);
                        Collection c2 = map_pts.values();
                        al_pts.addAll(c2);
                        Collection c3 = map_qty.values();
                        al_qty.addAll(c3);
                        amt_.clear();
                        for (int i = 0; i < al_qty.size(); i++) {
                            int qty = 0;
                            if (al_qty.get(i).getText().toString().isEmpty()) {

                            } else {

                                if (al_qty.get(i).getText().toString().isEmpty()) {
                                    qty = 0;
                                } else {
                                    qty = Integer.parseInt(al_qty.get(i).getText().toString());
                                }
                                amt_.add(qty * Double.parseDouble(al_pts.get(i).getText().toString()));

                            }
                        }

                        double tot_amt = 0;
                        for (double a : amt_) {

                            tot_amt += a;
                        }
                        tot_amt = tot_amt + _amt;
                        long f = Math.round((tot_amt) * 100);
                        pob_total_view.setText(Double.toString((double) f / 100));
                    }

                });
                im.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The icon's id equals its row's id. The layout is only hidden and stays
                        // in map_ll and map_rm; removing the SKU, price and quantity entries is
                        // what drops the row from totals and from the submitted arrays.
                        map_ll.get(v.getId()).setVisibility(View.GONE);
                        map_sku.remove(v.getId());
                        map_pts.remove(v.getId());
                        map_qty.remove(v.getId());
                        al_sku.clear();
                        al_pts.clear();
                        al_qty.clear();

                        Collection c = map_sku.values();
                        al_sku.addAll(c);

                        Collection c2 = map_pts.values();
                        al_pts.addAll(c2);
                        Collection c3 = map_qty.values();
                        al_qty.addAll(c3);
                        // The total is recomputed over the remaining rows plus _amt: deleting a
                        // row worth 20.0 from a total of 57.5 shows 37.5.
                        amt_.clear();

                        for (int i = 0; i < al_qty.size(); i++) {
                            int qty = 0;
                            if (al_qty.get(i).getText().toString().isEmpty()) {
                                qty = 0;
                            } else {
                                qty = Integer.parseInt(al_qty.get(i).getText().toString());
                            }
                            amt_.add(qty * Double.parseDouble(al_pts.get(i).getText().toString()));
                        }
                        double tot_amt = 0;
                        for (double a : amt_) {

                            tot_amt += a;
                        }
                        tot_amt = tot_amt + _amt;
                        long f = Math.round((tot_amt) * 100);
                        pob_total_view.setText(Double.toString((double) f / 100));

                    }
                });
                // Moves all five counters on together so the next row gets a new shared id.
                id_ll++;
                id_sku++;
                id_pts++;
                id_qty++;
                id_rm++;
            }
        });
        return rootView;
    }

    /**
     * True only when an active network exists and reports connected; no active network at all
     * returns false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The refresh action reloads activities and medicines.
        if (id == R.id.action_refresh) {
            if (isNetworkAvailable()) {
                new webservice().execute("get_activities");
                // refresh is set after execute, but onPostExecute runs later on the main thread,
                // so it already sees "yes" when the response arrives.
                refresh = "yes";
            } else {
                Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Today's date, read each time the date field is tapped, used to preset the picker.
     */
    private int mYear, mMonth, mDay;

    /**
     * Posts one request per execute: params[0] picks the request type and, for get_doctors,
     * params[1] is the activity id. Form values come from the fragment's fields, and onPostExecute
     * acts on the Request_type in the server's reply.
     */
    public class webservice extends AsyncTask<String, Void, String> {
        ProgressDialog pd; // this request's own dialog, so a second request can't leave it open

        @Override
        protected void onPreExecute() {
            // Non-cancelable, so the form can't be used until onPostExecute dismisses it.
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays empty when there is no network or the request fails before any line is read;
            // onPostExecute then fails to parse it and shows the retry toast.
            String responseText = "";


            // Connectivity is checked again here because it can drop between the caller's check
            // and this background run.
            if (isNetworkAvailable()) {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(domain);
                try {
                    Log.i("url:", domain);
                    // The fields sent depend on the request type; a type not listed here sends an
                    // empty form.
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

                    if (params[0].equalsIgnoreCase("get_activities")) {
                        nameValuePairs.add(new BasicNameValuePair("positioncode", mrid));
                        nameValuePairs.add(new BasicNameValuePair("request", "get_activities"));
                    } else if (params[0].equalsIgnoreCase("save_activity")) {
                        nameValuePairs.add(new BasicNameValuePair("positioncode", mrid));
                        nameValuePairs.add(new BasicNameValuePair("activityid", val_activity));
                        nameValuePairs.add(new BasicNameValuePair("drname", val_drname));
                        nameValuePairs.add(new BasicNameValuePair("drid", val_drid));

                        nameValuePairs.add(new BasicNameValuePair("speciality", val_doctorSpecialitysbo));
                        nameValuePairs.add(new BasicNameValuePair("date", val_date));
                        nameValuePairs.add(new BasicNameValuePair("pobvalue", val_pob_total));
                        // The fixed row goes first as one skuname[] and skuqty[] pair, even when
                        // its quantity is empty.
                        nameValuePairs.add(new BasicNameValuePair("skuname[]", val_sku));
                        nameValuePairs.add(new BasicNameValuePair("skuqty[]", val_qty));

                        // Both loops skip rows with an empty quantity using the same sku_qty test,
                        // so the nth skuname[] sent still pairs with the nth skuqty[].
                        if (sku_nm != null) {
                            for (int i = 0; i < sku_nm.length; i++) {
                                if (!sku_qty[i].isEmpty()) {
                                    nameValuePairs.add(new BasicNameValuePair("skuname[]", sku_nm[i]));
                                }
                            }

                            for (int i = 0; i < sku_qty.length; i++) {

                                if (!sku_qty[i].isEmpty()) {
                                    nameValuePairs.add(new BasicNameValuePair("skuqty[]", sku_qty[i]));
                                }


                            }
                        }


                        // The save request code is saveactivity, the same string a successful
                        // reply carries as Request_type.
                        nameValuePairs.add(new BasicNameValuePair("request", "saveactivity"));

                    } else if (params[0].equalsIgnoreCase("get_doctors")) {
                        nameValuePairs.add(new BasicNameValuePair("positioncode", mrid));
                        nameValuePairs.add(new BasicNameValuePair("activityid", params[1]));
                        nameValuePairs.add(new BasicNameValuePair("request", "get_doctors"));
                        Log.i("get_doctors", "positioncode:" + mrid + "  activityid:" + params[1]);
                    }

                    // Encoding POST data
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse httpResponse = null;
                    HttpEntity httpEntity = null;

                    httpResponse = httpClient.execute(httpPost);

                    httpEntity = httpResponse.getEntity();

                    //Reading data
                    InputStream inputStream = httpEntity.getContent();
                    // Lines are joined with no separator, which a JSON body parses the same way.
                    BufferedReader bReader = new BufferedReader(new InputStreamReader(inputStream));
                    String line = null;

                    while ((line = bReader.readLine()) != null) {
                        responseText += line;
                    }

                } catch (Exception e) {
                    // Any failure here is only logged; the partial or empty text still reaches
                    // onPostExecute.
                    e.printStackTrace();
                }
            } else {
                // Toasts have to run on the main thread, so this background branch posts one
                // there.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            return responseText;
        }

        @Override
        protected void onPostExecute(String s) {
            Log.i("Result:", s);

            // Dismissed before the fragment check so the dialog closes even after the fragment has
            // lost its activity.
            pd.dismiss();
            // Skips all UI work once the fragment has no activity, since every branch below calls
            // getActivity().
            if (s != null && getActivity() != null) {
                try {
                    JSONObject jObject = new JSONObject(s);
                    // On success the reply is handled by its Request_type; no_data and any other
                    // code each get their own toast.
                    if (jObject.getString("responseCode").equalsIgnoreCase("success")) {
                        if (jObject.getString("Request_type").equalsIgnoreCase("saveactivity")) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                            alertDialogBuilder.setIcon(R.drawable.aspira_logo);
                            alertDialogBuilder.setTitle("Congratulations");
                            alertDialogBuilder.setMessage("Your first step towards success\n\n" + "All the best for completing");
                            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();

                                    // Once the user confirms, the Home fragment replaces this one
                                    // in the frame container.
                                    Home home = new Home();
                                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                    transaction.replace(R.id.frame, home, "fragment_home");
                                    transaction.commit();
                                }
                            });
                            // show alert
                            alertDialogBuilder.show();

                        } else if (jObject.getString("Request_type").equalsIgnoreCase("get_doctors")) {
                            // A get_doctors reply carries doctors, specialities and MedicineNames;
                            // a missing key throws JSONException and ends in the retry toast.
                            JSONArray dr = jObject.getJSONArray("doctors");
                            JSONArray sp = jObject.getJSONArray("specialities");
                            JSONArray jsonArray = jObject.getJSONArray("MedicineNames");

                            String med_sku[] = new String[jsonArray.length()];
                            String med_pts[] = new String[jsonArray.length()];
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                med_sku[i] = jsonObject.getString("Brand_Name");
                                med_pts[i] = jsonObject.getString("PTS");
                            }

                            // Replaces the shared price arrays and caches them as a two-element
                            // list, brand names then PTS, the layout onCreateView reads back.
                            url_sku = med_sku;
                            url_pts = med_pts;
                            ArrayList al = new ArrayList();
                            al.add(med_sku);
                            al.add(med_pts);
                            cache.setPobMed("pob_med", al);

                            spin_sku.setAdapter(new ArrayAdapter(getActivity(), R.layout.slelct_item1, med_sku));
                            spin_sku.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    e_pts.setText(url_pts[position]);
                                    al_sku.clear();
                                    al_pts.clear();
                                    al_qty.clear();
                                    Collection c = map_sku.values();
                                    al_sku.addAll(c);
                                    Collection c2 = map_pts.values();
                                    al_pts.addAll(c2);
                                    Collection c3 = map_qty.values();
                                    al_qty.addAll(c3);

                                    _amt = 0;
                                    if (e_qty.getText().toString().equalsIgnoreCase("") || e_qty.getText().toString().isEmpty()) {

                                    } else {
                                        _amt = Integer.parseInt(e_qty.getText().toString()) * Double.parseDouble(e_pts.getText().toString());
                                    }
                                    double tot_amt = 0;
                                    for (double a : amt_) {
                                        tot_amt += a;
                                    }
                                    tot_amt = tot_amt + _amt;
                                    long f = Math.round((tot_amt) * 100);
                                    pob_total_view.setText(Double.toString((double) f / 100));


                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                            String specl[] = new String[sp.length()];

                            for (int j = 0; j < sp.length(); j++) {
                                specl[j] = sp.getString(j);
                            }

                            // With no doctors the form controls are disabled and the doctor
                            // spinner emptied; completed is shown only when a real activity, not
                            // the placeholder id "0", was asked for.
                            if (dr.length() < 1) {
                                speciality.setEnabled(false);

                                drname.setAdapter(null);
                                ll_pob_calc.setEnabled(false);
                                btn_submit.setEnabled(false);
                                if (val_activity != null && !(val_activity.equalsIgnoreCase("0")))
                                    completed.setVisibility(View.VISIBLE);
                            } else {
                                speciality.setEnabled(true);
                                ll_pob_calc.setEnabled(true);
                                btn_submit.setEnabled(true);
                                completed.setVisibility(View.GONE);
                                // Four parallel arrays indexed like the spinner, so a selected
                                // position maps straight to that doctor's id, speciality and town.
                                final String drs[] = new String[dr.length()];
                                final String dr_id[] = new String[dr.length()];
                                final String dr_specl[] = new String[dr.length()];
                                final String dr_town[] = new String[dr.length()];

                                for (int i = 0; i < dr.length(); i++) {
                                    // The display text is the name, two spaces, a dash and the
                                    // visit frequency, and this whole string is what is later sent
                                    // as drname.
                                    drs[i] = dr.getJSONObject(i).getString("Doctor_Name") + "  - " + dr.getJSONObject(i).getString("Monthly_Bimonthly");
                                    dr_id[i] = dr.getJSONObject(i).getString("Id");
                                    dr_specl[i] = dr.getJSONObject(i).getString("Speciality");
                                    dr_town[i] = dr.getJSONObject(i).getString("Town");
                                }


                                drname.setAdapter(new ArrayAdapter(getActivity(), R.layout.slelct_item1, drs));
                                drname.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                        // Stores the selection for submit and shows the doctor's
                                        // speciality, which is the value sent as speciality.
                                        val_drname = drs[i];
                                        val_drid = dr_id[i];
                                        val_doctorSpecialitysbo = dr_specl[i];
                                        doctorSpecialitysbo.setText(val_doctorSpecialitysbo);
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });


                            }
                        } else if (jObject.getString("Request_type").equalsIgnoreCase("get_activities")) {
                            // Puts a placeholder at index 0 with id "0", so server activity i sits
                            // at index i + 1; two activities give arrays of length 3.
                            completed.setVisibility(View.GONE);
                            JSONArray activities = jObject.getJSONArray("activities");
                            String activity_names[] = new String[activities.length() + 1];
                            String activity_id[] = new String[activities.length() + 1];

                            activity_names[0] = "--Select Activity--";
                            activity_id[0] = "0";
                            for (int i = 0; i < activities.length(); i++) {
                                activity_names[i + 1] = activities.getJSONObject(i).getString("Activity_Name");
                                activity_id[i + 1] = activities.getJSONObject(i).getString("Id");
                            }
                            ArrayList al_a = new ArrayList();
                            al_a.add(activity_names);
                            al_a.add(activity_id);
                            // Stored under the key onCreateView checks, so the next open fills the
                            // brand spinner from the cache.
                            cache.setActivities2("activities2", al_a);

                            JSONArray jsonArray = jObject.getJSONArray("MedicineNames");

                            String med_sku[] = new String[jsonArray.length()];
                            String med_pts[] = new String[jsonArray.length()];
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                med_sku[i] = jsonObject.getString("Brand_Name");
                                med_pts[i] = jsonObject.getString("PTS");
                            }

                            // Same parsing and caching of medicine names as in the get_doctors
                            // branch.
                            url_sku = med_sku;
                            url_pts = med_pts;
                            ArrayList al = new ArrayList();
                            al.add(med_sku);
                            al.add(med_pts);
                            cache.setPobMed("pob_med", al);

                            spin_sku.setAdapter(new ArrayAdapter(getActivity(), R.layout.slelct_item1, med_sku));
                            spin_sku.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    e_pts.setText(url_pts[position]);
                                    al_sku.clear();
                                    al_pts.clear();
                                    al_qty.clear();
                                    Collection c = map_sku.values();
                                    al_sku.addAll(c);
                                    Collection c2 = map_pts.values();
                                    al_pts.addAll(c2);
                                    Collection c3 = map_qty.values();
                                    al_qty.addAll(c3);

                                    _amt = 0;
                                    if (e_qty.getText().toString().equalsIgnoreCase("") || e_qty.getText().toString().isEmpty()) {

                                    } else {
                                        _amt = Integer.parseInt(e_qty.getText().toString()) * Double.parseDouble(e_pts.getText().toString());
                                    }
                                    double tot_amt = 0;
                                    for (double a : amt_) {
                                        tot_amt += a;
                                    }
                                    tot_amt = tot_amt + _amt;
                                    long f = Math.round((tot_amt) * 100);
                                    pob_total_view.setText(Double.toString((double) f / 100));


                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });

                            // Only the refresh menu action sets refresh to "yes", so other loads
                            // finish without this toast.
                            if (refresh.equalsIgnoreCase("yes"))
                                Toast.makeText(getActivity(), "Refreshed", Toast.LENGTH_SHORT).show();
                        }
                    } else if (jObject.getString("responseCode").equalsIgnoreCase("no_data")) {
                        // A no_data reply leaves the form as it is and only informs the user.
                        Toast.makeText(getActivity(), "No Data Available", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), "Failed to send", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Sorry try again ", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Sorry try again ", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
