/*
 * Shows a doctor-level SBO report for one employee, whose position code and description arrive as
 * intent extras. onCreate sets up the toolbar, reads the extras and starts a webservice task with
 * the "Sbo_doctor_report" request. The refresh menu item repeats that request. doInBackground
 * posts the form and returns the raw body. onPostExecute parses the "manger_visits" array into six
 * parallel arrays, reformats dates and rounds both POB amounts to two decimals, then binds them
 * through CustomAdapter under a one-time header row. "empty" and "nodata" responses clear the list
 * and show the no-data label.
 */
package lorravio.pradeep.aspiranew;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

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

public class SBOClinicDetailsFromEmployeesList extends AppCompatActivity {
    private String[] position_code, desig;
    private String domain = "https://portal.example/app/mobilewebservices/health_question.php";
    private SharedPreferences sharedpreferences;
    private ListView listview;
    private String[] count_, empnames, emphqs;
    private ProgressDialog pd;
    private TextView no_data, txt_name;
    /**
     * positioncode defaults to "" so the request can tell that no employee extra was supplied;
     * refresh picks whether a successful load ends with a "Refreshed" toast.
     */
    private String refresh = "no", mrName, designation, val_activity, name, mrid, mValActivityName, hq, positioncode = "", _desg = "";
    private String desc;
    private TextView titleText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_patiens_screened_new);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_sboclinic);
        setSupportActionBar(toolbar);
        // The built-in title is hidden because titleText, a TextView inside the toolbar, carries
        // the title; home-as-up makes the back arrow arrive as android.R.id.home.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        titleText = (TextView) toolbar.findViewById(R.id.toolbar_title);
        // Must run before the task starts, because doInBackground reads positioncode and desc.
        getBundleValues();
        titleText.setText("SBO Report");
        listview = (ListView) findViewById(R.id.mListViewDet);
        no_data = (TextView) findViewById(R.id.mNoData);
        if (isNetworkAvailable()) {
            // The flag is "no" on both sides of execute(), so the first load never shows the
            // "Refreshed" toast.
            refresh = "no";
            webservice ws = new webservice();
            ws.execute("Sbo_doctor_report");
            refresh = "no";
        } else {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Without extras both fields keep their defaults, and the request is sent with no position
     * code.
     */
    private void getBundleValues() {
        Bundle data = getIntent().getExtras();
        if (data != null) {
            positioncode = data.getString("positionCode");
            desc = data.getString("desc");
        }
    }

    /**
     * Turns a "yyyy-MM-dd hh:mm:ss" timestamp into "dd-MM-yyyy" and drops the time. Input that
     * does not parse, including the "" that optString gives for a missing field, is returned
     * unchanged, so the row shows the raw text or nothing.
     */
    private String getDate(String date) {
        try {
            SimpleDateFormat inputFormatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss",
                    Locale.getDefault());
            Date parsedDate = inputFormatter.parse(date);
            SimpleDateFormat outputFormatter = new SimpleDateFormat("dd-MM-yyyy",
                    Locale.getDefault());
            date = outputFormatter.format(parsedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null NetworkInfo, meaning no default network, counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Closes the screen with a slide-right animation. The refresh check below cannot match
        // this id, so control reaches super.
        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        }
        if (id == R.id.action_refresh) {
            // A new task is made on each tap because an AsyncTask runs once. The flag set after
            // execute() is in place before onPostExecute runs on the main thread.
            if (isNetworkAvailable()) {
                webservice ws = new webservice();
                ws.execute("Sbo_doctor_report");
                refresh = "yes";
            } else {
                Toast.makeText(this, "Check Internet Connection", Toast.LENGTH_SHORT).show();

            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class webservice extends AsyncTask<String, Void, String> {
        String url;

        protected void onPreExecute() {
            pd = new ProgressDialog(SBOClinicDetailsFromEmployeesList.this);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            // The dialog is shown only when online, but onPostExecute always dismisses it.
            if (isNetworkAvailable()) {
                pd.show();
            } else {
                Toast.makeText(SBOClinicDetailsFromEmployeesList.this, "Check Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays "" on failure or when offline; onPostExecute then hits a JSONException that is
            // only logged.
            String content = "";
            if (isNetworkAvailable()) {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(domain);
                try {
                    Log.i("url:", domain);
                    List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>(1);
                    // With any other first argument no fields are added, and an empty form is
                    // posted.
                    if (params[0].equalsIgnoreCase("Sbo_doctor_report")) {
                        // TextUtils.isEmpty treats null and "" alike, so a Bundle that lacks
                        // "positionCode" also leads to a request with no position code or desc.
                        if (!TextUtils.isEmpty(positioncode)) {

                            nameValuePair.add(new BasicNameValuePair("positioncode", positioncode));
                            nameValuePair.add(new BasicNameValuePair("desc", desc));
                        }
                        nameValuePair.add(new BasicNameValuePair("request", "Sbo_doctor_report"));

                    }

                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair));
                    HttpResponse response = httpClient.execute(httpPost);
                    InputStream inputStream = response.getEntity().getContent();
                    BufferedReader bufferedReader = new BufferedReader(new
                            InputStreamReader(inputStream));
                    String line = "";

                    // Lines are joined without separators; this is harmless for JSON.
                    while ((line = bufferedReader.readLine()) != null)
                        content += line;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The toast is posted to the UI thread because doInBackground runs on a background
                // thread.
                SBOClinicDetailsFromEmployeesList.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SBOClinicDetailsFromEmployeesList.this, "Check Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return content;
        }

        protected void onPostExecute(String result) {
            pd.dismiss();
            String rx_pob_Str;
            String print_pobStr;
            // result is never null here because doInBackground returns at least "", which fails in
            // the JSONObject constructor below.
            if (result != null) {
                Log.i("Result:", result);
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getString("responseCode").equalsIgnoreCase("success")) {

                        // Only "Sbo_doctor_report" is handled; any other Request_type leaves the
                        // list and label as they were.
                        switch (json.getString("Request_type")) {

                            case "Sbo_doctor_report":
                                String rx_pob;
                                String print_pob;
                                // The array is read as a string and re-parsed, which accepts
                                // either a real JSON array or a string holding one.
                                JSONArray jarray = new JSONArray(json.getString("manger_visits"));
                                String[] empname = new String[jarray.length()];
                                String[] position_code = new String[jarray.length()];
                                String[] designation = new String[jarray.length()];
                                String[] patient_screen = new String[jarray.length()];
                                String[] rxPobs = new String[jarray.length()];
                                String[] Doctor_names = new String[jarray.length()];
                                String[] registrationDate = new String[jarray.length()];
                                String[] types = new String[jarray.length()];
                                String[] printPobs = new String[jarray.length()];
                                // optString yields "" for a missing key, so absent text fields
                                // become blank cells rather than errors.
                                for (int i = 0; i < jarray.length(); i++) {
                                    try {
                                        JSONObject entry = jarray.getJSONObject(i);
                                        empname[i] = entry.optString("Emp_Name");
                                        position_code[i] = entry.optString("Position_Code");
                                        designation[i] = entry.optString("Emp_Designation");
                                        patient_screen[i] = entry.optString("patient_screen");
                                        String regdate = entry.optString("Reg_Date");
                                        registrationDate[i] = getDate(regdate);
                                        // isNull is true for a missing key and for JSON null; both
                                        // show "0", as does an empty string.
                                        if (!(entry.isNull("Rx_POB"))) {
                                            rx_pob = (entry.optString("Rx_POB"));
                                            if (TextUtils.isEmpty(rx_pob)) {
                                                rx_pob_Str = "0";
                                            } else {
                                                // round to two decimal places
                                                double pob = Double.parseDouble(rx_pob);
                                                // Example: "7.456" becomes 745.6, rounds to 746 and
                                                // ends as 7.46. A whole number such as "5" comes out
                                                // as "5.0", because String.valueOf formats a double.
                                                pob = pob * 100;
                                                pob = Math.round(pob);
                                                pob = pob / 100;
                                                rx_pob_Str = String.valueOf(pob);
                                            }
                                        } else {
                                            rx_pob_Str = "0";
                                        }
                                        rxPobs[i] = rx_pob_Str;
                                        Doctor_names[i] = entry.optString("Doctor_name");
                                        types[i] = entry.optString("type");
                                        // Same rules as Rx_POB: missing, null or empty shows "0",
                                        // otherwise the value is rounded to two decimals.
                                        if (!(entry.isNull("print_pob"))) {
                                            print_pob = (entry.optString("print_pob"));
                                            if (TextUtils.isEmpty(print_pob)) {
                                                print_pobStr = "0";
                                            } else {
                                                double pob = Double.parseDouble(print_pob);
                                                pob = pob * 100;
                                                pob = Math.round(pob);
                                                pob = pob / 100;
                                                print_pobStr = String.valueOf(pob);
                                            }
                                        } else {
                                            print_pobStr = "0";
                                        }
                                        printPobs[i] = print_pobStr;
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        return;
                                    } catch (Exception e) {
                                        Toast.makeText(SBOClinicDetailsFromEmployeesList.this, "Sorry try again ", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                }

                                // The argument order must match the constructor, with
                                // registrationDate second and printPobs fifth, or the columns show
                                // the wrong values.
                                CustomAdapter customAdapter = new CustomAdapter(Doctor_names, registrationDate, rxPobs, patient_screen, printPobs, types);
                                listview.setAdapter(customAdapter);
                                // The header reuses the item row layout and is added on the first
                                // successful load.
                                View headerView = View.inflate(SBOClinicDetailsFromEmployeesList.this, R.layout.item_sbo_clinic_report, null);
                                // Each refresh inflates a new header view, so without this check
                                // another copy would stack above the rows on every reload.
                                if (listview.getHeaderViewsCount() == 0)
                                    listview.addHeaderView(headerView);
                                no_data.setVisibility(View.GONE);
                                if (refresh.equalsIgnoreCase("yes")) {
                                    Toast.makeText(SBOClinicDetailsFromEmployeesList.this, "Refreshed", Toast.LENGTH_SHORT).show();
                                }

                                break;


                        }

                    } else if (json.getString("responseCode").equalsIgnoreCase("empty")) {
                        // Clearing the adapter removes rows from an earlier load so they do not
                        // sit under the no-data label.
                        no_data.setVisibility(View.VISIBLE);
                        listview.setAdapter(null);
                    } else if (json.getString("responseCode").equalsIgnoreCase("nodata")) {
                        no_data.setVisibility(View.VISIBLE);
                        listview.setAdapter(null);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    Toast.makeText(SBOClinicDetailsFromEmployeesList.this, "Sorry try again ", Toast.LENGTH_LONG).show();
                    return;
                }

            }
        }

    }

    /**
     * Binds six parallel arrays to the item_sbo_clinic_report row, one row per index; every array
     * must be at least as long as the doctor-name array, which sets the count.
     */
    public class CustomAdapter extends BaseAdapter {
        String[] url_doct_names, url_types, url_pob, url_rxpob, url_ps;
        String[] url_dates;
        Context context;
        LayoutInflater inflater = null;

        /**
         * rxPobs fill the item_sboreport_due view, patientsScreened fill item_sboreport_due_ps and
         * pobs fill item_sboreport_pob.
         */
        public CustomAdapter(String[] doctorNames, String[] dates,
                             String[] rxPobs, String[] patientsScreened, String[] pobs, String[] types) {

            this.url_doct_names = doctorNames;
            this.url_dates = dates;
            this.url_rxpob = rxPobs;
            this.url_ps = patientsScreened;
            this.url_pob = pobs;
            this.url_types = types;
            inflater = (LayoutInflater) SBOClinicDetailsFromEmployeesList.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

        public class Holder {
            TextView doctorNameTxt, dateTxt, rxPobTxt, POBTxt, PSTxt, typeTxt;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Holder holder;
            // Views are looked up once per inflated row and kept in the tag, so recycled rows skip
            // findViewById.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_sbo_clinic_report, parent, false);

                holder = new Holder();
                holder.doctorNameTxt = (TextView) convertView.findViewById(R.id.item_sboreport_doctor_name);
                holder.dateTxt = (TextView) convertView.findViewById(R.id.item_sboreport_visits);
                holder.rxPobTxt = (TextView) convertView.findViewById(R.id.item_sboreport_due);
                holder.PSTxt = (TextView) convertView.findViewById(R.id.item_sboreport_due_ps);
                holder.typeTxt = (TextView) convertView.findViewById(R.id.item_sboreport_type);
                holder.POBTxt = (TextView) convertView.findViewById(R.id.item_sboreport_pob);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // Binding happens after the branch so a recycled row is always overwritten with this
            // position's values.
            holder.doctorNameTxt.setText(url_doct_names[position]);
            holder.dateTxt.setText(url_dates[position]);
            holder.rxPobTxt.setText(url_rxpob[position]);
            holder.PSTxt.setText(url_ps[position]);
            holder.typeTxt.setText(url_types[position]);
            holder.POBTxt.setText(url_pob[position]);

            return convertView;
        }
    }


}
