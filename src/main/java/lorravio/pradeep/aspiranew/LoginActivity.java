/*
 * A saved mrid counts as an earlier login, so onCreate jumps to MainActivity before setting any
 * layout. Otherwise the button checks the fields and sends the login form through ServerResponse
 * with this activity as listener. SuccessResponse then copies the profile keys into preferences
 * and opens MainActivity. Both response paths hide the loading dialog first.
 */
package lorravio.pradeep.aspiranew;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

// Launcher: checks the position code and password with the backend and keeps the profile in
// the "aspira_credentials" preferences that every screen reads.
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, IParseListener {

    private static final String LOGIN_URL = "https://webservice.example/app/mobilewebservices/login.php";
    private static final int LOGIN_CODE = 101;
    /**
     * Copied from the login reply into preferences. optString stores a key missing from the reply
     * as an empty string.
     */
    private static final String[] PROFILE_KEYS = {"mrid", "designation", "mrname", "emphq", "empCode", "smzone"};

    private EditText positionCodeEdt;
    private EditText passwordEdt;
    private SharedPreferences sharedpreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedpreferences = getSharedPreferences("aspira_credentials", Context.MODE_PRIVATE);
        // Returning here skips setContentView, so the field views stay null and onClick is never
        // wired on this path.
        if (!sharedpreferences.getString("mrid", "").isEmpty()) {
            openMain();
            return;
        }
        setContentView(R.layout.activity_login);
        positionCodeEdt = (EditText) findViewById(R.id.login_positioncode);
        passwordEdt = (EditText) findViewById(R.id.login_password);
        Button loginBtn = (Button) findViewById(R.id.login_btn);
        loginBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The position code is trimmed but the password is not, so spaces in the password are sent
        // as typed.
        String positionCode = positionCodeEdt.getText().toString().trim();
        String password = passwordEdt.getText().toString();
        if (Utils.isEmpty(positionCode)) {
            Utils.showToastMessage(this, "Please enter position code");
        } else if (Utils.isEmpty(password)) {
            Utils.showToastMessage(this, "Please enter password");
        } else if (!Utils.checkInternetConnection(this)) {
            Utils.showToastMessage(this, "No Internet Connection");
        } else {
            Utils.hideKeyBoard(this);
            Map<String, String> params = new HashMap<>();
            params.put("request", "login");
            params.put("positioncode", positionCode);
            params.put("password", password);
            Utils.showLoadingDialog(this, "Please wait...", false);
            // LOGIN_CODE comes back as CALL_IDENTIFIER; this activity makes only one call, so the
            // handlers do not check it.
            ServerResponse.serviceRequest(this, LOGIN_URL, params, "login", this, LOGIN_CODE);
        }
    }

    @Override
    public void SuccessResponse(String response, int CALL_IDENTIFIER) {
        Utils.hideLoadingDialog(this);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // "success" in any letter case counts as a valid login.
            if (jsonObject.getString("responseCode").equalsIgnoreCase("success")) {
                SharedPreferences.Editor editor = sharedpreferences.edit();
                for (String key : PROFILE_KEYS) {
                    editor.putString(key, jsonObject.optString(key));
                }
                // apply writes to disk in the background, but the in-memory values are updated at
                // once, so the next screen can already read them.
                editor.apply();
                openMain();
            } else {
                Utils.showToastMessage(this, "Invalid position code or password");
            }
        } catch (JSONException e) {
            Utils.showToastMessage(this, "Sorry try again");
        }
    }

    @Override
    public void ErrorResponse(VolleyError error, int CALL_IDENTIFIER) {
        Utils.hideLoadingDialog(this);
        Utils.showToastMessage(this, "Unable to serve you");
    }

    private void openMain() {
        // Finishing removes login from the back stack, so Back from the main screen does not
        // return here.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
