/*
 * Builds a public.xml that pins each resource named in a generated R.java to the id R.java gives
 * it. main first reads R.java into a map from resource type to field names and int values, keeping
 * declaration order. It then walks the res dirs to collect a sorted set of keys for what they
 * define. Finally it writes one public entry per R field that resourceName can match, and it
 * always declares and publishes id fields. Arguments come in order: R.java path, output path, then
 * the res dirs.
 */
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes res/values/public.xml for aapt, so that every resource lands at the id that the app's own R.java gives it.
 * Usage: java PublicXml.java R.java out/public.xml resDir...
 * Only resources that some res dir defines get a public entry (aapt refuses the others); every id of R.java is
 * declared too, since the code looks them up.
 */
public class PublicXml {
    public static void main(String[] args) throws Exception {
        String r = new String(Files.readAllBytes(new File(args[0]).toPath()), StandardCharsets.UTF_8);
        Map<String, Map<String, Integer>> ids = new LinkedHashMap<>();
        // Each match is one nested class of R. The body group ends at the first closing brace.
        // styleable is skipped because it holds attribute index arrays rather than resource ids.
        Matcher type = Pattern.compile("static final class (\\w+) \\{([^}]*)\\}").matcher(r);
        while (type.find()) {
            if (type.group(1).equals("styleable")) continue;
            Map<String, Integer> names = new LinkedHashMap<>();
            // Values may be negative. For example, int app_name = 2131165184; stores app_name
            // mapped to 2131165184.
            Matcher field = Pattern.compile("int (\\w+) = (-?\\d+);").matcher(type.group(2));
            while (field.find()) names.put(field.group(1), Integer.parseInt(field.group(2)));
            ids.put(type.group(1), names);
        }
        // Keys take two forms: type/name for file resources, and type/field=resName for values
        // entries, where field is the name with dots turned into underscores, as R spells it.
        // Sorting lets resourceName find the second form by prefix.
        TreeSet<String> defined = new TreeSet<>();
        // Captures the attributes of a value element's opening tag. The lookahead stops
        // <string-array from counting as <string.
        Pattern value = Pattern.compile("<(string|color|dimen|style|attr|integer|drawable|bool|item)(?=[\\s>/])([^>]*)>");
        // Names that contain a colon are never captured, so they are never defined here.
        Pattern name = Pattern.compile("\\bname=\"([^\":]+)\"");
        Pattern itemType = Pattern.compile("\\btype=\"(\\w+)\"");
        for (int i = 2; i < args.length; i++) {
            File[] dirs = new File(args[i]).listFiles();
            if (dirs == null) continue;
            for (File dir : dirs) {
                // Qualifiers are dropped, so drawable-hdpi counts as drawable and values-zh counts
                // as values.
                String kind = dir.getName().split("-")[0];
                File[] files = dir.listFiles();
                if (files == null) continue;
                for (File f : files) {
                    if (!kind.equals("values")) {
                        // The extension is stripped, and a nine-patch also loses .9, so
                        // ic_bg.9.png becomes drawable/ic_bg.
                        defined.add(kind + "/" + f.getName().replaceAll("(\\.9)?\\.\\w+$", ""));
                        continue;
                    }
                    Matcher m = value.matcher(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
                    while (m.find()) {
                        Matcher n = name.matcher(m.group(2));
                        if (!n.find()) continue;
                        String t = m.group(1);
                        // An <item> takes its type from its type attribute. An item without one is
                        // ignored.
                        if (t.equals("item")) {
                            Matcher it = itemType.matcher(m.group(2));
                            if (!it.find()) continue;
                            t = it.group(1);
                        }
                        // For example, <style name="Crop.ActionButton"> adds
                        // style/Crop_ActionButton=Crop.ActionButton.
                        defined.add(t + "/" + n.group(1).replace('.', '_') + "=" + n.group(1));
                    }
                }
            }
        }
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (Map.Entry<String, Map<String, Integer>> t : ids.entrySet()) {
            for (Map.Entry<String, Integer> e : t.getValue().entrySet()) {
                String resName = resourceName(defined, t.getKey(), e.getKey());
                // Ids need no definition. Each one is declared as an item and then made public
                // under its own field name.
                if (t.getKey().equals("id")) {
                    out.append("    <item type=\"id\" name=\"").append(e.getKey()).append("\"/>\n");
                    resName = e.getKey();
                }
                if (resName == null) continue;
                // The int is written as unsigned hex.
                out.append("    <public type=\"").append(t.getKey()).append("\" name=\"").append(resName)
                        .append("\" id=\"0x").append(Integer.toHexString(e.getValue())).append("\"/>\n");
            }
        }
        out.append("</resources>\n");
        Files.write(new File(args[1]).toPath(), out.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The name as res defines it (a style Crop.ActionButton is R's Crop_ActionButton), or null when none does. */
    private static String resourceName(TreeSet<String> defined, String type, String field) {
        // A file-based key matches the field name directly.
        if (defined.contains(type + "/" + field)) return field;
        String prefix = type + "/" + field + "=";
        // Keys that start with the prefix sort straight after it, so the ceiling is this field's
        // entry if one exists. The '=' in the prefix keeps Crop_ActionButton_X from matching
        // Crop_ActionButton.
        String found = defined.ceiling(prefix);
        return found != null && found.startsWith(prefix) ? found.substring(prefix.length()) : null;
    }
}
