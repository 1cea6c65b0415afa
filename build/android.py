#!/usr/bin/env python3
"""Android build steps Maven has no plugin for (run in generate-sources by pom.xml).

Puts the library AARs' classes on Maven's class paths, makes the support-library AARs
AndroidX (jetifier), merges the libraries' manifests into the app's, compiles all
resources with Debian's aapt into target/resources.ap_ (read by Robolectric through
com/android/tools/test_config.properties) and writes the R classes: the app's, and one
per library package (and ua.lormelor.common) whose nested classes extend the app's.
Argument: the files of src/main/java left out of the build, whitespace separated.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile
import xml.etree.ElementTree as ET

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(BASE, "target")
APP = "com.utg.prostotv.mobile"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
A = "{http://schemas.android.com/apk/res/android}"
TOOLS = "{http://schemas.android.com/tools}"
JETIFY = ("com.afollestad.material-dialogs.core-0.9.6.0.aar", "me.zhanghai.android.materialprogressbar.library-1.4.2.aar")
EXTRA_R = ["ua.lormelor.common"]


def fresh(path):
    shutil.rmtree(path, ignore_errors=True)
    os.makedirs(path)
    return path


def copy_sources(excludes):
    src, dst = os.path.join(BASE, "src/main/java"), fresh(os.path.join(T, "src"))
    for root, _, files in os.walk(src):
        for f in files:
            rel = os.path.relpath(os.path.join(root, f), src)
            if rel not in excludes:
                os.makedirs(os.path.join(dst, os.path.dirname(rel)), exist_ok=True)
                shutil.copy2(os.path.join(src, rel), os.path.join(dst, rel))


def jetify(aar):
    out = os.path.join(T, "jetified", os.path.basename(aar))
    if not os.path.exists(out):
        os.makedirs(os.path.dirname(out), exist_ok=True)
        cp = os.pathsep.join(glob.glob(os.path.join(T, "jetifier", "*.jar")))
        subprocess.run(["java", "-cp", cp, os.path.join(BASE, "build", "Jetify.java"), aar, out], check=True)
    return out


def fix_res(res):
    """Edits aapt v1 (API 29 framework) needs on library resources."""
    for d in os.listdir(res):
        m = re.search(r"-v(\d+)(-|$)", d)
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(os.path.join(res, d))
    for path in glob.glob(os.path.join(res, "*", "*.xml")):
        with open(path, encoding="utf-8") as f:
            text = orig = f.read()
        if "/values" in path:
            text = re.sub(r"<id name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
            text = re.sub(r"<attr (?:format=\"[^\"]*\" )?name=\"(android:[^\"]+)\"(?: format=\"[^\"]*\")?", r'<attr name="\1"', text)
            text = re.sub(r"<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>",
                          r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
            text = text.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
        else:
            text = re.sub(r"\s+android:lStar=\"[^\"]*\"", "", text)
        if "/layout" in path:
            text = text.replace('"@id/', '"@+id/')
        if text != orig:
            with open(path, "w", encoding="utf-8") as f:
                f.write(text)


def unpack_aars(kind, classes):
    """Unzips each AAR of target/aar/<kind>; returns (package, res, assets, manifest) per AAR."""
    libs = []
    for aar in sorted(glob.glob(os.path.join(T, "aar", kind, "*.aar"))):
        if os.path.basename(aar) in JETIFY:
            aar = jetify(aar)
        out = fresh(os.path.join(T, "aar-x", kind, os.path.basename(aar)[:-4]))
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes, [n for n in z.namelist() if not n.startswith("META-INF/MANIFEST")])
        manifest = os.path.join(out, "AndroidManifest.xml")
        package = ET.parse(manifest).getroot().get("package")
        res = os.path.join(out, "res")
        if os.path.isdir(res):
            fix_res(res)
        libs.append((package, res if os.path.isdir(res) else None,
                     os.path.join(out, "assets"), manifest))
    return libs


def merge_manifests(libs):
    ET.register_namespace("android", A[1:-1])
    ET.register_namespace("tools", TOOLS[1:-1])
    tree = ET.parse(os.path.join(BASE, "src/main/AndroidManifest.xml"))
    root = tree.getroot()
    app = root.find("application")
    names = {e.get(A + "name") for e in root.iter()}
    for _, _, _, manifest in libs:
        with open(manifest, encoding="utf-8") as f:
            lib = ET.fromstring(f.read().replace("${applicationId}", APP))
        adds = [(root, e) for e in lib.findall("uses-permission")]
        if lib.find("application") is not None:
            adds += [(app, e) for e in lib.find("application")]
        for parent, e in adds:
            if e.get(A + "name") in names:
                continue
            names.add(e.get(A + "name"))
            for el in e.iter():
                for k in [k for k in el.attrib if k.startswith(TOOLS)]:
                    del el.attrib[k]
            parent.append(e)
    path = os.path.join(T, "AndroidManifest.xml")
    tree.write(path, encoding="utf-8", xml_declaration=True)
    return path


def write_r(libs):
    gen = fresh(os.path.join(T, "generated-sources", "r"))
    assets = fresh(os.path.join(T, "assets"))
    for d in [os.path.join(BASE, "src/main/assets")] + [l[2] for l in libs]:
        if os.path.isdir(d):
            shutil.copytree(d, assets, dirs_exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-J", gen, "-M", merge_manifests(libs),
           "-I", FRAMEWORK, "-F", os.path.join(T, "resources.ap_"), "-A", assets,
           "-S", os.path.join(BASE, "src/main/res")]
    for _, res, _, _ in libs:
        if res:
            cmd += ["-S", res]
    subprocess.run(cmd, check=True)
    app_r = os.path.join(gen, *APP.split("."), "R.java")
    with open(app_r, encoding="utf-8") as f:
        text = f.read().replace("public static final class", "public static class")
    with open(app_r, "w", encoding="utf-8") as f:
        f.write(text)
    nested = re.findall(r"public static class (\w+)", text)
    for package in sorted({l[0] for l in libs} | set(EXTRA_R)):
        if package == APP:
            continue
        path = os.path.join(gen, *package.split("."), "R.java")
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, "w", encoding="utf-8") as f:
            f.write("package %s;\n\npublic final class R {\n%s}\n" % (package, "".join(
                "    public static final class %s extends %s.R.%s {}\n" % (n, APP, n) for n in nested)))


def main():
    excludes = set(" ".join(sys.argv[1:]).split())
    copy_sources(excludes)
    classes, test_classes = fresh(os.path.join(T, "classes")), fresh(os.path.join(T, "test-classes"))
    libs = unpack_aars("main", classes)
    libs += unpack_aars("test", test_classes)
    write_r(libs)
    config = os.path.join(test_classes, "com", "android", "tools")
    os.makedirs(config)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
                % (os.path.join(T, "AndroidManifest.xml"), os.path.join(T, "resources.ap_"), APP))


if __name__ == "__main__":
    main()
