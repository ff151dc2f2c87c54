/*
 * Lets the user change their password from three fields: old, new and confirm. A button click
 * checks connectivity, validates the inputs on the UI thread and, if they pass, starts the
 * webservice task. The click handler stores the entered values in fields that the task later reads
 * on its background thread. The task creates the progress dialog in onPreExecute and dismisses it
 * in onPostExecute. It posts a form with the saved position code, reads the reply as one string,
 * parses it as JSON and turns responseCode into a toast, replacing the frame with Home on success.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ChangePassword#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ChangePassword extends Fragment {
    /**
     * Endpoint that every password change request is posted to.
     */
    String domain = "https://webservice.example/app/mobilewebservices/updatPassword.php";
    SharedPreferences sharedpreferences;
    /**
     * Position code read from shared preferences in onCreateView and sent as positioncode; it is
     * an empty string when nothing is saved.
     */
    String mrid;
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    EditText old_pwd, new_pwd, cnf_pwd;
    ProgressDialog pd;
    Button btn_submit;
    /**
     * Assigned by the click handler as each check runs and read by webservice.doInBackground, so
     * the task must start only after all three are set.
     */
    String val_old_pwd, val_new_pwd, val_cnf_pwd;


    public ChangePassword() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ChangePassword.
     */
    public static ChangePassword newInstance(String param1, String param2) {
        // Arguments go through a Bundle because the system can recreate the fragment with the
        // empty constructor, and arguments survive that.
        ChangePassword fragment = new ChangePassword();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle("Change PSWD");

        // Without arguments, as when the public constructor is used directly, both params stay
        // null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        // Read on every view creation, so a changed mrid is picked up the next time the view is
        // built.
        sharedpreferences = getActivity().getSharedPreferences("aspira_credentials", Context.MODE_PRIVATE);
        mrid = sharedpreferences.getString("mrid", "");

        old_pwd = (EditText) view.findViewById(R.id.old_password);
        new_pwd = (EditText) view.findViewById(R.id.new_pwd);
        cnf_pwd = (EditText) view.findViewById(R.id.cnf_pwd);
        btn_submit = (Button) view.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ConnectivityManager connMgr = (ConnectivityManager)
                        getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // Should be connected.
                if ((networkInfo != null && networkInfo.isConnected()) || wifiInfo.isConnected()) {
                    InputMethodManager imm =
                            (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    // getCurrentFocus returns null when no view has focus; the swallowed
                    // NullPointerException means a missing focus only skips hiding the keyboard.
                    try {
                        imm.hideSoftInputFromWindow(
                                getActivity().getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS
                        );
                    } catch (NullPointerException e) {
                    }
                    val_old_pwd = old_pwd.getText().toString();
                    // Fields are checked in order, and the first failure shows a toast and returns
                    // before later fields are read; for example, old "abc" with new "12 345" stops
                    // at the new password's space check.
                    if (val_old_pwd.isEmpty()) {
                        Toast.makeText(getActivity(), "Type old password", Toast.LENGTH_LONG
                        ).show();
                        return;
                    } else if (val_old_pwd.contains(" ")) {
                        Toast.makeText(getActivity(), "Should not contain spaces", Toast.LENGTH_LONG
                        ).show();
                        return;
                    }
                    val_new_pwd = new_pwd.getText().toString();
                    if (val_new_pwd.isEmpty()) {
                        Toast.makeText(getActivity(), "Type new password", Toast.LENGTH_LONG).show();
                        return;
                    } else if (val_new_pwd.contains(" ")) {
                        Toast.makeText(getActivity(), "Should not contain spaces", Toast.LENGTH_LONG
                        ).show();
                        return;
                    } else if (val_new_pwd.length() < 6) {
                        Toast.makeText(getActivity(), "Password length must be grater than 6", Toast.LENGTH_LONG).show();
                        return;
                    }
                    val_cnf_pwd = cnf_pwd.getText().toString();
                    if (val_cnf_pwd.isEmpty()) {
                        Toast.makeText(getActivity(), "Confirm new password", Toast.LENGTH_LONG).show();
                        return;
                    } else if (val_cnf_pwd.contains(" ")) {
                        Toast.makeText(getActivity(), "Should not contain spaces", Toast.LENGTH_LONG
                        ).show();
                        return;
                    } else if (val_cnf_pwd.length() < 6) {
                        Toast.makeText(getActivity(), "New Password length must be grater than 6", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The listener is set only on btn_submit, so this holds on every click. The
                    // match check runs last, after both new fields have passed their own checks.
                    if (v.getId() == R.id.btn_submit) {
                        if (val_new_pwd.equals(val_cnf_pwd)) {
                            // A new task is created per click because an AsyncTask instance can be
                            // executed only once.
                            new webservice().execute();
                        } else {
                            Toast.makeText(getActivity(), "New Passwords In Both The Fields Were Not Matching..Try Again.", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }


    /**
     * Looks only at the active network, unlike the click handler, which also accepts a connected
     * Wi-Fi network.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Runs the request off the UI thread; it takes no parameters and passes the raw response text
     * to onPostExecute.
     */
    public class webservice extends AsyncTask<String, Void, String> {
        String url;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            // The dialog is created either way so onPostExecute always has one to dismiss; it is
            // shown only when a network is up.
            if (isNetworkAvailable()) {
                pd.show();
            } else {
                Toast.makeText(getActivity(), "Check Internet Connection",
                        Toast.LENGTH_SHORT
                ).show();
            }
        }

        @Override
        protected String doInBackground(String... params) {

            String result = "";
            // Checked again because the network can drop between the click and the task starting.
            if (isNetworkAvailable()) {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(domain);
                try {
                    Log.i("url:", domain);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                    nameValuePairs.add(new BasicNameValuePair("positioncode", mrid));
                    nameValuePairs.add(new BasicNameValuePair("oldpassword", val_old_pwd));
                    // Sends the confirmation value, which equals the new password because the task
                    // starts only when both match.
                    nameValuePairs.add(new BasicNameValuePair("newpassword", val_cnf_pwd));
                    nameValuePairs.add(new BasicNameValuePair("request", "chgpwd"));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    InputStream is = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    String line = null;
                    // Lines are joined without separators, which JSON parsing does not need.
                    while ((line = reader.readLine()) != null) {
                        result += line;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            } else {
                // doInBackground does not run on the UI thread, so the toast is posted to it.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                });
                return "";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed before any parsing, so the dialog closes on every outcome.
            pd.dismiss();
            if (result != null) {
                Log.i("Result:", result);
                try {
                    // An empty result, as returned on failure or without a network, throws
                    // JSONException here, which is only logged, so the user sees no message. A
                    // reply without responseCode fails the same way at getString.
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("responseCode").equalsIgnoreCase("success")) {
                        Toast.makeText(getActivity(), "Successfully Updated",
                                Toast.LENGTH_LONG).show();
                        // On success this screen is left by replacing the fragment in R.id.frame
                        // with a new Home.
                        Home home = new Home();
                        FragmentTransaction ft = getActivity().getSupportFragmentManager()
                                .beginTransaction();
                        ft.replace(R.id.frame, home, "fragment_home");
                        ft.commit();
                    } else if (jsonObject.getString("responseCode").equalsIgnoreCase(
                            "wrongoldpassword")) {
                        Toast.makeText(getActivity(), "Your OLD password is wrong",
                                Toast.LENGTH_LONG).show();
                    } else if (jsonObject.getString("responseCode").equalsIgnoreCase("oldandnewsame")) {
                        Toast.makeText(getActivity(),
                                "OLD and NEW password are same please enter another password",
                                Toast.LENGTH_LONG
                        ).show();
                    } else if (jsonObject.getString("responseCode").equalsIgnoreCase("sorry")) {
                        Toast.makeText(getActivity(), "Sorry try again",
                                Toast.LENGTH_LONG).show();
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
