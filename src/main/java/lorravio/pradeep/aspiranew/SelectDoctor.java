/*
 * Lets a user pick a doctor from a spinner and then a division, and opens the matching activity
 * with the doctor's details and the medicine name and PTS arrays. When a network is up,
 * onActivityCreated starts webservicerequest, which posts the stored mrid, fills four parallel
 * lists (names, IDs, specialities, towns) whose index 0 is a hint entry, replaces the SQLite
 * copies and builds the spinner. Offline, the spinner is built first and then filled from SQLite,
 * and the SKU and PTS arrays are rebuilt from separator-joined strings. The selection listener
 * copies the chosen entry into fields that onClick validates and forwards as intent extras.
 */
package lorravio.pradeep.aspiranew;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import lorravio.pradeep.aspiranew.helperclasses.DatabaseAdapter;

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

public class SelectDoctor extends Fragment implements View.OnClickListener {

    private SharedPreferences sharedpreferences;
    private ArrayAdapter mDoctorsAdapter;
    private Spinner mDocNamesSpinner;
    private ProgressDialog pd;
    /**
     * Parallel lists kept index-aligned: spinner position i maps to entry i of each list, and
     * entry 0 of each is a hint, so a size of 1 means no doctors were loaded.
     */
    private ArrayList<String> mDrnameArray, mDrIDArray, mSpeclArray, mTownArray;
    /**
     * The doctor fields are set only by the spinner listener for positions above 0, so mDoctorName
     * stays null until a real doctor is picked, which checkValidation then reports.
     */
    private String mDoctorName, mDoctorId, mDocSpeciality, empName, designation;
    private TextView tvEmpName, tvEmpDes, mDocName, mDocSpec, mDocId;
    /**
     * Endpoint that webservicerequest posts its form data to.
     */
    private String domain = "https://webservice.example/app/mobilewebservices/health_question.php";
    private Button btnSubmit;
    /**
     * mrid comes from shared preferences and is sent as the positioncode form field.
     */
    private String mrid, mDesignation, mDiseaseType, refresh = "no";
    /**
     * Parallel arrays of medicine brand names and PTS values, filled from the server response or
     * from SQLite and passed unchanged as extras to the next activity.
     */
    private String[] mSkuNames, mPtsValues;
    /**
     * Used both to join and to split the stored SKU and PTS lists; it holds no regex
     * metacharacters, so String.split treats it literally.
     */
    public static String strSeparator = "__,__";
    DatabaseAdapter mDatabaseAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_select_doctor, container, false);
        // Credentials are read from the private preferences file on each view creation; a missing
        // key yields an empty string.
        sharedpreferences = getActivity().getSharedPreferences("aspira_credentials", Context.MODE_PRIVATE);
        mrid = sharedpreferences.getString("mrid", "");
        designation = sharedpreferences.getString("designation", "");
        empName = sharedpreferences.getString("mrname", "");
        getActivity().setTitle("MEDIREACH");

        // Index 0 of each list is a placeholder hint entry
        mDrnameArray = new ArrayList<>();
        mDrnameArray.add("Please Select Doctor");

        mDrIDArray = new ArrayList<>();
        mDrIDArray.add("Please Select Doctor Id");

        mSpeclArray = new ArrayList<>();
        mSpeclArray.add("Please Select Speciality");

        mTownArray = new ArrayList<>();
        mTownArray.add("Please Select Town");


        // config views

        mDocNamesSpinner = (Spinner) rootView.findViewById(R.id.mDocNames);
        tvEmpName = (TextView) rootView.findViewById(R.id.tvEmpName);
        tvEmpDes = (TextView) rootView.findViewById(R.id.tvEmpDes);
        mDocName = (TextView) rootView.findViewById(R.id.mDocName);
        mDocSpec = (TextView) rootView.findViewById(R.id.mDocSpec);
        mDocId = (TextView) rootView.findViewById(R.id.mDocId);
        btnSubmit = (Button) rootView.findViewById(R.id.nextBtn);
        btnSubmit.setOnClickListener(this);
        tvEmpName.setText(empName);
        tvEmpDes.setText(designation);
        // Created here because onActivityCreated, which runs after onCreateView, reads or rewrites
        // the stored data through it.
        mDatabaseAdapter = new DatabaseAdapter(getContext());


        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Online, the server is the source and the stored rows are replaced; offline, the spinner
        // must be built before getAllDataFromSQlite, because that method calls
        // notifyDataSetChanged on mDoctorsAdapter.
        if (isNetworkAvailable()) {
            refresh = "no";
            new webservicerequest().execute("getdoctors");
        } else {
            initDoctorsSpinner();
            getAllDataFromSQlite();
            getAllSKUandPTSFromSQlite();
            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.nextBtn) {
            // Only the hint entry is present, so no doctor list came from the server or from
            // SQLite.
            if (mDrnameArray.size() == 1) {
                Utils.contactHOalertDialog(getActivity(), "You have not submitted the Dr List, Please Contact Your HO Team", null );

            } else if (!checkValidation().isEmpty()) {
                // checkValidation is called a second time only to get the message text; it has no
                // side effects.
                Utils.alertDialog(getActivity(), checkValidation(), null);
            } else {

                // The chosen division decides the target: AR opens RCATActivity, COPD and Asthama
                // open AsthmaCopdMain with TYPE COPD or Asthma, and any other value opens nothing.
                // Every branch passes the same doctor and SKU/PTS extras with an empty
                // ACTIVITY_ID.
                DivisionsDialog.newInstance(new DivisionsDialog.NavigateDialogListener() {
                    @Override
                    public void onClickDivision(String division) {
                        if (division.equalsIgnoreCase("AR")) {
                            Intent i = new Intent(getActivity(), RCATActivity.class);
                            i.putExtra("doctorId", mDoctorId);
                            i.putExtra("doctorName", mDoctorName);
                            i.putExtra("DRSpeciality", mDocSpeciality);
                            i.putExtra("SkuNamesArray", mSkuNames);
                            i.putExtra("PTSArray", mPtsValues);
                            i.putExtra("TYPE", "AR");
                            i.putExtra("ACTIVITY_ID", "");
                            startActivity(i);
                            getActivity().overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                        } else if (division.equalsIgnoreCase("COPD")) {
                            Intent i = new Intent(getActivity(), AsthmaCopdMain.class);
                            i.putExtra("doctorId", mDoctorId);
                            i.putExtra("doctorName", mDoctorName);
                            i.putExtra("DRSpeciality", mDocSpeciality);
                            i.putExtra("SkuNamesArray", mSkuNames);
                            i.putExtra("PTSArray", mPtsValues);
                            i.putExtra("TYPE", "COPD");
                            i.putExtra("ACTIVITY_ID", "");
                            startActivity(i);
                            getActivity().overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                        } else if (division.equalsIgnoreCase("Asthama")) {
                            Intent i = new Intent(getActivity(), AsthmaCopdMain.class);
                            i.putExtra("doctorId", mDoctorId);
                            i.putExtra("doctorName", mDoctorName);
                            i.putExtra("DRSpeciality", mDocSpeciality);
                            i.putExtra("SkuNamesArray", mSkuNames);
                            i.putExtra("PTSArray", mPtsValues);
                            i.putExtra("TYPE", "Asthma");
                            i.putExtra("ACTIVITY_ID", "");
                            getActivity().startActivity(i);
                            getActivity().overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);

                        }
                    }

                    // These two overrides write nothing to the parcel, so the listener carries no
                    // state through it.
                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel parcel, int flags) {
                    }

                }).show(getFragmentManager(), "COMMENTS");
            }

        }


    }

    /**
     * Returns an empty string once a doctor has been chosen and an error message otherwise; a
     * doctor name of "" also fails.
     */
    private String checkValidation() {
        String errMessage = "";

        if (TextUtils.isEmpty(mDoctorName)) {
            errMessage = "Please Select Doctor";
            return errMessage;
        }

        return errMessage;
    }


    private void initDoctorsSpinner() {

        // The adapter wraps mDrnameArray itself, so later additions to that list appear after
        // notifyDataSetChanged.
        mDoctorsAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_text, mDrnameArray) {

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if (position == 0) {
                    // Set the hint text color gray
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    // Disable the first item from Spinner
                    // First item will be used for hint
                    return false;
                } else {
                    return true;
                }
            }
        };

        mDoctorsAdapter.setDropDownViewResource(R.layout.spinner_text);
        mDocNamesSpinner.setAdapter(mDoctorsAdapter);
        mDocNamesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Position 0 is the hint and is the initial selection when the adapter is set, so
                // this guard keeps that automatic callback from storing the hint as a doctor.
                if (i > 0) {
                    mDoctorName = mDrnameArray.get(i);
                    mDoctorId = mDrIDArray.get(i);
                    mDocSpeciality = mSpeclArray.get(i);
                    mDocName.setText(mDoctorName);
                    mDocId.setText(mDoctorId);
                    mDocSpec.setText(mDocSpeciality);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Utils.showToastMessage(getActivity(), "nothing selected");

            }

        });

    }

    /**
     * Puts strSeparator between elements but not after the last: {"A","B","C"} gives
     * "A__,__B__,__C", and an empty array gives "". An element that already contains the separator
     * would come back as two elements.
     */
    public String convertArrayToString(String[] array) {
        String str = "";
        for (int i = 0; i < array.length; i++) {
            str = str + array[i];
            if (i < array.length - 1) {

                str = str + strSeparator;

            }
        }
        return str;

    }

    /**
     * Reverses convertArrayToString with String.split, which drops trailing empty strings; an
     * empty input gives a one-element array holding "".
     */
    public static String[] convertStringToArray(String str) {
        return str.split(strSeparator);
    }

    /**
     * Each array is stored as one joined string, so both must keep the same order for index i to
     * pair a brand with its PTS.
     */
    private void addSKUSandPTSSQlite(String[] skuNames, String[] ptsValues) {
        String sku = convertArrayToString(skuNames);
        String pts = convertArrayToString(ptsValues);
        mDatabaseAdapter.insertSkuPtsData(sku, pts);
    }


    /**
     * Stores whatever the lists hold, including the hint at index 0, which is why
     * getAllDataFromSQlite reads from row 1.
     */
    public void addDoctorsToSQlite(ArrayList<String> mDrnameArray, ArrayList<String> mDrIDArray,
                                   ArrayList<String> mSpeclArray, ArrayList<String> mTownArray) {
        mDatabaseAdapter.insertDoctorsData(mDrnameArray, mDrIDArray, mSpeclArray, mTownArray);
    }

    /**
     * Appends after the in-memory hint entries; with 4 stored rows, i runs 0 to 2 and rows 1 to 3
     * are copied, so each list again has 4 entries.
     */
    public void getAllDataFromSQlite() {
        List<DoctorModel> doctorList = mDatabaseAdapter.getAllDoctorsData();
        // The stored row at index 0 is the placeholder entry, so it is skipped
        for (int i = 0; i < doctorList.size() - 1; i++) {
            mDrnameArray.add(doctorList.get(i + 1).getDoctor_name());
            mDrIDArray.add(doctorList.get(i + 1).getDoctor_id());
            mSpeclArray.add(doctorList.get(i + 1).getDoctor_spec());
            mTownArray.add(doctorList.get(i + 1).getDoctor_city());

        }
        mDoctorsAdapter.notifyDataSetChanged();
    }

    /**
     * Both strings are split with the same separator, so brand i and PTS i stay paired as they
     * were stored.
     */
    public void getAllSKUandPTSFromSQlite() {
        String all_skus = mDatabaseAdapter.getAllskuData();
        String all_pts = mDatabaseAdapter.getAllptsData();
        mSkuNames = convertStringToArray(all_skus);
        mPtsValues = convertStringToArray(all_pts);
    }


    /**
     * getActiveNetworkInfo returns null when there is no default network, which counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    /**
     * Runs the getdoctors call: a blocking progress dialog in onPreExecute, the HTTP POST on a
     * background thread, then JSON parsing plus list, SQLite and spinner updates back on the UI
     * thread in onPostExecute.
     */
    public class webservicerequest extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the user cannot act on the screen until onPostExecute dismisses
            // it.
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            // Connectivity is checked again because it may have dropped since onActivityCreated;
            // the toast has to be posted to the UI thread from here.
            if (isNetworkAvailable()) {
                InputStream is = null;

                // Create a new HttpClient and Post Header
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(domain);

                try {
                    // Add your data
                    Log.i("url:", domain);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                    // Only the getdoctors argument adds fields; any other argument posts an empty
                    // form.
                    if (params[0].equalsIgnoreCase("getdoctors")) {
                        nameValuePairs.add(new BasicNameValuePair("positioncode", mrid));
                        nameValuePairs.add(new BasicNameValuePair("request", "getdoctors"));
                    }

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                    // Execute HTTP Post Request
                    HttpResponse response = httpclient.execute(httppost);
                    is = response.getEntity().getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    String line = null;
                    // Lines are joined without newlines, which JSON parsing tolerates.
                    while ((line = reader.readLine()) != null) {
                        result = result + line;
                    }

                } catch (Exception e) {

                    // On any failure the empty or partial body read so far is still returned and
                    // handled by onPostExecute.
                    e.printStackTrace();
                }
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return result;
        }


        @Override
        protected void onPostExecute(String result) {
            Log.i("Result_RX:", result);
            pd.dismiss();
            // result is never null here, since doInBackground starts from ""; an empty body makes
            // the JSONObject constructor throw, which ends in the retry toast.
            if (result != null) {
                try {

                    JSONObject mjsonObject = new JSONObject(result);

                    if (mjsonObject.getString("responseCode").equalsIgnoreCase("success")) {


                        // getJSONArray throws when a key is missing, so a response lacking either
                        // doctors or MedicineNames goes to the catch before any list is changed.
                        if (mjsonObject.getString("Request_type").equalsIgnoreCase("getdoctors")) {
                            JSONArray mJsonDrsArray = mjsonObject.getJSONArray("doctors");
                            JSONArray mJsonSkusArray = mjsonObject.getJSONArray("MedicineNames");

                            if (mJsonDrsArray != null && mJsonDrsArray.length() > 0) {
                                // Doctors are appended after the hint entry, keeping all four
                                // lists aligned with spinner positions.
                                for (int i = 0; i < mJsonDrsArray.length(); i++) {
                                    mDrnameArray.add(mJsonDrsArray.getJSONObject(i).optString("Doctor_Name"));
                                    mDrIDArray.add(mJsonDrsArray.getJSONObject(i).optString("Id"));
                                    mSpeclArray.add(mJsonDrsArray.getJSONObject(i).optString("Speciality"));
                                    mTownArray.add(mJsonDrsArray.getJSONObject(i).optString("Town"));
                                }
                                // Old rows are removed first; if the delete reports false, the new
                                // list stays in memory but is not saved.
                                if (mDatabaseAdapter.deleteDoctotsData()) {
                                    addDoctorsToSQlite(mDrnameArray, mDrIDArray, mSpeclArray, mTownArray);
                                }


                            }

                            if (mJsonSkusArray != null && mJsonSkusArray.length() > 0) {
                                mSkuNames = new String[mJsonSkusArray.length()];
                                mPtsValues = new String[mJsonSkusArray.length()];
                                // getString throws for a missing Brand_Name or PTS, which leaves
                                // the doctors already saved but the SKU arrays partly filled and
                                // not stored.
                                for (int i = 0; i < mJsonSkusArray.length(); i++) {
                                    JSONObject object = mJsonSkusArray.optJSONObject(i);
                                    mSkuNames[i] = object.getString("Brand_Name");
                                    mPtsValues[i] = object.getString("PTS");
                                }
                                if (mDatabaseAdapter.deleteSKUData()) {
                                    addSKUSandPTSSQlite(mSkuNames, mPtsValues);
                                }

                            }

                            // With only the hint present the spinner gets no adapter, and onClick
                            // then shows the contact-HO dialog.
                            if (mDrnameArray != null && mDrnameArray.size() > 1) {
                                initDoctorsSpinner();
                            }

                        }

                    } else {
                        Toast.makeText(getActivity(), "Failed", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Sorry try again ", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Sorry try again ", Toast.LENGTH_LONG).show();

                }
            }
        }

    }
}
