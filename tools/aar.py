#!/usr/bin/env python3
"""Build step for the Android parts Maven can't handle: unpacks the AARs that maven-dependency-plugin
copied to target/aars, puts their classes on the class paths, compiles the app's and the libraries'
resources with Debian's aapt (R classes and target/resources.ap_), and tells Robolectric where they are.

Usage: aar.py PROJECT_DIR BUILD_DIR
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
# Their classes are only for tests (Robolectric brings them).
TEST_ONLY = ("monitor-", "espresso-idling-resource-")
# Packages whose R class src/main/java already holds.
OWN_R = {"zennetro.moodythemoodtracker", "com.google.android.play.core.client"}


def unpack_jar(jar, dest):
    with zipfile.ZipFile(jar) as z:
        for name in z.namelist():
            if name.endswith("/") or name == "META-INF/MANIFEST.MF" or re.match(r"META-INF/.*\.(SF|RSA|DSA)$", name):
                continue
            target = os.path.join(dest, name)
            os.makedirs(os.path.dirname(target), exist_ok=True)
            with z.open(name) as src, open(target, "wb") as out:
                shutil.copyfileobj(src, out)


def fix_resources(res):
    """Rewrites what aapt v1 refuses and aapt2 accepts."""
    for path in glob.glob(os.path.join(res, "*", "*.xml")):
        with open(path, encoding="utf-8") as f:
            text = f.read()
        fixed = re.sub(r"<id name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
        if os.path.basename(os.path.dirname(path)).startswith("values"):
            fixed = re.sub(r"<attr format=\"[^\"]*\" (name=\"android:)", r"<attr \1", fixed)
            fixed = re.sub(r"(<attr name=\"android:[^\"]+\")\s+format=\"[^\"]*\"", r"\1", fixed)
        else:
            fixed = re.sub(r"\"@id/", '"@+id/', fixed)
        if fixed != text:
            with open(path, "w", encoding="utf-8") as f:
                f.write(fixed)


def main():
    project, build = sys.argv[1], sys.argv[2]
    classes = os.path.join(build, "classes")
    test_classes = os.path.join(build, "test-classes")
    unpacked = os.path.join(build, "aar")
    shutil.rmtree(unpacked, ignore_errors=True)
    res_dirs, packages = [], set()
    for aar in sorted(glob.glob(os.path.join(build, "aars", "*.aar"))):
        name = os.path.basename(aar)[:-4]
        dest = os.path.join(unpacked, name)
        with zipfile.ZipFile(aar) as z:
            z.extractall(dest)
        jars = [os.path.join(dest, "classes.jar")] + glob.glob(os.path.join(dest, "libs", "*.jar"))
        for jar in jars:
            if os.path.exists(jar):
                unpack_jar(jar, test_classes if name.startswith(TEST_ONLY) else classes)
        res = os.path.join(dest, "res")
        if os.path.isdir(res) and os.listdir(res):
            fix_resources(res)
            res_dirs.append(res)
        r_txt = os.path.join(dest, "R.txt")
        if os.path.exists(r_txt) and os.path.getsize(r_txt) > 0:
            with open(os.path.join(dest, "AndroidManifest.xml"), encoding="utf-8") as f:
                packages.add(re.search(r'package="([^"]+)"', f.read()).group(1))

    r_dir = os.path.join(build, "generated-sources", "r")
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    apk = os.path.join(build, "resources.ap_")
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(project, "src", "main", "AndroidManifest.xml"),
           "-S", os.path.join(project, "src", "main", "res")]
    for res in res_dirs:
        cmd += ["-S", res]
    cmd += ["-I", FRAMEWORK, "--min-sdk-version", "21", "--target-sdk-version", "34",
            "--extra-packages", ":".join(sorted(packages - OWN_R)), "-J", r_dir, "-F", apk]
    subprocess.run(cmd, check=True)

    config = os.path.join(test_classes, "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as f:
        f.write("android_resource_apk=%s\n" % apk)
        f.write("android_merged_manifest=%s\n" % os.path.join(project, "src", "main", "AndroidManifest.xml"))
        f.write("android_custom_package=zennetro.moodythemoodtracker\n")


if __name__ == "__main__":
    main()
