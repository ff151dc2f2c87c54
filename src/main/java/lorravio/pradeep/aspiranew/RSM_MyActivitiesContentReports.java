/*
 * Shows a manager's activity report for one employee. The user picks a from date, a to date and an
 * activity, and the fragment posts these to a web service, then lists the doctors done and counts
 * those still pending. Arguments from newInstance choose whose report is fetched; without them the
 * logged-in user's id and designation from shared preferences are sent. One AsyncTask, webservice,
 * serves both the activity-list request and the report request, and onPostExecute branches on the
 * "request" field echoed in the JSON reply. The activity names and ids are kept in CacheManager
 * under "activities_rsm", so later visits reuse them unless the refresh menu item reloads them.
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
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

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

public class RSM_MyActivitiesContentReports extends Fragment {
    
    ListView listview;
    TextView no_data;
    
    ProgressDialog pd;
    SharedPreferences sharedpreferences;
    String position_code1[];
    String designation;
    Dialog dialog;
    /**
     * Endpoint for both requests; the "request" form field tells the service which reply to build.
     */
    String domain = "https://service.example/mobilewebservices/myactivities_rsm_report.php";
    String mrid;
    /**
     * Today's date, written each time a date field is tapped and used only as the picker's
     * starting selection.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * The dates are captured when View is tapped and then read by the background task.
     * val_activity comes from the spinner listener and stays null until an activity list has been
     * loaded and an item selected.
     */
    String val_fromdate,val_todate,val_activity;
    CacheManager cache=null;
    /**
     * Set to "yes" by the refresh menu item so that a successful reply shows a "Refreshed" toast;
     * the initial load sets it to "no".
     */
    String  refresh ="no";

   
    Spinner activity;
    TextView fromdate;
    TextView todate,btn_view;
    LinearLayout ll_dr_done,ll_dr_pending;
    TextView dr_done,dr_pending,dr_pending_view;

    String[] desig;
    /**
     * Creates the fragment for the given employee.
     *
     * @param positionCode Position code.
     * @param designation Designation.
     * @param empName Employee name.
     * @param empHq Employee HQ.
     * @return A new instance of this fragment.
     */
    public static RSM_MyActivitiesContentReports newInstance(String positionCode, String designation,String empName,String empHq)
    {
        RSM_MyActivitiesContentReports fragment = new RSM_MyActivitiesContentReports();
        Bundle args = new Bundle();
        args.putString("position_code", positionCode);
        args.putString("designation", designation);
        args.putString("empname", empName);
        args.putString("emphq", empHq);
    
        fragment.setArguments(args);
        return fragment;
    }

    public RSM_MyActivitiesContentReports()
    {
        // Required empty public constructor
    }
    String empname,emphq;
    /**
     * Filled from the arguments in onCreate. When position_code is empty, the report request uses
     * the logged-in user's mrid and designation instead.
     */
    private String position_code="";
    private String _designation="";
    TextView txtempname;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Needed for onOptionsItemSelected to receive the refresh action.
        setHasOptionsMenu(true);
        if (getArguments() != null)
        {
            position_code = getArguments().getString("position_code");
            _designation = getArguments().getString("designation");
            empname = getArguments().getString("empname");
            emphq = getArguments().getString("emphq");
    
        }
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        
        View rootView = inflater.inflate(R.layout.fragment_rsm__my_activities_content_reports,container, false);
        // Values stored under these keys elsewhere; a missing key reads as an empty string.
        sharedpreferences = getActivity().getSharedPreferences("aspira_credentials",Context.MODE_PRIVATE);
        mrid = sharedpreferences.getString("mrid", "");
        designation= sharedpreferences.getString("designation", "");
        
        
        cache = CacheManager.getInstance();
        getActivity().setTitle("MyActivities Reports");
        listview = (ListView) rootView.findViewById(R.id.listview);
        no_data = (TextView) rootView.findViewById(R.id.no_data);
        fromdate = (TextView) rootView.findViewById(R.id.fromdate);
        todate = (TextView) rootView.findViewById(R.id.todate);
        btn_view = (TextView) rootView.findViewById(R.id.btn_view);
        activity = (Spinner) rootView.findViewById(R.id.activity);
        ll_dr_done = (LinearLayout) rootView.findViewById(R.id.ll_dr_done);
        ll_dr_pending = (LinearLayout) rootView.findViewById(R.id.ll_dr_pending);
        dr_done = (TextView) rootView.findViewById(R.id.dr_done);
        dr_pending = (TextView) rootView.findViewById(R.id.dr_pending);
        dr_pending_view = (TextView) rootView.findViewById(R.id.dr_pending_view);
        txtempname = (TextView) rootView.findViewById(R.id.empname);
       
        // Header is the name and headquarters joined by two spaces and a dash, e.g. "A  - B".
        txtempname.setText(empname+"  - "+emphq);
    
        //fromdate
        fromdate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The picker opens on today's date, and setMaxDate below blocks picking a future
                // day.
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dialog=new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                    {
                        
                        // DatePicker months are zero-based, so dayOfMonth 5 and monthOfYear 2 give
                        // text starting "5-3-". Day and month are not zero-padded, and this text
                        // is sent unchanged as fromdateTxt.
                        fromdate.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                    }
                }, mYear, mMonth, mDay);
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                dialog.show();
            }
        });
        
       //todate
        todate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR);
                mMonth = c.get(Calendar.MONTH);
                mDay = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                    {
                        // Same day-month-year text as the from date, sent as todateTxt.
                        todate.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
                        
                    }
                    
                }, mYear, mMonth, mDay);
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                dialog.show();
            }
        });
        
        //view
        btn_view.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Checks run in order and stop at the first failure, so at most one toast shows:
                // from date, then to date, then activity, then connectivity.
                val_fromdate=fromdate.getText().toString();
                val_todate=todate.getText().toString();
                if (val_fromdate.isEmpty())
                {
                    Toast.makeText(getActivity(),"Please Select From Date",Toast.LENGTH_SHORT).show();
                }
                else if (val_todate.isEmpty())
                {
                    Toast.makeText(getActivity(),"Please Select To Date",Toast.LENGTH_SHORT).show();
                }else
                if(val_activity == null || val_activity.equalsIgnoreCase("0"))
                {
                    Toast.makeText(getActivity(),"Please Select Activity",Toast.LENGTH_SHORT).show();
                }
                else if(isNetworkAvailable()) {
                    // The reply is handled by the get_doctors branch of onPostExecute.
                    new webservice().execute("get_doctors");
                }else {
                    Toast.makeText(getActivity(),"No Internet Connection",Toast.LENGTH_SHORT).show();
                }
            }
        });
    
        //activities
        if (cache.isActivities2Available("activities_rsm"))
        {
            // A two-element list: index 0 holds display names and index 1 the ids at the same
            // positions, so a spinner position maps directly to an id.
            final ArrayList<String[]> activityData =cache.getActivities2("activities_rsm");
            activity.setAdapter(new ArrayAdapter(getActivity(), R.layout.slelct_item1,activityData.get(0)));
            activity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes the id array in step with the names array shown in the
                    // spinner.
                    val_activity=activityData.get(1)[position];
                }
    
                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {
                    
                }
            });
        }
        else {
            // With no cached list, fetch it; the reply fills both the spinner and the cache.
            if(isNetworkAvailable()) {
                refresh = "no";
                new webservice().execute("get_activities");
                refresh = "no";
            }else {
                Toast.makeText(getActivity(),"No Internet Connection",Toast.LENGTH_SHORT).show();
            }
        }
    
       
        return rootView;
    }
    private boolean isNetworkAvailable()
    {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected; the server itself
        // is not contacted.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    
    
    @Override
    public void onCreateOptionsMenu(Menu menu,MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
       
        // Refresh reloads only the activity list, replacing the cached copy and the spinner
        // adapter. Setting refresh after execute still works because onPostExecute runs later on
        // the main thread, after this handler returns.
        if (id == R.id.action_refresh)
        {
            if (isNetworkAvailable()) {
                new webservice().execute("get_activities");
                refresh="yes";
            }else {
                Toast.makeText(getActivity(),"Check Internet Connection",Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Each execute call sends one POST. params[0] is "get_activities" or "get_doctors" and decides
     * which form fields go out; the reply is parsed on the main thread in onPostExecute.
     */
    public class webservice extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            // The dialog is created even when offline, so onPostExecute can dismiss pd without a
            // null check.
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            if (isNetworkAvailable()) {
                pd.show();
            }else {
                Toast.makeText(getActivity(),"Check Internet Connection",Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        protected String doInBackground(String... params)
        {
            String data="";
            // Connectivity is checked again on the worker thread. Offline, it returns an empty
            // string, which fails JSON parsing in onPostExecute and is only logged.
            if (isNetworkAvailable())
            {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(domain);
                try {
           
                    Log.i("url:",domain);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                    // The activity list is requested with the logged-in user's id, whichever
                    // employee's report is open.
                    if (params[0].equalsIgnoreCase("get_activities"))
                    {
    
                        nameValuePairs.add(new BasicNameValuePair("positioncode",mrid));
                        nameValuePairs.add(new BasicNameValuePair("request","get_activities"));
                    }
                    else if(params[0].equalsIgnoreCase("get_doctors"))
                    {
                        // An empty position_code means no employee was passed in, so the report is
                        // for the logged-in user.
                        if (position_code.equalsIgnoreCase("")){
                            nameValuePairs.add(new BasicNameValuePair("positioncode", mrid));
                            nameValuePairs.add(new BasicNameValuePair("empdesg", designation));
                        }
                        else {
                            nameValuePairs.add(new BasicNameValuePair("positioncode", position_code));
                            nameValuePairs.add(new BasicNameValuePair("empdesg", _designation));
                        }

                        Log.i("positioncode",""+position_code+" designation:"+_designation+" activityid:"+val_activity);
           
                        nameValuePairs.add(new BasicNameValuePair("fromdateTxt",val_fromdate));
                        nameValuePairs.add(new BasicNameValuePair("todateTxt",val_todate));
                        nameValuePairs.add(new BasicNameValuePair("activityid",val_activity));
                        nameValuePairs.add(new BasicNameValuePair("request","get_doctors"));
                    }
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    HttpEntity httpEntity = httpResponse.getEntity();
                    InputStream inputStream = httpEntity.getContent();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String line="";
                    // Lines are joined without separators, which does not change the JSON. If an
                    // exception occurs, data keeps whatever was read so far, often nothing.
                    while ((line=bufferedReader.readLine())!=null)
                    {
                        data=data+line;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    
                }
                return  data;
            }
            else
            {
                // Toasts must be shown on the main thread, hence runOnUiThread from the background
                // method.
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(getActivity(),"Check Internet Connection",Toast.LENGTH_SHORT).show();
                    }
                });
                return "";
            }
        }
        @Override
        protected void onPostExecute(String result)
        {
            
            // Dismissed before any check so the progress dialog clears even when the reply is
            // empty or the fragment is detached.
            pd.dismiss();
            
            // getActivity() returns null once the fragment is detached; the views are then left
            // untouched.
            if (result!=null && getActivity()!=null)
            {
                Log.i("Result:", result);
                JSONObject json = null;
                try
                {
                    json = new JSONObject(result);
                    // responseCode "success" carries data for the echoed request, "nodata" clears
                    // the report, and any other value changes nothing.
                    if (json.getString("responseCode").equalsIgnoreCase("success"))
                    {
                        String request=json.getString("request");
                        if (request.equalsIgnoreCase("get_activities")) {

                            JSONArray jsonArray = json.getJSONArray("activities");
                            // One slot longer than the reply so index 0 holds the placeholder.
                            // Three activities give arrays of length 4, with ids "0" followed by
                            // the three server ids.
                            final String[] activities = new String[jsonArray.length() + 1];
                            final String[] act_id = new String[jsonArray.length() + 1];
    
                            activities[0] = "--Select Activity--";
                            act_id[0] = "0";
    
                            for (int i = 0; i < jsonArray.length(); i++) {
                                activities[i + 1] = jsonArray.getJSONObject(i).getString("Activity_Name");
                                act_id[i + 1] = jsonArray.getJSONObject(i).getString("Id");
                            }
    
                            ArrayList<String[]> activityData = new ArrayList<String[]>();
    
                            activityData.add(activities);
                            activityData.add(act_id);
    
                            // Cached so that reopening the screen skips the get_activities call in
                            // onCreateView.
                            cache.setActivities2("activities_rsm", activityData);
    
                            // Application of the Array to the Spinner


                            activity.setAdapter(new ArrayAdapter(getActivity(), R.layout.slelct_item1, activities));
                            // Same position-to-id mapping as the cached branch in onCreateView,
                            // using this reply's arrays.
                            activity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    val_activity = act_id[position];
                                }
    
                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
        
                                }
                            });
                        }
                        else if (request.equalsIgnoreCase("get_doctors")){
                            // Reading the field as a string and parsing it accepts empdetails
                            // either as an array or as a string holding one.
                            JSONArray jsonArray = new JSONArray(json.getString("empdetails"));
                            String dr_names[]=new String[jsonArray.length()];
                            String pobvalue[]=new String[jsonArray.length()];
                            String hq_name[]=new String[jsonArray.length()];
                            for (int i=0;i<jsonArray.length();i++){
                                dr_names[i]=jsonArray.getJSONObject(i).getString("Doctor_Name");
                                pobvalue[i] = jsonArray.getJSONObject(i).getString("POB");
                                hq_name[i] = jsonArray.getJSONObject(i).getString("Town");
                            }

                            // The done count is the number of rows in empdetails. Each row
                            // supplies the name, POB and town for one list item.
                            dr_done.setText("No Of Doctors Done : "+jsonArray.length());
                            ll_dr_done.setVisibility(View.VISIBLE);

                            listview.setAdapter(new CustomAdapter(dr_names,pobvalue,hq_name));
                            no_data.setVisibility(View.GONE);

                            // If dr_pending is absent, getJSONArray throws JSONException. The
                            // pending section is then not updated, although the done list above is
                            // already shown.
                            JSONArray pendingArray = json.getJSONArray("dr_pending");
                            final String pending_dr_names[]=new String[pendingArray.length()];
                            final String pending_dr_id[]=new String[pendingArray.length()];
                            final String pending_speciality[]=new String[pendingArray.length()];
                            final String pending_town[]=new String[pendingArray.length()];
                            for (int i=0;i<pendingArray.length();i++){
                                // Dialog entries combine name and town, e.g. "X  - Y"; only these
                                // combined names are passed to show_doctors.
                                pending_dr_names[i]=pendingArray.getJSONObject(i).getString("Doctor_Name")+"  - "+pendingArray.getJSONObject(i).getString("Town");
                                pending_dr_id[i]=pendingArray.getJSONObject(i).getString("Id");
                                pending_speciality[i]=pendingArray.getJSONObject(i).getString("Speciality");
                                pending_town[i]=pendingArray.getJSONObject(i).getString("Town");
                            }
                            // With no pending doctors the whole pending section is hidden,
                            // including its view link.
                            if (pendingArray.length()>0){
                                dr_pending_view.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v) {
                                        show_doctors(pending_dr_names);
                                    }
                                });

                                ll_dr_pending.setVisibility(View.VISIBLE);
                                dr_pending.setText("No Of Doctors Pending : "+pendingArray.length());
                            }
                            else {
                                ll_dr_pending.setVisibility(View.GONE);
                            }
                        }
                        // Applies to either request branch, so a refreshed activity list confirms
                        // with a toast.
                        if (refresh.equalsIgnoreCase("yes")) {
                            Toast.makeText(getActivity(),"Refreshed",Toast.LENGTH_SHORT).show();
                        }
                    }
                    
                    else if(json.getString("responseCode").equalsIgnoreCase("nodata")){
                        // nodata empties the list, hides both count sections and shows the no-data
                        // label instead.
                        no_data.setVisibility(View.VISIBLE);
                        listview.setAdapter(null);
                        ll_dr_done.setVisibility(View.GONE);
                        ll_dr_pending.setVisibility(View.GONE);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                catch (Exception e) {
                    Toast.makeText(getActivity(),"Sorry try again ",Toast.LENGTH_LONG).show();
                }
            }
            
        }
        
    }
    
    
    /**
     * Backs the done list with three parallel arrays indexed by position. All three must have the
     * same length, because getCount reads only the names array.
     */
    public class CustomAdapter extends BaseAdapter
    {  String url_names[];
        String url_pobvalue[];
        String url_hqname[];
        Context context;
        LayoutInflater inflater=null;
        
        public CustomAdapter(String[] doctorNames,String[] pobvalue,String[] hqname)
        {
            url_names=doctorNames;
            url_pobvalue=pobvalue;
            url_hqname=hqname;
            context=getActivity();
            inflater=(LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount()
        {
            return url_names.length;
        }
        
        @Override
        public Object getItem(int position)
        {
            return url_names[position];
        }
        
        
        @Override
        public View getView(int position,View convertView,ViewGroup parent)
        {

		    // Both branches bind the same three fields. They differ only in whether a new row view
		    // is inflated first.
		    final Holder holder = new Holder();
            if (convertView != null)
            {
                holder.names = (TextView) convertView.findViewById(R.id.name);
                holder.hqname = (TextView) convertView.findViewById(R.id.hq_name);
                holder.pobvalue = (TextView) convertView.findViewById(R.id.value);

                holder.names.setText(url_names[position]);
                holder.hqname.setText(url_hqname[position]);
                holder.pobvalue.setText(url_pobvalue[position]);
            } else {
                // attachToRoot is false because ListView attaches row views itself.
                convertView = getActivity().getLayoutInflater().inflate(R.layout.sbo_list_item, parent, false);
                holder.names = (TextView) convertView.findViewById(R.id.name);
                holder.hqname = (TextView) convertView.findViewById(R.id.hq_name);
                holder.pobvalue = (TextView) convertView.findViewById(R.id.value);

                holder.names.setText(url_names[position]);
                holder.hqname.setText(url_hqname[position]);
                holder.pobvalue.setText(url_pobvalue[position]);
            }
            return convertView;
        }
        @Override
        public long getItemId(int position)
        {
            return position;
        }
        public class Holder{
            TextView names,pobvalue,hqname;
        }
    }
    
    /**
     * Shows the pending doctors in a modal dialog. setCancelable(false) blocks the back key and
     * outside taps, so only the close view dismisses it.
     */
    public void show_doctors(String dr_names[])
    {
        
        // Kept in a field so the close listener can dismiss it; each call creates a new dialog.
        dialog= new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.show_doctors_dialog);
        dialog.setCancelable(false);
        ListView doctorsList = (ListView)dialog.findViewById(R.id.listview);
        TextView close = (TextView)dialog.findViewById(R.id.close);

        close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
              
                dialog.dismiss();
            }
        });
        
        // simple_list_item_1 with text1 shows one line per pending entry.
        doctorsList.setAdapter(new ArrayAdapter(getActivity(),android.R.layout.simple_list_item_1,android.R.id.text1,dr_names));
        
        dialog.show();
    }


}
