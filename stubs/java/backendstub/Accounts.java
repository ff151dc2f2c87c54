// Backend stand-in (test support, not app code): login.php.
package backendstub;

import org.json.JSONObject;

public class Accounts {

    static void register() {
        BackendStub.route("login.php", "login", form -> {
            JSONObject e = Store.employee(form.get("positioncode"));
            if (e == null || !e.optString("password").equals(form.get("password"))) {
                return BackendStub.reply("wrongpassword");
            }
            return BackendStub.reply("success")
                    .put("mrid", e.optString("positioncode"))
                    .put("designation", e.optString("designation"))
                    .put("mrname", e.optString("name"))
                    .put("emphq", e.optString("hq"))
                    .put("empCode", e.optString("empcode"))
                    .put("smzone", e.optString("zone"));
        });
    }
}
