// Build step run by pom.xml before compiling (java build/Prep.java <build dir> <manifest> [skipped sources]).
// Links src/main/java and stubs/java (less the skipped files) into <build dir>/src, unpacks the AARs' classes
// into classes/ (test-only AARs into test-classes/), rewrites the AARs' res/ for aapt v1, pins the ids of the
// committed R.java in a generated public.xml, runs aapt, writes one R class per AAR package from its R.txt with
// the final ids, and writes Robolectric's test_config.properties.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * The steps in main run in a fixed order: sources are linked before the library R classes are
 * written into the same src tree, and AARs are unpacked before aapt so that their res dirs can be
 * passed to it.
 */
public class Prep {
    /**
     * This is the app's own package. publicXml builds the committed R.java path from it, the
     * library R loop skips it, and it is written as the custom package in the test config.
     */
    static final String APP = "com.zenneza.avatarmaker.emojipuzzle";
    /**
     * Build dir, set first thing in main. lines() resolves its list files against it, so it must
     * be set before any lines() call.
     */
    static Path out;

    public static void main(String[] a) throws Exception {
        out = Paths.get(a[0]).toAbsolutePath();
        Path manifest = Paths.get(a[1]).toAbsolutePath(), src = out.resolve("src"), res = Paths.get("src/main/res");
        // Names are split on runs of spaces or commas after trimming. An empty argument splits to
        // one empty string, which the next line removes. Names must match paths relative to the
        // working dir, e.g. src/main/java/a/B.java.
        Set<String> skip = new HashSet<>(Arrays.asList(a.length > 2 ? a[2].trim().split("[\\s,]+") : new String[0]));
        skip.remove("");
        // Files.walk does not follow links, so wiping the old tree deletes only the links, not the
        // linked sources. It also drops links for files skipped or removed since the last run.
        del(src);
        for (String root : new String[] {"src/main/java", "stubs/java"}) {
            Path r = Paths.get(root);
            if (Files.isDirectory(r)) for (Path f : walk(r)) {
                String n = f.toString().replace('\\', '/');
                // && binds tighter than ||, so non-source files are passed over without touching
                // skip. skip.remove both tests and consumes a name, so any name left after the
                // loop matched no file.
                if (!n.endsWith(".java") && !n.endsWith(".kt") || skip.remove(n)) continue;
                Path l = src.resolve(r.relativize(f));
                Files.createDirectories(l.getParent());
                // The target is absolute so the link resolves from inside the build dir. A file at
                // the same relative path under both roots makes this throw, because the link
                // already exists.
                Files.createSymbolicLink(l, f.toAbsolutePath());
            }
        }
        if (!skip.isEmpty()) System.out.println("[Prep] skip.sources names missing files: " + skip);

        // Both lists hold AAR paths joined by the path separator. An AAR that appears only in
        // aars-all is test-only and contributes just its jars.
        List<String> main = lines("aars-main.txt"), resDirs = new ArrayList<>();
        Map<String, Set<String>> keys = new TreeMap<>(); // AAR package -> "type name" of its R.txt
        for (String aar : lines("aars-all.txt")) {
            boolean test = !main.contains(aar);
            Path dir = out.resolve("aar/" + Paths.get(aar).getFileName().toString().replace(".aar", ""));
            String pkg = null;
            try (ZipFile z = new ZipFile(aar)) {
                // res is extracted only when dir is absent, so an existing dir is reused as is;
                // jars are unpacked again on every run.
                boolean fresh = !Files.isDirectory(dir);
                // Resources go to dir.tmp and are moved into place at the end. A run stopped
                // midway therefore leaves dir absent, and the next run extracts again.
                Path tmp = Paths.get(dir + ".tmp");
                for (ZipEntry e : Collections.list(z.entries())) {
                    String n = e.getName();
                    // Jars are handled first so test AARs still get their classes; the next branch
                    // then ends processing for test AARs and directory entries.
                    if (n.equals("classes.jar") || n.matches("libs/[^/]+\\.jar"))
                        unjar(z.getInputStream(e), out.resolve(test ? "test-classes" : "classes"));
                    else if (test || e.isDirectory()) continue;
                    else if (n.equals("AndroidManifest.xml"))
                        pkg = find("package=\"([^\"]+)\"", new String(z.getInputStream(e).readAllBytes()));
                    else if (fresh && n.startsWith("res/")) {
                        byte[] b = z.getInputStream(e).readAllBytes();
                        // Only XML is rewritten, decoded as UTF-8; images and other binaries are
                        // copied byte for byte.
                        if (n.endsWith(".xml")) b = fix(n, new String(b, "UTF-8")).getBytes("UTF-8");
                        Path f = tmp.resolve(n);
                        Files.createDirectories(f.getParent());
                        Files.write(f, b);
                    }
                }
                ZipEntry rt = z.getEntry("R.txt");
                // Keys are kept only for main AARs that declared a package and ship an R.txt. They
                // later choose which of aapt's final ids go into that package's R.
                if (!test && pkg != null && rt != null)
                    for (String l : new String(z.getInputStream(rt).readAllBytes()).split("\n"))
                        if (!l.isBlank()) keys.computeIfAbsent(pkg, k -> new HashSet<>()).add(key(l));
                // An AAR without res never creates tmp, so an empty dir is made to mark it as
                // extracted.
                if (fresh && Files.isDirectory(tmp)) Files.move(tmp, dir);
                else if (fresh) Files.createDirectories(dir);
            }
            if (Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res").toString());
        }

        // By this point the sources are linked and the jars unpacked, so compilation still has
        // everything except resources.
        if (!Files.exists(manifest)) {
            System.out.println("[Prep] no " + manifest + ": aapt and library R classes skipped");
            return;
        }
        Path pub = out.resolve("public-res/values"), gen = out.resolve("r-gen");
        Files.createDirectories(pub);
        // public.xml sits in its own values dir because aapt takes res roots, and pub.getParent()
        // is passed as one.
        Files.writeString(pub.resolve("public.xml"), publicXml(res));
        // Cleared so R files from a previous run cannot survive next to this run's output.
        del(gen);
        Files.createDirectories(gen);
        // -m writes R.java under package dirs in gen, and --output-text-symbols writes R.txt there
        // too. --auto-add-overlay lets the later -S dirs add resources the app does not define.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "-M",
                manifest.toString(), "-I", "/usr/share/android-framework-res/framework-res.apk", "-J", gen.toString(),
                "-F", out.resolve("resources.ap_").toString(), "--output-text-symbols", gen.toString()));
        // Order matters: aapt gives the earlier -S precedence, so app resources win over
        // same-named AAR resources, and the AAR dirs follow in aars-all order.
        if (Files.isDirectory(res)) Collections.addAll(cmd, "-S", res.toString());
        Collections.addAll(cmd, "-S", pub.getParent().toString());
        for (String d : resDirs) Collections.addAll(cmd, "-S", d);
        if (Files.isDirectory(Paths.get("src/main/assets"))) Collections.addAll(cmd, "-A", "src/main/assets");
        if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) throw new Exception("aapt failed");
        del(gen.resolve(APP.replace('.', '/'))); // the committed R.java is the app's R

        Map<String, String> all = new HashMap<>();
        // Maps "type name" to the whole R.txt line carrying the final id; a repeated key keeps the
        // last line.
        for (String l : Files.readAllLines(gen.resolve("R.txt"))) all.put(key(l), l);
        for (Map.Entry<String, Set<String>> p : keys.entrySet()) {
            if (p.getKey().equals(APP)) continue;
            Map<String, StringBuilder> types = new TreeMap<>();
            // Sorted so the generated file is the same from run to run; keys that aapt did not
            // emit are dropped below.
            for (String k : new TreeSet<>(p.getValue())) {
                String l = all.get(k);
                if (l == null) continue;
                // The limit of 4 keeps a styleable array whole. "int[] styleable Foo { 0x7f010000,
                // 0x7f010001 }" gives int[], styleable, Foo and "{ 0x7f010000, 0x7f010001 }",
                // which becomes public static int[] Foo={ 0x7f010000, 0x7f010001 }; inside class
                // styleable.
                String[] t = l.split(" ", 4);
                types.computeIfAbsent(t[1], x -> new StringBuilder()).append("    public static ").append(t[0])
                        .append(' ').append(t[2]).append('=').append(t[3].trim()).append(";\n");
            }
            StringBuilder j = new StringBuilder("package " + p.getKey() + ";\npublic final class R {\n");
            types.forEach((t, b) -> j.append("  public static final class ").append(t).append(" {\n").append(b).append("  }\n"));
            // Written into the src tree so it compiles with the sources; src was wiped at the
            // start, so stale library R files are gone.
            Path f = src.resolve(p.getKey().replace('.', '/') + "/R.java");
            Files.createDirectories(f.getParent());
            Files.writeString(f, j.append("}\n"));
        }

        Path tc = out.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(tc.getParent());
        Files.writeString(tc, "android_merged_manifest=" + manifest + "\nandroid_resource_apk=" + out.resolve("resources.ap_")
                + "\nandroid_custom_package=" + APP + "\n");
    }

    // "int id foo 0x7f..." / "int[] styleable Foo { ... }" -> "id foo"
    static String key(String l) {
        // Single spaces split the line, so the type is token 1 and the name token 2, even for
        // int[] lines whose braces hold more tokens.
        String[] t = l.split(" ");
        return t[1] + " " + t[2];
    }

    // What aapt v1 rejects in newer AAR resources.
    static String fix(String name, String s) {
        // Outside values dirs every @id/ reference becomes @+id/, so an id that is only referenced
        // gets declared. @+id/ is left alone, since it does not contain @id/.
        if (!name.startsWith("res/values")) return s.replace("@id/", "@+id/");
        s = s.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        // This line and the next drop format from android: attr references, whether format comes
        // before or after name. For example, <attr format="color" name="android:textColor"/>
        // becomes <attr name="android:textColor"/>.
        s = s.replaceAll("<attr format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1");
        return s.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
    }

    // <public> for every resource src/main/res defines that R.java names (types but attr, anim, styleable).
    static String publicXml(Path res) throws IOException {
        Map<String, String> ids = new HashMap<>();
        String type = null;
        for (String l : Files.readAllLines(Paths.get("src/main/java/" + APP.replace('.', '/') + "/R.java"))) {
            // Only one match is taken per line: a class line sets the current type, and an int
            // line with a hex value adds "type name". int[] lines and decimal values such as
            // styleable indexes do not match.
            Matcher m = Pattern.compile("class (\\w+)|int (\\w+)\\s*=\\s*(0x\\w+)").matcher(l);
            if (!m.find()) continue;
            if (m.group(1) != null) type = m.group(1);
            else ids.put(type + " " + m.group(2), m.group(3));
        }
        Set<String> defined = new TreeSet<>();
        if (Files.isDirectory(res)) for (Path f : walk(res)) {
            // The type is the folder name before the first dash, and the name is the file name
            // before the first dot. drawable-hdpi/ic_a.9.png gives "drawable ic_a", and values-v21
            // counts as values.
            String dir = f.getParent().getFileName().toString().split("-")[0], n = f.getFileName().toString();
            String s = n.endsWith(".xml") ? Files.readString(f) : "";
            if (!dir.equals("values")) defined.add(dir + " " + n.substring(0, n.indexOf('.') < 0 ? n.length() : n.indexOf('.')));
            else {
                // The array tags are named explicitly because [a-z]+ stops at a dash. A tag name
                // not followed by whitespace, such as <resources>, is not matched.
                Matcher m = Pattern.compile("<(string-array|integer-array|[a-z]+)\\s([^>]*)>").matcher(s);
                while (m.find()) {
                    String t = m.group(1), nm = find("name=\"([^\"]+)\"", m.group(2)), it = find("type=\"([^\"]+)\"", m.group(2));
                    // An item takes its type attribute; an item without one gets null and is
                    // dropped below.
                    if (t.equals("item")) t = it;
                    else if (t.endsWith("-array")) t = "array";
                    if (t != null && nm != null && !Set.of("attr", "declare-styleable", "enum", "flag", "resources", "eat-comment").contains(t))
                        defined.add(t + " " + nm);
                }
            }
            Matcher m = Pattern.compile("@\\+id/(\\w+)").matcher(s);
            while (m.find()) defined.add("id " + m.group(1));
        }
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String d : defined) {
            String[] t = d.split(" ");
            // Dots become underscores as in R field names, so style Theme.App is looked up as
            // "style Theme_App".
            String id = ids.get(t[0] + " " + t[1].replace('.', '_'));
            if (id == null || Set.of("attr", "anim", "styleable").contains(t[0])) continue;
            if (t[0].equals("id")) b.append("  <item type=\"id\" name=\"").append(t[1]).append("\"/>\n");
            // Pins the resource to the committed id, so the committed R.java agrees with
            // resources.ap_.
            b.append("  <public type=\"").append(t[0]).append("\" name=\"").append(t[1]).append("\" id=\"").append(id).append("\"/>\n");
        }
        return b.append("</resources>\n").toString();
    }

    /**
     * Writes each entry under to, skipping directories and the jar manifest. REPLACE_EXISTING lets
     * a later jar overwrite an earlier jar's file of the same name. Files.copy reads the
     * ZipInputStream only to the end of the current entry.
     */
    static void unjar(InputStream in, Path to) throws IOException {
        ZipInputStream z = new ZipInputStream(in);
        for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
            Path f = to.resolve(e.getName());
            if (e.isDirectory() || e.getName().startsWith("META-INF/MANIFEST")) continue;
            Files.createDirectories(f.getParent());
            Files.copy(z, f, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static String find(String re, String s) {
        Matcher m = Pattern.compile(re).matcher(s);
        return m.find() ? m.group(1) : null;
    }

    static List<String> lines(String f) throws IOException {
        String s = Files.readString(out.resolve(f)).trim();
        // Split on the path separator (: on Unix, ; on Windows), so "a.aar:b.aar" gives [a.aar,
        // b.aar]. An empty or blank file gives an empty list.
        return s.isEmpty() ? List.of() : Arrays.asList(s.split(File.pathSeparator));
    }

    static List<Path> walk(Path p) throws IOException {
        try (Stream<Path> s = Files.walk(p)) {
            // Only regular files are kept, sorted so that linking and scanning happen in a stable
            // order.
            return s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
    }

    static void del(Path p) throws IOException {
        if (Files.exists(p, LinkOption.NOFOLLOW_LINKS))
            try (Stream<Path> s = Files.walk(p)) {
                // Reverse order puts children before their parents, so each directory is empty
                // when it is deleted.
                for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
            }
    }
}
