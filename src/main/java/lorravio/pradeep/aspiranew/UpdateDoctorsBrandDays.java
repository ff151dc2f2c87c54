/*
 * Shows the doctors linked to one activity and lets the user add doctors until the list holds ten,
 * mark a doctor inactive after a confirmation, and submit the list once it holds ten. The activity
 * id, its name and the starting list come from the launching intent's extras, while the position
 * code and employee code come from stored preferences. Each server call goes through
 * ServerResponse.serviceRequest with this activity as listener and its own request code, and
 * SuccessResponse branches on that code. Add and inactivate replies carry a doctor list that
 * replaces mDoctorsList in place, and button visibility is then recomputed from its size.
 */
package lorravio.pradeep.aspiranew;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import lorravio.pradeep.aspiranew.adapters.MyDividerItemDecoration;
import lorravio.pradeep.aspiranew.adapters.SearchAdapter;
import lorravio.pradeep.aspiranew.dialogs.AddDoctorDialog;
import lorravio.pradeep.aspiranew.pojo.Doctor;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDoctorsBrandDays extends AppCompatActivity implements View.OnClickListener,
        IParseListener, SearchAdapter.OnItemClickListener, AddDoctorDialog.AddDoctorInterface {


    private TextView textToolHeader;
    private Toolbar toolbar;
    private Button submitDoctorsListBtn;
    private Button addDoctorBtn;
    private TextView emptyTxt;


    private String doctorId;
    private String activityId;
    private String activityName;
    private String mrid;
    private String empCode;
    private SharedPreferences sharedpreferences;
    private String doctorName;


    private RecyclerView mResultList;

    /**
     * Shared with mAdapter as the same reference, so replies must clear and refill this list
     * rather than assign a new one, or the RecyclerView would keep showing the old entries.
     */
    private ArrayList<Doctor> mDoctorsList;
    private SearchAdapter mAdapter;

    /**
     * The add, inactivate and submit URLs below all point to one endpoint; the "request" value in
     * each parameter map is what tells the calls apart.
     */
    private String GET_NEW_RXGA_DOCTORS_ON_ACTIVITY = "https://fieldforce.example/app/mobilewebservices/update_doctor_rxga.php";
    /**
     * Request codes are handed to serviceRequest and come back in SuccessResponse, which compares
     * them to pick how to read the reply; each value must stay distinct.
     */
    private int DOCTORS_LIST_CODE = 2908;
    /**
     * Holds the doctor between onInActiveDoctor and the "Yes" click, because the dialog's listener
     * only receives a View, not the doctor.
     */
    private Doctor inActiveDoct;
    private String inActiveUrl = "https://fieldforce.example/app/mobilewebservices/update_doctor_myactivity.php";
    private String ADD_DOCTOR_URL = "https://fieldforce.example/app/mobilewebservices/update_doctor_myactivity.php";
    private String SUBMIT_DOCTORS_URL = "https://fieldforce.example/app/mobilewebservices/update_doctor_myactivity.php";

    private int INACTIVE_CODE = 567;
    private int SUBMITDOCT_CODE = 568;
    private int ADD_DOCTOR_CODE = 2323;

    CacheManager cache = null;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_doctors);
        toolbar = (Toolbar) findViewById(R.id.tool_main);
        textToolHeader = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Missing keys yield "", so requests can go out with empty position or employee codes
        // rather than failing here.
        sharedpreferences = this.getSharedPreferences("aspira_credentials",
                Context.MODE_PRIVATE);
        mrid = sharedpreferences.getString("mrid", "");
        empCode = sharedpreferences.getString("empCode", "");
        Bundle bundle = getIntent().getExtras();
        // Without extras, activityId, activityName and mDoctorsList all stay null.
        if (bundle != null) {
            activityId = bundle.getString("ACTIVITY_ID");
            activityName = bundle.getString("Activity_Name");
            mDoctorsList = bundle.getParcelableArrayList("DOCTORS_LIST");
        }
        // Must run after the extras are read, since the adapter and the button visibility both use
        // mDoctorsList.
        initViews();
        textToolHeader.setText(activityName);

    }

    private void initViews() {
        cache = CacheManager.getInstance();
        addDoctorBtn = (Button) findViewById(R.id.add_doctors_btn);
        addDoctorBtn.setOnClickListener(this);
        submitDoctorsListBtn = (Button) findViewById(R.id.submit_doctors);
        submitDoctorsListBtn.setOnClickListener(this);

        // Up to 10 doctors can be added; after that the list can only be submitted
        if (null != mDoctorsList && mDoctorsList.size() < 10) {
            addDoctorBtn.setVisibility(View.VISIBLE);
            submitDoctorsListBtn.setVisibility(View.GONE);
        } else {
            addDoctorBtn.setVisibility(View.GONE);
            submitDoctorsListBtn.setVisibility(View.VISIBLE);
        }
        emptyTxt = (TextView) findViewById(R.id.emptydocts);
        // The adapter receives this activity as its click listener, which routes row events to
        // onItemClick and onInActiveDoctor.
        mAdapter = new SearchAdapter(UpdateDoctorsBrandDays.this, mDoctorsList, this);

        mResultList = (RecyclerView) findViewById(R.id.doctors_recycle);
        final LinearLayoutManager mRecycleLayoutManager = new LinearLayoutManager(UpdateDoctorsBrandDays.this);
        mResultList.setLayoutManager(mRecycleLayoutManager);
        mResultList.addItemDecoration(new MyDividerItemDecoration(UpdateDoctorsBrandDays.this, DividerItemDecoration.VERTICAL, 5));
        mResultList.setItemAnimator(new DefaultItemAnimator());
        mResultList.setAdapter(mAdapter);
        // Only hides the empty message; with no doctors it keeps whatever visibility the layout
        // gives it.
        if (mDoctorsList != null && mDoctorsList.size() > 0) {
            emptyTxt.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_doctors_btn:
                // Checks the size again before opening the dialog, so an add cannot start once ten
                // doctors are listed even if the button is still showing.
                if (null != mDoctorsList && mDoctorsList.size() < 10) {
                    AddDoctorDialog addDoctorDialog = AddDoctorDialog.newInstance(UpdateDoctorsBrandDays.this);
                    addDoctorDialog.show(getSupportFragmentManager(), "AddDoctor");
                }
                break;
            case R.id.submit_doctors:
                // Nothing is sent here; submitDoctors runs only through doctorsYes when the user
                // confirms.
                Utils.twoButtonDialog(UpdateDoctorsBrandDays.this, "Are you sure you want to submit " +
                        "doctors information?", "Yes", "No", doctorsYes, doctorsNO);
                break;
        }
    }

    View.OnClickListener doctorsYes = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            submitDoctors();
        }
    };

    /**
     * Does nothing on "No", so declining leaves the list and screen unchanged.
     */
    View.OnClickListener doctorsNO = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen instead of navigating to a parent.
        if (id == android.R.id.home) {
            finish();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns "" when both ids are set; otherwise only the first missing one is reported, activity
     * before doctor.
     */
    private String checkValidation() {
        String msg = "";
        if (TextUtils.isEmpty(activityId)) {
            msg = "Please Select Activity";
        } else if (TextUtils.isEmpty(doctorId)) {
            msg = "Please Select Doctor";
        }
        return msg;
    }


    @Override
    public void ErrorResponse(VolleyError volleyError, int requestCode) {
        // Only hides the progress dialog; no message is shown and the list keeps its previous
        // contents.
        Utils.hideLoadingDialog(UpdateDoctorsBrandDays.this);
    }

    @Override
    public void SuccessResponse(String result, int requestCode) {
        Utils.hideLoadingDialog(UpdateDoctorsBrandDays.this);
        // Unlike the other branches, this one does not look at responseCode and reads the
        // "doctors" array directly.
        if (requestCode == DOCTORS_LIST_CODE) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // getJSONArray throws JSONException when "doctors" is absent or not an array,
                // which lands in the catch and leaves the list untouched.
                JSONArray jsonArray = jsonObject.getJSONArray("doctors");
                if (jsonArray != null && jsonArray.length() > 0) {
                    mDoctorsList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Reuses jsonObject for each element; the outer reply object is not needed
                        // after the array was taken from it.
                        jsonObject = jsonArray.getJSONObject(i);
                        // optString returns "" for a missing key, so a doctor with missing fields
                        // is still added with blank values.
                        String doctorId = jsonObject.optString("Id");
                        String doctorName = jsonObject.optString("Doctor_Name");
                        String spl = jsonObject.optString("Speciality");
                        String town = jsonObject.optString("Town");
                        Doctor doctor = new Doctor(doctorId, doctorName, spl, town);
                        mDoctorsList.add(doctor);

                    }
                    if (mDoctorsList != null && mDoctorsList.size() > 0) {
                        mAdapter.notifyDataSetChanged();
                        emptyTxt.setVisibility(View.GONE);
                        // Applies the same ten-doctor limit as initViews, e.g. a reply with 10
                        // entries swaps the add button for submit.
                        if (mDoctorsList.size() < 10) {
                            addDoctorBtn.setVisibility(View.VISIBLE);
                            submitDoctorsListBtn.setVisibility(View.GONE);
                        } else {
                            addDoctorBtn.setVisibility(View.GONE);
                            submitDoctorsListBtn.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    mDoctorsList.clear();
                    mAdapter.notifyDataSetChanged();
                    emptyTxt.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // These checks are separate ifs rather than else-ifs, but the codes differ, so only one
        // block handles a given reply.
        if (requestCode == INACTIVE_CODE) {
            try {
                JSONObject jsonObject = new JSONObject(result);

                // Matching ignores case; a missing responseCode gives "", which matches no branch
                // and leaves the list as it was.
                if (jsonObject.optString("responseCode").equalsIgnoreCase("nodata")) {
                    mDoctorsList.clear();
                    mAdapter.notifyDataSetChanged();
                    emptyTxt.setVisibility(View.VISIBLE);
                } else if (jsonObject.optString("responseCode").equalsIgnoreCase("success")) {
                    // A "success" reply is read the same way as the list reply: the array fully
                    // replaces the shown doctors.
                    JSONArray jsonArray = jsonObject.getJSONArray("doctors");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        mDoctorsList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            String doctorId = jsonObject.optString("Id");
                            String doctorName = jsonObject.optString("Doctor_Name");
                            String spl = jsonObject.optString("Speciality");
                            String town = jsonObject.optString("Town");
                            Doctor doctor = new Doctor(doctorId, doctorName, spl, town);
                            mDoctorsList.add(doctor);

                        }
                        if (mDoctorsList != null && mDoctorsList.size() > 0) {
                            mAdapter.notifyDataSetChanged();
                            emptyTxt.setVisibility(View.GONE);
                            if (mDoctorsList.size() < 10) {
                                addDoctorBtn.setVisibility(View.VISIBLE);
                                submitDoctorsListBtn.setVisibility(View.GONE);
                            } else {
                                addDoctorBtn.setVisibility(View.GONE);
                                submitDoctorsListBtn.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        mDoctorsList.clear();
                        mAdapter.notifyDataSetChanged();
                        emptyTxt.setVisibility(View.VISIBLE);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // Add replies are handled like inactivate replies, with an extra "failed" case that shows
        // the server's own message.
        if (requestCode == ADD_DOCTOR_CODE) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.optString("responseCode").equalsIgnoreCase("nodata")) {
                    mDoctorsList.clear();
                    mAdapter.notifyDataSetChanged();
                    emptyTxt.setVisibility(View.VISIBLE);
                } else if (jsonObject.optString("responseCode").equalsIgnoreCase("success")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("doctors");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        mDoctorsList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            String doctorId = jsonObject.optString("Id");
                            String doctorName = jsonObject.optString("Doctor_Name");
                            String spl = jsonObject.optString("Speciality");
                            String town = jsonObject.optString("Town");
                            Doctor doctor = new Doctor(doctorId, doctorName, spl, town);
                            mDoctorsList.add(doctor);

                        }
                        if (mDoctorsList != null && mDoctorsList.size() > 0) {
                            mAdapter.notifyDataSetChanged();
                            emptyTxt.setVisibility(View.GONE);
                            if (null != mDoctorsList && mDoctorsList.size() < 10) {
                                addDoctorBtn.setVisibility(View.VISIBLE);
                                submitDoctorsListBtn.setVisibility(View.GONE);
                            } else {
                                addDoctorBtn.setVisibility(View.GONE);
                                submitDoctorsListBtn.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        mDoctorsList.clear();
                        mAdapter.notifyDataSetChanged();
                        emptyTxt.setVisibility(View.VISIBLE);
                    }
                } else if (jsonObject.optString("responseCode").equalsIgnoreCase("failed")) {
                    // On failure the current list and buttons stay as they were; only the toast
                    // appears.
                    Utils.showToastMessage(UpdateDoctorsBrandDays.this, jsonObject.optString("message"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Only a "success" reply closes the screen; "failed" shows a retry toast, and any other
        // code does nothing visible.
        if (requestCode == SUBMITDOCT_CODE) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.optString("responseCode").equalsIgnoreCase("success")) {
                    Utils.showToastMessage(UpdateDoctorsBrandDays.this, "Doctors List For This Activity Submitted. Thanq");
                    UpdateDoctorsBrandDays.this.finish();
                } else if (jsonObject.optString("responseCode").equalsIgnoreCase("failed")) {
                    Utils.showToastMessage(UpdateDoctorsBrandDays.this, "please try again later");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onItemClick(Doctor doctor) {

    }

    @Override
    public void onInActiveDoctor(Doctor doctor) {
        this.inActiveDoct = doctor;
        Utils.twoButtonDialog(UpdateDoctorsBrandDays.this, "Are you sure you want to inAcvtivate " + doctor.getDoctorName()
                + "?", "Yes", "No", yesClick, noClick);
    }

    View.OnClickListener yesClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Relies on inActiveDoct having been set by onInActiveDoctor before this dialog was
            // shown.
            inActiveDoctor(inActiveDoct.getDoctId());
        }
    };
    View.OnClickListener noClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };

    /**
     * Sends the doctor id with request "get_doctors"; the reply comes back under INACTIVE_CODE and
     * carries the updated list, which SuccessResponse shows.
     */
    public void inActiveDoctor(String doctId) {
        // When offline, no loading dialog is shown and no request is sent, so ErrorResponse and
        // SuccessResponse are not reached.
        if (Utils.checkInternetConnection(UpdateDoctorsBrandDays.this)) {
            Utils.showLoadingDialog(UpdateDoctorsBrandDays.this, "Plase wait fetching doctors...", false);
            HashMap<String, String> map = new HashMap<>();
            map.put("positioncode", mrid);
            // Add and inactivate send "Activity_Id" while submit sends "activity_id"; keep each
            // key spelled as written, since the request maps are built by hand.
            map.put("Activity_Id", activityId);
            map.put("doctor_id", doctId);
            map.put("request", "get_doctors");
            ServerResponse.serviceRequest(UpdateDoctorsBrandDays.this, inActiveUrl, map, "InactiveDoctor",
                    UpdateDoctorsBrandDays.this, INACTIVE_CODE);
        } else {
            Utils.showToastMessage(UpdateDoctorsBrandDays.this, "No Internet");
        }

    }

    /**
     * Sends no doctor data, only the position code, activity id and request name; the reply is
     * handled under SUBMITDOCT_CODE.
     */
    public void submitDoctors() {
        if (Utils.checkInternetConnection(UpdateDoctorsBrandDays.this)) {
            Utils.showLoadingDialog(UpdateDoctorsBrandDays.this, "please wait data submitting", false);
            HashMap<String, String> map = new HashMap<>();
            map.put("positioncode", mrid);
            map.put("activity_id", activityId);
            map.put("request", "activity_doctors_submitted");

            ServerResponse.serviceRequest(UpdateDoctorsBrandDays.this, SUBMIT_DOCTORS_URL, map,
                    "submitdoctors", UpdateDoctorsBrandDays.this, SUBMITDOCT_CODE);
        } else {
            Utils.showToastMessage(UpdateDoctorsBrandDays.this, "No Internet Connection Try Again Later.");
        }
    }

    /**
     * The only request that also sends the employee code; the reply under ADD_DOCTOR_CODE replaces
     * the shown list.
     */
    public void addDoctor(String docName, String spl, String town) {
        if (Utils.checkInternetConnection(UpdateDoctorsBrandDays.this)) {
            Utils.showLoadingDialog(UpdateDoctorsBrandDays.this, "adding doctor please wait...", false);
            HashMap<String, String> map = new HashMap<>();
            map.put("positioncode", mrid);
            map.put("Emp_Code", empCode);
            map.put("request", "add_activity_doctor");
            map.put("doctorName", docName);
            map.put("Activity_Id", activityId);
            map.put("Speciality", spl);
            map.put("Town", town);
            ServerResponse.serviceRequest(UpdateDoctorsBrandDays.this, ADD_DOCTOR_URL, map, "addDoctor",
                    UpdateDoctorsBrandDays.this, ADD_DOCTOR_CODE);
        } else {
            Utils.showToastMessage(UpdateDoctorsBrandDays.this, "no internet");
        }
    }

    @Override
    public void onDoctorEntered(String doct, String spl, String town) {
        addDoctor(doct, spl, town);
    }
}
