#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): lays out the sources to compile, less those in left-out.txt,
and builds the resource table and the R classes with aapt from src/main/res, Capacitor's res and the AARs' res."""
import glob, json, os, re, shutil, subprocess, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
# R classes that the code imports: one resource table, one R class a package.
PACKAGES = [
    'epic.mychart.android.library',
    'com.brivitra.patientengagement.core', 'com.brivitra.patientengagement.authentication',
    'com.brivitra.patientengagement.homepage', 'com.brivitra.patientengagement.todo',
    'com.brivitra.patientengagement.testresults', 'com.brivitra.patientengagement.careteam',
    'com.brivitra.patientengagement.happeningsoon', 'com.brivitra.patientengagement.infectioncontrol',
    'com.brivitra.patientengagement.mychartnow', 'com.brivitra.patientengagement.education',
    'com.brivitra.patientengagement.onboarding', 'com.brivitra.patientengagement.shareeverywhere',
    'com.brivitra.patientengagement.mydocuments', 'com.brivitra.patientengagement.messaging',
    'com.brivitra.patientengagement.questionnaires', 'com.brivitra.patientengagement.svgrasterizer',
    'com.brivitra.patientengagement.bluetooth',
    'com.evmetia.medinav3', 'com.evmetia.sdk', 'com.evmetia.sdk.map', 'com.evmetia.lib.visioglobe',
    'com.telmeno', 'org.gallelix.nyppatient.android',
    'com.getcapacitor.android', 'com.capacitorjs.plugins.pushnotifications',
]
# Packages whose R class is first-commit code with fixed ids.
OWN_R = {'androidx.cardview'}


def left_out():
    with open(os.path.join(ROOT, 'left-out.txt')) as f:
        return {l.split('#')[0].strip() for l in f if l.split('#')[0].strip()}


def lay_out_sources():
    src = os.path.join(ROOT, 'src/main/java')
    out = os.path.join(TARGET, 'src-java')
    shutil.rmtree(out, ignore_errors=True)
    skip = left_out()
    for d, _, files in os.walk(src):
        for f in files:
            rel = os.path.relpath(os.path.join(d, f), src)
            if rel in skip or re.search(r'\.\d+\.(java|kt)$', f):
                continue
            dst = os.path.join(out, rel)
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            os.symlink(os.path.join(d, f), dst)


def unpack_aars(folder='aar', classes=os.path.join(TARGET, 'classes')):
    """Maven puts no AAR on a class path: their classes go into the output folder, their res beside it."""
    for aar in sorted(glob.glob(os.path.join(TARGET, folder, '*.aar'))):
        out = aar[:-4]
        if os.path.exists(os.path.join(out, '.unpacked')):
            continue
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        for jar in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar')):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    # Kotlin finds top-level functions through META-INF/*.kotlin_module: those stay.
                    z.extractall(classes, [n for n in z.namelist()
                                           if not n.startswith('META-INF/') or n.endswith('.kotlin_module')])
        open(os.path.join(out, '.unpacked'), 'w').close()


def aar_packages():
    res_dirs, packages = [], []
    for aar in sorted(glob.glob(os.path.join(TARGET, 'aar', '*/'))):
        aar = aar.rstrip('/')
        manifest = os.path.join(aar, 'AndroidManifest.xml')
        if not os.path.exists(manifest):
            continue
        package = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
        res = os.path.join(aar, 'res')
        if os.path.isdir(res) and os.listdir(res):
            res_dirs.append(filtered_res(res, os.path.basename(aar)))
        if package not in OWN_R and os.path.exists(os.path.join(aar, 'R.txt')) \
                and os.path.getsize(os.path.join(aar, 'R.txt')) > 0:
            packages.append(package)
    return res_dirs, packages


def filtered_res(res, name):
    """An AAR's res without what framework-res API 29 can't read: folders for API 30 and up, newer attributes."""
    out = os.path.join(TARGET, 'aar-res', name)
    shutil.rmtree(out, ignore_errors=True)
    for d in os.listdir(res):
        m = re.search(r'-v(\d+)$', d)
        if m and int(m.group(1)) > 29:
            continue
        shutil.copytree(os.path.join(res, d), os.path.join(out, d))
    macros = {}
    for f in glob.glob(os.path.join(out, 'values*', '*.xml')):
        text = open(f, encoding='utf-8').read()
        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', text):
            macros[m.group(1)] = m.group(2).strip()
    for f in glob.glob(os.path.join(out, '*', '*.xml')):
        text = open(f, encoding='utf-8').read()
        new = re.sub(r'\s*<attr[^>]*name="android:(lStar|'
                     r'fontProviderSystemFontFamily)"[^>]*/>', '', text)
        new = re.sub(r'\s*<item name="android:(lStar|fontProviderSystemFontFamily)">[^<]*</item>',
                     '', new)
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
        new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', new)
        new = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], new)
        new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', new)
        new = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', new)
        new = re.sub(r'"@id/', '"@+id/', new)
        new = re.sub(r'<declare-styleable.*?</declare-styleable>', unique_attrs, new, flags=re.S)
        if new != text:
            open(f, 'w', encoding='utf-8').write(new)
    return out


def unique_attrs(match):
    seen, lines = set(), []
    for line in match.group(0).split('\n'):
        name = re.search(r'<attr[^>]*name="([^"]+)"', line)
        if name and name.group(1) in seen:
            continue
        if name:
            seen.add(name.group(1))
        lines.append(line)
    return '\n'.join(lines)


def merge_assets(capacitor):
    """The app's assets: its own (src/main/assets), Capacitor's (native-bridge.js), the web app in public/ and the plugin list that
    `cap sync` writes, from the @CapacitorPlugin class of each npm plugin in package.json."""
    out = os.path.join(TARGET, 'assets')
    shutil.rmtree(out, ignore_errors=True)
    shutil.copytree(os.path.join(capacitor, 'assets'), out)
    if os.path.isdir(os.path.join(ROOT, 'src/main/assets')):
        shutil.copytree(os.path.join(ROOT, 'src/main/assets'), out, dirs_exist_ok=True)
    shutil.copytree(os.path.join(ROOT, 'public'), os.path.join(out, 'public'))
    plugins = []
    for name in sorted(json.load(open(os.path.join(ROOT, 'package.json')))['dependencies']):
        src = os.path.join(ROOT, 'node_modules', name, 'android/src/main/java')
        for f in sorted(glob.glob(os.path.join(src, '**', '*.java'), recursive=True)):
            if '@CapacitorPlugin' in open(f, encoding='utf-8').read():
                plugins.append({'pkg': name, 'classpath': os.path.relpath(f, src)[:-5].replace(os.sep, '.')})
    with open(os.path.join(out, 'capacitor.plugins.json'), 'w') as f:
        json.dump(plugins, f, indent=1)
    return out


NEWER_FRAMEWORK_ATTRS = ('lStar', 'fontProviderSystemFontFamily')


def add_newer_framework_attrs(r_out):
    """The AARs' code reads framework attributes newer than framework-res API 29 (android:lStar...) from their
    styleables; aapt can't link them, so they are put back into the R classes with the framework ids that the
    AARs' R.txt give, which the host's Android knows."""
    missing = {}
    for rtxt in glob.glob(os.path.join(TARGET, 'aar', '*', 'R.txt')):
        arrays = {}
        for line in open(rtxt):
            p = line.replace(',', ' ').split()
            if p[:2] == ['int[]', 'styleable']:
                arrays[p[2]] = [int(x, 16) for x in p[4:-1]]
            elif p[:2] == ['int', 'styleable']:
                for base, ids in arrays.items():
                    attr = p[2][len(base) + 1:]
                    if p[2].startswith(base + '_android_') and attr[len('android_'):] in NEWER_FRAMEWORK_ATTRS:
                        missing.setdefault(base, {})[p[2]] = ids[int(p[3])]
    for r_java in glob.glob(os.path.join(r_out, '**', 'R.java'), recursive=True):
        text = open(r_java).read()
        for base, fields in missing.items():
            m = re.search(r'(public static final int\[\] %s = \{)([^}]*)(\};)' % base, text)
            if not m or all(('int %s =' % f) in text for f in fields):
                continue
            ids = [int(x, 16) for x in m.group(2).replace(',', ' ').split()]
            new_ids = sorted(ids + list(fields.values()))
            def reindex(fm):
                return 'public static int %s = %d;' % (fm.group(1), new_ids.index(ids[int(fm.group(2))]))
            others = [n for n in re.findall(r'int\[\] (\w+) =', text) if n != base and n.startswith(base + '_')]
            text = re.sub(r'public static int (%s_(?!%s)\w+) = (\d+);' % (base, '|'.join(o[len(base) + 1:] for o in others) or '@'),
                          reindex, text)
            added = ''.join('\n        public static int %s = %d;' % (f, new_ids.index(i)) for f, i in fields.items())
            text = text.replace(m.group(0), m.group(1) + '\n            ' + ', '.join('0x%08x' % i for i in new_ids)
                                + '\n        ' + m.group(3) + added, 1)
        open(r_java, 'w').write(text)


def build_resources():
    res_dirs, packages = aar_packages()
    r_out = os.path.join(TARGET, 'generated-sources', 'r')
    shutil.rmtree(r_out, ignore_errors=True)
    os.makedirs(r_out)
    capacitor = os.path.join(ROOT, 'node_modules/@capacitor/android/capacitor/src/main')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id',
           '-M', os.path.join(ROOT, 'src/main/AndroidManifest.xml'), '-I', FRAMEWORK,
           '-S', os.path.join(ROOT, 'src/main/res'), '-S', os.path.join(capacitor, 'res')]
    for d in res_dirs:
        cmd += ['-S', d]
    cmd += ['-A', merge_assets(capacitor), '-J', r_out,
            '--extra-packages', ':'.join(PACKAGES + packages),
            '-F', os.path.join(TARGET, 'resources.ap_')]
    subprocess.run(cmd, check=True)
    add_newer_framework_attrs(r_out)
    config = os.path.join(TARGET, 'classes', 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_resource_apk=%s\n' % os.path.join(TARGET, 'resources.ap_'))
        f.write('android_merged_manifest=%s\n' % os.path.join(ROOT, 'src/main/AndroidManifest.xml'))
        f.write('android_merged_assets=%s\n' % os.path.join(TARGET, 'assets'))
        f.write('android_custom_package=org.gallelix.nyppatient\n')


def install_npm_packages():
    """Capacitor's sources come from npm (package-lock.json): installed when node_modules lacks them."""
    if not os.path.isdir(os.path.join(ROOT, 'node_modules/@capacitor/android')):
        subprocess.run(['npm', 'ci', '--no-audit', '--no-fund'], cwd=ROOT, check=True)


def build_native_stand_ins():
    """The map renderer's native library is a stand-in (stubs/native), built for this machine."""
    out = os.path.join(TARGET, 'native')
    os.makedirs(out, exist_ok=True)
    subprocess.run(['gcc', '-shared', '-fPIC', '-o', os.path.join(out, 'libVisioMove.so'),
                    os.path.join(ROOT, 'stubs/native/VisioMove.c')], check=True)


if __name__ == '__main__':
    install_npm_packages()
    unpack_aars()
    unpack_aars('aar-test', os.path.join(TARGET, 'test-classes'))
    lay_out_sources()
    build_resources()
    build_native_stand_ins()
