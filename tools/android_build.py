#!/usr/bin/env python3
"""Android part of the Maven build (run by exec-maven-plugin in generate-sources).

1. Unpacks every AAR that dependency:build-classpath listed (target/aars.txt): its classes.jar and
   libs/*.jar go into target/classes (androidx.test's AARs into target/test-classes).
2. Copies each library's res/ into target/aar-res/, rewritten so that Debian's aapt (v1) reads it, and merges
   the libraries' assets under the app's (target/assets).
3. Runs aapt once over src/main/res and the library res: R for the app and for each library package
   (target/generated-sources/aapt) and the resource apk that Robolectric loads (target/android/resources.ap_).
androidx.cardview keeps the R.java of src/main/java; res/values/public.xml pins its ids.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
BUILD = sys.argv[1] if len(sys.argv) > 1 else os.path.join(ROOT, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
# Libraries whose classes are needed (materialdatetimepicker 3.x, Glide 3) but whose resources duplicate androidx's.
CLASSES_ONLY = ('/com/android/support/', '/android/arch/')
TEST_ONLY = ('/androidx/test/',)
OWN_R = ('androidx.cardview',)  # R.java kept in src/main/java
DROP_DIRS = re.compile(r'-v(31|33|34|35)$')


def unzip_classes(jar_bytes_or_path, dest):
    with zipfile.ZipFile(jar_bytes_or_path) as z:
        for n in z.namelist():
            # gesture-views' FinderView is replaced by the stand-in in stubs/libs
            if n.endswith('/') or n.startswith(('META-INF/', 'com/alexvasilkov/gestures/commons/FinderView')) or n.endswith('module-info.class'):
                continue
            target = os.path.join(dest, n)
            os.makedirs(os.path.dirname(target), exist_ok=True)
            with z.open(n) as src, open(target, 'wb') as out:
                shutil.copyfileobj(src, out)


def manifest_package(aar):
    with zipfile.ZipFile(aar) as z:
        text = z.read('AndroidManifest.xml').decode('utf-8')
    return re.search(r'package="([^"]+)"', text).group(1)


MACRO = re.compile(r'<macro\s+name="([^"]+)"\s*>([^<]*)</macro>')


def rewrite_values(text, macros):
    text = re.sub(r'<id\s+name="([^"]+)"\s*(/>|>\s*</id>)', r'<item type="id" name="\1"/>', text)
    text = MACRO.sub('', text)
    text = re.sub(r'<dimen\s+name="([^"]+)"\s*>([^<]*%)</dimen>',
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)

    def styleable(m):
        body = re.sub(r'<attr\b[^>]*name="android:[^"]*"[^>]*>',
                      lambda a: re.sub(r'\s+format="[^"]*"', '', a.group(0)), m.group(0))
        return body.replace('name="android:lStar"', 'name="android_lStar"')
    text = re.sub(r'<declare-styleable.*?</declare-styleable>', styleable, text, flags=re.S)
    return text


AAPT_ATTR = re.compile(r'<aapt:attr\s+name="([^"]+)"\s*>\s*(<.*?)\s*</aapt:attr>', re.S)


def rewrite_file(path, rel_dir, macros, counter):
    with open(path, encoding='utf-8') as f:
        text = f.read()
    orig = text
    for name, value in macros.items():
        text = text.replace('@macro/' + name, value)
    if rel_dir.startswith('values'):
        text = rewrite_values(text, macros)
    else:
        text = text.replace('"@id/', '"@+id/')
        text = re.sub(r'\s+android:lStar="[^"]*"', '', text)
        while True:
            m = AAPT_ATTR.search(text)
            if not m:
                break
            counter[0] += 1
            base = os.path.splitext(os.path.basename(path))[0]
            inner_name = '%s__inline_%d' % (base, counter[0])
            inner = m.group(2)
            if 'xmlns:android' not in inner.split('>', 1)[0]:
                inner = re.sub(r'^<([\w.:]+)', r'<\1 xmlns:android="http://schemas.android.com/apk/res/android"',
                               inner, count=1)
            kind = 'animator' if re.match(r'<(objectAnimator|set|animator|propertyValuesHolder)', inner) else 'drawable'
            folder = os.path.join(os.path.dirname(os.path.dirname(path)), kind)
            os.makedirs(folder, exist_ok=True)
            with open(os.path.join(folder, inner_name + '.xml'), 'w', encoding='utf-8') as out:
                out.write('<?xml version="1.0" encoding="utf-8"?>\n' + inner + '\n')
            # the attribute goes on the element that held <aapt:attr>: find its start tag
            start = text.rfind('<', 0, m.start())
            while text[start + 1] in '/!':
                start = text.rfind('<', 0, start)
            tag_end = text.find('>', start)
            attr = ' %s="@%s/%s"' % (m.group(1), kind, inner_name)
            text = text[:tag_end] + attr + text[tag_end:m.start()] + text[m.end():]
    if text != orig:
        with open(path, 'w', encoding='utf-8') as f:
            f.write(text)


def copy_res(aar, dest, macros):
    with zipfile.ZipFile(aar) as z:
        names = [n for n in z.namelist() if n.startswith('res/') and not n.endswith('/')]
        for n in names:
            rel = n[4:]
            folder = rel.split('/')[0]
            if DROP_DIRS.search(folder):
                continue
            target = os.path.join(dest, rel)
            os.makedirs(os.path.dirname(target), exist_ok=True)
            with z.open(n) as src, open(target, 'wb') as out:
                shutil.copyfileobj(src, out)
            if folder.startswith('values') and n.endswith('.xml'):
                for m in MACRO.finditer(open(target, encoding='utf-8').read()):
                    macros[m.group(1)] = m.group(2).strip()
    return bool(names)


def main():
    aars = [p for p in open(os.path.join(BUILD, 'aars.txt')).read().strip().split(os.pathsep) if p]
    classes = os.path.join(BUILD, 'classes')
    test_classes = os.path.join(BUILD, 'test-classes')
    res_root = os.path.join(BUILD, 'aar-res')
    stamp = os.path.join(BUILD, 'aars.stamp')
    key = 'assets\n' + '\n'.join(aars)
    fresh = not (os.path.exists(stamp) and open(stamp).read() == key)
    packages, res_dirs, macros = [], [], {}
    lib_assets = os.path.join(BUILD, 'aar-assets')
    if fresh:
        shutil.rmtree(res_root, ignore_errors=True)
        shutil.rmtree(lib_assets, ignore_errors=True)
    # material before appcompat before the rest: a library's resources win over those of its dependencies
    order = sorted(aars, key=lambda p: (0 if '/material/' in p else 1 if '/appcompat/' in p else 2))
    for aar in order:
        test_only = any(t in aar for t in TEST_ONLY)
        if fresh:
            with zipfile.ZipFile(aar) as z:
                for n in z.namelist():
                    if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar')):
                        import io
                        unzip_classes(io.BytesIO(z.read(n)), test_classes if test_only else classes)
        if test_only:
            continue
        with zipfile.ZipFile(aar) as z:
            has_r = 'R.txt' in z.namelist() and z.read('R.txt').strip()
        pkg = manifest_package(aar)
        if has_r and pkg not in OWN_R and pkg not in packages:
            packages.append(pkg)
        if any(c in aar for c in CLASSES_ONLY):
            continue
        if fresh:
            with zipfile.ZipFile(aar) as z:
                for n in z.namelist():
                    if n.startswith('assets/') and not n.endswith('/'):
                        target = os.path.join(lib_assets, n[len('assets/'):])
                        os.makedirs(os.path.dirname(target), exist_ok=True)
                        with z.open(n) as src, open(target, 'wb') as out:
                            shutil.copyfileobj(src, out)
        dest = os.path.join(res_root, os.path.basename(aar)[:-4])
        if fresh:
            if not copy_res(aar, dest, macros):
                continue
        elif not os.path.isdir(dest):
            continue
        res_dirs.append(dest)
    if fresh:
        counter = [0]
        for d in res_dirs:
            for folder in sorted(os.listdir(d)):
                for f in sorted(os.listdir(os.path.join(d, folder))):
                    if f.endswith('.xml'):
                        rewrite_file(os.path.join(d, folder, f), folder, macros, counter)
        extra = os.path.join(res_root, 'zz-standins', 'values')
        os.makedirs(extra, exist_ok=True)
        with open(os.path.join(extra, 'standins.xml'), 'w') as f:
            f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n'
                    '    <!-- android:lStar (API 31) is unknown to the framework-res that aapt reads -->\n'
                    '    <attr name="android_lStar" format="float"/>\n</resources>\n')
        open(stamp, 'w').write(key)
    res_dirs.append(os.path.join(res_root, 'zz-standins'))

    gen = os.path.join(BUILD, 'generated-sources', 'aapt')
    apk_dir = os.path.join(BUILD, 'android')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen, exist_ok=True)
    os.makedirs(apk_dir, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', os.path.join(ROOT, 'src/main/AndroidManifest.xml'), '-I', FRAMEWORK,
           '-S', os.path.join(ROOT, 'src/main/res')]
    for d in res_dirs:
        cmd += ['-S', d]
    # the app's assets over the libraries' (the date picker's font)
    assets = os.path.join(BUILD, 'assets')
    shutil.rmtree(assets, ignore_errors=True)
    shutil.copytree(lib_assets, assets) if os.path.isdir(lib_assets) else os.makedirs(assets)
    shutil.copytree(os.path.join(ROOT, 'src/main/assets'), assets, dirs_exist_ok=True)
    cmd += ['-A', assets]
    cmd += ['--extra-packages', ':'.join(packages), '-J', gen, '-F', os.path.join(apk_dir, 'resources.ap_')]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit(r.returncode)
    own = os.path.join(gen, 'androidx', 'cardview')
    shutil.rmtree(own, ignore_errors=True)


if __name__ == '__main__':
    main()
