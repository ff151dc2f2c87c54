// Backend stand-in (test support, not app code): rcpa_rsm.php (the doctors and SKUs of the RCPA
// form, and the RCPA records it saves) and rewards.php (coupons redeemed against each employee's
// points balance, and the list of those redemptions).
package backendstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Rewards {

    static void register() {
        BackendStub.route("rcpa_rsm.php", "getdoctors", form -> {
            List<String> team = Store.subtree(form.get("positioncode"));
            JSONArray doctors = new JSONArray();
            for (JSONObject d : Store.doctors) {
                if (!team.contains(d.optString("owner"))) continue;
                doctors.put(Camps.doctor(d.optString("Id"), d.optString("Doctor_Name"), d.optString("Speciality"), d.optString("Town")));
            }
            return BackendStub.reply("success").put("doctors", doctors).put("MedicineNames", Camps.brands());
        });
        BackendStub.route("rcpa_rsm.php", "saveactivity", form -> {
            if (Store.employee(form.get("positioncode")) == null) return BackendStub.reply("failed");
            Store.table("rcpa").add(form);
            return BackendStub.reply("success");
        });
        BackendStub.route("rewards.php", "redeemreward", form -> {
            JSONObject employee = Store.employee(form.get("positioncode"));
            if (employee == null) return BackendStub.reply("nopositioncode");
            double points = form.number("pointsused");
            if (points <= 0 || coupon(form.get("coupontype")) == null) return BackendStub.reply("failed");
            if (points > employee.optDouble("points", 0)) return BackendStub.reply("nopoints");
            employee.put("points", employee.optDouble("points", 0) - points);
            Store.table("redemptions").add(form);
            return BackendStub.reply("success");
        });
        BackendStub.route("rewards.php", "redemptions", form -> {
            String code = form.get("positioncode");
            if (Store.employee(code) == null) return BackendStub.reply("positionCodeNotAvailable");
            JSONArray rows = new JSONArray();
            for (Form r : Store.table("redemptions")) {
                if (!r.get("positioncode").equalsIgnoreCase(code)) continue;
                rows.put(new JSONObject().put("Red_Date", new SimpleDateFormat("yyyy-MM-dd").format(new Date(r.time)))
                        .put("Coupon_Name", coupon(r.get("coupontype"))).put("Coupon_Activation", "Pending")
                        .put("Redeemed", r.get("pointsused")).put("Coupon_Activated_Date", ""));
            }
            if (rows.length() == 0) return BackendStub.reply("nodatafound");
            return BackendStub.reply("success").put("redemptions", rows);
        });
    }

    /** The coupon's name by its type, or null for an unknown type. */
    private static String coupon(String type) {
        for (JSONObject c : Store.section("coupons")) if (c.optString("Id").equals(type)) return c.optString("Coupon_Name");
        return null;
    }
}
