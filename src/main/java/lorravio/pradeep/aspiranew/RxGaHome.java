/*
 * Lets a user pick an activity and a date range, loads that activity's doctors, shows a report for
 * it, and starts a camp for a chosen doctor. Activities and brands load once the host activity is
 * created. Picking an activity in the spinner stores activityName and activityId, requests the
 * doctors and swaps a report fragment into the container. Both requests go to one endpoint with a
 * different request parameter, and SuccessResponse tells the replies apart by request code. The
 * report fragments are handed this fragment, which implements OnDoctorSelected and so fills
 * selDoctor; the start-camp button needs both activityId and selDoctor before it opens a division
 * dialog.
 */
package lorravio.pradeep.aspiranew;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import lorravio.pradeep.aspiranew.dialogs.DateDialog;
import lorravio.pradeep.aspiranew.interfaces.OnDoctorSelected;
import lorravio.pradeep.aspiranew.pojo.Doctor;
import lorravio.pradeep.aspiranew.sborxgareports.SboRxGaARS;
import lorravio.pradeep.aspiranew.sborxgareports.SboRxGaSpiro;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object serves as click listener for the buttons and date rows, as response listener for both
 * server requests, and as doctor-selection callback for the report fragments, so all of them share
 * the fields below.
 */
public class RxGaHome extends Fragment implements View.OnClickListener, IParseListener, OnDoctorSelected {

    private Spinner activitySpinner;
    private FrameLayout containerFrame;
    private Button startCampBtn;
    private TextView viewReportBtn;
    /**
     * Request codes handed to ServerResponse come back in SuccessResponse to route each reply, so
     * GET_ACTIVITIES_CODE must differ from DOCTORS_LIST_CODE.
     */
    private int GET_ACTIVITIES_CODE=2908;
    private int GET_DATA_CODE=2341;
    private ArrayAdapter<String> activityAdapter;
    private ArrayList<String> activityList;
    /**
     * Keyed by activity display name, so two activities with the same name keep only the id parsed
     * last.
     */
    private HashMap<String,String> activityMap;
    /**
     * Activity name to its max_doctor count, sent as MAX_DOCTORS when opening UpdateDoctorsRxGa;
     * unlike activityMap it is never cleared, so a refresh only overwrites entries by name.
     */
    private HashMap<String,Integer> maxDoctMap;
    CacheManager cache=null;
    /**
     * Same endpoint as GET_DOCTORS_URL; the "request" parameter selects activities or doctors.
     */
    private String GET_ACTIVITIES_URL = "https://service.example/mobilewebservices/update_doctor_rxga.php";
    /**
     * fromDate and toDate hold only the initial month dates; reports and validation read the date
     * TextViews instead, which DateDialog may have changed.
     */
    private String activityName,activityId,fromDate,toDate;
    private TextView updateDoctBtn;
    /**
     * Stays false until a doctors reply sets it from should_show_update_doctors_rxga.
     */
    private boolean shouldShowUpdateDoctors;
    private ArrayList<Doctor> mDoctorsList;
    private HashMap<String, Doctor> doctorsMap;
    /**
     * Entries after the placeholder use the same "name town" text as the keys of doctorsMap.
     */
    private ArrayList<String> mDoctorNamesList;
    /**
     * Set by onDoctSelected, reset to null whenever a report is shown, and required by the
     * start-camp check.
     */
    private Doctor selDoctor;
    private RelativeLayout fromDateRl,toDateRl;
    private TextView fromDateTxt,toDateTxt;
    private SharedPreferences sharedpreferences;
    private String mrid;
    private String empCode;
    /**
     * Parallel arrays from the brands reply: mSkuNames[i] and mPtsValues[i] come from the same
     * brand object.
     */
    private String[] mSkuNames,mPtsValues;
    /**
     * When "yes", the next successful activities reply shows a "Refreshed" toast; only initViews
     * sets it back to "no".
     */
    private String refresh="no";
    private int DOCTORS_LIST_CODE = 2987;
    private String GET_DOCTORS_URL = "https://service.example/mobilewebservices/update_doctor_rxga.php";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without this call, the host does not send menu events to onOptionsItemSelected, and the
        // refresh action would not reach this fragment.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.rxga_update_doct_layout,container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mrid is sent as positioncode on both requests and to the reports; a missing key yields
        // an empty string.
        sharedpreferences = getActivity().getSharedPreferences(
                "aspira_credentials", Context.MODE_PRIVATE);
        mrid = sharedpreferences.getString("mrid","");
        empCode = sharedpreferences.getString("empCode","");
        getActivity().setTitle("Camps Report");
        // initViews looks its views up through the host activity, so it runs here, after
        // onCreateView has returned the inflated layout.
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches doctors for the chosen activity whenever the fragment resumes, such as when
        // coming back from UpdateDoctorsRxGa, so the flag and lists are reloaded. On the first
        // resume activityId is still null and nothing is sent.
        if(!TextUtils.isEmpty(activityId))
            getDoctors();
    }

    /**
     * Every list starts with a placeholder at index 0 that the spinner logic relies on. The method
     * wires the click listeners, fills the date rows and finally starts the activities request, so
     * the callbacks never see null collections.
     */
    private void initViews() {
        activityList = new ArrayList<>();
        activityList.add("Please Select Activity");
        activityMap = new HashMap<>();
        mDoctorsList = new ArrayList<>();
        doctorsMap = new HashMap<>();
        maxDoctMap = new HashMap<>();
        mDoctorNamesList = new ArrayList<>();
        mDoctorNamesList.add("Please Select Doctor");
        cache = CacheManager.getInstance();
        activitySpinner = (Spinner) getActivity().findViewById(R.id.activity_spinner);
        updateDoctBtn = (TextView)getActivity().findViewById(R.id.rxga_update_doctors);
        updateDoctBtn.setOnClickListener(this);
        startCampBtn = (Button) getActivity().findViewById(R.id.startcamp_btn);
        startCampBtn.setOnClickListener(this);
        viewReportBtn = (TextView) getActivity().findViewById(R.id.view_details);
        viewReportBtn.setOnClickListener(this);
        containerFrame = (FrameLayout) getActivity().findViewById(R.id.container_report);
        fromDateRl = (RelativeLayout) getActivity().findViewById(R.id.from_date_rl);
        fromDateTxt = (TextView)getActivity().findViewById(R.id.fromdate_txt);
        fromDateRl.setOnClickListener(this);
        toDateRl = (RelativeLayout)getActivity().findViewById(R.id.todate_rl);
        toDateTxt = (TextView)getActivity().findViewById(R.id.todate_txt);
        toDateRl.setOnClickListener(this);
        // Index 0 is the from date and index 1 the to date.
        String ftDate[] = Utils.getMonthDates();
        fromDate = ftDate[0];
        toDate = ftDate[1];
        fromDateTxt.setText(fromDate);
        toDateTxt.setText(toDate);
        // Keeps the first activities load silent; only a menu refresh turns the toast on.
        refresh = "no";
        getActivities();
    }

    @Override
    public void onClick(View view) {
        // Branches on the clicked view's id; ids not listed here are ignored.
        switch (view.getId()){
            case R.id.from_date_rl:
                // The dialog writes the picked date straight into fromDateTxt, which is where the
                // reports read it from.
                final android.support.v4.app.DialogFragment fromDateDialog = new DateDialog(getActivity(), fromDateTxt);
                fromDateDialog.show(getActivity().getSupportFragmentManager(), "fromdateTxt");
                break;
            case R.id.rxga_update_doctors:
                // Opening UpdateDoctorsRxGa needs a chosen activity and a server flag that allows
                // updates; the doctor list and the activity's maximum go along as extras.
                if (!TextUtils.isEmpty(activityId)) {
                    if (shouldShowUpdateDoctors) {
                        Intent intent = new Intent(getActivity(), UpdateDoctorsRxGa.class);
                        intent.putExtra("DOCTORS_LIST",mDoctorsList);
                        intent.putExtra("Activity_Name", activityName);
                        intent.putExtra("ACTIVITY_ID", activityId);
                        intent.putExtra("MAX_DOCTORS", maxDoctMap.get(activityName));
                        startActivity(intent);
                    } else {
                        Utils.alertDialog(getActivity(), "You Already Submitted Doctors For this Activity", null);
                    }
                } else {
                    Utils.showToastMessage(getActivity(),"Please Select Activity");
                }
                break;
            case R.id.todate_rl:
                final android.support.v4.app.DialogFragment toDateDialog = new DateDialog(getActivity(), toDateTxt);
                toDateDialog.show(getActivity().getSupportFragmentManager(), "todateTxt");
                break;
            case R.id.startcamp_btn:

                // An empty message means both checks passed; the activity is checked before the
                // doctor, so only the first problem is shown.
                if (!checkValidation().isEmpty()){
                    Utils.alertDialog(getActivity(), checkValidation(), null);
                }else {
                    // Routes by division name, ignoring case: AR opens RCATActivity, while COPD
                    // and Asthama both open AsthmaCopdMain with TYPE "COPD" or "Asthma"; any other
                    // name does nothing. selDoctor is read when the callback fires, not when the
                    // dialog opens.
                    DivisionsDialog.newInstance(new DivisionsDialog.NavigateDialogListener() {
                        @Override
                        public void onClickDivision(String divName) {
                            if (divName.equalsIgnoreCase("AR")) {
                                Intent intent = new Intent(getActivity(), RCATActivity.class);
                                intent.putExtra("doctorId", selDoctor.getDoctId());
                                intent.putExtra("doctorName", selDoctor.getDoctorName());
                                intent.putExtra("DRSpeciality", selDoctor.getSpeciality());
                                intent.putExtra("SkuNamesArray", mSkuNames);
                                intent.putExtra("PTSArray", mPtsValues);
                                intent.putExtra("ACTIVITY_ID", activityId);
                                intent.putExtra("TYPE", "AR");
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                            } else if (divName.equalsIgnoreCase("COPD")) {
                                Intent intent = new Intent(getActivity(), AsthmaCopdMain.class);
                                intent.putExtra("doctorId", selDoctor.getDoctId());
                                intent.putExtra("doctorName", selDoctor.getDoctorName());
                                intent.putExtra("DRSpeciality", selDoctor.getSpeciality());
                                intent.putExtra("SkuNamesArray", mSkuNames);
                                intent.putExtra("PTSArray", mPtsValues);
                                intent.putExtra("ACTIVITY_ID", activityId);
                                intent.putExtra("TYPE", "COPD");
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                            } else if (divName.equalsIgnoreCase("Asthama")) {
                                Intent intent = new Intent(getActivity(), AsthmaCopdMain.class);
                                intent.putExtra("doctorId", selDoctor.getDoctId());
                                intent.putExtra("doctorName", selDoctor.getDoctorName());
                                intent.putExtra("DRSpeciality", selDoctor.getSpeciality());
                                intent.putExtra("SkuNamesArray", mSkuNames);
                                intent.putExtra("PTSArray", mPtsValues);
                                intent.putExtra("ACTIVITY_ID", activityId);
                                intent.putExtra("TYPE", "Asthma");
                                getActivity().startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                            }
                        }

                        // The listener's Parcel methods write nothing, so no listener state is
                        // stored when it is parceled.
                        @Override
                        public int describeContents() {
                            return 0;
                        }

                        @Override
                        public void writeToParcel(Parcel parcel, int i) {

                        }
                    }).show(getFragmentManager(), "COMMENTS");
                    }
                break;
            case R.id.view_details:
                // A report needs both dates and an activity. Clearing selDoctor means a doctor
                // must be picked again from the new report before a camp can start.
                if (!checkDatesValidation().isEmpty()) {
                    Utils.alertDialog(getActivity(), checkDatesValidation(), null);
                } else {
                    selDoctor = null;
                    // Activity id "1" shows the SboRxGaARS report; any other id, such as "3",
                    // shows SboRxGaSpiro.
                    if (!TextUtils.isEmpty(activityId) && activityId.equalsIgnoreCase("1")) {
                        SboRxGaARS reportFragment = SboRxGaARS.newInstance(fromDateTxt.getText().toString(), toDateTxt.getText().toString(), activityId, mrid, this);
                        FragmentManager fragMan = (getActivity()).getSupportFragmentManager();
                        FragmentTransaction t = fragMan.beginTransaction();
                        // replace keeps at most one report in container_report at a time.
                        t.replace(R.id.container_report, reportFragment).commit();
                    } else {
                        SboRxGaSpiro reportFragment = SboRxGaSpiro.newInstance(fromDateTxt.getText().toString(), toDateTxt.getText().toString(), activityId, mrid, this);
                        FragmentManager fragMan = (getActivity()).getSupportFragmentManager();
                        FragmentTransaction t = fragMan.beginTransaction();
                        t.replace(R.id.container_report, reportFragment).commit();
                    }
                }
                break;

        }
    }

    private String checkValidation() {
        String message = "";
        if(TextUtils.isEmpty(activityId)){
            message = "Please Select Activity";
        }else if(selDoctor == null){
            message = "Please Select Doctor";
        }
        return message;
    }

    /**
     * Reads the date TextViews, not fromDate and toDate, and checks from date, then to date, then
     * activity, returning the first failing message.
     */
    private String checkDatesValidation() {
        String message = "";
        if(TextUtils.isEmpty(fromDateTxt.getText().toString())){
            message = "Please Select From Date";
        }else if(TextUtils.isEmpty(toDateTxt.getText().toString())){
            message = "Please Select To Date";
        }else if(TextUtils.isEmpty(activityId)){
            message = "Please Select Activity";
        }
        return message;
    }

    //getActivities
    private void getActivities() {
        // The loading dialog shown here is hidden by either response callback. Without a
        // connection only a toast appears and no request is sent.
        if (Utils.checkInternetConnection(getActivity())) {
            Utils.showLoadingDialog(getActivity(), "Please wait...", false);
            HashMap<String, String> params = new HashMap<>();
            params.put("positioncode", mrid);
            params.put("request", "get_activities");
            ServerResponse.serviceRequest(getActivity(), GET_ACTIVITIES_URL, params, "Activities", this, GET_ACTIVITIES_CODE);
        } else {
            Utils.showToastMessage(getActivity(), "No Internet Connection");
        }
    }

    //getDoctors
    private void getDoctors() {
        // The reply comes back to SuccessResponse under DOCTORS_LIST_CODE; activityId must already
        // be set, as onResume and onItemSelected ensure.
        if (Utils.checkInternetConnection(getActivity())) {
            Utils.showLoadingDialog(getActivity(), "Plase wait fetching doctors...", false);
            HashMap<String, String> params = new HashMap<>();
            params.put("positioncode", mrid);
            params.put("activityid", activityId);
            params.put("request", "get_doctors_activity");
            ServerResponse.serviceRequest(getActivity(), GET_DOCTORS_URL, params, "getDoctors", this, DOCTORS_LIST_CODE);
        } else {
            Utils.showToastMessage(getActivity(), "No Internet Connection");
        }
    }

    @Override
    public void ErrorResponse(VolleyError error, int reqCode) {
        // Only hides the loading dialog, so lists, flags and the spinner keep their previous
        // contents after a failed request.
        Utils.hideLoadingDialog(getActivity());
    }

    @Override
    public void SuccessResponse(String response, int reqCode) {
        // The dialog is hidden first for either reply. Each branch catches JSONException and only
        // prints it, so a bad reply can leave that branch's state part-updated.
        Utils.hideLoadingDialog(getActivity());
        if(reqCode == DOCTORS_LIST_CODE){
            try{
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optString("responseCode").equalsIgnoreCase("success")) {
                    // 0 means updates are allowed and 1 means not; any other value leaves the flag
                    // unchanged. optInt yields 0 for a missing or non-numeric key, so a missing
                    // flag allows updates.
                    if (jsonObject.optInt("should_show_update_doctors_rxga") == 0) {
                        shouldShowUpdateDoctors = true;
                    } else if (jsonObject.optInt("should_show_update_doctors_rxga") == 1) {
                        shouldShowUpdateDoctors = false;
                    }
                    // getJSONArray throws when "doctors" is absent, and the catch below then
                    // leaves the previous doctor lists untouched.
                    JSONArray jsonArray = jsonObject.getJSONArray("doctors");
                    // An empty doctors array clears the doctors loaded earlier, which may belong to
                    // another activity.
                    if (jsonArray != null) {
                        mDoctorsList.clear();
                        doctorsMap.clear();
                        mDoctorNamesList.clear();
                        mDoctorNamesList.add("Please Select Doctor");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            String docId = object.optString("Id");
                            String doctName = object.optString("Doctor_Name");
                            String speciality = object.optString("Speciality");
                            String town = object.optString("Town");
                            Doctor d = new Doctor(docId,doctName, speciality, town);
                            // Doctor_Name "X" with Town "Y" gives the key "X Y". Two doctors with
                            // the same key both stay in mDoctorsList, but doctorsMap keeps only
                            // the later one.
                            mDoctorNamesList.add(doctName + " " + town);
                            mDoctorsList.add(d);
                            doctorsMap.put(doctName + " " + town, d);
                        }
                    }
                } else if (jsonObject.optString("responseCode").equalsIgnoreCase("failed")) {
                    // A failed reply uses the same flag rule, then empties all three lists,
                    // including the "Please Select Doctor" placeholder.
                    if (jsonObject.optInt("should_show_update_doctors_rxga") == 0) {
                        shouldShowUpdateDoctors = true;
                    } else if (jsonObject.optInt("should_show_update_doctors_rxga") == 1) {
                        shouldShowUpdateDoctors = false;
                    }
                    mDoctorsList.clear();
                    doctorsMap.clear();
                    mDoctorNamesList.clear();
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        if(reqCode == GET_ACTIVITIES_CODE){
            try{
                // Reset before parsing, so a failed or malformed reply leaves only the placeholder
                // in activityList and nothing in activityMap.
                activityList.clear();
                activityList.add("Please Select Activity");
                activityMap.clear();
                JSONObject jsonObject = new JSONObject(response);
                if(jsonObject.optString("responseCode").equalsIgnoreCase("success")) {
                    JSONArray activitiesArray = jsonObject.getJSONArray("activities");
                    JSONArray brandsArray = jsonObject.getJSONArray("brands");
                    // Each array has one extra slot for a placeholder at index 0; two activities
                    // give arrays of length 3. The placeholder text here differs from the one in
                    // activityList.
                    String[] activities = new String[activitiesArray.length() + 1];
                    String[] activityIDs = new String[activitiesArray.length() + 1];
                    String[] mMaxDoctorsArr = new String[activitiesArray.length() + 1];
                    activities[0] = "--Select Activity--";
                    activityIDs[0] = "0";
                    mMaxDoctorsArr[0] = "0";
                    for (int i = 0; i < activitiesArray.length(); i++) {
                        activities[i + 1] = activitiesArray.getJSONObject(i).getString("Activity_Name");
                        activityIDs[i + 1] = activitiesArray.getJSONObject(i).getString("Id");
                        mMaxDoctorsArr[i + 1] = activitiesArray.getJSONObject(i).getString("max_doctor");
                        // A max_doctor that is not an integer throws NumberFormatException, which
                        // the JSONException catch below does not handle.
                        int maxDoctors = Integer.valueOf(mMaxDoctorsArr[i + 1]);
                        activityList.add(activities[i+1]);
                        activityMap.put(activities[i+1], activityIDs[i+1]);
                        maxDoctMap.put(activities[i+1], maxDoctors);
                    }

                    ArrayList<String[]> cachedActivities = new ArrayList<>();
                    cachedActivities.add(activities);
                    cachedActivities.add(activityIDs);
                    cachedActivities.add(mMaxDoctorsArr);
                    // The cached list holds the three arrays in a fixed order: names, ids, then
                    // max doctors.
                    cache.setActivities2("rxgaActivities",cachedActivities);
                    // Brands are read when there is one or more. With no brand, mSkuNames and
                    // mPtsValues keep their earlier values, which are null before the first such
                    // load.
                    if (brandsArray != null && brandsArray.length() > 0) {
                        mSkuNames = new String[brandsArray.length()];
                        mPtsValues = new String[brandsArray.length()];

                        for (int i = 0; i < brandsArray.length(); i++) {
                            JSONObject object = brandsArray.optJSONObject(i);
                            mSkuNames[i] = object.getString("Brand_Name");
                            mPtsValues[i] = object.getString("PTS");
                        }
                    }
                    // A new adapter is set on every load, which moves the spinner back to the
                    // placeholder; selections at position 0 are ignored, so activityId keeps its
                    // earlier value.
                    initActivitySpinner();
                    // The toast appears whenever refresh is "yes". The flag stays "yes"
                    // afterwards, so later successful loads show the toast too.
                    if(refresh.equalsIgnoreCase("yes"))
                        Toast.makeText(getActivity(),"Refreshed",Toast.LENGTH_SHORT).show();
                }else if (jsonObject.optString("responseCode").equalsIgnoreCase("failed")){
                    Utils.showToastMessage(getActivity(),"please refresh");
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    //initializing activity spinner
    private void initActivitySpinner() {
        // Position 0 is the placeholder: it is drawn grey and disabled, so it cannot be picked
        // from the drop-down. All other rows are black and selectable.
        activityAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_text, activityList) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View mView = super.getDropDownView(position, convertView, parent);
                TextView mTextView = (TextView) mView;
                if (position == 0) {
                    mTextView.setTextColor(Color.GRAY);
                } else {
                    mTextView.setTextColor(Color.BLACK);
                }
                return mView;
            }

            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    return false;
                } else {
                    return true;
                }
            }
        };

        activityAdapter.setDropDownViewResource(R.layout.spinner_text);
        activitySpinner.setAdapter(activityAdapter);
        activitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Only real activities trigger work; the id is found by the display name through
                // activityMap.
                if (position > 0) {
                    activityName = activityList.get(position);
                    activityId = activityMap.get(activityName);
                    getDoctors();
                    // The previous activity's report is removed first, so a failed date check
                    // below leaves the container empty rather than showing a stale report.
                    if (getActivity().getSupportFragmentManager().findFragmentById(R.id.container_report) != null)
                        getActivity().getSupportFragmentManager().beginTransaction().remove(getActivity().getSupportFragmentManager().findFragmentById(R.id.container_report)).commit();
                    // After that, the same date check and report choice as the view-details button
                    // apply, with selDoctor cleared again.
                    if (!checkDatesValidation().isEmpty()) {
                        Utils.alertDialog(getActivity(), checkDatesValidation(), null);
                    } else {
                        selDoctor = null;
                        if (!TextUtils.isEmpty(activityId) && activityId.equalsIgnoreCase("1")) {
                            SboRxGaARS reportFragment = SboRxGaARS.newInstance(fromDateTxt.getText().toString(), toDateTxt.getText().toString(), activityId, mrid, RxGaHome.this);
                            FragmentManager fragMan = (getActivity()).getSupportFragmentManager();
                            FragmentTransaction t = fragMan.beginTransaction();
                            t.replace(R.id.container_report, reportFragment).commit();
                        } else {
                            SboRxGaSpiro reportFragment = SboRxGaSpiro.newInstance(fromDateTxt.getText().toString(), toDateTxt.getText().toString(), activityId, mrid, RxGaHome.this);
                            FragmentManager fragMan = (getActivity()).getSupportFragmentManager();
                            FragmentTransaction t = fragMan.beginTransaction();
                            t.replace(R.id.container_report, reportFragment).commit();
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Only a toast; the chosen activity and the lists are left as they are.
                Utils.showToastMessage(getActivity(),"nothing selected");
            }
        });
    }

    @Override
    public void onDoctSelected(String doctId) {

        // Matches the id ignoring case. The loop has no break, so the last matching doctor wins,
        // and no match leaves selDoctor as it was, possibly null after a report reset.
        for (int i = 0; i < mDoctorsList.size(); i++) {
            if (mDoctorsList.get(i).getDoctId().equalsIgnoreCase(doctId)) {
                selDoctor = mDoctorsList.get(i);
            }
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds no menu items itself and only calls the default handler.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Volley delivers the reply to SuccessResponse after this method returns, so refresh is
        // already "yes" when the reply is handled and the toast shows.
        if(id == R.id.action_refresh){
            getActivities();
            refresh="yes";
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
