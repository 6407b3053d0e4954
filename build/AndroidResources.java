/*
 * Unpacks the AARs named in aars.txt, then runs aapt once over the app's resources and every AAR
 * resource folder. One pass over the list puts each AAR whole into a numbered folder under aars,
 * extracts its jars again into the shared classes folder, and adds one -S and one package name to
 * the aapt command for each AAR that has resources. aapt runs only after the loop, so every res
 * folder it names is already on disk.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step, run by exec-maven-plugin in generate-sources with the target folder as argument.
 * Maven puts no AAR on a class path, so each AAR listed in target/aars.txt is unpacked: its
 * classes.jar and libs/*.jar into target/classes, its res/ aside. Then Debian's aapt makes R.java
 * (target/generated-sources/r) and the resource APK that Robolectric loads (target/resources.ap_).
 */
public class AndroidResources {

    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]);
        Path classes = target.resolve("classes");
        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(classes);
        Files.createDirectories(rDir);
        // -f overwrites earlier outputs, -m creates the package folders under the -J directory,
        // and --auto-add-overlay lets resources that exist only in the AAR folders added later be
        // included.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"));
        List<String> packages = new ArrayList<>();
        // Entries are joined by the platform path separator; trim drops a trailing newline so the
        // last entry still ends with .aar.
        String list = new String(Files.readAllBytes(target.resolve("aars.txt")), "UTF-8").trim();
        int n = 0;
        for (String aar : list.split(File.pathSeparator)) {
            if (!aar.endsWith(".aar")) {
                continue;
            }
            Path dir = target.resolve("aars/" + n++);
            unzip(Files.newInputStream(Paths.get(aar)), dir, false);
            for (File jar : jarsOf(dir)) {
                unzip(Files.newInputStream(jar.toPath()), classes, true);
            }
            File res = dir.resolve("res").toFile();
            String[] resDirs = res.list();
            // list() is null when there is no res folder; then, as for an empty one, no -S and no
            // package are added.
            if (resDirs != null && resDirs.length > 0) {
                String manifest = new String(Files.readAllBytes(dir.resolve("AndroidManifest.xml")), "UTF-8");
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                m.find();
                cmd.add("-S");
                cmd.add(res.getPath());
                packages.add(m.group(1));
            }
        }
        cmd.addAll(Arrays.asList("-I", "/usr/share/android-framework-res/framework-res.apk",
                "-J", rDir.toString(), "-F", target.resolve("resources.ap_").toString()));
        // Names are joined with ':', e.g. a.b and c.d give a.b:c.d, and aapt writes an R class
        // with the app's ids for each of them.
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", packages));
        }
        int exit = new ProcessBuilder(cmd).inheritIO().start().waitFor();
        if (exit != 0) {
            throw new IllegalStateException("aapt failed: " + exit);
        }
        // The project keeps its own Manifest.java for the permission that the manifest declares.
        Files.deleteIfExists(rDir.resolve("com/daldaria/toutiao/Manifest.java"));
    }

    private static List<File> jarsOf(Path dir) {
        List<File> jars = new ArrayList<>();
        File classesJar = dir.resolve("classes.jar").toFile();
        if (classesJar.exists()) {
            jars.add(classesJar);
        }
        File[] libs = dir.resolve("libs").toFile().listFiles();
        if (libs != null) {
            for (File lib : libs) {
                if (lib.getName().endsWith(".jar")) {
                    jars.add(lib);
                }
            }
        }
        return jars;
    }

    private static void unzip(InputStream in, Path dest, boolean skipMetaInf) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Jar META-INF entries are kept out of classes, where every jar's copy would land
                // on the same paths.
                if (entry.isDirectory() || (skipMetaInf && entry.getName().startsWith("META-INF/"))) {
                    continue;
                }
                Path out = dest.resolve(entry.getName());
                Files.createDirectories(out.getParent());
                // Files.copy stops at the end of the current entry, so the same stream moves on to
                // the next one.
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
