/*
 * Shows a report, for one employee or for the logged-in user, of the doctors covered for a chosen
 * activity between two dates, with counts of doctors done and pending. Arguments from newInstance
 * fill the fields in onCreate, onCreateView wires the views and calls getInitialData, and that
 * call starts the webservice task when the dates and activity are already set. onPostExecute of
 * webservice fills dDetailsList, which backs a CustomAdapter that the search box filters by name.
 * The activity names and ids are fetched once and then held in CacheManager under "activities2".
 * Tapping a doctor sends a separate request through ServerResponse, whose answer comes back
 * through the IParseListener callbacks.
 */
package lorravio.pradeep.aspiranew;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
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

public class SBM_RSM_MyActivitiesContent extends Fragment implements IParseListener{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * When position_code stays empty, the doctors request uses the logged-in user's mrid and
     * designation from preferences instead of these argument values.
     */
    private String position_code="", _designation="";
    String empname,emphq,val_fromdate,val_todate,val_activity;
    String mrid,designation;
    String val_act_name;

    ProgressDialog pd ;
    Dialog dialog ;
    TextView btn_view,txtempname;
    Spinner activity;
    String[] desig;
    String[] position_code1;
    TextView fromdate,todate,no_data;
    private int mYear, mMonth, mDay;
    SharedPreferences sharedpreferences;
    private ListView listview_doc;
    private CustomAdapter mCustomAdapter;
    private ArrayList<Docotor> dDetailsList;
    private EditText searchEdt;
    /**
     * Request code handed to ServerResponse.serviceRequest and matched again in SuccessResponse to
     * recognise the POB reply.
     */
    public static final int GET_DOCT_POB_CODE = 1909;
    public String selDoctorId;
    LinearLayout ll_dr_done,ll_dr_pending;
    TextView dr_done,dr_pending,dr_pending_view;
    /**
     * Endpoint for both webservice requests; the "request" form field tells the server which one
     * is meant.
     */
    String domain = "https://reports.example/mobilewebservices/myactivities2_report.php";

    /**
     * Bundle keys written here must match the ones onCreate reads; from_date and to_date become
     * the initial text of the date views, and activity is the id tested against "0" before any
     * doctors request.
     */
    public static SBM_RSM_MyActivitiesContent newInstance(String positionCode, String desig,String name,String hq,String activity,String mValActivityName,String from_date,String to_date) {
        SBM_RSM_MyActivitiesContent fragment = new SBM_RSM_MyActivitiesContent();
        Bundle args = new Bundle();
        args.putString("position_code",positionCode);
        args.putString("designation",desig);
        args.putString("empname",name);
        args.putString("emphq",hq);
        args.putString("val_activity",activity);
        args.putString("mValActivityName",mValActivityName);
        args.putString("from_date",from_date);
        args.putString("to_date",to_date);
        fragment.setArguments(args);
        return fragment;
    }

    public SBM_RSM_MyActivitiesContent() {
        // Required empty public constructor
    }

    /**
     * Set to "yes" by the refresh menu item so that onPostExecute shows a "Refreshed" toast after
     * a successful reply.
     */
    String refresh = "no";
    CacheManager cache = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            position_code = getArguments().getString("position_code");
            _designation = getArguments().getString("designation");
            empname = getArguments().getString("empname");
            emphq = getArguments().getString("emphq");
            val_fromdate=getArguments().getString("from_date");
            val_todate=getArguments().getString("to_date");
            val_activity=getArguments().getString("val_activity");
            val_act_name=getArguments().getString("mValActivityName");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_sbm__rsm__my_activities_content, container, false);

        // mrid and designation default to empty strings when the preferences hold no login data.
        sharedpreferences = getActivity().getSharedPreferences("aspira_credentials", Context.MODE_PRIVATE);
        mrid =  sharedpreferences.getString("mrid", "");
        designation = sharedpreferences.getString("designation","");
        cache = CacheManager.getInstance();
        dDetailsList = new ArrayList<Docotor>();
        listview_doc = (ListView)rootView.findViewById(R.id.listview_doc);
        no_data = (TextView)rootView.findViewById(R.id.no_data);
        fromdate = (TextView)rootView.findViewById(R.id.fromdate);
        todate = (TextView)rootView.findViewById(R.id.todate);
        btn_view = (TextView)rootView.findViewById(R.id.btn_view);
        activity = (Spinner)rootView.findViewById(R.id.activity);
        searchEdt=(EditText)rootView.findViewById(R.id.searchEdt);
        ll_dr_done = (LinearLayout)rootView.findViewById(R.id.ll_dr_done);
        ll_dr_pending = (LinearLayout)rootView.findViewById(R.id.ll_dr_pending);
        dr_done = (TextView)rootView.findViewById(R.id.dr_done);
        dr_pending = (TextView)rootView.findViewById(R.id.dr_pending);
        dr_pending_view = (TextView)rootView.findViewById(R.id.dr_pending_view);
        txtempname= (TextView)rootView.findViewById(R.id.empname);
        txtempname.setText(empname+"  - "+emphq);
        getActivity().setTitle("MyActivities Reports");
        // Built before any data arrives so the search box always has an adapter to filter;
        // onPostExecute replaces it with a new one over the same list.
        mCustomAdapter = new CustomAdapter(dDetailsList);
        listview_doc.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // getItemAtPosition reads from the adapter's current, possibly filtered, list, so
                // the id belongs to the row the user actually sees.
                selDoctorId = ((Docotor) adapterView.getItemAtPosition(position)).getDoctId();
                if(selDoctorId!=null)
                    getDoctPOBDetails();
            }
        });

        fromdate.setText(val_fromdate);
        todate.setText(val_todate);

        fromdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get Current Date
                final Calendar c = Calendar.getInstance();
                // The picker opens on today's date, not on the date already shown in the field.
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                // monthOfYear is zero-based, so the fifth day with monthOfYear 2
                                // is written as "5-3-" plus the year, with no zero padding.
                                fromdate.setText(dayOfMonth + "-"
                                        + (monthOfYear + 1) + "-" + year);

                            }
                        }, mYear, mMonth, mDay);
                // Dates after today cannot be picked.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });
        todate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Get Current Date
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);


                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                // Same day-month-year format as the from date; no check keeps the
                                // to date after the from date.
                                todate.setText(dayOfMonth + "-"
                                        + (monthOfYear + 1) + "-" + year);

                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });


        btn_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads the views so any dates picked since the fragment opened are the ones
                // sent.
                val_fromdate = fromdate.getText().toString();
                val_todate = todate.getText().toString();

                if(val_fromdate.isEmpty()){
                    Toast.makeText(getActivity(),"Please Select From Date",Toast.LENGTH_SHORT).show();
                } else if(val_todate.isEmpty()){
                    Toast.makeText(getActivity(),"Please Select To Date",Toast.LENGTH_SHORT).show();
                } else  if(val_activity.equalsIgnoreCase("0")){
                    Toast.makeText(getActivity(),"Please Select Activity",Toast.LENGTH_SHORT).show();
                } else if(isNetworkAvailable()){
                    new webservice().execute("get_doctors");
                } else  {
                    Toast.makeText(getActivity(),"No Internet Connection",Toast.LENGTH_SHORT).show();
                }

            }
        });

        // The cached entry holds two parallel arrays, names at index 0 and ids at index 1, built
        // by onPostExecute from the get_activities reply.
        if(cache.isActivities2Available("activities2")){
            final ArrayList<String[]> activityData = cache.getActivities2("activities2");
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.slelct_item1, activityData.get(0));
            activity.setAdapter(adapter);
            if (!TextUtils.isEmpty(val_act_name)) {
                // Restores the activity passed in newInstance by matching its display name against
                // the adapter's items.
                int spinnerPosition = adapter.getPosition(val_act_name);
                activity.setSelection(spinnerPosition);
            }
            activity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // A spinner position indexes the id array directly because both arrays share
                    // the placeholder at index 0.
                    val_activity = activityData.get(1)[position];
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

        } else if(isNetworkAvailable()){
            // With no cached activities they are fetched now, and onPostExecute fills the spinner
            // when the reply arrives.
            refresh = "no";
            new webservice().execute("get_activities");
            refresh = "no";
        } else  {
            Toast.makeText(getActivity(),"No Internet Connection",Toast.LENGTH_SHORT).show();
        }

        // Runs the same checks as the View button, so a fragment opened with dates and an activity
        // already set loads its report straight away.
        getInitialData();
        return rootView;
    }

    /**
     * Asks the server for the product orders booked with the tapped doctor over the dates now
     * shown; the reply goes to SuccessResponse, or to ErrorResponse on failure.
     */
    private void getDoctPOBDetails() {
        if(Utils.checkInternetConnection(getActivity())){
            Utils.showLoadingDialog(getActivity(),"Getting POB Data...",false);
            HashMap<String,String> map = new HashMap<>();
            // Sends the logged-in user's mrid even when the report is for another position_code.
            map.put("positioncode",mrid);
            map.put("doctor_id",selDoctorId);
            map.put("fromdate",fromdate.getText().toString());
            map.put("todate",todate.getText().toString());
            map.put("request","get_pob_wise_report");
            // The loading dialog opened above stays up until SuccessResponse or ErrorResponse
            // hides it.
            ServerResponse.serviceRequest(getActivity(),GET_POB_DETAILS_URL,map,"getpobdata",this,GET_DOCT_POB_CODE);
        }else {
            Utils.showToastMessage(getActivity(),"No Internet Connection");
        }
    }

    private String GET_POB_DETAILS_URL = "https://reports.example/mobilewebservices/myactivities2_report.php";
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so searchEdt already exists; each change of text refilters the
        // list.
        searchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence search_text, int start, int before, int count) {
                // Reads the field at each keystroke, so it always filters whichever adapter
                // onPostExecute set last.
                mCustomAdapter.getFilter().filter(search_text);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void ErrorResponse(VolleyError error, int requestCode) {
        // Only the loading dialog is closed; the user gets no message about the failed POB
        // request.
        Utils.hideLoadingDialog(getActivity());
    }

    @Override
    public void SuccessResponse(String response, int requestCode) {
        Utils.hideLoadingDialog(getActivity());
        // Replies to other request codes are ignored apart from closing the dialog.
        if(requestCode == GET_DOCT_POB_CODE){
            try {
                JSONObject jsonObject = new JSONObject(response);
                // Builds one "Brand_Name:Brand_Qty" line per POB entry, so two entries give a
                // two-line alert.
                if(jsonObject.optString("responseCode").equalsIgnoreCase("success")){
                    StringBuilder message = new StringBuilder();
                    JSONArray pobArray = jsonObject.optJSONArray("pobs");
                    for(int i=0;i<pobArray.length();i++){
                        JSONObject object = pobArray.optJSONObject(i);
                        message.append(object.optString("Brand_Name")+":"+object.optString("Brand_Qty")+"\n");
                    }
                    Utils.alertDialog(getActivity(),message.toString(),null);
                }else {
                    Utils.showToastMessage(getActivity(),"POB details not found");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Counts as online only when there is an active network and it reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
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

        // Refresh fetches the activity list again; onPostExecute then overwrites the cached
        // "activities2" entry and rebuilds the spinner.
        if (id == R.id.action_refresh) {
            if(isNetworkAvailable()){
                new webservice().execute("get_activities");
                // Set after execute is called, yet still seen by onPostExecute, since that runs
                // later on the same UI thread.
                refresh = "yes";
            }else {
                Toast.makeText(getActivity(),"Check Internet Connection",Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts form data to domain on a background thread; params[0] is "get_activities" or
     * "get_doctors" and chooses the fields sent, and onPostExecute picks its branch from the
     * "request" field echoed in the reply.
     */
    public class webservice extends AsyncTask<String, Void, String> {
        String url;

        @Override
        protected void onPreExecute() {
            // The dialog is kept in the fragment field pd so that onPostExecute can dismiss it;
            // each new task replaces it.
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            if(isNetworkAvailable())
                pd.show();
            else
                Toast.makeText(getActivity(),"Check Internet Connection",Toast.LENGTH_SHORT).show();
        }

        @Override
        protected String doInBackground(String... params) {
            String lines = "";
            // Connectivity is checked again here because it may have changed since onPreExecute.
            if(isNetworkAvailable()) {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(domain);


                try {
                    Log.i("url:", domain);
                    // Add your data
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
                            1);

                    // Only the login position code is needed for the activity list.
                    if (params[0].equalsIgnoreCase("get_activities")) {
                        nameValuePairs.add(new BasicNameValuePair("positioncode", mrid));
                        nameValuePairs.add(new BasicNameValuePair("request", "get_activities"));
                    } else if (params[0].equalsIgnoreCase("get_doctors")) {


                        // Empty position_code means the report is for the logged-in user, so the
                        // values saved in preferences are sent.
                        if (position_code.equalsIgnoreCase("")) {
                            nameValuePairs.add(new BasicNameValuePair("positioncode", mrid));
                            nameValuePairs.add(new BasicNameValuePair("empdesg", designation));
                        } else {
                            nameValuePairs.add(new BasicNameValuePair("positioncode", position_code));
                            nameValuePairs.add(new BasicNameValuePair("empdesg", _designation));
                        }
                        nameValuePairs.add(new BasicNameValuePair("fromdate", val_fromdate));
                        nameValuePairs.add(new BasicNameValuePair("todate", val_todate));
                        nameValuePairs.add(new BasicNameValuePair("activityid", val_activity));
                        nameValuePairs.add(new BasicNameValuePair("request", "get_doctors"));
                        Log.i("positioncode ", position_code + " designation: " + _designation + " activityid: " + val_activity + "fromdate: " + val_fromdate + "todate : " + val_todate);
                    }
                    // The pairs are sent URL-encoded as a form body.
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    // Execute HTTP Post Request
                    HttpResponse response = httpclient.execute(httppost);
                    InputStream inputStream = response.getEntity().getContent();

                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String line = "";
                    // Lines are joined with no separator, which is enough for a JSON reply; if the
                    // request throws, lines stays as it was and only the stack trace is printed.
                    while ((line = bufferedReader.readLine()) != null) {
                        lines = lines + line;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }else{
                // A toast must be shown from the UI thread, not from this worker thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(),"Check Internet Connection",Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return lines;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed before parsing, so it closes even when the reply cannot be
            // read.
            pd.dismiss();
            // getActivity() is null once the fragment is detached, and the views below would be
            // unusable then.
            if (result != null && getActivity() != null) {
                Log.i("Result:", result);

                JSONObject mainObject = null;
                try {
                    mainObject = new JSONObject(result);
                    // A JSONException from a missing field or an unreadable body is printed and
                    // leaves the screen unchanged; any other exception shows a "Sorry try again"
                    // toast.
                    String responseCode = mainObject.getString("responseCode");
                    if (responseCode.equalsIgnoreCase("success")) {
                        // The branch is picked from the server's echo of the request, not from
                        // params[0].
                        String req_name = mainObject.getString("request");
                        if (req_name.equalsIgnoreCase("get_activities")) {
                            JSONArray jsonArray = mainObject.getJSONArray("activities");
                            // One extra slot for the placeholder, so three activities from the
                            // server give arrays of length four with "--Select Activity--" and id
                            // "0" first.
                            final String[] activityNames = new String[jsonArray.length() + 1];
                            final String[] activityIds = new String[jsonArray.length() + 1];
                            activityNames[0] = "--Select Activity--";
                            activityIds[0] = "0";
                            for (int i = 0; i < jsonArray.length(); i++) {
                                activityNames[i + 1] = jsonArray.getJSONObject(i).getString("Activity_Name");
                                activityIds[i + 1] = jsonArray.getJSONObject(i).getString("Id");
                            }

                            ArrayList<String[]> activityData = new ArrayList<String[]>();
                            activityData.add(activityNames);
                            activityData.add(activityIds);
                            // Caching lets later visits to onCreateView build the spinner without
                            // another request.
                            cache.setActivities2("activities2", activityData);

                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.slelct_item1, activityNames);
                            activity.setAdapter(adapter);

                            activity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                                    // The listener keeps val_activity in step with the spinner,
                                    // which the View button then checks and sends.
                                    val_activity = activityIds[position];
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                        }
                        if (req_name.equalsIgnoreCase("get_doctors")) {
                            // The field is read as a string and parsed again, which works whether
                            // the server sends the array itself or its JSON text.
                            JSONArray jsonArray = new JSONArray(mainObject.getString("empdetails"));

                            // The list is cleared in place so the new adapter below and the filter
                            // keep pointing at the same list object.
                            if (dDetailsList != null && !dDetailsList.isEmpty())
                                dDetailsList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Docotor docotor = new Docotor();
                                docotor.setDoctId(jsonArray.getJSONObject(i).getString("Id"));
                                docotor.setdName(jsonArray.getJSONObject(i).getString("Doctor_Name"));
                                docotor.setdHq(jsonArray.getJSONObject(i).getString("Town"));
                                docotor.setdPob(jsonArray.getJSONObject(i).getString("POB"));
                                dDetailsList.add(docotor);

                            }
                            // The "done" count is the number of doctors in empdetails.
                            dr_done.setText("No Of Doctors Done : " + jsonArray.length());
                            ll_dr_done.setVisibility(View.VISIBLE);
                            // A new adapter drops any filter left from the previous result; the
                            // search text is not cleared.
                            mCustomAdapter = new CustomAdapter(dDetailsList);
                            listview_doc.setAdapter(mCustomAdapter);

                            no_data.setVisibility(View.GONE);
                            searchEdt.setVisibility(View.VISIBLE);

                            // dr_pending is optional, so optJSONArray is used, and a missing or
                            // empty array hides the pending row.
                            JSONArray dr_pending_array = mainObject.optJSONArray("dr_pending");
                            if(dr_pending_array!=null && dr_pending_array.length()>0){
                                final String[] pendingDoctors = new String[dr_pending_array.length()];
                                final String[] ids = new String[dr_pending_array.length()];
                                final String[] special = new String[dr_pending_array.length()];
                                final String[] hq = new String[dr_pending_array.length()];
                                for (int i = 0; i < dr_pending_array.length(); i++) {
                                    // Each pending entry is shown as "name  - town" in the dialog
                                    // opened from dr_pending_view.
                                    pendingDoctors[i] = dr_pending_array.getJSONObject(i).getString("Doctor_Name") + "  - " + dr_pending_array.getJSONObject(i).getString("Town");
                                    ids[i] = dr_pending_array.getJSONObject(i).getString("Id");
                                    special[i] = dr_pending_array.getJSONObject(i).getString("Speciality");
                                    hq[i] = dr_pending_array.getJSONObject(i).getString("Town");
                                }

                                // The listener captures this reply's array, so a later report
                                // replaces it with its own list.
                                dr_pending_view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        show_doctors(pendingDoctors);
                                    }
                                });
                                ll_dr_pending.setVisibility(View.VISIBLE);
                                dr_pending.setText("No Of Doctors Pending : " + dr_pending_array.length());
                            }else{
                                ll_dr_pending.setVisibility(View.GONE);
                            }
                        }
                        // Only successful replies reach this point, after whichever request branch
                        // ran.
                        if (refresh.equalsIgnoreCase("yes")) {
                            Toast.makeText(getActivity(), "Refreshed", Toast.LENGTH_SHORT).show();
                        }
                    } else if (responseCode.equalsIgnoreCase("nodata")) {
                        // "nodata" empties the list and hides search and both count rows; any
                        // other responseCode leaves the screen unchanged.
                        no_data.setVisibility(View.VISIBLE);
                        searchEdt.setVisibility(View.GONE);
                        listview_doc.setAdapter(null);
                        ll_dr_done.setVisibility(View.GONE);
                        ll_dr_pending.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }catch (Exception e){
                    Toast.makeText(getActivity(), "Sorry try again ",
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    /**
     * Opens a modal list of pending doctors that closes only through its close view, since back
     * and outside taps are turned off by setCancelable(false).
     */
    public void show_doctors(String[] doctors){

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.show_doctors_dialog);
        dialog.setCancelable(false);
        // The animation style is written straight into the window's attributes before the dialog
        // is shown.
        dialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogCustom;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // setLayout sizes the window from the screen, so a 1080 by 1920 pixel display gives a 972
        // by 960 dialog.
        double width = getActivity().getResources().getDisplayMetrics().widthPixels*0.90;
        double height = getActivity().getResources().getDisplayMetrics().heightPixels*0.50;
        dialog.getWindow().setLayout((int)width, (int)height);

        ListView list = (ListView) dialog.findViewById(R.id.listview);
        TextView cancel =(TextView) dialog.findViewById(R.id.close);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Each string fills the built-in text1 view of a simple one-line row.
        ArrayAdapter<String> arrayAdapter= new ArrayAdapter<String>(getActivity(),android.R.layout.simple_list_item_1,android.R.id.text1,doctors);
        list.setAdapter(arrayAdapter);
        dialog.show();
    }


    /**
     * Lists doctors with name, town and POB value, and filters them by name through ValueFilter.
     */
    public class CustomAdapter extends BaseAdapter implements Filterable {

        LayoutInflater inflater = null;
        Context context;
        String[] url_names,url_pobvalue,url_hqname;


        public class Holder {
            TextView names,hqname,pobvalue;
        }

        /**
         * mStringFilterList keeps the full list that filtering searches, while mDoctorsList is
         * what the rows show and becomes the filtered copy after a search.
         */
        private ArrayList<Docotor> mStringFilterList;
        private ArrayList<Docotor> mDoctorsList;
        private ValueFilter valueFilter;



        /**
         * Both references start as the same list object, so until a filter runs, changes made to
         * the caller's list show up in the rows.
         */
        public CustomAdapter(ArrayList<Docotor> mDoctorsList  ) {
            this.mDoctorsList = mDoctorsList;
            this.mStringFilterList = mDoctorsList;
            context = getActivity();
            inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            return mDoctorsList.size();
        }

        @Override
        public Object getItem(int position) {
            return mDoctorsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row positions serve as ids; the doctor id is read from the item itself.
            return position;
        }
        @Override
        public Filter getFilter() {
            // One filter instance is created lazily and reused for every search.
            if(valueFilter==null) {

                valueFilter=new ValueFilter();
            }

            return valueFilter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Holder holder = new Holder();

            // The row view is reused when one is offered, and only the text fields are set again.
            if(convertView!=null){
                holder .names= (TextView)convertView.findViewById(R.id.name);
                holder .hqname= (TextView)convertView.findViewById(R.id.hq_name);
                holder.pobvalue = (TextView)convertView.findViewById(R.id.value);

                holder.names.setText(mDoctorsList.get(position).getdName());
                holder.hqname.setText(mDoctorsList.get(position).getdHq());
                holder.pobvalue.setText(mDoctorsList.get(position).getdPob());
            }else{
               convertView = getActivity().getLayoutInflater().inflate(R.layout.sbo_list_item, parent, false);
                holder .names= (TextView)convertView.findViewById(R.id.name);
                holder .hqname= (TextView)convertView.findViewById(R.id.hq_name);
                holder.pobvalue = (TextView)convertView.findViewById(R.id.value);

                holder.names.setText(mDoctorsList.get(position).getdName());
                holder.hqname.setText(mDoctorsList.get(position).getdHq());
                holder.pobvalue.setText(mDoctorsList.get(position).getdPob());
            }


            return convertView;
        }

        /**
         * Matches doctor names by case-insensitive substring, so "ram" finds "Dr. RAMESH" as well
         * as "Sriram".
         */
        private class ValueFilter extends Filter {

            //Invoked in a worker thread to filter the data according to the constraint.
            @Override
            protected FilterResults performFiltering(final CharSequence constraint) {
                FilterResults results=new FilterResults();
                // An empty or null constraint hands back the full list, which restores every row
                // once the search box is cleared.
                if(constraint != null && constraint.length() > 0) {
                    ArrayList<Docotor> filterList=new ArrayList<Docotor>();
                    for ( int i=0;i<mStringFilterList.size() ; i++) {

                        if((mStringFilterList.get(i).getdName().toUpperCase()).contains(constraint.toString().toUpperCase()))   {
                            // Matches are copied with their id too, so tapping a filtered row can
                            // still request POB details.
                            Docotor item = new Docotor();
                            item.setdName(mStringFilterList.get(i).getdName());
                            item.setdHq(mStringFilterList.get(i).getdHq());
                            item.setdPob(mStringFilterList.get(i).getdPob());
                            item.setDoctId(mStringFilterList.get(i).getDoctId());
                            filterList.add(item);
                        }
                    }
                    results.count=filterList.size();
                    results.values=filterList;
                }else {
                    results.count=mStringFilterList.size();
                    results.values=mStringFilterList;
                }
                return results;
            }



            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread with the worker's result; swapping the shown list and
                // notifying makes the ListView redraw.
                mDoctorsList = (ArrayList<Docotor>) results.values;
                notifyDataSetChanged();
            }

        }



    }


    /**
     * Called once from onCreateView after the date views are filled from the arguments; it applies
     * the same checks in the same order as the View button before starting a doctors request.
     */
    private void getInitialData() {
        val_fromdate = fromdate.getText().toString();
        val_todate = todate.getText().toString();

        if(val_fromdate.isEmpty()){
            Toast.makeText(getActivity(),"Please Select From Date",Toast.LENGTH_SHORT).show();
        } else if(val_todate.isEmpty()){
            Toast.makeText(getActivity(),"Please Select To Date",Toast.LENGTH_SHORT).show();
        } else  if(val_activity.equalsIgnoreCase("0")){
            Toast.makeText(getActivity(),"Please Select Activity",Toast.LENGTH_SHORT).show();
        } else if(isNetworkAvailable()){
            new webservice().execute("get_doctors");
        } else  {
            Toast.makeText(getActivity(),"No Internet Connection",Toast.LENGTH_SHORT).show();
        }
    }
}
