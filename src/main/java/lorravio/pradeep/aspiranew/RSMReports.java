/*
 * Shows a list of employees with their POB value and headquarters, fetched from a web service for
 * the position code and designation stored in the "aspira_credentials" preferences. onCreateView
 * reads those credentials, wires up the list and starts the webservice AsyncTask if a network is
 * up, and the refresh menu item starts the same task again. The task posts a form on a background
 * thread, then on the main thread parses the JSON reply, fills position_code and desig, and
 * installs a CustomAdapter. Tapping a row opens SBMReports for that row's position code and
 * designation, taken from the arrays the last successful load left behind.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link RSMReports#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class RSMReports extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Row i of this list matches index i of position_code and desig.
     */
    ListView listview;

    private String mParam1;
    private String mParam2;

    TextView no_data;
    /**
     * Read from preferences in onCreateView, defaulting to an empty string, and sent as the
     * positioncode and empdesg form fields.
     */
    String mrid,designation;

    SharedPreferences sharedpreferences;

    /**
     * Parallel arrays replaced on each successful load. They stay null until then, but the list
     * has no rows before then either, so no click can index them.
     */
    String[] position_code;
    String[] desig;


    /**
     * Shared by the task: created in onPreExecute and dismissed in onPostExecute.
     */
    ProgressDialog pd;

    String domain = "https://pob.example/mobilewebservices/pobreport.php";


    /**
     * Set to "yes" only by the refresh menu item. onPostExecute reads it to decide whether to show
     * the "Refreshed" toast.
     */
    String refresh = "no";



    public RSMReports() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment RSMReports.
     */
    public static RSMReports newInstance(String param1, String param2) {
        // Puts both values in the arguments bundle, which the framework keeps when it recreates
        // the fragment. onCreate reads them back.
        RSMReports fragment = new RSMReports();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so that onOptionsItemSelected receives the refresh item.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =inflater.inflate(R.layout.fragment_rsmreports, container, false);

        sharedpreferences = getActivity().getSharedPreferences("aspira_credentials",
                Context.MODE_PRIVATE);

        mrid = sharedpreferences.getString("mrid","");
        designation = sharedpreferences.getString("designation","");

        listview = (ListView)view.findViewById(R.id.listview);
        no_data = (TextView)view.findViewById(R.id.no_data);



        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes the arrays from the last load. For example, tapping row 2
                // opens SBMReports with position_code[2] and desig[2], and addToBackStack lets
                // Back return to this list.
                Fragment sbm = SBMReports.newInstance(position_code[position],desig[position]);
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frame, sbm);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

            }
        });


        if (isNetworkAvailable()){
            webservice task = new RSMReports.webservice();
            task.execute();
            // Cleared so that the first load does not show "Refreshed".
            refresh="no";
        }
        else{
            Toast.makeText(getActivity(),"No Internet Connection",Toast.LENGTH_SHORT).show();
        }
        return view;
    }




    /**
     * Returns false when there is no active network, because getActiveNetworkInfo then gives null.
     * It also returns false when the network exists but is not connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            if (isNetworkAvailable()) {
                webservice task = new webservice();
                task.execute();
                // This is set after execute, but onPostExecute runs on the main thread only after
                // this callback returns, so the task still sees "yes".
                refresh="yes";
            } else {
                Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_SHORT).show();
            }
            return true;
        } else{
            return super.onOptionsItemSelected(item);
        }

    }


    /**
     * Backs the list with three parallel arrays built from the same JSON array, so they have equal
     * length. The row count comes from url_names.
     */
    public class CustomAdapter extends BaseAdapter {

        String[] url_names,url_pobvalue,url_hqname;
        LayoutInflater inflater = null;
        Context context;

        public CustomAdapter(String[] url_names,String[] url_pobvalue,String[] url_hqname) {
            this.url_names = url_names;
            this.url_pobvalue = url_pobvalue;
            this.url_hqname = url_hqname;

            // These two fields are stored, but getView inflates rows through the activity's
            // inflater.
            context = getActivity();
            inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // An empty empdetails array gives a list with no rows.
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
            TextView names, pobvalue,hq_name;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The same three TextViews are looked up and filled in both branches. The only
            // difference is that an sbo_list_item row is inflated when no view is offered for
            // reuse. The Holder is built fresh on each call and never kept.
            Holder holder = new Holder();
            if(convertView!=null){
                holder.names = (TextView) convertView.findViewById(R.id.name);
                holder.hq_name = (TextView) convertView.findViewById(R.id.hq_name);
                holder.pobvalue = (TextView) convertView.findViewById(R.id.value);

                holder.names.setText(url_names[position]);
                holder.hq_name.setText(url_hqname[position]);
                holder.pobvalue.setText(url_pobvalue[position]);

            }else {

                convertView = getActivity().getLayoutInflater().inflate(R.layout.sbo_list_item, parent, false);
                holder.names = (TextView) convertView.findViewById(R.id.name);
                holder.hq_name = (TextView) convertView.findViewById(R.id.hq_name);
                holder.pobvalue = (TextView) convertView.findViewById(R.id.value);

                holder.names.setText(url_names[position]);
                holder.hq_name.setText(url_hqname[position]);
                holder.pobvalue.setText(url_pobvalue[position]);

            }

            return convertView;
        }
    }



    /**
     * Fetches the POB report of the employees under the stored position code
     * and shows it in the list.
     */

    public class webservice extends AsyncTask<String, Void, String> {

        String url;

        @Override
        protected void onPreExecute() {
            // The dialog is not cancelable, and it is shown only when a network is present.
            // Without a network only a toast appears.
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Please wait...");
            pd.setCancelable(false);

            if (isNetworkAvailable()) {
                pd.show();
            }else{
                Toast.makeText(getActivity(),"Check Internet Connection",Toast.LENGTH_SHORT).show();
            }
        }


        @Override
        protected String doInBackground(String... arg0) {
            // Create a new HttpClient and Post Header
            String content="";
            // The network is checked again here because it may have dropped since onPreExecute.
            // Toasts need the main thread, hence runOnUiThread, and content stays empty.
            if (isNetworkAvailable()) {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(domain);


                InputStream inputStream;
                try {
                    Log.i("url:", domain);

                    // Add your data
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

                    // The URL-encoded body carries positioncode=mrid, request=emppob and
                    // empdesg=designation.
                    nameValuePairs.add(new BasicNameValuePair("positioncode", mrid));
                    nameValuePairs.add(new BasicNameValuePair("request", "emppob"));
                    nameValuePairs.add(new BasicNameValuePair("empdesg", designation));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));


                    // Execute HTTP Post Request
                    HttpResponse response = httpclient.execute(httppost);

                    inputStream = response.getEntity().getContent();

                    // Lines are joined without separators, which is harmless for JSON. Any
                    // exception is only logged and leaves content holding whatever was read so
                    // far, often nothing.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    String line;
                    while ((line = reader.readLine()) != null)
                        content += line;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(),"Check Internet Connection",Toast.LENGTH_SHORT).show();
                    }
                });
            // This is never null. It is "" when there was no network or nothing was read.
            return content;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismiss the progress dialog
            pd.dismiss();
            // getActivity is null if the fragment was detached before the task finished, so the UI
            // is left alone.
            if (result == null || getActivity() == null) {

            } else {
                Log.i("Result:", "" + result);


                try {
                    // An empty or non-JSON result throws a JSONException here, which is only
                    // logged, so the list keeps its previous contents.
                    JSONObject jsonResult = new JSONObject(result);

                    // empdetails is read as text and reparsed, so the server may send it either as
                    // a JSON array or as a string holding one.
                    if (jsonResult.getString("responseCode").equalsIgnoreCase("success")) {

                        JSONArray jsonArry = new JSONArray(jsonResult.getString("empdetails"));

                        String[] url_names =  new String[jsonArry.length()];
                        String[] u_pobvalue = new String[jsonArry.length()];
                        String[] u_id = new String[jsonArry.length()];
                        String[] u_designation = new String[jsonArry.length()];
                        String[] u_emphq = new String[jsonArry.length()];

                        // Every element must have all five keys. A missing key throws a
                        // JSONException, which aborts the whole update and leaves the old adapter
                        // and arrays in place.
                        for (int i = 0; i < jsonArry.length(); i++) {
                            url_names[i] = jsonArry.getJSONObject(i).getString("Emp_Name");
                            u_pobvalue[i] = jsonArry.getJSONObject(i).getString("POB");
                            u_id[i] = jsonArry.getJSONObject(i).getString("Position_Code");
                            u_designation[i] = jsonArry.getJSONObject(i).getString("Emp_Designation");
                            u_emphq[i] = jsonArry.getJSONObject(i).getString("Emp_Hq");


                        }

                        // The arrays are assigned only after the loop completes, so the click
                        // handler never sees half-filled arrays.
                        position_code=u_id;
                        desig=u_designation;

                        listview.setAdapter(new CustomAdapter(url_names,u_pobvalue,u_emphq));
                        no_data.setVisibility(View.GONE);
                        if(refresh.equalsIgnoreCase("yes")){
                            Toast.makeText(getActivity(),"Refreshed",Toast.LENGTH_SHORT).show();
                        }

                    } else if(jsonResult.getString("responseCode").equalsIgnoreCase("nodatafound")){
                        no_data.setVisibility(View.VISIBLE);
                    }

                }catch (JSONException e){
                    e.printStackTrace();
                }
                catch(Exception e){
                    // This catches non-JSON failures during the update, such as a
                    // getActivity-dependent call failing, and asks the user to retry.
                    Toast.makeText(getActivity(),"Sorry try again ",Toast.LENGTH_LONG).show();
                }
            }
        }
    }




}
