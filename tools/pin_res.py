#!/usr/bin/env python3
"""Keeps src/main/res in step with the first commit's R.java, which stays the R that compiles.

- values/ids.xml declares every @+id that the layouts use;
- values/public.xml pins each resource that res/ defines to its id in R.java (aapt would
  otherwise hand out the lowest free id), and a name R.java lacks is an error;
- each drawable that a layout or a built Java file names and res/ lacks gets a placeholder:
  a small solid PNG, or for a *_selector a selector of two such colours (pressed / normal).
Run from the project's root after changing res/ or taking files into the build.
"""
import glob, hashlib, os, re, struct, sys, zlib

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, "src/main/res")
RJAVA = os.path.join(ROOT, "src/main/java/com/dalvodor/activity/R.java")

def r_ids():
    ids, kind = {}, None
    for line in open(RJAVA, encoding="utf-8"):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r"\s*public static final int (\w+) = (0x[0-9a-f]+);", line)
        if m and kind != "styleable":
            ids.setdefault(kind, {})[m.group(1)] = m.group(2)
    return ids

def built_java():
    pom = open(os.path.join(ROOT, "pom.xml"), encoding="utf-8").read()
    out = set(re.findall(r"<exclude>([^<]+)</exclude>", pom))
    files = []
    for f in glob.glob(os.path.join(ROOT, "src/main/java/**/*.java"), recursive=True):
        rel = os.path.relpath(f, os.path.join(ROOT, "src/main/java"))
        if rel not in out and not rel.endswith("R.java"):
            files.append(f)
    return files

def png(path, rgb, size=24):
    raw = b"".join(b"\0" + bytes(rgb) * size for _ in range(size))
    def chunk(t, d):
        return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    data = b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
    data += chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b"")
    open(path, "wb").write(data)

def colour(name):
    if re.search(r"normal|_off|unselect|noselect|_nor\b|gray|grey", name):
        return (170, 170, 170)
    if re.search(r"focused|press|_on\b|select|checked", name):
        return (46, 140, 200)
    h = hashlib.md5(name.encode()).digest()
    return tuple(60 + b % 120 for b in h[:3])

def placeholders(defined):
    wanted = set()
    for f in glob.glob(os.path.join(RES, "**/*.xml"), recursive=True):
        wanted |= set(re.findall(r"@drawable/(\w+)", open(f, encoding="utf-8").read()))
    for f in built_java():
        wanted |= set(re.findall(r"R\.drawable\.(\w+)", open(f, encoding="utf-8").read()))
    d = os.path.join(RES, "drawable")
    os.makedirs(d, exist_ok=True)
    for name in sorted(wanted - defined.get("drawable", set())):
        if name.endswith("_selector") or "_selector_" in name:
            c1, c2 = colour(name + "_press"), colour(name)
            open(os.path.join(d, name + ".xml"), "w").write(
                '<?xml version="1.0" encoding="utf-8"?>\n'
                '<selector xmlns:android="http://schemas.android.com/apk/res/android">\n'
                '    <item android:state_pressed="true"><shape><solid android:color="#%02x%02x%02x"/></shape></item>\n'
                '    <item><shape><solid android:color="#%02x%02x%02x"/></shape></item>\n'
                '</selector>\n' % (c1 + (c2 if c2 != c1 else (90, 170, 90))))
        else:
            png(os.path.join(d, name + ".png"), colour(name))

def defined_res():
    defined = {}
    for f in glob.glob(os.path.join(RES, "*/*")):
        folder = os.path.basename(os.path.dirname(f)).split("-")[0]
        name = os.path.basename(f).split(".")[0]
        if folder in ("drawable", "layout", "anim", "menu", "xml", "raw"):
            defined.setdefault(folder, set()).add(name)
    ids = set()
    for f in glob.glob(os.path.join(RES, "layout*/*.xml")) + glob.glob(os.path.join(RES, "menu/*.xml")):
        ids |= set(re.findall(r"@\+id/(\w+)", open(f, encoding="utf-8").read()))
    with open(os.path.join(RES, "values/ids.xml"), "w") as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for i in sorted(ids):
            out.write('    <item type="id" name="%s"/>\n' % i)
        out.write("</resources>\n")
    for f in glob.glob(os.path.join(RES, "values/*.xml")):
        if f.endswith("public.xml"):
            continue
        text = open(f, encoding="utf-8").read()
        for tag, name in re.findall(r'<(string|color|dimen|style|array|string-array|integer-array|attr|bool|integer)\s+name="([\w.]+)"', text):
            kind = {"string-array": "array", "integer-array": "array"}.get(tag, tag)
            defined.setdefault(kind, set()).add(name)
        for name in re.findall(r'<item\s+type="id"\s+name="(\w+)"', text):
            defined.setdefault("id", set()).add(name)
    return defined

def main():
    r = r_ids()
    defined = defined_res()
    placeholders(defined)
    defined = defined_res()
    bad, lines = [], []
    for kind in sorted(defined):
        for name in sorted(defined[kind]):
            key = name.replace(".", "_")
            if key not in r.get(kind, {}):
                bad.append("%s/%s" % (kind, name))
                continue
            lines.append('    <public type="%s" name="%s" id="%s"/>' % (kind, name, r[kind][key]))
    with open(os.path.join(RES, "values/public.xml"), "w") as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + "\n".join(lines) + "\n</resources>\n")
    if bad:
        sys.exit("not in R.java: " + ", ".join(bad))

main()
