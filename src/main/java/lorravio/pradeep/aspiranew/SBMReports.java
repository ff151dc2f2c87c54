/*
 * Fetches per-employee POB figures from a web service and lists each employee's name, headquarters
 * and POB value. Request parameters come from fragment arguments when a position code was passed,
 * and otherwise from the logged-in user's stored credentials. onCreateView, or the refresh menu
 * item, starts a new webservice task. Its doInBackground posts a form and reads the whole body as
 * one string, and onPostExecute parses that JSON into parallel arrays that back CustomAdapter. The
 * fragment and the task share the progress dialog, the refresh flag and the stored position-code
 * and designation arrays.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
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

public class SBMReports extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Logged-in user's id and designation from the "aspira_credentials" preferences; they are sent
     * only when no position code arrived as an argument.
     */
    String mrid, designation;
    SharedPreferences sharedpreferences;
    ListView listview;
    ProgressDialog pd;
    String domain = "https://portal.example/app/mobilewebservices/pobreport.php";
    TextView no_data;
    /**
     * Becomes "yes" after a menu refresh so onPostExecute shows a "Refreshed" toast; nothing here
     * sets it back, so later loads toast as well.
     */
    String refresh = "no";
    /**
     * Replaced on each successful load; index i in both arrays matches row i of the list.
     */
    String[] position_code1, desig;
    /**
     * Filled from the arguments; the "" default makes the request fall back to the stored
     * credentials.
     */
    private String position_code = "", _designation = "";

    public SBMReports() {

    }


    /**
     * Keys go into the arguments Bundle, so they survive fragment recreation and onCreate reads
     * them back under the same names.
     */
    public static SBMReports newInstance(String positionCode, String designation) {
        SBMReports fragment = new SBMReports();
        Bundle args = new Bundle();
        args.putString("position_code", positionCode);
        args.putString("designation", designation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment never receives the refresh item in onOptionsItemSelected.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            position_code = getArguments().getString("position_code");
            _designation = getArguments().getString("designation");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sbmreports, container,
                false);
        // Preferences are read each time the view is built, so a new view picks up the credentials
        // current at that moment.
        sharedpreferences = getActivity().getSharedPreferences("aspira_credentials", Context.MODE_PRIVATE);
        mrid = sharedpreferences.getString("mrid", "");
        designation = sharedpreferences.getString("designation", "");
        listview = (ListView) v.findViewById(R.id.listview);
        no_data = (TextView) v.findViewById(R.id.no_data);
        // When offline only a toast appears; the list stays empty until the user taps refresh.
        if (isNetworkAvailable()) {
            webservice ws = new webservice();
            ws.execute();
        } else {
            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
        return v;
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null NetworkInfo, meaning no default network, counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {
            // A new task is created on each tap because an AsyncTask instance can execute only
            // once. Setting the flag after execute() still comes before onPostExecute, which is
            // queued later on the main thread.
            case R.id.action_refresh:
                if (isNetworkAvailable()) {
                    webservice ws = new webservice();
                    ws.execute();
                    refresh = "yes";
                } else {
                    Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_SHORT).show();

                }

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Shows three parallel arrays, one row per index; all three must be at least as long as
     * url_names, which sets the row count.
     */
    public class CustomAdapter extends BaseAdapter {
        String[] url_names;
        String[] url_pobvalue, url_hqname;
        Context context;
        LayoutInflater inflater = null;

        public CustomAdapter(String[] url_names, String[] url_pobvalue, String[] url_hqname) {

            this.url_names = url_names;
            this.url_pobvalue = url_pobvalue;
            this.url_hqname = url_hqname;
            context = getActivity();
            inflater = (LayoutInflater) SBMReports.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

        public class Holder {
            TextView names, pobvalue, hqname;

        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A recycled row keeps its inflated layout, but its three TextViews are looked up
            // again on every call and then given this position's texts.
            Holder holder = new Holder();
            if (convertView != null) {
                holder.names = (TextView) convertView.findViewById(R.id.name);
                holder.hqname = (TextView) convertView.findViewById(R.id.hq_name);
                holder.pobvalue = (TextView) convertView.findViewById(R.id.value);

                holder.names.setText(url_names[position]);
                holder.hqname.setText(url_hqname[position]);
                holder.pobvalue.setText(url_pobvalue[position]);

            } else {

                convertView = getActivity().getLayoutInflater().inflate(R.layout.
                        sbo_list_item, parent, false);
                holder.names = (TextView) convertView.findViewById(R.id.name);
                holder.hqname = (TextView) convertView.findViewById(R.id.hq_name);
                holder.pobvalue = (TextView) convertView.findViewById(R.id.value);

                holder.names.setText(url_names[position]);
                holder.hqname.setText(url_hqname[position]);
                holder.pobvalue.setText(url_pobvalue[position]);

            }

            return convertView;
        }
    }

    public class webservice extends AsyncTask<String, Void, String> {
        String url;

        protected void onPreExecute() {
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            // The dialog is shown only when online, but onPostExecute dismisses it in both cases.
            if (isNetworkAvailable()) {
                pd.show();
            } else {
                Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays "" if the request fails or the device is offline; onPostExecute then fails to
            // parse it.
            String content = "";
            if (isNetworkAvailable()) {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(domain);
                try {
                    Log.i("url:", domain);
                    List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
                    // An empty position code means the list is for the logged-in user; otherwise
                    // it is for the employee passed in the arguments.
                    if (position_code.equalsIgnoreCase("")) {
                        nameValuePair.add(new BasicNameValuePair("positioncode", mrid));
                        nameValuePair.add(new BasicNameValuePair("empdesg", designation));
                    } else {
                        nameValuePair.add(new BasicNameValuePair("positioncode", position_code));
                        nameValuePair.add(new BasicNameValuePair("empdesg", _designation));
                    }
                    nameValuePair.add(new BasicNameValuePair("request", "emppob"));

                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
                    HttpResponse response = httpClient.execute(httpPost);
                    InputStream inputStream = response.getEntity().getContent();
                    BufferedReader bufferedReader = new BufferedReader(new
                            InputStreamReader(inputStream));
                    String line = "";

                    // Lines are joined with no separator, so line breaks are dropped; the JSON
                    // still parses because they are only whitespace.
                    while ((line = bufferedReader.readLine()) != null)
                        content += line;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The toast is posted to the UI thread because this method runs on a background
                // thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return content;
        }

        protected void onPostExecute(String result) {
            pd.dismiss();
            // getActivity() is null once the fragment is detached, and the UI work below needs it.
            if (result != null && getActivity() != null) {
                Log.i("Result:", result);
                try {
                    // An empty or cut-off body throws JSONException here, which is only logged, so
                    // the screen stays unchanged.
                    JSONObject json = new JSONObject(result);
                    if (json.getString("responseCode").equalsIgnoreCase("success")) {

                        // Reading the field as a string and re-parsing it accepts either a nested
                        // JSON array or a string that holds one.
                        JSONArray jarray = new JSONArray(json.getString("empdetails"));
                        String[] hqs = new String[jarray.length()];
                        String[] pobs = new String[jarray.length()];
                        String[] position_code_ = new String[jarray.length()];
                        String[] designation = new String[jarray.length()];
                        String[] names = new String[jarray.length()];
                        // getString throws if any of the five keys is missing, which drops the
                        // whole list rather than one row.
                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject entry = jarray.getJSONObject(i);
                            names[i] = entry.getString("Emp_Name");
                            pobs[i] = entry.getString("POB");
                            position_code_[i] = entry.getString("Position_Code");
                            designation[i] = entry.getString("Emp_Designation");
                            hqs[i] = entry.getString("Emp_Hq");
                        }
                        position_code1 = position_code_;
                        desig = designation;

                        CustomAdapter customAdapter = new CustomAdapter(names, pobs, hqs);
                        listview.setAdapter(customAdapter);
                        no_data.setVisibility(View.GONE);
                        if (refresh.equalsIgnoreCase("yes")) {
                            Toast.makeText(getActivity(), "Refreshed", Toast.LENGTH_SHORT).show();
                        }

                    } else if (json.getString("responseCode").equalsIgnoreCase("nodatafound")) {

                        // Only the label is shown; any earlier adapter and rows stay in place.
                        // Response codes other than these two change nothing.
                        no_data.setVisibility(View.VISIBLE);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Sorry try again ", Toast.LENGTH_LONG).show();
                    return;
                }

            }
        }

    }
}
