#!/usr/bin/env python3
"""The Android part of the Maven build (shared/BUILD-NOTES.md), run by pom.xml in `initialize`.

- clears what the last run compiled or generated, so `mvn` works twice without `clean`;
- unzips the classes of the AARs that maven-dependency-plugin copied to target/aars
  (main ones into target/classes, test-only ones into target/test-classes);
- copies the AAR resources, rewrites what Debian's aapt (API 29) cannot read, and runs aapt over
  src/main/res and them: R for the app, target/resources.ap_ for Robolectric;
- writes each library's R, cut to the symbols of its R.txt;
- writes Robolectric's com/android/tools/test_config.properties.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
T = "target"
CLASSES, TEST_CLASSES = f"{T}/classes", f"{T}/test-classes"
GEN = f"{T}/generated-sources/r"
RES = f"{T}/aar-res"
# packages whose R stands in the first commit's sources
OWN_R = {p for p in ("com.garmevex.libs.centericonbutton", "com.google.android.play.corecommon")}


def clear():
    for d in (CLASSES, TEST_CLASSES, f"{T}/staged-src", f"{T}/kapt-classes", f"{T}/kapt-test-classes",
              f"{T}/generated-sources/kapt", f"{T}/generated-sources/kaptStubs", f"{T}/kaptStubs", GEN, RES):
        shutil.rmtree(d, ignore_errors=True)
    os.makedirs(CLASSES), os.makedirs(GEN), os.makedirs(RES), os.makedirs(TEST_CLASSES)


def unjar(data, dest):
    import io
    with zipfile.ZipFile(io.BytesIO(data)) as z:
        for n in z.namelist():
            if n.endswith("/") or n.startswith("META-INF/") and not n.endswith(".kotlin_module") \
                    and not n.startswith("META-INF/services/"):
                continue
            path = os.path.join(dest, n)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, "wb") as f:
                f.write(z.read(n))


def aar_name(path):
    return os.path.basename(path)[:-4]


def unpack(aar, dest):
    """Classes into dest; returns (name, package, res dir or None, R.txt text)."""
    name = aar_name(aar)
    with zipfile.ZipFile(aar) as z:
        names = z.namelist()
        for n in names:
            if n == "classes.jar" or n.startswith("libs/") and n.endswith(".jar"):
                unjar(z.read(n), dest)
        manifest = z.read("AndroidManifest.xml").decode() if "AndroidManifest.xml" in names else ""
        package = re.search(r'package="([^"]+)"', manifest)
        rtxt = z.read("R.txt").decode() if "R.txt" in names else ""
        res = None
        files = [n for n in names if n.startswith("res/") and not n.endswith("/")]
        if files:
            res = f"{RES}/{name}"
            for n in files:
                path = os.path.join(res, n)
                os.makedirs(os.path.dirname(path), exist_ok=True)
                with open(path, "wb") as f:
                    f.write(z.read(n))
            res += "/res"
    return name, package.group(1) if package else None, res, rtxt


def framework_attrs():
    out = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r"android:attr/(\w+):", out)), set(re.findall(r"android:(\w+/\w+):", out))


def rewrite(res, attrs, known):
    """Makes one AAR's resources readable for aapt 1 on API 29."""
    macros = {}
    for path in glob.glob(f"{res}/values*/*.xml"):
        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(path, encoding="utf-8").read()):
            macros[m.group(1)] = m.group(2).strip()
    for path in glob.glob(f"{res}/*/*"):
        folder = os.path.basename(os.path.dirname(path))
        if not path.endswith(".xml"):
            continue
        s = open(path, encoding="utf-8").read()
        o = s
        s = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], s)
        s = re.sub(r"@android:color/system_\w+", "#ff888888", s)
        s = re.sub(r'\s+android:lStar="[^"]*"', "", s)
        if folder.startswith("values"):
            s = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", s)
            s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
            s = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', s)
            s = re.sub(r'<dimen name="([^"]+)">([\d.]+%)</dimen>',
                       r'<item type="dimen" format="fraction" name="\1">\2</item>', s)
            s = re.sub(r'<attr\b[^>]*name="android:[^>]*>', lambda m: re.sub(r'\s+format="[^"]*"', "", m.group(0)), s)
            s = s.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
            # items and attributes of the framework that API 29 does not have
            s = re.sub(r'\s*<item name="android:(\w+)"[^>]*>[^<]*</item>',
                       lambda m: m.group(0) if m.group(1) in attrs else "", s)
            s = re.sub(r'\s*<attr name="android:(\w+)"\s*/>',
                       lambda m: m.group(0) if m.group(1) in attrs else "", s)
            s = re.sub(r'\s*<public [^>]*/>', "", s)
        else:
            s = re.sub(r'@id/', "@+id/", s)
            s = re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: m.group(0) if m.group(1) in attrs else "", s)
        s = re.sub(r'@android:(\w+/\w+)', lambda m: m.group(0) if m.group(1) in known or m.group(1).startswith("id/")
                   else "@null", s)
        if s != o:
            open(path, "w", encoding="utf-8").write(s)


def r_values(path):
    """Values of the app's R.java: {(type, name): literal}."""
    values = {}
    for block in open(path, encoding="utf-8").read().split("public static final class ")[1:]:
        kind = block.split()[0]
        for m in re.finditer(r"public static final int(?:\[\])? (\w+)\s*=\s*([^;]+);", block):
            values[(kind, m.group(1))] = " ".join(m.group(2).split())
    return values


def library_r(package, rtxt, values):
    classes = {}
    for line in rtxt.splitlines():
        parts = line.split(" ", 3)
        if len(parts) < 3:
            continue
        java, kind, name = parts[0], parts[1], parts[2]
        if (kind, name) not in values:
            continue
        decl = "int[]" if java == "int[]" else "int"
        classes.setdefault(kind, []).append(f"        public static {decl} {name} = {values[(kind, name)]};")
    if not classes:
        return
    body = "".join(f"    public static final class {k} {{\n" + "\n".join(v) + "\n    }\n" for k, v in classes.items())
    path = f"{GEN}/{package.replace('.', '/')}/R.java"
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, "w").write(f"package {package};\n\npublic final class R {{\n{body}}}\n")


def main():
    clear()
    main_aars = sorted(glob.glob(f"{T}/aars/main/*.aar"))
    names = {aar_name(a) for a in main_aars}
    for aar in sorted(glob.glob(f"{T}/aars/test/*.aar")):
        if aar_name(aar) not in names:
            unpack(aar, TEST_CLASSES)
    attrs, known = framework_attrs()
    libs = []
    for aar in main_aars:
        name, package, res, rtxt = unpack(aar, CLASSES)
        if res:
            rewrite(res, attrs, known)
        libs.append((name, package, res, rtxt))
    # material overrides appcompat: the first -S wins
    libs.sort(key=lambda l: (not l[0].startswith("material-1"), l[0]))
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"]
    for _, _, res, _ in libs:
        if res:
            cmd += ["-S", res]
    if os.path.isdir("src/main/assets"):
        cmd += ["-A", "src/main/assets"]
    cmd += ["-I", FRAMEWORK, "-J", GEN, "-F", f"{T}/resources.ap_"]
    done = subprocess.run(cmd, capture_output=True, text=True)
    if done.returncode:
        sys.exit(done.stderr)
    values = r_values(f"{GEN}/cz/garrolix/android/R.java")
    for _, package, _, rtxt in libs:
        if package and rtxt.strip() and package not in OWN_R and package != "cz.garrolix.android":
            library_r(package, rtxt, values)
    config = f"{TEST_CLASSES}/com/android/tools/test_config.properties"
    os.makedirs(os.path.dirname(config), exist_ok=True)
    here = os.getcwd()
    open(config, "w").write(f"android_merged_manifest={here}/src/main/AndroidManifest.xml\n"
                            f"android_resource_apk={here}/{T}/resources.ap_\n"
                            "android_custom_package=cz.garrolix.android\n")


main()
