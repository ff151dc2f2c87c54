/*
 * Loads a per-doctor report for a position, date range and activity from a web service and lists
 * it under a header row. onActivityCreated reads the arguments stored by newInstance, binds the
 * views and sends the request. The reply arrives in SuccessResponse or ErrorResponse, both of
 * which hide the loading dialog. Each doctor row is merged with its matching visit entry into an
 * ARSReport, and tapping a row passes its doctor id to the OnDoctorSelected listener.
 */
package lorravio.pradeep.aspiranew.sborxgareports;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import lorravio.pradeep.aspiranew.adapters.ARSAdapter;
import lorravio.pradeep.aspiranew.interfaces.OnDoctorSelected;
import lorravio.pradeep.aspiranew.pojo.ARSReport;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RX/GA - sbo activities ARS details
 */
public class SboRxGaARS extends Fragment implements IParseListener, AdapterView.OnItemClickListener {

    private String GET_AR_URL = "https://app-server.example/mobilewebservices/health_question_new.php";
    /**
     * Request code that SuccessResponse matches to recognise this fragment's reply.
     */
    private int GET_AR_CODE = 187;
    private String positionCode, fromDate, toDate, activityId;
    /**
     * Arguments travel in the bundle and are read back in onActivityCreated; the listener is kept
     * only in a field.
     */
    public static SboRxGaARS newInstance(String fromDate, String toDate, String activityId,
                                         String positionCode, OnDoctorSelected onDoctorSelected){
        SboRxGaARS arsFragment = new SboRxGaARS();
        Bundle bundle = new Bundle();
        bundle.putString("from_date", fromDate);
        bundle.putString("to_date", toDate);
        bundle.putString("activity_id", activityId);
        bundle.putString("position_code", positionCode);
        arsFragment.setDoctorSelectedListener(onDoctorSelected);
        arsFragment.setArguments(bundle);
        return arsFragment;
    }
    private View headerView;
    private ListView arsListView;
    private ARSAdapter arsAdapter;
    private ArrayList<ARSReport> reportList;
    private TextView noDataTxt;
    private OnDoctorSelected mListener;

    private void setDoctorSelectedListener(OnDoctorSelected onDoctorSelected){
        this.mListener = onDoctorSelected;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ars_layout, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        positionCode = getArguments().getString("position_code");
        fromDate = getArguments().getString("from_date");
        toDate = getArguments().getString("to_date");
        activityId = getArguments().getString("activity_id");

        initViews();
        getARSData();
    }

    private void initViews(){
        reportList = new ArrayList<>();
        // Views are looked up through the activity, so the fragment's layout must already be
        // attached, which holds from onActivityCreated on. The header is added before any adapter
        // is set.
        arsListView = getActivity().findViewById(R.id.rxga_ars_listview);
        noDataTxt = getActivity().findViewById(R.id.nodata_txt);
        headerView = View.inflate(getActivity(), R.layout.header_ars_layout, null);
        arsListView.addHeaderView(headerView);
    }

    @Override
    public void ErrorResponse(VolleyError error, int requestCode) {
        Utils.hideLoadingDialog(getActivity());
    }

    @Override
    public void SuccessResponse(String response, int requestCode) {
        Utils.hideLoadingDialog(getActivity());
        // Only a reply carrying GET_AR_CODE is parsed; any other reply only closes the loading
        // dialog.
        if (requestCode == GET_AR_CODE)
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.optString("responseCode").equalsIgnoreCase("success")){

                JSONArray mgrVisits = jsonObject.optJSONArray("manger_visits");
                JSONArray dctArray = jsonObject.optJSONArray("doctor");
                // A missing "doctor" array throws here and ends in the generic catch, so neither
                // the list nor the no-data text is updated.
                for (int i = 0; i < dctArray.length(); i++) {
                    JSONObject obj = dctArray.optJSONObject(i);
                    // These defaults are kept when no visit entry matches: visits 2, due 0.0,
                    // difference 2 and pob 0.0.
                    int diff = 2;
                    String visits = "2";
                    String due = "0.0";
                    String pob = "0.0";
                    String doctorId = obj.optString("Id");
                    String doctorName = obj.optString("Doctor_Name");
                    if (mgrVisits!=null)
                    for (int j = 0; j < mgrVisits.length(); j++) {
                        JSONObject visitObj = mgrVisits.optJSONObject(j);
                        String visitDoctorId = visitObj.optString("Id");
                        // Every entry whose Id matches is applied, so with duplicate entries the
                        // last one wins.
                        if (doctorId.equalsIgnoreCase(visitDoctorId)){
                            visits = visitObj.optString("visits");
                            due = visitObj.optString("due");
                            // The difference is visits minus due; for example, visits 5 and due 3
                            // give 2. A value that Integer.parseInt cannot read throws
                            // NumberFormatException, which ends the whole parse in the generic
                            // catch.
                            if (!TextUtils.isEmpty(visits) && !TextUtils.isEmpty(due))
                                diff = Integer.parseInt(visits) - Integer.parseInt(due);
                            pob = visitObj.optString("print_pob");
                        }
                    }
                    ARSReport arsReport = new ARSReport(doctorId, visits,
                            due, String.valueOf(diff), pob, doctorName, doctorId);
                    // The list is created only in initViews, so a second successful reply adds its
                    // rows to the same list.
                    reportList.add(arsReport);
                }


                // A success with no doctors hides the list and shows the no-data text, just like a
                // failed response.
                if (reportList!=null && reportList.size() > 0) {
                    arsAdapter = new ARSAdapter(getActivity(), reportList);
                    arsListView.setAdapter(arsAdapter);
                    arsListView.setOnItemClickListener(this);
                    noDataTxt.setVisibility(View.GONE);
                } else {
                    arsListView.setVisibility(View.GONE);
                    noDataTxt.setVisibility(View.VISIBLE);
                }
            } else if (jsonObject.optString("responseCode").equalsIgnoreCase("failed")){
                arsListView.setVisibility(View.GONE);
                noDataTxt.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The request is sent only when a connection exists. Otherwise a toast is shown, no loading
     * dialog appears and the list stays empty.
     */
    public void getARSData(){
        if (Utils.checkInternetConnection(getActivity())) {
            Utils.showLoadingDialog(getActivity(), "getting data...", false);
            HashMap<String, String> params = new HashMap<>();
            params.put("positioncode", positionCode);
            params.put("request", "Sbo_doctor_report");
            params.put("from_date", fromDate);
            params.put("to_date", toDate);
            params.put("activity_id", activityId);
            params.put("desc", "SBO");
            ServerResponse.serviceRequest(getActivity(), GET_AR_URL, params,
                    "addDoctor", this, GET_AR_CODE);
        }else Utils.showToastMessage(getActivity(), "no internet");
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position 0 is the header, which gives index -1. The adapter is first handed -1 as its
        // selection, and then get throws IndexOutOfBoundsException, which is caught here.
        try {
            // list positions are shifted by the header view
            arsAdapter.setSelectedPosition(i - 1);
            mListener.onDoctSelected(reportList.get(i - 1).getDoctorId());
        }catch (IndexOutOfBoundsException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
