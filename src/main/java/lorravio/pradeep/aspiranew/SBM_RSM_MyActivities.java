/*
 * A fragment that lists employees under a position with a count for one chosen activity over a
 * date range, fetched by form POST to a web service. At the top level it uses the logged-in user
 * from shared preferences, the current month's dates and an activity spinner. The spinner's list
 * comes from CacheManager or from a get_activities request. Tapping a row opens a detail fragment
 * for an SBO, or another instance of this fragment for that employee with the dates and activity
 * passed in arguments. The loaded list lives in five parallel arrays that the row click and CSV
 * export read by index. That list can be written to a CSV file on external storage after a
 * storage-permission flow, and a separate request asks the server to send the report.
 */
package lorravio.pradeep.aspiranew;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.opencsv.CSVWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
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

/**
 * Acts as the click listener for the two CSV buttons and as the IParseListener that receives the
 * send-report result from ServerResponse.
 */
public class SBM_RSM_MyActivities extends Fragment implements View.OnClickListener, IParseListener {

    ListView listview;
    TextView no_data;
    TextView todateTxt, fromdateTxt, btn_view, txt_name;
    /**
     * Parallel arrays filled together by webservice.onPostExecute, so index i describes the same
     * employee in each; they stay null until the first successful get_employees response.
     */
    String[] empnames, emphqs, count_, desig, position_code;
    ProgressDialog pd;
    /**
     * positioncode stays "" unless set from arguments, which makes webservice query as the
     * logged-in user; val_activity and mValActivityName hold the chosen activity's id and name.
     */
    String date_from, date_to, positioncode = "", _desg = "", name, designation, hq, mrid, mValActivityName, val_activity, count;
    private String mParam1, mParam2;
    private int mYear, mMonth, mDay;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private Spinner activity;
    private String domain = "https://api.example/mobilewebservices/myactivities2_manger_report.php";
    /**
     * Set to "yes" only by the refresh menu item so the next employee load shows a "Refreshed"
     * toast; every other load sets it back to "no".
     */
    String refresh = "no";
    TextView txtempname;
    //CacheManager
    private CacheManager cache = null;
    SharedPreferences sharedpreferences;
    /**
     * When true on entry, the spinner is hidden and the passed activity is used directly; it is
     * later set true by any SBM or RSM row in a loaded list and handed to the child fragment on
     * row click.
     */
    private boolean shouldSpinneravailable = false;
    private Button downloadBtn;
    public File dir;
    private String filepath = "Aspira_Reports";

    /**
     * Request code that routes the storage permission result back into onRequestPermissionsResult.
     */
    private static final int READ_WRITE_CALLBACK = 1395;
    /**
     * Index 0 is read and index 1 is write storage; every check in this class tests both.
     */
    private String[] permissionsRequired = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    //This is used to open App setting screen from Android settings
    private boolean sentToSettings = false;
    private int REQUEST_PERMISSION_SETTING = 3022;
    /**
     * Set only by the download button, so a grant that follows the request made when the view is
     * built does not start an export.
     */
    private boolean isCreateCsvClicked;
    /**
     * Task id passed to ServerResponse and matched in SuccessResponse to tell the send-report
     * reply apart.
     */
    public static final int SEND_REPORT_CODE = 1122;
    private File reportFile;

    private String SEND_REPORT_URL = "https://api.example/mobilewebservices/csvreport.php";

    private Button sendCSV;

    public SBM_RSM_MyActivities() {
    }

    /**
     * Packs every value into the Bundle under the keys onCreate reads back, so a key renamed here
     * must also be renamed there.
     */
    public static SBM_RSM_MyActivities newInstance(String date_from, String date_to, String positionCode, String desig, String name, String hq, String count, String val_activity, String mValActivityName, boolean shouldSpinneravailable) {

        SBM_RSM_MyActivities fragment = new SBM_RSM_MyActivities();
        Bundle args = new Bundle();
        args.putString("fromdateTxt", date_from);
        args.putString("todateTxt", date_to);
        args.putString("positioncode", positionCode);
        args.putString("desg", desig);
        args.putString("empname", name);
        args.putString("emphq", hq);
        args.putString("count", count);

        args.putBoolean("shouldSpinneravailable", shouldSpinneravailable);
        args.putString("val_activity", val_activity);
        args.putString("mValActivityName", mValActivityName);
        fragment.setArguments(args);
        return fragment;

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onOptionsItemSelected to receive the refresh item.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            date_from = getArguments().getString("fromdateTxt");
            date_to = getArguments().getString("todateTxt");
            positioncode = getArguments().getString("positioncode");
            _desg = getArguments().getString("desg");
            name = getArguments().getString("empname");
            hq = getArguments().getString("emphq");
            count = getArguments().getString("count");

            shouldSpinneravailable = getArguments().getBoolean("shouldSpinneravailable");
            val_activity = getArguments().getString("val_activity");
            mValActivityName = getArguments().getString("mValActivityName");

        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_sbm__rsm__my_activities, container, false);
        // mrid and designation identify the logged-in user for top-level queries, the CSV file
        // name and the send-report request; both default to "" when absent.
        sharedpreferences = getActivity().getSharedPreferences("aspira_credentials", Context.MODE_PRIVATE);
        mrid = sharedpreferences.getString("mrid", "");
        designation = sharedpreferences.getString("designation", "");

        getActivity().setTitle("MyActivities Reports");
        // Asks for storage access as soon as the screen opens, so a later export usually runs
        // without a prompt.
        requestCustomPermissions();

        fromdateTxt = (TextView) rootView.findViewById(R.id.fromdate);
        todateTxt = (TextView) rootView.findViewById(R.id.todate);
        listview = (ListView) rootView.findViewById(R.id.listview);

        no_data = (TextView) rootView.findViewById(R.id.no_data);
        txt_name = (TextView) rootView.findViewById(R.id.name);
        activity = (Spinner) rootView.findViewById(R.id.activity_);
        txtempname = (TextView) rootView.findViewById(R.id.empname);
        View view = (View) rootView.findViewById(R.id.view_top);
        downloadBtn = rootView.findViewById(R.id.download_csv_btn);
        downloadBtn.setOnClickListener(this);

        sendCSV = rootView.findViewById(R.id.send_csv_btn);
        sendCSV.setOnClickListener(this);

        // name is only set when this fragment was opened from a row, so a header shows that
        // employee and HQ; otherwise the top-level screen starts on the dates Utils.getMonthDates
        // returns at indexes 0 and 1.
        if (name != null) {
            txtempname.setVisibility(View.VISIBLE);
            view.setVisibility(View.GONE);
            txtempname.setText(name + "  - " + hq);
        } else {
            txtempname.setVisibility(View.GONE);
            view.setVisibility(View.GONE);

            String[] dates = Utils.getMonthDates();
            date_from = dates[0];
            date_to = dates[1];
            fromdateTxt.setText(date_from);
            todateTxt.setText(date_to);
        }
        //CacheManager
        cache = CacheManager.getInstance();

        // For a drilled-down screen this shows the dates passed from the parent instead of leaving
        // the fields empty.
        if (date_from != null) {
            fromdateTxt.setText(date_from);
        }
        if (date_to != null) {
            todateTxt.setText(date_to);
        }
        // Drill-down path: the activity is already chosen, so the spinner is disabled and
        // employees load at once. The flag is cleared here and can be set again by the loaded
        // list.
        if (shouldSpinneravailable) {
            activity.setVisibility(View.GONE);
            activity.setAdapter(null);
            activity.setOnItemSelectedListener(null);
            activity.setEnabled(false);
            activity.setFocusable(false);
            activity.setClickable(false);
            activity.setVisibility(View.GONE);

            shouldSpinneravailable = false;
            txt_name.setVisibility(View.VISIBLE);
            txt_name.setText(mValActivityName);
            if (isNetworkAvailable()) {

                new webservice().execute("get_employees");
                refresh = "no";

            } else {
                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        } else {
            // The cached entry is a two-element list built in onPostExecute: element 0 holds the
            // names and element 1 the ids, with the placeholder at index 0 of both.
            if (cache.isActivities2Available("activities2")) {

                final ArrayList data = cache.getActivities2("activities2");
                activity.setAdapter(new ArrayAdapter(getActivity(), R.layout.slelct_item1, (Object[]) data.get(0)));
                activity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        mValActivityName = ((String[]) data.get(0))[pos];
                        val_activity = ((String[]) data.get(1))[pos];
                        // Id "0" belongs to the "--Select Activity--" placeholder, so the
                        // selection the spinner reports when its adapter is first set makes no
                        // request.
                        if (!val_activity.equalsIgnoreCase("0")) {
                            if (isNetworkAvailable()) {

                                // An empty result means both date fields hold text; otherwise
                                // checkValidation has already shown a toast and the load is
                                // skipped.
                                String val = checkValidation();
                                if (TextUtils.isEmpty(val)) {
                                    new webservice().execute("get_employees");
                                }
                                refresh = "no";
                            } else {
                                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            } else {
                // No cached activities yet: fetch them, and the spinner is built when the response
                // arrives.
                if (isNetworkAvailable()) {

                    refresh = "no";

                    new webservice().execute("get_activities");
                    refresh = "no";

                } else {
                    Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        }
        //from date click methods
        fromdateTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The picker always opens on today's date rather than on the date already in the
                // field.
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR); // current year
                mMonth = c.get(Calendar.MONTH); // current month
                mDay = c.get(Calendar.DAY_OF_MONTH); // current day

                // date picker dialog
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based, so monthOfYear 0 is written as 1; day
                        // and month are not zero-padded, and the result is a day-month-year string
                        // sent to the server as is.
                        fromdateTxt.setText(dayOfMonth + "-"
                                + (monthOfYear + 1) + "-" + year);
                    }
                }, mYear, mMonth, mDay);
                // Blocks picking a date after today.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });

        //to date click methods
        todateTxt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final Calendar c = Calendar.getInstance();
                mYear = c.get(Calendar.YEAR); // current year
                mMonth = c.get(Calendar.MONTH); // current month
                mDay = c.get(Calendar.DAY_OF_MONTH); // current day

                // date picker dialog
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        todateTxt.setText(dayOfMonth + "-"
                                + (monthOfYear + 1) + "-" + year);

                    }
                }, mYear, mMonth, mDay);
                // Same rule as the from date; nothing here checks that the to date is not before
                // the from date.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });

        //Listview item click
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Index i matches the list row because the adapter was built from the same arrays.
                // An SBO row opens the detail fragment, and any other designation opens another
                // level of this report.
                if (desig[i].equalsIgnoreCase("SBO")) {

                    SBM_RSM_MyActivitiesContent contentFragment = SBM_RSM_MyActivitiesContent.newInstance(position_code[i], desig[i], empnames[i], emphqs[i], val_activity, mValActivityName, fromdateTxt.getText().toString(), todateTxt.getText().toString());

                    // add keeps this fragment underneath and addToBackStack lets Back return to it
                    // with its list intact.
                    FragmentTransaction tx = getActivity().getSupportFragmentManager().beginTransaction();
                    tx.add(R.id.frame, contentFragment);
                    tx.addToBackStack(null);
                    tx.commit();


                } else {
                    // The child gets this screen's current date text, the tapped employee and the
                    // flag as set by this list, so a child whose parent list held an SBM or RSM
                    // hides its spinner.
                    SBM_RSM_MyActivities fragment = SBM_RSM_MyActivities.newInstance(fromdateTxt.getText().toString(), todateTxt.getText().toString(), position_code[i], desig[i], empnames[i], emphqs[i], count_[i], val_activity, mValActivityName, shouldSpinneravailable);

                    FragmentTransaction tx = getActivity().getSupportFragmentManager().beginTransaction();
                    tx.add(R.id.frame, fragment);
                    tx.addToBackStack(null);
                    tx.commit();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // sentToSettings is set only when the user was sent to the app settings page; on return, a
        // toast confirms if both storage permissions are now granted.
        if (sentToSettings) {
            if (ActivityCompat.checkSelfPermission(getActivity(), permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), permissionsRequired[1]) == PackageManager.PERMISSION_GRANTED) {
                //Got Permission
                Utils.showToastMessage(getActivity(), "Thanks granting permissions");
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.download_csv_btn:
                // Re-requests access only when both permissions are denied, and marks the click so
                // a later grant runs the export.
                if (ContextCompat.checkSelfPermission(getActivity(), permissionsRequired[0]) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), permissionsRequired[1]) != PackageManager.PERMISSION_GRANTED) {
                    isCreateCsvClicked = true;
                    requestCustomPermissions();
                } else {
                    // empnames is null until employees have loaded, so there is nothing to write
                    // yet.
                    if (empnames != null) {
                        new createTask().execute();
                    } else {
                        Utils.showToastMessage(getActivity(), "No Data found");
                    }
                }

                break;

            case R.id.send_csv_btn:
                sendReport();
                break;
        }
    }

    /**
     * The server builds and sends the report itself. It always uses the logged-in user's mrid and
     * designation, even on a drilled-down screen, plus the current activity and date text.
     */
    private void sendReport() {
        if (Utils.checkInternetConnection(getActivity())) {
            Utils.showLoadingDialog(getActivity(), "Please wait...", false);
            HashMap<String, String> map = new HashMap<>();
            map.put("positioncode", mrid);
            map.put("request", "branddays_report_send");
            map.put("activity_id", val_activity);
            map.put("designation", designation);
            map.put("from_date", fromdateTxt.getText().toString());
            map.put("to_date", todateTxt.getText().toString());
            // The reply arrives in SuccessResponse or ErrorResponse tagged with SEND_REPORT_CODE.
            ServerResponse.serviceRequest(getActivity(), SEND_REPORT_URL, map,
                    "sendReport_branddays", this, SEND_REPORT_CODE);

        } else
            Utils.showToastMessage(getActivity(), "No Internet Connection");
    }

    @Override
    public void ErrorResponse(VolleyError error, int dataLoadingTaskId) {
        Utils.hideLoadingDialog(getActivity());
    }


    @Override
    public void SuccessResponse(String response, int dataLoadingTaskId) {
        Utils.hideLoadingDialog(getActivity());
        if (dataLoadingTaskId == SEND_REPORT_CODE) {
            try {
                JSONObject object = new JSONObject(response);
                String responseCode = object.optString("responseCode");
                if (responseCode.equalsIgnoreCase("success")) {
                    Utils.showToastMessage(getActivity(), "Report has send");
                } else {
                    Utils.showToastMessage(getActivity(), "Unable to serve you");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes one header row and one row for each loaded employee, then returns the dir field,
     * which createTask tries to open.
     */
    private File createCsv() {
        dir = new File(Environment.getExternalStorageDirectory(), File.separator + filepath);
        try {
            long timeInMillis = System.currentTimeMillis();
            // The file name is mrid, from date and to date joined by underscores, with the
            // millisecond time appended to the to date without a separator: mrid "A7", dates "F"
            // and "T", time 1000 give "A7_F_T1000.csv".
            String filename = mrid + "_" + fromdateTxt.getText().toString() + "_" + todateTxt.getText().toString() + timeInMillis + ".csv";
            File file;
            // Uses the shared storage folder when writable, otherwise the app's own external files
            // folder under the same name.
            if (Utils.isExternalStorageAvailable() && !Utils.isExternalStorageReadOnly()) {
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                file = new File(dir, filename);
            } else {
                File dir = getActivity().getExternalFilesDir(filepath);
                file = new File(dir, filename);
            }
            try {
                CSVWriter writer = new CSVWriter(new FileWriter(file));
                String header[] = new String[]{"Emp Name", "HQ", "Count"};
                writer.writeNext(header);
                // One array is refilled for each employee and written before the next iteration
                // overwrites it.
                String[] tableDetails = new String[3];
                // Relies on emphqs and count_ having the same length as empnames, which holds
                // because onPostExecute assigns all of them from arrays of one size.
                for (int i = 0; i < empnames.length; i++) {
                    tableDetails[0] = empnames[i];
                    tableDetails[1] = emphqs[i];
                    tableDetails[2] = count_[i];
                    writer.writeNext(tableDetails);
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
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every entry in grantResults must be granted before an export can start.
        if (requestCode == READ_WRITE_CALLBACK) {
            // an empty result (cancelled request) counts as not granted
            boolean granted = grantResults.length > 0;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if (granted) {
                // Starts the export only if the download button caused this request.
                if (isCreateCsvClicked) {
                    new createTask().execute();
                }
            } else {
                // When Android would show a rationale, the user denied without choosing never ask
                // again, so an explanation is offered with a retry; otherwise
                // requestCustomPermissions picks the settings path or a plain request.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissionsRequired[0]) || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissionsRequired[1])) {
                    //Show Information about why you need the permission
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Need Multiple Permissions");
                    builder.setMessage("This app needs Location and Camera permissions.");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            //Take Action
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
    }

    /**
     * Does nothing once both permissions are held. Otherwise it chooses among three paths: a
     * rationale dialog with a retry, a dialog that opens the app's settings when an earlier
     * request was already made, or a plain system request.
     */
    private void requestCustomPermissions() {
        if (ActivityCompat.checkSelfPermission(getActivity(), permissionsRequired[0]) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), permissionsRequired[1]) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissionsRequired[0]) || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissionsRequired[1])) {
                //Show Information about why you need the permission
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Need Multiple Permissions");
                builder.setMessage("This app needs Write permissions.");

                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        //Take Action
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
                //previously Permission Request was cancelled with 'Dont Ask Again',Redirect to Settings after showing Information about why you need the permission

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Need Multiple Permissions");
                builder.setMessage("This app needs Storage Permissions.");

                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Lets onResume know the user is coming back from settings.
                        sentToSettings = true;
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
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

            // Recorded after any request path while permissions are missing, which is what routes
            // later denials to the settings dialog.
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putBoolean("READ_WRITE_V9", true);
            editor.apply();
        }
    }

    /**
     * Builds the CSV off the main thread between showing and hiding a loading dialog.
     */
    class createTask extends AsyncTask<Void, Void, File> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.showLoadingDialog(getActivity(), "Creating csv file", false);
        }

        @Override
        protected File doInBackground(Void... voids) {
            File reportFile = createCsv();
            try {
                // Keeps the loading dialog up for at least 1.5 seconds after the file is written.
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return reportFile;
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            Utils.hideLoadingDialog(getActivity());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The view intent is started only if some installed activity can handle it, so with no
            // handler the export still finishes silently.
            Uri uri = Uri.fromFile(file);
            intent.setDataAndType(uri, "resource/folder");
            if (intent.resolveActivityInfo(getActivity().getPackageManager(), 0) != null) {
                startActivity(intent);
            }
        }
    }

    //Checks the Network Connection
    private boolean isNetworkAvailable() {
        // Returns true only when an active network exists and reports itself connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        //noinspection RedundantIfStatement
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return true;
        }
        return false;
    }
    //validations
    private String checkValidation() {
        String strValid = "";
        if (TextUtils.isEmpty(fromdateTxt.getText().toString().trim())) {
            strValid = "Please enter from date";
            Toast.makeText(getActivity(), "Please enter from date", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(todateTxt.getText().toString().trim())) {
            strValid = "Please enter to date";
            Toast.makeText(getActivity(), "Please enter to date", Toast.LENGTH_SHORT).show();
        }
        return strValid;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Reloads employees with the current dates and activity. refresh is set after execute, but
        // onPostExecute runs later on the main thread, so it sees "yes".
        if (id == R.id.action_refresh) {
            if (isNetworkAvailable()) {
                new webservice().execute("get_employees");
                refresh = "yes";
            } else {
                Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //Getting Data's from server
    public class webservice extends AsyncTask<String, Void, String> {
        String url;

        @Override
        protected void onPreExecute() {
            // A new dialog is stored in the shared pd field on each run and dismissed in
            // onPostExecute.
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Please wait...");
            pd.setCancelable(false);
            if (isNetworkAvailable()) {
                pd.show();
            } else {
                Toast.makeText(getActivity(), "Check Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }

        @SuppressLint("WrongThread")
        @Override
        protected String doInBackground(String... requests) {
            InputStream inputStream = null;
            String result = "";
            // When offline, no request is made and "" is returned, which fails JSON parsing in
            // onPostExecute and is caught there.
            if (isNetworkAvailable()) {
                HttpClient httpclient = new DefaultHttpClient();

                url = domain;
                HttpPost httppost = new HttpPost(url);
                try {
                    Log.i("url:", domain);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                    if (requests[0].equalsIgnoreCase("get_activities")) {
                        nameValuePairs.add(new BasicNameValuePair("positioncode", mrid));
                        nameValuePairs.add(new BasicNameValuePair("request", "get_activities"));
                    }
                    if (requests[0].equalsIgnoreCase("get_employees")) {
                        // An empty positioncode means the top-level screen, so the logged-in user
                        // is queried; otherwise the employee passed in from the parent list is
                        // queried.
                        if (TextUtils.isEmpty(positioncode) && positioncode.equalsIgnoreCase("")) {
                            nameValuePairs.add(new BasicNameValuePair("positioncode", mrid));
                            nameValuePairs.add(new BasicNameValuePair("empdesg", designation));
                            nameValuePairs.add(new BasicNameValuePair("activityid", val_activity));
                            nameValuePairs.add(new BasicNameValuePair("fromdate", fromdateTxt.getText().toString()));
                            nameValuePairs.add(new BasicNameValuePair("todate", todateTxt.getText().toString()));

                        } else {
                            nameValuePairs.add(new BasicNameValuePair("positioncode", positioncode));
                            nameValuePairs.add(new BasicNameValuePair("empdesg", _desg));
                            nameValuePairs.add(new BasicNameValuePair("fromdate", fromdateTxt.getText().toString()));
                            nameValuePairs.add(new BasicNameValuePair("todate", todateTxt.getText().toString()));
                        }
                        // Added for both cases; count comes from the parent row and is null on the
                        // top-level screen.
                        nameValuePairs.add(new BasicNameValuePair("request", "get_employees"));
                        nameValuePairs.add(new BasicNameValuePair("activityid", val_activity));
                        nameValuePairs.add(new BasicNameValuePair("count", count));
                        Log.i("get_doctors2", "positioncode: " + positioncode + "  val_activity: " + val_activity + "_desg " + _desg);
                    }
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    inputStream = entity.getContent();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            inputStream));

                    String line = null;
                    // Lines are joined with their line breaks dropped, which is enough for JSON.
                    while ((line = reader.readLine()) != null) {
                        result += line;
                    }
                } catch (Exception e) {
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
            pd.dismiss();
            // getActivity returns null once the fragment is detached, so a late reply is dropped.
            if (result != null && getActivity() != null) {
                Log.i("Result:", result);
                try {
                    JSONObject jsonobj = new JSONObject(result);
                    String status = jsonobj.getString("responseCode");
                    if (status.equalsIgnoreCase("success")) {
                        if (jsonobj.getString("request").equalsIgnoreCase("get_employees")) {
                            // empdetails is read as a string and parsed again as an array;
                            // optString gives "" for a missing field, so rows with gaps still
                            // load.
                            JSONArray jsonarr = new JSONArray(jsonobj.getString("empdetails"));
                            String[] url_names = new String[jsonarr.length()];
                            String[] url_count = new String[jsonarr.length()];
                            String[] url_code = new String[jsonarr.length()];
                            String[] url_desg = new String[jsonarr.length()];
                            String[] url_hq = new String[jsonarr.length()];

                            for (int i = 0; i < jsonarr.length(); i++) {

                                url_names[i] = jsonarr.getJSONObject(i).optString("Emp_Name");
                                url_count[i] = jsonarr.getJSONObject(i).optString("count");
                                url_code[i] = jsonarr.getJSONObject(i).optString("Position_Code");
                                url_desg[i] = jsonarr.getJSONObject(i).optString("Emp_Designation");
                                url_hq[i] = jsonarr.getJSONObject(i).optString("Emp_Hq");
                                // Either designation sets the flag, and nothing in this loop
                                // clears it.
                                if (url_desg[i].equalsIgnoreCase("SBM")) {
                                    shouldSpinneravailable = true;
                                }
                                if (url_desg[i].equalsIgnoreCase("RSM")) {
                                    shouldSpinneravailable = true;
                                }

                            }
                            // Assigned together so row clicks and createCsv always index arrays of
                            // one length.
                            position_code = url_code;
                            desig = url_desg;
                            empnames = url_names;
                            emphqs = url_hq;
                            count_ = url_count;
                            listview.setAdapter(new CustomAdapter(url_names, url_hq, url_desg, url_count));
                            no_data.setVisibility(View.GONE);

                            if (refresh.equalsIgnoreCase("yes")) {
                                Toast.makeText(getActivity(), "Refreshed", Toast.LENGTH_SHORT).show();
                            }
                        }
                        if (jsonobj.getString("request").equalsIgnoreCase("get_activities")) {
                            JSONArray jsonarr = jsonobj.getJSONArray("activities");
                            // One extra slot for the placeholder: three activities give arrays of
                            // length 4, with id "0" first and the three server ids after it.
                            final String[] act_name = new String[jsonarr.length() + 1];
                            final String[] act_id = new String[jsonarr.length() + 1];

                            act_name[0] = "--Select Activity--";
                            act_id[0] = "0";
                            for (int j = 0; j < jsonarr.length(); j++) {
                                act_name[j + 1] = jsonarr.getJSONObject(j).getString("Activity_Name");
                                act_id[j + 1] = jsonarr.getJSONObject(j).getString("Id");
                            }
                            ArrayList data = new ArrayList<String[]>();
                            data.add(act_name);
                            data.add(act_id);
                            // Stored so later screens skip get_activities and build the spinner
                            // from the cache.
                            cache.setActivities2("activities2", data);
                            // A list that included an SBM or RSM before activities loaded leaves
                            // the spinner hidden and unusable.
                            if (shouldSpinneravailable) {
                                activity.setVisibility(View.GONE);
                                activity.setEnabled(false);
                                activity.setClickable(false);
                                activity.setFocusable(false);

                            } else {
                                activity.setAdapter(new ArrayAdapter(getActivity(), R.layout.slelct_item1, act_name));
                                activity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                                        mValActivityName = act_name[pos];
                                        val_activity = act_id[pos];
                                        // Choosing the placeholder only prompts, so no request is
                                        // sent with id "0".
                                        if (val_activity.equalsIgnoreCase("0")) {
                                            Toast.makeText(getActivity(), "Please Select Activity", Toast.LENGTH_SHORT).show();

                                        } else {
                                            if (isNetworkAvailable()) {
                                                new webservice().execute("get_employees");
                                                refresh = "no";
                                            } else {
                                                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {
                                    }
                                });
                            }
                        }


                    } else if (jsonobj.getString("responseCode").equalsIgnoreCase("nodata")) {
                        no_data.setVisibility(View.VISIBLE);
                        listview.setAdapter(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                } catch (Exception e) {
                    Toast.makeText(getActivity(), "Sorry try again ", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    //Customadapter
    public class CustomAdapter extends BaseAdapter {

        String[] url_names, url_count, url_hqname, url_desg;
        Context context;
        LayoutInflater inflater = null;

        public CustomAdapter(String[] url_names, String[] url_hqname, String[] url_desg, String[] url_count) {
            this.url_names = url_names;
            this.url_hqname = url_hqname;
            this.url_count = url_count;
            this.url_desg = url_desg;
            context = getActivity();
            inflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The name array's length sets the row count; the other arrays are read at the same
            // positions.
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

        /**
         * Holds the three text views of a row; a new one is made on every getView call and is not
         * stored on the view.
         */
        public class Holder {
            TextView names, hq_name, count;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Holder holder = new Holder();

            View vi = convertView;
            if (vi != null) {
                holder.names = (TextView) vi
                        .findViewById(R.id.name);

                holder.hq_name = (TextView) vi
                        .findViewById(R.id.hq_name);

                holder.count = (TextView) vi
                        .findViewById(R.id.count);

                holder.names.setText(url_names[position] + "  - " + url_desg[position]);
                holder.hq_name.setText(url_hqname[position]);
                // Concatenating with "" turns a null count into the text "null" rather than
                // failing.
                holder.count.setText("" + url_count[position]);

            } else {
                vi = getActivity().getLayoutInflater().inflate(R.layout.zbm_rsm_list_item, parent, false);

                holder.names = (TextView) vi
                        .findViewById(R.id.name);
                holder.hq_name = (TextView) vi
                        .findViewById(R.id.hq_name);
                holder.count = (TextView) vi
                        .findViewById(R.id.count);

                holder.names.setText(url_names[position] + "  -  " + url_desg[position]);
                holder.hq_name.setText(url_hqname[position]);
                holder.count.setText("" + url_count[position]);
            }
            return vi;
        }

    }
}
