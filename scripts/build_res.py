#!/usr/bin/env python3
"""The Android build steps Maven has no plugin for; run by exec-maven-plugin from the project folder.

  build_res.py res <target>   (generate-sources)
    - unzips the AARs that the dependency plugin copied to <target>/aar/{main,test}: classes.jar and
      libs/*.jar into <target>/classes (main) or <target>/test-classes (test-only AARs), the rest into
      <target>/res-build/aar/<name>;
    - merges the library manifests into src/main/AndroidManifest.xml -> <target>/res-build/AndroidManifest.xml;
    - rewrites the library res for Debian's aapt 10 and runs aapt (app res and assets first, then the
      libraries'): R.java of the app (final ids) in <target>/generated-sources/r, <target>/R.txt,
      <target>/resources.ap_;
    - writes an R class for each library package (names from its R.txt, ids from the app's R.txt).
  build_res.py services <target>   (process-classes): merges the libraries' META-INF/services into the app's.
  build_res.py tls <target>   (generate-test-resources): the stand-in server's key and trust stores in
    <target>/stub-tls (server.p12, truststore.p12; password changeit), made once.
"""
import io, os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

APP_PKG = "com.ixravel.appandroid"
ANDROID = "http://schemas.android.com/apk/res/android"
TOOLS = "http://schemas.android.com/tools"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
SDK_MIN, SDK_TARGET = "21", "34"
APP_CHILDREN = {"activity", "activity-alias", "service", "receiver", "provider", "meta-data", "uses-library"}
TOP_CHILDREN = {"uses-permission", "permission"}


def aars(folder):
    return sorted(f for f in os.listdir(folder) if f.endswith(".aar")) if os.path.isdir(folder) else []


def unzip_classes(aar, dest, services):
    """classes.jar and libs/*.jar of one AAR into dest; META-INF/services collected, not overwritten."""
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                with zipfile.ZipFile(io.BytesIO(z.read(name))) as jar:
                    for entry in jar.infolist():
                        if entry.filename.startswith("META-INF/services/") and not entry.is_dir():
                            lines = jar.read(entry).decode().splitlines()
                            services.setdefault(entry.filename, []).extend(lines)
                        else:
                            jar.extract(entry, dest)


def merge_services(target):
    """Library service registrations (ACRA plugins...) added to the app's own (after process-resources, so that
    the resources plugin's copy of the app's file is not skipped), as an APK build merges them."""
    src = os.path.join(target, "res-build", "services")
    for root, _, files in os.walk(src):
        for f in files:
            rel = os.path.relpath(os.path.join(root, f), src)
            out = os.path.join(target, "classes", rel)
            have = open(out).read().splitlines() if os.path.exists(out) else []
            add = [l for l in open(os.path.join(root, f)).read().splitlines() if l.strip() and l not in have]
            if add or not os.path.exists(out):
                os.makedirs(os.path.dirname(out), exist_ok=True)
                with open(out, "w") as fh:
                    fh.write("\n".join(have + add) + "\n")


def unpack(target, build):
    """Unzips the AARs unless the same set was unzipped last time; returns the main AAR folders."""
    main, test = os.path.join(target, "aar", "main"), os.path.join(target, "aar", "test")
    names = aars(main)
    stamp_text = "\n".join(names + ["--"] + aars(test))
    stamp = os.path.join(build, "aar.stamp")
    dirs = [os.path.join(build, "aar", n[:-4]) for n in names]
    if os.path.exists(stamp) and open(stamp).read() == stamp_text and os.path.isdir(os.path.join(target, "classes")):
        return dirs
    shutil.rmtree(build, ignore_errors=True)
    services = {}
    for n, d in zip(names, dirs):
        with zipfile.ZipFile(os.path.join(main, n)) as z:
            z.extractall(d)
        unzip_classes(os.path.join(main, n), os.path.join(target, "classes"), services)
    for n in aars(test):
        if n not in names:
            unzip_classes(os.path.join(test, n), os.path.join(target, "test-classes"), {})
    for name, lines in services.items():
        path = os.path.join(build, "services", name)
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, "w") as fh:
            fh.write("\n".join(dict.fromkeys(l for l in lines if l.strip() and not l.startswith("#"))) + "\n")
    for d in dirs:
        rewrite_res(os.path.join(d, "res"))
    with open(stamp, "w") as fh:
        fh.write(stamp_text)
    return dirs


def dedupe_styleable(m):
    seen, out = set(), []
    for attr in re.finditer(r'\s*<attr\b([^>]*?)(?:/>|>.*?</attr>)', m.group(2), re.S):
        name = re.search(r'name="([^"]+)"', attr.group(1)).group(1)
        if name not in seen:
            seen.add(name)
            out.append(attr.group(0))
    return m.group(1) + "".join(out) + m.group(3)


def no_android_format(m):
    tag = m.group(0)
    return re.sub(r'\s+format="[^"]*"', "", tag) if 'name="android:' in tag else tag


def rewrite_res(res):
    """What aapt 10 rejects in newer library res."""
    for root, _, files in os.walk(res):
        kind = os.path.basename(root)
        for f in files:
            if not f.endswith(".xml") or not (kind.startswith("values") or kind.startswith("layout")):
                continue
            path = os.path.join(root, f)
            text = old = open(path, encoding="utf-8").read()
            if kind.startswith("values"):
                text = re.sub(r"<!--.*?-->", "", text, flags=re.S)
                text = re.sub(r'<id name="([^"]+)"\s*(/>|>\s*</id>)', r'<item type="id" name="\1"/>', text)
                text = re.sub(r'<attr\b[^>]*>', no_android_format, text)
                text = re.sub(r'(<declare-styleable name="[^"]*">)(.*?)(\s*</declare-styleable>)', dedupe_styleable, text, flags=re.S)
            else:
                text = text.replace('"@id/', '"@+id/')
            if text != old:
                with open(path, "w", encoding="utf-8") as fh:
                    fh.write(text)


def key(e):
    """An element's identity for merging: its android:name, else its whole text (intent filters)."""
    return e.tag, e.get("{%s}name" % ANDROID) or re.sub(r"\s+", " ", ET.tostring(e, encoding="unicode")).strip()


def merge_manifests(app_manifest, lib_dirs, out):
    ET.register_namespace("android", ANDROID)
    ET.register_namespace("tools", TOOLS)
    root = ET.parse(app_manifest).getroot()
    root.set("package", root.get("package") or APP_PKG)
    app = root.find("application")
    if app is None:
        app = ET.SubElement(root, "application")
    placed = {key(e): e for e in list(root) + list(app)}
    for d in lib_dirs:
        path = os.path.join(d, "AndroidManifest.xml")
        if not os.path.exists(path):
            continue
        lib = ET.fromstring(open(path, encoding="utf-8").read().replace("${applicationId}", APP_PKG))
        lib_app = lib.find("application")
        adds = [(root, e) for e in lib if e.tag in TOP_CHILDREN]
        adds += [(app, e) for e in (lib_app if lib_app is not None else []) if e.tag in APP_CHILDREN]
        for parent, e in adds:
            if e.get("{%s}node" % TOOLS) == "remove":
                continue
            for el in e.iter():
                for a in [a for a in el.attrib if a.startswith("{%s}" % TOOLS)]:
                    del el.attrib[a]
            same = placed.get(key(e))
            if same is None:
                placed[key(e)] = e
                parent.insert(len(parent) if parent is app else list(root).index(app), e)
            else:  # declared by several libraries (Firebase's ComponentDiscoveryService): children joined
                kids = {key(k) for k in same}
                same.extend(k for k in e if key(k) not in kids)
    ET.indent(root, "  ")
    ET.ElementTree(root).write(out, encoding="utf-8", xml_declaration=True)


def sync(src, dst):
    """Copies src over dst, touching only files whose content changed (keeps incremental compiles)."""
    keep = set()
    for root, _, files in os.walk(src):
        for f in files:
            rel = os.path.relpath(os.path.join(root, f), src)
            keep.add(rel)
            new, out = open(os.path.join(root, f), "rb").read(), os.path.join(dst, rel)
            if not os.path.exists(out) or open(out, "rb").read() != new:
                os.makedirs(os.path.dirname(out), exist_ok=True)
                open(out, "wb").write(new)
    for root, _, files in os.walk(dst):
        for f in files:
            if os.path.relpath(os.path.join(root, f), dst) not in keep:
                os.remove(os.path.join(root, f))


def read_rtxt(path):
    """R.txt lines 'int[] styleable Name { 0x.. }' / 'int id name 0x..' -> {(type, name): (javatype, value)}."""
    out = {}
    for line in open(path, encoding="utf-8"):
        parts = line.split(None, 3)
        if len(parts) == 4:
            out[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return out


def library_r(lib_dirs, app_r, gen):
    by_pkg = {}
    for d in lib_dirs:
        rtxt, man = os.path.join(d, "R.txt"), os.path.join(d, "AndroidManifest.xml")
        if os.path.exists(rtxt) and os.path.exists(man):
            pkg = ET.parse(man).getroot().get("package")
            if pkg and pkg != APP_PKG:
                by_pkg.setdefault(pkg, {}).update(read_rtxt(rtxt))
    for pkg, fields in by_pkg.items():
        classes = {}
        for (typ, name) in fields:
            if (typ, name) in app_r:
                jt, value = app_r[(typ, name)]
                value = "new int[] " + value if jt == "int[]" else value
                classes.setdefault(typ, []).append("    public static final %s %s = %s;" % (jt, name, value))
        if not classes:
            continue
        body = ["  public static final class %s {\n%s\n  }" % (t, "\n".join(sorted(v))) for t, v in sorted(classes.items())]
        path = os.path.join(gen, *pkg.split("."), "R.java")
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, "w", encoding="utf-8") as fh:
            fh.write("/* Generated by scripts/build_res.py. */\npackage %s;\n\npublic final class R {\n%s\n}\n" % (pkg, "\n".join(body)))


def res(target):
    build = os.path.join(target, "res-build")
    lib_dirs = unpack(target, build)
    manifest = os.path.join(build, "AndroidManifest.xml")
    merge_manifests("src/main/AndroidManifest.xml", lib_dirs, manifest)
    gen_tmp = os.path.join(build, "r")
    shutil.rmtree(gen_tmp, ignore_errors=True)
    os.makedirs(gen_tmp)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "--min-sdk-version", SDK_MIN, "--target-sdk-version", SDK_TARGET, "-M", manifest, "-I", FRAMEWORK]
    for d in ["src/main/res"] + [os.path.join(d, "res") for d in lib_dirs]:
        if os.path.isdir(d):
            cmd += ["-S", d]
    for d in ["src/main/assets"] + [os.path.join(d, "assets") for d in lib_dirs]:
        if os.path.isdir(d):
            cmd += ["-A", d]
    cmd += ["-J", gen_tmp, "--output-text-symbols", target, "-F", os.path.join(target, "resources.ap_")]
    if subprocess.run(cmd).returncode:
        sys.exit("aapt failed: " + " ".join(cmd))
    library_r(lib_dirs, read_rtxt(os.path.join(target, "R.txt")), gen_tmp)
    sync(gen_tmp, os.path.join(target, "generated-sources", "r"))


def tls(target):
    out = os.path.join(target, "stub-tls")
    server, trust, crt = (os.path.join(out, f) for f in ("server.p12", "truststore.p12", "server.crt"))
    if os.path.exists(server) and os.path.exists(trust):
        return
    shutil.rmtree(out, ignore_errors=True)
    os.makedirs(out)
    store = ["-storetype", "PKCS12", "-storepass", "changeit"]
    run = lambda *a: subprocess.run(["keytool", *a], check=True, stdout=subprocess.DEVNULL)
    run("-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
        "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-keystore", server, "-keypass", "changeit", *store)
    run("-exportcert", "-rfc", "-alias", "stub", "-keystore", server, "-file", crt, *store)
    run("-importcert", "-noprompt", "-alias", "stub", "-file", crt, "-keystore", trust, *store)


if __name__ == "__main__":
    step, target = sys.argv[1], sys.argv[2] if len(sys.argv) > 2 else "target"
    {"res": res, "services": merge_services, "tls": tls}[step](target)
