/*
 * Records an activity for the logged-in user, optionally with an order total built from brand
 * rows, by posting form data to one web service. onCreateView fills the activity and brand
 * spinners from CacheManager when it already holds them, or else starts the inner webservice task
 * with get_activities. Picking an activity starts get_doctors, and the submit button validates the
 * form and starts save_activity. The webservice AsyncTask builds form pairs in doInBackground, and
 * onPostExecute branches on the reply's Request_type to fill spinners, refresh the cache or show a
 * success dialog. Brand rows share state through the map_* maps, the al_* lists rebuilt from them,
 * amt_ and _amt, and every brand or quantity change recomputes the total in pob_total_view.
 */
package lorravio.pradeep.aspiranew;

import android.app.DatePickerDialog;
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
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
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
 * A simple {@link Fragment} subclass.
 */

public class ROI_RSM_MyActivities extends Fragment {
    /**
     * Bundle keys that newInstance writes the two strings under and that onCreate reads them back
     * from.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * doInBackground always posts to this one endpoint and selects the operation with the form
     * field named request.
     */
    String domain = "https://api.example/mobilewebservices/myactivities3.php";

    private Spinner activity,drname,speciality,spin_sku;
    /**
     * Form values collected before a save. val_activity comes from the activity spinner, and
     * val_drname, val_drid and val_doctorSpeciality come from the doctor spinner or the manual
     * name. The submit handler sets the rest, and doInBackground reads them all when building the
     * save_activity request.
     */
    private String val_activity,val_drname,val_drid,val_speciality,val_date,val_pob_total,val_sku,val_pts,val_qty,val_patient_screened,val_patient_detected,val_doctorSpeciality;
    private Button btn_submit;
    private EditText  drname_manual, date, pob_total,e_pts,e_qty,doctorSpeciality;
    private EditText patient_screened, patient_detected;
    /**
     * Submit reads the visibility of ll_doctor, ll_doctor_manual and ll_pob_calc to decide which
     * fields to take and which checks to apply, so these sections act as the form's mode switches.
     */
    private LinearLayout ll_speciality,ll_pob, ll_doctor_manual,ll_doctor,ll_pob_calc,ll_patient_detected,ll_patient_screened;
    private ProgressDialog pd;
    private TextView completed,pob_total_view;
    /**
     * Set to "yes" only by the refresh menu action, so onPostExecute shows "Refreshed" only for
     * that get_activities reply; every other path that starts a task resets it to "no".
     */
    private String refresh = "no";
    /**
     * Taken from the current date on each tap of the date field, so the picker always opens on
     * today rather than on the last chosen date.
     */
    private int mYear, mMonth, mDay;
    /**
     * Obtained in onCreateView. It holds the activity and brand arrays as two-element lists, so
     * later views can skip the get_activities request.
     */
    private CacheManager cache = null;

    //adding sku's for no of brands
    private LinearLayout add_items;
    private Button add_more;
    /**
     * Scratch copies of the maps' values, cleared and refilled before each total or submit. The
     * total loops pair al_qty.get(i) with al_pts.get(i), which relies on map_pts and map_qty
     * holding the same set of row keys.
     */
    private ArrayList<Spinner> al_sku;
    private ArrayList<EditText> al_pts,al_qty;
    private ArrayList<LinearLayout> al_ll;
    private ArrayList<ImageView> al_rm;
    /**
     * Dynamic brand rows keyed by row number. One key maps to the row's layout, brand spinner,
     * price field, quantity field and remove icon, and the same number is the view id of each of
     * those views.
     */
    private Map<Integer,Spinner> map_sku;
    private Map<Integer,EditText> map_pts,map_qty;
    private Map<Integer,LinearLayout> map_ll;
    private Map<Integer,ImageView> map_rm;
    /**
     * All five counters start at 0 and rise together at the end of each add_more click, so they
     * always share one value; the third added row, for instance, uses key and view id 2
     * everywhere.
     */
    private int id_ll=0,id_sku=0,id_pts=0,id_qty=0,id_rm=0;
    /**
     * Brand names and quantities of the dynamic rows, filled by submit only while ll_pob_calc is
     * visible. While sku_nm stays null, doInBackground sends just the first row's brand and
     * quantity.
     */
    private String[] sku_nm,sku_qty;

    //logged in mrid
    private SharedPreferences sharedpreferences;
    /**
     * Read from shared preferences in onCreateView and sent as positioncode with every request.
     */
    private String mrid;
    //POB
    private String[] url_sku,url_pts;
    /**
     * amt_ holds the line amounts of the dynamic rows as last computed by their listeners, and
     * _amt holds the fixed first row's amount, so each total is the sum of amt_ plus _amt.
     */
    private ArrayList<Double> amt_;
    private double _amt;
    private int _amt_declare=1;


    public ROI_RSM_MyActivities() {
        // Required empty public constructor
    }
    /**
     * Puts both strings in the fragment's arguments bundle, which Android keeps when it recreates
     * the fragment; onCreate reads them back.
     */
    public static ROI_RSM_MyActivities newInstance(String param1, String param2) {
        ROI_RSM_MyActivities fragment = new ROI_RSM_MyActivities();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment would not receive onOptionsItemSelected, and the refresh
        // action would not reach this class.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Binds the views, reads the stored id and creates the row collections, then fills the
     * spinners and wires every listener. The only request it may start is get_activities, and only
     * when the cache lacks the activity list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_roi__rsm__my_activities, container, false);

        cache = CacheManager.getInstance();

        //getting logged in details from sharedpreferences
        sharedpreferences = getActivity().getSharedPreferences("aspira_credentials", Context.MODE_PRIVATE);
        // With the empty default, requests carry an empty positioncode when no value is stored
        // under this key.
        mrid = sharedpreferences.getString("mrid", "");

        btn_submit = (Button)view.findViewById(R.id.btn_submit_roi);
        activity = (Spinner)view.findViewById(R.id.select_activity_roi);
        drname = (Spinner)view.findViewById(R.id.doctor_roi);
        speciality = (Spinner)view.findViewById(R.id.speciality_roi);

        ll_speciality = (LinearLayout)view.findViewById(R.id.ll_speciality_roi);
        ll_doctor = (LinearLayout)view.findViewById(R.id.ll_doctor_name_roi);
        ll_doctor_manual = (LinearLayout)view.findViewById(R.id.ll_doctor_name_manual_roi);
        ll_pob = (LinearLayout)view.findViewById(R.id.ll_pob_roi);
        ll_pob_calc = (LinearLayout)view.findViewById(R.id.ll_pob_calc_roi);
        drname_manual = (EditText)view.findViewById(R.id.doctor_manual_roi);

        pob_total = (EditText)view.findViewById(R.id.pob_roi);
        completed = (TextView)view.findViewById(R.id.completed_roi);

        date = (EditText)view.findViewById(R.id.date_roi);
        doctorSpeciality = (EditText)view.findViewById(R.id.doctorSpeciality_roi);

        //POB
        pob_total_view = (TextView) view.findViewById(R.id.pob_total_roi);
        add_items = (LinearLayout) view.findViewById(R.id.add_items_roi);
        spin_sku = (Spinner)view.findViewById(R.id.sku1_roi);
        e_pts = (EditText)view.findViewById(R.id.pts1_roi);
        e_qty = (EditText)view.findViewById(R.id.qty1_roi);
        add_more = (Button) view.findViewById(R.id.add_more_roi);

        // These collections are created anew on every inflation, so the maps start empty and only
        // add_more fills them; the fixed first row is never put in the maps.
        al_sku = new ArrayList<Spinner>();
        al_pts = new ArrayList<EditText>();
        al_qty = new ArrayList<EditText>();
        al_ll = new ArrayList<LinearLayout>();
        al_rm = new ArrayList<ImageView>();
        amt_ = new ArrayList<Double>();

        map_sku = new HashMap<Integer, Spinner>();
        map_pts = new HashMap<Integer, EditText>();
        map_qty = new HashMap<Integer, EditText>();
        map_ll = new HashMap<Integer, LinearLayout>();
        map_rm = new HashMap<Integer, ImageView>();


        // With cached data the spinners are filled at once, with no request. Otherwise
        // get_activities fetches both lists, and onPostExecute fills and caches them. Index 0 of
        // each cached list holds names, and index 1 holds the ids or prices at the same positions.
        if (cache.isActivities3Available("activities3")) {
            ArrayList<String[]> list = cache.getActivities3("activities3");
            final String[] act_nm = list.get(0);
            final String[] act_id = list.get(1);
            activity.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.slelct_item1, act_nm));
            activity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Each pick takes the id at the same position as the shown name and refetches
                    // doctors for it; onPostExecute then rebuilds the doctor spinner.
                    val_activity = act_id[position];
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

            //POB
            ArrayList<String[]> list2 = cache.getPobMed2("pob_med3");
            final String sku_nm[] = list2.get(0);
            final String sku_pts[] = list2.get(1);
            // Kept in fields because add_more builds every new row's adapter from these arrays and
            // reads prices from them by position.
            url_sku = sku_nm;
            url_pts = sku_pts;
            spin_sku.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.slelct_item1, sku_nm));
            spin_sku.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The fixed first row: picking a brand writes its price into e_pts, then _amt
                    // is recomputed from e_qty and added to the last known dynamic-row amounts in
                    // amt_. amt_ itself is not rebuilt here.
                    e_pts.setText(sku_pts[position]);
                    al_sku.clear();
                    al_pts.clear();
                    al_qty.clear();
                    Collection<Spinner> c = map_sku.values();
                    al_sku.addAll(c);
                    Collection<EditText> d = map_pts.values();
                    al_pts.addAll(d);
                    Collection<EditText> e = map_qty.values();
                    al_qty.addAll(e);


                    _amt = 0.0;
                    // An empty quantity leaves _amt at 0. Otherwise the quantity is parsed as an
                    // int and the price as a double, so quantity 3 at price 12.5 gives _amt 37.5.
                    if (!e_qty.getText().toString().equalsIgnoreCase("") && !e_qty.getText().toString().isEmpty()) {
                        _amt = Integer.parseInt(e_qty.getText().toString()) * Double.parseDouble(e_pts.getText().toString());
                    }

                    double out=0.0;
                    for (Double d1: amt_){
                        out+=d1;
                    }
                    out+=_amt;

                    //round off to 2 digit after decimal point....
                    double pob_value=Math.round(out * 100);
                    pob_value=pob_value/100;
                    pob_total_view.setText(Double.toString(pob_value));
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {

            if (isNetworkAvailable()) {
                refresh="no";
                // With no cached data, the get_activities reply fills both spinners and the cache,
                // and the "no" flag keeps the Refreshed toast from showing.
                new webservice().execute("get_activities");
                refresh="no";
            } else {
                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }

        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get Current Date
                final Calendar c = Calendar.getInstance();
                // The date is read fresh on every tap, so the picker never remembers an earlier
                // choice.
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // The picker's month is zero-based and is shifted by one when
                                // written, so the text reads day-month-year with no zero padding:
                                // the fifth day of the third month shows as 5-3 followed by the
                                // year.
                                date.setText(dayOfMonth + "-"
                                        + (monthOfYear + 1) + "-" + year);
                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    try {
                        // getCurrentFocus can return null when no view has focus; the resulting
                        // NullPointerException is swallowed so validation still runs.
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); //hide keyboard
                    } catch (NullPointerException e) {}
                }
                val_date = date.getText().toString();

                // With the manual section shown, the typed name overrides any doctor spinner
                // choice and the id is sent empty; otherwise the values set by the spinner
                // listener stand.
                if(ll_doctor_manual.getVisibility()==View.VISIBLE){
                    val_drname = drname_manual.getText().toString();
                    val_drid="";
                }
                // With brand rows shown, the first row's brand, price and quantity and the
                // computed total are taken; otherwise only the typed total is used.
                if(ll_pob_calc.getVisibility()==View.VISIBLE) {
                    val_sku = String.valueOf(spin_sku.getSelectedItem());
                    val_pts = e_pts.getText().toString();
                    val_qty = e_qty.getText().toString();
                    val_pob_total = pob_total_view.getText().toString();
                }else{
                    val_pob_total=pob_total.getText().toString();
                }
                // No activity id yet, or the id "0", is treated as "nothing chosen". val_activity is
                // set only by the activity spinner's selection callback.
                if (val_activity == null || val_activity.equalsIgnoreCase("0")) {
                    Toast.makeText(getActivity(), "Please Select Activity", Toast.LENGTH_SHORT).show();
                }else if(ll_doctor.getVisibility()==View.VISIBLE && (val_drname == null || val_drname.isEmpty())){
                    Toast.makeText(getActivity(), "Please Select Doctor Name", Toast.LENGTH_SHORT).show();
                }else if(val_date!="" && val_date.isEmpty()){
                    Toast.makeText(getActivity(), "Please Enter Date", Toast.LENGTH_SHORT).show();
                }else if((!val_pob_total.isEmpty() && !val_pob_total.equalsIgnoreCase("0.0")) || ll_pob_calc.getVisibility()!=View.VISIBLE){
                    if(val_pob_total.isEmpty()) {
                        Toast.makeText(getActivity(), "Enter POB Total", Toast.LENGTH_SHORT).show();
                    }else{
                        if(ll_pob_calc.getVisibility()==View.VISIBLE){
                            // Copies every dynamic row still in the maps into parallel arrays by
                            // position. Removed rows have already left the maps, and
                            // doInBackground later drops rows with an empty quantity.
                            al_sku.clear();
                            al_pts.clear();
                            al_qty.clear();
                            Collection<Spinner> b = map_sku.values();
                            al_sku.addAll(b);

                            Collection<EditText> d = map_pts.values();
                            al_pts.addAll(d);

                            Collection<EditText> e = map_qty.values();
                            al_qty.addAll(e);

                            sku_nm = new String[al_sku.size()];
                            sku_qty = new String[al_qty.size()];
                            for (int i = 0; i < al_sku.size(); i++) {
                                sku_nm[i] = al_sku.get(i).getSelectedItem().toString();
                            }
                            for (int i = 0; i < al_qty.size(); i++) {
                                sku_qty[i] = al_qty.get(i).getText().toString();
                            }
                        }
                        // Checked again at submit time, so an offline tap shows a toast instead of
                        // starting a request.
                        if (isNetworkAvailable()) {
                            refresh="no";
                            new webservice().execute("save_activity");
                        } else {
                            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                }else{
                    Toast.makeText(getActivity(), "Please enter qty for atleast one brand", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Applies the same total rule as the first row's brand listener, driven by the typed
        // quantity. The extra price check skips the product while e_pts is still empty. Example:
        // quantity 4 at price 2.5, with amt_ summing 10.0, shows 20.0.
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
                Collection<Spinner> c = map_sku.values();
                al_sku.addAll(c);
                Collection<EditText> d = map_pts.values();
                al_pts.addAll(d);
                Collection<EditText> e = map_qty.values();
                al_qty.addAll(e);

                _amt = 0.0;
                if (!s.toString().equalsIgnoreCase("") && !s.toString().isEmpty() && !e_pts.getText().toString().isEmpty()) {
                    _amt = Integer.parseInt(s.toString()) * Double.parseDouble(e_pts.getText().toString());
                }
                double out=0.0;
                for (Double d1: amt_){
                    out+=d1;
                }
                out+=_amt;

                double pob_value=Math.round(out * 100);
                pob_value=pob_value/100;
                pob_total_view.setText(Double.toString(pob_value));
            }
        });

        add_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // New rows need the brand list, so the button does nothing until brands arrive
                // from the cache or a get_activities reply.
                if (url_sku == null) return;
                final LinearLayout ll_layout = new LinearLayout(getActivity());
                final Spinner spin = new Spinner(getActivity());
                final EditText pts = new EditText(getActivity());
                final EditText qty= new EditText(getActivity());
                final ImageView remove=new ImageView(getActivity());
                // Fixed pixel sizes with weight 1 each under a weight sum of 4, so the four
                // children split any spare width equally.
                LinearLayout.LayoutParams lp_sku = new LinearLayout.LayoutParams(300,80,1);
                LinearLayout.LayoutParams lp_pts = new LinearLayout.LayoutParams(200,80,1);
                LinearLayout.LayoutParams lp_qty = new LinearLayout.LayoutParams(200,80,1);
                LinearLayout.LayoutParams lp_rm = new LinearLayout.LayoutParams(90,80,1);
                LinearLayout.LayoutParams lp_row=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                ll_layout.setLayoutParams(lp_row);
                ll_layout.setOrientation(LinearLayout.HORIZONTAL);
                ll_layout.setWeightSum(4);
                // Each view's id is the current counter value, which is how the remove icon later
                // finds its row's key through v.getId().
                ll_layout.setId(id_ll);
                lp_rm.setMargins(8, 0, 8, 0);
                lp_qty.setMargins(8, 4, 0, 4);
                lp_sku.setMargins(8, 0, 8, 4);
                lp_pts.setMargins(8, 4, 8, 4);
                spin.setLayoutParams(lp_sku);
                spin.setBackgroundResource(R.drawable.borders_iom);
                spin.setId(id_sku);
                pts.setLayoutParams(lp_pts);
                pts.setBackgroundResource(R.drawable.borders_iom);
                pts.setGravity(Gravity.CENTER);
                pts.setPadding(16, 16, 16, 16);
                pts.setTextColor(Color.parseColor("#363636"));
                // The price is display-only and is written solely by this row's spinner listener.
                pts.setEnabled(false);
                pts.setId(id_pts);
                qty.setLayoutParams(lp_qty);
                qty.setBackgroundResource(R.drawable.borders_iom);
                qty.setGravity(Gravity.CENTER);
                qty.setPadding(4, 4, 4, 4);
                // Gives the quantity a numeric keyboard; the total listeners parse this text with
                // Integer.parseInt.
                qty.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
                qty.setId(id_qty);
                remove.setLayoutParams(lp_rm);
                remove.setImageResource(R.drawable.deleteicons);
                remove.setPadding(4, 4, 4, 4);
                remove.setId(id_rm);
                ll_layout.addView(spin);
                ll_layout.addView(pts);
                ll_layout.addView(qty);
                ll_layout.addView(remove);
                // The row is shown under add_items and registered in all five maps under one key
                // before any of its listeners can run.
                add_items.addView(ll_layout);
                map_ll.put(id_ll, ll_layout);
                map_sku.put(id_sku, spin);
                map_pts.put(id_pts, pts);
                map_qty.put(id_qty, qty);
                map_rm.put(id_rm, remove);

                spin.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.slelct_item1, url_sku));
                spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Picking a brand sets this row's price, then amt_ is rebuilt over every
                        // dynamic row as quantity times price, with an empty quantity counting as
                        // 0. Example: rows (2, 50.0) and (empty, 30.0) give amt_ = [100.0, 0.0];
                        // with _amt at 25.0 the total shows 125.0.
                        pts.setText(url_pts[position]);
                        al_sku.clear();
                        al_pts.clear();
                        al_qty.clear();
                        Collection<Spinner> c = map_sku.values();
                        al_sku.addAll(c);
                        Collection<EditText> d = map_pts.values();
                        al_pts.addAll(d);
                        Collection<EditText> e = map_qty.values();
                        al_qty.addAll(e);

                        amt_.clear();
                        for (int i=0;i<al_qty.size();i++){
                            int qty = al_qty.get(i).getText().toString().isEmpty()?0:Integer.parseInt(al_qty.get(i).getText().toString());
                            amt_.add(qty*Double.parseDouble(al_pts.get(i).getText().toString()));
                        }

                        double out=0.0;
                        for (Double d1: amt_){
                            out+=d1;
                        }
                        out+=_amt;
                        //round off to 2 digit after decimal point....
                        double pob_value=Math.round(out * 100);
                        pob_value=pob_value/100;
                        pob_total_view.setText(Double.toString(pob_value));
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                _amt_declare=_amt_declare+1;
                qty.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Does the same rebuild as the row spinner, except that rows with an empty
                        // quantity are left out of amt_ rather than added as 0; the sum comes out
                        // the same.
                        al_sku.clear();
                        al_pts.clear();
                        al_qty.clear();
                        Collection<Spinner> c = map_sku.values();
                        al_sku.addAll(c);
                        Collection<EditText> d = map_pts.values();
                        al_pts.addAll(d);
                        Collection<EditText> e = map_qty.values();
                        al_qty.addAll(e);
                        amt_.clear();
                        for(int i=0;i<al_qty.size();i++){
                            if (!al_qty.get(i).getText().toString().isEmpty()) {
                                int qty = al_qty.get(i).getText().toString().isEmpty()?0:Integer.parseInt(al_qty.get(i).getText().toString());
                                amt_.add(qty*Double.parseDouble(al_pts.get(i).getText().toString()));
                            }
                        }
                        double out=0.0;
                        for (Double d1: amt_){
                            out+=d1;
                        }
                        out+=_amt;
                        //round off to 2 digit after decimal point....
                        double pob_value=Math.round(out * 100);
                        pob_value=pob_value/100;
                        pob_total_view.setText(Double.toString(pob_value));
                    }
                });
                remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The icon's id is the row key. The row is hidden rather than detached,
                        // and it leaves map_sku, map_pts and map_qty, so the totals and submit no
                        // longer see it; map_ll and map_rm keep their entries.
                        map_ll.get(v.getId()).setVisibility(View.GONE);
                        map_sku.remove(v.getId());
                        map_pts.remove(v.getId());
                        map_qty.remove(v.getId());

                        al_sku.clear();
                        al_pts.clear();
                        al_qty.clear();
                        Collection<Spinner> c = map_sku.values();
                        al_sku.addAll(c);
                        Collection<EditText> d = map_pts.values();
                        al_pts.addAll(d);
                        Collection<EditText> e = map_qty.values();
                        al_qty.addAll(e);
                        // Rebuilt over the remaining rows. Removing the row (2, 50.0) from amt_
                        // [100.0, 0.0] leaves [0.0], to which _amt is added.
                        amt_.clear();
                        for (int i=0;i<al_qty.size();i++){
                            int qty = al_qty.get(i).getText().toString().isEmpty()?0:Integer.parseInt(al_qty.get(i).getText().toString());
                            amt_.add(qty*Double.parseDouble(al_pts.get(i).getText().toString()));
                        }

                        double out=0.0;
                        for (Double d1: amt_){
                            out+=d1;
                        }
                        out+=_amt;
                        //round off to 2 digit after decimal point....
                        double pob_value=Math.round(out * 100);
                        pob_value=pob_value/100;
                        pob_total_view.setText(Double.toString(pob_value));
                    }
                });
                // Advanced after the row is built, so the next row gets the next key; keys are
                // never reused, even after a removal.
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
     * Returns true only when an active network exists and reports itself connected;
     * getActiveNetworkInfo returns null when there is no active network.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService
                (Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refetches activities and brands even when they are cached. Setting refresh after execute
        // still comes before onPostExecute, which runs later on the main thread, so the Refreshed
        // toast shows for this reply.
        switch (item.getItemId()){
            case R.id.action_refresh:
                if (isNetworkAvailable()) {
                    new webservice().execute("get_activities");
                    refresh="yes";
                } else {
                    Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_SHORT).show();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Each instance runs one request, chosen by params[0]: get_activities, get_doctors with the
     * activity id in params[1], or save_activity. pd holds the progress dialog of the most
     * recently started task; onPreExecute shows it and onPostExecute dismisses it.
     */
    public class webservice extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Please wait...");
            // The dialog cannot be cancelled, so the user stays blocked until onPostExecute
            // dismisses it.
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String responseText = "";
            // Connectivity is checked again on the worker thread. When offline, the toast is
            // posted to the UI thread, because Toast must be shown from there, and an empty reply
            // is returned.
            if (isNetworkAvailable()) {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(domain);
                try {
                    Log.i("url:", domain);
                    // Add your data
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

                    // Each request sends positioncode and a request name. onPostExecute branches
                    // on the reply's Request_type field, not on which request was sent, so
                    // save_activity goes out as saveactivity and its reply is matched on that
                    // name.
                    if (params[0].equalsIgnoreCase("get_activities")) {
                        nameValuePairs.add(new BasicNameValuePair("positioncode", mrid));
                        nameValuePairs.add(new BasicNameValuePair("request", "get_activities"));

                    } else if (params[0].equalsIgnoreCase("save_activity")) {
                        nameValuePairs.add(new BasicNameValuePair("positioncode", mrid));
                        nameValuePairs.add(new BasicNameValuePair("activityid", val_activity));
                        nameValuePairs.add(new BasicNameValuePair("drname", val_drname));
                        nameValuePairs.add(new BasicNameValuePair("drid", val_drid));
                        nameValuePairs.add(new BasicNameValuePair("speciality", val_doctorSpeciality));
                        nameValuePairs.add(new BasicNameValuePair("date", val_date));
                        nameValuePairs.add(new BasicNameValuePair("pobvalue", val_pob_total));
                        // The first row's brand and quantity go first under the array-style keys,
                        // even when the quantity is empty, followed by each dynamic row that has a
                        // quantity, so names and quantities stay paired by order. Example: first
                        // row (A, 2) and dynamic rows (B, empty) and (C, 5) send skuname[] A, C
                        // and skuqty[] 2, 5.
                        nameValuePairs.add(new BasicNameValuePair("skuname[]", val_sku));
                        nameValuePairs.add(new BasicNameValuePair("skuqty[]", val_qty));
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
                        nameValuePairs.add(new BasicNameValuePair("request", "saveactivity"));

                    }else if(params[0].equalsIgnoreCase("get_doctors")){
                        nameValuePairs.add(new BasicNameValuePair("positioncode", mrid));
                        nameValuePairs.add(new BasicNameValuePair("activityid", params[1]));
                        nameValuePairs.add(new BasicNameValuePair("request", "get_doctors"));
                        Log.i("get_doctors","positioncode:"+mrid+"  activityid:"+params[1]);
                    }

                    // The pairs become a URL-encoded form body in the order they were added, which
                    // keeps repeated keys such as skuname[] in row order.
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    // Execute HTTP Post Request
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    InputStream inputStream = entity.getContent();

                    // The reply is read whole, with line breaks dropped, before it is parsed as
                    // JSON.
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String line = "";
                    while ((line = bufferedReader.readLine()) != null) {
                        responseText = responseText + line;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                });
                return "";
            }
            return responseText;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("Result:", result);
            pd.dismiss();
            // UI work is skipped when the fragment has lost its activity while the request ran.
            if (result != null && getActivity() != null) {
                try {
                    // A failed request leaves an empty or partial string. That string fails to
                    // parse, and the JSONException asks the user to try again. result is never
                    // null here, because doInBackground returns responseText or "".
                    JSONObject jsonResult = new JSONObject(result);
                    // Any responseCode other than success or no_data shows "Failed to send". A
                    // missing responseCode or Request_type throws JSONException, which leads to
                    // the retry toast.
                    if (jsonResult.getString("responseCode").equalsIgnoreCase("success")) {
                        if (jsonResult.getString("Request_type").equalsIgnoreCase("saveactivity")) {
                            // A successful save shows a dialog whose OK button leaves this form.
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(R.drawable.aspira_logo)
                                    .setTitle("Congratulations")
                                    .setMessage("Your first step towards success" + "\n\n" + "All the best for completing")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Home frag = new Home();
                                            // Replaces whatever fills R.id.frame with a new Home
                                            // fragment under the tag fragment_home.
                                            android.support.v4.app.FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                            fragmentTransaction.replace(R.id.frame, frag, "fragment_home");
                                            fragmentTransaction.commit();
                                        }
                                    }).show();
                        }else if(jsonResult.getString("Request_type").equalsIgnoreCase("get_doctors")){
                            // getJSONArray requires both keys, so a get_doctors reply missing
                            // either one throws and shows the retry toast.
                            final JSONArray doctors = jsonResult.getJSONArray("doctors");
                            final JSONArray specialities = jsonResult.getJSONArray("specialities");
                            final String[] specl = new String[specialities.length()];
                            for (int i = 0; i < specialities.length(); i++) {
                                specl[i] = specialities.getString(i);
                            }
                            // With no doctors, the doctor spinner is emptied and the speciality
                            // spinner, the ll_pob_calc layout and the submit button are disabled.
                            // The completed notice shows unless the chosen activity id is "0".
                            if (doctors.length() < 1) {
                                speciality.setEnabled(false);
                                drname.setAdapter(null);
                                ll_pob_calc.setEnabled(false);
                                btn_submit.setEnabled(false);
                                if (!val_activity.equalsIgnoreCase("0")) {
                                    completed.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // A non-empty list re-enables what the empty case disabled and
                                // hides the completed notice.
                                speciality.setEnabled(true);
                                ll_pob_calc.setEnabled(true);
                                btn_submit.setEnabled(true);
                                completed.setVisibility(View.GONE);
                                final String[] dr_names = new String[doctors.length()];
                                final String[] dr_ids = new String[doctors.length()];
                                final String[] dr_specl = new String[doctors.length()];
                                final String[] town = new String[doctors.length()];
                                for (int i = 0; i < doctors.length(); i++) {
                                    // The label joins Doctor_Name, Town and Monthly_Bimonthly.
                                    // optString gives an empty string for a missing Town or
                                    // Monthly_Bimonthly, while getString for Id, Speciality and
                                    // Town throws. This whole label becomes val_drname and is sent
                                    // as drname.
                                    dr_names[i] = doctors.getJSONObject(i).getString("Doctor_Name") + "  - " +
                                            doctors.getJSONObject(i).optString("Town") + " " + doctors.getJSONObject(i).optString("Monthly_Bimonthly");
                                    dr_ids[i] = doctors.getJSONObject(i).getString("Id");
                                    dr_specl[i]=doctors.getJSONObject(i).getString("Speciality");
                                    town[i]=doctors.getJSONObject(i).getString("Town");
                                }

                                drname.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.slelct_item1, dr_names));
                                drname.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        // Positions in the four arrays match the spinner's, so
                                        // each pick sets name, id and speciality together and
                                        // shows the speciality in its field.
                                        val_drname =dr_names[position];
                                        val_drid=dr_ids[position];
                                        val_doctorSpeciality=dr_specl[position];
                                        doctorSpeciality.setText(val_doctorSpeciality);
                                    }
                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {
                                    }
                                });
                            }
                        }else if (jsonResult.getString("Request_type").equalsIgnoreCase("get_activities")) {
                            // Hides the completed notice, reads activities and brands, caches
                            // both, and rebinds the activity and first-row brand spinners the same
                            // way onCreateView does from the cache.
                            completed.setVisibility(View.GONE);
                            final JSONArray activities = jsonResult.getJSONArray("activities");
                            final String[] act_nm = new String[activities.length()];
                            final String[] act_id = new String[activities.length()];
                            for (int i = 0; i < activities.length(); i++) {
                                act_nm[i] = activities.getJSONObject(i).getString("Activity_Name");
                                act_id[i] = activities.getJSONObject(i).getString("Id");
                            }
                            ArrayList<String[]> list = new ArrayList<String[]>();
                            list.add(act_nm);
                            list.add(act_id);
                            // Stored as names then ids, the order in which onCreateView reads them
                            // back from list indexes 0 and 1.
                            cache.setActivities3("activities3", list);

                            activity.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.slelct_item1, act_nm));
                            activity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    val_activity = act_id[position];
                                    if (isNetworkAvailable()) {
                                        refresh="no";
                                        new webservice().execute("get_doctors", val_activity);
                                    } else {
                                        Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });

                            // Brand names and prices at matching positions; PTS is kept as text
                            // and parsed only when a total is computed.
                            JSONArray medicines = jsonResult.getJSONArray("MedicineNames");
                            final String[] sku_nm = new String[medicines.length()];
                            final String[] sku_pts = new String[medicines.length()];
                            for (int i = 0; i < medicines.length(); i++) {
                                JSONObject medicine = medicines.getJSONObject(i);
                                sku_nm[i] = medicine.getString("Brand_Name");
                                sku_pts[i] = medicine.getString("PTS");
                            }
                            // add_more reads these fields when building each new row's adapter,
                            // and every row's spinner listener reads url_pts when a brand is
                            // picked.
                            url_sku = sku_nm;
                            url_pts = sku_pts;
                            ArrayList<String[]> list2 = new ArrayList<String[]>();
                            list2.add(sku_nm);
                            list2.add(sku_pts);
                            cache.setPobMed2("pob_med3", list2);

                            // The first-row listener repeats the one in onCreateView, but works
                            // over the arrays from this reply.
                            spin_sku.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.slelct_item1, sku_nm));
                            spin_sku.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    e_pts.setText(sku_pts[position]);
                                    al_sku.clear();
                                    al_pts.clear();
                                    al_qty.clear();
                                    Collection<Spinner> c = map_sku.values();
                                    al_sku.addAll(c);
                                    Collection<EditText> d = map_pts.values();
                                    al_pts.addAll(d);
                                    Collection<EditText> e = map_qty.values();
                                    al_qty.addAll(e);

                                    _amt = 0.0;
                                    if (!e_qty.getText().toString().equalsIgnoreCase("") && !e_qty.getText().toString().isEmpty()) {
                                        _amt = Integer.parseInt(e_qty.getText().toString()) * Double.parseDouble(e_pts.getText().toString());
                                    }

                                    double out=0.0;
                                    for (Double d1: amt_){
                                        out+=d1;
                                    }
                                    out+=_amt;
                                    //round off to 2 digit after decimal point....
                                    double pob_value=Math.round(out * 100);
                                    pob_value=pob_value/100;
                                    pob_total_view.setText(Double.toString(pob_value));
                                }
                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });

                            // Only the refresh menu action sets the flag to "yes", so this toast
                            // confirms a user-requested reload.
                            if(refresh.equalsIgnoreCase("yes")){
                                Toast.makeText(getActivity(), "Refreshed", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (jsonResult.getString("responseCode").equalsIgnoreCase("no_data")) {

                        // A no_data reply shows the same notice whatever request was sent.
                        Toast.makeText(getActivity(), "No Data Available", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), "Failed to send", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    Toast.makeText(getActivity(), "Sorry try again ", Toast.LENGTH_LONG).show();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Toast.makeText(getActivity(), "Sorry try again ", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
