/*
 * Receives a Volley call's string result or its error, tagged with the caller's call identifier.
 */
package lorravio.pradeep.aspiranew;

import com.android.volley.VolleyError;

// Response listener for Volley calls
public interface IParseListener {
    void SuccessResponse(String response, int CALL_IDENTIFIER);
    void ErrorResponse(VolleyError error, int CALL_IDENTIFIER);
}
