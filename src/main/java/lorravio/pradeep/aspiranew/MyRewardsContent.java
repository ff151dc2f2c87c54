/*
 * Shows a reward-redemption form for one coupon and posts the redemption to a web service, then
 * reacts to the service's response code. newInstance stores the coupon id and point cost in the
 * arguments, and onCreate copies them into fields. onCreateView reads the stored mrid, shows the
 * image that matches the coupon id, and wires the submit button. The button validates the mobile
 * number and starts the webservice task. That task posts the mrid, points, coupon id and number as
 * a form, reads the reply as one string, and on "success" swaps the frame to Home and pops the
 * back stack.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import org.json.JSONException;
import org.json.JSONObject;

public class MyRewardsContent extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    String domain = "https://app.example/app/mobilewebservices/rewards.php?";
    SharedPreferences sharedpreferences;
    /**
     * Filled in onCreateView from the "aspira_credentials" preferences and sent as the
     * "positioncode" form field; it is "" when the key was never stored.
     */
    String mrid;
    /**
     * coupon_id and points come from the argument keys "id" and "points" set in newInstance, not
     * from the ARG_PARAM constants.
     */
    private String coupon_id;
    private String points;
    ImageView flip, amaz, bibb;
    /**
     * Created in onPreExecute and dismissed in onPostExecute, so each run of the task replaces the
     * previous dialog instance.
     */
    ProgressDialog pd;
    EditText email, mobile_no;
    Button btn_submit;
    String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
    /**
     * val_mobileno is captured on the UI thread when submit is clicked and read later by
     * doInBackground on the worker thread.
     */
    String val_email, val_mobileno;

    /**
     * param1 is stored under "id" and param2 under "points", the keys onCreate reads back.
     */
    public static MyRewardsContent newInstance(String param1, String param2) {
        MyRewardsContent fragment = new MyRewardsContent();
        Bundle args = new Bundle();
        args.putString("id", param1);
        args.putString("points", param2);

        fragment.setArguments(args);
        return fragment;
    }

    public MyRewardsContent() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, coupon_id and points stay null.
        if (getArguments() != null) {
            coupon_id = getArguments().getString("id");
            points = getArguments().getString("points");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_rewards_content, container, false);
        getActivity().setTitle("My Rewards");
        sharedpreferences = getActivity().getSharedPreferences("aspira_credentials", Context.MODE_PRIVATE);
        mrid = sharedpreferences.getString("mrid", "");

        flip = (ImageView) view.findViewById(R.id.flipkart_img);
        amaz = (ImageView) view.findViewById(R.id.amazon_img);
        bibb = (ImageView) view.findViewById(R.id.bigbazar_img);

        // The comparison ignores case, so "1" matches only itself here. Any id other than 1, 2 or
        // 3 leaves all three images at their layout visibility.
        if (coupon_id.equalsIgnoreCase("1")) {
            flip.setVisibility(View.VISIBLE);
        } else if (coupon_id.equalsIgnoreCase("2")) {
            amaz.setVisibility(View.VISIBLE);
        } else if (coupon_id.equalsIgnoreCase("3")) {
            bibb.setVisibility(View.VISIBLE);
        }

        email = (EditText) view.findViewById(R.id.email);
        mobile_no = (EditText) view.findViewById(R.id.mobile_no);

        btn_submit = (Button) view.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before validating. getCurrentFocus can return null when no
                // view has focus, and the resulting NullPointerException is swallowed so the click
                // still goes on to validation.
                InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (manager.isActive()) {
                    try {
                        manager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                    } catch (NullPointerException e) {
                    }
                }
                val_mobileno = mobile_no.getText().toString();

                // Checks run in order: empty first, then fewer than 10 characters. For example,
                // "98765" gets the second toast, while "9876543210" or anything longer passes.
                // Only the length is checked here.
                if (val_mobileno.isEmpty()) {
                    Toast.makeText(getActivity(), "Please type your Mobile No", Toast.LENGTH_SHORT).show();
                }
                else if(val_mobileno.length()<10){
                    Toast.makeText(getActivity(), "Mobile no less than 10", Toast.LENGTH_SHORT).show();
                }
                else {
                    // Connectivity is checked here and again in onPreExecute and doInBackground,
                    // because the network can drop between the click and the background run.
                    if (isNetworkAvailable()) {
                        new MyRewardsContent.webservice().execute();
                    } else {
                        Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }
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

    /**
     * A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the activity's back stack.
     */
    public void removeAllFragments() {
        getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Ignores its execute arguments; all request data comes from the fragment's fields.
     */
    public class webservice extends AsyncTask<String, Void, String> {
        String url;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            // The dialog is shown only when connected, yet onPostExecute always calls dismiss on
            // it.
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

                    // The capacity of 1 is only a starting size; the list grows to hold all five
                    // fields.
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

                    nameValuePairs.add(new BasicNameValuePair("positioncode", mrid));

                    nameValuePairs.add(new BasicNameValuePair("pointsused", points));

                    nameValuePairs.add(new BasicNameValuePair("coupontype", coupon_id));

                    nameValuePairs.add(new BasicNameValuePair("mobile", val_mobileno));
                    nameValuePairs.add(new BasicNameValuePair("request", "redeemreward"));

                    // Sends the pairs as an application/x-www-form-urlencoded body to the domain
                    // URL.
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));


                    HttpResponse response = httpClient.execute(httpPost);
                    InputStream is = response.getEntity().getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                    String line = null;
                    // readLine drops line breaks, so a multi-line reply is joined into one line,
                    // which the JSON parser still accepts.
                    while ((line = reader.readLine()) != null) {
                        result = result + line;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return result;

            } else {
                // doInBackground runs off the UI thread, so the toast is posted to the activity's
                // UI thread.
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
        protected void onPostExecute(String s) {
            pd.dismiss();
            if (s != null) {
                Log.i("Result:", s);
                try {
                    JSONObject jobj = new JSONObject(s);
                    // A reply without "responseCode" makes getString throw JSONException, which is
                    // only logged, so the user sees no message.
                    if (jobj.getString("responseCode").equalsIgnoreCase("success")) {
                        Toast.makeText(getActivity(), jobj.getString("responseCode"), Toast.LENGTH_SHORT).show();
                        // The replace transaction is not added to the back stack.
                        // removeAllFragments then pops every earlier entry, so back navigation
                        // does not return to the redemption screens.
                        Home home = new Home();
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.frame, home, "fragment_home");
                        fragmentTransaction.commit();
                        removeAllFragments();


                    } else if (jobj.getString("responseCode").equalsIgnoreCase("failed")) {
                        Toast.makeText(getActivity(), "Failed to send, Please ty again", Toast.LENGTH_SHORT).show();

                    } else if (jobj.getString("responseCode").equalsIgnoreCase("nopositioncode")) {
                        Toast.makeText(getActivity(), "No Position Code..", Toast.LENGTH_SHORT).show();

                    } else if (jobj.getString("responseCode").equalsIgnoreCase("nopoints")) {
                        Toast.makeText(getActivity(), "Not having sufficient points to reedem this coupon", Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(getActivity(), "Failed to send, Please ty again", Toast.LENGTH_SHORT).show();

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
