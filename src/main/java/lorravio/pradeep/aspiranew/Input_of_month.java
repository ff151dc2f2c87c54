/*
 * Shows the cached list when CacheManager has one; otherwise it fetches once if online, and the
 * refresh item fetches again regardless. The AsyncTask posts the position code from preferences
 * and reads the whole reply into one string. On success it turns the inputs array into five
 * parallel string arrays, caches them and rebinds the list. A tap reads the same row index from
 * the other arrays to open InputFMContent.
 */
package lorravio.pradeep.aspiranew;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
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

// Home's "input of the month": the month's inputs from myinputsofmonth.php, kept in CacheManager's
// inputFMList as [ids, types, urls, descs, titles]; a tap opens the input in InputFMContent.
public class Input_of_month extends Fragment {

    /**
     * Base address of the service; the form fields travel in the POST body, not in the query.
     */
    String domain = "https://service.example/portal/mobilewebservices/myinputsofmonth.php?";
    ListView list;
    TextView no_data;
    ProgressDialog pd;
    CacheManager cache;
    /**
     * Position code saved at login; empty when none is stored.
     */
    String mrid;
    /**
     * Set to "yes" by the refresh item so onPostExecute shows "Refreshed". It stays "yes"
     * afterwards, so every later successful fetch in this instance also shows the toast.
     */
    String refresh = "no";

    public Input_of_month() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onOptionsItemSelected receives the refresh item.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input_of_month, container, false);
        getActivity().setTitle("My Inputs Of The Month");
        mrid = getActivity().getSharedPreferences("aspira_credentials", Context.MODE_PRIVATE).getString("mrid", "");
        list = (ListView) view.findViewById(R.id.inputs_list);
        no_data = (TextView) view.findViewById(R.id.no_inputs);
        cache = CacheManager.getInstance();

        // A cached list skips the network entirely; only the refresh item bypasses the cache.
        if (cache.isinputFMListAvailable("inputFMList")) {
            showInputs(cache.getinputFMList("inputFMList"));
        } else if (Utils.checkInternetConnection(getActivity())) {
            new webservice().execute();
        } else {
            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            if (Utils.checkInternetConnection(getActivity())) {
                refresh = "yes";
                new webservice().execute();
            } else {
                Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showInputs(final ArrayList<String[]> data) {
        // Index 0 holds the ids, and zero ids shows the empty message. Index 4 holds the titles,
        // which are the row text.
        no_data.setVisibility(data.get(0).length == 0 ? View.VISIBLE : View.GONE);
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, data.get(4)));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Arguments in the order url, desc, type, id come from indexes 2, 3, 1 and 0 at
                // the same position, which relies on every array having one entry per input.
                InputFMContent fm = InputFMContent.newInstance(data.get(2)[position], data.get(3)[position],
                        data.get(1)[position], data.get(0)[position]);
                // Adding to the back stack lets Back return to this list.
                getFragmentManager().beginTransaction().replace(R.id.frame, fm).addToBackStack(null).commit();
            }
        });
    }

    public class webservice extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so it blocks the screen until onPostExecute
            // dismisses it.
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays empty if the request fails; onPostExecute then cannot parse it and only prints
            // the JSONException.
            String result = "";
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(domain);
            try {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("PositionCode", mrid));
                nameValuePairs.add(new BasicNameValuePair("request", "inputsofmonth"));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                // Lines are concatenated with no separator, which is enough for JSON.
                BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                String line;
                while ((line = reader.readLine()) != null) {
                    result += line;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            pd.dismiss();
            Log.i("Result:", s);
            try {
                JSONObject jsn = new JSONObject(s);
                // getString throws when responseCode is missing, which lands in the catch below.
                if (jsn.getString("responseCode").equalsIgnoreCase("success")) {
                    JSONArray inputs = jsn.getJSONArray("inputs");
                    ArrayList<String[]> data = new ArrayList<String[]>();
                    // This order fixes the indexes that showInputs uses: 0 Id, 1 Type, 2 Url, 3
                    // Desc, 4 Title. Example: 3 inputs give five arrays of length 3.
                    String[] keys = {"Id", "Type", "Url", "Desc", "Title"};
                    for (String key : keys) {
                        String[] values = new String[inputs.length()];
                        for (int i = 0; i < inputs.length(); i++) {
                            // A missing key in any one input throws, and the whole list is
                            // dropped.
                            values[i] = inputs.getJSONObject(i).getString(key);
                        }
                        data.add(values);
                    }
                    // The cache is filled before the list is shown, so opening this screen again
                    // reuses it without a request.
                    cache.setInputFMListName("inputFMList", data);
                    showInputs(data);
                    if (refresh.equalsIgnoreCase("yes")) {
                        Toast.makeText(getActivity(), "Refreshed", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Sorry try again ", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
