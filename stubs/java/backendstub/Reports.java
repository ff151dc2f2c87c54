// Backend stand-in (test support, not app code): the managers' reports. Each lists the direct
// reports of the position code posted, with figures summed over each member's subtree from what the
// officers' jobs stored (tables screenings, clinic_pob, rx, brand_days, retailer_pob, rcpa) and their
// doctor lists (Camps):
// health_question_new.php manger_super_report, myactivities2_manger_report.php,
// myactivities2_report.php, pobreport.php, my_team_rx_report.php; the two report mails
// (rxgacsv_report.php, csvreport.php) are logged in the table report_sends.
package backendstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Reports {
    static final String SENT = "report_sends";
    static final long DAY = 24 * 3600 * 1000L;

    static void register() {
        BackendStub.route("health_question_new.php", "manger_super_report", Reports::teamRxGa);
        BackendStub.route("rxgacsv_report.php", "get_pob_wise_report", Reports::send);
        BackendStub.route("csvreport.php", "branddays_report_send", Reports::send);
        for (String script : new String[]{"myactivities2_manger_report.php", "myactivities2_report.php"}) {
            BackendStub.route(script, "get_activities", form -> {
                JSONArray activities = new JSONArray();
                for (JSONObject a : Store.section("brandday_activities")) {
                    activities.put(new JSONObject().put("Id", a.optString("Id")).put("Activity_Name", a.optString("Activity_Name")));
                }
                return activities.length() == 0 ? BackendStub.reply("nodata") : BackendStub.reply("success").put("activities", activities);
            });
        }
        BackendStub.route("myactivities2_manger_report.php", "get_employees", form -> team(form, "empdetails", "nodata", (e, codes) ->
                e.put("count", String.valueOf(records("brand_days", codes, form.get("activityid"), range(form.get("fromdate"), form.get("todate"))).size()))));
        BackendStub.route("myactivities2_report.php", "get_doctors", Reports::brandDayDoctors);
        BackendStub.route("myactivities2_report.php", "get_pob_wise_report", Reports::brandDayPob);
        BackendStub.route("pobreport.php", "emppob", form -> team(form, "empdetails", "nodatafound", (e, codes) ->
                e.put("POB", sum("retailer_pob", "pobvalue", codes, null, month()))));
        BackendStub.route("my_team_rx_report.php", "get_employees", form -> team(form, "empdetails", "empty", (e, codes) ->
                e.put("count", String.valueOf(rxDoctors(codes).size()))));
        BackendStub.route("my_team_rx_report.php", "get_doctor_employees", form -> {
            JSONArray rows = new JSONArray();
            for (Map.Entry<String, String> d : rxDoctors(Collections.singletonList(form.get("positioncode"))).entrySet()) {
                JSONObject seeded = doctor(d.getKey());
                rows.put(new JSONObject().put("Position_Code", form.get("positioncode"))
                        .put("dr_code", seeded == null ? "" : seeded.optString("dr_code")).put("Doctor_Name", d.getValue()));
            }
            return rows.length() == 0 ? BackendStub.reply("nodata") : BackendStub.reply("success").put("empdetails", rows);
        });
    }

    interface Figures {
        void add(JSONObject row, List<String> subtree) throws Exception;
    }

    /** One row per direct report of the posted position code, with figures over its subtree. */
    static JSONObject team(Form form, String key, String none, Figures figures) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject e : Store.reports(form.get("positioncode"))) {
            JSONObject row = new JSONObject().put("Emp_Name", e.optString("name")).put("Position_Code", e.optString("positioncode"))
                    .put("Emp_Designation", e.optString("designation")).put("Emp_Hq", e.optString("hq"));
            figures.add(row, Store.subtree(e.optString("positioncode")));
            rows.put(row);
        }
        return rows.length() == 0 ? BackendStub.reply(none) : BackendStub.reply("success").put(key, rows);
    }

    /**
     * Camp figures for an activity between two dates: patients screened, clinic POB, Rx value, and
     * as in the officer's own camp report, the planned visits of each doctor of each officer's list
     * for the activity (visits) against the days each doctor had screenings (due).
     */
    static JSONObject teamRxGa(Form form) throws Exception {
        String activity = form.get("activity_id");
        long[] range = range(form.get("fromdateTxt"), form.get("todateTxt"));
        return team(form, "manger_visits", "nodata", (e, codes) -> {
            Set<String> visits = new HashSet<>();
            int screened = 0, plan = 0;
            for (Form f : records("screenings", codes, activity, range)) {
                screened++;
                visits.add(f.get("mrId").toUpperCase() + "/" + f.get("doctorId") + "/" + Camps.day(f.time));
            }
            for (String code : codes) for (JSONObject d : Camps.activeDoctors(code, activity)) plan += Camps.plannedVisits(d.optString("Id"));
            e.put("patient_screen", String.valueOf(screened)).put("visits", String.valueOf(plan)).put("due", String.valueOf(visits.size()))
                    .put("print_pob", sum("clinic_pob", "pobvalue", codes, activity, range))
                    .put("Rx_POB", sum("rx", "rxvalue", codes, activity, range));
        });
    }

    /** An officer's doctors with brand days between the dates (with their POB), and the others of the activity's list. */
    static JSONObject brandDayDoctors(Form form) throws Exception {
        String officer = form.get("positioncode"), activity = form.get("activityid");
        Map<String, JSONObject> done = new LinkedHashMap<>();
        for (Form f : records("brand_days", Collections.singletonList(officer), activity, range(form.get("fromdate"), form.get("todate")))) {
            JSONObject d = done.get(f.get("drid"));
            if (d == null) {
                JSONObject known = Camps.doctor(f.get("drid"));
                d = new JSONObject().put("Id", f.get("drid")).put("POB", 0.0)
                        .put("Doctor_Name", known == null ? f.get("drnameSpinner") : known.optString("Doctor_Name"))
                        .put("Town", known == null ? "" : known.optString("Town"));
                done.put(f.get("drid"), d);
            }
            d.put("POB", round(d.getDouble("POB") + f.number("pobvalue")));
        }
        if (done.isEmpty()) return BackendStub.reply("nodata");
        JSONArray pending = new JSONArray();
        for (JSONObject d : Camps.activeDoctors(officer, activity)) if (!done.containsKey(d.optString("Id"))) pending.put(d);
        for (JSONObject d : done.values()) d.put("POB", String.valueOf(d.getDouble("POB")));
        return BackendStub.reply("success").put("empdetails", new JSONArray(done.values())).put("dr_pending", pending);
    }

    /** The brand quantities of one doctor's brand-day records by the viewer's team between the dates. */
    static JSONObject brandDayPob(Form form) throws Exception {
        Map<String, Double> qty = new LinkedHashMap<>();
        for (Form f : records("brand_days", Store.subtree(form.get("positioncode")), null, range(form.get("fromdate"), form.get("todate")))) {
            if (!f.get("drid").equals(form.get("doctor_id"))) continue;
            for (String[] sku : f.skus()) {
                if (sku[0].isEmpty()) continue;
                Double old = qty.get(sku[0]);
                qty.put(sku[0], (old == null ? 0 : old) + Form.parse(sku[1]));
            }
        }
        JSONArray pobs = new JSONArray();
        for (Map.Entry<String, Double> q : qty.entrySet()) {
            double n = q.getValue();
            pobs.put(new JSONObject().put("Brand_Name", q.getKey()).put("Brand_Qty", n == Math.floor(n) ? String.valueOf((long) n) : String.valueOf(n)));
        }
        return pobs.length() == 0 ? BackendStub.reply("nodata") : BackendStub.reply("success").put("pobs", pobs);
    }

    /** Logs a report mail of a known employee. */
    static JSONObject send(Form form) throws Exception {
        if (Store.employee(form.get("positioncode")) == null) return BackendStub.reply("failed");
        Store.table(SENT).add(form);
        return BackendStub.reply("success");
    }

    /** The doctors the team recorded as Rxer in RCPA, by Id (or typed name), with their names. */
    static Map<String, String> rxDoctors(List<String> codes) throws Exception {
        Map<String, String> doctors = new LinkedHashMap<>();
        for (Form f : records("rcpa", codes, null, null)) {
            if (!f.get("priscribe").equalsIgnoreCase("Rxer")) continue;
            String id = f.get("drid").isEmpty() ? f.get("drname") : f.get("drid");
            JSONObject known = Camps.doctor(id);
            doctors.put(id, known == null ? f.get("drname") : known.optString("Doctor_Name"));
        }
        return doctors;
    }

    /** A seeded doctor, with its dr_code. */
    static JSONObject doctor(String id) {
        for (JSONObject d : Store.doctors) if (d.optString("Id").equalsIgnoreCase(id)) return d;
        return null;
    }

    /**
     * The records of a table sent by the given position codes (mrId in screenings), for the activity
     * (activity_id, or activityid in brand_days) when one is given, dated in the range when one is
     * given: by their "date" field when they have one, else by the time they arrived.
     */
    static List<Form> records(String table, List<String> codes, String activity, long[] range) {
        List<Form> list = new ArrayList<>();
        for (Form f : Store.table(table)) {
            String code = table.equals("screenings") ? f.get("mrId") : f.get("positioncode");
            String act = table.equals("brand_days") ? f.get("activityid") : f.get("activity_id");
            long time = f.get("date").isEmpty() ? f.time : day(f.get("date"));
            boolean member = false;
            for (String c : codes) member |= c.equalsIgnoreCase(code);
            if (member && (activity == null || activity.equals(act)) && (range == null || (time >= range[0] && time < range[1]))) list.add(f);
        }
        return list;
    }

    static String sum(String table, String field, List<String> codes, String activity, long[] range) {
        double total = 0;
        for (Form f : records(table, codes, activity, range)) total += f.number(field);
        return String.valueOf(round(total));
    }

    /** From the start of the first day to the end of the last, dates as d-M-yyyy or dd-MM-yyyy. */
    static long[] range(String from, String to) {
        return new long[]{day(from), day(to) + DAY};
    }

    static long[] month() {
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1, 0, 0, 0);
        long start = c.getTimeInMillis() / 1000 * 1000;
        c.add(Calendar.MONTH, 1);
        return new long[]{start, c.getTimeInMillis() / 1000 * 1000};
    }

    static long day(String date) {
        try {
            return new SimpleDateFormat("d-M-yyyy").parse(date).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
