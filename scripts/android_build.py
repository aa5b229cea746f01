#!/usr/bin/env python3
"""Android steps of the Maven build (run by exec-maven-plugin in generate-sources).

1. Staging: mirrors src/main/java into target/staged/main, leaving out the files named in
   staging.txt (first-commit files not yet in the build).
2. AARs copied by maven-dependency-plugin: their classes go into target/classes (main) or
   target/test-classes (test-only AARs); their res are made readable for Debian's aapt v1.
3. Resources: aapt compiles src/main/res with the AARs' res. The committed R.java files keep their
   ids: every defined resource is pinned through a generated public.xml. aapt v1 insists that type
   0x01 is attr while the committed ids put anim at 0x01 and attr at 0x04, so aapt is handed the two
   type bytes swapped and they are swapped back in resources.arsc, in every compiled XML and in R.txt.
   R.java is generated for each library package that has no committed R; a committed id that differs
   from the table stops the build.
4. Native: the C sources of stubs/native are built into target/native.
"""
import os, re, shutil, struct, subprocess, sys, zipfile, glob

ROOT = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else '.')
T = os.path.abspath(sys.argv[2] if len(sys.argv) > 2 else os.path.join(ROOT, 'target'))
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PKG = 'com.obnetec.umind'
SWAP = {0x01: 0x04, 0x04: 0x01}


def die(msg):
    print('android_build: ' + msg, file=sys.stderr)
    sys.exit(1)


# ---------------------------------------------------------------- 1. staging
def stage():
    src = os.path.join(ROOT, 'src/main/java')
    out = os.path.join(T, 'staged/main')
    staged = set()
    with open(os.path.join(ROOT, 'staging.txt')) as f:
        for line in f:
            line = line.strip()
            if line and not line.startswith('#'):
                if not os.path.exists(os.path.join(ROOT, line)):
                    die('staging.txt names a missing file: ' + line)
                staged.add(line)
    shutil.rmtree(out, ignore_errors=True)
    for d, _, files in os.walk(src):
        for fn in files:
            p = os.path.join(d, fn)
            rel = os.path.relpath(p, ROOT)
            if rel in staged:
                continue
            q = os.path.join(out, os.path.relpath(p, src))
            os.makedirs(os.path.dirname(q), exist_ok=True)
            os.symlink(p, q)
    os.makedirs(out, exist_ok=True)


# ---------------------------------------------------------------- 2. AARs
def unpack(aar, dest_classes):
    name = os.path.splitext(os.path.basename(aar))[0]
    d = os.path.join(T, 'aar', name)
    stamp = os.path.join(d, '.done')
    if not os.path.exists(stamp) or os.path.getmtime(stamp) < os.path.getmtime(aar):
        shutil.rmtree(d, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(d)
        open(stamp, 'w').close()
    jars = [os.path.join(d, 'classes.jar')] + glob.glob(os.path.join(d, 'libs/*.jar'))
    for j in jars:
        if os.path.exists(j):
            with zipfile.ZipFile(j) as z:
                for n in z.namelist():
                    if n.endswith('/') or (n.startswith('META-INF/') and not n.endswith('.kotlin_module')):
                        continue
                    t = os.path.join(dest_classes, n)
                    if not os.path.exists(t):
                        os.makedirs(os.path.dirname(t), exist_ok=True)
                        with open(t, 'wb') as o:
                            o.write(z.read(n))
    return d


def aar_package(d):
    m = re.search(r'package="([^"]+)"', open(os.path.join(d, 'AndroidManifest.xml')).read())
    return m.group(1)


FRAMEWORK_ATTRS = None


def framework_attrs():
    global FRAMEWORK_ATTRS
    if FRAMEWORK_ATTRS is None:
        out = subprocess.run(['aapt', 'd', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
        FRAMEWORK_ATTRS = set(re.findall(r'spec resource 0x0101[0-9a-f]{4} android:attr/(\w+)', out))
    return FRAMEWORK_ATTRS


def fix_aar_res(d, removed):
    """Copies an AAR's res, rewritten in the forms aapt v1 reads; records removed android: attrs."""
    src = os.path.join(d, 'res')
    out = os.path.join(d, 'res-aapt1')
    if os.path.exists(out):
        shutil.rmtree(out)
    shutil.copytree(src, out)
    known = framework_attrs()
    for vf in glob.glob(os.path.join(out, 'values*/*.xml')):
        t = open(vf, encoding='utf-8').read()
        t2 = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
        t2 = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', t2)

        def styleable(m):
            body = m.group(2)

            def attr(a):
                name = re.search(r'name="([^"]+)"', a.group(0)).group(1)
                if name.startswith('android:'):
                    short = name[8:]
                    if short not in known:
                        removed.setdefault(m.group(1), []).append(short)
                        return ''
                    return '<attr name="%s"/>' % name
                return a.group(0)
            body = re.sub(r'<attr\s[^>]*?/>', attr, body)
            return '<declare-styleable name="%s">%s</declare-styleable>' % (m.group(1), body)
        t2 = re.sub(r'<declare-styleable name="([^"]+)"\s*>(.*?)</declare-styleable>', styleable, t2, flags=re.S)
        # items of newer platform attrs inside styles
        t2 = re.sub(r'\s*<item name="android:(\w+)"[^>]*>[^<]*</item>',
                    lambda a: a.group(0) if a.group(1) in known else '', t2)
        if t2 != t:
            open(vf, 'w', encoding='utf-8').write(t2)
    return out


# ---------------------------------------------------------------- 3. resources
FIELD = re.compile(r'public\s+static\s+(?:final\s+)?int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;')
CLASS = re.compile(r'public\s+static\s+final\s+class\s+(\w+)\s*\{')


def committed_r():
    """(package, type, field) -> id for every int field of every committed R.java."""
    out = {}
    for p in glob.glob(os.path.join(ROOT, 'src/main/java/**/R.java'), recursive=True):
        t = open(p).read()
        pkg = re.search(r'^package\s+([\w.]+);', t, re.M).group(1)
        pos = [(m.start(), m.group(1)) for m in CLASS.finditer(t)]
        for i, (s, typ) in enumerate(pos):
            if typ == 'styleable':
                continue
            e = pos[i + 1][0] if i + 1 < len(pos) else len(t)
            for m in FIELD.finditer(t, s, e):
                out[(pkg, typ, m.group(1))] = int(m.group(2), 0)
    return out


VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'attr': 'attr',
              'bool': 'bool', 'integer': 'integer', 'plurals': 'plurals', 'array': 'array',
              'string-array': 'array', 'integer-array': 'array', 'fraction': 'fraction', 'drawable': 'drawable'}


def defined(resdirs):
    """type -> set of resource names defined in the res dirs."""
    res = {}
    for rd in resdirs:
        for sub in os.listdir(rd):
            full = os.path.join(rd, sub)
            if not os.path.isdir(full):
                continue
            typ = sub.split('-')[0]
            for fn in os.listdir(full):
                p = os.path.join(full, fn)
                try:
                    t = open(p, encoding='utf-8').read()
                except (UnicodeDecodeError, IsADirectoryError):
                    t = ''
                if typ == 'values':
                    for m in re.finditer(r'<(\w[\w-]*)\s+(?:[^>]*?\s)?name="([^"]+)"', t):
                        tag, name = m.group(1), m.group(2)
                        if tag == 'item':
                            tm = re.search(r'type="(\w+)"', m.group(0))
                            if tm:
                                res.setdefault(tm.group(1), set()).add(name)
                        elif tag in VALUE_TAGS and not name.startswith('android:'):
                            res.setdefault(VALUE_TAGS[tag], set()).add(name)
                else:
                    res.setdefault(typ, set()).add(fn.split('.')[0])
                for m in re.finditer(r'@\+id/(\w+)', t):
                    res.setdefault('id', set()).add(m.group(1))
    return res


def read_rtxt(path):
    """R.txt -> ({(type,name): id}, {styleable: [ids]}, lines)"""
    ints, arrays, lines = {}, {}, []
    for line in open(path):
        parts = line.split(None, 3)
        if len(parts) < 4:
            continue
        kind, typ, name, val = parts
        lines.append((kind, typ, name, val.strip()))
        if kind == 'int[]':
            arrays[name] = [int(x, 16) for x in re.findall(r'0x[0-9a-fA-F]+', val)]
        else:
            ints[(typ, name)] = int(val.strip(), 0)
    return ints, arrays, lines


def swap_id(v):
    if (v >> 24) == 0x7f and ((v >> 16) & 0xff) in SWAP:
        return (v & 0xff00ffff) | (SWAP[(v >> 16) & 0xff] << 16)
    return v


# --- binary rewriting of the swapped type bytes
def fix_value(buf, off):
    # Res_value: size u16, res0 u8, dataType u8, data u32
    dtype = buf[off + 3]
    if dtype in (0x01, 0x02, 0x07, 0x08):
        v = struct.unpack_from('<I', buf, off + 4)[0]
        struct.pack_into('<I', buf, off + 4, swap_id(v))


def fix_arsc(data):
    buf = bytearray(data)
    _, hsize, size = struct.unpack_from('<HHI', buf, 0)
    off = hsize
    while off < size:
        ctype, chsize, csize = struct.unpack_from('<HHI', buf, off)
        if ctype == 0x0200:
            fix_package(buf, off, chsize, csize)
        off += csize
    return bytes(buf)


def fix_package(buf, start, hsize, size):
    type_strings = struct.unpack_from('<I', buf, start + 8 + 4 + 256)[0]
    sp = start + type_strings
    # string pool: header(8) stringCount u32, styleCount, flags, stringsStart, stylesStart; then offsets
    count = struct.unpack_from('<I', buf, sp + 8)[0]
    shdr = struct.unpack_from('<H', buf, sp + 2)[0]
    if count >= 4:
        a, b = sp + shdr + 0 * 4, sp + shdr + 3 * 4
        va, vb = buf[a:a + 4], buf[b:b + 4]
        buf[a:a + 4], buf[b:b + 4] = vb, va
    off = start + hsize
    end = start + size
    while off < end:
        ctype, chsize, csize = struct.unpack_from('<HHI', buf, off)
        if ctype in (0x0201, 0x0202):
            tid = buf[off + 8]
            if tid in SWAP:
                buf[off + 8] = SWAP[tid]
        if ctype == 0x0201:
            fix_type_chunk(buf, off, chsize)
        off += csize


def fix_type_chunk(buf, off, hsize):
    flags = buf[off + 9]
    count, entries_start = struct.unpack_from('<II', buf, off + 12)
    idx = off + hsize
    offsets = []
    for i in range(count):
        if flags & 0x01:  # sparse: idx u16, offset/4 u16
            _, o = struct.unpack_from('<HH', buf, idx + 4 * i)
            offsets.append(o * 4)
        elif flags & 0x02:
            o = struct.unpack_from('<H', buf, idx + 2 * i)[0]
            offsets.append(None if o == 0xffff else o * 4)
        else:
            o = struct.unpack_from('<I', buf, idx + 4 * i)[0]
            offsets.append(None if o == 0xffffffff else o)
    for o in offsets:
        if o is None:
            continue
        e = off + entries_start + o
        esize, eflags = struct.unpack_from('<HH', buf, e)
        if eflags & 0x0001:
            parent, n = struct.unpack_from('<II', buf, e + 8)
            struct.pack_into('<I', buf, e + 8, swap_id(parent))
            m = e + esize
            for _ in range(n):
                name = struct.unpack_from('<I', buf, m)[0]
                struct.pack_into('<I', buf, m, swap_id(name))
                fix_value(buf, m + 4)
                m += 12
        else:
            fix_value(buf, e + esize)


def fix_axml(data):
    buf = bytearray(data)
    ctype, hsize, size = struct.unpack_from('<HHI', buf, 0)
    if ctype != 0x0003:
        return data
    off = hsize
    while off < size:
        ctype, chsize, csize = struct.unpack_from('<HHI', buf, off)
        if ctype == 0x0180:
            for i in range((csize - chsize) // 4):
                p = off + chsize + 4 * i
                struct.pack_into('<I', buf, p, swap_id(struct.unpack_from('<I', buf, p)[0]))
        elif ctype == 0x0102:
            ext = off + chsize
            attr_start, attr_size, attr_count = struct.unpack_from('<HHH', buf, ext + 8)
            for i in range(attr_count):
                a = ext + attr_start + i * attr_size
                fix_value(buf, a + 12)
        off += csize
    return bytes(buf)


def fix_apk(path):
    tmp = path + '.tmp'
    with zipfile.ZipFile(path) as zi, zipfile.ZipFile(tmp, 'w') as zo:
        for info in zi.infolist():
            data = zi.read(info.filename)
            if info.filename == 'resources.arsc':
                zo.writestr(info.filename, fix_arsc(data), zipfile.ZIP_STORED)
            elif info.filename.endswith('.xml'):
                zo.writestr(info.filename, fix_axml(data), zipfile.ZIP_DEFLATED)
            else:
                zo.writestr(info, data)
    os.replace(tmp, path)


def javap_attr_ids(names, android_all):
    out = subprocess.run(['javap', '-constants', '-cp', android_all, 'android.R$attr'],
                         capture_output=True, text=True).stdout
    ids = {}
    for m in re.finditer(r'public static final int (\w+) = (-?\d+);', out):
        if m.group(1) in names:
            ids[m.group(1)] = int(m.group(2)) & 0xffffffff
    missing = set(names) - set(ids)
    if missing:
        die('no id in android-all for android:attr ' + ', '.join(sorted(missing)))
    return ids


def write_r(path, pkg, fields, arrays, final=False):
    """fields: {(type,name): id}; arrays: {name: [ids]} with index fields in fields as ('styleable', ...)."""
    by_type = {}
    for (typ, name), v in fields.items():
        by_type.setdefault(typ, []).append((name, v))
    for name in arrays:
        by_type.setdefault('styleable', [])
    mod = 'public static final' if final else 'public static'
    lines = ['/* Generated by scripts/android_build.py from the resource table. */',
             'package %s;' % pkg, '', 'public final class R {', '    private R() {}']
    for typ in sorted(by_type):
        lines.append('    public static final class %s {' % typ)
        lines.append('        private %s() {}' % typ)
        for name, v in sorted(by_type[typ]):
            lines.append('        %s int %s = 0x%08x;' % (mod, name, v))
        if typ == 'styleable':
            for name, ids in sorted(arrays.items()):
                lines.append('        %s int[] %s = { %s };' % (mod, name, ', '.join('0x%08x' % i for i in ids)))
        lines.append('    }')
    lines.append('}')
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, 'w').write('\n'.join(lines) + '\n')


def resources(main_aars, android_all):
    rdir = os.path.join(T, 'res')
    shutil.rmtree(rdir, ignore_errors=True)
    os.makedirs(rdir)
    removed = {}
    libs = []  # (package, res dir, R.txt or None)
    for d in main_aars:
        if os.path.isdir(os.path.join(d, 'res')) and os.listdir(os.path.join(d, 'res')):
            libs.append((aar_package(d), fix_aar_res(d, removed), os.path.join(d, 'R.txt')))
        elif os.path.exists(os.path.join(d, 'R.txt')) and os.path.getsize(os.path.join(d, 'R.txt')):
            libs.append((aar_package(d), None, os.path.join(d, 'R.txt')))
    # local libraries: stand-ins under stubs/, the project's own libraries under src/main/libs/
    for m in glob.glob(os.path.join(ROOT, 'stubs/*/AndroidManifest.xml')) + \
            glob.glob(os.path.join(ROOT, 'src/main/libs/*/AndroidManifest.xml')):
        d = os.path.dirname(m)
        libs.append((aar_package(d), os.path.join(d, 'res'), None))
    app_res = os.path.join(ROOT, 'src/main/res')
    resdirs = [app_res] + [r for _, r, _ in libs if r]
    have = defined([r for r in resdirs if os.path.isdir(r)])

    committed = committed_r()
    pinned = {}  # (type, resource name) -> id
    undefined = []
    for (pkg, typ, field), v in sorted(committed.items()):
        names = have.get(typ, set())
        if typ == 'id':
            name = field
        elif typ == 'style':
            cands = [n for n in names if n.replace('.', '_') == field]
            name = cands[0] if cands else None
        else:
            name = field if field in names else None
        if name is None:
            undefined.append('%s.R.%s.%s' % (pkg, typ, field))
            continue
        if (typ, name) in pinned and pinned[(typ, name)] != v:
            die('committed R files disagree on %s/%s: 0x%08x and 0x%08x' % (typ, name, pinned[(typ, name)], v))
        pinned[(typ, name)] = v
    byid = {}
    for k, v in pinned.items():
        if v in byid:
            die('committed id 0x%08x names both %s and %s' % (v, byid[v], k))
        byid[v] = k
    open(os.path.join(rdir, 'undefined.txt'), 'w').write('\n'.join(undefined) + '\n')

    pub = os.path.join(rdir, 'public/values')
    os.makedirs(pub)
    with open(os.path.join(pub, 'public.xml'), 'w') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for (typ, name), v in sorted(pinned.items(), key=lambda kv: swap_id(kv[1])):
            f.write('  <public type="%s" name="%s" id="0x%08x"/>\n' % (typ, name, swap_id(v)))
        f.write('</resources>\n')
    with open(os.path.join(pub, 'ids.xml'), 'w') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for (typ, name) in sorted(pinned):
            if typ == 'id':
                f.write('  <item type="id" name="%s"/>\n' % name)
        f.write('</resources>\n')

    gen = os.path.join(rdir, 'gen')
    os.makedirs(gen)
    ap = os.path.join(rdir, 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id',
           '-M', os.path.join(ROOT, 'src/main/AndroidManifest.xml'),
           '-S', os.path.join(rdir, 'public')]
    for r in resdirs:
        if os.path.isdir(r):
            cmd += ['-S', r]
    cmd += ['-I', FRAMEWORK, '-J', gen, '--output-text-symbols', gen, '-F', ap]
    p = subprocess.run(cmd, capture_output=True, text=True)
    if p.returncode != 0:
        sys.stderr.write(p.stdout + p.stderr)
        die('aapt failed')
    fix_apk(ap)

    # R.txt with the true type bytes, and platform attrs aapt v1 does not know put back
    ints, arrays, lines = read_rtxt(os.path.join(gen, 'R.txt'))
    ints = {k: swap_id(v) for k, v in ints.items()}
    arrays = {k: [swap_id(x) for x in v] for k, v in arrays.items()}
    extra_ids = javap_attr_ids({a for v in removed.values() for a in v}, android_all) if removed else {}
    for st, attrs in removed.items():
        if st not in arrays:
            continue
        owned = [n for (typ, n) in ints if typ == 'styleable' and _index_owner(n, st, arrays)]
        entries = [(arrays[st][ints[('styleable', n)]], n) for n in owned]
        entries += [(extra_ids[a], st + '_android_' + a) for a in attrs]
        entries.sort()
        arrays[st] = [i for i, _ in entries]
        for i, (_, n) in enumerate(entries):
            ints[('styleable', n)] = i

    # committed ids must be the table's
    for (typ, name), v in pinned.items():
        got = ints.get((typ, name))
        if got != v:
            die('resource %s/%s has id %s in the table, committed R says 0x%08x' %
                (typ, name, 'none' if got is None else '0x%08x' % got, v))

    committed_pkgs = {pkg for pkg, _, _ in committed}
    rout = os.path.join(T, 'generated-sources/r')
    tout = os.path.join(T, 'generated-test-sources/r')
    shutil.rmtree(rout, ignore_errors=True)
    shutil.rmtree(tout, ignore_errors=True)
    lib_fields = {}
    for pkg, res, rtxt in libs:
        f, a = lib_fields.setdefault(pkg, ({}, {}))
        if rtxt:
            _, _, llines = read_rtxt(rtxt)
            keys = [(typ, name, kind) for kind, typ, name, _ in llines]
        else:
            keys = [(typ, name, 'int') for typ, names in defined([res]).items() for name in names]
        for typ, name, kind in keys:
            if kind == 'int[]':
                if name in arrays:
                    a[name] = arrays[name]
                    for (t2, n2), v2 in ints.items():
                        if t2 == 'styleable' and _index_owner(n2, name, arrays):
                            f[(t2, n2)] = v2
            elif (typ, name) in ints:
                f[(typ, name)] = ints[(typ, name)]
    for pkg, (f, a) in lib_fields.items():
        path = pkg.replace('.', '/') + '/R.java'
        if pkg in committed_pkgs:
            write_r(os.path.join(tout, path), pkg, f, a)
        else:
            write_r(os.path.join(rout, path), pkg, f, a)
    with open(os.path.join(rdir, 'R.txt'), 'w') as o:
        for (typ, name), v in sorted(ints.items()):
            o.write('int %s %s 0x%08x\n' % (typ, name, v) if typ != 'styleable' else 'int styleable %s %d\n' % (name, v))
        for name, ids in sorted(arrays.items()):
            o.write('int[] styleable %s { %s }\n' % (name, ', '.join('0x%08x' % i for i in ids)))


def _index_owner(field, st, arrays):
    """True when styleable index field `field` belongs to array `st` (the longest matching array name)."""
    if not field.startswith(st + '_'):
        return False
    for other in arrays:
        if len(other) > len(st) and other.startswith(st + '_') and field.startswith(other + '_'):
            return False
    return True


# ---------------------------------------------------------------- 4. native
def native():
    srcs = glob.glob(os.path.join(ROOT, 'stubs/native/*.c'))
    if not srcs:
        return
    out = os.path.join(T, 'native')
    os.makedirs(out, exist_ok=True)
    jh = os.environ.get('JAVA_HOME') or os.path.dirname(os.path.dirname(os.path.realpath(shutil.which('javac'))))
    inc = ['-I', os.path.join(jh, 'include'), '-I', os.path.join(jh, 'include/linux')]
    for s in srcs:
        lib = os.path.join(out, 'lib%s.so' % os.path.splitext(os.path.basename(s))[0])
        subprocess.run(['gcc', '-shared', '-fPIC', '-O2'] + inc + ['-o', lib, s], check=True)


def main():
    stage()
    classes = os.path.join(T, 'classes')
    tclasses = os.path.join(T, 'test-classes')
    main_aars = sorted(glob.glob(os.path.join(T, 'aars/*.aar')))
    main_names = {os.path.basename(a) for a in main_aars}
    dirs = [unpack(a, classes) for a in main_aars]
    for a in sorted(glob.glob(os.path.join(T, 'test-aars/*.aar'))):
        if os.path.basename(a) not in main_names:
            unpack(a, tclasses)
    resources(dirs, sys.argv[3] if len(sys.argv) > 3 else '')
    native()


if __name__ == '__main__':
    main()
