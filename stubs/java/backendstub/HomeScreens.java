// Backend stand-in (test support, not app code): the requests of Home and the screens it opens:
// updatPassword.php, myinputsofmonth.php (and the inputs' pictures, served on port 8080),
// showreports.php, mypob.php, myactivities2.php get_doctors / saveactivity (brand days: the
// activities and doctor lists are those of Camps; seed-home.json names the ones that ask patients).
package backendstub;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

public class HomeScreens {
    /** Record tables besides the shared ones. */
    static final String FEEDBACK = "input_feedback";
    /** The tables whose SKU lines count in the competition ranking. */
    static final String[] SALES = {"retailer_pob", "brand_days", "clinic_pob", "rx", "rsm_activities"};

    static void register() throws Exception {
        BackendStub.route("updatPassword.php", "chgpwd", form -> {
            JSONObject e = Store.employee(form.get("positioncode"));
            String code;
            if (e == null) code = "sorry";
            else if (!e.optString("password").equals(form.get("oldpassword"))) code = "wrongoldpassword";
            else if (form.get("newpassword").equals(form.get("oldpassword"))) code = "oldandnewsame";
            else {
                e.put("password", form.get("newpassword"));
                code = "success";
            }
            return BackendStub.reply(code);
        });

        BackendStub.route("myinputsofmonth.php", "inputsofmonth", form ->
                BackendStub.reply("success").put("inputs", new JSONArray(Store.section("inputs_of_month"))));
        BackendStub.route("myinputsofmonth.php", "SaveFeedBack", form -> {
            if (input(form.get("Id")) == null || Store.employee(form.get("PositionCode")) == null) return BackendStub.reply("failed");
            Store.table(FEEDBACK).add(form);
            return BackendStub.reply("success");
        });
        serveMedia();

        BackendStub.route("showreports.php", "allbrands", form -> ranking(form.get("zone"), false));
        BackendStub.route("showreports.php", "ecbrands", form -> ranking(form.get("zone"), true));

        BackendStub.route("mypob.php", "pobbrands", form -> {
            JSONArray names = new JSONArray().put(new JSONObject().put("Brand_Name", "-Select SKU-").put("PTS", "0"));
            JSONArray brands = Camps.brands();
            for (int i = 0; i < brands.length(); i++) names.put(brands.get(i));
            return BackendStub.reply("success").put("MedicineNames", names);
        });
        BackendStub.route("mypob.php", "pobcount", form -> {
            int count = 0;
            double value = 0;
            String month = new SimpleDateFormat("MMMM yyyy").format(new Date());
            for (Form f : Store.table("retailer_pob")) {
                if (f.get("positioncode").equalsIgnoreCase(form.get("positioncode"))
                        && new SimpleDateFormat("MMMM yyyy").format(new Date(f.time)).equals(month)) {
                    count++;
                    value += f.number("pobvalue");
                }
            }
            return BackendStub.reply("success").put("month", month).put("pobcount", String.valueOf(count))
                    .put("pobvalue", String.valueOf(Math.round(value * 100) / 100.0));
        });
        BackendStub.route("mypob.php", "savpob", form -> {
            if (form.get("rname").isEmpty() || form.get("rstockist").isEmpty() || form.get("invoiceno").isEmpty()) return BackendStub.reply("failed");
            Store.table("retailer_pob").add(form);
            return BackendStub.reply("success");
        });

        BackendStub.route("myactivities2.php", "get_doctors", form -> {
            String activity = form.get("activityid");
            List<String> show = new ArrayList<>(), hide = new ArrayList<>();
            for (JSONObject a : Store.section("brandday_activities")) {
                boolean patients = false;
                for (JSONObject p : Store.section("brandday_patients")) patients |= p.optString("Id").equals(a.optString("Id"));
                (patients ? show : hide).add(a.optString("Id"));
            }
            boolean known = show.contains(activity) || hide.contains(activity);
            return BackendStub.reply("success")
                    .put("doctors", known ? new JSONArray(Camps.activeDoctors(form.get("positioncode"), activity)) : new JSONArray())
                    .put("specialities", known ? Store.seed.getJSONArray("specialities") : new JSONArray())
                    .put("pob_sh", new JSONObject().put("Show", String.join(",", show)).put("Hide", String.join(",", hide)))
                    .put("should_show_update_doctors", known && Camps.submitted(form.get("positioncode"), activity) ? 1 : 0);
        });
        BackendStub.route("myactivities2.php", "saveactivity", form -> {
            if (Store.employee(form.get("positioncode")) == null || form.get("date").isEmpty()) return BackendStub.reply("failed");
            Store.table("brand_days").add(form);
            return BackendStub.reply("success");
        });
    }

    static JSONObject input(String id) {
        for (JSONObject i : Store.section("inputs_of_month")) if (i.optString("Id").equals(id)) return i;
        return null;
    }

    /** Pictures of the inputs: /media/<Id>.png, a plain picture for each input the seed names. */
    private static void serveMedia() throws Exception {
        System.setProperty("java.awt.headless", "true");
        HttpServer media = HttpServer.create(new InetSocketAddress(InetAddress.getByName("service.example"), 8080), 0);
        media.createContext("/media/", exchange -> {
            String name = exchange.getRequestURI().getPath().replaceAll(".*/", "");
            JSONObject input = input(name.replace(".png", ""));
            byte[] bytes = new byte[0];
            if (input != null && input.optString("Url").endsWith("/" + name)) {
                BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < 64; x++) for (int y = 0; y < 48; y++) image.setRGB(x, y, Color.ORANGE.getRGB());
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                bytes = png.toByteArray();
                exchange.getResponseHeaders().set("Content-Type", "image/png");
            }
            exchange.sendResponseHeaders(bytes.length > 0 ? 200 : 404, bytes.length > 0 ? bytes.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        media.start();
    }

    /** The zone's top 5 SBOs, 3 SBMs and 1 RSM by the value of the SKU lines they and their team stored. */
    private static JSONObject ranking(String zone, boolean ecOnly) throws Exception {
        JSONObject reply = BackendStub.reply("success");
        String[][] places = {{"SBO", "sbo", "5"}, {"SBM", "sbm", "3"}, {"RSM", "rsm", "1"}};
        for (String[] place : places) {
            List<JSONObject> ranked = new ArrayList<>();
            for (JSONObject e : Store.employees) {
                if (!e.optString("designation").equals(place[0])) continue;
                if (!zone.equalsIgnoreCase("ALL") && !e.optString("zone").equalsIgnoreCase(zone)) continue;
                double value = 0;
                for (String code : Store.subtree(e.optString("positioncode"))) value += sales(code, ecOnly);
                ranked.add(new JSONObject().put("Emp_Name", e.optString("name")).put("Emp_Hq", e.optString("hq")).put("value", value));
            }
            ranked.sort((a, b) -> Double.compare(b.optDouble("value"), a.optDouble("value")));
            reply.put(place[1], new JSONArray(ranked.subList(0, Math.min(ranked.size(), Integer.parseInt(place[2])))));
        }
        return reply;
    }

    /** Σ qty × PTS over the SKU lines one employee stored. */
    private static double sales(String positionCode, boolean ecOnly) {
        double value = 0;
        for (String table : SALES) {
            for (Form f : Store.table(table)) {
                if (!f.get("positioncode").equalsIgnoreCase(positionCode)) continue;
                for (String[] sku : f.skus()) {
                    for (JSONObject b : Store.brands) {
                        if (b.optString("Brand_Name").equals(sku[0]) && (!ecOnly || b.optBoolean("ec"))) {
                            value += b.optDouble("PTS") * Form.parse(sku[1]);
                        }
                    }
                }
            }
        }
        return value;
    }
}
