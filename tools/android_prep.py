#!/usr/bin/env python3
"""Android build steps for Maven, without the Android Gradle plugin or SDK.

Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin:list wrote every AAR of the
dependency graph (all scopes, transitively) with its absolute path to <build>/aars.txt:
  1. unpack each AAR to <build>/aars/<name>/ and extract its classes.jar (and libs/*.jar) into
     <build>/classes, where kotlinc, javac and surefire all find them (when the set of AARs changed
     since the last run, <build>/aars and <build>/classes are wiped first: no stale library classes);
  2. copy the app's res/ to <build>/android-res/app and rewrite, there and in every AAR's res/, the
     aapt2-only constructs that aapt (v1) rejects:
       <id name="x"/>                                   -> <item type="id" name="x"/>
       <dimen name="x">30%</dimen>                       -> <item name="x" type="dimen" format="fraction">30%</item>
       <dimen name="x">4</dimen> (no unit)               -> <item name="x" type="dimen" format="float">4</item>
       <attr format=".." name="android:x"/> in a <declare-styleable>  -> <attr name="android:x"/>
       <macro name="m">v</macro> and @macro/m             -> v inlined, <macro> dropped
       ="@id/x" in layout/menu/... xml (forward reference) -> ="@+id/x"
       res/navigation*/ (unknown to aapt v1)               -> res/xml*/, @navigation/ -> @xml/, and an
                                                             R.navigation class with the same ids is added
  3. run aapt once over the app's res/ plus every AAR's res/, linked against <file-for-aapt-I>:
     R.java for the app package and for every library package that has an R (non-empty R.txt), all
     with the same ids, and the compiled resource package <build>/resources.ap_ for Robolectric;
  4. generate view-binding classes (<app-package>.databinding.XxxBinding) for the app's layouts, as
     AGP's viewBinding does;
  5. write com/android/tools/test_config.properties (read by Robolectric) into <build>/test-classes.
Usage: android_prep.py <basedir> <build-dir> <app-package> <file-for-aapt-I> [<pkg>:<pkg>... with an R of their own]
"""
import os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

basedir, build, app_pkg, framework = sys.argv[1:5]
own_packages = set(filter(None, (sys.argv[5] if len(sys.argv) > 5 else '').split(':')))   # the app's other R packages
aar_list = os.path.join(build, 'aars.txt')
aars_dir = os.path.join(build, 'aars')
classes = os.path.join(build, 'classes')
gen_out = os.path.join(build, 'generated-sources', 'android')   # compiled by kotlinc and javac
gen = os.path.join(build, 'android-res', 'gen')                   # written fresh, then synced to gen_out
apk = os.path.join(build, 'resources.ap_')
src_manifest = os.path.join(basedir, 'src', 'main', 'AndroidManifest.xml')
src_res = os.path.join(basedir, 'src', 'main', 'res')
app_assets = os.path.join(basedir, 'src', 'main', 'assets')
app_res = os.path.join(build, 'android-res', 'app')
manifest = os.path.join(build, 'android-res', 'AndroidManifest.xml')

if shutil.which('aapt') is None:
    sys.exit('aapt not found: apt-get install -y aapt')
if not os.path.isfile(framework):
    sys.exit('file for aapt -I not found: ' + framework)

def read(p):
    with open(p, encoding='utf-8') as f:
        return f.read()

def write(p, text):
    with open(p, 'w', encoding='utf-8') as f:
        f.write(text)

# ---- aapt2-only constructs -> aapt v1 ----
MACRO_DEF = re.compile(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', re.S)
MACRO_REF = re.compile(r'@macro/([A-Za-z0-9_.]+)')
ID_TAG = re.compile(r'<id(\s[^>]*?)/>')
FRACTION_DIMEN = re.compile(r'<dimen name="([^"]+)">\s*(-?[0-9.]+%p?)\s*</dimen>')
FLOAT_DIMEN = re.compile(r'<dimen name="([^"]+)">\s*(-?[0-9.]+)\s*</dimen>')
ATTR_TAG = re.compile(r'<attr\b[^>]*>')
FORMAT_ATTR = re.compile(r'\s+format="[^"]*"')

def fix_values(text):
    text = MACRO_DEF.sub('', text)
    text = ID_TAG.sub(r'<item type="id"\1/>', text)
    text = FRACTION_DIMEN.sub(r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    text = FLOAT_DIMEN.sub(r'<item name="\1" type="dimen" format="float">\2</item>', text)
    return ATTR_TAG.sub(lambda m: FORMAT_ATTR.sub('', m.group(0)) if 'name="android:' in m.group(0) else m.group(0), text)

NAV_REF = re.compile(r'@(\+?)navigation/')

def sanitize_res(res, macros, navigation):
    """Rewrites res/ in place; collects <macro> definitions into macros and moved nav graph names into navigation."""
    for d in sorted(os.listdir(res)):
        if d == 'navigation' or d.startswith('navigation-'):   # aapt v1: "invalid resource directory name"
            xml_dir = os.path.join(res, 'xml' + d[len('navigation'):])
            os.makedirs(xml_dir, exist_ok=True)
            for f in sorted(os.listdir(os.path.join(res, d))):
                navigation.add(f.rsplit('.', 1)[0])
                shutil.move(os.path.join(res, d, f), os.path.join(xml_dir, f))
            os.rmdir(os.path.join(res, d))
    for d in sorted(os.listdir(res)):
        for f in sorted(os.listdir(os.path.join(res, d))):
            p = os.path.join(res, d, f)
            if not f.endswith('.xml'):
                continue
            text = fixed = read(p)
            if d.startswith('values'):
                for m in MACRO_DEF.finditer(text):
                    macros[m.group(1)] = m.group(2).strip()
                fixed = fix_values(text)
            elif '="@id/' in text:
                fixed = text.replace('="@id/', '="@+id/')
            fixed = NAV_REF.sub(r'@\1xml/', fixed)
            if fixed != text:
                write(p, fixed)

def expand_macros(res, macros):
    def expand(text, depth=0):
        return MACRO_REF.sub(lambda m: expand(macros[m.group(1)], depth + 1), text) if depth < 10 else text
    for root, _, files in os.walk(res):
        for f in files:
            p = os.path.join(root, f)
            if f.endswith('.xml'):
                text = read(p)
                if '@macro/' in text:
                    write(p, expand(text))

# ---- 1 + 2: AARs ----
SKIP = re.compile(r'^(META-INF/MANIFEST\.MF|module-info\.class|META-INF/versions/.*)$')
# lines like "   androidx.core:core:aar:1.9.0:compile:/root/.m2/repository/.../core-1.9.0.aar"
aars = sorted(set((g + '.' + os.path.basename(p)[:-4], p)
                  for g, p in re.findall(r'^\s*([^:\s]+):[^:\s]+:aar:\S*:(/\S+\.aar)\s*$', read(aar_list), re.M)))
current = ''.join('%s %s\n' % a for a in aars)
seen = os.path.join(aars_dir, '.aars.txt')
if os.path.exists(seen) and read(seen) != current:
    shutil.rmtree(aars_dir)
    shutil.rmtree(classes, ignore_errors=True)
os.makedirs(aars_dir, exist_ok=True)
os.makedirs(classes, exist_ok=True)
write(seen, current)
names = [name for name, _ in aars]
macros, res_dirs, packages, unpacked, navigation = {}, [], set(), [], set()
for name, aar in aars:
    out = os.path.join(aars_dir, name)
    stamp, res = os.path.join(out, '.unpacked'), os.path.join(out, 'res')
    if not os.path.exists(stamp) or os.path.getmtime(aar) > os.path.getmtime(stamp):
        shutil.rmtree(out, ignore_errors=True)
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        libs = os.path.join(out, 'libs')
        jars = [os.path.join(out, 'classes.jar')] + sorted(
            os.path.join(libs, j) for j in (os.listdir(libs) if os.path.isdir(libs) else []) if j.endswith('.jar'))
        for jar in filter(os.path.isfile, jars):
            with zipfile.ZipFile(jar) as z:
                for entry in z.infolist():
                    if not entry.is_dir() and not SKIP.match(entry.filename):
                        z.extract(entry, classes)
        if os.path.isdir(res):
            own, nav = {}, set()
            sanitize_res(res, own, nav)
            write(os.path.join(out, 'macros.txt'), ''.join('%s\t%s\n' % kv for kv in sorted(own.items())))
            write(os.path.join(out, 'navigation.txt'), ''.join(n + '\n' for n in sorted(nav)))
        unpacked.append(res)
        open(stamp, 'w').close()
    ntxt = os.path.join(out, 'navigation.txt')
    if os.path.exists(ntxt):
        navigation.update(line.strip() for line in open(ntxt, encoding='utf-8') if line.strip())
    mtxt = os.path.join(out, 'macros.txt')
    if os.path.exists(mtxt):
        macros.update(line.rstrip('\n').split('\t', 1) for line in open(mtxt, encoding='utf-8') if '\t' in line)
    if os.path.isdir(res) and os.listdir(res):
        res_dirs.append(res)
    rtxt = os.path.join(out, 'R.txt')   # non-empty: the library's code reads its own R class
    if os.path.isfile(rtxt) and os.path.getsize(rtxt) > 0:
        pkg = re.search(r'package="([^"]+)"', read(os.path.join(out, 'AndroidManifest.xml')))
        if pkg and pkg.group(1) != app_pkg:
            packages.add(pkg.group(1))

# the app's res/ and manifest: sanitized copies, the sources stay untouched
shutil.rmtree(os.path.dirname(app_res), ignore_errors=True)
if os.path.isdir(src_res):
    shutil.copytree(src_res, app_res)
    sanitize_res(app_res, macros, navigation)
text = read(src_manifest)
if not re.search(r'<manifest\b[^>]*\spackage=', text):      # AGP 8 style: namespace outside the manifest
    text = re.sub(r'<manifest\b', '<manifest package="%s"' % app_pkg, text, count=1)
write(manifest, text)
if macros:
    for res in [r for r in unpacked if os.path.isdir(r)] + ([app_res] if os.path.isdir(app_res) else []):
        expand_macros(res, macros)

# ---- 3: aapt ----
os.makedirs(gen)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest, '-I', framework, '-J', gen, '-F', apk]
if os.path.isdir(app_res):
    cmd += ['-S', app_res]              # first -S wins: the app overrides libraries
for res in res_dirs:
    cmd += ['-S', res]
if os.path.isdir(app_assets):
    cmd += ['-A', app_assets]
if packages | own_packages:
    cmd += ['--extra-packages', ':'.join(sorted(packages | own_packages))]
subprocess.run(cmd, check=True)

# nav graphs were linked as xml resources: give every R class the R.navigation.<name> ids the sources expect
if navigation:
    for root, _, files in os.walk(gen):
        for f in files:
            if f == 'R.java':
                p = os.path.join(root, f)
                text = read(p)
                xml_block = re.search(r'public static final class xml \{(.*?)\n    \}', text, re.S)
                ids = dict(re.findall(r'public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+);', xml_block.group(1))) if xml_block else {}
                lines = ['        public static final int %s = %s;' % (n, ids[n]) for n in sorted(navigation) if n in ids]
                if lines:
                    text = text.replace('public final class R {', 'public final class R {\n    public static final class navigation {\n'
                                        + '\n'.join(lines) + '\n    }', 1)
                    write(p, text)

# ---- 4: view binding (what AGP's buildFeatures.viewBinding generates) ----
A = '{http://schemas.android.com/apk/res/android}'
T = '{http://schemas.android.com/tools}'

def camel(name, upper=False):
    s = ''.join(x[:1].upper() + x[1:] for x in re.split(r'[_\W]+', name) if x)
    return s if upper else s[:1].lower() + s[1:]

def view_class(el):
    tag = el.tag
    if tag == 'view':
        return el.get('class') or 'android.view.View'
    if '.' in tag:
        return tag
    if tag in ('View', 'ViewStub', 'SurfaceView', 'TextureView', 'ViewGroup'):
        return 'android.view.' + tag
    if tag == 'WebView':
        return 'android.webkit.WebView'
    return 'android.widget.' + tag

def layout_views(path):
    root = ET.parse(path).getroot()
    if root.get(T + 'viewBindingIgnore') == 'true' or root.tag == 'layout':   # <layout>: data binding, unsupported
        return None
    views = {}
    def walk(el, is_root):
        m = re.match(r'@\+?id/(\w+)$', el.get(A + 'id') or '')
        if m and el.tag not in ('fragment', 'requestFocus', 'tag'):
            inc = re.match(r'@layout/(\w+)$', el.get('layout', '')) if el.tag == 'include' else None
            if inc:
                views[m.group(1)] = ('%s.databinding.%sBinding' % (app_pkg, camel(inc.group(1), True)), 'include', is_root)
            elif el.tag != 'include':
                views[m.group(1)] = (view_class(el), 'view', is_root)
        for child in el:
            walk(child, False)
    walk(root, True)
    return ('android.view.View' if root.tag == 'merge' else view_class(root)), root.tag == 'merge', views

def gen_binding(name, variants):
    cls = camel(name, True) + 'Binding'
    is_merge = any(v[1] for v in variants)
    root_type = variants[0][0] if len({v[0] for v in variants}) == 1 else 'android.view.View'
    fields = {}
    for _, _, views in variants:
        for vid, (typ, kind, is_root) in views.items():
            if vid in fields and fields[vid][0] != typ:
                typ = 'android.view.View'
            fields[vid] = (typ, kind, is_root, all(vid in v[2] for v in variants))
    R = app_pkg + '.R'
    L = ['// generated by tools/android_prep.py from res/layout*/%s.xml' % name,
         'package %s.databinding;' % app_pkg, '',
         'public final class %s implements androidx.viewbinding.ViewBinding {' % cls,
         '  private final %s rootView;' % root_type]
    for vid, (typ, kind, is_root, req) in sorted(fields.items()):
        L.append('  %spublic final %s %s;' % ('' if req else '@androidx.annotation.Nullable ', typ, camel(vid)))
    L += ['', '  private %s(android.view.View rootView) {' % cls, '    this.rootView = (%s) rootView;' % root_type]
    for vid, (typ, kind, is_root, req) in sorted(fields.items()):
        f = camel(vid)
        if is_root and kind == 'view' and req:
            L.append('    this.%s = (%s) rootView;' % (f, typ))
            continue
        L.append('    android.view.View %s_ = rootView.findViewById(%s.id.%s);' % (f, R, vid))
        value = '%s.bind(%s_)' % (typ, f) if kind == 'include' else '(%s) %s_' % (typ, f)
        if req:
            L.append('    if (%s_ == null) throw new NullPointerException("Missing required view with ID: "'
                     ' + rootView.getResources().getResourceName(%s.id.%s));' % (f, R, vid))
            L.append('    this.%s = %s;' % (f, value))
        else:
            L.append('    this.%s = %s_ == null ? null : %s;' % (f, f, value))
    L += ['  }', '', '  @Override', '  public %s getRoot() { return rootView; }' % root_type, '']
    if is_merge:
        L += ['  public static %s inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent) {' % cls,
              '    if (parent == null) throw new NullPointerException("parent");',
              '    inflater.inflate(%s.layout.%s, parent);' % (R, name),
              '    return bind(parent);', '  }']
    else:
        L += ['  public static %s inflate(android.view.LayoutInflater inflater) { return inflate(inflater, null, false); }' % cls, '',
              '  public static %s inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent, boolean attachToParent) {' % cls,
              '    android.view.View root = inflater.inflate(%s.layout.%s, parent, false);' % (R, name),
              '    if (attachToParent) parent.addView(root);',
              '    return bind(root);', '  }']
    L += ['', '  public static %s bind(android.view.View rootView) { return new %s(rootView); }' % (cls, cls), '}', '']
    out = os.path.join(gen, *app_pkg.split('.'), 'databinding')
    os.makedirs(out, exist_ok=True)
    write(os.path.join(out, cls + '.java'), '\n'.join(L))

layouts = {}
for d in sorted(os.listdir(app_res)) if os.path.isdir(app_res) else []:
    if d == 'layout' or d.startswith('layout-'):
        for f in sorted(os.listdir(os.path.join(app_res, d))):
            if f.endswith('.xml'):
                layouts.setdefault(f[:-4], []).append(layout_views(os.path.join(app_res, d, f)))
bindings = [n for n, v in sorted(layouts.items()) if None not in v]
for name in bindings:
    gen_binding(name, layouts[name])

# only changed files are rewritten in generated-sources/android, so an unchanged R.java keeps its timestamp
# and maven-compiler-plugin's stale-source check does not force a full recompilation
fresh = {os.path.relpath(os.path.join(r, f), gen) for r, _, fs in os.walk(gen) for f in fs}
for r, _, fs in os.walk(gen_out) if os.path.isdir(gen_out) else []:
    for f in fs:
        if os.path.relpath(os.path.join(r, f), gen_out) not in fresh:
            os.remove(os.path.join(r, f))
for rel in sorted(fresh):
    src, dst = os.path.join(gen, rel), os.path.join(gen_out, rel)
    if not os.path.exists(dst) or read(src) != read(dst):
        os.makedirs(os.path.dirname(dst), exist_ok=True)
        shutil.copyfile(src, dst)

# ---- 5: Robolectric's build-system configuration ----
props_dir = os.path.join(build, 'test-classes', 'com', 'android', 'tools')
os.makedirs(props_dir, exist_ok=True)
write(os.path.join(props_dir, 'test_config.properties'),
      'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' % (manifest, apk, app_pkg))
print('android_prep: %d AARs (%d unpacked now), %d res dirs, R for %s + %d library packages, %d macros, %d view bindings'
      % (len(names), len(unpacked), len(res_dirs) + 1, app_pkg, len(packages), len(macros), len(bindings)))
