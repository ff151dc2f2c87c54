/*
 * Shows a form where the user picks an activity, a doctor and a date, and enters either a typed
 * POB total or a list of brand rows with PTS and quantity, then posts it to a web service.
 * Activity names and the brand/PTS list come from a get_activities request, or from CacheManager
 * when it already holds them. Choosing an activity sends get_doctors, which fills the doctor
 * spinner. Each brand row's amount is quantity times PTS: the fixed first row's amount lives in
 * _amt and each added row's in amt_, and every listener rewrites pob_total_view as their sum
 * rounded to two decimals. All server calls go through the inner webservice task, which picks the
 * request from its first argument and updates the views in onPostExecute according to the
 * Request_type in the reply.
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

public class MyActivities_for_RSM extends Fragment {

    /**
     * Amount of the fixed first brand row (e_qty times e_pts). Added rows are summed separately in
     * amt_, and the two are added together for the displayed total.
     */
    double _amt;
    private Spinner activity,drname,speciality;
    private LinearLayout ll_speciality,ll_doctor,ll_doctor_manual,ll_pob,ll_pob_calc,ll_patient_detected,ll_patient_screened;
    private EditText drname_manual,pob_total,date,doctorSpeciality,patient_detected,patient_screened;
    TextView pob_total_view,completed;
    Spinner spin_sku;
    /**
     * Brand names and their PTS values, index-aligned. They are set from the get_activities reply
     * or the cache and stay null until then, which keeps add_more from building rows.
     */
    String[] url_sku,url_pts;
    EditText e_pts,e_qty;
    /**
     * Snapshot taken on submit of the added rows' selected brand names and typed quantities.
     * doInBackground reads both arrays at the same index, so each holds one entry per live added
     * row.
     */
    String[] sku_nm,sku_qty;
    LinearLayout add_items;
    private Button add_more,btn_submit;
    private ProgressDialog pd;
    private SharedPreferences sharedpreferences;
    private String mParam1,mParam2,val_activity,
            val_drname,val_speciality,val_doctorSpeciality,val_pob_total,val_sku,val_pts,val_qty,val_patient_screened,val_patient_detected,val_date,val_drid;
    private int mYear,mMonth,mDay;
    String domain="https://webservice.example/mobilewebservices/myactivities_rsm.php",mrid;
    CacheManager cache=null;
    /**
     * Only the refresh menu item sets this to "yes", so the get_activities reply can show a
     * "Refreshed" toast; the other request paths reset it to "no".
     */
    String refresh="no";
    /**
     * Counters used as view ids and map keys for added rows. They start at 0 and advance together,
     * so a row's layout, spinner, pts field, qty field and remove icon all get the same number.
     */
    int id_ll=0,id_sku=0,id_pts=0,id_qty=0,id_rm=0;
    /**
     * Scratch lists rebuilt from the maps' values before each total calculation or submit. Index i
     * of al_pts and al_qty is read together as one row.
     */
    ArrayList<LinearLayout> al_ll;
    ArrayList<Spinner> al_sku;
    ArrayList<EditText> al_pts,al_qty;
    int _amt_declare=1;
    /**
     * Amounts of the added rows, rebuilt from al_qty and al_pts whenever an added row changes or
     * is removed.
     */
    ArrayList<Double> amt_;

    ArrayList<ImageView> al_rm;
    /**
     * Live added rows keyed by their shared id. Removing a row deletes its keys from map_sku,
     * map_pts and map_qty, which drops it from the totals and from the submitted lists.
     */
    Map<Integer,LinearLayout> map_ll;
    Map<Integer, Spinner> map_sku;
    Map<Integer,EditText> map_pts,map_qty;
    Map<Integer,ImageView> map_rm;
    Dialog dialog;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Packs the two values into the argument Bundle, and onCreate reads them back, so they survive
     * the framework recreating the fragment.
     */
    public static MyActivities_for_RSM newInstance(String param1, String param2) {
        MyActivities_for_RSM fragment = new MyActivities_for_RSM();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onOptionsItemSelected receives the refresh item.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_activities_for_rsm, container, false);
        cache=CacheManager.getInstance();
        // mrid is sent as positioncode in every request and falls back to an empty string when
        // nothing is stored under that key.
        sharedpreferences = getActivity().getSharedPreferences("aspira_credentials", Context.MODE_PRIVATE);
        mrid=sharedpreferences.getString("mrid","");

        btn_submit=(Button)view.findViewById(R.id.btn_submit);
        activity=(Spinner)view.findViewById(R.id.select_activity);
        drname=(Spinner)view.findViewById(R.id.doctor);
        speciality=(Spinner)view.findViewById(R.id.speciality);
        ll_speciality=(LinearLayout)view.findViewById(R.id.ll_speciality);
        ll_doctor=(LinearLayout)view.findViewById(R.id.ll_doctor_name);
        ll_doctor_manual=(LinearLayout)view.findViewById(R.id.ll_doctor_name_manual);
        ll_pob=(LinearLayout)view.findViewById(R.id.ll_pob);
        ll_pob_calc=(LinearLayout)view.findViewById(R.id.ll_pob_calc);
        drname_manual=(EditText)view.findViewById(R.id.doctor_manual);
        pob_total=(EditText)view.findViewById(R.id.pob);
        completed=(TextView)view.findViewById(R.id.completed);
        date=(EditText)view.findViewById(R.id.date);
        doctorSpeciality=(EditText)view.findViewById(R.id.doctorSpeciality);
        pob_total_view=(TextView) view.findViewById(R.id.pob_total);
        add_items=(LinearLayout)view.findViewById(R.id.add_items);
        spin_sku=(Spinner)view.findViewById(R.id.sku1);
        e_pts=(EditText)view.findViewById(R.id.pts1);
        e_qty=(EditText)view.findViewById(R.id.qty1);
        add_more=(Button)view.findViewById(R.id.add_more);

        // These start empty. The first row (spin_sku, e_pts, e_qty) is never put in them, only
        // rows built by add_more.
        al_sku=new ArrayList<>();
        al_pts=new ArrayList<>();
        al_qty=new ArrayList<>();
        al_ll=new ArrayList<>();
        al_rm=new ArrayList<>();
        amt_=new ArrayList<>();

        map_sku=new HashMap<>();
        map_pts=new HashMap<>();
        map_qty=new HashMap<>();
        map_ll=new HashMap<>();
        map_rm=new HashMap<>();

        // Both cache entries are written together in the get_activities reply handler. When the
        // activity list is cached, the brand list read below is expected to be cached too, and no
        // request is sent.
        if (cache.isActivities2Available("activities3")) {
            // Element 0 holds the activity names shown in the spinner and element 1 the matching
            // ids, index for index.
            final ArrayList data2=cache.getActivities2("activities3");
            activity.setAdapter(new ArrayAdapter(getActivity(), R.layout.slelct_item1,(Object[])data2.get(0)));
            activity.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Any selection, including the first item the spinner reports after layout,
                    // sends get_doctors for that activity id.
                    val_activity=((String[])data2.get(1))[position];

                    if(isNetworkAvailable()) {
                        refresh="no";
                        new webservice().execute("get_doctors",val_activity);
                    }else{
                        Toast.makeText(getActivity(),"No Internet Connection",Toast.LENGTH_SHORT).show();
                    }

                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            ArrayList data=cache.getPobMed("pob_med");
            url_sku=(String[])data.get(0);
            url_pts=(String[])data.get(1);
            spin_sku.setAdapter(new ArrayAdapter(getActivity(), R.layout.slelct_item1,(Object[])data.get(0)));
            spin_sku.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Fills the first row's PTS from the chosen brand and recomputes only _amt.
                    // amt_ is summed as last computed by the added rows' listeners.
                    e_pts.setText(((String[])data.get(1))[position]);
                    al_sku.clear();
                    al_pts.clear();
                    al_qty.clear();
                    Collection values=map_sku.values();
                    al_sku.addAll(values);
                    values=map_pts.values();
                    al_pts.addAll(values);
                    values=map_qty.values();
                    al_qty.addAll(values);
                    _amt=0.0;

                    // A blank quantity leaves _amt at 0. Example: qty 3 and PTS 12.5 give _amt
                    // 37.5.
                    if(!e_qty.getText().toString().equalsIgnoreCase("") && !e_qty.getText().toString().isEmpty()){
                        _amt=Integer.parseInt(e_qty.getText().toString())*Double.parseDouble(e_pts.getText().toString());
                    }
                    double total=0.0;
                    for(Double d:amt_) {
                        total +=d;
                    }
                    // Rounds to two decimals. A sum of 12.345 becomes 1234.5 after multiplying by
                    // 100, rounds to 1235, and shows as 12.35.
                    pob_total_view.setText(Double.toString((double) Math.round((total+_amt) * 100) / 100));
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

        }else{
            // With no cached list, the get_activities reply fills both the activity spinner and
            // the brand list and also stores them in the cache.
            if(isNetworkAvailable()) {
                refresh="no";
                new webservice().execute("get_activities");
                refresh="no";
            }else{
                Toast.makeText(getActivity(),"No Internet Connection",Toast.LENGTH_SHORT).show();
            }
        }




        date.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Process to get Current Date
                final Calendar c = Calendar.getInstance();
                // The picker opens on today's date each time, not on the date already in the
                // field.
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);

                // Launch Date Picker Dialog
                DatePickerDialog dpd = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
                                // Display Selected date in textbox
                                date.setText(dayOfMonth + "-"
                                        + (monthOfYear + 1) + "-" + year);

                            }
                        }, mYear, mMonth, mDay);
                dpd.show();
            }
        });




        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hides the keyboard before the validation toasts. getCurrentFocus can be null
                // when no view has focus, and the resulting NullPointerException is ignored.
                InputMethodManager imm= (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm .isActive())
                {
                    try {
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }catch(NullPointerException e){

                    }
                }

                val_date=date.getText().toString();
                // Manual doctor entry has no id, so val_drid is blanked. Otherwise val_drname and
                // val_drid keep what the doctor spinner listener last set.
                if(ll_doctor_manual.getVisibility()==View.VISIBLE){
                    val_drname=drname_manual.getText().toString();
                    val_drid="";
                }



                // With brand rows shown, the first row's brand, qty and the computed total are
                // sent. Otherwise the total comes from the typed pob field.
                if(ll_pob_calc.getVisibility()==View.VISIBLE){
                    val_sku=String.valueOf(spin_sku.getSelectedItem());
                    val_pts=e_pts.getText().toString();
                    val_qty=e_qty.getText().toString();
                    val_pob_total=pob_total_view.getText().toString();
                }else{
                    val_pob_total=pob_total.getText().toString();
                }

                // Checks run in order and only the first failure is shown. An activity id of "0"
                // counts as no activity chosen.
                if(val_activity==null || val_activity.equalsIgnoreCase("0")){
                    Toast.makeText(getActivity(),"Please Select Activity",Toast.LENGTH_SHORT).show();
                }else if(ll_doctor.getVisibility()==View.VISIBLE && (val_drname==null || val_drname.isEmpty())){
                    Toast.makeText(getActivity(),"Please Select Doctor Name",Toast.LENGTH_SHORT).show();
                }else if (val_date!="" && val_date.isEmpty()) {
                    Toast.makeText(getActivity(),"Please Enter Date",Toast.LENGTH_SHORT).show();
                }
                else if((val_pob_total.isEmpty() || val_pob_total.equalsIgnoreCase("0.0")) && ll_pob_calc.getVisibility()==View.VISIBLE){
                    Toast.makeText(getActivity(),"Please enter qty for atleast one brand",Toast.LENGTH_SHORT).show();
                }
                else if (val_pob_total.isEmpty()) {
                    Toast.makeText(getActivity(),"Enter POB Total",Toast.LENGTH_SHORT).show();
                } else{
                    if(ll_pob_calc.getVisibility()==View.VISIBLE){
                        // Re-reads the live rows from the maps so that removed rows are left out
                        // of sku_nm and sku_qty.
                        al_sku.clear();
                        al_pts.clear();
                        al_qty.clear();
                        Collection values=map_sku.values();
                        al_sku.addAll(values);
                        values=map_pts.values();
                        al_pts.addAll(values);
                        values=map_qty.values();
                        al_qty.addAll(values);

                        sku_nm=new String[al_sku.size()];
                        sku_qty=new String[al_qty.size()];
                        for(int i=0;i<al_sku.size();i++){
                            sku_nm[i]=al_sku.get(i).getSelectedItem().toString();
                        }
                        for(int j=0;j<al_qty.size();j++){
                            sku_qty[j]=al_qty.get(j).getText().toString();
                        }
                    }
                    // The request parameters are read from the val_ fields and the sku arrays set
                    // above, so these must be filled before this call.
                    if(isNetworkAvailable()) {
                        refresh="no";
                        new webservice().execute("save_activity");
                    }else{
                        Toast.makeText(getActivity(),"No Internet Connection",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });



        e_qty.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Recomputes only _amt for the first row. Added-row amounts in amt_ are reused as last
            // computed.
            @Override
            public void afterTextChanged(final Editable s) {
                al_sku.clear();
                al_pts.clear();
                al_qty.clear();
                Collection values=map_sku.values();
                al_sku.addAll(values);
                values=map_pts.values();
                al_pts.addAll(values);
                values=map_qty.values();
                al_qty.addAll(values);
                _amt=0.0;

                // A blank quantity or blank PTS keeps _amt at 0, so clearing the field drops the
                // first row from the total.
                if(!s.toString().equalsIgnoreCase("") && !s.toString().isEmpty() && !e_pts.getText().toString().isEmpty()){
                    _amt=Integer.parseInt(s.toString())*Double.parseDouble(e_pts.getText().toString());
                }
                double total=0.0;
                for(Double d:amt_) {
                      total +=d;
                }
                pob_total_view.setText(Double.toString((double) Math.round((total+_amt) * 100) / 100));



            }
        });


        add_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the brand list there is nothing to put in the new row's spinner, so no
                // row is added.
                if(url_sku==null) return;
                LinearLayout ll_tmp=new LinearLayout(getActivity());
                final Spinner sp_sku=new Spinner(getActivity());
                final EditText et_pts=new EditText(getActivity());
                EditText et_qty=new EditText(getActivity());
                ImageView rm = new ImageView(getActivity());

                // The widths are only starting values. With weight 1 on each view and weightSum 4
                // on the row, the four views share the row's width.
                LinearLayout.LayoutParams lp_sku = new LinearLayout.LayoutParams(300, 80,1f);
                LinearLayout.LayoutParams lp_pts = new LinearLayout.LayoutParams(200, 80, 1f);
                LinearLayout.LayoutParams lp_qty = new LinearLayout.LayoutParams(200, 80, 1f);
                LinearLayout.LayoutParams lp_rm = new LinearLayout.LayoutParams(90, 80, 1f);

                ll_tmp.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                ll_tmp.setOrientation(LinearLayout.HORIZONTAL);
                ll_tmp.setWeightSum(4f);
                ll_tmp.setId(id_ll);


                lp_sku.setMargins(8, 0, 8, 4);
                sp_sku.setLayoutParams(lp_sku);
                sp_sku.setBackgroundResource(R.drawable.borders_iom);
                sp_sku.setId(id_sku);

                lp_pts.setMargins(8, 4, 8, 4);
                et_pts.setLayoutParams(lp_pts);
                et_pts.setBackgroundResource(R.drawable.borders_iom);
                et_pts.setGravity(Gravity.CENTER);
                et_pts.setPadding(16,16,16,16);
                et_pts.setTextColor(Color.parseColor("#363636"));
                // PTS is display-only; it is set from the brand list when a brand is picked.
                et_pts.setEnabled(false);
                et_pts.setId(id_pts);

                lp_qty.setMargins(8, 4, 0, 4);
                et_qty.setLayoutParams(lp_qty);
                et_qty.setBackgroundResource(R.drawable.borders_iom);
                et_qty.setGravity(Gravity.CENTER);
                et_qty.setPadding(4,4,4,4);
                // The number input type limits the keyboard to digits, so Integer.parseInt in the
                // listeners gets plain numbers.
                et_qty.setInputType(InputType.TYPE_CLASS_NUMBER);
                et_qty.setId(id_qty);

                lp_rm.setMargins(8, 0, 8, 0);
                rm.setLayoutParams(lp_rm);
                rm.setImageResource(R.drawable.deleteicons);
                rm.setPadding(4,4,4,4);
                rm.setId(id_rm);

                ll_tmp.addView(sp_sku);
                ll_tmp.addView(et_pts);
                ll_tmp.addView(et_qty);
                ll_tmp.addView(rm);

                // The row is shown and registered under the current id in every map before the
                // counters advance at the end of this handler.
                add_items.addView(ll_tmp);
                map_ll.put(id_ll,ll_tmp);
                map_sku.put(id_sku,sp_sku);
                map_pts.put(id_pts,et_pts);
                map_qty.put(id_qty,et_qty);
                map_rm.put(id_rm,rm);




                // Setting the adapter makes the spinner report its first brand after layout, so
                // the new row's PTS is filled without user action.
                sp_sku.setAdapter(new ArrayAdapter(getActivity(), R.layout.slelct_item1,url_sku));
                sp_sku.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        et_pts.setText(url_pts[position]);
                        al_sku.clear();
                        al_pts.clear();
                        al_qty.clear();
                        Collection values=map_sku.values();
                        al_sku.addAll(values);
                        values=map_pts.values();
                        al_pts.addAll(values);
                        values=map_qty.values();
                        al_qty.addAll(values);

                        // Rebuilds every added row's amount, with a blank quantity counting as 0.
                        // A row with qty 2 and PTS 10 adds 20, and an empty row adds 0. The first
                        // row's _amt is added on top.
                        amt_.clear();
                        for(int i=0;i<al_qty.size();i++) {
                            int qty=al_qty.get(i).getText().toString().isEmpty()?0:Integer.parseInt((al_qty.get(i).getText().toString()));
                            amt_.add(qty*Double.parseDouble(al_pts.get(i).getText().toString()));
                        }
                        double total=0.0;
                        for(Double d:amt_) {
                            total +=d;
                        }
                        pob_total_view.setText(Double.toString((double) Math.round((total+_amt) * 100) / 100));

                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                _amt_declare++;


                et_qty.addTextChangedListener(new TextWatcher() {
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
                        Collection values=map_sku.values();
                        al_sku.addAll(values);
                        values=map_pts.values();
                        al_pts.addAll(values);
                        values=map_qty.values();
                        al_qty.addAll(values);

                        amt_.clear();
                        for(int i=0;i<al_qty.size();i++) {
                            // Rows with a blank quantity are skipped here instead of adding 0; the
                            // total comes out the same either way.
                            if(!al_qty.get(i).getText().toString().isEmpty()){
                                int qty=al_qty.get(i).getText().toString().isEmpty()?0:Integer.parseInt((al_qty.get(i).getText().toString()));
                                amt_.add(qty*Double.parseDouble(al_pts.get(i).getText().toString()));
                            }

                        }
                        double total=0.0;
                        for(Double d:amt_) {
                            total +=d;
                        }
                        pob_total_view.setText(Double.toString((double) Math.round((total+_amt) * 100) / 100));

                    }
                });



                rm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Row, spinner, pts, qty and remove icon of one row share the same id
                        LinearLayout ll=map_ll.get(v.getId());
                        // The row is only hidden. Dropping its keys from the three maps is what
                        // removes it from the totals and from what submit sends.
                        ll.setVisibility(View.GONE);
                        map_sku.remove(v.getId());
                        map_pts.remove(v.getId());
                        map_qty.remove(v.getId());

                        al_sku.clear();
                        al_pts.clear();
                        al_qty.clear();
                        Collection values=map_sku.values();
                        al_sku.addAll(values);
                        values=map_pts.values();
                        al_pts.addAll(values);
                        values=map_qty.values();
                        al_qty.addAll(values);

                        // Recomputes the remaining rows so the total drops by the removed row's
                        // qty times PTS. Example: rows of 2 × 10 and 3 × 10 with _amt 0 show 50.0,
                        // and removing the first shows 30.0.
                        amt_.clear();
                        for(int i=0;i<al_qty.size();i++) {
                            int qty=al_qty.get(i).getText().toString().isEmpty()?0:Integer.parseInt((al_qty.get(i).getText().toString()));
                            amt_.add(qty*Double.parseDouble(al_pts.get(i).getText().toString()));
                        }
                        double total1=0.0;
                        for(Double d:amt_) {
                            total1 +=d;
                        }
                        pob_total_view.setText(Double.toString((double) Math.round((total1+_amt) * 100) / 100));


                    }
                });

                // Advancing all five counters together keeps each new row's views on one shared
                // id, which the remove handler depends on.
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
     * Returns true only when an active network exists and reports connected; it is checked before
     * starting any request.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager= (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo=connectivityManager.getActiveNetworkInfo();
        return networkInfo!=null && networkInfo.isConnected();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Reloads activities and brands even when they are cached, and the new reply
            // overwrites the cache entries.
            case R.id.action_refresh:

                if(isNetworkAvailable()) {
                    new webservice().execute("get_activities");
                    // This is set after execute but is still seen by the reply, because
                    // onPostExecute runs on the UI thread only after this handler returns.
                    refresh="yes";
                }else{
                    Toast.makeText(getActivity(),"Check Internet Connection",Toast.LENGTH_SHORT).show();
                }

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Runs one request per instance. onPreExecute shows a blocking progress dialog, doInBackground
     * posts the form off the UI thread, and onPostExecute dismisses the dialog and applies the
     * reply to the views.
     */
    public  class webservice extends AsyncTask<String,Void,String>{
        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String result="";
            // Rechecks connectivity on the background thread; the toast has to be posted to the UI
            // thread.
            if(isNetworkAvailable()) {

                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(domain);
                try {
                    Log.i("url:",domain);
                    List<NameValuePair> pairs = new ArrayList<NameValuePair>(1);
                    // params[0] picks the request; get_doctors also needs the activity id in
                    // params[1].
                    if (params[0].equalsIgnoreCase("get_activities")) {
                        pairs.add(new BasicNameValuePair("positioncode", mrid));
                        pairs.add(new BasicNameValuePair("request", "get_activities"));
                    }else if(params[0].equalsIgnoreCase("save_activity")){
                        pairs.add(new BasicNameValuePair("positioncode", mrid));
                        pairs.add(new BasicNameValuePair("activityid", val_activity));
                        pairs.add(new BasicNameValuePair("drname", val_drname));
                        pairs.add(new BasicNameValuePair("drid", val_drid));
                        pairs.add(new BasicNameValuePair("speciality", val_doctorSpeciality));
                        pairs.add(new BasicNameValuePair("date", val_date));
                        pairs.add(new BasicNameValuePair("pobvalue", val_pob_total));
                        // The first row's brand and qty go first. The repeated skuname[] and
                        // skuqty[] keys then carry one value per added row.
                        pairs.add(new BasicNameValuePair("skuname[]", val_sku));
                        pairs.add(new BasicNameValuePair("skuqty[]", val_qty));

                        // Added rows with a blank quantity are skipped in both loops by the same
                        // test at the same index, so names and quantities stay paired. sku_nm
                        // stays null until a submit with brand rows shown.
                        if(sku_nm!=null) {
                            for (int k = 0; k < sku_nm.length; k++) {
                                if (!sku_qty[k].isEmpty()) {
                                    pairs.add(new BasicNameValuePair("skuname[]", sku_nm[k]));
                                }
                            }
                            for (int kk = 0; kk < sku_qty.length; kk++) {
                                if (!sku_qty[kk].isEmpty()) {
                                    pairs.add(new BasicNameValuePair("skuqty[]", sku_qty[kk]));
                                }
                            }

                        }
                        pairs.add(new BasicNameValuePair("request", "saveactivity"));
                    }else if(params[0].equalsIgnoreCase("get_doctors")){
                        pairs.add(new BasicNameValuePair("positioncode", mrid));
                        pairs.add(new BasicNameValuePair("activityid", params[1]));
                        pairs.add(new BasicNameValuePair("request", "get_doctors"));
                        Log.i("get_doctors","positioncode:"+mrid+"  activityid:"+params[1]);
                    }
                    // The whole body is read into one string with line breaks dropped. On any
                    // exception the stack trace is logged and whatever was read so far is
                    // returned.
                    post.setEntity(new UrlEncodedFormEntity(pairs));
                    HttpResponse response = client.execute(post);
                    InputStream in = response.getEntity().getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                    String oneline;
                    while ((oneline = reader.readLine()) != null) {
                        result += oneline;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            // The result is empty when offline or when the request fails before any body is read.
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("Result:",result);
            pd.dismiss();
            // An empty result makes the JSONObject constructor throw, and the catch turns that
            // into a "Sorry try again" toast. getActivity is checked because the fragment may be
            // detached by the time the reply arrives.
            if(result!=null && getActivity()!=null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // responseCode decides between success, "no_data" and failure. On success,
                    // Request_type picks which view update runs.
                    if (jsonObject.getString("responseCode").equalsIgnoreCase("success")) {
                        if (jsonObject.getString("Request_type").equalsIgnoreCase("saveactivity")) {
                            new AlertDialog.Builder(getActivity())
                                    .setIcon(R.drawable.aspira_logo)
                                    .setTitle("Congratulations")
                                    .setMessage("Your first step towards success\n\nAll the best for completing")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // OK returns to the Home fragment in the activity's
                                            // frame container.
                                            Home fragment = new Home();
                                            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                            fragmentTransaction.replace(R.id.frame, fragment, "fragment_home");
                                            fragmentTransaction.commit();
                                        }


                                    }).show();
                        } else if (jsonObject.getString("Request_type").equalsIgnoreCase("get_doctors")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("doctors");
                            JSONArray jSpecl=jsonObject.getJSONArray("specialities");
                            final String[] spec=new String[jSpecl.length()];
                            for(int spc=0;spc<jSpecl.length();spc++)
                                spec[spc]=jSpecl.getString(spc);

                            // An empty doctor list disables the speciality spinner and submit and
                            // clears the doctor spinner. The completed notice shows unless
                            // activity id "0" is selected.
                            if(jsonArray.length()<1){
                                speciality.setEnabled(false);
                                drname.setAdapter(null);
                                ll_pob_calc.setEnabled(false);
                                btn_submit.setEnabled(false);
                                if(!val_activity.equalsIgnoreCase("0")) {
                                    completed.setVisibility(View.VISIBLE);
                                }
                            }else{
                                speciality.setEnabled(true);
                                ll_pob_calc.setEnabled(true);
                                btn_submit.setEnabled(true);
                                completed.setVisibility(View.GONE);
                                // Parallel arrays indexed by spinner position, so a selected
                                // position maps to that doctor's id and speciality.
                                final String[] drname1 = new String[jsonArray.length()];
                                final String[] drid = new String[jsonArray.length()];
                                final String[] specl = new String[jsonArray.length()];
                                final String[] town = new String[jsonArray.length()];


                                for (int i = 0; i < jsonArray.length(); i++){
                                    // The shown text joins name, town and Monthly_Bimonthly, and
                                    // this joined text is what gets sent as drname.
                                    drname1[i] = jsonArray.getJSONObject(i).getString("Doctor_Name") + "  - " + jsonArray.getJSONObject(i).getString("Town")+" "+jsonArray.getJSONObject(i).getString("Monthly_Bimonthly");
                                    drid[i] = jsonArray.getJSONObject(i).getString("Id");
                                    specl[i] = jsonArray.getJSONObject(i).getString("Speciality");
                                    town[i] = jsonArray.getJSONObject(i).getString("Town");

                                }
                                drname.setAdapter(new ArrayAdapter(getActivity(), R.layout.slelct_item1, drname1));
                                drname.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                                        val_drname = drname1[i];
                                        val_drid = drid[i];
                                        val_doctorSpeciality = specl[i];
                                        doctorSpeciality.setText(val_doctorSpeciality);
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {
                                    }
                                });
                            }

                        }else if (jsonObject.getString("Request_type").equalsIgnoreCase("get_activities")) {

                            completed.setVisibility(View.GONE);
                            JSONArray jsonArray = jsonObject.getJSONArray("activities");

                            // Names and ids stay index-aligned, and onCreateView reads the same
                            // two-element list shape back from the cache.
                            final String[] activities = new String[jsonArray.length()];
                            final String[] act_id = new String[jsonArray.length()];
                            for (int i = 0; i < jsonArray.length(); i++) {
                                activities[i] = jsonArray.getJSONObject(i).getString("Activity_Name");
                                act_id[i] = jsonArray.getJSONObject(i).getString("Id");
                            }
                            ArrayList data2=new ArrayList();
                            data2.add(activities);
                            data2.add(act_id);
                            cache.setActivities2("activities3",data2);
                            // Replacing the adapter makes the spinner report its first item again,
                            // which sends get_doctors for that item.
                            activity.setAdapter(new ArrayAdapter(getActivity(), R.layout.slelct_item1,activities));
                            activity.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    val_activity=act_id[position];


                                    if(isNetworkAvailable()) {
                                        refresh="no";
                                        new webservice().execute("get_doctors",val_activity);
                                    }else{
                                        Toast.makeText(getActivity(),"No Internet Connection",Toast.LENGTH_SHORT).show();
                                    }

                                }
                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                }
                            });

                            // Brand names with their PTS for the POB rows
                            JSONArray jsonArray1 = jsonObject.getJSONArray("MedicineNames");
                            final String[] med_names = new String[jsonArray1.length()];
                            final String[] med_pts = new String[jsonArray1.length()];

                            // Brand_Name and PTS at the same index form one brand. PTS must parse
                            // as a double in the amount listeners.
                            for(int k=0;k<jsonArray1.length();k++){
                                JSONObject json_data = jsonArray1.getJSONObject(k);
                                med_names[k] = json_data.getString("Brand_Name");
                                med_pts[k] = json_data.getString("PTS");
                            }

                            // Kept in fields so that rows made later by add_more use the fresh
                            // list.
                            url_sku=med_names;
                            url_pts=med_pts;

                            ArrayList data=new ArrayList();
                            data.add(med_names);
                            data.add(med_pts);
                            cache.setPobMed("pob_med",data);

                            spin_sku.setAdapter(new ArrayAdapter(getActivity(), R.layout.slelct_item1,med_names));
                            spin_sku.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // Same calculation as the cached-branch listener in
                                    // onCreateView, but it reads PTS from url_pts instead of the
                                    // cached array.
                                    e_pts.setText(url_pts[position]);
                                    al_sku.clear();
                                    al_pts.clear();
                                    al_qty.clear();
                                    Collection values=map_sku.values();
                                    al_sku.addAll(values);
                                    values=map_pts.values();
                                    al_pts.addAll(values);
                                    values=map_qty.values();
                                    al_qty.addAll(values);
                                    _amt=0.0;
                                    if(!e_qty.getText().toString().equalsIgnoreCase("") && !e_qty.getText().toString().isEmpty()){
                                        _amt=Integer.parseInt(e_qty.getText().toString())*Double.parseDouble(e_pts.getText().toString());
                                    }
                                    double total=0.0;
                                    for(Double d:amt_) {
                                        total +=d;
                                    }
                                    pob_total_view.setText(Double.toString((double) Math.round((total+_amt) * 100) / 100));


                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                }
                            });



                            // Only the refresh menu item sets "yes", so the initial load shows no
                            // toast.
                            if(refresh.equalsIgnoreCase("yes")){
                                Toast.makeText(getActivity(),"Refreshed",Toast.LENGTH_SHORT).show();
                            }

                        }
                    } else if (jsonObject.getString("responseCode").equalsIgnoreCase("no_data")) {
                        // The server reported nothing to return for this request, so the views are
                        // left unchanged.
                        Toast.makeText(getActivity(), "No Data Available", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), "Failed to send", Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Sorry try again", Toast.LENGTH_LONG).show();
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Sorry try again", Toast.LENGTH_LONG).show();
                }
            }
        }
    }




}
