#!/usr/bin/env python3
"""Build step that Maven runs before compiling (exec-maven-plugin, phase generate-sources).

1. Unpacks each AAR's classes.jar (copied to target/aars/ by maven-dependency-plugin) into
   target/classes (main AARs) or target/test-classes (test AARs): Maven puts no AAR on a class path.
2. Compiles the resources with Debian's aapt into target/resources.ap_, which Robolectric reads through
   com/android/tools/test_config.properties. Every resource keeps the id the given R.java holds: a first
   aapt pass lists the resources that exist, public.xml and ids.xml pin those to R.java's ids, and a second
   pass links them. The app's R is the given R.java; only com.xidian.xalertdialog.R is taken from aapt.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

aapt, framework, target = sys.argv[1], sys.argv[2], os.path.abspath(sys.argv[3])
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(root)

for scope, out in (('main', 'classes'), ('test', 'test-classes')):
    dest = os.path.join(target, out)
    for aar in sorted(glob.glob(os.path.join(target, 'aars', scope, '*.aar'))):
        if scope == 'test' and os.path.exists(aar.replace(os.sep + 'test' + os.sep, os.sep + 'main' + os.sep)):
            continue
        with zipfile.ZipFile(aar) as z:
            if 'classes.jar' not in z.namelist():
                continue
            jar = os.path.join(target, 'aars', os.path.basename(aar) + '.jar')
            with open(jar, 'wb') as f:
                f.write(z.read('classes.jar'))
        with zipfile.ZipFile(jar) as j:
            j.extractall(dest, [n for n in j.namelist() if not n.startswith('META-INF/')])

manifest = 'src/main/AndroidManifest.xml'
res_dirs = [d for d in ('src/main/res', 'stubs/res') if os.path.isdir(d)]
gen_res = os.path.join(target, 'gen-res')
gen_java = os.path.join(target, 'generated-sources', 'aapt')
tmp = os.path.join(target, 'aapt-tmp')
for d in (gen_res, tmp):
    shutil.rmtree(d, ignore_errors=True)
os.makedirs(os.path.join(gen_res, 'values'))
os.makedirs(tmp)


def aapt_package(extra):
    args = [aapt, 'package', '-f', '--auto-add-overlay', '-M', manifest, '-I', framework]
    for d in [gen_res] + res_dirs:
        args += ['-S', d]
    subprocess.run(args + extra, check=True)


def symbols(path):
    """type -> {name: id} of the non-array resources in an R.java."""
    out, kind = {}, None
    for line in open(path, encoding='utf-8'):
        m = re.search(r'class (\w+)', line)
        if m and m.group(1) != 'R':
            kind = m.group(1)
        m = re.search(r'int (\w+)\s*=\s*(0x7f[0-9a-fA-F]{6})', line)
        if m and kind != 'styleable':
            out.setdefault(kind, {})[m.group(1)] = m.group(2)
    return out


# pass 1: which resources exist
aapt_package(['-J', tmp, '--custom-package', 'com.xidian.xalertdialog'])
existing = symbols(glob.glob(os.path.join(tmp, '**', 'R.java'), recursive=True)[0])
given = symbols('src/main/java/com/dorrobex/A6984896363788/R.java')
with open(os.path.join(gen_res, 'values', 'ids.xml'), 'w') as ids, \
        open(os.path.join(gen_res, 'values', 'public.xml'), 'w') as public:
    ids.write('<resources>\n')
    public.write('<resources>\n')
    for kind, names in sorted(given.items()):
        for name, rid in sorted(names.items()):
            if name in existing.get(kind, {}):
                if kind == 'id':
                    ids.write('<item type="id" name="%s"/>\n' % name)
                public.write('<public type="%s" name="%s" id="%s"/>\n' % (kind, name, rid))
    ids.write('</resources>\n')
    public.write('</resources>\n')

# pass 2: the resources APK and com.xidian.xalertdialog.R
shutil.rmtree(tmp)
os.makedirs(tmp)
apk = os.path.join(target, 'resources.ap_')
aapt_package(['-F', apk, '-J', tmp, '--custom-package', 'com.xidian.xalertdialog'])
r = glob.glob(os.path.join(tmp, '**', 'R.java'), recursive=True)[0]
dest = os.path.join(gen_java, 'com', 'xidian', 'xalertdialog')
os.makedirs(dest, exist_ok=True)
shutil.copy(r, os.path.join(dest, 'R.java'))

config = os.path.join(target, 'classes', 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as f:
    f.write('android_merged_manifest=%s\n' % os.path.abspath(manifest))
    f.write('android_resource_apk=%s\n' % os.path.abspath(apk))
    f.write('android_custom_package=com.dorrobex.A6984896363788\n')
