/*
 * Shows the reward coupon redemptions for the id stored under "mrid" in shared preferences. On
 * view creation, and again when the refresh menu item is picked, it starts the inner AsyncTask.
 * The task POSTs that id as positioncode with request "redemptions" to the endpoint in domain and
 * reads the whole reply body into one string. Back on the UI thread it parses the reply as JSON: a
 * "success" reply becomes five parallel string arrays handed to CustomAdapter, one row per
 * redemption, while "nodatafound" or "positionCodeNotAvailable" reveals the no_data view. The
 * refresh field, set by the menu handler and read by the task, decides whether a "Refreshed" toast
 * follows.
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

public class CouponsList extends Fragment {

    /**
     * Bundle keys under which newInstance stores its two arguments and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    ListView listview;
    SharedPreferences sharedpreferences;
    ProgressDialog pd;
    TextView no_data;
    /**
     * Endpoint for every request this fragment makes; the kind of request travels as a form field,
     * not in the URL.
     */
    String domain = "https://pharma-portal.example/app/mobilewebservices/rewards.php";
    /**
     * Read from shared preferences in onCreateView before the first task starts, then sent by
     * doInBackground as the positioncode field; a missing key gives an empty string, which is
     * still sent.
     */
    String mrid;
    /**
     * Set to "yes" only by the refresh menu item, and compared case-insensitively in onPostExecute
     * to decide whether to toast "Refreshed".
     */
    String refresh = "no";

    /**
     * Puts both strings in the arguments Bundle so they are still available when the framework
     * recreates the fragment through the empty constructor.
     */
    public static CouponsList newInstance(String param1, String param2) {
        CouponsList fragment = new CouponsList();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public CouponsList() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment never receives the refresh item in onOptionsItemSelected.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().setTitle("Check Reward Coupons");
        View v = inflater.inflate(R.layout.fragment_coupons_list, container, false);
        sharedpreferences = getActivity().getSharedPreferences("aspira_credentials", Context.MODE_PRIVATE);
        mrid = sharedpreferences.getString("mrid", "");
        listview = (ListView) v.findViewById(R.id.listview);
        no_data = (TextView) v.findViewById(R.id.no_data);
        // The network is checked here, again in onPreExecute and again in doInBackground; without
        // a connection the list stays empty and only a toast shows.
        if (isNetworkAvailable()) {
            new webservice().execute();
            // execute returns at once and onPostExecute runs later on the UI thread, so this value
            // is already in place when the result is handled.
            refresh = "no";
        } else {
            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
        return v;
    }

    /**
     * True only when an active network exists and reports itself connected; a null from
     * getActiveNetworkInfo, meaning no active network, gives false.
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
        // Each tap starts a new task whose result replaces the adapter; the item counts as handled
        // (true) whether or not the network is up.
        if (item.getItemId() == R.id.action_refresh) {
            if (isNetworkAvailable()) {
                new webservice().execute();
                refresh = "yes";
            } else {
                Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Row adapter over five parallel arrays indexed by list position; getCount uses date.length
     * and getView indexes the other four by the same position, so each must be at least as long as
     * date.
     */
    public class CustomAdapter extends BaseAdapter {
        Context context;
        String[] date, coupon, status, points, act_date;
        LayoutInflater inflater = null;

        /**
         * Argument order is date, coupon, points, status, act_date, and onPostExecute passes
         * points before statuses to match it.
         */
        public CustomAdapter(String[] date, String[] coupon, String[] points, String[] status, String[] act_date) {
            this.date = date;
            this.coupon = coupon;
            this.points = points;
            this.status = status;
            this.act_date = act_date;
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return date.length;
        }

        @Override
        public Object getItem(int position) {
            return date[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class Holder {
            TextView date, coupon, status, points, act_date;
        }

        /**
         * Inflates a coupon_list_item row on each call and fills its five TextViews from the
         * arrays at the same index.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder = new Holder();
            View rowView;
            rowView = getActivity().getLayoutInflater().inflate(R.layout.coupon_list_item, parent, false);
            holder.date = (TextView) rowView.findViewById(R.id.date);
            holder.coupon = (TextView) rowView.findViewById(R.id.coupon);
            holder.points = (TextView) rowView.findViewById(R.id.points);
            holder.status = (TextView) rowView.findViewById(R.id.status);
            holder.act_date = (TextView) rowView.findViewById(R.id.act_date);
            holder.date.setText(date[position]);
            holder.coupon.setText(coupon[position]);
            holder.points.setText(points[position]);
            holder.status.setText(status[position]);
            holder.act_date.setText(act_date[position]);
            return rowView;
        }
    }

    /**
     * Fetches redemptions. onPreExecute shows a progress dialog on the UI thread, doInBackground
     * does the blocking POST on a background thread, and onPostExecute dismisses the dialog and
     * fills the list. The execute arguments are ignored.
     */
    public class webservice extends AsyncTask<String, Void, String> {
        String url;

        protected void onPreExecute() {
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Please wait...");
            // Not cancelable, so the user cannot close it before onPostExecute dismisses it.
            pd.setCancelable(false);
            if (isNetworkAvailable()) {
                pd.show();
            } else {
                Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }

        protected String doInBackground(String... arg0) {
            // Returns "" when offline. On an error it returns whatever was read before the
            // failure. An empty string then fails JSON parsing in onPostExecute and ends in the
            // JSONException branch.
            if (isNetworkAvailable()) {

                String content = "";
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(domain);
                try {
                    Log.i("url:", domain);
                    // Add your data
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

                    nameValuePairs.add(new BasicNameValuePair("positioncode", mrid));
                    nameValuePairs.add(new BasicNameValuePair("request", "redemptions"));

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    //Execute HTTP Post Request
                    HttpResponse response = httpclient.execute(httppost);
                    InputStream resp = response.getEntity().getContent();
                    BufferedReader rd = new BufferedReader(new InputStreamReader(resp));
                    String line = "";
                    // readLine drops line breaks, so a multi-line reply is joined into one string
                    // with no separators; JSON parsing is unaffected.
                    while ((line = rd.readLine()) != null) {
                        content += line;
                    }

                } catch (Exception e) {
                    // Network or I/O errors are only printed, and the content read so far is still
                    // returned.
                    e.printStackTrace();
                }
                return content;
            } else
                return "";
        }

        protected void onPostExecute(String result) {
            // Dismissed first so the dialog closes on every outcome, including a parse failure.
            pd.dismiss();
            if (result != null) {
                Log.i("Result:", result);
                try {
                    JSONObject jsonobj = new JSONObject(result);
                    if (jsonobj.getString("responseCode").equalsIgnoreCase("success")) {
                        // The value is read as a string and parsed again, so the server may send
                        // it either as a nested array or as a JSON-encoded string.
                        JSONArray redemptions = new JSONArray(jsonobj.getString("redemptions"));
                        String[] dates = new String[redemptions.length()];
                        String[] coupons = new String[redemptions.length()];

                        String[] statuses = new String[redemptions.length()];
                        String[] points = new String[redemptions.length()];
                        String[] activatedDates = new String[redemptions.length()];

                        // For {"responseCode":"success","redemptions":[{...},{...}]} the arrays
                        // have length 2 and row i takes Red_Date, Coupon_Name, Coupon_Activation,
                        // Redeemed and Coupon_Activated_Date of element i. If any key is missing,
                        // getString throws JSONException and the list is left unchanged.
                        for (int i = 0; i < redemptions.length(); i++) {
                            JSONObject redemption = redemptions.getJSONObject(i);
                            dates[i] = redemption.getString("Red_Date");
                            coupons[i] = redemption.getString("Coupon_Name");
                            statuses[i] = redemption.getString("Coupon_Activation");
                            points[i] = redemption.getString("Redeemed");
                            activatedDates[i] = redemption.getString("Coupon_Activated_Date");
                        }
                        // setAdapter replaces any earlier list, so a refresh shows only the latest
                        // reply.
                        listview.setAdapter(new CustomAdapter(dates, coupons, points, statuses, activatedDates));
                        if (refresh.equalsIgnoreCase("yes")) {
                            Toast.makeText(getActivity(), "Refreshed", Toast.LENGTH_SHORT).show();
                        }
                    } else if (jsonobj.getString("responseCode").equalsIgnoreCase("nodatafound")) {
                        no_data.setVisibility(View.VISIBLE);
                    } else if (jsonobj.getString("responseCode").equalsIgnoreCase("positionCodeNotAvailable")) {
                        no_data.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Sorry try again ", Toast.LENGTH_LONG).show();
                }
            } else {
                Log.i("Result:", result);
            }
        }
    }
}
