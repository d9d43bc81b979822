#!/usr/bin/env python3
"""Unpacks the AARs that libs/ copied: merges each one's classes.jar (and libs/*.jar) into one jar,
keeps its res/ for aapt and lists its package, for the app module's R classes."""
import io
import os
import re
import shutil
import sys
import zipfile

target = sys.argv[1]


def merge(src_dir, out_jar, res_root=None, packages_file=None):
    seen = set()
    packages = []
    if res_root and os.path.isdir(res_root):
        shutil.rmtree(res_root)
    with zipfile.ZipFile(out_jar, "w", zipfile.ZIP_DEFLATED) as out:
        for name in sorted(os.listdir(src_dir)) if os.path.isdir(src_dir) else []:
            if not name.endswith(".aar"):
                continue
            with zipfile.ZipFile(os.path.join(src_dir, name)) as aar:
                inner = [n for n in aar.namelist() if n == "classes.jar" or re.match(r"libs/[^/]+\.jar$", n)]
                for jar_name in inner:
                    with zipfile.ZipFile(io.BytesIO(aar.read(jar_name))) as jar:
                        for entry in jar.namelist():
                            if entry.endswith("/") or entry in seen or entry.startswith("META-INF/MANIFEST"):
                                continue
                            seen.add(entry)
                            out.writestr(entry, jar.read(entry))
                manifest = aar.read("AndroidManifest.xml").decode("utf-8", "replace")
                package = re.search(r'package\s*=\s*"([^"]+)"', manifest).group(1)
                packages.append(package)
                res = [n for n in aar.namelist() if n.startswith("res/") and not n.endswith("/")]
                if res_root is not None and res:
                    base = os.path.join(res_root, name[:-4])
                    for n in res:
                        path = os.path.join(base, n)
                        os.makedirs(os.path.dirname(path), exist_ok=True)
                        with open(path, "wb") as f:
                            f.write(aar.read(n))
        if not seen:
            out.writestr("META-INF/empty", b"")
    if packages_file:
        with open(packages_file, "w") as f:
            f.write("\n".join(sorted(set(packages))) + "\n")


merge(os.path.join(target, "aars"), os.path.join(target, "aar-classes.jar"),
      os.path.join(target, "aar-res"), os.path.join(target, "aar-packages.txt"))
merge(os.path.join(target, "test-aars"), os.path.join(target, "test-aar-classes.jar"))
