#!/usr/bin/env python3
"""Build step run by Maven (generate-sources), in place of the Android Gradle plugin.

Takes the AARs that maven-dependency-plugin copied into target/aar-files, unpacks them into target/aar and:
1. puts each AAR's classes.jar (and libs/*.jar) into target/classes, so kotlinc, javac and the tests see them;
2. copies each AAR's res/ into target/aar-res, rewritten where Debian's aapt v1 refuses newer syntax;
3. runs aapt over src/main/res and those copies against Debian's framework-res.apk, giving R.java for the app,
   target/resources.ap_ for Robolectric and the app's R.txt;
4. writes each library package's R.java from its own R.txt with the app's ids;
5. writes com/android/tools/test_config.properties, which tells Robolectric where the app's resources are.
"""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
AAR_FILES = os.path.join(TARGET, "aar-files")
AARS = os.path.join(TARGET, "aar")
CLASSES = os.path.join(TARGET, "classes")
RES_COPY = os.path.join(TARGET, "aar-res")
GEN_R = os.path.join(TARGET, "generated-sources", "r")
SYMBOLS = os.path.join(TARGET, "r-txt")
APK = os.path.join(TARGET, "resources.ap_")
MANIFEST = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
APP_RES = os.path.join(ROOT, "src", "main", "res")
ASSETS = os.path.join(ROOT, "src", "main", "assets")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
PACKAGE = "com.notification.saver"
ANDROID_ALL = "15-robolectric-14663667-2"
# Resources that override another library's (material's styles over appcompat's) come first: leftmost -S wins.
FIRST = ["material"]


def aar_dirs():
    names = sorted(n[:-4] for n in os.listdir(AAR_FILES) if n.endswith(".aar"))
    names.sort(key=lambda n: next((i for i, f in enumerate(FIRST) if n.startswith(f)), len(FIRST)))
    return [os.path.join(AARS, n) for n in names]


def unpack_classes(aar):
    jars = [os.path.join(aar, "classes.jar")]
    libs = os.path.join(aar, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
    for jar in jars:
        if os.path.isfile(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(CLASSES, [n for n in z.namelist() if not n.startswith("META-INF/") or n.endswith(".kotlin_module")])


def api_level(folder):
    m = re.search(r"-v(\d+)$", folder)
    return int(m.group(1)) if m else 0


def rewrite(text):
    """aapt v1 spellings of what newer aapt2 accepts."""
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
    text = re.sub(r'<attr format="[^"]*"\s+(name="android:[^"]+")', r"<attr \1", text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1">\2</item>', text)
    # Attributes newer than the API 29 framework that aapt links against.
    text = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", text)
    text = re.sub(r'\s*<item name="android:lStar">[^<]*</item>', "", text)
    text = re.sub(r'\s+android:lStar="[^"]*"', "", text)
    return text


def copy_res(aar):
    src = os.path.join(aar, "res")
    dst = os.path.join(RES_COPY, os.path.basename(aar))
    if not os.path.isdir(src):
        return None
    shutil.rmtree(dst, ignore_errors=True)
    ids = set()
    for folder in sorted(os.listdir(src)):
        if api_level(folder) > 29:  # framework resources of API 30+ are not in the API 29 framework
            continue
        os.makedirs(os.path.join(dst, folder), exist_ok=True)
        for name in os.listdir(os.path.join(src, folder)):
            path = os.path.join(src, folder, name)
            if name.endswith(".xml"):
                with open(path, encoding="utf-8") as f:
                    text = rewrite(f.read())
                ids.update(re.findall(r'"@id/([A-Za-z0-9_]+)"', text))
                with open(os.path.join(dst, folder, name), "w", encoding="utf-8") as f:
                    f.write(text)
            else:
                shutil.copy(path, os.path.join(dst, folder, name))
    # aapt v1 wants an id declared before an @id/ reference to it.
    os.makedirs(os.path.join(dst, "values"), exist_ok=True)
    with open(os.path.join(dst, "values", "zz_ids.xml"), "w") as f:
        f.write("<resources>\n" + "".join('<item type="id" name="%s"/>\n' % i for i in sorted(ids)) + "</resources>\n")
    return dst


def read_symbols(path):
    """R.txt lines: '<java type> <res type> <name> <value>'."""
    symbols = {}
    with open(path) as f:
        for line in f:
            parts = line.rstrip("\n").split(" ", 3)
            if len(parts) == 4:
                symbols[(parts[1], parts[2])] = (parts[0], parts[3])
    return symbols


def framework_attr_ids(names):
    """android.R.attr ids, read from the android-all jar the tests run on (newer than the API 29 framework)."""
    jar = os.path.expanduser("~/.m2/repository/org/robolectric/android-all/%s/android-all-%s.jar" % (ANDROID_ALL, ANDROID_ALL))
    out = subprocess.run(["javap", "-cp", jar, "-constants", "android.R$attr"], capture_output=True, text=True).stdout
    ids = dict(re.findall(r"int (\w+) = (\d+);", out))
    return {n: int(ids[n]) for n in names}


def add_framework_attrs(app_symbols, aars):
    """A library styleable may index a framework attribute that the API 29 framework lacks (core's
    ColorStateListItem_android_lStar). Put the attribute into the styleable array, sorted by id, and renumber it."""
    missing = {}
    for aar in aars:
        rtxt = os.path.join(aar, "R.txt")
        if os.path.isfile(rtxt):
            for (rtype, name) in read_symbols(rtxt):
                if rtype == "styleable" and (rtype, name) not in app_symbols and "_android_" in name:
                    styleable, attr = name.split("_android_", 1)
                    if ("styleable", styleable) in app_symbols:
                        missing.setdefault(styleable, set()).add(attr)
    if not missing:
        return
    ids = framework_attr_ids({a for attrs in missing.values() for a in attrs})
    for styleable, attrs in missing.items():
        values = re.findall(r"0x[0-9a-f]+", app_symbols[("styleable", styleable)][1])
        longer = [n for (t, n), (j, _) in app_symbols.items() if j == "int[]" and n.startswith(styleable + "_")]
        entries = [(int(values[int(v)], 16), n) for (t, n), (j, v) in app_symbols.items()
                   if t == "styleable" and j == "int" and n.startswith(styleable + "_")
                   and not any(n.startswith(o + "_") for o in longer)]
        entries += [(ids[a], "%s_android_%s" % (styleable, a)) for a in attrs]
        entries.sort()
        app_symbols[("styleable", styleable)] = ("int[]", "{ %s }" % ", ".join("0x%08x" % i for i, _ in entries))
        for index, (_, name) in enumerate(entries):
            app_symbols[("styleable", name)] = ("int", str(index))


def write_library_r(aar, app_symbols):
    rtxt = os.path.join(aar, "R.txt")
    manifest = os.path.join(aar, "AndroidManifest.xml")
    if not (os.path.isfile(rtxt) and os.path.isfile(manifest)):
        return
    package = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read()).group(1)
    if package == PACKAGE:
        return
    types = {}
    for (rtype, name), _ in read_symbols(rtxt).items():
        if (rtype, name) in app_symbols:
            types.setdefault(rtype, []).append((name,) + app_symbols[(rtype, name)])
    out = ["package %s;\n\npublic final class R {\n" % package]
    for rtype in sorted(types):
        out.append("  public static final class %s {\n" % rtype)
        for name, jtype, value in sorted(types[rtype]):
            out.append("    public static %s %s = %s;\n" % (jtype, name, value))
        out.append("  }\n")
    out.append("}\n")
    folder = os.path.join(GEN_R, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "R.java"), "w") as f:
        f.write("".join(out))


def main():
    os.makedirs(CLASSES, exist_ok=True)
    stamp = os.path.join(TARGET, "aar-classes.stamp")
    aars = aar_dirs()
    if not os.path.exists(stamp):
        for aar in aars:
            with zipfile.ZipFile(os.path.join(AAR_FILES, os.path.basename(aar) + ".aar")) as z:
                z.extractall(aar)
            unpack_classes(aar)
        open(stamp, "w").close()
    res_dirs = [d for d in (copy_res(aar) for aar in aars) if d]
    shutil.rmtree(GEN_R, ignore_errors=True)
    for d in (GEN_R, SYMBOLS):
        os.makedirs(d, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--non-constant-id", "--no-version-vectors",
           "-M", MANIFEST, "-I", FRAMEWORK, "-J", GEN_R, "--output-text-symbols", SYMBOLS, "-F", APK, "-S", APP_RES]
    for d in res_dirs:
        cmd += ["-S", d]
    if os.path.isdir(ASSETS):
        cmd += ["-A", ASSETS]
    if subprocess.call(cmd) != 0:
        sys.exit("aapt failed")
    app_symbols = read_symbols(os.path.join(SYMBOLS, "R.txt"))
    add_framework_attrs(app_symbols, aars)
    for aar in aars:
        write_library_r(aar, app_symbols)
    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\n"
                "android_custom_package=%s\n" % (MANIFEST, APK, ASSETS, PACKAGE))


if __name__ == "__main__":
    main()
