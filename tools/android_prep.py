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
  4. generate the data-binding classes (r8.XxxBinding) of the app's layouts whose root carries
     android:tag="layout/NAME_0", BR, DataBindingComponent and the app-level
     androidx.databinding.DataBinderMapperImpl, as AGP's dataBinding does;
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
    os.makedirs(os.path.dirname(p), exist_ok=True)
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

# ---- 4: data binding (what AGP's buildFeatures.dataBinding generates) ----
# aapt v1 cannot read <layout>/<data>: a data-binding layout is a plain layout whose root carries
# android:tag="layout/NAME_0" ("layout-ar/NAME_0" in res/layout-ar/), the tag the mapper checks. What <data>
# would say goes on the root as tools: attributes, which aapt ignores:
#   tools:bindingClass="XBinding2"               <data class="XBinding2">
#   tools:variables="viewModel:a.b.Vm item:C"    <variable name="viewModel" type="a.b.Vm"/> ...
#   tools:onClick="viewModel::onSave" on a view   android:onClick="@{viewModel::onSave}"
#   tools:onCheckedChanged="viewModel::onPick"    android:onCheckedChanged="@{viewModel::onPick}" (a RadioGroup, a CompoundButton)
#   tools:text="item.name" on a TextView          android:text="@{item.name}" (a variable's property or
#   tools:text="item.describe(false)"                 method call, as Java; null while the variable is null)
#   tools:visible="vm.shown" / "!vm.shown"        VISIBLE/GONE as the value is true (a leading ! negates);
#   tools:enabled="vm.x", tools:checked="vm.x"        likewise setEnabled, setChecked
#   tools:max="vm.n", tools:progress="vm.n"          a ProgressBar's max and progress from a number
#   tools:checked="vm.config.option.selected"     a path of properties, null-safe, an Observable on it followed
#   tools:onTextChanged="vm::onTitleChanged"      a text watcher calling onTitleChanged(text)
# A value that is an Observable (ObservableField, ObservableBoolean, ...) or, with a lifecycle owner, a LiveData
# is unwrapped and followed, as AGP's bindings do: a change rebinds the views (r8.ObservingBinding).
# Each such layout gets r8.<Name>Binding (a layout-ar/ variant r8.<Name>ArBinding, a subclass of the default
# one) with a public final field for each view with an id, include'd binding layouts as their bindings,
# and a field, getter and setter for each variable; BR numbers the variables.
A = '{http://schemas.android.com/apk/res/android}'
T = '{http://schemas.android.com/tools}'
BINDING_PKG = 'r8'
BINDING_TAG = re.compile(r'(layout[\w-]*)/(\w+)_0$')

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

def variables_of(root):
    return [v.split(':', 1) for v in (root.get(T + 'variables') or '').split()]

def binding_layout(path):
    """(folder, name, class, root element) for a data-binding layout, else None."""
    root = ET.parse(path).getroot()
    m = BINDING_TAG.match(root.get(A + 'tag') or '')
    if not m:
        return None
    folder, name = m.groups()
    return folder, name, root.get(T + 'bindingClass') or camel(name, True) + camel(folder[len('layout'):], True) + 'Binding', root

def gen_binding(folder, name, cls, root, binding_classes):
    R = app_pkg + '.R'
    base = binding_classes.get(('layout', name)) if folder != 'layout' else None   # a variant extends the default
    fields, clicks, texts, checks, watchers = [], [], [], [], []
    def walk(el):
        m = re.match(r'@\+?id/(\w+)$', el.get(A + 'id') or '')
        if m and el.tag not in ('fragment', 'requestFocus', 'tag'):
            inc = re.match(r'@layout/(\w+)$', el.get('layout', '')) if el.tag == 'include' else None
            if inc and ('layout', inc.group(1)) in binding_classes:
                fields.append((BINDING_PKG + '.' + binding_classes[('layout', inc.group(1))], m.group(1), inc.group(1)))
            elif el.tag == 'ViewStub':
                fields.append(('androidx.databinding.ViewStubProxy', m.group(1), None))
            else:
                fields.append(('android.view.View' if inc else view_class(el), m.group(1), None))
            for kind in ('text', 'visible', 'enabled', 'checked', 'max', 'progress'):
                if el.get(T + kind):
                    texts.append((m.group(1), kind, el.get(T + kind)))
            if el.get(T + 'onTextChanged'):
                watchers.append((m.group(1), el.get(T + 'onTextChanged').split('::')))
            if el.get(T + 'onClick'):
                clicks.append((m.group(1), el.get(T + 'onClick').split('::')))
            if el.get(T + 'onCheckedChanged'):
                checks.append((m.group(1), el.get(T + 'onCheckedChanged').split('::')))
        for child in el:
            walk(child)
    walk(root)
    L = ['// generated by tools/android_prep.py from res/%s/%s.xml' % (folder, name), 'package %s;' % BINDING_PKG, '',
         'public class %s extends %s {' % (cls, base or 'ObservingBinding')]
    if base:
        return '\n'.join(L + ['  public %s(androidx.databinding.DataBindingComponent component, android.view.View root) {' % cls,
                              '    super(component, root);', '  }', '}', ''])
    L += ['  public final %s %s;' % (typ, camel(vid)) for typ, vid, _ in fields]
    L += ['  @androidx.annotation.Nullable protected %s m%s;' % (typ, camel(var, True)) for var, typ in variables_of(root)]
    L += ['', '  public %s(androidx.databinding.DataBindingComponent component, android.view.View root) {' % cls,
          '    super(component, root);']
    for typ, vid, inc in fields:
        view = 'root.findViewById(%s.id.%s)' % (R, vid)
        if inc:
            L.append('    this.%s = (%s) bind(component, %s, %s.layout.%s);' % (camel(vid), typ, view, R, inc))
        elif typ == 'androidx.databinding.ViewStubProxy':
            L.append('    this.%s = new androidx.databinding.ViewStubProxy((android.view.ViewStub) %s);' % (camel(vid), view))
            L.append('    this.%s.setContainingBinding(this);' % camel(vid))
        else:
            L.append('    this.%s = (%s) %s;' % (camel(vid), typ, view))
    L += ['    this.%s.setOnClickListener(v -> { if (m%s != null) m%s.%s(v); });' % (camel(vid), camel(var, True), camel(var, True), method)
          for vid, (var, method) in clicks]
    L += ['    this.%s.setOnCheckedChangeListener((v, c) -> { if (m%s != null) m%s.%s(v, c); });' % (camel(vid), camel(var, True), camel(var, True), method)
          for vid, (var, method) in checks]
    L += ['    onTextChanged(this.%s, s -> { if (m%s != null) m%s.%s(s); });' % (camel(vid), camel(var, True), camel(var, True), method)
          for vid, (var, method) in watchers]
    L += ['    root.setTag(null);', '    setRootTag(root);', '  }']
    for var, typ in variables_of(root):
        f = camel(var, True)
        L += ['', '  public void set%s(@androidx.annotation.Nullable %s %s) { this.m%s = %s;%s }' % (f, typ, var, f, var,
              ' mDirty = true; requestRebind();' if texts else ''),
              '', '  @androidx.annotation.Nullable', '  public %s get%s() { return m%s; }' % (typ, f, f)]
    L += ['', '  @Override', '  public boolean setVariable(int variableId, @androidx.annotation.Nullable Object variable) {']
    L += ['    if (variableId == %s.BR.%s) { set%s((%s) variable); return true; }' % (app_pkg, var, camel(var, True), typ)
          for var, typ in variables_of(root)]
    L += ['    return false;', '  }', '',
          '  @Override', '  protected void executeBindings() {', '    mDirty = false;']
    def value(expr):   # "item.name", "item.isNew", "item.describe(false)", "!vm.shown", "vm.config.option.selected": the Java value, null while the variable is
        var, prop = expr.lstrip('!').split('.', 1)
        calls = [p if '(' in p else p + '()' if re.match(r'is[A-Z]', p) else 'get%s()' % camel(p, True) for p in ([prop] if '(' in prop else prop.split('.'))]
        java = 'm%s.%s' % (camel(var, True), calls[0])
        if calls[1:]:
            java = 'path(%s, %s)' % (java, ', '.join('"%s"' % c[:-2] for c in calls[1:]))
        return 'm%s == null ? null : %s' % (camel(var, True), java)
    setters = {'text': 'text(this.%s, %s)', 'visible': 'this.%s.setVisibility(%s ? android.view.View.VISIBLE : android.view.View.GONE)',
               'enabled': 'this.%s.setEnabled(%s)', 'checked': '((android.widget.CompoundButton) this.%s).setChecked(%s)',
               'max': '((android.widget.ProgressBar) this.%s).setMax(number(%s))', 'progress': '((android.widget.ProgressBar) this.%s).setProgress(number(%s))'}
    L += ['    %s;' % (setters[kind] % (camel(vid), value(expr) if kind in ('text', 'max', 'progress') else
                                     '%sisTrue(%s)' % ('!' if expr.startswith('!') else '', value(expr)))) for vid, kind, expr in texts]
    L += ['  }', '',
          '  @Override', '  public boolean hasPendingBindings() { return mDirty; }', '',
          '  @Override', '  public void invalidateAll() { }', '',
          '  @Override', '  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }', '',
          '  public static %s inflate(android.view.LayoutInflater inflater) { return inflate(inflater, null, false); }' % cls, '',
          '  public static %s inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent, boolean attachToParent) {' % cls,
          '    return androidx.databinding.DataBindingUtil.inflate(inflater, %s.layout.%s, parent, attachToParent);' % (R, name), '  }', '',
          '  public static %s bind(android.view.View view) {' % cls,
          '    return (%s) bind(androidx.databinding.DataBindingUtil.getDefaultComponent(), view, %s.layout.%s);' % (cls, R, name),
          '  }', '}', '']
    return '\n'.join(L)

found = []
for d in sorted(os.listdir(app_res)) if os.path.isdir(app_res) else []:
    if d == 'layout' or d.startswith('layout-'):
        for f in sorted(os.listdir(os.path.join(app_res, d))):
            if f.endswith('.xml'):
                found.append(binding_layout(os.path.join(app_res, d, f)))
found = [b for b in found if b]
write(os.path.join(gen, BINDING_PKG, 'ObservingBinding.java'), '''// generated by tools/android_prep.py: the base of the generated bindings
package %s;

import androidx.databinding.Observable;

public abstract class ObservingBinding extends androidx.databinding.ViewDataBinding {
  protected boolean mDirty;
  private final java.util.Set<Object> followed = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
  private final Observable.OnPropertyChangedCallback changed = new Observable.OnPropertyChangedCallback() {
    @Override public void onPropertyChanged(Observable sender, int propertyId) { mDirty = true; requestRebind(); }
  };

  protected ObservingBinding(androidx.databinding.DataBindingComponent component, android.view.View root) { super(component, root, 0); }

  /** The value an Observable or LiveData holds, followed from now on, or the value itself. */
  protected Object value(Object o) {
    if (o instanceof Observable && followed.add(o)) ((Observable) o).addOnPropertyChangedCallback(changed);
    if (o instanceof androidx.lifecycle.LiveData && getLifecycleOwner() != null && followed.add(o))
      ((androidx.lifecycle.LiveData<Object>) o).observe(getLifecycleOwner(), v -> { mDirty = true; requestRebind(); });
    if (o instanceof androidx.databinding.ObservableField) return ((androidx.databinding.ObservableField<?>) o).get();
    if (o instanceof androidx.databinding.ObservableBoolean) return ((androidx.databinding.ObservableBoolean) o).get();
    if (o instanceof androidx.databinding.ObservableInt) return ((androidx.databinding.ObservableInt) o).get();
    if (o instanceof androidx.lifecycle.LiveData) return ((androidx.lifecycle.LiveData<?>) o).getValue();
    return o;
  }

  protected boolean isTrue(Object o) { return Boolean.TRUE.equals(value(o)); }

  protected int number(Object o) { Object v = value(o); return v instanceof Number ? ((Number) v).intValue() : 0; }

  /** The getters called in turn, each on what the last gave (an Observable's value, followed); null where one gives null. */
  protected Object path(Object o, String... getters) {
    for (String getter : getters) {
      if ((o = value(o)) == null) return null;
      try { o = o.getClass().getMethod(getter).invoke(o); } catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
    }
    return o;
  }

  private final java.util.Map<android.view.View, Object> bound = new java.util.HashMap<>();

  /** Sets the text unless it is already shown or its value is the one last bound (so a view's own typing is not set back),
   *  as AGP's adapter and its rebinding of changed values only do. */
  protected void text(android.widget.TextView view, Object o) {
    Object v = value(o);
    if (bound.containsKey(view) && java.util.Objects.equals(bound.get(view), v)) return;
    bound.put(view, v);
    CharSequence text = v == null ? null : v instanceof CharSequence ? (CharSequence) v : String.valueOf(v);
    if (!android.text.TextUtils.equals(view.getText(), text == null ? "" : text)) view.setText(text);
  }

  protected interface TextHandler { void onTextChanged(CharSequence text); }

  protected static void onTextChanged(android.widget.TextView view, TextHandler handler) {
    view.addTextChangedListener(new android.text.TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) { handler.onTextChanged(s); }
      @Override public void afterTextChanged(android.text.Editable s) { }
    });
  }
}
''' % BINDING_PKG)
binding_classes = {(folder, name): cls for folder, name, cls, _ in found}
for folder, name, cls, root in found:
    write(os.path.join(gen, BINDING_PKG, cls + '.java'), gen_binding(folder, name, cls, root, binding_classes))
# BR: _all, then the variables in name order
variables = sorted({var for _, _, _, root in found for var, _ in variables_of(root)})
write(os.path.join(gen, *app_pkg.split('.'), 'BR.java'), 'package %s;\n\npublic class BR {\n%s}\n' % (app_pkg, ''.join(
    '  public static final int %s = %d;\n' % (v, i) for i, v in enumerate(['_all'] + variables))))
# the app's DataBindingComponent (no binding adapter of the app needs an instance: empty), the app-level
# mapper that DataBindingUtil loads, and an empty mapper for each module mapper that the app's
# mapper lists and neither the sources nor the libraries hold (no layout of those modules is here)
filtered = os.path.join(build, 'filtered-src')
app_mapper = os.path.join(filtered, *app_pkg.split('.'), 'DataBinderMapperImpl.java')
write(os.path.join(gen, 'androidx', 'databinding', 'DataBindingComponent.java'),
      'package androidx.databinding;\n\npublic interface DataBindingComponent {\n}\n')
MAPPER = 'package %s;\n\npublic class DataBinderMapperImpl extends androidx.databinding.%s {\n%s}\n'
if os.path.isfile(app_mapper):
    # tagged layouts that the app's mapper does not list (their module's mapper is not here) get one of their own
    listed = set(re.findall(r'R\.layout\.(\w+)', read(app_mapper)))
    unlisted = [(folder, name, c) for folder, name, c, _ in found if name not in listed]
    R = app_pkg + '.R'
    write(os.path.join(gen, 'androidx', 'databinding', 'UnlistedLayoutsMapper.java'), (
        'package androidx.databinding;\n\nclass UnlistedLayoutsMapper extends DataBinderMapper {\n'
        '  @Override\n  public ViewDataBinding getDataBinder(DataBindingComponent component, android.view.View view, int layoutId) {\n'
        '    Object tag = view.getTag();\n%s    return null;\n  }\n\n'
        '  @Override\n  public ViewDataBinding getDataBinder(DataBindingComponent component, android.view.View[] views, int layoutId) { return null; }\n\n'
        '  @Override\n  public int getLayoutId(String tag) {\n%s    return 0;\n  }\n\n'
        '  @Override\n  public String convertBrIdToString(int localId) { return null; }\n}\n') % (
        ''.join('    if (layoutId == %s.layout.%s && "%s/%s_0".equals(tag)) return new %s.%s(component, view);\n'
                % (R, name, folder, name, BINDING_PKG, c) for folder, name, c in unlisted),
        ''.join('    if ("%s/%s_0".equals(tag)) return %s.layout.%s;\n' % (folder, name, R, name) for folder, name, c in unlisted)))
    write(os.path.join(gen, 'androidx', 'databinding', 'DataBinderMapperImpl.java'), MAPPER % (
        'androidx.databinding', 'MergedDataBinderMapper', '  DataBinderMapperImpl() {\n    addMapper(new %s.DataBinderMapperImpl());\n'
        '    addMapper(new UnlistedLayoutsMapper());\n  }\n' % app_pkg))
    for pkg in re.findall(r'new ([\w.]+)\.DataBinderMapperImpl\(\)', read(app_mapper)):
        rel = os.path.join(*pkg.split('.'), 'DataBinderMapperImpl')
        if not os.path.exists(os.path.join(filtered, rel + '.java')) and not os.path.exists(os.path.join(classes, rel + '.class')):
            write(os.path.join(gen, rel + '.java'), MAPPER % (pkg, 'DataBinderMapper', ''.join('  @Override\n  public %s\n' % m for m in (
                'androidx.databinding.ViewDataBinding getDataBinder(androidx.databinding.DataBindingComponent component, android.view.View view, int layoutId) { return null; }',
                'androidx.databinding.ViewDataBinding getDataBinder(androidx.databinding.DataBindingComponent component, android.view.View[] views, int layoutId) { return null; }',
                'int getLayoutId(String tag) { return 0; }',
                'String convertBrIdToString(int localId) { return null; }'))))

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
print('android_prep: %d AARs (%d unpacked now), %d res dirs, R for %s + %d library packages, %d macros, %d data bindings'
      % (len(names), len(unpacked), len(res_dirs) + 1, app_pkg, len(packages), len(macros), len(found)))
