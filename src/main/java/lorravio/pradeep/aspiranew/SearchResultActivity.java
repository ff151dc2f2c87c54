/*
 * Shows a doctor list passed in through the intent, narrows it as the user types, and returns the
 * tapped doctor's id to the caller as the activity result. A doctor can also be marked inactive:
 * onInActiveDoctor stores the doctor and opens a confirm dialog, yesClick sends the request, and
 * SuccessResponse replaces mDoctorsList with the server's list and reapplies the typed filter.
 * mDoctorsList is the unfiltered source shared by filter and that refresh, while the adapter shows
 * only the filtered view.
 */
package lorravio.pradeep.aspiranew;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import lorravio.pradeep.aspiranew.adapters.MyDividerItemDecoration;
import lorravio.pradeep.aspiranew.adapters.SearchAdapter;
import lorravio.pradeep.aspiranew.pojo.Doctor;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends AppCompatActivity implements View.OnClickListener,
        SearchAdapter.OnItemClickListener,IParseListener {

private ArrayList<Doctor> mDoctorsList;
    private SearchAdapter mAdapter;
    private SearchView searchView;

    private Toolbar mToolBar;

    private RecyclerView mResultList;
    private EditText searchEdt;
    private TextView emptyTxt;
    private ImageView closeView;
    private ProgressDialog pd;
    private String inActiveUrl = "https://portal.example/app/mobilewebservices/update_doctor_myactivity.php";
    private String mrid, activityId;
    private SharedPreferences sharedpreferences;
    private Doctor inActiveDoct;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        sharedpreferences = getSharedPreferences("aspira_credentials", Context.MODE_PRIVATE);
        mrid = sharedpreferences.getString("mrid", "");

        // Both values come from the launching intent; without extras they stay null.
        Bundle mBundle = getIntent().getExtras();
        if (mBundle != null){
            mDoctorsList = mBundle.getParcelableArrayList("doctors_list");
            activityId = mBundle.getString("activityId");
        }

        initViews();
        initRecycler();
    }


    private void initViews() {
        closeView= (ImageView)findViewById(R.id.closeid);
        closeView.setOnClickListener(this);
        searchEdt = (EditText) findViewById(R.id.searchedittxt);
        mResultList = (RecyclerView) findViewById(R.id.doctor_search_recycler);
        emptyTxt = (TextView) findViewById(R.id.emptyViewSearch);
        emptyTxt.setVisibility(View.GONE);
        searchEdt.requestFocus();
        searchEdt.setCursorVisible(true);

        searchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                filter(s.toString());
            }
        });

    }

    /**
     * Builds a new list of the doctors whose name contains the typed text, ignoring case, so an
     * empty text keeps every doctor. For example, typing an keeps any name containing An or an.
     * mDoctorsList itself is never changed here.
     */
    private void filter(String text) {
        final ArrayList<Doctor> doctorList = new ArrayList<>();
        for (Doctor doctor: mDoctorsList){
            if (doctor.getDoctorName().toLowerCase().contains(text.toLowerCase())){
                doctorList.add(doctor);
            }
        }
        mAdapter.filterList(doctorList);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.closeid){
            finish();
        }
    }

    private void initRecycler() {
        emptyTxt.setVisibility(View.GONE);
        mAdapter = new SearchAdapter(this, mDoctorsList, this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mResultList.setLayoutManager(mLayoutManager);
        mResultList.addItemDecoration(new MyDividerItemDecoration(this, DividerItemDecoration.VERTICAL, 5));
        mResultList.setItemAnimator(new DefaultItemAnimator());
        mResultList.setAdapter(mAdapter);
    }

    /**
     * Hands the tapped doctor's id back under selected_doctor_id with RESULT_OK and closes, so the
     * caller receives it in its result callback.
     */
    @Override
    public void onItemClick(Doctor doctor) {
        Intent intent = new Intent();
        intent.putExtra("selected_doctor_id", doctor.getDoctId());
        setResult(RESULT_OK, intent);
        finish();
    }
    @Override
    public void onInActiveDoctor(Doctor doctor) {
        // Kept in a field because yesClick runs later, after the dialog, and needs this doctor.
        inActiveDoct = doctor;
        Utils.twoButtonDialog(SearchResultActivity.this, "Are you sure you want to inAcvtivate " + doctor.getDoctorName() + "?", "Yes", "No", yesClick, noClick);
    }

    /**
     * Depends on onInActiveDoctor having stored inActiveDoct before the dialog was shown.
     */
    View.OnClickListener yesClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            inActiveDoctor(inActiveDoct.getDoctId());
        }
    };


    View.OnClickListener noClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    /**
     * Request code passed to serviceRequest and checked in SuccessResponse, so that only the
     * inactivate reply is parsed there.
     */
    private int INACTIVE_CODE = 567;
    @Override
    public void ErrorResponse(VolleyError error, int requestCode) {
        if (pd != null){
            pd.dismiss();
        }
    }

    @Override
    public void SuccessResponse(String response, int requestCode) {
        if (pd != null){
            pd.dismiss();
        }
        if (requestCode == INACTIVE_CODE){
            try {
                JSONObject object = new JSONObject(response);
                if (object.optString("responseCode").equalsIgnoreCase("success")){
                    JSONArray doctorArray = object.optJSONArray("doctors");
                    // On success, the full list is rebuilt in place from the reply's "doctors"
                    // array, so the shown and later filtering use the refreshed set.
                    mDoctorsList.clear();
                    for (int i = 0; i < doctorArray.length(); i++){
                        JSONObject dObj = doctorArray.getJSONObject(i);
                        String doctId = dObj.optString("Id"),
                                doctName = dObj.optString("Doctor_Name"),
                                spl = dObj.optString("Speciality"),
                                town = dObj.optString("Town");
                        Doctor doctor = new Doctor(doctId, doctName, spl, town);
                        mDoctorsList.add(doctor);
                    }
                    mAdapter.notifyDataSetChanged();
                    // The adapter may hold a filtered copy, so the typed filter is applied again.
                    filter(searchEdt.getText().toString());
                }else {
                    Utils.showToastMessage(SearchResultActivity.this, "please try again...");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the request only when a connection exists; otherwise nothing happens and the dialog is
     * never shown. The form carries the user's mrid, the activity id from the intent, the doctor's
     * id and the request name get_doctors.
     */
    private void inActiveDoctor(String doctorId) {
        if (Utils.checkInternetConnection(this)){
            pd = new ProgressDialog(this);
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            pd.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("positioncode", mrid);
        params.put("Activity_Id", activityId);
        params.put("doctor_id", doctorId);
        params.put("request", "get_doctors");
            // Passing this as the listener routes the reply to SuccessResponse or ErrorResponse,
            // tagged with INACTIVE_CODE.
            ServerResponse.serviceRequest(this, inActiveUrl, params, "Astamapob", this, INACTIVE_CODE);
        }

    }

}
