/*
 * Runs a form screen where the user picks an activity and a doctor, enters a date and patient
 * counts, builds order lines from a brand list with prices, and posts it all to one PHP endpoint.
 * Activity names and brand/price lists come from CacheManager when present; otherwise a
 * "get_activities" request fetches and caches them. Choosing an activity sends "get_doctors",
 * whose reply decides which form sections are visible and fills the doctor spinner. Order rows
 * added at runtime live in maps keyed by a shared counter, and every edit rebuilds scratch lists
 * from those maps to recompute the shown total. Submit checks the visible fields and sends
 * "save_activity". Doctors are added through UpdateDoctorsBrandDays (returning via
 * onActivityResult) or through addDoctor and the IParseListener callbacks.
 */
package lorravio.pradeep.aspiranew;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.text.TextUtils;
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

import lorravio.pradeep.aspiranew.pojo.Doctor;

import com.android.volley.VolleyError;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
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

public class MyActivities3 extends Fragment implements IParseListener,View.OnClickListener {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Request code for starting UpdateDoctorsBrandDays; onActivityResult reacts only to this code.
     */
    private static final int DOCTOR_SELECTION_CODE = 2987;
    /**
     * Request code passed to ServerResponse by addDoctor and compared in SuccessResponse to
     * recognise that reply.
     */
    public  int ADD_DOCTOR_CODE = 139;
    Spinner activity;
    LinearLayout ll_doctor, ll_pob, ll_patient_screened, ll_patient_detected, ll_pob_calc, add_items;
    SharedPreferences sharedpreferences;
    String mrid,empCode;
    Dialog dialog,dialog1;
    Button btn_submit, add_more;
    EditText patient_screened, patient_detected, e_pts, e_qty, pob_total, drname_manual,specialitysbo;
    TextView pob_total_view,completed,add_doctor;
    /**
     * Form values gathered on the UI thread before a webservice task starts; doInBackground reads
     * these fields when it builds the save_activity POST, so they must be set before execute is
     * called.
     */
    String val_activity, val_drname, val_pob_total, val_qty, val_sku, val_pts, val_date, val_drid,
            val_speciality, val_patient_screened, val_patient_detected,val_specialitysbo;
    Spinner drnameSpinner, spin_sku,speciality;
    ProgressDialog pd;
    /**
     * url_sku and url_pts are parallel arrays: brand name and PTS price share an index. sku_nm and
     * sku_qty are filled at submit from the added order rows only.
     */
    String sku_nm[], sku_qty[], url_sku[], url_pts[];
    /**
     * Every request in this class goes to this single URL; the "request" form field tells the
     * server which operation is meant.
     */
    String domain = "https://brandapp.example/mobilewebservices/myactivities2.php";
    CacheManager cache = null;
    // amount of the first POB row; amounts of the added rows are kept in amt_
    double amt;
    private ArrayAdapter<String> drNameAdpt;
    private String[] drname1, drid, specl;
    private int mYear;
    private int mMonth;
    private int mDay;
    private String mParam1, mParam2;
    /**
     * Set to "yes" only by the menu refresh; the get_activities branch of onPostExecute then shows
     * a "Refreshed" toast. Every other request resets it to "no".
     */
    String refresh = "no";
    private EditText doctorNameEdt;
    private ArrayList<String> activity_ids,activity_names;
    String act_id;
    private  EditText datesbo;
    private String[] town;
    /**
     * Set from the get_doctors reply: 0 gives true, 1 gives false, any other value leaves it
     * unchanged. onClick opens the doctor update screen only while it is true.
     */
    private boolean shouldShowUpdateDoctors;
    LinearLayout ll_doctor_manual;
    /**
     * Rebuilt from each doctors reply; searched by id in onActivityResult and sent as an extra to
     * UpdateDoctorsBrandDays.
     */
    private ArrayList<Doctor> mDoctorsList;
    private String selActName;

    /**
     * Factory that stores both strings in the argument bundle; onCreate reads them back into
     * mParam1 and mParam2.
     */
    public static MyActivities3 newInstance(String param1, String param2) {
        MyActivities3 fragment = new MyActivities3();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so this fragment receives onOptionsItemSelected for the refresh item.
        setHasOptionsMenu(true);
        getActivity().setTitle("Brand Days");

        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the form, reads stored credentials, prepares the row maps, and either fills the
        // spinners from cache or starts a get_activities request. It also wires the date picker,
        // submit, first-row quantity and add-row listeners.
        View view = inflater.inflate(R.layout.fragment_my_activities3, container, false);
        cache = CacheManager.getInstance();
        mDoctorsList = new ArrayList<Doctor>();
        sharedpreferences = getActivity().getSharedPreferences("aspira_credentials", Context.MODE_PRIVATE);
        // mrid is sent as "positioncode" with every request and empCode only with addDoctor; both
        // fall back to an empty string when not stored.
        mrid = sharedpreferences.getString("mrid", "");
        empCode = sharedpreferences.getString("empCode", "");
        dialog = new Dialog(getActivity(), R.style.AlertDialogCustom);
        dialog1 = new Dialog(getActivity(), R.style.AlertDialogCustom);

        btn_submit = (Button) view.findViewById(R.id.btn_submit);
        activity = (Spinner) view.findViewById(R.id.select_activity);

        add_doctor = (TextView)view.findViewById(R.id.add_doctor_id);
        add_doctor.setOnClickListener(this);

        drnameSpinner = (Spinner) view.findViewById(R.id.doctor);
        ll_doctor = (LinearLayout) view.findViewById(R.id.ll_doctor_name);
        ll_pob = (LinearLayout) view.findViewById(R.id.ll_pob);
        ll_patient_screened = (LinearLayout) view.findViewById(R.id.ll_patient_screened);
        ll_patient_detected = (LinearLayout) view.findViewById(R.id.ll_patient_detected);
        ll_pob_calc = (LinearLayout) view.findViewById(R.id.ll_pob_calc);
        pob_total = (EditText) view.findViewById(R.id.pob);
        specialitysbo = (EditText)view.findViewById(R.id.specialitysbo);
        completed = (TextView) view.findViewById(R.id.completed);
        patient_screened = (EditText) view.findViewById(R.id.patient_screened);
        patient_detected = (EditText) view.findViewById(R.id.patient_detected);
        pob_total_view = (TextView) view.findViewById(R.id.pob_total);
        add_items = (LinearLayout) view.findViewById(R.id.add_items);
        spin_sku = (Spinner) view.findViewById(R.id.sku1);
        e_pts = (EditText) view.findViewById(R.id.pts1);
        e_qty = (EditText) view.findViewById(R.id.qty1);
        datesbo = (EditText) view.findViewById(R.id.datesbo);
        add_more = (Button) view.findViewById(R.id.add_more);

        // The al_ lists are scratch copies refilled from the maps before each total or submit; the
        // maps are the source of truth for which added rows still count.
        al_sku = new ArrayList<>();
        al_pts = new ArrayList<>();
        al_qty = new ArrayList<>();
        al_ll = new ArrayList<>();
        al_rm = new ArrayList<>();
        amt_ = new ArrayList<Double>();

        map_sku = new HashMap<>();
        map_pts = new HashMap<>();
        map_qty = new HashMap<>();
        map_ll = new HashMap<>();
        map_rm = new HashMap<>();

        // Opens a date picker preset to today and writes the choice as day-month-year with no zero
        // padding. The month gets +1 because Calendar months start at 0.
        datesbo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                datesbo.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        // Cached path: both spinners are filled from the stored arrays and no request is made
        // here. Otherwise the get_activities branch of onPostExecute fills and caches them.
        if (cache.isActivities2Available("activities2")) {
            // Index 0 holds the display names and index 1 the ids, in parallel, as stored by the
            // get_activities branch; position 0 is the "--Select Activity--" placeholder with id
            // "0".
            final ArrayList<String[]> data2 = cache.getActivities2("activities2");

            if(data2!=null&&data2.size()>0){
                activity.setAdapter(new ArrayAdapter(getActivity(), R.layout.slelct_item1, data2.get(0)));
                activity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        val_activity = data2.get(1)[position];
                        selActName = data2.get(0)[position];
                        if (isNetworkAvailable()) {
                            refresh = "no";
                            new webservice().execute("get_doctors", val_activity);
                        } else {
                            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }

            // Index 0 holds brand names and index 1 PTS prices, parallel by position.
            final ArrayList<String[]> data = cache.getPobMed("pob_med");

            if(data!=null&&data.size()>0){
                // Kept in fields because rows added later by add_more read their adapter and
                // prices from url_sku and url_pts.
                url_sku = data.get(0);
                url_pts = data.get(1);

                spin_sku.setAdapter(new ArrayAdapter(getActivity(), R.layout.slelct_item1, data.get(0)));
                spin_sku.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Copies the chosen brand's price into the first row, recomputes that
                        // row's amount into amt, and adds the amounts already stored in amt_ for
                        // added rows. amt_ is only summed here, not recomputed.
                        e_pts.setText(data.get(1)[position]);
                        al_sku.clear();
                        al_pts.clear();
                        al_qty.clear();
                        Collection ca = map_sku.values();
                        al_sku.addAll(ca);
                        Collection ca1 = map_pts.values();
                        al_pts.addAll(ca1);
                        Collection ca2 = map_qty.values();
                        al_qty.addAll(ca2);

                        double amount_gross = 0.0;
                        amt = 0.0;
                        // When the quantity is blank, amt stays 0, so only the added rows count
                        // toward the total.
                        if (!e_qty.getText().toString().equalsIgnoreCase("") && !e_qty.getText().toString().isEmpty()) {
                            amt = Integer.parseInt(e_qty.getText().toString()) * Double.parseDouble(e_pts.getText().toString());
                        }
                        for (Double d : amt_) {
                            amount_gross = amount_gross + d;
                        }
                        // Rounds to two decimals by scaling to hundredths. Example: qty 3 at price
                        // 0.125 gives 0.375; ×100 = 37.5; Math.round gives 38; 38/100 shows
                        // "0.38".
                        double total = Math.round((amount_gross + amt) * 100);
                        pob_total_view.setText(Double.toString(total / 100));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

            }


        } else {
            if (isNetworkAvailable()) {
                // Both assignments leave refresh as "no", so this initial load shows no
                // "Refreshed" toast.
                refresh = "no";
                new webservice().execute("get_activities");
                refresh = "no";
            } else {
                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            }

        }

        // Hides the keyboard, copies the form into the val_ fields, validates them in a fixed
        // order, and on success starts the save_activity request.
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // getCurrentFocus can return null when nothing has focus; the NullPointerException
                // is swallowed so submitting still goes on.
                if (imm.isActive()) {
                    try {
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    } catch (NullPointerException p) {
                    }
                }

                val_patient_detected = patient_detected.getText().toString();
                val_patient_screened = patient_screened.getText().toString();
                val_date = datesbo.getText().toString();

                // With the calculated POB section shown, the first row's brand, price, quantity
                // and computed total are used. Otherwise the total comes from the manually typed
                // POB field and the first-row values stay as they were.
                if (ll_pob_calc.getVisibility() == View.VISIBLE) {

                    val_sku = spin_sku.getSelectedItem().toString();
                    val_pts = e_pts.getText().toString();
                    val_qty = e_qty.getText().toString();
                    val_pob_total = pob_total_view.getText().toString();
                } else {

                    val_pob_total = pob_total.getText().toString();
                }
                // Checks stop at the first failure, which shows its toast: activity not chosen
                // (empty or placeholder "0"), date, doctor when its section is visible, patient
                // counts when visible, and finally the POB total. val_drname is set only by a
                // doctor spinner selection or by onActivityResult.
                if (TextUtils.isEmpty(val_activity) || val_activity.equalsIgnoreCase("0")) {
                    Toast.makeText(getActivity(), "Please Select Activity", Toast.LENGTH_SHORT).show();
                } else if ((val_date != "") && val_date.isEmpty()) {
                    Toast.makeText(getActivity(), "Please Enter Date", Toast.LENGTH_SHORT).show();
                } else if (ll_doctor.getVisibility() == View.VISIBLE && TextUtils.isEmpty(val_drname)) {
                    Toast.makeText(getActivity(), "Please Select Doctor Name", Toast.LENGTH_SHORT).show();
                } else if (ll_patient_screened.getVisibility() == View.VISIBLE && val_patient_screened.isEmpty()) {
                    Toast.makeText(getActivity(), "Please Enter No Of Patient Screened", Toast.LENGTH_SHORT).show();
                } else if (ll_patient_detected.getVisibility() == View.VISIBLE && val_patient_detected.isEmpty()) {
                    Toast.makeText(getActivity(), "Please Enter No Of Patient Detected", Toast.LENGTH_SHORT).show();
                } else if (val_pob_total.isEmpty()) {
                    Toast.makeText(getActivity(), "Enter POB Total", Toast.LENGTH_SHORT).show();
                }

                else {

                    // Snapshots each still-listed added row: the selected brand name goes to
                    // sku_nm and the typed quantity to sku_qty. Both are filled in the order the
                    // maps yield their values, and doInBackground pairs them by index.
                    if (ll_pob_calc.getVisibility() == View.VISIBLE) {

                        al_sku.clear();
                        al_pts.clear();
                        al_qty.clear();
                        Collection ca = map_sku.values();
                        al_sku.addAll(ca);
                        Collection ca1 = map_pts.values();
                        al_pts.addAll(ca1);
                        Collection ca2 = map_qty.values();
                        al_qty.addAll(ca2);

                        sku_nm = new String[al_sku.size()];
                        sku_qty = new String[al_qty.size()];
                        for (int i = 0; i < al_sku.size(); i++) {
                            sku_nm[i] = al_sku.get(i).getSelectedItem().toString();
                        }
                        for (int i = 0; i < al_qty.size(); i++) {
                            sku_qty[i] = al_qty.get(i).getText().toString();
                        }
                    }


                    // All val_ and sku_ fields are already set at this point, which the background
                    // thread relies on.
                    if (isNetworkAvailable()) {
                        refresh = "no";
                        new webservice().execute("save_activity");
                    } else {
                        Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });

        // Recomputes the total whenever the first-row quantity changes. It uses the price already
        // placed in e_pts by the brand spinner, plus the stored amounts of the added rows.
        e_qty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                al_sku.clear();
                al_pts.clear();
                al_qty.clear();
                Collection c = map_sku.values();
                al_sku.addAll(c);
                Collection c1 = map_pts.values();
                al_pts.addAll(c1);
                Collection c2 = map_qty.values();
                al_qty.addAll(c2);
                double amount_gross = 0.0;
                amt = 0.0;
                // An empty quantity leaves amt at 0. Example: typing "4" with price 2.5 gives amt
                // 10.0; with amt_ holding [6.0], the total shows "16.0".
                if (!s.toString().equalsIgnoreCase("") && !s.toString().isEmpty()) {
                    amt = Integer.parseInt(s.toString()) * Double.parseDouble(e_pts.getText().toString());
                }
                for (Double d : amt_) {
                    amount_gross = amount_gross + d;
                }
                double total = Math.round((amount_gross + amt) * 100);
                pob_total_view.setText(Double.toString(total / 100));

            }
        });

        // Builds one order row (brand spinner, read-only price, numeric quantity, delete icon) and
        // registers each part in its map. All five id counters start at 0 and are bumped together,
        // so a row's views share one key across every map.
        add_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final LinearLayout ll = new LinearLayout(getActivity());
                final Spinner sp = new Spinner(getActivity());
                final EditText ept = new EditText(getActivity());
                final EditText eqt = new EditText(getActivity());
                ImageView rm = new ImageView(getActivity());
                // Fixed pixel sizes, each with weight 1 inside a row whose weightSum is 4.
                LinearLayout.LayoutParams lp_sp = new LinearLayout.LayoutParams(300, 80, 1);
                LinearLayout.LayoutParams lp_ept = new LinearLayout.LayoutParams(200, 80, 1);
                LinearLayout.LayoutParams lp_eqt = new LinearLayout.LayoutParams(200, 80, 1);
                LinearLayout.LayoutParams lp_img = new LinearLayout.LayoutParams(90, 80, 1);

                ll.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
                ll.setOrientation(LinearLayout.HORIZONTAL);
                ll.setPadding(5, 15, 5, 15);
                ll.setWeightSum(4);
                // All views of a row get the same numeric id; the delete handler relies on this to
                // find the row's entries through its own id.
                ll.setId(id_ll);

                lp_sp.setMargins(8, 4, 8, 10);
                sp.setLayoutParams(lp_sp);
                sp.setGravity(Gravity.CENTER);
                sp.setBackgroundResource(R.drawable.borders_iom);
                sp.setId(id_sku);

                lp_ept.setMargins(8, 4, 8, 4);
                ept.setLayoutParams(lp_ept);
                ept.setBackgroundResource(R.drawable.borders_iom);
                ept.setGravity(Gravity.CENTER);
                ept.setPadding(13, 13, 13, 13);
                ept.setTextColor(Color.parseColor("#363636"));
                // The price field is read-only; it is filled only from url_pts when a brand is
                // selected.
                ept.setEnabled(false);
                ept.setId(id_pts);

                lp_eqt.setMargins(8, 4, 0, 4);
                eqt.setLayoutParams(lp_eqt);
                eqt.setBackgroundResource(R.drawable.borders_iom);
                eqt.setGravity(Gravity.CENTER);
                eqt.setPadding(13, 13, 13, 13);
                eqt.setInputType(InputType.TYPE_CLASS_NUMBER);
                eqt.setId(id_qty);

                lp_img.setMargins(8, 4, 8, 0);
                rm.setLayoutParams(lp_img);
                rm.setImageResource(R.drawable.deleteicons);
                rm.setPadding(4, 4, 4, 4);
                rm.setId(id_rm);


                ll.addView(sp);
                ll.addView(ept);
                ll.addView(eqt);
                ll.addView(rm);

                add_items.addView(ll);

                // Registering in the maps is what makes the row count toward totals and get
                // submitted.
                map_ll.put(id_ll, ll);
                map_sku.put(id_sku, sp);
                map_pts.put(id_pts, ept);
                map_qty.put(id_qty, eqt);
                map_rm.put(id_rm, rm);


                // Uses the brand list kept in url_sku, so a row added before any list has loaded
                // has no data to show.
                sp.setAdapter(new ArrayAdapter(getActivity(), R.layout.slelct_item1, url_sku));
                sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // On brand change the new price is written, then amt_ is rebuilt for every
                        // added row from its quantity and price, paired by list index.
                        ept.setText(url_pts[position]);
                        al_sku.clear();
                        al_pts.clear();
                        al_qty.clear();
                        Collection ca = map_sku.values();
                        al_sku.addAll(ca);
                        Collection ca1 = map_pts.values();
                        al_pts.addAll(ca1);
                        Collection ca2 = map_qty.values();
                        al_qty.addAll(ca2);

                        amt_.clear();
                        for (int i = 0; i < al_qty.size(); i++) {

                            // An empty quantity counts as 0. Example: rows with qty "2" at 5.5 and
                            // an empty qty give amt_ = [11.0, 0.0].
                            int qty = 0;
                            if (!al_qty.get(i).getText().toString().isEmpty())
                                qty = Integer.parseInt(al_qty.get(i).getText().toString());
                            amt_.add(qty * Double.parseDouble(al_pts.get(i).getText().toString()));
                        }


                        double amount_gross = 0.0;
                        for (Double d : amt_) {
                            amount_gross = amount_gross + d;
                        }
                        // amt, the first row's amount, is added as last computed by the first-row
                        // listeners; it is not recalculated here.
                        double total = Math.round((amount_gross + amt) * 100);
                        pob_total_view.setText(Double.toString(total / 100));

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                _amt_declare++;

                // Same full recompute as the row's brand listener, run on every quantity edit in
                // this row.
                eqt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        al_sku.clear();
                        al_pts.clear();
                        al_qty.clear();
                        Collection ca = map_sku.values();
                        al_sku.addAll(ca);
                        Collection ca1 = map_pts.values();
                        al_pts.addAll(ca1);
                        Collection ca2 = map_qty.values();
                        al_qty.addAll(ca2);

                        amt_.clear();
                        for (int i = 0; i < al_qty.size(); i++) {

                            int qty = 0;
                            if (!al_qty.get(i).getText().toString().isEmpty())
                                qty = Integer.parseInt(al_qty.get(i).getText().toString());
                            amt_.add(qty * Double.parseDouble(al_pts.get(i).getText().toString()));
                        }


                        double amount_gross = 0.0;
                        for (Double d : amt_) {
                            amount_gross = amount_gross + d;
                        }
                        double total = Math.round((amount_gross + amt) * 100);
                        pob_total_view.setText(Double.toString(total / 100));

                    }
                });

                // Deleting only hides the row (GONE); it stays inside add_items. Removing its keys
                // from the brand, price and quantity maps is what drops it from totals and from
                // submission. map_ll and map_rm keep their entries.
                rm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // v is the delete icon, whose id equals the row key, so map_ll.get finds
                        // the matching row.
                        map_ll.get(v.getId()).setVisibility(View.GONE);
                        map_sku.remove(v.getId());
                        map_pts.remove(v.getId());
                        map_qty.remove(v.getId());

                        al_sku.clear();
                        al_pts.clear();
                        al_qty.clear();
                        double amount_gross = 0.0;

                        amt_.clear();
                        Collection ca = map_sku.values();
                        al_sku.addAll(ca);
                        Collection ca1 = map_pts.values();
                        al_pts.addAll(ca1);
                        Collection ca2 = map_qty.values();
                        al_qty.addAll(ca2);

                        // Recompute over the remaining rows, so the shown total drops by the
                        // deleted row's amount.
                        for (int i = 0; i < al_qty.size(); i++) {
                            int qty = 0;
                            if (!al_qty.get(i).getText().toString().isEmpty())
                                qty = Integer.parseInt(al_qty.get(i).getText().toString());
                            amt_.add(qty * Double.parseDouble(al_pts.get(i).getText().toString()));
                        }

                        for (Double d : amt_) {
                            amount_gross = amount_gross + d;
                        }
                        double total = Math.round((amount_gross + amt) * 100);
                        pob_total_view.setText(Double.toString(total / 100));

                    }
                });
                // Advances every counter together so the next row gets a fresh, shared key.
                id_ll++;
                id_sku++;
                id_pts++;
                id_qty++;
                id_rm++;

            }
        });

        return view;
    }



    /**
     * Handles the doctor picked in UpdateDoctorsBrandDays. It matches on the request code and
     * non-null data only, looks the returned id up in mDoctorsList (the last match wins), then
     * syncs the spinner position and the speciality field.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DOCTOR_SELECTION_CODE && null != data) {
            Bundle bundle = data.getExtras();
            if(bundle!=null){
                String selected_doct_id = bundle.getString("selected_doctor_id");

                Doctor selectedDoctor = null;
                for(Doctor doct : mDoctorsList){
                    if(doct.getDoctId().equalsIgnoreCase(selected_doct_id))
                        selectedDoctor = doct;
                }

                if(selectedDoctor!=null){
                    val_drname = selectedDoctor.getDoctorName();
                    val_drid = selectedDoctor.getDoctId();
                    val_specialitysbo = selectedDoctor.getSpeciality();

                    if(val_drname!=null){
                        // The spinner position is the doctor's index in drid, which lines up with
                        // the adapter built from drname1.
                        int position = Arrays.asList(drid).indexOf(val_drid);
                        drnameSpinner.setSelection(position);
                    }

                    specialitysbo.setText(val_specialitysbo);
                }
            }
        }
    }

    /**
     * Once an activity is chosen, doctors are fetched again every time the fragment resumes, for
     * example on returning from UpdateDoctorsBrandDays.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (val_activity != null) {
            if (isNetworkAvailable()) {
                refresh = "no";
                new webservice().execute("get_doctors", val_activity);
            } else {
                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs one POST per execute. arg0[0] picks "get_activities", "save_activity" or "get_doctors";
     * get_doctors also needs the activity id in arg0[1]. The reply is handled on the UI thread by
     * onPostExecute.
     */
    public class webservice extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // The dialog is stored in the shared field pd, which onPostExecute and ErrorResponse
            // dismiss.
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... arg0) {

            // Stays "" when the request throws or there is no network; onPostExecute then fails to
            // parse it and shows "Sorry try again".
            String responseText = "";
            if (isNetworkAvailable()) {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(domain);

                try {

                    Log.i("url:", domain);
                    // The capacity of 1 is only a starting size; the list grows as parameters are
                    // added.
                    List<NameValuePair> postParam = new ArrayList<NameValuePair>(1);
                    if (arg0[0].equalsIgnoreCase("get_activities")) {
                        postParam.add(new BasicNameValuePair("positioncode", mrid));
                        postParam.add(new BasicNameValuePair("request", "get_activities"));
                    } else if (arg0[0].equalsIgnoreCase("save_activity")) {
                        postParam.add(new BasicNameValuePair("positioncode", mrid));
                        postParam.add(new BasicNameValuePair("activityid", val_activity));
                        postParam.add(new BasicNameValuePair("drnameSpinner",val_drname));
                        postParam.add(new BasicNameValuePair("drid",val_drid));
                        postParam.add(new BasicNameValuePair("speciality", val_specialitysbo));
                        postParam.add(new BasicNameValuePair("patient_screened", val_patient_screened));
                        postParam.add(new BasicNameValuePair("patient_detected", val_patient_detected));
                        postParam.add(new BasicNameValuePair("pobvalue", val_pob_total));
                        postParam.add(new BasicNameValuePair("date", val_date));
                        // The first row is always sent as the first skuname[]/skuqty[] pair, and
                        // added rows follow only when their quantity is non-empty. The [] names
                        // let the server read arrays. Example: the first row plus added rows with
                        // qty "4" and "" send two pairs.
                        postParam.add(new BasicNameValuePair("skuname[]", val_sku));
                        postParam.add(new BasicNameValuePair("skuqty[]", val_qty));
                        if (sku_nm != null) {
                            for (int i = 0; i < sku_nm.length; i++) {
                                // The name loop filters on sku_qty too, so names and quantities
                                // are dropped at the same indices and stay aligned.
                                if (!sku_qty[i].isEmpty())
                                    postParam.add(new BasicNameValuePair("skuname[]", sku_nm[i]));
                            }
                            for (int i = 0; i < sku_qty.length; i++) {
                                if (!sku_qty[i].isEmpty())
                                    postParam.add(new BasicNameValuePair("skuqty[]", sku_qty[i]));
                            }
                        }
                        postParam.add(new BasicNameValuePair("request", "saveactivity"));

                    } else if (arg0[0].equalsIgnoreCase("get_doctors")) {
                        postParam.add(new BasicNameValuePair("positioncode", mrid));
                        postParam.add(new BasicNameValuePair("activityid", arg0[1]));
                        postParam.add(new BasicNameValuePair("request", "get_doctors"));
                        Log.i("get_doctors","positioncode:"+mrid+"  "+"activityid:"+arg0[1]);
                    }
                    // Sends the parameters form-encoded. The reply lines are joined without
                    // separators, which is enough for a single JSON object.
                    UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParam);
                    httpPost.setEntity(formEntity);
                    HttpResponse webResponse = httpClient.execute(httpPost);
                    HttpEntity resEntity = webResponse.getEntity();
                    InputStream is = resEntity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            is));
                    String line = null;

                    while ((line = reader.readLine()) != null) {
                        responseText = responseText + line;
                    }

                    return responseText;

                } catch (Exception e) {

                    e.printStackTrace();
                }

                return responseText;
            } else {
                // doInBackground runs off the UI thread, so the toast is posted to it.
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
         * Expects a JSON object with "responseCode"; on "success" it branches on "Request_type".
         * Any missing key or parse failure ends in the "Sorry try again" toast.
         */
        @Override
        protected void onPostExecute(String s) {

            Log.i("Result:", s);
            pd.dismiss();
            // getActivity is null once the fragment is detached; the reply is then ignored, after
            // pd has already been dismissed.
            if (s != null && getActivity() != null) {
                try {
                    JSONObject resObj = new JSONObject(s);
                    if (resObj.getString("responseCode").equalsIgnoreCase("success")) {

                        if (resObj.getString("Request_type").equalsIgnoreCase("saveactivity")) {


                            // On a successful save, OK replaces this fragment in R.id.frame with
                            // Home.
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(R.drawable.aspira_logo)
                                    .setTitle("Congratulations")
                                    .setMessage("Your first step towards success\n\n" +
                                            "All the best for completing")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();

                                            Home newFragment = new Home();
                                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                            transaction.replace(R.id.frame, newFragment, "fragment_home");
                                            transaction.commit();

                                        }
                                    })
                                    .show();

                        } else if (resObj.getString("Request_type").equalsIgnoreCase("get_doctors")) {

                            // The get_doctors reply must contain "doctors", "specialities" and
                            // "pob_sh" (with "Show" and "Hide"); a missing one throws and no UI
                            // changes after that point.
                            JSONArray doctors = resObj.getJSONArray("doctors");

                            if(mDoctorsList!=null){
                                mDoctorsList.clear();
                            }

                            JSONArray specialities = resObj.getJSONArray("specialities");

                            JSONObject pob_sb = resObj.getJSONObject("pob_sh");
                            // optInt yields 0 when the key is absent, so a reply without it
                            // enables the update-doctors button.
                            if(resObj.optInt("should_show_update_doctors")==0){
                                shouldShowUpdateDoctors = true;
                            }else if(resObj.optInt("should_show_update_doctors")==1){
                                shouldShowUpdateDoctors = false;
                            }

                            String show_ids = pob_sb.getString("Show");
                            String hide_ids = pob_sb.getString("Hide");

                            final String splty[] = new String[specialities.length()];
                            for (int i = 0; i < specialities.length(); i++) {

                                splty[i] = specialities.getString(i);
                            }
                            // "Hide" and "Show" are comma-separated activity ids matched exactly.
                            // Example: "3,7" matches id "7", but "3, 7" does not. An id in neither
                            // list leaves the section visibility as it was.
                            if (Arrays.asList(hide_ids.split(",")).contains(val_activity)) {

                                ll_patient_detected.setVisibility(View.GONE);
                                ll_patient_screened.setVisibility(View.GONE);
                                ll_pob_calc.setVisibility(View.VISIBLE);
                                ll_pob.setVisibility(View.GONE);
                                ll_doctor.setVisibility(View.VISIBLE);
                                specialitysbo.setFocusable(false);
                                specialitysbo.setClickable(false);

                            }
                            if (Arrays.asList(show_ids.split(",")).contains(val_activity)) {

                                ll_pob.setVisibility(View.GONE);
                                ll_doctor.setVisibility(View.VISIBLE);
                                ll_patient_detected.setVisibility(View.VISIBLE);
                                ll_patient_screened.setVisibility(View.VISIBLE);
                                ll_pob_calc.setVisibility(View.VISIBLE);
                                specialitysbo.setFocusable(false);
                                specialitysbo.setClickable(false);
                            }

                            // Four parallel arrays, one entry per doctor. The spinner label is the
                            // name plus three spaces plus the town, while Doctor keeps the plain
                            // name.
                            drname1 = new String[doctors.length()];
                            drid = new String[doctors.length()];
                            specl = new String[doctors.length()];
                            town = new String[doctors.length()];
                            for (int k = 0; k < doctors.length(); k++) {
                                drname1[k] = doctors.getJSONObject(k).getString("Doctor_Name") + "   " + doctors.getJSONObject(k).getString("Town");
                                drid[k] = doctors.getJSONObject(k).getString("Id");
                                specl[k] = doctors.getJSONObject(k).getString("Speciality");
                                town[k] = doctors.getJSONObject(k).getString("Town");

                                Doctor doctor = new Doctor(drid[k],
                                        doctors.getJSONObject(k).getString("Doctor_Name"),
                                        specl[k],
                                        town[k]);
                                mDoctorsList.add(doctor);

                            }

                            // An empty list fires no selection callback, so the previously chosen
                            // doctor is cleared by hand to keep it from being submitted.
                            setDoctorsAdapter(drname1);
                            if (drname1.length == 0) {
                                val_drname = val_drid = val_specialitysbo = null;
                                specialitysbo.setText("");
                            }

                        } else if (resObj.getString("Request_type").equalsIgnoreCase("get_activities")) {
                            // Builds the activity arrays with the placeholder at index 0 and id
                            // "0", caches them with the brand list, and wires both spinners the
                            // same way the cached path in onCreateView does.
                            completed.setVisibility(View.GONE);
                            JSONArray activities = resObj.getJSONArray("activities");
                            final String[] act_name = new String[activities.length() + 1];
                            final String[] act_id = new String[activities.length() + 1];
                            act_name[0] = "--Select Activity--";
                            act_id[0] = "0";
                            for (int j = 0; j < activities.length(); j++) {
                                act_name[j + 1] = activities.getJSONObject(j).getString("Activity_Name");
                                act_id[j + 1] = activities.getJSONObject(j).getString("Id");
                            }

                            ArrayList<String[]> data2 = new ArrayList<>();
                            data2.add(act_name);
                            data2.add(act_id);

                            // Caching here makes the next onCreateView take the cached branch
                            // instead of requesting again.
                            cache.setActivities2("activities2",data2);

                            activity.setAdapter(new ArrayAdapter(getActivity(), R.layout.slelct_item1, act_name));

                            activity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    val_activity = act_id[position];
                                    selActName = act_name[position];
                                    if (isNetworkAvailable()) {
                                        refresh = "no";
                                        new webservice().execute("get_doctors", val_activity);
                                    } else {
                                        Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });

                            // Each entry must have "Brand_Name" and "PTS"; the prices are kept as
                            // strings and parsed only when amounts are computed.
                            JSONArray medicinenames = resObj.getJSONArray("MedicineNames");
                            final String sku[] = new String[medicinenames.length()];
                            final String pts[] = new String[medicinenames.length()];
                            for (int i = 0; i < medicinenames.length(); i++) {
                                JSONObject object = medicinenames.getJSONObject(i);
                                sku[i] = object.getString("Brand_Name");
                                pts[i] = object.getString("PTS");
                            }
                            url_sku = sku;
                            url_pts = pts;

                            ArrayList<String[]> data = new ArrayList<>();
                            data.add(sku);
                            data.add(pts);

                            cache.setPobMed("pob_med", data);

                            spin_sku.setAdapter(new ArrayAdapter(getActivity(), R.layout.slelct_item1, sku));
                            spin_sku.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // Reads url_pts, which was just set to this reply's prices, so
                                    // it matches the adapter's positions.
                                    e_pts.setText(url_pts[position]);

                                    al_sku.clear();
                                    al_pts.clear();
                                    al_qty.clear();
                                    Collection ca = map_sku.values();
                                    al_sku.addAll(ca);
                                    Collection ca1 = map_pts.values();
                                    al_pts.addAll(ca1);
                                    Collection ca2 = map_qty.values();
                                    al_qty.addAll(ca2);

                                    double amount_gross = 0.0;
                                    amt = 0.0;
                                    if (!e_qty.getText().toString().equalsIgnoreCase("") && !e_qty.getText().toString().isEmpty()) {
                                        amt = Integer.parseInt(e_qty.getText().toString()) * Double.parseDouble(e_pts.getText().toString());
                                    }
                                    for (Double d : amt_) {
                                        amount_gross = amount_gross + d;
                                    }
                                    double total = Math.round((amount_gross + amt) * 100);
                                    pob_total_view.setText(Double.toString(total / 100));
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });

                            // refresh becomes "yes" only after the menu refresh calls execute;
                            // this check runs later on the UI thread, so it sees that value.
                            if (refresh.equalsIgnoreCase("yes")) {
                                Toast.makeText(getActivity(), "Refreshed", Toast.LENGTH_SHORT).show();
                            }

                        }

                    } else if (resObj.getString("responseCode").equalsIgnoreCase("no_data")) {
                        // "no_data" gets its own message; any other non-success code is shown as a
                        // failed send.
                        Toast.makeText(getActivity(), "No Data Available", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), "Failed to send", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    Toast.makeText(getActivity(), "Sorry try again ", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Sorry try again ", Toast.LENGTH_LONG).show();
                }

            }

        }
    }

    private ArrayList<LinearLayout> al_ll;
    private ArrayList<Spinner> al_sku;
    private ArrayList<EditText> al_pts;
    private ArrayList<EditText> al_qty;
    private ArrayList<ImageView> al_rm;
    private ArrayList<Double> amt_;
    Map<Integer, LinearLayout> map_ll;
    Map<Integer, Spinner> map_sku;
    Map<Integer, EditText> map_pts;
    Map<Integer, EditText> map_qty;
    Map<Integer, ImageView> map_rm;
    int id_ll = 0;
    int id_sku = 0;
    int id_pts = 0;
    int id_qty = 0;
    int id_rm = 0;
    int _amt_declare = 1;


    /**
     * Sends an add_doctor request through ServerResponse with this fragment as listener and
     * ADD_DOCTOR_CODE as tag. The "added" toast appears right away, before any reply, and the
     * result arrives in SuccessResponse or ErrorResponse.
     */
    public void addDoctor(String name,String speciality,String town){
        HashMap<String,String> params=new HashMap<>();
        params.put("positioncode", mrid);
        params.put("Emp_Code", empCode);
        params.put("request", "add_doctor");
        params.put("doctorName", name);
        params.put("Activity_Id",val_activity);
        params.put("Speciality", speciality);
        params.put("Town",town);

        ServerResponse.serviceRequest(getActivity(), domain, params, "addDoctor", this, ADD_DOCTOR_CODE);
        Toast.makeText(getActivity(),"added",Toast.LENGTH_SHORT).show();
    }


    /**
     * On failure it only dismisses pd if one exists; no message is shown.
     */
    @Override
    public void ErrorResponse(VolleyError error, int requestCode) {
        if (pd != null) {
            pd.dismiss();
        }

    }

    /**
     * For ADD_DOCTOR_CODE on success, it rebuilds the doctor arrays, list and spinner the same way
     * get_doctors does, but leaves section visibility alone. dialog1 is dismissed on either
     * responseCode; a JSONException is only logged.
     */
    @Override
    public void SuccessResponse(String response, int requestCode) {

        if(requestCode==ADD_DOCTOR_CODE){
            try {
                JSONObject jsonObject=new JSONObject(response);
                if(jsonObject.optString("responseCode").equalsIgnoreCase("success"))
                {
                    JSONArray doctors = jsonObject.optJSONArray("doctors");

                    drname1 = new String[doctors.length()];
                    drid = new String[doctors.length()];
                    specl = new String[doctors.length()];
                    town = new String[doctors.length()];

                    if(mDoctorsList!=null){
                        mDoctorsList.clear();
                    }

                    for (int k = 0; k < doctors.length(); k++) {
                        drname1[k] = doctors.getJSONObject(k).getString("Doctor_Name") + "   " + doctors.getJSONObject(k).getString("Town");
                        drid[k] = doctors.getJSONObject(k).getString("Id");
                        specl[k] = doctors.getJSONObject(k).getString("Speciality");
                        town[k] = doctors.getJSONObject(k).getString("Town");

                        Doctor doctor = new Doctor(drid[k],
                                doctors.getJSONObject(k).getString("Doctor_Name"),
                                specl[k],
                                town[k]);
                        mDoctorsList.add(doctor);

                    }
                    setDoctorsAdapter(drname1);
                    Toast.makeText(getActivity(), "doctor added Successfully", Toast.LENGTH_SHORT).show();
                    dialog1.dismiss();
                }
                else {

                    Toast.makeText(getActivity(),"Sorry Unable to serve you now.", Toast.LENGTH_SHORT).show();
                    dialog1.dismiss();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Handles the add-doctor link. It needs a real activity (not empty, not "0"), and opens
     * UpdateDoctorsBrandDays only while shouldShowUpdateDoctors is true; otherwise it shows an
     * alert.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add_doctor_id:
                if(TextUtils.isEmpty(val_activity)||val_activity.equalsIgnoreCase("0")){
                    Utils.showToastMessage(getActivity(),"Please Select Activity");
                }else {
                    if(shouldShowUpdateDoctors) {
                        Intent intent = new Intent(getActivity(), UpdateDoctorsBrandDays.class);
                        intent.putExtra("DOCTORS_LIST", mDoctorsList);
                        intent.putExtra("Activity_Name",selActName);
                        intent.putExtra("ACTIVITY_ID",val_activity);
                        // The result comes back through onActivityResult under
                        // DOCTOR_SELECTION_CODE.
                        startActivityForResult(intent, DOCTOR_SELECTION_CODE);
                    }else {
                        Utils.alertDialog(getActivity(),"You Already Submitted Doctors For this Activity",null);
                    }
                }
                break;
        }
    }


    /**
     * The listener reads the label from newdoctors but the id and speciality from the drid and
     * specl fields. Both callers assign those arrays before calling here, which keeps the indices
     * in step.
     */
    private void setDoctorsAdapter(final String[] newdoctors){
        drNameAdpt = new ArrayAdapter<String>(getActivity(), R.layout.slelct_item1, newdoctors);
        drnameSpinner.setAdapter(drNameAdpt);
        drnameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                val_drname = newdoctors[position];
                val_drid = drid[position];
                val_specialitysbo = specl[position];
                specialitysbo.setText(val_specialitysbo);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Adds no items itself; the refresh item handled below must come from the host's menu.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_refresh) {
            if (isNetworkAvailable()) {
                // Refetches activities and brands even when cached, overwriting the cache in
                // onPostExecute and resetting both spinners.
                new webservice().execute("get_activities");
                refresh = "yes";
            } else {
                Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
