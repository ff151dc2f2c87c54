/*
 * Loads a per-doctor report of patient screens and pob for a position, date range and activity,
 * and lists it under a header row. newInstance stores the arguments and the listener.
 * onActivityCreated reads them, binds the views and sends the request. SuccessResponse merges each
 * doctor with its matching manager entry into a ReportObj. Both response callbacks hide the
 * loading dialog, and tapping a row hands its doctor id to the OnDoctorSelected listener.
 */
package lorravio.pradeep.aspiranew.sborxgareports;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import lorravio.pradeep.aspiranew.IParseListener;
import lorravio.pradeep.aspiranew.R;
import lorravio.pradeep.aspiranew.ServerResponse;
import lorravio.pradeep.aspiranew.Utils;
import lorravio.pradeep.aspiranew.adapters.SpiroAdapter;
import lorravio.pradeep.aspiranew.interfaces.OnDoctorSelected;
import lorravio.pradeep.aspiranew.pojo.ReportObj;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RX/GA - sbo activities spiro details
 */
public class SboRxGaSpiro extends Fragment implements IParseListener, AdapterView.OnItemClickListener {
    private String GET_SPIRO_URL = "https://app-server.example/mobilewebservices/health_question_new.php";
    /**
     * Request code checked in SuccessResponse; the request sent with it uses the same URL, request
     * name and parameters as SboRxGaARS.
     */
    private int GET_SPIRO_CODE = 187;
    private String positionCode, fromDate, toDate, activityId;

    public static SboRxGaSpiro newInstance(String fromDate, String toDate, String activityId,
                                           String positionCode, OnDoctorSelected onDoctorSelected){
        SboRxGaSpiro spiroFragment = new SboRxGaSpiro();
        Bundle bundle = new Bundle();
        bundle.putString("from_date", fromDate);
        bundle.putString("to_date", toDate);
        bundle.putString("activity_id", activityId);
        bundle.putString("position_code", positionCode);
        spiroFragment.setDoctorSelectedListener(onDoctorSelected);
        spiroFragment.setArguments(bundle);
        return spiroFragment;
    }
    private ListView spiroListView;
    private SpiroAdapter spiroAdapter;
    private ArrayList<ReportObj> spiroReportList;
    private View headerView;
    private TextView noDataTxt;
    private OnDoctorSelected mListener;

    private void setDoctorSelectedListener(OnDoctorSelected onDoctorSelected){
        this.mListener = onDoctorSelected;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.spiro_layout, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list is created here and again in initViews, so each pass through onActivityCreated
        // starts from an empty list.
        spiroReportList = new ArrayList<>();
        positionCode = getArguments().getString("position_code");
        fromDate = getArguments().getString("from_date");
        toDate = getArguments().getString("to_date");
        activityId = getArguments().getString("activity_id");
        initViews();
        getSpiroData();
    }

    private void initViews(){
        spiroReportList = new ArrayList<>();
        // Views are found through the activity, which works only once the fragment's layout is
        // attached. The header is added before the adapter is set.
        spiroListView = getActivity().findViewById(R.id.rxga_spiro_listview);
        noDataTxt = getActivity().findViewById(R.id.nodata_txt);
        headerView = View.inflate(getActivity(), R.layout.header_spiro_layout, null);
        spiroListView.addHeaderView(headerView);
    }

    @Override
    public void ErrorResponse(VolleyError error, int requestCode) {
        Utils.hideLoadingDialog(getActivity());
    }

    @Override
    public void SuccessResponse(String response, int requestCode) {
        Utils.hideLoadingDialog(getActivity());
        // Replies with any other request code only close the loading dialog.
        if (requestCode == GET_SPIRO_CODE){
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.optString("responseCode").equalsIgnoreCase("success")){
                    JSONArray mgrArray = jsonObject.optJSONArray("manger_visits");
                    JSONArray dctArray = jsonObject.optJSONArray("doctor");
                    // When the "doctor" array is missing, the loop is skipped and the list stays
                    // empty, so the no-data text is shown.
                    if (dctArray != null) {


                        for (int i = 0; i < dctArray.length(); i++) {
                            JSONObject obj = dctArray.optJSONObject(i);
                            ReportObj reportObj = new ReportObj();
                            // These defaults stay when no manager entry matches: ps 0 and pob 0.0.
                            String ps = "0";
                            String pob = "0.0";

                            String doctorId = obj.optString("Id");
                            String doctorName = obj.optString("Doctor_Name");
                            reportObj.setId(doctorId);
                            reportObj.setDoctorName(doctorName);
                            reportObj.setPs(ps);
                            reportObj.setPob(pob);

                            if (mgrArray!=null)
                                for (int j = 0; j < mgrArray.length(); j++) {
                                    JSONObject spiroObj = mgrArray.optJSONObject(j);
                                    // getString throws JSONException when an entry has no
                                    // doctorId, which ends the whole parse in the catch below
                                    // before any list is shown. When several entries match, the
                                    // last one wins.
                                    String visitDoctorId = spiroObj.getString("doctorId");
                                    if (doctorId.equalsIgnoreCase(visitDoctorId)) {
                                        // optString gives an empty string for a missing key, so a
                                        // matched entry without these keys replaces the defaults
                                        // with empty text.
                                        String patientScreen = spiroObj.optString("patient_screen");
                                        String printPob = spiroObj.optString("print_pobb");
                                        reportObj.setPs(patientScreen);
                                        reportObj.setPob(printPob);
                                    }
                                }
                            spiroReportList.add(reportObj);
                        }
                    }

                    // A success with no doctor rows hides the list and shows the no-data text, the
                    // same as a failed response.
                    if (spiroReportList!=null && spiroReportList.size() > 0) {
                        spiroAdapter = new SpiroAdapter(getActivity(), spiroReportList);
                        spiroListView.setAdapter(spiroAdapter);
                        spiroListView.setOnItemClickListener(this);
                        noDataTxt.setVisibility(View.GONE);
                    } else {
                        spiroListView.setVisibility(View.GONE);
                        noDataTxt.setVisibility(View.VISIBLE);
                    }
                } else if (jsonObject.optString("responseCode").equalsIgnoreCase("failed")){
                    spiroListView.setVisibility(View.GONE);
                    noDataTxt.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void getSpiroData(){
        // The request goes out only when a connection exists. Otherwise only a toast appears and
        // the list stays unfilled.
        if (Utils.checkInternetConnection(getActivity())) {
            Utils.showLoadingDialog(getActivity(), "getting data...", false);
            HashMap<String, String> params = new HashMap<>();
            params.put("positioncode", positionCode);
            params.put("from_date", fromDate);
            params.put("to_date", toDate);
            params.put("activity_id", activityId);
            params.put("desc", "SBO");
            params.put("request", "Sbo_doctor_report");
            ServerResponse.serviceRequest(getActivity(), GET_SPIRO_URL, params,
                    "addDoctor", this, GET_SPIRO_CODE);
        }else Utils.showToastMessage(getActivity(), "no internet");
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Tapping the header gives index -1. The adapter receives -1 first, and then get throws
        // IndexOutOfBoundsException, which is caught below, so the listener is not called.
        try {
            // list positions are shifted by the header view
            spiroAdapter.setSelectedPosition(i - 1);
            mListener.onDoctSelected(spiroReportList.get(i - 1).getId());
        }catch (IndexOutOfBoundsException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
