/*
 * Sends POST requests through the application's shared Volley queue and reports each outcome to an
 * IParseListener together with the caller's requestCode, so one listener can tell several requests
 * apart. serviceRequest sends the params as a form body with a 20-second timeout and no retries;
 * serviceJsonRequest sends them as a JSON object body and passes the JSON reply on as text.
 */
package lorravio.pradeep.aspiranew;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

import org.json.JSONObject;

public class ServerResponse {
    private int requestCode;

    public static void serviceRequest(Context context, final String url, final Map<String, String> params, String headerText, final IParseListener iParseListener, final int requestCode) {

        final StringRequest mStringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("response is", response);
                        iParseListener.SuccessResponse(response, requestCode);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        iParseListener.ErrorResponse(error, requestCode);

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Log.d("service is",url+String.valueOf(params));
                return params;
            }

        };
        // Timeout of 20000 ms, zero retries and a backoff multiplier of 1.0, so a slow server
        // produces a single timeout error.
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));

        BaseApplication.getInstance().addToRequestQueue(mStringRequest, headerText);
    }

    private Context mContext;
    private RequestQueue requestQueue;

    public void serviceJsonRequest(Context context, String url, Map<String, String> params, final IParseListener iParseListener, final int requestCode) {

        // The code is also stored on the instance, but the callbacks use the final parameter.
        this.requestCode = requestCode;
        // Each map entry becomes a string property of the JSON request body.
        JSONObject obj = new JSONObject(params);
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, obj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("jsonresponse is", response.toString());
                        iParseListener.SuccessResponse(response.toString(), requestCode);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        iParseListener.ErrorResponse(error,requestCode);
                    }
                });
        BaseApplication.getInstance().getRequestQueue().add(mJsonObjectRequest);

    }
}
