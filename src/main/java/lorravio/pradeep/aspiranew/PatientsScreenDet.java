/*
 * Shows a per-employee report for one chosen activity and date range, and lets the user drill down
 * through the employee hierarchy. On view creation it asks the server for the user's activities;
 * ServerResponse reports back through SuccessResponse or ErrorResponse, told apart by request
 * code, and the reply fills the activity spinner. Choosing an activity, or arriving with an
 * activity id, starts the webservice task. That task posts a form, parses the reply into parallel
 * string arrays held as fields, and binds them to CustomAdapter under a header row. Those same
 * arrays later feed row taps and the CSV export, so a report must load before either can use them.
 * Tapping a row opens a details screen or pushes another instance of this fragment for that
 * employee; the download button writes a CSV once storage permissions are held, and the send
 * button asks the server to deliver the report.
 */
package lorravio.pradeep.aspiranew;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import lorravio.pradeep.aspiranew.dialogs.DateDialog;

import com.android.volley.VolleyError;
import com.opencsv.CSVWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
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

public class PatientsScreenDet extends Fragment implements View.OnClickListener, IParseListener {

    /**
     * Parallel arrays filled together in webservice.onPostExecute: index i in each one describes
     * the same employee row. names stays null until the first successful report, which the
     * download button checks before exporting.
     */
    String[] names, dueCount, vistCount, pos, pob, rxpob, ps;
    /**
     * Per-row designation; the row-click listener reads it to choose between the SBO details
     * screen and drilling down into another report.
     */
    private String[] desig;
    private String domain = "https://reports.example/portal/mobilewebservices/health_question_new.php";
    private ListView listview;
    private TextView no_data;
    private TextView fromDateTxt, todateTxt, txt_name;
    private ProgressDialog pd;
    private SharedPreferences sharedpreferences;
    /**
     * mrid is the logged-in user's position code from shared preferences; it is sent whenever no
     * positioncode argument was given.
     */
    private String mCount, mrid, hq;
    private String toDate, fromDate;
    /**
     * positioncode is empty on the top-level screen and set through newInstance on drill-down;
     * when it is set, the report is requested for that employee instead of the logged-in user.
     */
    private String positioncode = "", val_activity;
    private String _desg = "", mValActivityName;
    private String GET_ACTIVITIES_URL = "https://reports.example/portal/mobilewebservices/update_doctor_rxga.php";
    private Spinner activitySpinner;
    /**
     * Set to "yes" only by the refresh menu action, so the success handlers show a "Refreshed"
     * toast for refreshes and not for ordinary loads.
     */
    private String refresh = "no";
    private ArrayList<String> activityList;
    private ArrayAdapter<String> activityAdapter;
    private String activityName, activityId, name;
    /**
     * activityMap maps a displayed activity name to its id; because it is keyed by name, two
     * activities with the same name keep only the id seen last.
     */
    private HashMap<String, String> activityMap;
    /**
     * Maps an activity name to its parsed max_doctor value. It is never cleared, so entries from
     * earlier loads stay and same-named entries overwrite one another.
     */
    private HashMap<String, Integer> maxDoctMap;
    /**
     * Request codes are handed to ServerResponse and come back in SuccessResponse and
     * ErrorResponse, where they select which reply is being handled.
     */
    public static final int SEND_RXGA_REPORT_CODE = 1124;
    private int GET_ACTIVITIES_CODE = 3232;
    private String designation;
    private Button sendReportBtn, downloadBtn;
    private RelativeLayout fromDateRl, toDateRl;
    /**
     * Keeps the header currently attached to the list so it can be removed before a reload adds a
     * new one; otherwise every reload would stack another header above the rows.
     */
    private ViewGroup headerView;

    public File dir;
    private File reportFile;
    private String filepath = "Aspira_Reports";
    /**
     * Order matters: index 0 is the read permission and index 1 the write permission, and both are
     * referenced by index below.
     */
    private String[] permissionsRequired = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final int READ_WRITE_CALLBACK = 1396;
    /**
     * Set when the user is sent to the app settings screen, so onResume knows to check the
     * permissions again on return.
     */
    private boolean sentToSettings;
    private int REQUEST_PERMISSION_SETTING = 3023;
    /**
     * Remembers that the download button started the permission request, so a later grant in
     * onRequestPermissionsResult goes on to build the CSV.
     */
    private boolean isCreateCsvClicked;
    /**
     * empnames and position_code are pointed at names and pos after each load; the row-click
     * listener reads them.
     */
    private String[] empnames, emphqs;
    private String[] position_code;
    private String[] count_;
    private String SEND_RXGA_REPORT_URL = "https://reports.example/portal/mobilewebservices/rxgacsv_report.php";
    private int mYear, mMonth, mDay;

    public PatientsScreenDet() {

    }

    /**
     * Packs the arguments into a Bundle that onCreate reads back. Drill-down passes the current
     * activity id, so the new instance loads its report as soon as its view is created.
     */
    public static PatientsScreenDet newInstance(String positioncode, String desg, String name, String activityId) {
        PatientsScreenDet fragment = new PatientsScreenDet();
        Bundle b = new Bundle();
        b.putString("positioncode", positioncode);
        b.putString("desg", desg);
        b.putString("empname", name);
        b.putString("activity_id", activityId);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // With no arguments the fields keep their defaults: positioncode and _desg stay empty and
        // activityId stays null, which makes the screen wait for a spinner choice.
        if (getArguments() != null) {
            positioncode = getArguments().getString("positioncode");
            _desg = getArguments().getString("desg");
            name = getArguments().getString("empname");
            activityId = getArguments().getString("activity_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_patients_screen_det, container, false);

        // Credentials are stored under "aspira_credentials"; missing keys come back as empty
        // strings.
        sharedpreferences = getActivity().getSharedPreferences("aspira_credentials", Context.MODE_PRIVATE);
        mrid = sharedpreferences.getString("mrid", "");
        designation = sharedpreferences.getString("designation", "");

        activityList = new ArrayList<>();
        // Index 0 is a hint entry that the spinner adapter disables; SuccessResponse clears the
        // list and re-adds this entry before it appends the activities.
        activityList.add("Please Select Activity");
        activityMap = new HashMap<>();
        maxDoctMap = new HashMap<>();

        listview = (ListView) rootview.findViewById(R.id.mListViewDet);
        no_data = (TextView) rootview.findViewById(R.id.mNoData);
        activitySpinner = (Spinner) rootview.findViewById(R.id.activity_spinner);
        fromDateRl = (RelativeLayout) rootview.findViewById(R.id.from_date_rl);
        fromDateTxt = (TextView) rootview.findViewById(R.id.fromdate_txt);
        fromDateRl.setOnClickListener(this);
        toDateRl = (RelativeLayout) rootview.findViewById(R.id.todate_rl);
        todateTxt = (TextView) rootview.findViewById(R.id.todate_txt);
        toDateRl.setOnClickListener(this);
        sendReportBtn = (Button) rootview.findViewById(R.id.send_rxga_report_btn);
        sendReportBtn.setOnClickListener(this);
        downloadBtn = (Button) rootview.findViewById(R.id.rxga_report_btn);
        downloadBtn.setOnClickListener(this);

        // Seeds both date labels from Utils.getMonthDates. DateDialog writes the user's picks into
        // these same TextViews, and webservice reads the dates back from them, so the label text
        // is what the server receives.
        String[] monthDates = Utils.getMonthDates();
        fromDate = monthDates[0];
        toDate = monthDates[1];
        fromDateTxt.setText(fromDate);
        todateTxt.setText(toDate);

        // Runs on every view creation, even when an activity id was passed in and the report loads
        // directly below.
        getActivities();

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // position 0 is the list header
                int i = position - 1;
                // Example: the first employee row arrives as position 1 and maps to index 0 of the
                // arrays; a negative index means the header was tapped.
                if (i < 0) {
                    return;
                }
                // SBO rows open the clinic details activity with that row's position code; every
                // other designation pushes a new report for that employee that keeps the current
                // activity id.
                if (desig[i].equalsIgnoreCase("SBO")) {
                    Intent ni = new Intent(getActivity(),
                            SBOClinicDetailsFromEmployeesList.class);
                    ni.putExtra("positionCode", position_code[i]);
                    ni.putExtra("desc", desig[i]);
                    startActivity(ni);
                } else {
                    PatientsScreenDet fragment = PatientsScreenDet.newInstance(position_code[i], desig[i], empnames[i], activityId);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // add keeps this fragment underneath in the same container, and addToBackStack
                    // lets Back pop the child and show this list again.
                    transaction.add(R.id.frame, fragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        });

        // A non-empty activity id means this instance came from a drill-down or a caller that
        // already knew the activity, so the report is fetched without a spinner choice.
        if (!TextUtils.isEmpty(activityId)) {
            new webservice().execute("manger_report");
            refresh = "no";
        }

        return rootview;
    }

    /**
     * The loading dialog shown here is hidden in SuccessResponse or ErrorResponse, whichever
     * arrives; with no connection only a toast appears and no request is made.
     */
    private void getActivities() {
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

    @Override
    public void onResume() {
        super.onResume();
        // Runs only after a trip to the settings screen; when both permissions are now granted it
        // only thanks the user, and the download has to be pressed again.
        if (sentToSettings) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Utils.showToastMessage(getActivity(), "Thanks for granting permissions");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == READ_WRITE_CALLBACK) {
            // allGranted stays false for an empty result array and becomes true only if every
            // entry is granted; the loop stops at the first denial.
            boolean allGranted = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                } else {
                    allGranted = true;
                }
            }
            // Granted: continue to the CSV when download started the request. Denied but a
            // rationale is allowed: offer to ask again. Otherwise fall back to
            // requestCustomPermissions, which can route the user to settings.
            if (allGranted) {
                if (isCreateCsvClicked)
                    new createTask().execute();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissionsRequired[0])
                    || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissionsRequired[1])) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Need Multiple Permissions");
                builder.setMessage("This app needs Location and Camera permissions.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        requestPermissions(permissionsRequired, READ_WRITE_CALLBACK);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                });
                builder.show();
            } else {
                requestCustomPermissions();
            }
        }
    }

    /**
     * Acts only when at least one storage permission is missing, and takes one of three routes:
     * explain and re-ask when a rationale is allowed, send the user to app settings when the
     * READ_WRITE_V9 flag shows an earlier request, or ask directly the first time.
     */
    private void requestCustomPermissions() {
        if (ActivityCompat.checkSelfPermission(getActivity(), permissionsRequired[0]) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), permissionsRequired[1]) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissionsRequired[0]) || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissionsRequired[1])) {
                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Need Multiple Permissions");
                builder.setMessage("This app needs Write permissions.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        requestPermissions(permissionsRequired, READ_WRITE_CALLBACK);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                });
                builder.show();
            } else if (sharedpreferences.getBoolean("READ_WRITE_V9", false)) {
                //Previously Permission Request was cancelled with 'Dont Ask Again',
                // Redirect to Settings after showing Information about why you need the permission
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Need Multiple Permissions");
                builder.setMessage("This app needs Storage Permissions.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        sentToSettings = true;
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                        intent.setData(uri);
                        // The result of the settings screen is not handled here; onResume
                        // re-checks the permissions when sentToSettings is set.
                        startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                        Toast.makeText(getActivity().getBaseContext(), "Go to Permissions to Grant Write permissions", Toast.LENGTH_LONG).show();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                });
                builder.show();
            } else {
                //just request the permission
                requestPermissions(permissionsRequired, READ_WRITE_CALLBACK);
            }
            // Stored after any of the three routes, so a later request with no rationale allowed
            // is taken to mean "don't ask again" and goes to the settings branch.
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putBoolean("READ_WRITE_V9", true);
            editor.apply();
        }
    }

    /**
     * Writes a header row and then one row per entry in names, into a public Aspira_Reports folder
     * or, when external storage is not writable, the app's own external files folder. The
     * millisecond timestamp keeps file names unique; for example mrid "E12" with labels "A" and
     * "B" gives "E12_RxGa_A_B_<millis>.csv". Exceptions are printed and swallowed, and the method
     * returns the public folder rather than the file.
     */
    private File createCsv() {
        dir = new File(Environment.getExternalStorageDirectory(), File.separator+"Aspira_Reports");
        File csvFile = null;
        try {
            long time = System.currentTimeMillis();
            String fileName = mrid + "_RxGa_" + fromDateTxt.getText().toString() + "_" + todateTxt.getText().toString() + "_" + time + ".csv";
            if (Utils.isExternalStorageAvailable() && !Utils.isExternalStorageReadOnly()) {
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                csvFile = new File(dir, fileName);
            } else {
                csvFile = new File(getActivity().getExternalFilesDir(filepath), fileName);
            }
            CSVWriter writer = null;
            try {
                writer = new CSVWriter(new FileWriter(csvFile));
                String[] title = {"Emp Name", "Achived", "Balance", "RxValue", "POB"};
                writer.writeNext(title);
                // The row loop reads every parallel array at index i, so all of them must be at
                // least names.length long, as onPostExecute makes them.
                for (int i = 0; i < names.length; i++) {

                    // Column mapping matches the list rows: Achived takes vistCount, Balance takes
                    // dueCount, RxValue takes rxpob, and POB takes pob.
                    String arrStr[] = new String[5];
                    arrStr[0] = names[i];
                    arrStr[1] = vistCount[i];
                    arrStr[2] = dueCount[i];
                    arrStr[3] = rxpob[i];
                    arrStr[4] = pob[i];

                    writer.writeNext(arrStr);
                }

                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dir;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.from_date_rl:
                new DateDialog(getActivity(), fromDateTxt).show(getActivity().getSupportFragmentManager(), "fromdateTxt");
                break;
            case R.id.rxga_report_btn:
                // The permission request starts only when neither storage permission is held;
                // otherwise the export goes ahead if a report has been loaded.
                if ((ContextCompat.checkSelfPermission(getActivity(), permissionsRequired[0]) != PackageManager.PERMISSION_GRANTED)
                        && (ContextCompat.checkSelfPermission(getActivity(), permissionsRequired[1]) != PackageManager.PERMISSION_GRANTED)) {
                    isCreateCsvClicked = true;
                    requestCustomPermissions();
                } else {
                    // names is null until a report loads successfully, so pressing download before
                    // that only shows "No Data found".
                    if (names != null)
                        new createTask().execute();
                    else
                        Utils.showToastMessage(getActivity(), "No Data found");
                }
                break;
            case R.id.send_rxga_report_btn:
                sendReport();
                break;
            case R.id.todate_rl:
                new DateDialog(getActivity(), todateTxt).show(getActivity().getSupportFragmentManager(), "todateTxt");
                break;
        }

    }

    /**
     * Asks the server to send the report for the logged-in user; no dates or activity are sent,
     * and the outcome is shown by SuccessResponse under SEND_RXGA_REPORT_CODE.
     */
    private void sendReport() {
        if (Utils.checkInternetConnection(getActivity())) {
            Utils.showLoadingDialog(getActivity(), "Please wait...", false);
            HashMap<String, String> params = new HashMap<>();
            params.put("positioncode", mrid);
            params.put("request", "get_pob_wise_report");
            params.put("page", "brand_days");
            params.put("designation", designation);
            ServerResponse.serviceRequest(getActivity(), SEND_RXGA_REPORT_URL, params, "Activities", this, SEND_RXGA_REPORT_CODE);
        } else {
            Utils.showToastMessage(getActivity(), "No Internet Connection");
        }
    }


    @Override
    public void ErrorResponse(VolleyError error, int reqCode) {
        Utils.hideLoadingDialog(getActivity());
    }

    @Override
    public void SuccessResponse(String response, int reqCode) {
        Utils.hideLoadingDialog(getActivity());
        if (reqCode == SEND_RXGA_REPORT_CODE) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                final String res = jsonObject.optString("responseCode");
                // Any responseCode other than "success", including a missing one that optString
                // returns as empty, produces the generic failure toast.
                if (res.equalsIgnoreCase("success")) {
                    Utils.showToastMessage(getActivity(), "Report has send");
                } else {
                    Utils.showToastMessage(getActivity(), "Unable to serve you");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (reqCode == GET_ACTIVITIES_CODE) {
            try {
                // Clearing first keeps repeated refreshes from duplicating spinner entries and
                // stale name-to-id pairs.
                activityList.clear();
                activityList.add("Please Select Activity");
                activityMap.clear();
                JSONObject jsonObject = new JSONObject(response);
                final String res = jsonObject.optString("responseCode");
                if (res.equalsIgnoreCase("success")) {
                    JSONArray activitiesArray = jsonObject.getJSONArray("activities");
                    // The brands array is not used, but getJSONArray throws JSONException when it
                    // is missing, which skips the spinner rebuild for that reply.
                    jsonObject.getJSONArray("brands");
                    // The local arrays reserve slot 0 for a placeholder, so activity i goes into
                    // slot i + 1. For example, three activities give arrays of length 4, and
                    // activityList ends with the hint plus the three names.
                    String[] activityName = new String[activitiesArray.length() + 1];
                    String[] activityIds = new String[activitiesArray.length() + 1];
                    String[] maxDoctor = new String[activitiesArray.length() + 1];
                    activityName[0] = "--Select Activity--";
                    activityIds[0] = "0";
                    maxDoctor[0] = "0";
                    for (int i = 0; i < activitiesArray.length(); i++) {
                        activityName[i + 1] = activitiesArray.getJSONObject(i).getString("Activity_Name");
                        activityIds[i + 1] = activitiesArray.getJSONObject(i).getString("Id");
                        maxDoctor[i + 1] = activitiesArray.getJSONObject(i).getString("max_doctor");
                        // max_doctor has to be an integer string because it is parsed with
                        // Integer.valueOf.
                        int maxDoctorValue = Integer.valueOf(maxDoctor[i + 1]);
                        activityList.add(activityName[i + 1]);
                        activityMap.put(activityName[i + 1], activityIds[i + 1]);
                        maxDoctMap.put(activityName[i + 1], maxDoctorValue);
                    }
                    // Each successful reply builds a fresh adapter and listener; setting a new
                    // adapter can fire onItemSelected again for the hint row, which the listener
                    // ignores.
                    initActivitySpinner();
                    if (refresh.equalsIgnoreCase("yes")) {
                        Toast.makeText(getActivity(), "Refreshed", Toast.LENGTH_SHORT).show();
                    }
                }else if (res.equalsIgnoreCase("failed")){
                    Utils.showToastMessage(getActivity(),"please refresh");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps the parallel arrays by reference; the row count comes from the names array. The
     * position code, designation and screened arrays are kept here but not shown. The header is
     * added to the ListView outside the adapter, so list positions run one ahead of adapter
     * positions.
     */
    public class CustomAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater = null;
        String[] url_names, url_positioncode, url_desg, url_patients_screened, url_visit_count, url_plan_due_count, url_pob, url_rxPob;


        public CustomAdapter(String[] _url_names, String[] _url_positioncode, String[] _url_desg,
                             String[] _url_patients_screened, String[] _url_visit_count,
                             String[] _url_plan_due_count, String[] _url_pob, String _url_rxpob[]) {
            url_names = _url_names;
            url_desg = _url_desg;
            url_positioncode = _url_positioncode;
            url_patients_screened = _url_patients_screened;
            url_visit_count = _url_visit_count;
            url_plan_due_count = _url_plan_due_count;
            url_pob = _url_pob;
            url_rxPob = _url_rxpob;
            context = getActivity();
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            // View-holder pattern: the child views are looked up once per inflated row and reused
            // through the tag when the list recycles the row.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_supervisor_report, parent, false);
                holder = new Holder();
                holder.sboNameTxt = (TextView) convertView.findViewById(R.id.item_supervisor_names);
                holder.achievementTxt = (TextView) convertView.findViewById(R.id.item_supervisor_plan);
                holder.balanceTxt = (TextView) convertView.findViewById(R.id.item_supervisor_balance);
                holder.rxValueTxt = (TextView) convertView.findViewById(R.id.item_supervisor_rxvlaue);
                holder.pobTxt = (TextView) convertView.findViewById(R.id.item_supervisor_pob);
                convertView.setTag(holder);
            } else
                holder = (Holder) convertView.getTag();
            holder.sboNameTxt.setText(url_names[position]);
            // The achievement column shows vistCount and the balance column shows dueCount, the
            // same pairing the CSV export uses.
            holder.achievementTxt.setText(url_visit_count[position]);
            holder.balanceTxt.setText(url_plan_due_count[position]);
            holder.rxValueTxt.setText(url_rxPob[position]);
            holder.pobTxt.setText(url_pob[position]);
            return convertView;
        }

        public class Holder {
            TextView sboNameTxt, balanceTxt, achievementTxt, rxValueTxt, pobTxt;
        }
    }


    /**
     * Loads the report. onPreExecute runs on the UI thread and copies the two date labels into
     * fromDate and toDate, doInBackground posts the form, and onPostExecute parses the reply and
     * rebinds the list. Only the argument "manger_report" adds request parameters.
     */
    public class webservice extends AsyncTask<String, Void, String> {
        String url;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            fromDate = fromDateTxt.getText().toString();
            toDate = todateTxt.getText().toString();

            // The progress dialog is shown only when a network is available, and doInBackground
            // checks again before sending.
            if (isNetworkAvailable()) {
                pd.show();
            } else
                Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected String doInBackground(String... item) {
            // Stays empty when there is no network or the request throws; an empty string then
            // fails JSON parsing in onPostExecute, where the JSONException is only printed.
            String response = "";
            if (isNetworkAvailable()) {

                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(domain);

                try {
                    Log.i("url:", domain);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                    if (item[0].equalsIgnoreCase("manger_report")) {
                        // An empty positioncode means the top-level screen, so the logged-in
                        // user's code and designation are sent; otherwise the drilled-down
                        // employee's code and designation from the arguments are sent.
                        if (TextUtils.isEmpty(positioncode)) {
                            nameValuePairs.add(new BasicNameValuePair("positioncode", mrid));
                            nameValuePairs.add(new BasicNameValuePair("desc", designation));
                            nameValuePairs.add(new BasicNameValuePair("activity_id", activityId));
                            nameValuePairs.add(new BasicNameValuePair("fromdateTxt", fromDate));
                            nameValuePairs.add(new BasicNameValuePair("todateTxt", toDate));
                        } else {
                            nameValuePairs.add(new BasicNameValuePair("positioncode", positioncode));
                            nameValuePairs.add(new BasicNameValuePair("desc", _desg));
                            nameValuePairs.add(new BasicNameValuePair("activity_id", activityId));
                            nameValuePairs.add(new BasicNameValuePair("fromdateTxt", fromDate));
                            nameValuePairs.add(new BasicNameValuePair("todateTxt", toDate));
                        }
                        nameValuePairs.add(new BasicNameValuePair("request", "manger_super_report"));
                        Log.i("get_doctors1", "positioncode:" + positioncode + "  _desg:" + _desg);
                        Log.i("get_doctors2", "mrid:" + mrid + "  designation:" + designation);
                    }

                    // The body is form-encoded; reply lines are joined without separators, which
                    // is fine for a JSON reply.
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse httpResponse = httpClient.execute(httpPost);
                    HttpEntity entity = httpResponse.getEntity();
                    InputStream is = entity.getContent();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    String line = null;

                    while ((line = reader.readLine()) != null) {
                        response = response + line;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            pd.dismiss();
            // The getActivity check skips UI work when the fragment has already been detached by
            // the time the reply arrives.
            if (result != null && getActivity() != null) {
                Log.i("Result:", result);
                try {
                    JSONObject json = new JSONObject(result);
                    String res = json.getString("responseCode");
                    if (res.equalsIgnoreCase("success")) {
                        String type = json.getString("Request_type");
                        if (type.equalsIgnoreCase("manger_super_report")) {
                            // manger_visits is read through getString and parsed again as a
                            // JSONArray from that text.
                            JSONArray array = new JSONArray(json.getString("manger_visits"));
                            names = new String[array.length()];
                            pos = new String[array.length()];
                            desig = new String[array.length()];
                            ps = new String[array.length()];
                            vistCount = new String[array.length()];
                            dueCount = new String[array.length()];
                            pob = new String[array.length()];
                            rxpob = new String[array.length()];
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                names[i] = object.optString("Emp_Name");
                                pos[i] = object.optString("Position_Code");
                                desig[i] = object.optString("Emp_Designation");
                                ps[i] = object.optString("patient_screen");
                                // A null or empty amount shows as "0". Otherwise the value is
                                // rounded to two decimals: "12.345" times 100 is 1234.5, which
                                // rounds to 1235 and gives "12.35", while "7" gives "7.0". Text
                                // that is not a number lands in the generic catch and shows the
                                // retry toast.
                                if (object.isNull("print_pob") || TextUtils.isEmpty(object.optString("print_pob"))) {
                                    pob[i] = "0";
                                } else {
                                    long pobVal = Math.round(Double.parseDouble(object.optString("print_pob")) * 100);
                                    double postPob2 = pobVal;
                                    postPob2 /= 100;
                                    pob[i] = String.valueOf(postPob2);
                                }
                                if (object.isNull("Rx_POB") || TextUtils.isEmpty(object.optString("Rx_POB"))) {
                                    rxpob[i] = "0";
                                } else {
                                    long pobVal = Math.round(Double.parseDouble(object.optString("Rx_POB")) * 100);
                                    double postPob2 = pobVal;
                                    postPob2 /= 100;
                                    rxpob[i] = String.valueOf(postPob2);
                                }
                                // Only activity "1" shows visit figures. The balance is visits
                                // minus due, so visits 10 and due 4 give "6", and an unparseable
                                // value gives "0". Every other activity shows "NA" in both
                                // columns.
                                if (activityId.equalsIgnoreCase("1")) {
                                    vistCount[i] = object.optString("visits");
                                    try {
                                        int due = Integer.parseInt(array.getJSONObject(i).optString("due"));
                                        int visits = Integer.parseInt(array.getJSONObject(i).optString("visits"));
                                        int achived = visits - due;
                                        dueCount[i] = achived + "";
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        dueCount[i] = "0";
                                    }
                                } else {
                                    vistCount[i] = "NA";
                                    dueCount[i] = "NA";
                                }
                            }
                            // The row-click listener reads these aliases, so they must point at
                            // the arrays the adapter was just given.
                            position_code = pos;
                            empnames = names;

                            // The old header is removed before the new adapter and header go in;
                            // without this, each reload would add one more header row.
                            if (headerView != null){
                                listview.removeHeaderView(headerView);
                            }
                            listview.setAdapter(new CustomAdapter(names, pos, desig, ps, vistCount, dueCount, pob, rxpob));
                            headerView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.header_patients_report, listview, false);
                            listview.addHeaderView(headerView);
                            no_data.setVisibility(View.GONE);
                            if (refresh.equalsIgnoreCase("yes")) {
                                Toast.makeText(getActivity(), "Refreshed", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else if (json.getString("responseCode").equalsIgnoreCase("empty")) {
                        no_data.setVisibility(View.VISIBLE);
                        listview.setAdapter(null);
                    } else if (json.getString("responseCode").equalsIgnoreCase("nodata")) {
                        no_data.setVisibility(View.VISIBLE);
                        listview.setAdapter(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    // Non-JSON failures during parsing or binding, such as a bad number, show a
                    // retry toast instead of crashing the screen.
                    Toast.makeText(getActivity(), "Sorry try again ", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * True only when there is an active network that reports itself connected; a null active
     * network counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With no activity chosen yet, refresh reloads the activity list; otherwise it reloads the
        // report. The flag is set right after starting the async work, before any reply can
        // arrive, so the matching success handler sees "yes".
        if (item.getItemId() == R.id.action_refresh) {
            if (isNetworkAvailable()) {
                if (TextUtils.isEmpty(activityId)) {
                    getActivities();
                } else {
                    new webservice().execute("manger_report");
                }
                refresh = "yes";
            } else {
                Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initActivitySpinner() {
        // Subclassed so the hint row at position 0 is grey and cannot be selected in the dropdown,
        // while real activities are black and selectable.
        activityAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_text, activityList) {
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView textView = (TextView) view;
                if (position == 0) {
                    // Set the hint text color gray
                    textView.setTextColor(Color.GRAY);
                } else {
                    textView.setTextColor(Color.BLACK);
                }
                return view;
            }

            public boolean isEnabled(int position) {
                if (position == 0) {
                    // Disable the first item from Spinner
                    // First item will be use for hint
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
            public void onItemSelected(AdapterView<?> a, View v, int i, long k) {
                // Position 0 is the hint entry and is ignored. The id is looked up by the
                // displayed name, so duplicate names resolve to whichever id was stored last.
                if (i > 0) {
                    activityName = activityList.get(i);
                    activityId = activityMap.get(activityName);
                    if (isNetworkAvailable()) {
                        // Resetting the flag means a load started by a spinner choice shows no
                        // "Refreshed" toast, even after an earlier refresh.
                        refresh = "no";
                        new webservice().execute("manger_report");
                        refresh = "no";

                    } else {
                        Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();

                    }


                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Only informs the user with a toast; no state is changed.
                Utils.showToastMessage(getActivity(), "nothing selected");
            }
        });
    }


    /**
     * Shows a loading dialog, builds the CSV off the UI thread, then tries to open what createCsv
     * returned with ACTION_VIEW. If no installed app handles the "resource/folder" type, the
     * dialog closes and nothing opens.
     */
    class createTask extends AsyncTask<Void, Void, File> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.showLoadingDialog(getActivity(), "Creating csv file", false);
        }

        @Override
        protected File doInBackground(Void... voids) {
            File csvFile = createCsv();
            try {
                // Adds a fixed 1.5 second pause after writing, so the loading dialog stays visible
                // at least that long.
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return csvFile;
        }

        @Override
        protected void onPostExecute(File csvFile) {
            super.onPostExecute(csvFile);
            Utils.hideLoadingDialog(getActivity());
            Intent intent = new Intent(
                    Intent.ACTION_VIEW);
            // Uri.fromFile is given the folder that createCsv returns, not the CSV file itself.
            intent.setDataAndType(Uri.fromFile(csvFile), "resource/folder");
            if (intent.resolveActivityInfo(getActivity().getPackageManager(), 0) != null)
                startActivity(intent);
        }
    }
}
