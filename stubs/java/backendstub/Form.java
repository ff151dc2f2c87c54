// Backend stand-in (test support, not app code): one posted form, its fields in the order sent.
package backendstub;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class Form {
    public final String script;
    public final long time = System.currentTimeMillis();
    public final List<String[]> fields = new ArrayList<>();

    public Form(String script, String body) throws UnsupportedEncodingException {
        this.script = script;
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            fields.add(new String[]{key, value});
        }
    }

    /** The first value posted under the name, or "" when none. */
    public String get(String name) {
        for (String[] f : fields) if (f[0].equals(name)) return f[1];
        return "";
    }

    public List<String> getAll(String name) {
        List<String> all = new ArrayList<>();
        for (String[] f : fields) if (f[0].equals(name)) all.add(f[1]);
        return all;
    }

    public double number(String name) {
        return parse(get(name));
    }

    /** A number as text, 0 when it is none. */
    public static double parse(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The SKU lines as {name, qty}: repeated skuname[] / skuqty[] paired by order, then every
     * skuname[i] / skuqty[i] sent, in index order whatever the gaps ("" for a half not sent).
     */
    public List<String[]> skus() {
        List<String> names = getAll("skuname[]"), qtys = getAll("skuqty[]");
        TreeSet<Integer> indices = new TreeSet<>();
        for (String[] f : fields) if (f[0].matches("sku(name|qty)\\[\\d+]")) indices.add(Integer.parseInt(f[0].replaceAll("\\D", "")));
        for (int i : indices) {
            names.add(get("skuname[" + i + "]"));
            qtys.add(get("skuqty[" + i + "]"));
        }
        List<String[]> lines = new ArrayList<>();
        for (int i = 0; i < names.size() && i < qtys.size(); i++) lines.add(new String[]{names.get(i), qtys.get(i)});
        return lines;
    }
}
