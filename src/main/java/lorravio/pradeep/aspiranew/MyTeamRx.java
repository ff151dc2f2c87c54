/*
 * Lists the team members under a position code, fetched from a report web service, and lets the
 * user drill down by tapping a row. onCreateView reads the logged-in user's mrid and designation
 * and starts the webservice task with "get_employees". doInBackground posts either the position
 * code from the arguments or, when that is empty, the user's own mrid and designation.
 * onPostExecute parses "empdetails" into parallel arrays, keeps them in fields, and hands them to
 * CustomAdapter. A tap on a row either opens DoctorsList, when the designation is "SBO", or stacks
 * another MyTeamRx for that member. The refresh menu item reruns the same request and sets a flag
 * so the result is announced with a toast.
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
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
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

public class MyTeamRx extends Fragment {
    private TextView no_data;
    private Spinner activity;
    /**
     * Parallel arrays indexed by list row. They are replaced together in onPostExecute after a
     * full successful parse and stay null until the first load.
     */
    private String[] position_code, desig, emphqs, empnames, count_;
    private ListView listview;
    private TextView txt_name;
    private ProgressDialog pd;
    private SharedPreferences sharedpreferences;
    private String domain = "https://app.example/app/mobilewebservices/my_team_rx_report.php";
    /**
     * refresh is "yes" only after the menu refresh, and onPostExecute then shows "Refreshed"; the
     * initial load keeps it "no".
     */
    private String mrid, name, refresh = "no";
    private int mYear, mMonth, mDay;
    private String hq, mCount;
    /**
     * An empty positioncode marks the top-level screen, which makes doInBackground query with the
     * logged-in user's mrid and designation.
     */
    private String positioncode = "";
    private String _desg = "";
    private String designation;
    private String val_activity;
    private String mValActivityName;
    private CacheManager cache = null;
    /**
     * Set true when any loaded member's designation is "SBM". Nothing in this class sets it back
     * to false.
     */
    private boolean shouldSpinneravailable = false;

    /**
     * Stores the five values under "positioncode", "desg", "empname", "emphq" and "count_", the
     * keys onCreate reads back.
     */
    public static MyTeamRx newInstance(String positionCode, String desg, String empName, String empHq, String count) {
        MyTeamRx fragment = new MyTeamRx();
        Bundle args = new Bundle();
        args.putString("positioncode", positionCode);
        args.putString("desg", desg);
        args.putString("empname", empName);
        args.putString("emphq", empHq);
        args.putString("count_", count);


        fragment.setArguments(args);
        return fragment;
    }

    public MyTeamRx() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so this fragment takes part in the options menu and its onOptionsItemSelected
        // receives the refresh item.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            positioncode = getArguments().getString("positioncode");
            _desg = getArguments().getString("desg");
            name = getArguments().getString("empname");
            hq = getArguments().getString("emphq");
            mCount = getArguments().getString("count_");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_team_rx, container, false);

        sharedpreferences = getActivity().getSharedPreferences("aspira_credentials", Context.MODE_PRIVATE);
        // Both values default to "" when missing and are then sent as empty form fields on the
        // top-level query.
        mrid = sharedpreferences.getString("mrid", "");
        designation = sharedpreferences.getString("designation", "");
        listview = (ListView) view.findViewById(R.id.listview_myTeamRx);
        no_data = (TextView) view.findViewById(R.id.no_data_myTeamRx);
        txt_name = (TextView) view.findViewById(R.id.name_myTeamRx);
        cache = CacheManager.getInstance();

        if (isNetworkAvailable()) {
            // The flag is set to "no" both before and after starting the task. onPostExecute runs
            // later on the UI thread, so it sees "no" either way.
            refresh = "no";
            new MyTeamRx.webservice().execute("get_employees");
            refresh = "no";
        } else {
            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                // The tapped row index selects the same entry in every parallel array. For
                // example, tapping row 2 with desig[2] equal to "SBO" opens DoctorsList with
                // position_code[2], desig[2], empnames[2] and emphqs[2]. Any other designation
                // opens a nested MyTeamRx that also gets count_[2].
                if (desig[position].equalsIgnoreCase("SBO")) {
                    DoctorsList fragment = DoctorsList.newInstance(position_code[position], desig[position], empnames[position], emphqs[position]);

                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // add keeps this list underneath the new fragment, and addToBackStack lets
                    // Back remove the new one and show this list again.
                    fragmentTransaction.add(R.id.frame, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                } else {


                    MyTeamRx fragment = MyTeamRx.newInstance(position_code[position], desig[position], empnames[position], emphqs[position], count_[position]);

                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.add(R.id.frame, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            }
        });

        return view;
    }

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
        // Handle item selection
        switch (item.getItemId()) {
            // refresh is set to "yes" after execute, but onPostExecute cannot run until this
            // UI-thread handler returns, so the flag is already "yes" when the result arrives.
            case R.id.action_refresh:
                if (isNetworkAvailable()) {
                    new MyTeamRx.webservice().execute("get_employees");
                    refresh = "yes";
                } else {
                    Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_SHORT).show();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public class webservice extends AsyncTask<String, Void, String> {
        String url;

        @Override
        protected void onPreExecute() {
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
        protected String doInBackground(String... strings) {
            String result = "";
            if (isNetworkAvailable()) {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(domain);
                try {
                    Log.i("url:", domain);

                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

                    // "get_activities" sends only the user's mrid. An argument other than the two
                    // handled values sends an empty form body.
                    if (strings[0].equalsIgnoreCase("get_activities")) {

                        nameValuePairs.add(new BasicNameValuePair("positioncode", mrid));
                        nameValuePairs.add(new BasicNameValuePair("request", "get_activities"));
                    }

                    if (strings[0].equalsIgnoreCase("get_employees")) {
                        // For example, the top-level screen has positioncode "", so it sends mrid
                        // and designation from preferences. A drilled-down screen sends the tapped
                        // member's code and designation from its arguments.
                        if (TextUtils.isEmpty(positioncode)) {
                            nameValuePairs.add(new BasicNameValuePair("positioncode", mrid));
                            nameValuePairs.add(new BasicNameValuePair("empdesg", designation));
                        } else {
                            nameValuePairs.add(new BasicNameValuePair("positioncode", positioncode));
                            nameValuePairs.add(new BasicNameValuePair("empdesg", _desg));
                        }

                        nameValuePairs.add(new BasicNameValuePair("request", "get_employees"));

                        Log.i("get_doctors1", "positioncode:" + positioncode + "  _desg:" + _desg);
                        Log.i("get_doctors2", "mrid:" + mrid + "  designation:" + designation);
                    }

                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));


                    HttpResponse response = httpClient.execute(httpPost);
                    InputStream is = response.getEntity().getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                    String line = null;
                    // Lines are joined without separators into a single string for the JSON
                    // parser.
                    while ((line = reader.readLine()) != null) {
                        result = result + line;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return result;

            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return "";

        }

        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();
            // getActivity is null once the fragment has detached, and then the result is ignored
            // rather than touching views or toasts.
            if (result != null && getActivity() != null) {
                Log.i("Result:", result);
                try {
                    JSONObject jobj = new JSONObject(result);
                    if (jobj.getString("responseCode").equalsIgnoreCase("success")) {
                        // A success reply for any request other than "get_employees" leaves the
                        // screen unchanged.
                        if (jobj.getString("request").equalsIgnoreCase("get_employees")) {

                            // "empdetails" is read with getString and parsed again, so a JSON
                            // array value or a string containing array text both work.
                            JSONArray emparray = new JSONArray(jobj.getString("empdetails"));
                            String[] names = new String[emparray.length()];
                            String[] count = new String[emparray.length()];
                            String[] position_code = new String[emparray.length()];
                            String[] desig = new String[emparray.length()];
                            String[] hqs = new String[emparray.length()];


                            for (int i = 0; i < emparray.length(); i++) {
                                names[i] = emparray.getJSONObject(i).getString("Emp_Name");
                                // Only "count" is optional: optString yields "" when it is absent.
                                // The other fields use getString, so one missing key aborts the
                                // whole parse into the JSONException handler, and the old list and
                                // arrays stay in place.
                                count[i] = emparray.getJSONObject(i).optString("count");
                                position_code[i] = emparray.getJSONObject(i).getString("Position_Code");
                                desig[i] = emparray.getJSONObject(i).getString("Emp_Designation");
                                hqs[i] = emparray.getJSONObject(i).getString("Emp_Hq");

                                if (desig[i].equalsIgnoreCase("SBM")) {
                                    shouldSpinneravailable = true;
                                }

                            }
                            // The local arrays shadow the fields, so MyTeamRx.this is needed. The
                            // assignment happens only after every row parsed, so the click handler
                            // never sees a half-filled set.
                            MyTeamRx.this.position_code = position_code;
                            MyTeamRx.this.desig = desig;
                            MyTeamRx.this.empnames = names;
                            MyTeamRx.this.emphqs = hqs;
                            MyTeamRx.this.count_ = count;
                            listview.setAdapter(new CustomAdapter(names, hqs, desig, count));
                            no_data.setVisibility(View.GONE);
                            if (refresh.equalsIgnoreCase("yes")) {
                                Toast.makeText(getActivity(), "Refreshed", Toast.LENGTH_SHORT).show();
                            }

                        }

                    }
                    else if (jobj.getString("responseCode").equalsIgnoreCase("empty")) {
                        no_data.setVisibility(View.VISIBLE);
                        listview.setAdapter(null);
                    } else if (jobj.getString("responseCode").equalsIgnoreCase("nodata")) {
                        no_data.setVisibility(View.VISIBLE);
                        listview.setAdapter(null);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Sorry try again ", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    // Custom adapter
    public class CustomAdapter extends BaseAdapter {
        /**
         * Holds the same arrays passed from onPostExecute. They must all be at least as long as
         * url_names, since getCount uses that length for every index.
         */
        Context context;
        String url_names[];
        String[] url_hqname;
        String[] url_count;
        String[] url_desg;
        LayoutInflater inflater = null;

        public CustomAdapter(String[] names, String[] hqname, String[] desg, String[] count) {

            this.url_names = names;
            this.url_hqname = hqname;
            this.url_count = count;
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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new Holder is built on each call and not stored on the view, so both branches look
            // up the three TextViews. A recycled convertView only saves the inflation.
            Holder holder = new Holder();
            if (convertView != null) {
                holder.names = (TextView) convertView.findViewById(R.id.name_myTeamRx_);
                holder.hq_name = (TextView) convertView.findViewById(R.id.hq_name_myTeamRx);
                holder.count = (TextView) convertView.findViewById(R.id.count_myTeamRx);
                // Name and designation are joined with "  - ", so "X" with "SBO" shows as "X  -
                // SBO".
                holder.names.setText(url_names[position] + "  - " + url_desg[position]);
                holder.hq_name.setText(url_hqname[position]);
                // Concatenating with "" turns a null count into the text "null". An absent count
                // arrives as "" from optString and shows blank.
                holder.count.setText("" + url_count[position]);
            } else {
                // Passing parent with false gives the row its layout params from the ListView
                // without attaching it, since the ListView adds the returned view itself.
                convertView = getActivity().getLayoutInflater().inflate(R.layout.myteamrx_list_item, parent, false);
                holder.names = (TextView) convertView.findViewById(R.id.name_myTeamRx_);
                holder.hq_name = (TextView) convertView.findViewById(R.id.hq_name_myTeamRx);
                holder.count = (TextView) convertView.findViewById(R.id.count_myTeamRx);
                holder.names.setText(url_names[position] + "  - " + url_desg[position]);
                holder.hq_name.setText(url_hqname[position]);
                holder.count.setText("" + url_count[position]);
            }

            return convertView;

        }


        public class Holder {
            TextView names;
            TextView hq_name;
            TextView count;
        }
    }
}
