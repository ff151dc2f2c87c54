/*
 * Shows the doctors linked to one activity and lets the user add doctors up to a limit, mark one
 * inactive after a confirmation, and submit the list once it is full. The activity id, name,
 * starting list and limit come from intent extras, and the position and employee codes come from
 * shared preferences. Each server call passes this activity and a request code to
 * ServerResponse.serviceRequest. SuccessResponse branches on that code, rebuilds mDoctorsList from
 * the returned "doctors" array, refreshes the adapter and switches which of the two buttons is
 * visible. Only one of add and submit shows at a time: add while the list holds fewer than
 * maxDoctors entries, submit otherwise.
 */
package lorravio.pradeep.aspiranew;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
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

public class UpdateDoctorsRxGa extends AppCompatActivity implements View.OnClickListener,IParseListener,SearchAdapter.OnItemClickListener,AddDoctorDialog.AddDoctorInterface {
    private Toolbar toolbar;
    private TextView textToolHeader;
    private String activityId;
    private SharedPreferences sharedpreferences;
    /**
     * Compared in SuccessResponse like the other request codes. Every request code must differ
     * from the others, or one response would run more than one branch.
     */
    private int DOCTORS_LIST_CODE=2908;
    private String activityName;
    private Button addDoctorBtn;
    private Button submitDoctorsListBtn;
    private RecyclerView mResultList;
    private SearchAdapter mAdapter;
    private ArrayList<Doctor> mDoctorsList;
    private String doctorName;
    private String doctorId;
    private TextView emptyTxt;
    /**
     * All three URLs name the same endpoint. The "request" parameter each method sends is what
     * tells the server which operation to perform.
     */
    private String inActiveUrl="https://backend.example/app/mobilewebservices/update_doctor_rxga.php";
    private String ADD_DOCTOR_URL="https://backend.example/app/mobilewebservices/update_doctor_rxga.php";
    private String SUBMIT_DOCTORS_URL="https://backend.example/app/mobilewebservices/update_doctor_rxga.php";
    /**
     * Each request method passes its code to serviceRequest, and SuccessResponse matches the code
     * it gets back to choose how to read the response.
     */
    private int INACTIVE_CODE=567;
    private int SUBMITDOCT_CODE=568;
    private int ADD_DOCTOR_CODE=2323;
    /**
     * Holds the doctor picked in onInActiveDoctor until the user confirms. yesClick reads it later,
     * when the dialog's Yes is pressed.
     */
    private Doctor inActiveDoct;
    /**
     * Read with Bundle.getInt, so it is 0 when the extra is absent. With a limit of 0 the add
     * button never shows and submit always shows.
     */
    private int maxDoctors;
    CacheManager cache=null;
    private String empCode;
    private String mrid;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_doctors);
        toolbar=(Toolbar)findViewById(R.id.tool_main);
       textToolHeader=(TextView)toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Values written elsewhere under "aspira_credentials". A missing key yields an empty
        // string, which is then sent to the server as is.
        sharedpreferences=getSharedPreferences("aspira_credentials", Context.MODE_PRIVATE);
        mrid=sharedpreferences.getString("mrid","");
        empCode=sharedpreferences.getString("empCode","");
        Bundle extras=getIntent().getExtras();
        // Without extras, activityId, activityName and mDoctorsList stay null and maxDoctors stays
        // 0.
        if(extras!=null) {
            activityId = extras.getString("ACTIVITY_ID");
             activityName=extras.getString("Activity_Name");
            // Bundle returns null when "DOCTORS_LIST" is absent. The null checks in initViews and
            // onClick guard against this.
            mDoctorsList=extras.getParcelableArrayList("DOCTORS_LIST");
           maxDoctors=extras.getInt("MAX_DOCTORS");

        }
        initViews();
        textToolHeader.setText(activityName);
    }

    private void initViews() {
        cache=CacheManager.getInstance();
        addDoctorBtn=(Button) findViewById(R.id.add_doctors_btn);
        addDoctorBtn.setOnClickListener(this);
        submitDoctorsListBtn=(Button) findViewById(R.id.submit_doctors);
        submitDoctorsListBtn.setOnClickListener(this);
        // Example: with maxDoctors 5, a list of 3 shows add and hides submit, and a list of 5
        // hides add and shows submit. A null list also takes the submit branch.
        if(mDoctorsList!=null&&mDoctorsList.size()<maxDoctors){
            addDoctorBtn.setVisibility(View.VISIBLE);
            submitDoctorsListBtn.setVisibility(View.GONE);
        }else{
            addDoctorBtn.setVisibility(View.GONE);
            submitDoctorsListBtn.setVisibility(View.VISIBLE);
        }
        emptyTxt=(TextView)findViewById(R.id.emptydocts);
        // SuccessResponse only clears and refills mDoctorsList and then calls
        // notifyDataSetChanged, so the list given here has to stay the same object for the whole
        // life of the activity.
        mAdapter = new SearchAdapter(this,mDoctorsList,this);
        mResultList = (RecyclerView) findViewById(R.id.doctors_recycle);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mResultList.setLayoutManager(mLayoutManager);
        mResultList.addItemDecoration(new MyDividerItemDecoration(this, LinearLayoutManager.VERTICAL, 5));
        mResultList.setItemAnimator(new DefaultItemAnimator());
        mResultList.setAdapter(mAdapter);
        // The empty message is only hidden here, never shown, so for an empty list it keeps
        // whatever visibility the layout gives it.
        if(mDoctorsList.size()>0){
            emptyTxt.setVisibility(View.GONE);
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.add_doctors_btn:
                // The limit is checked again at click time, so a click that arrives when the list
                // is already full opens no dialog.
                if(mDoctorsList!=null&&mDoctorsList.size()<maxDoctors){
                    AddDoctorDialog.newInstance(this).show(getSupportFragmentManager(),"AddDoctor");
                }

                break;
            case R.id.submit_doctors:
                // Nothing is sent from here. Submission waits for the user to press Yes, which
                // runs doctorsYes and then submitDoctors.
                Utils.twoButtonDialog(UpdateDoctorsRxGa.this, "Are you sure you want to submit doctors information?", "Yes", "No",doctorsYes, doctorsNO);
                break;
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

        }
        return super.onOptionsItemSelected(item);
    }
    private String checkValidation() {
        String message="";
        if(TextUtils.isEmpty(activityId)){
            message="Please Select Activity";
        }else if(TextUtils.isEmpty(doctorId)){
            message="Please Select Doctor";
        }
        return message;
    }

    @Override
    public void ErrorResponse(VolleyError error, int code) {
        Utils.hideLoadingDialog(this);
    }
    @Override
    public void SuccessResponse(String response, int code) {
        Utils.hideLoadingDialog(this);
        // These blocks are separate ifs rather than else-ifs. They stay exclusive only because the
        // request codes are distinct.
        if(code==DOCTORS_LIST_CODE){
            try {
                // getJSONArray throws JSONException when "doctors" is missing. That lands in the
                // catch below, so the current list and buttons are left unchanged.
                JSONArray resArray=new JSONObject(response).getJSONArray("doctors");
                if(resArray!=null&&resArray.length()>0){
                   mDoctorsList.clear();
                    for(int i=0;i<resArray.length();i++){
                        JSONObject json=resArray.getJSONObject(i);
                        String id=json.optString("Id");
                        String doct_name=json.optString("Doctor_Name");
                        String speciality=json.optString("Speciality");
                        String town=json.optString("Town");
                        Doctor doct=new Doctor(id,doct_name,speciality,town);
                        mDoctorsList.add(doct);
                    }
                    if(mDoctorsList!=null&&mDoctorsList.size()>0){

                        mAdapter.notifyDataSetChanged();
                        emptyTxt.setVisibility(View.GONE);
                       // Uses the same add-or-submit rule as initViews, applied to the refreshed
                       // count.
                       if(mDoctorsList.size()<maxDoctors){
                           addDoctorBtn.setVisibility(View.VISIBLE);
                           submitDoctorsListBtn.setVisibility(View.GONE);
                       }else{
                           addDoctorBtn.setVisibility(View.GONE);
                           submitDoctorsListBtn.setVisibility(View.VISIBLE);
                       }

                    }
                }else{
                    mDoctorsList.clear();
                    mAdapter.notifyDataSetChanged();
                    emptyTxt.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(code==INACTIVE_CODE){
            try {
                JSONObject inActivejson=new JSONObject(response);
                // responseCode is compared case-insensitively. "nodata" empties the list. Any
                // value other than "nodata" or "success" leaves the screen unchanged.
                if(inActivejson.optString("responseCode").equalsIgnoreCase("nodata")){
                    mDoctorsList.clear();
                    mAdapter.notifyDataSetChanged();
                    emptyTxt.setVisibility(View.VISIBLE);
                }else if(inActivejson.optString("responseCode").equalsIgnoreCase("success")){
                    // On success the server returns the whole remaining list, not just the removed
                    // doctor. The list is therefore rebuilt from scratch, which can turn the add
                    // button back on.
                    JSONArray jsonArray=inActivejson.getJSONArray("doctors");
                    if(jsonArray!=null&&jsonArray.length()>0){
                        mDoctorsList.clear();
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject json=jsonArray.getJSONObject(i);
                            String id=json.optString("Id");
                            String doct_name=json.optString("Doctor_Name");
                            String speciality=json.optString("Speciality");
                            String town=json.optString("Town");
                            Doctor doct=new Doctor(id,doct_name,speciality,town);
                            mDoctorsList.add(doct);
                        }
                        if(mDoctorsList!=null&&mDoctorsList.size()>0){

                            mAdapter.notifyDataSetChanged();
                            emptyTxt.setVisibility(View.GONE);
                            if(mDoctorsList.size()<maxDoctors){
                                addDoctorBtn.setVisibility(View.VISIBLE);
                                submitDoctorsListBtn.setVisibility(View.GONE);
                            }else{
                                addDoctorBtn.setVisibility(View.GONE);
                                submitDoctorsListBtn.setVisibility(View.VISIBLE);
                            }

                        }
                    }else{
                        mDoctorsList.clear();
                        mAdapter.notifyDataSetChanged();
                        emptyTxt.setVisibility(View.VISIBLE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // This branch handles the reply to addDoctor. It rebuilds the list the same way, and a
        // "failed" code shows the server's own "message" text instead.
        if(code==ADD_DOCTOR_CODE){
            try {
                JSONObject json=new JSONObject(response);
                if(json.optString("responseCode").equalsIgnoreCase("nodata")){
                    mDoctorsList.clear();
                    mAdapter.notifyDataSetChanged();
                    emptyTxt.setVisibility(View.VISIBLE);
                }else if(json.optString("responseCode").equalsIgnoreCase("success")) {
                    JSONArray resArray=json.getJSONArray("doctors");
                    if(resArray!=null&&resArray.length()>0){
                        mDoctorsList.clear();
                        for(int i=0;i<resArray.length();i++){
                            JSONObject json1=resArray.getJSONObject(i);
                            String id=json1.optString("Id");
                            String doct_name=json1.optString("Doctor_Name");
                            String speciality=json1.optString("Speciality");
                            String town=json1.optString("Town");
                            Doctor doct=new Doctor(id,doct_name,speciality,town);
                            mDoctorsList.add(doct);
                        }
                        if(mDoctorsList!=null&&mDoctorsList.size()>0){

                            mAdapter.notifyDataSetChanged();
                            emptyTxt.setVisibility(View.GONE);
                            if(mDoctorsList!=null&&mDoctorsList.size()<maxDoctors){
                                addDoctorBtn.setVisibility(View.VISIBLE);
                                submitDoctorsListBtn.setVisibility(View.GONE);
                            }else{
                                addDoctorBtn.setVisibility(View.GONE);
                                submitDoctorsListBtn.setVisibility(View.VISIBLE);
                            }

                        }
                    }else{
                        mDoctorsList.clear();
                        mAdapter.notifyDataSetChanged();
                        emptyTxt.setVisibility(View.VISIBLE);
                    }
                }else if(json.optString("responseCode").equalsIgnoreCase("failed")){
                    Utils.showToastMessage(this,json.optString("message"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A "success" code closes the screen after the toast. "failed" asks the user to retry, and
        // any other code does nothing.
        if(code==SUBMITDOCT_CODE){
            try {
                JSONObject json=new JSONObject(response);
                if(json.optString("responseCode").equalsIgnoreCase("success")){
                    Utils.showToastMessage(this,"Doctors List For This Activity Submitted. Thanq");

                    finish();
                }else if(json.optString("responseCode").equalsIgnoreCase("failed")){
                    Utils.showToastMessage(this,"please try again later");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onItemClick(Doctor doc) {
    }

    @Override
    public void onInActiveDoctor(Doctor doc) {
        // Kept in a field because yesClick runs later, when the confirmation dialog's Yes is
        // pressed, and needs to know which doctor was chosen.
        inActiveDoct=doc;
        Utils.twoButtonDialog(UpdateDoctorsRxGa.this, "Are you sure you want to inAcvtivate "+doc.getDoctorName()+"?", "Yes", "No",yesClick, noClick);
    }
    View.OnClickListener doctorsYes=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            submitDoctors();
        }
    };
    View.OnClickListener doctorsNO=new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    View.OnClickListener yesClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sends the stored doctor's id. The reply reaches SuccessResponse under INACTIVE_CODE
            // and replaces the list.
            inActiveDoctor(inActiveDoct.getDoctId());

        }
    };
    View.OnClickListener noClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };
    public void inActiveDoctor(String id){
        // When offline, only a toast is shown and no request is sent, so the doctor stays in the
        // list.
        if(Utils.checkInternetConnection(this)){
            Utils.showLoadingDialog(this,"Plase wait fetching doctors...",false);
            HashMap<String,String> params=new HashMap<>();
            // The parameter keys differ in case between requests, "Activity_Id" here and
            // "activity_id" in submitDoctors. Each key must match what the server reads for that
            // request.
            params.put("positioncode",mrid);
            params.put("Activity_Id",activityId);
            params.put("doctor_id",id);
            params.put("request","get_doctors");

            // The loading dialog shown above is dismissed in SuccessResponse or ErrorResponse once
            // the reply arrives.
            ServerResponse.serviceRequest(this,inActiveUrl,params,"InactiveDoctor",this,INACTIVE_CODE);
        }else {
            Utils.showToastMessage(this,"No Internet");
        }
    }
   /**
    * Runs only after confirmation through doctorsYes. It sends the position code and activity id,
    * and a successful reply closes the activity in SuccessResponse.
    */
   public void submitDoctors(){
       if(Utils.checkInternetConnection(this)){
           Utils.showLoadingDialog(this,"please wait data submitting",false);
           HashMap<String,String> params=new HashMap<>();
           params.put("positioncode",mrid);
           params.put("activity_id",activityId);
           params.put("request","activity_doctors_submitted_rxga");
           ServerResponse.serviceRequest(this,SUBMIT_DOCTORS_URL,params,"submitdoctors",this,SUBMITDOCT_CODE);
       }else{
           Utils.showToastMessage(this,"No Internet Connection Try Again Later.");
       }
   }

    @Override
    public void onDoctorEntered(String doctor, String speciality, String town) {
        // Callback from AddDoctorDialog with the values the user entered. They are passed straight
        // to addDoctor.
        addDoctor(doctor,speciality,town);

    }

    /**
     * This is the only request that also sends the employee code. The reply is handled under
     * ADD_DOCTOR_CODE, which replaces the whole list with the server's copy instead of appending
     * the new doctor locally.
     */
    public void addDoctor(String docname,String speciality,String town){
        if(Utils.checkInternetConnection(this)){
            Utils.showLoadingDialog(this,"adding doctor please wait...",false);
            HashMap<String,String> params=new HashMap<>();
            params.put("positioncode",mrid);
            params.put("Emp_Code",empCode);
            params.put("request","add_doctor");
            params.put("doctorName",docname);
            params.put("Activity_Id",activityId);
            params.put("Speciality",speciality);
            params.put("Town",town);
            ServerResponse.serviceRequest(this,ADD_DOCTOR_URL,params,"addDoctor",this,ADD_DOCTOR_CODE);
        }else{
            Utils.showToastMessage(this,"no internet");
        }
    }

}
