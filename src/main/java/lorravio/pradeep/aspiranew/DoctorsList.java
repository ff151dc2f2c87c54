/*
 * Lists the doctors under the position code this fragment was created with. newInstance puts the
 * position code, designation, name and HQ in the arguments and onCreate reads them back.
 * onCreateView reads "mrid" and "designation" from shared preferences, then starts the inner
 * AsyncTask with request "get_doctor_employees"; the refresh menu item does the same. The task
 * POSTs the position code and stored designation to the endpoint in domain. A "success" reply for
 * that request fills CusAdapter with doctor names and codes, while "nodata" clears the list and
 * shows no_data.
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

public class DoctorsList extends Fragment {

    /**
     * Bundle keys written by newInstance and read by onCreate, one for each factory argument.
     */
    private static final String ARG_POSITION_CODE = "positioncode";
    private static final String ARG_DESG = "desg";
    private static final String ARG_EMP_NAME = "empname";
    private static final String ARG_EMP_HQ = "emphq";

    private String positioncode;
    private String desg;
    private String name;
    private ListView listview;
    private TextView txt_name;
    private SharedPreferences sharedpreferences;
    /**
     * onPostExecute keeps copies of the last parsed reply here: count_ holds doctor codes,
     * empnames holds doctor names and position_code holds position codes.
     */
    private String count_[], desig[];
    private String empnames[], emphqs[], position_code[];
    private String mValActivityName;
    private String val_activity;
    private ProgressDialog pd;
    private TextView no_data;
    private String hq;
    /**
     * Endpoint for both request kinds; the kind is sent as the "request" form field.
     */
    private String domain = "https://pharma-portal.example/app/mobilewebservices/my_team_rx_report.php";
    /**
     * Comes from shared preferences and is sent as empdesg, unlike desg, which comes from the
     * arguments.
     */
    private String designation;
    private String mrid;
    private String mCount;
    /**
     * Set to "yes" only by the refresh menu item; onPostExecute reads it to decide on the
     * "Refreshed" toast.
     */
    private String refresh = "no";

    /**
     * Stores all four values in the arguments so they are still available when the framework
     * recreates the fragment through the empty constructor.
     */
    public static DoctorsList newInstance(String positionCode, String desg, String empName, String empHq) {
        DoctorsList fragment = new DoctorsList();
        Bundle args = new Bundle();
        args.putString(ARG_POSITION_CODE, positionCode);
        args.putString(ARG_DESG, desg);
        args.putString(ARG_EMP_NAME, empName);
        args.putString(ARG_EMP_HQ, empHq);
        fragment.setArguments(args);
        return fragment;
    }

    public DoctorsList() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed to receive the refresh item in onOptionsItemSelected.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            positioncode = getArguments().getString(ARG_POSITION_CODE);
            desg = getArguments().getString(ARG_DESG);
            name = getArguments().getString(ARG_EMP_NAME);
            hq = getArguments().getString(ARG_EMP_HQ);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Read before the task starts, because doInBackground sends designation, and mrid for
        // get_activities.
        sharedpreferences = getActivity().getSharedPreferences("aspira_credentials", Context.MODE_PRIVATE);
        mrid = sharedpreferences.getString("mrid", "");
        designation = sharedpreferences.getString("designation", "");
        View v = inflater.inflate(R.layout.fragment_doctors_list, container, false);
        listview = (ListView) v.findViewById(R.id.listview_doctors);
        no_data = (TextView) v.findViewById(R.id.no_data_doctotrs);
        if (isNetworkAvailable()) {
            refresh = "no";
            // The request name decides which form fields doInBackground builds. execute returns at
            // once and onPostExecute runs later on the UI thread, so refresh already holds "no"
            // when the result is handled.
            new webservice().execute("get_doctor_employees");
            refresh = "no";
        } else {
            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            if (isNetworkAvailable()) {
                // Each tap starts a new task whose result replaces the current adapter; the item
                // counts as handled whether or not the network is up.
                new webservice().execute("get_doctor_employees");
                refresh = "yes";
            } else {
                Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * True only when an active network exists and is connected; a null active network gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Adapter over parallel doctor name and code arrays; getCount uses the names array, so the
     * codes array must be at least as long.
     */
    public class CusAdapter extends BaseAdapter {

        LayoutInflater inflater = null;
        Context context;
        String url_names[], url_DocId[], Position_Code[];

        public CusAdapter(String[] positionCodes, String[] doctorNames, String[] doctorCodes) {
            this.url_names = doctorNames;
            this.url_DocId = doctorCodes;

            this.context = getActivity();
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public class Holder {
            TextView mDocName, mDocId, count;
        }

        public int getCount() {

            return url_names.length;
        }

        public Object getItem(int position) {
            return url_names[position];
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when one is given, otherwise inflates doctord_listitem; both branches
         * look the TextViews up and fill them the same way. An empty doctor code shows "Id not
         * avilable" in place of the id, while any other code is shown as is.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder = new Holder();
            View rowView;
            if (convertView != null) {
                rowView = convertView;
                holder.mDocName = (TextView) rowView.findViewById(R.id.name_Doc);
                holder.mDocId = (TextView) rowView.findViewById(R.id.id_doctor);
                if (url_DocId[position].equalsIgnoreCase("")) {
                    holder.mDocId.setText("Id not avilable");
                    holder.mDocName.setText(url_names[position]);
                } else {
                    holder.mDocName.setText(url_names[position]);
                    holder.mDocId.setText(url_DocId[position]);
                }
            } else {
                rowView = getActivity().getLayoutInflater().inflate(R.layout.doctord_listitem, parent, false);
                holder.mDocName = (TextView) rowView.findViewById(R.id.name_Doc);
                holder.mDocId = (TextView) rowView.findViewById(R.id.id_doctor);
                if (url_DocId[position].equalsIgnoreCase("")) {
                    holder.mDocId.setText("Id not avilable");
                    holder.mDocName.setText(url_names[position]);
                } else {
                    holder.mDocName.setText(url_names[position]);
                    holder.mDocId.setText(url_DocId[position]);
                }
            }

            return rowView;
        }
    }

    /**
     * Runs one request per execute call, chosen by the first argument. onPreExecute shows a
     * progress dialog, doInBackground POSTs on a background thread, and onPostExecute dismisses
     * the dialog and updates the list.
     */
    public class webservice extends AsyncTask<String, Void, String> {
        String url;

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

        protected String doInBackground(String... requests) {
            if (isNetworkAvailable()) {

                String content = "";
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(domain);
                try {
                    Log.i("url:", domain);
                    // Add your data
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

                    // Two request kinds share this task: get_activities sends the stored mrid, and
                    // get_doctor_employees sends the argument position code plus empdesg. Any
                    // other name sends an empty form.
                    if (requests[0].equalsIgnoreCase("get_activities")) {
                        nameValuePairs.add(new BasicNameValuePair("positioncode", mrid));
                        nameValuePairs.add(new BasicNameValuePair("request", "get_activities"));
                    }
                    if (requests[0].equalsIgnoreCase("get_doctor_employees")) {
                        nameValuePairs.add(new BasicNameValuePair("positioncode", positioncode));
                        nameValuePairs.add(new BasicNameValuePair("request", "get_doctor_employees"));
                        nameValuePairs.add(new BasicNameValuePair("empdesg", designation));
                        Log.i("get_doctors", "positioncode:" + positioncode + "  designation:" + designation);
                    }

                    // Both kinds go out as one URL-encoded POST body to the same endpoint.
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    //Execute HTTP Post Request
                    HttpResponse response = httpclient.execute(httppost);
                    InputStream resp = response.getEntity().getContent();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(resp));
                    String line = "";
                    // readLine drops line breaks, so the reply is joined into one string; JSON
                    // parsing is unaffected.
                    while ((line = rd.readLine()) != null) {
                        content += line;
                    }

                } catch (Exception e) {
                    // Errors are only printed; the content read so far, possibly "", is still
                    // returned.
                    e.printStackTrace();
                }
                return content;
            } else {
                // doInBackground runs off the UI thread, so the toast is posted to it through
                // runOnUiThread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                });
                return "";
            }
        }

        protected void onPostExecute(String result) {
            pd.dismiss();
            // getActivity() is null once the fragment is detached, and in that case this check
            // skips every UI update.
            if (result != null && getActivity() != null) {
                Log.i("Result:", result);
                try {
                    JSONObject jsonobj = new JSONObject(result);
                    if (jsonobj.getString("responseCode").equalsIgnoreCase("success")) {
                        // Only get_doctor_employees replies are handled; a success reply naming
                        // any other request leaves the list as it is.
                        if (jsonobj.getString("request").equalsIgnoreCase("get_doctor_employees")) {
                            // The value is read as a string and parsed again, so it may arrive
                            // either as a nested array or as a JSON-encoded string.
                            JSONArray doctorsArray = new JSONArray(jsonobj.getString("empdetails"));
                            String positionCodes[] = new String[doctorsArray.length()];
                            String doctorCodes[] = new String[doctorsArray.length()];
                            String doctorNames[] = new String[doctorsArray.length()];
                            String emphq[] = new String[doctorsArray.length()];
                            String designation[] = new String[doctorsArray.length()];

                            for (int i = 0; i < doctorsArray.length(); i++) {

                                // optString gives "" for a missing key. For example,
                                // [{"Position_Code":"P1","Doctor_Name":"A"}] yields one row named
                                // A with code "", which the adapter shows as "Id not avilable".
                                positionCodes[i] = doctorsArray.getJSONObject(i).optString("Position_Code");
                                doctorCodes[i] = doctorsArray.getJSONObject(i).optString("dr_code");
                                doctorNames[i] = doctorsArray.getJSONObject(i).optString("Doctor_Name");
                            }
                            position_code = positionCodes;
                            empnames = doctorNames;
                            count_ = doctorCodes;
                            // The new adapter replaces the old rows, and no_data is hidden so an
                            // earlier no-data state does not stay visible beside them.
                            listview.setAdapter(new CusAdapter(positionCodes, doctorNames, doctorCodes));
                            no_data.setVisibility(View.GONE);
                            if (refresh.equalsIgnoreCase("yes")) {
                                Toast.makeText(getActivity(), "Refreshed", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (jsonobj.getString("responseCode").equalsIgnoreCase("nodata")) {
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
}
