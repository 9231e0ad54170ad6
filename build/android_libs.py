#!/usr/bin/env python3
"""Build step for the Android parts Maven does not know (run by exec-maven-plugin in generate-sources).

1. copies src/main/java to target/app-src, less the files build/excluded.txt names;
2. takes each AAR (target/aars, copied there by maven-dependency-plugin) apart: its classes go into
   target/classes, its res (adapted for Debian's older aapt) into target/aar/<name>/res;
3. runs aapt over the app's res and the libraries' res: com.braritia.R and one R per library package, and
   the resource APK that Robolectric loads (target/test-classes/com/android/tools/test_config.properties);
4. writes the view binding classes (com.braritia.databinding.*Binding) from the app's layouts;
5. makes the stand-ins' certificates and hosts file (stubs/backend/make-certs.sh) into target/stubs.
"""
import fnmatch, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.abspath(sys.argv[1]) if len(sys.argv) > 1 else os.path.join(ROOT, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
LSTAR = 16844359  # android.R.attr.lStar on SDK 35; framework-res.apk predates it


def copy_sources():
    """src/main/java to target/app-src and src/test/java to target/test-src, less the listed files (test files
    are listed as test/<path>)."""
    lists = [os.path.join(ROOT, os.environ.get('EXCLUDED_LIST') or 'build/excluded.txt')] + ([os.path.join(ROOT, os.environ['EXCLUDED_EXTRA'])] if os.environ.get('EXCLUDED_EXTRA') else [])
    patterns = [l.strip() for f in lists for l in open(f) if l.strip() and not l.startswith('#')]
    for src, out, prefix in (('src/main/java', 'app-src', ''), ('src/test/java', 'test-src', 'test/')):
        src, out = os.path.join(ROOT, src), os.path.join(TARGET, out)
        shutil.rmtree(out, ignore_errors=True)
        os.makedirs(out)
        for d, _, files in os.walk(src):
            for f in files:
                rel = os.path.relpath(os.path.join(d, f), src)
                if any(fnmatch.fnmatch(prefix + rel, p) for p in patterns if p.startswith('test/') == bool(prefix)):
                    continue
                os.makedirs(os.path.join(out, os.path.dirname(rel)), exist_ok=True)
                shutil.copy2(os.path.join(d, f), os.path.join(out, rel))


def adapt_values(text):
    macros = dict(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text))
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', text)

    def styleable(m):
        seen, out = set(), []
        for line in re.split(r'(?=<attr )', m.group(0)):
            n = re.match(r'<attr [^>]*?name="([^"]+)"', line)
            if n:
                if n.group(1) == 'android:lStar' or n.group(1) in seen:
                    head = line.index('>')
                    out.append(line[head + 1:] if line[head - 1] == '/' else line[line.index('</attr>') + 7:])
                    continue
                seen.add(n.group(1))
                if n.group(1).startswith('android:'):
                    head = line.index('>')
                    line = re.sub(r'\s+format="[^"]*"', '', line[:head]) + line[head:]
            out.append(line)
        return ''.join(out)
    text = re.sub(r'<declare-styleable.*?</declare-styleable>', styleable, text, flags=re.S)
    return text, macros


def take_aars():
    aars, classes = os.path.join(TARGET, 'aars'), os.path.join(TARGET, 'classes')
    os.makedirs(classes, exist_ok=True)
    libs = []
    for name in sorted(os.listdir(aars)) if os.path.isdir(aars) else []:
        if not name.endswith('.aar'):
            continue
        base = os.path.join(TARGET, 'aar', name[:-4])
        stamp = os.path.join(base, '.done2')
        aar = zipfile.ZipFile(os.path.join(aars, name))
        if not os.path.exists(stamp):
            shutil.rmtree(base, ignore_errors=True)
            aar.extractall(base)
            for jar in ['classes.jar'] + [n for n in aar.namelist() if n.startswith('libs/') and n.endswith('.jar')]:
                if os.path.exists(os.path.join(base, jar)):
                    with zipfile.ZipFile(os.path.join(base, jar)) as z:
                        z.extractall(classes, [n for n in z.namelist() if not n.startswith('META-INF/') or n.endswith('.kotlin_module')])
            adapt_res(os.path.join(base, 'res'))
            open(stamp, 'w').close()
        manifest = open(os.path.join(base, 'AndroidManifest.xml')).read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        if os.path.isdir(os.path.join(base, 'res')) and os.listdir(os.path.join(base, 'res')):
            libs.append((package, os.path.join(base, 'res')))
    return libs


def adapt_res(res):
    if not os.path.isdir(res):
        return
    macros = {}
    for d in list(os.listdir(res)):
        v = re.search(r'-v(\d+)', d)
        if v and int(v.group(1)) >= 30:
            shutil.rmtree(os.path.join(res, d))
    for d in os.listdir(res):
        for f in os.listdir(os.path.join(res, d)):
            p = os.path.join(res, d, f)
            if d.startswith('values') and f.endswith('.xml'):
                text, m = adapt_values(open(p, encoding='utf-8').read())
                macros.update(m)
                open(p, 'w', encoding='utf-8').write(text)
    for d in os.listdir(res):
        for f in os.listdir(os.path.join(res, d)):
            p = os.path.join(res, d, f)
            if not f.endswith('.xml'):
                continue
            text = open(p, encoding='utf-8').read()
            new = re.sub(r'@macro/([A-Za-z0-9_]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
            if d.startswith('layout'):
                new = re.sub(r'"@id/', '"@+id/', new)
            if new != text:
                open(p, 'w', encoding='utf-8').write(new)


def put_lstar(path):
    text = open(path).read()
    m = re.search(r'(public static final int\[\] ColorStateListItem\s*=\s*\{)([^}]*)(\};)', text)
    if not m or 'ColorStateListItem_android_lStar' in text:
        return
    values = [int(v, 16) for v in re.findall(r'0x[0-9a-fA-F]+', m.group(2))]
    values.append(LSTAR)
    values.sort()
    at = values.index(LSTAR)
    text = text[:m.start(2)] + ' ' + ', '.join('0x%08x' % v for v in values) + ' ' + text[m.end(2):]

    def renumber(n):
        i = int(n.group(2))
        return n.group(1) + str(i + 1 if i >= at else i) + ';'
    text = re.sub(r'(public static final int ColorStateListItem_\w+\s*=\s*)(\d+);', renumber, text)
    text = text.replace(m.group(1), 'public static final int ColorStateListItem_android_lStar = %d;\n        %s' % (at, m.group(1)), 1)
    open(path, 'w').write(text)


def run_aapt(libs):
    gen = os.path.join(TARGET, 'generated-sources/r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(TARGET, 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-J', gen, '-M', os.path.join(ROOT, 'src/main/AndroidManifest.xml'),
           '-S', os.path.join(ROOT, 'src/main/res')]
    for _, res in libs:
        cmd += ['-S', res]
    packages = sorted({p for p, _ in libs if p != 'com.braritia'})
    cmd += ['--extra-packages', ':'.join(packages), '-I', FRAMEWORK, '-F', apk]
    subprocess.run(cmd, check=True)
    for d, _, files in os.walk(gen):
        for f in files:
            if f == 'R.java':
                put_lstar(os.path.join(d, f))
    props = os.path.join(TARGET, 'test-classes/com/android/tools')
    os.makedirs(props, exist_ok=True)
    with open(os.path.join(props, 'test_config.properties'), 'w') as out:
        out.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.braritia\n'
                  % (apk, os.path.join(ROOT, 'src/main/AndroidManifest.xml')))


def camel(name, upper):
    parts = name.split('_')
    s = ''.join(p[:1].upper() + p[1:] for p in parts)
    return s if upper else s[:1].lower() + s[1:]


def view_type(tag):
    if '.' in tag:
        return tag
    if tag in ('View', 'ViewGroup', 'SurfaceView', 'TextureView', 'ViewStub'):
        return 'android.view.' + tag
    return 'android.widget.' + tag


def write_bindings():
    layouts = os.path.join(ROOT, 'src/main/res/layout')
    out = os.path.join(TARGET, 'generated-sources/r/com/braritia/databinding')
    os.makedirs(out, exist_ok=True)
    for f in sorted(os.listdir(layouts)) if os.path.isdir(layouts) else []:
        text = open(os.path.join(layouts, f), encoding='utf-8').read()
        tags = re.findall(r'<([A-Za-z][\w.]*)((?:\s+[\w:]+="[^"]*")*)\s*/?>', re.sub(r'<\?xml.*?\?>|<!--.*?-->', '', text, flags=re.S))
        root_type = view_type(tags[0][0])
        views = []
        for tag, attrs in tags:
            idm = re.search(r'android:id="@\+id/(\w+)"', attrs)
            if idm and tag not in ('include', 'merge'):
                views.append((view_type(tag), camel(idm.group(1), False), idm.group(1)))
        name = camel(f[:-4], True) + 'Binding'
        lines = ['package com.braritia.databinding;', '', '// Generated by build/android_libs.py from res/layout/%s.' % f, '',
                 'public final class %s {' % name, '    public final %s root;' % root_type]
        lines += ['    public final %s %s;' % (t, n) for t, n, _ in views]
        lines += ['', '    private %s(%s root%s) {' % (name, root_type, ''.join(', %s %s' % (t, n) for t, n, _ in views)),
                  '        this.root = root;']
        lines += ['        this.%s = %s;' % (n, n) for _, n, _ in views]
        lines += ['    }', '', '    public %s getRoot() { return root; }' % root_type, '',
                  '    public static %s inflate(android.view.LayoutInflater inflater) { return inflate(inflater, null, false); }' % name, '',
                  '    public static %s inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent, boolean attach) {' % name,
                  '        return bind(inflater.inflate(com.braritia.R.layout.%s, parent, attach));' % f[:-4], '    }', '',
                  '    public static %s bind(android.view.View view) {' % name,
                  '        return new %s((%s) view%s);' % (name, root_type, ''.join(', (%s) view.findViewById(com.braritia.R.id.%s)' % (t, i) for t, _, i in views)),
                  '    }', '}', '']
        open(os.path.join(out, name + '.java'), 'w').write('\n'.join(lines))


def make_certs():
    script = os.path.join(ROOT, 'stubs/backend/make-certs.sh')
    if os.path.exists(script):
        subprocess.run(['bash', script, os.path.join(TARGET, 'stubs'), os.environ.get('BACKEND_HOST', '127.0.0.1')], check=True)


if __name__ == '__main__':
    copy_sources()
    run_aapt(take_aars())
    write_bindings()
    make_certs()
