#!/usr/bin/env python3
"""Prepares the app module's build: copies the sources that build (src/main/java and each
stubs/<library>/java, less the files that build/not-built.txt lists) to target/src-built, makes R
with Debian's aapt from src/main/res, stubs/*/res and the AARs' res/, packs the resources, and
writes the test_config.properties through which Robolectric loads them."""
import glob
import os
import shutil
import subprocess
import sys

top, target, libs = sys.argv[1], sys.argv[2], sys.argv[3]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def lines(path):
    if not os.path.isfile(path):
        return []
    with open(path, encoding="utf-8") as f:
        return [l.strip() for l in f if l.strip() and not l.startswith("#")]


left_out = set(lines(os.path.join(top, "build", "not-built.txt")))
built = os.path.join(target, "src-built")
if os.path.isdir(built):
    shutil.rmtree(built)
roots = [os.path.join(top, "src", "main", "java")]
roots += sorted(d for d in glob.glob(os.path.join(top, "stubs", "*", "java"))
                if os.path.basename(os.path.dirname(d)) != "server")
for root in roots:
    for dirpath, _, files in os.walk(root):
        for name in files:
            path = os.path.join(dirpath, name)
            if os.path.relpath(path, top) in left_out:
                continue
            dest = os.path.join(built, os.path.relpath(path, root))
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            shutil.copy2(path, dest)

r_dir = os.path.join(target, "generated-sources", "r")
if os.path.isdir(r_dir):
    shutil.rmtree(r_dir)
os.makedirs(r_dir)
manifest = os.path.join(top, "src", "main", "AndroidManifest.xml")
res_dirs = [os.path.join(top, "src", "main", "res")]
res_dirs += sorted(glob.glob(os.path.join(top, "stubs", "*", "res")))
res_dirs += sorted(glob.glob(os.path.join(libs, "aar-res", "*", "res")))
packages = lines(os.path.join(libs, "aar-packages.txt")) + lines(os.path.join(top, "build", "r-packages.txt"))
apk = os.path.join(target, "resources.ap_")
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", manifest, "-I", FRAMEWORK,
       "-J", r_dir, "-F", apk, "--extra-packages", ":".join(sorted(set(packages)))]
for d in res_dirs:
    if os.path.isdir(d):
        cmd += ["-S", d]
assets = os.path.join(top, "src", "main", "assets")
if os.path.isdir(assets):
    cmd += ["-A", assets]
subprocess.run(cmd, check=True)

# BuildConfig of the app's package, from the manifest's id, version name and code.
import xml.etree.ElementTree as ET
ANDROID = "{http://schemas.android.com/apk/res/android}"
root = ET.parse(manifest).getroot()
app_id = root.get("package")
build_config = os.path.join(r_dir, *app_id.split("."), "BuildConfig.java")
os.makedirs(os.path.dirname(build_config), exist_ok=True)
with open(build_config, "w", encoding="utf-8") as f:
    f.write("package %s;\n\n" % app_id)
    f.write("/** Made by build/prepare.py from the manifest. */\n")
    f.write("public final class BuildConfig {\n")
    f.write("    public static final boolean DEBUG = true;\n")
    f.write("    public static final String APPLICATION_ID = \"%s\";\n" % app_id)
    f.write("    public static final String BUILD_TYPE = \"debug\";\n")
    f.write("    public static final int VERSION_CODE = %s;\n" % int(root.get(ANDROID + "versionCode", "1")))
    f.write("    public static final String VERSION_NAME = \"%s\";\n" % root.get(ANDROID + "versionName", ""))
    f.write("}\n")

config = os.path.join(target, "test-classes", "com", "android", "tools", "test_config.properties")
os.makedirs(os.path.dirname(config), exist_ok=True)
with open(config, "w") as f:
    f.write("android_merged_manifest=%s\n" % manifest)
    f.write("android_resource_apk=%s\n" % apk)
    if os.path.isdir(assets):
        f.write("android_merged_assets=%s\n" % assets)
    f.write("android_custom_package=com.sollenex.android\n")
