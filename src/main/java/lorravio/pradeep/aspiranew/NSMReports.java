/*
 * Shows employee POB report rows fetched from a remote web service in a list. The fetch starts
 * when the view is created, and again when the refresh menu item is chosen while a network is up.
 * Each fetch runs a webservice task that posts a form with a position code, a designation and a
 * fixed request value. The code and designation come from the fragment arguments when a position
 * code was passed, and otherwise from the stored credentials read in onCreateView. onPostExecute
 * parses the JSON reply into index-aligned arrays, keeps the position codes and designations in
 * fields, and hands names, POB values and HQs to CustomAdapter.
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

public class NSMReports extends Fragment {
    ListView listview;
    TextView no_data;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Endpoint that every webservice task posts its form to.
     */
    String domain="https://portal.example/app/mobilewebservices/pobreport.php";
    ProgressDialog pd;
    SharedPreferences sharedpreferences;
    /**
     * Logged-in user's id and designation, loaded from shared preferences in onCreateView; sent as
     * positioncode and empdesg when no position code argument was given.
     */
    String mrid,designation;
    /**
     * Position codes and designations of the rows last loaded, index-aligned with the list rows;
     * replaced on each successful load.
     */
    String[] desig,position_code1;
    /**
     * Set to "yes" by the first menu refresh and never reset, so that load and every later
     * successful one show a Refreshed toast.
     */
    String refresh="no";
    /**
     * Stays empty unless an argument supplies it; empty makes the request fall back to mrid and
     * designation.
     */
    private String position_code="";
    private String _designation="";
    /**
     * Stores both values in the argument bundle, where onCreate reads them back; Android keeps
     * fragment arguments across re-creation.
     */
    public static NSMReports newInstance(String positionCode,String designation) {
        NSMReports fragment = new NSMReports();
        Bundle args = new Bundle();
        args.putString("position_code", positionCode);
        args.putString("designation", designation);
        fragment.setArguments(args);
        return fragment;
    }

    public NSMReports() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts the fragment into menu callbacks so the refresh item reaches onOptionsItemSelected.
        setHasOptionsMenu(true);
        // Without arguments both fields keep their empty defaults, and the request uses the stored
        // credentials.
        if (getArguments() != null) {
            position_code=getArguments().getString("position_code");
            _designation=getArguments().getString("designation");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_nsmreports, container, false);
        // Must run before the task starts, because doInBackground and onPostExecute read mrid,
        // designation, listview and no_data.
        sharedpreferences = getActivity().getSharedPreferences("aspira_credentials",
                Context.MODE_PRIVATE);
        mrid=sharedpreferences.getString("mrid","");
        designation=sharedpreferences.getString("designation","");
        listview=(ListView)view.findViewById(R.id.listview);
        no_data=(TextView)view.findViewById(R.id.no_data);
        // Without a connection nothing is fetched here, and the list stays empty until a
        // successful refresh.
        if (isNetworkAvailable()) {
            new webservice().execute();
        }else{
            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
        return view;
    }
    /**
     * True only when an active network exists and reports itself connected; with no active
     * network, getActiveNetworkInfo returns null and this gives false.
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
        switch (item.getItemId()) {
            // action with ID action_refresh was selected

            case R.id.action_refresh:
                if (isNetworkAvailable()) {
                    new webservice().execute();
                    // The flag is set after execute() returns, but onPostExecute runs later on the
                    // main thread, so the load just started already sees "yes".
                    refresh = "yes";
                } else {
                    Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_SHORT).show();
                }
                return true;
            default:
                break;
        }

        // Items other than refresh go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * One fetch cycle: onPreExecute shows a blocking dialog, doInBackground posts the form and
     * returns the raw body, and onPostExecute parses it and fills the list. An AsyncTask runs only
     * once, so each load creates a new instance.
     */
    public class webservice extends AsyncTask<String, Void, String> {
        String url;

        @Override
        protected void onPreExecute() {
            // The dialog is created even when it is not shown, so onPostExecute can dismiss pd
            // unconditionally.
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            if (isNetworkAvailable()) {
                pd.show();
            }else{
                Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays empty if the request fails before reading, so onPostExecute receives "" rather
            // than null.
            String data="";
            if(isNetworkAvailable()) {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(domain);
                try {
                    Log.i("url:", domain);
                    List<NameValuePair> pairs = new ArrayList<NameValuePair>(
                            1);
                    // Without a passed position code, report for the logged-in user
                    if(position_code.equalsIgnoreCase("")) {
                        pairs.add(new BasicNameValuePair("positioncode", mrid));
                        pairs.add(new BasicNameValuePair("empdesg", designation));
                    }else{
                        pairs.add(new BasicNameValuePair("positioncode", position_code));
                        pairs.add(new BasicNameValuePair("empdesg", _designation));
                    }
                    pairs.add(new BasicNameValuePair("request", "emppob"));
                    // The body is form-encoded, for example
                    // positioncode=X&empdesg=Y&request=emppob.
                    httpPost.setEntity(new UrlEncodedFormEntity(pairs));
                    HttpResponse response = httpClient.execute(httpPost);
                    HttpEntity entity = response.getEntity();
                    InputStream in = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line = null;
                    // Lines are joined without separators; the JSON parser does not need the line
                    // breaks.
                    while ((line = reader.readLine()) != null) {
                        data = data + line;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return data;
            }else{
                // Toasts must be shown on the main thread, so the message is posted there from
                // this background thread.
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
            // Dismissed first, so the dialog closes even when parsing fails.
            pd.dismiss();
            // getActivity() is null once the fragment is detached; the result is then ignored.
            if (result != null && getActivity() != null) {
                Log.i("Result:", result);
                JSONObject jsonObj = null;
                try {
                    // An empty or non-JSON body makes this throw JSONException, which is only
                    // logged and leaves the list unchanged.
                    jsonObj = new JSONObject(result);
                    if(jsonObj.getString("responseCode").equalsIgnoreCase("success")) {
                        // empdetails is read as a string and reparsed as a JSONArray.
                        JSONArray jsonArray = new JSONArray(jsonObj.getString("empdetails"));
                        // Five parallel arrays share one index per employee; with 3 entries each
                        // array has length 3, and list row 1 shows names[1], pobValues[1] and
                        // hqs[1].
                        String names[] = new String[jsonArray.length()];
                        String pobValues[] = new String[jsonArray.length()];
                        String positionCodes[] = new String[jsonArray.length()];
                        String designations[] = new String[jsonArray.length()];
                        String hqs[] = new String[jsonArray.length()];
                        // A missing key in any entry throws JSONException and abandons the whole
                        // update, leaving the previous list in place.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            names[i] = jsonArray.getJSONObject(i).getString("Emp_Name");
                            pobValues[i] = jsonArray.getJSONObject(i).getString("POB");
                            positionCodes[i] = jsonArray.getJSONObject(i).getString("Position_Code");
                            designations[i] = jsonArray.getJSONObject(i).getString("Emp_Designation");
                            hqs[i] = jsonArray.getJSONObject(i).getString("Emp_Hq");
                        }
                        position_code1 = positionCodes;
                        desig = designations;
                        // A new adapter replaces the previous rows entirely.
                        listview.setAdapter(new CustomAdapter(names, pobValues, hqs));
                        no_data.setVisibility(View.GONE);
                        if (refresh.equalsIgnoreCase("yes")) {
                            Toast.makeText(getActivity(), "Refreshed", Toast.LENGTH_SHORT).show();
                        }
                    }else if(jsonObj.getString("responseCode").equalsIgnoreCase("nodatafound")) {
                        no_data.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }catch(Exception e){
                    Toast.makeText(getActivity(),"Sorry try again ",Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Backs the list with three index-aligned arrays. The row count comes from the names array, so
     * the POB and HQ arrays must be at least as long.
     */
    public class CustomAdapter extends BaseAdapter {
        Context context;
        String[] url_names,url_pobvalue,url_hqname;
        LayoutInflater inflater=null;

        public CustomAdapter(String url_names[],String url_pobvalue[],String[] url_hqname){
            this.url_names=url_names;
            this.url_pobvalue=url_pobvalue;
            this.url_hqname=url_hqname;
            context= getActivity();
            inflater= (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            return url_names.length;
        }

        @Override
        public Object getItem(int position) {
            // A row's item is its employee name.
            return url_names[position];
        }

        @Override
        public long getItemId(int position) {
            // The id is the row position, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder=new Holder();
            // A recycled row already holds the three TextViews, so only the lookups and texts are
            // redone; otherwise a fresh row is inflated from sbo_list_item. Either branch sets
            // name, HQ and POB from the same position.
            if (convertView!=null){
                holder.names = (TextView) convertView.findViewById(R.id.name);
                holder.hqname = (TextView) convertView.findViewById(R.id.hq_name);
                holder.pobvalue = (TextView) convertView.findViewById(R.id.value);
                holder.names.setText(url_names[position]);
                holder.hqname.setText(url_hqname[position]);
                holder.pobvalue.setText(url_pobvalue[position]);
            }else{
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

        /**
         * Groups the three TextViews of one row.
         */
        public class Holder {
            TextView names;
            TextView hqname;
            TextView pobvalue;
        }

    }
}
