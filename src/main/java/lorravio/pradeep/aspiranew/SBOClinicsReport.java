/*
 * Fetches the signed-in user's camp report from a web service, lists it one row per visit, and
 * sends the start-session button to one of two screens based on the date the server returned.
 * onActivityCreated reads credentials from shared preferences and, when online, runs the
 * webservice task. Its doInBackground posts form fields and returns the raw reply, and
 * onPostExecute parses the JSON into parallel string arrays handed to CustomAdapter. The date
 * field is shared state: only onPostExecute sets it and onClick reads it, so before any reply
 * arrives the button always opens SelectDoctor.
 */
package lorravio.pradeep.aspiranew;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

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

public class SBOClinicsReport extends Fragment implements View.OnClickListener {
    private TextView no_data, titleText;
    private Button startSessionBtn;
    private TextView txt_name;
    private ListView listview;
    /**
     * Endpoint that every webservice request is posted to; the kind of request travels in the form
     * field named request, not in the URL.
     */
    private String  domain = "https://portal.example/app/mobilewebservices/health_question.php";
    private String mrid;
    private String name, date, type, val_activity;
    private String[] empnames, emphqs, position_code, desig, count_;
    private ProgressDialog pd;
    private String hq,mValActivityName;
    private SharedPreferences sharedpreferences;
    private String doctorId, doctorName;
    private String mrName;

    /**
     * Checked in onPostExecute: only the value yes makes a successful load show the Refreshed
     * toast.
     */
    private String refresh = "no";
    private String positioncode = "",designation,_desg = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sbo_only_clinic_report, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Missing keys fall back to an empty string, and an empty mrid makes doInBackground send
        // the request without the positioncode and desc fields.
        sharedpreferences = getActivity().getSharedPreferences("aspira_credentials", Context.MODE_PRIVATE);
        mrid = sharedpreferences.getString("mrid", "");
        designation = sharedpreferences.getString("designation", "");
        mrName = sharedpreferences.getString("mrname", "");
        getActivity().setTitle("Camps Report");

        // Views are looked up through the activity, which works because the layout inflated in
        // onCreateView is attached by the time onActivityCreated runs.
        listview = (ListView) getActivity().findViewById(R.id.mListViewDet);
        no_data = (TextView) getActivity().findViewById(R.id.mNoData);

        startSessionBtn = (Button) getActivity().findViewById(R.id.startSessionBtn);
        startSessionBtn.setOnClickListener(this);

        // The report is requested only when a network is up; offline, nothing is loaded and only a
        // toast is shown.
        if (isNetworkAvailable()) {
            refresh = "no";
            new webservice().execute("clinic_report");
            refresh = "no";
        } else {
            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.startSessionBtn) {
            Date serverDate = getServerDate(date);
            Date currentDate = new Date();
            if (serverDate != null && currentDate.before(serverDate)) {
                RxGaHome rxGa = new RxGaHome();
                getFragmentManager().beginTransaction().replace(R.id.frame, rxGa).addToBackStack(null).commit();

            } else {
                SelectDoctor selectDoct = new SelectDoctor();
                getFragmentManager().beginTransaction().replace(R.id.frame, selectDoct).addToBackStack(null).commit();


            }
        }
    }

    /**
     * Rewrites a stamp in year-month-day hour:minute:second form as day-month-year for display,
     * dropping the time. If parsing fails the input comes back unchanged, so a malformed or empty
     * Reg_Date is shown as received.
     */
    private String getDate(String dateStr) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault()).parse(dateStr);
            return new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateStr;
    }

    /**
     * Returns the device's date in year-month-day form, the same pattern that getServerDate
     * parses.
     */
    private String getCurrentDate() {
        Date date = new Date();
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }

    /**
     * Parses a year-month-day string into a Date at the start of that day in the default time
     * zone. An empty or unparsable string yields null after its stack trace is printed, and
     * onClick treats that like a missing date.
     */
    private Date getServerDate(String dateStr) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date convertedDate = null;
        // no server date yet (request not finished or failed)
        if (dateStr == null) {
            return null;
        }
        try {
            convertedDate = format.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return convertedDate;
    }

    /**
     * True only when an active network exists and reports itself connected; webservice checks it
     * again in each step because connectivity can change between those calls.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Posts one request for the kind named in params[0] and renders the reply; only clinic_report
     * adds form fields, so any other kind sends an empty form.
     */
    public class webservice extends AsyncTask<String, Void, String> {
        String url;

        /**
         * The dialog is created even when offline, so the dismiss call in onPostExecute always has
         * an object to act on; it is only shown when connected.
         */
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
        protected String doInBackground(String... params) {
            // Starts empty, so a failure caught below returns only what was read so far, often an
            // empty or partial string. onPostExecute then fails to parse it and shows the Sorry
            // try again toast.
            String result = "";
            String line;
            if (isNetworkAvailable()) {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(domain);
                try {
                    Log.i("url:", domain);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                    if (params[0].equalsIgnoreCase("clinic_report")) {
                        if (!TextUtils.isEmpty(mrid)) {
                            nameValuePairs.add(new BasicNameValuePair("positioncode", mrid));
                            nameValuePairs.add(new BasicNameValuePair("desc", "SBO"));
                        }
                        nameValuePairs.add(new BasicNameValuePair("request", "Sbo_doctor_report"));
                        Log.i("get_doctors1", "positioncode:" + positioncode + "  _desg:" + _desg);
                        Log.i("get_doctors2", "mrid:" + mrid + "  designation:" + designation);
                    }
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    InputStream is = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    // readLine strips the line breaks and the loop joins the lines with no
                    // separator, so the reply reaches the parser as a single line.
                    while ((line = reader.readLine()) != null) {
                        result += line;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            } else {
                // Toasts must be shown on the main thread, so the message is posted there from the
                // background thread.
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
            if (result != null) {

                Log.i("Result:", result);
                JSONObject obj, object;
                JSONArray visitsArray;
                String[] empnames, position_code, desig;
                String[] url_doct_names, url_dates, url_rxpob, url_pob, url_types, url_ps;
                try {
                    object = new JSONObject(result);
                    // Success, empty and nodata each record the server's date for onClick; any
                    // other code leaves both the screen and the date as they were.
                    if (object.getString("responseCode").equalsIgnoreCase("success")) {
                        date = object.optString("date");

                        String requestType = object.getString("Request_type");
                        if (requestType.equalsIgnoreCase("Sbo_doctor_report")) {

                            // Each visit fills index i of nine parallel arrays, so every array is
                            // sized to the visit count; only the six url_ arrays reach the
                            // adapter.
                            visitsArray = new JSONArray(object.getString("manger_visits"));
                            empnames = new String[visitsArray.length()];
                            position_code = new String[visitsArray.length()];
                            desig = new String[visitsArray.length()];
                            url_ps = new String[visitsArray.length()];
                            url_pob = new String[visitsArray.length()];
                            url_doct_names = new String[visitsArray.length()];
                            url_dates = new String[visitsArray.length()];
                            url_rxpob = new String[visitsArray.length()];
                            url_types = new String[visitsArray.length()];

                            for (int i = 0; i < visitsArray.length(); i++) {

                                obj = visitsArray.getJSONObject(i);
                                empnames[i] = obj.optString("Emp_Name");
                                position_code[i] = obj.optString("Position_Code");
                                desig[i] = obj.optString("Emp_Designation");
                                url_ps[i] = obj.optString("patient_screen");
                                String dateStr = obj.optString("Reg_Date");
                                url_dates[i] = getDate(dateStr);

                                // A null or empty Rx_POB is shown as 0.
                                if (obj.isNull("Rx_POB") || TextUtils.isEmpty(obj.optString("Rx_POB"))) {
                                    url_rxpob[i] = "0";
                                } else {
                                    // Scaling by 100, rounding and dividing back rounds to two
                                    // decimals, and the int cast then drops the fraction toward
                                    // zero: 12.567 becomes 1256.7, rounds to 1257, divides to
                                    // 12.57 and ends as 12. A value that is not a number throws
                                    // NumberFormatException, which stops the loop before the
                                    // adapter is set.
                                    double val = Double.parseDouble(obj.optString("Rx_POB")) * 100;
                                    final int pob = (int) (Math.round(val) / 100.0);
                                    url_rxpob[i] = String.valueOf(pob);
                                }
                                url_doct_names[i] = obj.optString("Doctor_name");
                                url_types[i] = obj.optString("type");

                                if (obj.isNull("print_pob") || TextUtils.isEmpty(obj.optString("print_pob"))) {
                                    url_pob[i] = "0";
                                } else {
                                    // Same rounding as for Rx_POB, applied to print_pob.
                                    double val = Double.parseDouble(obj.optString("print_pob")) * 100;
                                    final int pob = (int) (Math.round(val) / 100.0);
                                    url_pob[i] = String.valueOf(pob);
                                }
                            }

                            // The header is inflated from the same row layout that the adapter
                            // uses for each visit.
                            listview.setAdapter(new CustomAdapter(url_doct_names, url_dates, url_rxpob, url_ps, url_pob, url_types));
                            View view = View.inflate(getActivity(), R.layout.item_sbo_clinic_report, null);
                            listview.addHeaderView(view);
                            no_data.setVisibility(View.GONE);
                            if (refresh.equalsIgnoreCase("yes")) {
                                Toast.makeText(getActivity(), "Refreshed", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (object.getString("responseCode").equalsIgnoreCase("empty")) {
                        date = object.optString("date");
                        // Both empty and nodata clear the list and show the no-data text.
                        no_data.setVisibility(View.VISIBLE);
                        listview.setAdapter(null);
                    } else if (object.getString("responseCode").equalsIgnoreCase("nodata")) {
                        date = object.optString("date");
                        no_data.setVisibility(View.VISIBLE);
                        listview.setAdapter(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Sorry try again ", Toast.LENGTH_LONG).show();
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), "Sorry try again ", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Swaps the given fragment into the R.id.frame container and records the change on the back
     * stack, so Back returns to this report.
     */
    public void setFragment(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(R.id.frame, fragment).addToBackStack(null).commit();
    }

    /**
     * Row i shows the i-th entry of each array. The arrays must be of equal length, because the
     * count comes from url_doct_names alone and a shorter array would throw when its row is drawn.
     */
    public class CustomAdapter extends BaseAdapter {
        Context context;
        String[] url_doct_names;
        String[] url_dates;
        String[] url_rxpob;
        String[] url_pob;
        String[] url_types;
        String[] url_ps;
        LayoutInflater inflater = null;

        public CustomAdapter(String[] url_doct_names, String[] url_dates, String[] url_rxpob, String[] url_ps, String[] url_pob, String[] url_types) {
            this.url_doct_names = url_doct_names;
            this.url_dates = url_dates;
            this.url_rxpob = url_rxpob;
            this.url_ps = url_ps;
            this.url_pob = url_pob;
            this.url_types = url_types;
            inflater = (LayoutInflater) (getActivity()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return url_doct_names.length;
        }

        @Override
        public Object getItem(int position) {
            return url_doct_names[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when one is given. A new row is inflated only when none is passed
            // in; its six TextViews are looked up once and kept in a Holder stored as the row's
            // tag, so later calls just read the tag and set the text.
            Holder holder;
            View rowView = convertView;
            if (rowView == null) {
                rowView = getActivity().getLayoutInflater().inflate(R.layout.item_sbo_clinic_report, parent, false);
                holder = new Holder();
                holder.doctorNameTxt = (TextView) rowView.findViewById(R.id.item_sboreport_doctor_name);
                holder.visitsTxt = (TextView) rowView.findViewById(R.id.item_sboreport_visits);
                holder.dueTxt = (TextView) rowView.findViewById(R.id.item_sboreport_due);
                holder.PSTxt = (TextView) rowView.findViewById(R.id.item_sboreport_due_ps);
                holder.typeTxt = (TextView) rowView.findViewById(R.id.item_sboreport_type);
                holder.POBTxt = (TextView) rowView.findViewById(R.id.item_sboreport_pob);
                rowView.setTag(holder);
            } else {
                holder = (Holder) rowView.getTag();
            }

            // visitsTxt shows the reformatted date, dueTxt the rounded Rx_POB, PSTxt the
            // patient_screen value and POBTxt the rounded print_pob.
            holder.doctorNameTxt.setText(url_doct_names[position]);
            holder.visitsTxt.setText(url_dates[position]);
            holder.dueTxt.setText(url_rxpob[position]);
            holder.PSTxt.setText(url_ps[position]);
            holder.typeTxt.setText(url_types[position]);
            holder.POBTxt.setText(url_pob[position]);

            return rowView;
        }

        public class Holder {
            TextView doctorNameTxt, visitsTxt, dueTxt, PSTxt, typeTxt, POBTxt;
        }
    }

}
