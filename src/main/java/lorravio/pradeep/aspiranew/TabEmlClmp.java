/*
 * Loads and shows the ecbrands report in a fixed grid: five sbo rows, three sbm rows and one rsm
 * row, each pairing an Emp_Name with an Emp_Hq. When the view is created, the fragment reads mrid
 * and smzone from the aspira_credentials preferences and collects the row TextViews into lists
 * ordered by row. If connected, it then starts the inner webservice task, and the refresh menu
 * item starts the task again. The task sends a form POST on a worker thread, returns the raw
 * reply, and fills the rows from the parsed JSON on the UI thread. The shared refresh flag
 * controls the Refreshed toast.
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

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TabEmlClmp#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class TabEmlClmp extends Fragment {
    /**
     * Keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    TextView sbo1,sbo2,sbo3,sbo4,sbo5,sbo_hq1,sbo_hq2,sbo_hq3,sbo_hq4,sbo_hq5;
    TextView sbm1,sbm2,sbm3,sbm_hq1,sbm_hq2,sbm_hq3;
    TextView rsm1,rsm_hq1;
    /**
     * Lists in row order: position i in a name list and position i in the matching hq list are the
     * same row. They hold five and three views, which caps how many sbo and sbm entries appear.
     */
    ArrayList<TextView> sbo_name,sbo_hq,sbm_name,sbm_hq;
    SharedPreferences sharedpreferences;
    String mrid,smzone;
    /**
     * refresh becomes "yes" only in the menu handler, so the load started from onCreateView shows
     * no Refreshed toast.
     */
    String domain="https://reports.example/app/mobilewebservices/showreports.php",refresh="no";
    private String mParam1;
    private String mParam2;
    /**
     * Field shared with the task: each run creates a fresh dialog here, and the run's
     * onPostExecute dismisses it.
     */
    ProgressDialog pd;

    public TabEmlClmp() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment TabEmlClmp.
     */
    public static TabEmlClmp newInstance(String param1, String param2) {
        // Stored as arguments so the values survive when the framework recreates the fragment
        // through the empty constructor.
        TabEmlClmp fragment = new TabEmlClmp();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the refresh item reaches onOptionsItemSelected.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v= inflater.inflate(R.layout.fragment_tab_eml_clmp, container, false);
        // Missing keys yield empty strings, which are sent in the request unchanged.
        sharedpreferences=getActivity().getSharedPreferences("aspira_credentials", Context.MODE_PRIVATE);
        mrid=sharedpreferences.getString("mrid","");
        smzone=sharedpreferences.getString("smzone","");

        sbo1=(TextView)v.findViewById(R.id.sbo1);
        sbo2=(TextView)v.findViewById(R.id.sbo2);
        sbo3=(TextView)v.findViewById(R.id.sbo3);
        sbo4=(TextView)v.findViewById(R.id.sbo4);
        sbo5=(TextView)v.findViewById(R.id.sbo5);
        sbo_hq1=(TextView)v.findViewById(R.id.sbo1_hq);
        sbo_hq2=(TextView)v.findViewById(R.id.sbo2_hq);
        sbo_hq3=(TextView)v.findViewById(R.id.sbo3_hq);
        sbo_hq4=(TextView)v.findViewById(R.id.sbo4_hq);
        sbo_hq5=(TextView)v.findViewById(R.id.sbo5_hq);

        sbm1=(TextView)v.findViewById(R.id.sbm1);
        sbm2=(TextView)v.findViewById(R.id.sbm2);
        sbm3=(TextView)v.findViewById(R.id.sbm3);
        sbm_hq1=(TextView)v.findViewById(R.id.sbm1_hq);
        sbm_hq2=(TextView)v.findViewById(R.id.sbm2_hq);
        sbm_hq3=(TextView)v.findViewById(R.id.sbm3_hq);

        rsm1=(TextView)v.findViewById(R.id.rsm1);
        rsm_hq1=(TextView)v.findViewById(R.id.rsm1_hq);

        // Built anew each time the view is inflated, so the list entries refer to the current
        // layout's views.
        sbo_name=new ArrayList<>();
        sbo_hq=new ArrayList<>();
        sbm_name=new ArrayList<>();
        sbm_hq=new ArrayList<>();
        sbo_name.add(sbo1);
        sbo_name.add(sbo2);
        sbo_name.add(sbo3);
        sbo_name.add(sbo4);
        sbo_name.add(sbo5);
        sbo_hq.add(sbo_hq1);
        sbo_hq.add(sbo_hq2);
        sbo_hq.add(sbo_hq3);
        sbo_hq.add(sbo_hq4);
        sbo_hq.add(sbo_hq5);

        sbm_name.add(sbm1);
        sbm_name.add(sbm2);
        sbm_name.add(sbm3);
        sbm_hq.add(sbm_hq1);
        sbm_hq.add(sbm_hq2);
        sbm_hq.add(sbm_hq3);



        // Starts the first load; refresh is set to "no" so it completes without a toast.
        if (isNetworkAvailable()) {
            new TabEmlClmp.webservice().execute();
            refresh="no";
        } else {
            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }

        return v;
    }
    /**
     * Returns false when there is no active network, and true only when that network reports it is
     * connected.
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
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_refresh:
                if (isNetworkAvailable()) {
                    // Setting the flag right after execute still works, because onPostExecute can
                    // run on the UI thread only once this handler returns.
                    new TabEmlClmp.webservice().execute("get_brand_activities");
                    refresh="yes";
                } else {
                    Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_SHORT).show();
                }

                // Returning true consumes the menu event.
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * On the UI thread, onPreExecute prepares the dialog. doInBackground performs the POST off the
     * main thread. onPostExecute returns to the UI thread to parse the reply and fill the rows.
     */
    public class webservice extends AsyncTask<String,Void,String> {
        String url;
        @Override
        protected void onPreExecute() {

            // Made non-cancelable to keep it up until the reply arrives. It is shown only if
            // connected, yet onPostExecute dismisses it either way.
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
        protected String doInBackground(String... arg0) {
            // Create a new HttpClient and Post Header
            String result="";
            // A second check, since the network can be lost after onPreExecute. Offline, a toast
            // is posted through runOnUiThread and "" is returned.
            if(isNetworkAvailable()) {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(domain);

                try {
                    // Add your data
                    Log.i("url:", domain);
                    List<NameValuePair> nameValuePairs = new ArrayList<>(1);
                    // Sent as form fields, for example
                    // positioncode=<mrid>&zone=<smzone>&request=ecbrands; the request field names
                    // the report.
                    nameValuePairs.add(new BasicNameValuePair("positioncode", mrid));
                    nameValuePairs.add(new BasicNameValuePair("zone", smzone));
                    nameValuePairs.add(new BasicNameValuePair("request", "ecbrands"));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse res = httpclient.execute(httppost);
                    InputStream inputStream=res.getEntity().getContent();
                    BufferedReader bufferedReader= new BufferedReader(new InputStreamReader(inputStream));
                    String line="";
                    // Line breaks are dropped while reading, which does not affect the JSON parse.
                    while((line=bufferedReader.readLine())!=null){
                        result+=line;
                    }
                    return result;

                } catch (Exception e) {
                    // Any failure during the request or the read lands here. The partial or empty
                    // text is returned, and parsing it in onPostExecute then fails.
                    e.printStackTrace();
                }
                return result;

            }else{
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
            // Closing the dialog before parsing ensures it goes away even when parsing throws.
            pd.dismiss();
            try {
                if (result!=null) {
                    Log.i("Result:",result);
                    // Text that is empty or not JSON makes this throw JSONException; the error is
                    // only logged and the rows stay as they were.
                    JSONObject jobj = new JSONObject(result);

                    // Matched ignoring case; if responseCode is absent, JSONException is thrown.
                    if(jobj.getString("responseCode").equalsIgnoreCase("success")){
                        // getString followed by a new parse handles both a nested JSON array and a
                        // string containing array text.
                        JSONArray sbo = new JSONArray(jobj.getString("sbo"));
                        JSONArray sbm = new JSONArray(jobj.getString("sbm"));
                        JSONArray rsm = new JSONArray(jobj.getString("rsm"));


                        String sbo_names[]=new String[sbo.length()];
                        String sbm_names[]=new String[sbm.length()];
                        String rsm_names[]=new String[rsm.length()];

                        String sbo_hqs[]=new String[sbo.length()];
                        String sbm_hqs[]=new String[sbm.length()];
                        String rsm_hqs[]=new String[rsm.length()];

                        // Parsing completes for all three arrays before any setText, so an element
                        // missing Emp_Name or Emp_Hq throws and no row changes.
                        for (int i=0;i<sbo.length();i++){
                            sbo_names[i]=((sbo.getJSONObject(i)).getString("Emp_Name"));
                            sbo_hqs[i]=((sbo.getJSONObject(i)).getString("Emp_Hq"));
                        }
                        for (int i=0;i<sbm.length();i++){
                            sbm_names[i]=((sbm.getJSONObject(i)).getString("Emp_Name"));
                            sbm_hqs[i]=((sbm.getJSONObject(i)).getString("Emp_Hq"));
                        }
                        for (int i=0;i<rsm.length();i++){
                            rsm_names[i]=((rsm.getJSONObject(i)).getString("Emp_Name"));
                            rsm_hqs[i]=((rsm.getJSONObject(i)).getString("Emp_Hq"));
                        }

                        // Element i fills row i. Two sbo entries leave rows three to five
                        // unchanged. Seven entries fill five rows, then get(5) throws
                        // IndexOutOfBoundsException into the silent catch, skipping the sbm rows,
                        // the rsm row and the toast.
                        for (int i=0;i<sbo_names.length;i++){
                            sbo_name.get(i).setText(sbo_names[i]);
                            sbo_hq.get(i).setText(sbo_hqs[i]);
                        }
                        for (int i=0;i<sbm_names.length;i++){
                            sbm_name.get(i).setText(sbm_names[i]);
                            sbm_hq.get(i).setText(sbm_hqs[i]);
                        }


                        // Only rsm element 0 is displayed. An empty rsm array throws here once the
                        // sbo and sbm rows are set, and the silent catch stops the update.
                        rsm1.setText(rsm_names[0]);
                        rsm_hq1.setText(rsm_hqs[0]);


                        if(refresh.equalsIgnoreCase("yes")){
                            Toast.makeText(getActivity(), "Refreshed", Toast.LENGTH_SHORT).show();
                        }


                    }else if(jobj.getString("responseCode").equalsIgnoreCase("failed")){
                        // A responseCode other than success or failed shows nothing and changes no
                        // view.
                        Toast.makeText(getActivity(), "Sorry try again ", Toast.LENGTH_LONG).show();

                    }


                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }

    }
}
