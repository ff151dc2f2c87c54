/*
 * Uploads locally stored records of five kinds to the server and deletes each stored row once the
 * server confirms it. pushData reads a stored row of each kind from DatabaseAdapter and spreads
 * its columns into a sync method. That method builds a form-parameter map and hands it to
 * ServerResponse.serviceRequest, with this object as listener and a request code for that kind.
 * The reply comes back to SuccessResponse, which uses that code to pick the kind. On a confirmed
 * reply it deletes the row by its saved id, clears the id and calls pushData again, so rows of one
 * kind go up one after another while the five kinds can be in flight together. The per-kind row-id
 * fields are the state shared by both halves, so pushData must run before a reply for that kind
 * can be handled.
 */
package lorravio.pradeep.aspiranew.services;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import lorravio.pradeep.aspiranew.IParseListener;
import lorravio.pradeep.aspiranew.ServerResponse;
import lorravio.pradeep.aspiranew.helperclasses.DatabaseAdapter;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each row-id field serves as an in-flight marker for its kind: non-null means a request for that
 * row has been sent and not yet confirmed, so pushData skips that kind until SuccessResponse
 * clears the field.
 */
public class PushUnsynchData implements IParseListener {

    /**
     * Used both to build the DatabaseAdapter and as the context for every
     * ServerResponse.serviceRequest call.
     */
    private Context context;

    // DatabaseAdapter object
    DatabaseAdapter mDatabaseAdapter;

    //Asthama Frag RowID
    String astamaRowId;

    //copd frag row Id
    String copdRowId;

    //rcat frag row Id
    String rcatRowId;

    //pob clinic row Id
    String pobRowId;

    //rx value row Id
    String rxValueRowId;

    // Asthma data array
    String[] astamaData;

    //Copd data array
    String[] copdData;

    //rcat activity data
    String[] rcatdata;

    //pob clinic data
    String[] pobclinicdata;

    //rx values data
    String[] rxvaluedata;

    // Constructor
    public PushUnsynchData(Context context){
        // Row-id fields start null, so a fresh instance treats every kind as idle and sends one
        // row of each kind that has data.
        this.context = context;
        // Initialise the DatabaseAdapter
        mDatabaseAdapter=new DatabaseAdapter(context);
    }

    /**
     * Sends the newest stored row of each kind not already in flight, in the order asthma, COPD,
     * RCAT, POB clinic, Rx values. Requests are only started here; deletion happens later in
     * SuccessResponse, which then sends the next row of that kind.
     */
    public synchronized void pushData(){

        // push asthma frag data
        if(mDatabaseAdapter.astamaFragCount()!=0) {
            // The adapter fetch takes no index and returns the newest row, so one row of a kind is
            // in flight at a time: SuccessResponse deletes it and calls pushData for the next.
            if (astamaRowId == null) {
                // get asthma fragment data
                astamaData = mDatabaseAdapter.getAstamaFragData();
                // If the adapter returns no row, nothing is sent and astamaRowId stays null, so
                // the next pushData call tries again.
                if (astamaData != null) {
                    // Set before the request goes out so that a nested pushData call, made from
                    // another kind's SuccessResponse, sees asthma as busy and does not send this
                    // row a second time; SuccessResponse later parses this value as an int to
                    // delete the row.
                    astamaRowId = astamaData[0];
                    String mrId = astamaData[1];
                    String doctorId = astamaData[2];
                    String mobileNo = astamaData[3];
                    // A blank mobile number is sent as "N/A" rather than as an empty parameter.
                    if (mobileNo.equals("")) {
                        mobileNo = "N/A";
                    }
                    String gender = astamaData[4];
                    String weight = astamaData[5];
                    String height = astamaData[6];
                    String age = astamaData[7];
                    String totalNoOfYes = astamaData[8];
                    String totalNoOfNo = astamaData[9];
                    String impression = astamaData[10];
                    String visitNo = astamaData[11];
                    String one = astamaData[12];
                    String two = astamaData[13];
                    String three = astamaData[14];
                    String four = astamaData[15];
                    String fev = astamaData[16];
                    String fev1 = astamaData[17];
                    String fev1_fve = astamaData[18];
                    String address = astamaData[19];
                    // The request name and target URL come from the stored row itself, so each row
                    // carries the endpoint it is posted to.
                    String request = astamaData[20];
                    String url = astamaData[21];
                    String activityId = astamaData[22];
                    syncAstamaData(astamaRowId, mrId, doctorId, mobileNo,
                            gender, weight, height, age,
                            totalNoOfYes, totalNoOfNo, impression, visitNo,
                            one, two, three, four, fev, fev1, fev1_fve,
                            address, request, url, activityId);
                }
            }


        }

        //push copd frag data
        if(mDatabaseAdapter.copdFragCount()!=0){
            Log.d("copd_frag--count-->", "" + mDatabaseAdapter.copdFragCount());
            if (copdRowId == null) {

                // The COPD row has one more answer column ("five") than the asthma row, so every
                // column after it sits one index later; for example fev is at 17 here but at 16
                // for asthma.
                copdData = mDatabaseAdapter.getCopdFragData();

                // Marks COPD as in flight, in the same way as the asthma id above.
                copdRowId = copdData[0];
                String mrId = copdData[1];
                String doctorId = copdData[2];
                String mobileNo = copdData[3];
                if (mobileNo.equals("")) {
                    mobileNo = "N/A";
                }
                String gender = copdData[4];
                String weight = copdData[5];
                String height = copdData[6];
                String age = copdData[7];
                String totalNoOfYes = copdData[8];
                String totalNoOfNo = copdData[9];
                String impression = copdData[10];
                String visitNo = copdData[11];
                String one = copdData[12];
                String two = copdData[13];
                String three = copdData[14];
                String four = copdData[15];
                String five = copdData[16];
                String fev = copdData[17];
                String fev1 = copdData[18];
                String fev1_fve = copdData[19];
                String address = copdData[20];
                String request = copdData[21];
                String url = copdData[22];
                String activityId = copdData[23];
                syncCopdFragData(copdRowId, mrId, doctorId, mobileNo,
                        gender, weight, height, age,
                        totalNoOfYes, totalNoOfNo, impression, visitNo,
                        one, two, three, four, five, fev, fev1, fev1_fve,
                        address, request, url, activityId);
            }

        }

        //push rcat activity data
        if(mDatabaseAdapter.rcatCount()!=0){
            if (rcatRowId == null) {

                rcatdata = mDatabaseAdapter.getRcatActivityData();

                // The RCAT row has no weight, height or yes/no totals; pnif and score take indices
                // 6 and 7, and six answers run from 10 to 15, so address lands at 16.
                rcatRowId = rcatdata[0];
                String mrId = rcatdata[1];
                String doctorId = rcatdata[2];
                String mobileNo = rcatdata[3];
                if (mobileNo.equals("")) {
                    mobileNo = "N/A";
                }
                String gender = rcatdata[4];
                String age = rcatdata[5];
                String pnif = rcatdata[6];
                String score = rcatdata[7];
                String impression = rcatdata[8];
                String visitNo = rcatdata[9];
                String one = rcatdata[10];
                String two = rcatdata[11];
                String three = rcatdata[12];
                String four = rcatdata[13];
                String five = rcatdata[14];
                String six = rcatdata[15];
                String address = rcatdata[16];
                String request = rcatdata[17];
                String url = rcatdata[18];
                String activityId = rcatdata[19];

                syncRcatActData(rcatRowId, mrId, doctorId, mobileNo,
                        gender, age, pnif, score, impression, visitNo,
                        one, two, three, four, five, six,
                        address, request, url, activityId);

            }
        }

        //push pob clinic data
        if(mDatabaseAdapter.pobClinicCount()!=0){
            // The lists are built fresh for each row, so child SKUs never carry over from one row
            // to the next.
            if (pobRowId == null) {
                // These empty lists are always replaced below, either by the child lists or by
                // null.
                ArrayList<String> skuName = new ArrayList<>();
                ArrayList<String> skuQty = new ArrayList<>();

                pobclinicdata = mDatabaseAdapter.getPobData();

                //store all values
                pobRowId = pobclinicdata[0];
                // The POB row has no request column; syncPobClinicData sends a fixed request name
                // instead, and the URL is at index 8.
                String positionCode = pobclinicdata[1];
                String drid = pobclinicdata[2];
                String pobValue = pobclinicdata[3];
                String date = pobclinicdata[4];
                String type = pobclinicdata[5];
                // These parent columns hold a single SKU name and quantity that are sent only
                // alongside, or in place of, the child SKU rows.
                String sskuName = pobclinicdata[6];
                String sskuQty = pobclinicdata[7];
                String url = pobclinicdata[8];
                String activityId = pobclinicdata[9];

                //push child list
                if(mDatabaseAdapter.pobClinicChildCount(Integer.parseInt(pobRowId))!=0){
                    //get child data
                    skuName = mDatabaseAdapter.getPobChildSkuname(Integer.parseInt(pobRowId));
                    // Names and quantities are fetched in two separate calls, so a name and a
                    // quantity belong together only by their position in the two lists.
                    skuQty = mDatabaseAdapter.getPobChildSkuQty(Integer.parseInt(pobRowId));
                }
                else {
                    // Null lists (instead of empty ones) tell syncPobClinicData that there are no
                    // child rows, so it sends the parent SKU at index 0.
                    skuName = null;
                    skuQty = null;
                }
                syncPobClinicData(pobRowId, positionCode, drid, pobValue,
                        date, type, sskuName, sskuQty,url,
                        skuName, skuQty, activityId);
            }
        }

        //push rx values data
        if(mDatabaseAdapter.RxValueCount()!=0){
            if (rxValueRowId == null) {
                ArrayList<String> skuName = new ArrayList<String>();
                ArrayList<String> skuQty = new ArrayList<String>();

                //store rx value data
                rxvaluedata = mDatabaseAdapter.getRxValueData();

                // Marks Rx values as in flight; the same id is parsed as an int to look up the
                // child rows and later to delete the row.
                rxValueRowId = rxvaluedata[0];
                String positionCode = rxvaluedata[1];
                String drid = rxvaluedata[2];
                String date = rxvaluedata[3];
                String value = rxvaluedata[4];
                String type = rxvaluedata[5];
                // Unlike POB, the Rx row stores its own request name, at index 6.
                String request = rxvaluedata[6];
                String url = rxvaluedata[7];
                String psku_name = rxvaluedata[8];
                String psku_qty = rxvaluedata[9];
                String activityId = rxvaluedata[10];

                //check child count || push child data, if present
                if(mDatabaseAdapter.RxValueChildCount(Integer.parseInt(rxValueRowId))!=0){
                    //get child data
                    skuName = mDatabaseAdapter.getRxChildSkuname(Integer.parseInt(rxValueRowId));
                    skuQty = mDatabaseAdapter.getRxChildSkuQty(Integer.parseInt(rxValueRowId));
                }
                else {
                    // As for POB, null lists make syncRxValueData fall back to the parent SKU
                    // columns at index 0.
                    skuName = null;
                    skuQty = null;
                }
                syncRxValueData(rxValueRowId, positionCode, drid, date, value,
                        type, request, url, psku_name, psku_qty,
                        skuName, skuQty, activityId);
            }
        }
    }

    /**
     * Builds the form map for one Rx row. Child SKUs are sent as indexed keys, and each key keeps
     * the child's list position even when an earlier entry is skipped; for example names ["A", "",
     * "C"] give skuname[0] and skuname[2] only.
     */
    private void syncRxValueData(String rowid, String positionCode, String drid, String date, String value, String type, String request, String url, String psku_name, String psku_qty, ArrayList<String> skuName, ArrayList<String> skuQty, String activityId) {
        HashMap<String,String> params = new HashMap<>();
        params.put("positioncode", positionCode);
        params.put("drid", drid);
        params.put("date", date);
        params.put("rxvalue", value);
        params.put("type", type);
        params.put("request", request);
        params.put("activity_id", activityId);
        // Only a non-null skuName is checked, and the quantity loop then uses skuQty's own size,
        // so pushData must pass both lists non-null or both null, as it does.
        if(skuName != null) {
            for (int i = 0; i < skuName.size(); i++) {
                if(!skuName.get(i).isEmpty()) {
                    params.put("skuname[" + i + "]", skuName.get(i));
                }
            }
            for (int i = 0; i < skuQty.size(); i++) {
                if(!skuQty.get(i).isEmpty()) {
                    params.put("skuqty[" + i + "]", skuQty.get(i));
                }
            }
        }
        // Both lists are null only when pushData found no child rows; in that case the parent SKU,
        // if present, becomes entry 0.
        if(skuName == null && skuQty == null){
            if(!TextUtils.isEmpty(psku_name)) {
                params.put("skuname[0]", psku_name);
                params.put("skuqty[0]", psku_qty);
            }
        }
        else{
            if(!TextUtils.isEmpty(psku_name)) {
                params.put("skuname[" + (skuName.size() + 1) + "]", psku_name);
                params.put("skuqty[" + (skuName.size() + 1) + "]", psku_qty);
            }
        }
        // Request code 327 comes back as requestType in SuccessResponse, which is how that method
        // knows to delete rxValueRowId.
        ServerResponse.serviceRequest(context, url, params, "rxValues", this, 327);
    }

    /**
     * Builds the form map for one POB row; the request name is fixed here rather than taken from
     * the stored row.
     */
    private void syncPobClinicData(String rowid, String positionCode, String drid, String pobValue, String date, String type, String sskuName, String sskuQty, String url, ArrayList<String> skuName, ArrayList<String> skuQty, String activityId) {
        HashMap<String,String> params = new HashMap<>();
        params.put("positioncode", positionCode);
        params.put("drid", drid);
        params.put("pobvalue", pobValue);
        params.put("activity_id", activityId);
        params.put("request", "savePrintDoctorPOB");
        params.put("type", type);
        if(skuName != null) {
            for (int i = 0; i < skuName.size(); i++) {
                // Whether a name is sent depends on the quantity at the same position, not on the
                // name itself.
                if(!skuQty.get(i).isEmpty()) {
                    params.put("skuname[" + i + "]", skuName.get(i));
                }
            }
            for (int i = 0; i < skuQty.size(); i++) {
                if(!skuQty.get(i).isEmpty()) {
                    params.put("skuqty[" + i + "]", skuQty.get(i));
                }
            }
        }
        // With no child rows, the parent SKU columns are sent as entry 0 when the name is
        // non-empty.
        if(skuName == null && skuQty == null){
            if(!TextUtils.isEmpty(sskuName)) {
                params.put("skuname[0]", sskuName);
                params.put("skuqty[0]", sskuQty);
            }
        }
        else{
            if(!TextUtils.isEmpty(sskuName)) {
                params.put("skuname[" + (skuName.size() + 1) + "]", sskuName);
                params.put("skuqty[" + (skuName.size() + 1) + "]", sskuQty);
            }
        }
        // Request code 325 routes the reply to the POB branch of SuccessResponse.
        ServerResponse.serviceRequest(context, url, params, "pobsubmit", this, 325);
    }

    //synchronize the rcat activity data
    private void syncRcatActData(String rcatrowid, String mrId, String doctorId, String mobileNo, String gender, String age, String pnif, String score, String impression, String visitNo, String one, String two, String three, String four, String five, String six, String address, String request, String url, String activityId) {
        // Copies each RCAT column into the parameter map under the key the request uses; the keys
        // are sent as written, including their mixed case.
        HashMap<String, String> rcatactivity = new HashMap<>();
        rcatactivity.put("mrId", mrId);
        rcatactivity.put("doctorId", doctorId);
        rcatactivity.put("mobileNo", mobileNo);
        rcatactivity.put("gender", gender);
        rcatactivity.put("age", age);
        rcatactivity.put("pnif",pnif);
        rcatactivity.put("score", score);
        rcatactivity.put("impression", impression);
        rcatactivity.put("visitno", visitNo);
        rcatactivity.put("one", one);
        rcatactivity.put("two", two);
        rcatactivity.put("three", three);
        rcatactivity.put("four", four);
        rcatactivity.put("five", five);
        rcatactivity.put("six", six);
        rcatactivity.put("Address", address);
        rcatactivity.put("activity_id",activityId);
        rcatactivity.put("request", request);
        // The tag matches the one used for POB, but request code 323 keeps the replies apart in
        // SuccessResponse.
        ServerResponse.serviceRequest(context, url, rcatactivity, "pobsubmit", this, 323);
    }

    //synchronize copd activity details
    private void syncCopdFragData(String rowId, String mrId, String doctorId
                                   , String mobileNo, String gender, String weight
                                   , String height, String age, String totalNoOfYes
                                   , String totalNoOfNo, String impression, String visitNo
                                   , String one, String two, String three, String four
                                   , String five, String fev, String fev1, String fev1_fve
                                   , String address, String request, String url, String activityId) {
        // Same keys as the asthma map plus "five"; request code 322 routes the reply to the COPD
        // branch.
        HashMap<String, String> copdData = new HashMap<>();
        copdData.put("mrId", mrId);
        copdData.put("doctorId", doctorId);
        copdData.put("mobileNo", mobileNo);
        copdData.put("gender", gender);
        copdData.put("weight", weight);
        copdData.put("height", height);
        copdData.put("age", age);
        copdData.put("totalNoofyes", totalNoOfYes);
        copdData.put("totalNoofNo", totalNoOfNo);
        copdData.put("impression", impression);
        copdData.put("visitno", visitNo);
        copdData.put("one", one);
        copdData.put("two", two);
        copdData.put("three", three);
        copdData.put("four", four);
        copdData.put("five", five);
        copdData.put("fev",fev);
        copdData.put("fev1",fev1);
        copdData.put("fev1_fve",fev1_fve);
        copdData.put("Address", address);
        copdData.put("activity_id",activityId);
        copdData.put("request", request);
        ServerResponse.serviceRequest(context, url, copdData, "COPDPOB", this, 322);
    }

    //synchronize astama data
    private void syncAstamaData(String rowid, String mrId, String doctorId, String mobileNo, String gender, String weight, String height, String age, String totalNoOfYes, String totalNoOfNo, String impression, String visitNo, String one, String two, String three, String four, String fev, String fev1, String fev1_fve, String address, String request, String url, String activityId) {
        // The row id is not sent; it stays in astamaRowId for use when the reply arrives.
        HashMap<String, String> astamafragData = new HashMap<>();
        astamafragData.put("mrId", mrId);
        astamafragData.put("doctorId", doctorId);
        astamafragData.put("mobileNo", mobileNo);
        astamafragData.put("gender", gender);
        astamafragData.put("weight", weight);
        astamafragData.put("height", height);
        astamafragData.put("age", age);
        astamafragData.put("totalNoofyes", totalNoOfYes);
        astamafragData.put("totalNoofNo", totalNoOfNo);
        astamafragData.put("impression", impression);
        astamafragData.put("visitno", visitNo);
        astamafragData.put("one", one);
        astamafragData.put("two", two);
        astamafragData.put("three", three);
        astamafragData.put("four", four);
        astamafragData.put("fev",fev);
        astamafragData.put("fev1",fev1);
        astamafragData.put("fev1_fve",fev1_fve);
        astamafragData.put("Address", address);

       //add Activity Id
        astamafragData.put("activity_id",activityId);
        astamafragData.put("request", request);
        // Request code 321 routes the reply to the asthma branch of SuccessResponse.
        ServerResponse.serviceRequest(context, url, astamafragData, "Astamapob", this, 321);
    }

    @Override
    public synchronized void SuccessResponse(String response, int requestType) {

        //astama data submission response
        if (requestType == 321) {
            try {
                JSONObject json = new JSONObject(response);
                // For asthma, COPD and RCAT the reply must echo the matching Request_type as well
                // as report success. optString returns an empty string for a missing key, so a
                // reply without it leaves the row stored and its id still set.
                if (json.optString("Request_type").equalsIgnoreCase("ASTHAMA")) {
                    if (json.optString("responseCode").equalsIgnoreCase("success")) {
                        // Drops the cached column array for the row that has just been confirmed.
                        astamaData = null;
                        //Delete row after successfully submitted to server
                        mDatabaseAdapter.deleteAstamaFragRow(Integer.parseInt(astamaRowId));
                        // The id is cleared only after the delete, so the pushData call below
                        // fetches a different row instead of the one just sent.
                        astamaRowId = null;
                        // Chains to the next stored row of this kind; other kinds whose ids are
                        // still set are skipped.
                        pushData();
                    }
                }
            } catch (JSONException e) {
                // A reply that is not valid JSON leaves the row and its id in place, so this
                // instance does not send asthma data again.
                e.printStackTrace();
            }
        }

        //copd data submission response
        if (requestType == 322) {
            try {
                JSONObject json = new JSONObject(response);
                if (json.optString("Request_type").equalsIgnoreCase("COPD")) {
                    if (json.optString("responseCode").equalsIgnoreCase("success")) {
                        //Delete row after successfully submitted to server
                        mDatabaseAdapter.deleteCopdFragRow(Integer.parseInt(copdRowId));
                        // Clearing the COPD id re-opens the COPD branch of pushData for the next
                        // row.
                        copdRowId = null;
                        pushData();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //RCAT ACTIVITY SYNCHRONIZE RESPONSE
        if (requestType == 323) {
            try {
                JSONObject json = new JSONObject(response);
                if (json.optString("Request_type").equalsIgnoreCase("RCAT")) {
                    if (json.optString("responseCode").equalsIgnoreCase("success")) {
                        //Delete row after successfully submitted to server
                        mDatabaseAdapter.deleteRcatActRow(Integer.parseInt(rcatRowId));
                        // Clearing the RCAT id re-opens the RCAT branch of pushData for the next
                        // row.
                        rcatRowId = null;
                        pushData();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //POB CLINIC SYNCHRONIZATION RESPONSE
        if (requestType == 325) {
            try {
                JSONObject json = new JSONObject(response);
                // POB and Rx replies are not checked for Request_type. getString throws
                // JSONException when responseCode is missing, and the catch below leaves the row
                // in place.
                if (json.getString("responseCode").equalsIgnoreCase("success")) {
                    //Delete row after successfully submitted
                    mDatabaseAdapter.deletePobClinicRow(Integer.parseInt(pobRowId));
                    // Clearing the POB id re-opens the POB branch of pushData; a new pair of SKU
                    // lists is built there for the next row.
                    pobRowId = null;
                    pushData();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //RX-VALUE SYNCHRONIZATION RESPONSE
        if (requestType == 327) {
            try {
                JSONObject json = new JSONObject(response);
                // Same rule as for POB: only responseCode is checked.
                if (json.getString("responseCode").equalsIgnoreCase("success")) {
                    //Delete row after successfully submitted
                    mDatabaseAdapter.deleteRxValueRow(Integer.parseInt(rxValueRowId));
                    // Clearing the Rx id re-opens the Rx branch of pushData for the next row.
                    rxValueRowId = null;
                    pushData();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void ErrorResponse(VolleyError error, int requestType) {

    }
}
