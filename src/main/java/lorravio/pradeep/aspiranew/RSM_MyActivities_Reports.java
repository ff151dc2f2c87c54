/*
 * Loads and shows the employees under a position code, and lets the user drill down through them.
 * onCreate reads the position code, designation, name and headquarters from the arguments, and
 * onCreateView fills the header from them or from the "aspira_credentials" preferences before
 * starting the webservice task. That task posts the position code, a get_employees request and the
 * stored designation, then parses the JSON reply into four parallel arrays kept on the fragment.
 * CustomAdapter shows names, designations and headquarters, and a tap uses the same row index into
 * those arrays to open either a content report or another instance of this fragment one level
 * down. The refresh menu item reruns the task and sets a flag so the reply can confirm it with a
 * toast.
 */
package lorravio.pradeep.aspiranew;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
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

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link RSM_MyActivities_Reports#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RSM_MyActivities_Reports extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private int mYear, mMonth, mDay;

    TextView fromdate,todate;

    SharedPreferences sharedpreferences;


    ListView listview;
    TextView no_data, btn_view, txt_name;
    ProgressDialog pd;

    /**
     * Endpoint posted to by webservice at every level of the drill-down; only the posted
     * parameters differ between levels.
     */
    String domain = "https://backend.example/app/mobilewebservices/myactivities_rsm_report.php";
    /**
     * position_code, desig, empnames and emphqs are parallel arrays replaced together in
     * onPostExecute, so index i in each describes the same employee as list row i.
     */
    String[] position_code;
    /**
     * refresh is "no" for the initial load and "yes" after a menu refresh, and only onPostExecute
     * reads it. positioncode and _desg start empty so a fragment created without arguments falls
     * back to the logged-in user's values.
     */
    String mrid, designation, name, hq, refresh="no", positioncode="", _desg="";
    String[] emphqs,desig,empnames;

    /**
     * Stores the four values under the keys onCreate reads back; passing them as arguments lets
     * them survive the system recreating the fragment.
     */
    public static RSM_MyActivities_Reports newInstance(String positioncode,String desg,String empname,String emphq) {
        RSM_MyActivities_Reports fragment = new RSM_MyActivities_Reports();
        Bundle args = new Bundle();
        args.putString("positioncode", positioncode);
        args.putString("desg", desg);
        args.putString("empname", empname);
        args.putString("emphq", emphq);
        fragment.setArguments(args);
        return fragment;
    }

    public RSM_MyActivities_Reports() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onOptionsItemSelected to receive the refresh action.
        setHasOptionsMenu(true);

        // Without arguments the defaults stay: positioncode and _desg empty, name and hq null.
        if (getArguments() != null) {
            positioncode = getArguments().getString("positioncode");
            _desg = getArguments().getString("desg");
            name = getArguments().getString("empname");
            hq = getArguments().getString("emphq");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_rsm__my_activities_reports, container, false);
        // mrid is sent as the position code when none was passed, and designation is sent as
        // empdesg on every request.
        sharedpreferences = getActivity().getSharedPreferences("aspira_credentials",
                Context.MODE_PRIVATE);
        mrid = sharedpreferences.getString("mrid", "");
        designation = sharedpreferences.getString("designation", "");
        getActivity().setTitle("MyActivities Reports");

        listview = (ListView) view.findViewById(R.id.listview);
        no_data = (TextView) view.findViewById(R.id.no_data);
        txt_name = (TextView) view.findViewById(R.id.name);

        // An empty designation argument marks the top-level screen, so the header shows the
        // logged-in user; otherwise it shows the employee passed in, falling back to the logged-in
        // user when no name came with it.
        if (_desg.equalsIgnoreCase("")) {
            _desg=designation;
            txt_name.setText(sharedpreferences.getString("mrname", "") + "  - " + sharedpreferences.getString("emphq", ""));
        } else {
            if (name == null){
                txt_name.setText(sharedpreferences.getString("mrname", "") + "  - " + sharedpreferences.getString("emphq", ""));
            } else {
                txt_name.setText(name + "  - " + hq);
            }
        }

        // The tapped position indexes the arrays saved by the last successful load. The new
        // fragment replaces the one in R.id.frame and goes on the back stack, so Back returns to
        // this list.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An RSM opens the activity reports; anyone else drills down to their own team list
                if(desig[position].equalsIgnoreCase("RSM")) {
                    Fragment fragment = RSM_MyActivitiesContentReports.newInstance(position_code[position], desig[position], empnames[position], emphqs[position]);

                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ftt = fm.beginTransaction();
                    ftt.replace(R.id.frame, fragment);
                    ftt.addToBackStack(null);
                    ftt.commit();
                }else{

                    Fragment fragment = RSM_MyActivities_Reports.newInstance(position_code[position], desig[position], empnames[position], emphqs[position]);

                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ftt = fm.beginTransaction();
                    ftt.replace(R.id.frame, fragment);
                    ftt.addToBackStack(null);
                    ftt.commit();
                }


            }
        });


        // Runs whenever the view is created, which includes Back popping a drill-down and
        // rebuilding this view. refresh is set after execute, but onPostExecute runs later on the
        // main thread, so it still sees "no".
        if (isNetworkAvailable()) {
            new webservice().execute();
            refresh = "no";
        } else {
            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }

        return view;
    }

    /**
     * True only when an active network exists and reports itself connected; the server itself is
     * not checked.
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
        switch (item.getItemId()){
            // Same ordering as the initial load: the flag is set before onPostExecute can run, so
            // the reply shows "Refreshed". The item counts as handled even when offline.
            case R.id.action_refresh:
                if(isNetworkAvailable()) {
                    new webservice().execute();
                    refresh = "yes";
                }else{
                    Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_SHORT).show();
                }
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Its row count comes from the names array, so the headquarters and designation arrays must be
     * at least as long; onPostExecute sizes all three from the same JSON array.
     */
    public class CustomAdapter extends BaseAdapter {

        Context context;

        String[] url_names, url_hqname, url_count, url_desg;

        LayoutInflater inflater = null;


        public CustomAdapter(String[] names, String[] hqnames, String[] desg) {
            this.url_names = names;
            this.url_hqname = hqnames;
            this.url_desg = desg;
            context = getActivity();
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return url_names.length;
        }

        @Override
        public Object getItem(int position) {
            return url_names[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class Holder

        {
            TextView names, hq_name, count;
        }


        /**
         * A recycled row is rebound in place; otherwise a zbm_rsm_list_item row is inflated.
         * Either way both views are looked up and set, so row 2 shows "names[2]  - desg[2]" over
         * hqnames[2].
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder = new Holder();

            if (convertView != null) {
                holder.names = (TextView) convertView.findViewById(R.id.name);
                holder.hq_name = (TextView) convertView.findViewById(R.id.hq_name);

                holder.names.setText(url_names[position] + "  - " + url_desg[position]);
                holder.hq_name.setText(url_hqname[position]);


            } else {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.zbm_rsm_list_item, parent, false);
                holder.names = (TextView) convertView.findViewById(R.id.name);
                holder.hq_name = (TextView) convertView.findViewById(R.id.hq_name);

                holder.names.setText(url_names[position] + "  - " + url_desg[position]);
                holder.hq_name.setText(url_hqname[position]);

            }

            return convertView;
        }

    }


    /**
     * Each load or refresh creates a new instance, since an AsyncTask can be executed only once.
     */
    public class webservice extends AsyncTask<String, Void, String> {
        String url;

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the user waits until onPostExecute dismisses it. It is created
            // even when offline, so onPostExecute always has a dialog to dismiss.
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            if (isNetworkAvailable()) {
                pd.show();
            } else {
                Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_SHORT).show();
            }


        }


        @Override
        protected String doInBackground(String... params) {
            // Starts empty, so a failed request or read returns "" and onPostExecute's JSON parse
            // fails, leaving the list as it was.
            String result = "";
            if (isNetworkAvailable()) {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(domain);

                try {
                    Log.i("url:", domain);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                    // An empty positioncode marks the top-level screen, so the logged-in user's
                    // mrid is sent instead.
                    if(positioncode.equalsIgnoreCase("")) {
                        nameValuePairs.add(new BasicNameValuePair("positioncode", mrid));
                    }else{
                        nameValuePairs.add(new BasicNameValuePair("positioncode", positioncode));
                    }
                    nameValuePairs.add(new BasicNameValuePair("request", "get_employees"));
                    // Always the logged-in user's designation, not the _desg of the employee being
                    // viewed.
                    nameValuePairs.add(new BasicNameValuePair("empdesg", designation));

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse resp = httpclient.execute(httppost);
                    HttpEntity ent = resp.getEntity();
                    InputStream inputStream = ent.getContent();
                    BufferedReader bufferedReader = new BufferedReader(
                            new InputStreamReader(inputStream));
                    String line;
                    // Lines are joined without separators; the JSON parse does not depend on line
                    // breaks.
                    while ((line = bufferedReader.readLine()) != null) {
                        result += line;
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Without a connection the user was already told in onPreExecute
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed first so the dialog closes on every outcome, parse errors included.
            pd.dismiss();
            if (result != null) {
                Log.i("Result:", result);

                try {
                    JSONObject jsonobject = new JSONObject(result);
                    // The reply must hold responseCode and, on success, empdetails as an array
                    // (read as a string and parsed again) whose objects carry Emp_Name,
                    // Position_Code, Emp_Designation and Emp_Hq. Any other responseCode leaves the
                    // screen unchanged.
                    if (jsonobject.getString("responseCode").equalsIgnoreCase("success")) {
                        JSONArray empInfo = new JSONArray(jsonobject.getString("empdetails"));
                        String[] url_name = new String[empInfo.length()];
                        String[] pcode = new String[empInfo.length()];
                        String[] desg = new String[empInfo.length()];
                        String[] hq = new String[empInfo.length()];

                        for (int i = 0; i < empInfo.length(); i++) {
                            url_name[i] = empInfo.getJSONObject(i).getString("Emp_Name");
                            pcode[i] = empInfo.getJSONObject(i).getString("Position_Code");
                            desg[i] = empInfo.getJSONObject(i).getString("Emp_Designation");
                            hq[i] = empInfo.getJSONObject(i).getString("Emp_Hq");

                        }

                        // Assigned only after every entry parsed, so a missing field throws before
                        // this point and the previous list and its click targets stay consistent.
                        position_code=pcode;
                        RSM_MyActivities_Reports.this.desig=desg;
                        empnames=url_name;
                        emphqs=hq;
                        listview.setAdapter(new CustomAdapter(url_name, hq, desg));
                        no_data.setVisibility(View.GONE);

                        if (refresh.equalsIgnoreCase("yes")) {
                            Toast.makeText(getActivity(), "Refreshed", Toast.LENGTH_SHORT).show();
                        }

                    } else if (jsonobject.getString("responseCode").equalsIgnoreCase("nodata")) {
                        // Clearing the adapter removes rows from an earlier load so only the
                        // message remains.
                        no_data.setVisibility(View.VISIBLE);
                        listview.setAdapter(null);
                    }
                } catch (JSONException e) {
                    // JSONException is caught first and only logged; any other exception shows the
                    // retry toast instead.
                    e.printStackTrace();
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Sorry try again ", Toast.LENGTH_LONG).show();
                }
            }
        }

    }
}
