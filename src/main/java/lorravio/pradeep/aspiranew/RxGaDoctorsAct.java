/*
 * Lets the user pick one of their activities, fetched from the server, and then lists the doctors
 * for that activity in a RecyclerView, where doctors can be added through a dialog or marked
 * inactive after a confirmation. onActivityCreated reads the stored credentials, builds the views,
 * then requests the activities. Every server reply comes back through SuccessResponse, which
 * branches on the request code it was sent with. Activity names and ids are kept twice: in
 * activityList/activityMap for the main spinner, and as two parallel arrays in CacheManager for
 * the add-doctor dialog. mDoctorsList is shared with SearchAdapter, so every reply refills it in
 * place and then notifies the adapter.
 */
package lorravio.pradeep.aspiranew;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import lorravio.pradeep.aspiranew.adapters.MyDividerItemDecoration;
import lorravio.pradeep.aspiranew.adapters.SearchAdapter;
import lorravio.pradeep.aspiranew.pojo.Doctor;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own submit-button click listener, as the IParseListener that receives server
 * replies, and as the SearchAdapter callback for row actions.
 */
public class RxGaDoctorsAct extends Fragment implements View.OnClickListener, IParseListener, SearchAdapter.OnItemClickListener {

    /**
     * GET_NEW_RXGA_DOCTORS_ON_ACTIVITY, inActiveUrl and ADD_DOCTOR_URL all hold the same endpoint;
     * the "request" parameter each caller sends ("get_doctors_activity", "get_doctors",
     * "add_doctor") selects the operation.
     */
    private String GET_ACTIVITY_URL = "https://backend.example/mobilewebservices/myactivities2.php";
    private String GET_NEW_RXGA_DOCTORS_ON_ACTIVITY = "https://backend.example/mobilewebservices/update_doctor_rxga.php";

    private Button startCampBtn;
    private Spinner activitySpinner;
    /**
     * Index 0 holds the placeholder that the spinner adapter disables, so real activities start at
     * index 1.
     */
    private ArrayList<String>activityList;
    /**
     * Maps activity name to id. If two activities share a name, put keeps only the later id while
     * activityList keeps both entries, so picking either one resolves to the same id.
     */
    private HashMap<String,String>activityMap;
    /**
     * Sent as "positioncode" in every request; it is an empty string when nothing is stored.
     */
    private String mrid;
    private SharedPreferences sharedpreferences;
    /**
     * The request codes must stay distinct, because SuccessResponse picks its branch by comparing
     * against each of them in turn.
     */
    private int GET_ACTIVITY_CODE = 2909;
    private RecyclerView mResultList;
    private int DOCTORS_LIST_CODE = 2908;
    /**
     * Set only by the main spinner listener and null until the user picks an activity; getDoctors
     * and inActiveDoctor both send it.
     */
    private String activityId;
    private String doctorId;
    private String doctorName;
    /**
     * The same list instance is handed to SearchAdapter, so it must be cleared and refilled rather
     * than replaced.
     */
    private ArrayList<Doctor> mDoctorsList;
    private SearchAdapter mAdapter;
    private String empCode;
    private FloatingActionButton addDoctorFab;
    private Dialog addDoctorDialog;
    private TextView emptyTxt;
    /**
     * Activity id chosen in the add-doctor dialog, separate from activityId; "0" means the
     * dialog's placeholder entry is selected.
     */
    private String act_id;
    private ArrayAdapter<String> activityAdapter;
    private String inActiveUrl = "https://backend.example/mobilewebservices/update_doctor_rxga.php";
    private int INACTIVE_CODE = 567;
    /**
     * Holds the doctor awaiting confirmation between onInActiveDoctor and the yesClick handler.
     */
    private Doctor inActiveDoct;
    CacheManager cache = null;

    private String ADD_DOCTOR_URL = "https://backend.example/mobilewebservices/update_doctor_rxga.php";
    private int ADD_DOCTOR_CODE = 2323;

 @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.rxga_doctor_update,container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Credentials are read before initViews and getActivities, because every request sends
        // mrid and addDoctor also sends empCode.
        sharedpreferences = getActivity().getSharedPreferences("aspira_credentials", Context.MODE_PRIVATE);
        mrid = sharedpreferences.getString("mrid", "");
        empCode = sharedpreferences.getString("empCode","");
        // initViews must run before getActivities, since the activities reply fills activityList,
        // activityMap and the cache and then builds the spinner.
        initViews();
        getActivities();

    }

    /**
     * Views are looked up through the host activity rather than the fragment's view. This works
     * here because onActivityCreated runs after onCreateView has inflated the layout.
     */
    private void initViews() {
        activityList = new ArrayList<>();
        activityList.add("Please Select Activity");
        activityMap = new HashMap<>();
        mDoctorsList = new ArrayList<>();
        cache = CacheManager.getInstance();
        // A single dialog is created once and reused; each FAB tap replaces its content view.
        addDoctorDialog = new Dialog(getActivity(),R.style.AlertDialogCustom);
        addDoctorFab = (FloatingActionButton)getActivity().findViewById(R.id.add_doctor_fab);
        emptyTxt = (TextView)getActivity().findViewById(R.id.emptydocts);
        activitySpinner = (Spinner)getActivity().findViewById(R.id.activity_spinner);
        startCampBtn =(Button)getActivity().findViewById(R.id.submit_doctors);
        startCampBtn.setOnClickListener(this);

        // initFAB needs addDoctorFab assigned first. It reads the cache and the dialog only when
        // the button is tapped.
        initFAB();
         mAdapter = new SearchAdapter(getActivity(),mDoctorsList,this);
        mResultList =(RecyclerView)getActivity().findViewById(R.id.doctors_recycle);
        LinearLayoutManager manager1 = new LinearLayoutManager(getActivity());
        mResultList.setLayoutManager(manager1);
        mResultList.addItemDecoration(new MyDividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL, 5));
        mResultList.setItemAnimator(new DefaultItemAnimator());
        mResultList.setAdapter(mAdapter);
        if(mDoctorsList.size() > 0){
            emptyTxt.setVisibility(View.GONE);
        }




    }

    @Override
    public void onClick(View view) {
        // Replaces the container with SelectDoctor and adds the transaction to the back stack, so
        // pressing back returns to this screen.
        if(view.getId() == R.id.submit_doctors){
            SelectDoctor selectDoctor = new SelectDoctor();
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.frame, selectDoctor)
                    .addToBackStack(null)
                    .commit();
        }
    }
    /**
     * Returns the first failing check's message, activity before doctor, or an empty string when
     * both ids are set.
     */
    private String checkValidation(){
        String error = "";
        if(TextUtils.isEmpty(activityId)){
            error = "Please Select Activity";
        }else if (TextUtils.isEmpty(doctorId)){
            error = "Please Select Doctor";
        }

        return error;
    }





    /**
     * Without a connection nothing is sent and no loading dialog appears, so the spinner is never
     * built. Otherwise the reply arrives in SuccessResponse with GET_ACTIVITY_CODE.
     */
    private void getActivities() {
        if(Utils.checkInternetConnection(getActivity())){
            Utils.showLoadingDialog(getActivity(),"Please wait...",false);
            HashMap<String,String>params = new HashMap<>();
            params.put("positioncode", mrid);
            params.put("request","get_activities");
            ServerResponse.serviceRequest(getActivity(),GET_ACTIVITY_URL,params,"Activities",this,GET_ACTIVITY_CODE);
        }
    }

    @Override
    public void ErrorResponse(VolleyError error, int requestCode) {
        Utils.hideLoadingDialog(getActivity());
    }

    @Override
    public void SuccessResponse(String responseString, int requestCode) {
        Utils.hideLoadingDialog(getActivity());
        if(requestCode == GET_ACTIVITY_CODE){
            try {
                JSONObject actObject = new JSONObject(responseString);
                JSONArray activitiesArray = actObject.getJSONArray("activities");
                // Both arrays have one extra slot so that slot 0 holds the placeholder. For
                // example, two activities A (Id 7) and B (Id 9) give names ["--Select
                // Activity--","A","B"], ids ["0","7","9"], and activityList ["Please Select
                // Activity","A","B"].
                String []mArrAct = new String[activitiesArray.length() + 1];
                String [] mArrId = new String[activitiesArray.length() + 1];
               mArrAct[0] = "--Select Activity--";
                mArrId[0] = "0";
                for (int i = 0; i < activitiesArray.length(); i++) {
                    mArrAct[i+1] = activitiesArray.getJSONObject(i).getString("Activity_Name");
                    mArrId[i+1] = activitiesArray.getJSONObject(i).getString("Id");
                    // Appended after the placeholder that initViews put there; activityList is not
                    // cleared here.
                    activityList.add(mArrAct[i+1]);
                    activityMap.put(mArrAct[i+1],mArrId[i+1]);
                }
                // Names go at index 0 and ids at index 1; initFAB reads them back in that order
                // and casts them to String[].
                ArrayList list = new ArrayList();
                list.add(mArrAct);
                list.add(mArrId);
                cache.setActivities2("activities2",list);

                // The spinner is built only once the activities have arrived.
                initActivitySpinner();

            } catch (JSONException e) {
                e.printStackTrace();
            }



        }
        // Replaces the shown doctors with the "doctors" array. An empty array clears the list and
        // shows emptyTxt, and a missing key throws, which is caught and leaves the list unchanged.
        if(requestCode == DOCTORS_LIST_CODE){
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                JSONArray jarray = jsonObject.getJSONArray("doctors");
                if (jarray != null && jarray.length() > 0) {
                    mDoctorsList.clear();
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject dObj = jarray.getJSONObject(i);
                        String doctorId = dObj.optString("Id");
                        String doctorName = dObj.optString("Doctor_Name");
                        String doctorSpec = dObj.optString("Speciality");
                        String doctorTown = dObj.optString("Town");
                        Doctor doctor = new Doctor(doctorId, doctorName, doctorSpec, doctorTown);
                        mDoctorsList.add(doctor);
                    }
                    if (mDoctorsList != null && mDoctorsList.size() > 0) {
                        mAdapter.notifyDataSetChanged();
                        emptyTxt.setVisibility(View.GONE);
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
        // A case-insensitive "nodata" responseCode empties the list. Any other reply must carry a
        // "doctors" array, which replaces the list just as a normal doctors reply does.
        if(requestCode == INACTIVE_CODE){
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                if (jsonObject.optString("responseCode").equalsIgnoreCase("nodata")) {
                    mDoctorsList.clear();
                    mAdapter.notifyDataSetChanged();
                    emptyTxt.setVisibility(View.VISIBLE);
                } else {
                    JSONArray jarray = jsonObject.getJSONArray("doctors");
                    if (jarray != null && jarray.length() > 0) {
                        mDoctorsList.clear();
                        for (int i = 0; i < jarray.length(); i++) {
                            JSONObject dObj = jarray.getJSONObject(i);
                            String doctorId = dObj.optString("Id");
                            String doctorName = dObj.optString("Doctor_Name");
                            String doctorSpec = dObj.optString("Speciality");
                            String doctorTown = dObj.optString("Town");
                            Doctor doctor = new Doctor(doctorId, doctorName, doctorSpec, doctorTown);
                            mDoctorsList.add(doctor);
                        }
                        if (mDoctorsList != null && mDoctorsList.size() > 0) {
                            mAdapter.notifyDataSetChanged();
                            emptyTxt.setVisibility(View.GONE);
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
        // The returned "doctors" array replaces the list. The dialog is dismissed whether or not
        // doctors came back, but it stays open if the JSON cannot be parsed.
        if(requestCode == ADD_DOCTOR_CODE){
            try {
                JSONObject jsonObject = new JSONObject(responseString);
                JSONArray jarray = jsonObject.getJSONArray("doctors");
                if (jarray != null && jarray.length() > 0) {
                    mDoctorsList.clear();
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject dObj = jarray.getJSONObject(i);
                        String doctorId = dObj.optString("Id");
                        String doctorName = dObj.optString("Doctor_Name");
                        String doctorSpec = dObj.optString("Speciality");
                        String doctorTown = dObj.optString("Town");
                        Doctor doctor = new Doctor(doctorId, doctorName, doctorSpec, doctorTown);
                        mDoctorsList.add(doctor);
                    }
                    if (mDoctorsList != null && mDoctorsList.size() > 0) {
                        mAdapter.notifyDataSetChanged();
                        emptyTxt.setVisibility(View.GONE);
                    }
                }else{
                    mDoctorsList.clear();
                    mAdapter.notifyDataSetChanged();
                    emptyTxt.setVisibility(View.VISIBLE);
                    addDoctorDialog.dismiss();
                }
                addDoctorDialog.dismiss();

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

    }

    /**
     * Tapping a doctor row does nothing on this screen.
     */
    @Override
    public void onItemClick(Doctor doctor) {

    }


        @Override
    public void onInActiveDoctor(Doctor inActiveDoct) {
        this.inActiveDoct = inActiveDoct;
        Utils.twoButtonDialog(getActivity(),"Are you sure you want to inAcvtivate "+inActiveDoct.getDoctorName()+"?","Yes","No",yesClick,noClick);

    }

    /**
     * Reads inActiveDoct when the button is clicked, so it acts on the doctor passed to the most
     * recent onInActiveDoctor call.
     */
    View.OnClickListener yesClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            inActiveDoctor(inActiveDoct.getDoctId());
        }
    };

    View.OnClickListener noClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };

    /**
     * Sends the doctor id together with the activity currently chosen in the main spinner. The
     * reply arrives under INACTIVE_CODE and carries the doctors list to show next.
     */
    public void inActiveDoctor(String doctorId){
        if(Utils.checkInternetConnection(getActivity())){
            Utils.showLoadingDialog(getActivity(),"Plase wait fetching doctors...",false);
            HashMap<String,String>params = new HashMap<>();
            params.put("positioncode", mrid);
            params.put("Activity_Id",activityId);
            params.put("doctor_id",doctorId);
            params.put("request","get_doctors");
            ServerResponse.serviceRequest(getActivity(),inActiveUrl,params,"Astamapob",this,INACTIVE_CODE);
        }
    }

    /**
     * The anonymous adapter shows position 0 in gray and makes it unselectable in the dropdown,
     * while real activities show in black. The placeholder is still the initial selection.
     */
    private void initActivitySpinner() {
        activityAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_text, activityList){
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
        // A Spinner reports its initial selection at position 0. The i > 0 guard skips that, so
        // doctors load only after a real pick. For example, picking "B" at index 2 looks up
        // activityMap.get("B") = "9" and then calls getDoctors.
        activitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i > 0) {
                    String selectedText = activityList.get(i);
                    activityId = activityMap.get(selectedText);
                    getDoctors();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Utils.showToastMessage(getActivity(), "nothing selected");
            }
        });
    }

    /**
     * Requires activityId to be set. The reply arrives under DOCTORS_LIST_CODE and refills
     * mDoctorsList.
     */
    private void getDoctors() {
        if(Utils.checkInternetConnection(getActivity())){
            Utils.showLoadingDialog(getActivity(),"Plase wait fetching doctors...",false);
            HashMap<String,String>params = new HashMap<>();
            params.put("positioncode", mrid);
            params.put("activityid",activityId);
            params.put("request","get_doctors_activity");
            ServerResponse.serviceRequest(getActivity(),GET_NEW_RXGA_DOCTORS_ON_ACTIVITY,params,"getDoctors",this,DOCTORS_LIST_CODE);
        }
    }

    /**
     * Performs no connection check of its own; the dialog's OK handler checks before calling. It
     * sends act_id from the dialog spinner, not activityId, so the activity can differ from the
     * one currently listed.
     */
    public void addDoctor(String name,String spec,String town){
        HashMap<String,String>params = new HashMap<>();
        params.put("positioncode", mrid);
        params.put("Emp_Code",empCode);
        params.put("request","add_doctor");
        params.put("doctorName",name);
        params.put("Activity_Id",act_id);
        params.put("Speciality",spec);
        params.put("Town",town);
        ServerResponse.serviceRequest(getActivity(),ADD_DOCTOR_URL,params,"addDoctor",this,ADD_DOCTOR_CODE);

    }

    /**
     * Each tap inflates a fresh form and binds it to the shared dialog, so the fields start empty
     * every time.
     */
    private void initFAB() {
        addDoctorFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View v1 = LayoutInflater.from(getActivity()).inflate(R.layout.add_doctor_myactivity, null);
                addDoctorDialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogCustom;
                addDoctorDialog.setContentView(v1);
                addDoctorDialog.setCancelable(false);
                // Of these copied attributes only lp.height is used later; the width comes from
                // the screen metrics below.
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(addDoctorDialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                final EditText et_doctor_name = (EditText)v1.findViewById(R.id.et_doctor_name);
                final EditText et_doctor_speciality = (EditText)v1.findViewById(R.id.et_doctor_speciality);
                final EditText et_doctor_town = (EditText)v1.findViewById(R.id.et_doctor_town);
                TextView okText = (TextView)v1.findViewById(R.id.txt_ok);
                TextView exitText = (TextView)v1.findViewById(R.id.txt_exit);
                Spinner spinner = (Spinner)v1.findViewById(R.id.spinner_activiy_id);
                // The dialog spinner is filled only when the activities reply has been cached.
                // Otherwise it stays empty and act_id keeps its earlier value, which is null
                // before any selection.
                if(cache.isActivities2Available("activities2")) {
                    final ArrayList data2 = cache.getActivities2("activities2");
                    spinner.setAdapter(new ArrayAdapter(getActivity(), R.layout.slelct_item1, (String[])data2.get(0)));
                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // Index i in the names array matches the same index in the ids array.
                            // Index 0 gives "0", which the OK handler rejects.
                            act_id = ((String[])data2.get(1))[i];
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    });
                }
                exitText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addDoctorDialog.dismiss();
                    }
                });
                okText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                       String name = et_doctor_name.getText().toString();
                       String spec = et_doctor_speciality.getText().toString();
                       String town = et_doctor_town.getText().toString();

                        // Checks run in order: all three fields non-empty, then a real activity,
                        // then connectivity. Only the first failure is reported as a toast.
                        if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(spec) && !TextUtils.isEmpty(town)) {
                            if(act_id != null && !act_id.equals("0")) {
                                if(Utils.checkInternetConnection(getActivity())) {
                                    addDoctor(name, spec, town);
                                }else{
                                    Toast.makeText(getActivity(),"No Internet",Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                Toast.makeText(getActivity(), "please select activity", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(getActivity(), "please enter all fields", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
                // dialog takes 90% of the screen width
                DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
                int width = (int) (metrics.widthPixels * 0.9);
                addDoctorDialog.getWindow().setLayout(width, lp.height);

                // Shown after setLayout, so the dialog opens at 90% of the screen width.
                addDoctorDialog.show();

            }
        });



    }
}
