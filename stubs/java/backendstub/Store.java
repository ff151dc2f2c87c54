// Backend stand-in (test support, not app code): the data the PHP backend would hold, seeded from
// seed.json, and every record the app sends, kept per table.
package backendstub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class Store {
    public static List<JSONObject> employees;
    public static List<JSONObject> doctors;
    public static List<JSONObject> brands;
    public static JSONObject seed;
    private static final Map<String, List<Form>> tables = new HashMap<>();

    /** Seed files of the app's areas, merged into seed.json's sections. */
    private static final String[] AREA_SEEDS = {"camps", "home", "rewards"};

    public static synchronized void reset() {
        try {
            seed = read("/seed.json");
            for (String area : AREA_SEEDS) {
                JSONObject extra = read("/seed-" + area + ".json");
                for (java.util.Iterator<String> keys = extra.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    JSONArray values = extra.getJSONArray(key);
                    if (!seed.has(key)) seed.put(key, new JSONArray());
                    for (int i = 0; i < values.length(); i++) seed.getJSONArray(key).put(values.get(i));
                }
            }
            employees = list(seed.getJSONArray("employees"));
            doctors = list(seed.getJSONArray("doctors"));
            brands = list(seed.getJSONArray("brands"));
            tables.clear();
        } catch (Exception e) {
            throw new IllegalStateException("seed.json", e);
        }
    }

    private static JSONObject read(String resource) throws Exception {
        try (InputStream in = Store.class.getResourceAsStream(resource)) {
            return in == null ? null : new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /** A seed section as a list, e.g. section("activities"). */
    public static List<JSONObject> section(String name) {
        return list(seed.optJSONArray(name) == null ? new JSONArray() : seed.optJSONArray(name));
    }

    public static List<JSONObject> list(JSONArray array) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.optJSONObject(i));
        return list;
    }

    public static synchronized List<Form> table(String name) {
        List<Form> table = tables.get(name);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(name, table);
        }
        return table;
    }

    public static JSONObject employee(String positionCode) {
        for (JSONObject e : employees) if (e.optString("positioncode").equalsIgnoreCase(positionCode)) return e;
        return null;
    }

    /** The direct reports of a position code. */
    public static List<JSONObject> reports(String positionCode) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject e : employees) if (e.optString("manager").equalsIgnoreCase(positionCode)) list.add(e);
        return list;
    }

    /** The position code and everyone under it. */
    public static List<String> subtree(String positionCode) {
        List<String> codes = new ArrayList<>();
        codes.add(positionCode);
        for (JSONObject e : reports(positionCode)) codes.addAll(subtree(e.optString("positioncode")));
        return codes;
    }
}
