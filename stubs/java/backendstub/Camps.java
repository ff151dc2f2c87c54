// Backend stand-in (test support, not app code): the officer's camps and doctors.
// update_doctor_rxga.php: the camp activities and each (officer, activity) doctor list: list, add,
// inactivate, submit; update_doctor_myactivity.php: the same for brand days (capped at 10);
// myactivities2.php get_activities; health_question.php getdoctors and Sbo_doctor_report and
// health_question_new.php Sbo_doctor_report: the camp reports, computed from what the screening
// requests (Screening) stored. Lists start from seed-camps.json; changes go in Store tables.
package backendstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class Camps {
    /** Records of add_doctor / add_activity_doctor, each with the new doctor's "Id" added. */
    public static final String ADDED = "activity_doctor_added";
    /** Records of the inactivate calls (request get_doctors): positioncode, Activity_Id, doctor_id. */
    public static final String INACTIVE = "activity_doctor_inactive";
    /** Records of the submit calls: positioncode, activity_id. */
    public static final String SUBMITTED = "activity_doctors_submitted";
    static final int BRAND_DAY_MAX = 10;

    static void register() {
        BackendStub.route("update_doctor_rxga.php", "get_activities", form -> BackendStub.reply("success")
                .put("activities", activities("camp_activities")).put("brands", brands()));
        BackendStub.route("update_doctor_rxga.php", "get_doctors_activity", form -> {
            String pc = form.get("positioncode"), act = form.get("activityid");
            return BackendStub.reply("success").put("should_show_update_doctors_rxga", submitted(pc, act) ? 1 : 0)
                    .put("doctors", new JSONArray(activeDoctors(pc, act)));
        });
        BackendStub.route("myactivities2.php", "get_activities", form -> BackendStub.reply("success")
                .put("activities", activities("brandday_activities")).put("MedicineNames", brands()));
        for (String script : new String[]{"update_doctor_rxga.php", "update_doctor_myactivity.php"}) {
            BackendStub.route(script, "get_doctors", Camps::inactivate);
        }
        BackendStub.route("update_doctor_rxga.php", "add_doctor", form -> add(form, maxDoctors(form.get("Activity_Id"))));
        BackendStub.route("update_doctor_myactivity.php", "add_activity_doctor", form -> add(form, BRAND_DAY_MAX));
        BackendStub.route("update_doctor_rxga.php", "activity_doctors_submitted_rxga", Camps::submit);
        BackendStub.route("update_doctor_myactivity.php", "activity_doctors_submitted", Camps::submit);
        BackendStub.route("health_question.php", "getdoctors", form -> BackendStub.reply("success")
                .put("doctors", new JSONArray(employeeDoctors(form.get("positioncode")))).put("MedicineNames", brands()));
        BackendStub.route("health_question.php", "Sbo_doctor_report", Camps::visits);
        BackendStub.route("health_question_new.php", "Sbo_doctor_report", Camps::campReport);
    }

    static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    static String day(long time) {
        return DAY.format(new Date(time));
    }

    /** A doctor's planned visits by its seeded Monthly_Bimonthly: Monthly 1, Bimonthly 2; 2 for a doctor with none. */
    static int plannedVisits(String id) {
        JSONObject d = Reports.doctor(id);
        return d != null && d.optString("Monthly_Bimonthly").equalsIgnoreCase("Monthly") ? 1 : 2;
    }

    /** The screening's type as the app names it: RCAT is AR. */
    static String type(Form screening) {
        String request = screening.get("request");
        return request.equalsIgnoreCase("RCAT") ? "AR" : request.equalsIgnoreCase("ASTHAMA") ? "Asthma" : "COPD";
    }

    /** Sum of a value field over the records of an employee's doctor that pass the filter. */
    static double sum(String table, String field, String pc, String doctor, java.util.function.Predicate<Form> filter) {
        double total = 0;
        for (Form f : Store.table(table)) {
            if (f.get("positioncode").equalsIgnoreCase(pc) && f.get("drid").equalsIgnoreCase(doctor) && filter.test(f)) total += f.number(field);
        }
        return total;
    }

    /** health_question.php: one row per doctor, day and type of the officer's screenings. */
    static JSONObject visits(Form form) throws Exception {
        String pc = form.get("positioncode");
        String start = "";
        for (JSONObject c : Store.section("camp_starts")) if (c.optString("positioncode").equalsIgnoreCase(pc)) start = c.optString("date");
        Map<String, List<Form>> groups = new LinkedHashMap<>();
        for (Form s : Store.table("screenings")) {
            if (!s.get("mrId").equalsIgnoreCase(pc)) continue;
            String key = s.get("doctorId") + "|" + day(s.time) + "|" + type(s);
            if (!groups.containsKey(key)) groups.put(key, new ArrayList<Form>());
            groups.get(key).add(s);
        }
        if (groups.isEmpty()) return BackendStub.reply("nodata").put("date", start);
        JSONObject e = Store.employee(pc);
        JSONArray rows = new JSONArray();
        for (List<Form> group : groups.values()) {
            final Form first = group.get(0);
            final String day = day(first.time), type = type(first);
            JSONObject doctor = doctor(first.get("doctorId"));
            rows.put(new JSONObject().put("Emp_Name", e.optString("name")).put("Position_Code", pc)
                    .put("Emp_Designation", e.optString("designation"))
                    .put("Doctor_name", doctor == null ? first.get("doctorId") : doctor.getString("Doctor_Name"))
                    .put("Reg_Date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(first.time)))
                    .put("patient_screen", String.valueOf(group.size())).put("type", type)
                    .put("Rx_POB", String.valueOf(sum("rx", "rxvalue", pc, first.get("doctorId"),
                            f -> f.get("type").equalsIgnoreCase(type) && rxDay(f).equals(day))))
                    .put("print_pob", String.valueOf(sum("clinic_pob", "pobvalue", pc, first.get("doctorId"),
                            f -> f.get("type").equalsIgnoreCase(type) && day(f.time).equals(day)))));
        }
        return BackendStub.reply("success").put("date", start).put("manger_visits", rows);
    }

    /** The day of an Rx value: its dd-MM-yyyy "date", else when it arrived. */
    static String rxDay(Form rx) {
        try {
            return DAY.format(new SimpleDateFormat("d-M-yyyy", Locale.ENGLISH).parse(rx.get("date")));
        } catch (Exception e) {
            return day(rx.time);
        }
    }

    /**
     * health_question_new.php: the officer's active doctors of the activity, and per doctor within
     * the dates: planned visits (plannedVisits), visits done (days with screenings), screenings and POB.
     */
    static JSONObject campReport(Form form) throws Exception {
        final String pc = form.get("positioncode"), activity = form.get("activity_id");
        SimpleDateFormat in = new SimpleDateFormat("d-M-yyyy", Locale.ENGLISH);
        final long from = in.parse(form.get("from_date")).getTime();
        final long to = in.parse(form.get("to_date")).getTime() + 24L * 3600 * 1000;
        java.util.function.Predicate<Form> inRange = f -> f.time >= from && f.time < to && f.get("activity_id").equals(activity);
        JSONArray doctors = new JSONArray(), rows = new JSONArray();
        for (JSONObject d : activeDoctors(pc, activity)) {
            String id = d.getString("Id");
            doctors.put(new JSONObject().put("Id", id).put("Doctor_Name", d.getString("Doctor_Name")));
            Set<String> days = new HashSet<>();
            int screened = 0;
            for (Form s : Store.table("screenings")) {
                if (s.get("mrId").equalsIgnoreCase(pc) && s.get("doctorId").equalsIgnoreCase(id) && inRange.test(s)) {
                    screened++;
                    days.add(day(s.time));
                }
            }
            String pob = String.valueOf(sum("clinic_pob", "pobvalue", pc, id, inRange));
            rows.put(new JSONObject().put("Id", id).put("doctorId", id).put("visits", String.valueOf(plannedVisits(id))).put("due", String.valueOf(days.size()))
                    .put("patient_screen", String.valueOf(screened)).put("print_pob", pob).put("print_pobb", pob));
        }
        return BackendStub.reply("success").put("doctor", doctors).put("manger_visits", rows);
    }

    static JSONArray activities(String section) throws Exception {
        JSONArray array = new JSONArray();
        for (JSONObject a : Store.section(section)) {
            JSONObject o = new JSONObject().put("Id", a.getString("Id")).put("Activity_Name", a.getString("Activity_Name"));
            if (a.has("max_doctor")) o.put("max_doctor", a.getString("max_doctor"));
            array.put(o);
        }
        return array;
    }

    static JSONArray brands() throws Exception {
        JSONArray array = new JSONArray();
        for (JSONObject b : Store.brands) array.put(new JSONObject().put("Brand_Name", b.getString("Brand_Name")).put("PTS", b.getString("PTS")));
        return array;
    }

    /** A camp activity's max_doctor; any other activity (a brand day) takes the brand-day cap. */
    static int maxDoctors(String activity) {
        for (JSONObject a : Store.section("camp_activities")) {
            if (a.optString("Id").equals(activity)) return Integer.parseInt(a.optString("max_doctor"));
        }
        return BRAND_DAY_MAX;
    }

    static JSONObject doctor(String id, String name, String speciality, String town) throws Exception {
        return new JSONObject().put("Id", id).put("Doctor_Name", name).put("Speciality", speciality).put("Town", town);
    }

    /** A seeded doctor or one an officer added, by Id; null when unknown. */
    public static JSONObject doctor(String id) throws Exception {
        for (JSONObject d : Store.doctors) {
            if (d.optString("Id").equalsIgnoreCase(id)) return doctor(d.optString("Id"), d.optString("Doctor_Name"), d.optString("Speciality"), d.optString("Town"));
        }
        for (Form f : Store.table(ADDED)) {
            if (f.get("Id").equalsIgnoreCase(id)) return doctor(f.get("Id"), f.get("doctorName"), f.get("Speciality"), f.get("Town"));
        }
        return null;
    }

    /** The officer's own doctors: those seeded for them and those they added to any list. */
    public static List<JSONObject> employeeDoctors(String pc) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject d : Store.doctors) if (d.optString("owner").equalsIgnoreCase(pc)) list.add(doctor(d.optString("Id")));
        for (Form f : Store.table(ADDED)) if (f.get("positioncode").equalsIgnoreCase(pc)) list.add(doctor(f.get("Id")));
        return list;
    }

    /** The active doctors of an officer's list for an activity, in the order they joined it. */
    public static List<JSONObject> activeDoctors(String pc, String activity) throws Exception {
        List<String> ids = new ArrayList<>();
        for (JSONObject l : Store.section("activity_doctors")) {
            if (l.optString("positioncode").equalsIgnoreCase(pc) && l.optString("activity").equals(activity)) ids.add(l.optString("doctor"));
        }
        for (Form f : Store.table(ADDED)) {
            if (f.get("positioncode").equalsIgnoreCase(pc) && f.get("Activity_Id").equals(activity)) ids.add(f.get("Id"));
        }
        for (Form f : Store.table(INACTIVE)) {
            if (f.get("positioncode").equalsIgnoreCase(pc) && f.get("Activity_Id").equals(activity)) ids.remove(f.get("doctor_id"));
        }
        List<JSONObject> list = new ArrayList<>();
        for (String id : ids) list.add(doctor(id));
        return list;
    }

    /** 1 once the officer submitted the activity's list (seeded or sent). */
    public static boolean submitted(String pc, String activity) {
        for (JSONObject s : Store.section("submitted_doctor_lists")) {
            if (s.optString("positioncode").equalsIgnoreCase(pc) && s.optString("activity").equals(activity)) return true;
        }
        for (Form f : Store.table(SUBMITTED)) {
            if (f.get("positioncode").equalsIgnoreCase(pc) && f.get("activity_id").equals(activity)) return true;
        }
        return false;
    }

    static JSONObject list(String pc, String activity) throws Exception {
        List<JSONObject> doctors = activeDoctors(pc, activity);
        if (doctors.isEmpty()) return BackendStub.reply("nodata").put("doctors", new JSONArray());
        return BackendStub.reply("success").put("doctors", new JSONArray(doctors));
    }

    static JSONObject inactivate(Form form) throws Exception {
        Store.table(INACTIVE).add(form);
        return list(form.get("positioncode"), form.get("Activity_Id"));
    }

    static JSONObject add(Form form, int max) throws Exception {
        String pc = form.get("positioncode"), activity = form.get("Activity_Id");
        if (submitted(pc, activity)) {
            return BackendStub.reply("failed").put("message", "Doctors already submitted for this activity");
        }
        if (activeDoctors(pc, activity).size() >= max) {
            return BackendStub.reply("failed").put("message", "Only " + max + " doctors can be added");
        }
        form.fields.add(new String[]{"Id", "N" + (Store.table(ADDED).size() + 1)});
        Store.table(ADDED).add(form);
        return list(pc, activity);
    }

    static JSONObject submit(Form form) throws Exception {
        if (activeDoctors(form.get("positioncode"), form.get("activity_id")).isEmpty()) {
            return BackendStub.reply("failed");
        }
        Store.table(SUBMITTED).add(form);
        return BackendStub.reply("success");
    }
}
