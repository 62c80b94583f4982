/*
 * Each AAR in target/aars is unpacked, its jars are merged into target/classes, and its res folder
 * and manifest package are collected. AARs found only in target/test-aars feed target/test-classes
 * alone. The collected folders and packages then go to a single aapt call that writes R sources
 * and target/resources.apk. The properties file points tests at that same apk and the app
 * manifest. Each external tool runs through run, so a failing tool ends main with an exception.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven in generate-sources (java build/Prepare.java <project dir>): puts the
 * classes of every AAR on the class paths (target/classes, test AARs in target/test-classes), makes
 * the R classes and the binary resource apk with aapt, writes Robolectric's test_config.properties
 * and compiles the native library "common" with gcc.
 */
public class Prepare {

    /**
     * Passed to aapt with -I as the base package the app's and the AARs' resources link against;
     * it is read from this fixed path on the build machine.
     */
    static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // Absolute, so the paths handed to aapt and gcc and written into the properties file do
        // not depend on a working directory; a missing argument ends with
        // ArrayIndexOutOfBoundsException.
        File base = new File(args[0]).getAbsoluteFile();
        File target = new File(base, "target");
        File classes = new File(target, "classes");
        File testClasses = new File(target, "test-classes");
        // Each AAR gets its own folder here, named by its file name without ".aar", e.g.
        // target/aars/foo-1.0.aar unpacks to target/aar/foo-1.0.
        File unpacked = new File(target, "aar");

        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        // With no target/aars folder this is an empty array, so aapt sees only the app's own
        // resources and no extra packages.
        File[] aars = listFiles(new File(target, "aars"));
        for (File aar : aars) {
            File dir = new File(unpacked, aar.getName().replace(".aar", ""));
            unzip(aar, dir);
            copyJars(dir, classes);
            File res = new File(dir, "res");
            String[] resEntries = res.list();
            // An absent res folder (list gives null) or an empty one is not passed to aapt.
            if (resEntries != null && resEntries.length > 0) {
                resDirs.add(res.getPath());
            }
            File rTxt = new File(dir, "R.txt");
            // length() is 0 both for an empty and for a missing R.txt, so only AARs that declare
            // resources get an R class in their own package; a manifest without a package
            // attribute stops the build.
            if (rTxt.length() > 0) {
                packages.add(manifestPackage(new File(dir, "AndroidManifest.xml")));
            }
        }
        for (File aar : listFiles(new File(target, "test-aars"))) {
            // An AAR in both folders was already unpacked and merged into target/classes above, so
            // it is skipped here.
            if (new File(new File(target, "aars"), aar.getName()).exists()) {
                continue;
            }
            // Resources and packages of test-only AARs are not collected, so aapt makes no R
            // classes for them.
            File dir = new File(unpacked, aar.getName().replace(".aar", ""));
            unzip(aar, dir);
            copyJars(dir, testClasses);
        }

        File rDir = new File(target, "generated-sources/r");
        rDir.mkdirs();
        List<String> aapt = new ArrayList<>();
        aapt.add("aapt");
        aapt.add("package");
        // -f overwrites an earlier apk, -m makes package folders under the -J folder, and
        // --auto-add-overlay lets later -S folders add resources as well as override them.
        aapt.add("-f");
        aapt.add("-m");
        aapt.add("--auto-add-overlay");
        aapt.add("--no-version-vectors");
        aapt.add("-M");
        aapt.add(new File(base, "src/main/AndroidManifest.xml").getPath());
        aapt.add("-I");
        aapt.add(FRAMEWORK_RES);
        aapt.add("-S");
        // aapt gives the first -S folder precedence, so the app's own resources win over
        // same-named AAR resources.
        aapt.add(new File(base, "src/main/res").getPath());
        for (String res : resDirs) {
            aapt.add("-S");
            aapt.add(res);
        }
        aapt.add("--extra-packages");
        // Colon-separated, e.g. packages a.b and c.d give "a.b:c.d"; aapt writes an R class for
        // each of them as well.
        aapt.add(String.join(":", packages));
        aapt.add("-J");
        aapt.add(rDir.getPath());
        aapt.add("-F");
        aapt.add(new File(target, "resources.apk").getPath());
        run(aapt);

        // Placed under test-classes so the tests find it on the class path at this resource name.
        File config = new File(testClasses, "com/android/tools/test_config.properties");
        config.getParentFile().mkdirs();
        String properties = "android_merged_manifest=" + new File(base, "src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + new File(target, "resources.apk") + "\n"
                + "android_custom_package=com.pribevel.imagerecover\n";
        Files.write(config.toPath(), properties.getBytes(StandardCharsets.UTF_8));

        File nativeDir = new File(target, "native");
        nativeDir.mkdirs();
        // The JVM running this script supplies jni.h and, from include/linux, jni_md.h.
        String javaHome = System.getProperty("java.home");
        List<String> gcc = new ArrayList<>();
        gcc.add("gcc");
        gcc.add("-shared");
        gcc.add("-fPIC");
        gcc.add("-O2");
        gcc.add("-pthread");
        gcc.add("-I" + javaHome + "/include");
        gcc.add("-I" + javaHome + "/include/linux");
        gcc.add("-o");
        // The lib prefix and .so suffix are the file name the JVM maps the library name common to
        // on Linux.
        gcc.add(new File(nativeDir, "libcommon.so").getPath());
        gcc.add(new File(base, "src/main/jni/common.c").getPath());
        run(gcc);
    }

    /**
     * listFiles gives null for a missing folder or a non-folder; callers get an empty array
     * instead.
     */
    static File[] listFiles(File dir) {
        File[] files = dir.listFiles();
        return files == null ? new File[0] : files;
    }

    static String manifestPackage(File manifest) throws IOException {
        String text = new String(Files.readAllBytes(manifest.toPath()), StandardCharsets.UTF_8);
        // Takes the first package="..." in the text, e.g. package="com.x.y" gives com.x.y.
        Matcher matcher = Pattern.compile("package=\"([^\"]+)\"").matcher(text);
        if (!matcher.find()) {
            throw new IOException("no package in " + manifest);
        }
        return matcher.group(1);
    }

    static void unzip(File zip, File dir) throws IOException {
        try (ZipFile zipFile = new ZipFile(zip)) {
            for (ZipEntry entry : java.util.Collections.list(zipFile.entries())) {
                File out = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent folders are made here too, since a zip need not list directory entries
                // before its files.
                out.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry)) {
                    copy(in, out);
                }
            }
        }
    }

    /**
     * Merges classes.jar and libs/*.jar of an unpacked AAR into a class folder.
     */
    static void copyJars(File dir, File classDir) throws IOException {
        List<File> jars = new ArrayList<>();
        // classes.jar goes first, so a same-named file from a libs jar, or from a later AAR,
        // overwrites it.
        jars.add(new File(dir, "classes.jar"));
        for (File lib : listFiles(new File(dir, "libs"))) {
            if (lib.getName().endsWith(".jar")) {
                jars.add(lib);
            }
        }
        for (File jar : jars) {
            // An AAR need not contain classes.jar, so absent jars are skipped.
            if (!jar.exists()) {
                continue;
            }
            try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar.toPath()))) {
                ZipEntry entry;
                while ((entry = in.getNextEntry()) != null) {
                    // META-INF is left out so the manifests and signature files of the merged jars
                    // do not land in the class folder.
                    if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                        continue;
                    }
                    File out = new File(classDir, entry.getName());
                    out.getParentFile().mkdirs();
                    // The ZipInputStream reads only to the end of the current entry, and copy
                    // leaves it open for the next getNextEntry.
                    copy(in, out);
                }
            }
        }
    }

    /**
     * Copies to the end of in and closes only out; the caller keeps and closes in, which copyJars
     * relies on.
     */
    static void copy(InputStream in, File out) throws IOException {
        try (OutputStream os = new FileOutputStream(out)) {
            in.transferTo(os);
        }
    }

    static void run(List<String> command) throws IOException, InterruptedException {
        // inheritIO shows the tool's output in the build log; a nonzero exit throws with the whole
        // command line.
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IOException("failed: " + command);
        }
    }
}
