#!/usr/bin/env python3
"""Recomputes pom.xml's excludes list and the README's "Left out of the build" section.

Run after `mvn -B clean compile` (target/classes then holds the AARs' classes and R), from anywhere:
    python3 tools/excludes.py
It compiles every source outside Maven, Kotlin with kotlinc (the project's compiler plugins) and then Java with
javac, against the compile class path, stubs/ and the generated R and bindings; each file with an error goes on
the list, and the rest is compiled again, until it compiles. kapt does not run here: a stand-in for the
Application's Hilt base is compiled instead. Then the list is written into pom.xml (a folder as dir/** when all
its files are out) and the README's section gets one line per entry with the names its files miss, read from
the first pass, where every file is compiled (an entry that keeps its line keeps its reason).
"""
import collections, glob, os, re, subprocess, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
FP = os.path.join(ROOT, 'target', 'fp')
SRC = os.path.join(ROOT, 'src', 'main', 'java')
M2 = os.path.expanduser('~/.m2/repository')
KV = re.search(r'<kotlin.version>([^<]+)<', open(os.path.join(ROOT, 'pom.xml')).read()).group(1)
KOT = M2 + '/org/jetbrains/kotlin'
os.makedirs(FP, exist_ok=True)
if not os.path.exists(FP + '/cp.txt'):
    subprocess.run(['mvn', '-B', '-q', 'dependency:build-classpath', '-Dmdep.outputFile=' + FP + '/cp.txt',
                    '-Dmdep.includeScope=compile'], cwd=ROOT, check=True)
fake = FP + '/fakegen/com/norlaria/nanamarket'
os.makedirs(fake, exist_ok=True)
with open(fake + '/Hilt_AppController.java', 'w') as f:
    f.write('package com.norlaria.nanamarket;\npublic abstract class Hilt_AppController extends android.app.Application {}\n')

stdlib = glob.glob('%s/kotlin-stdlib/%s/kotlin-stdlib-%s.jar' % (KOT, KV, KV))
cp = open(FP + '/cp.txt').read().strip().split(':') + [ROOT + '/target/classes'] + stdlib
kcp = ['%s/kotlin-compiler-embeddable/%s/kotlin-compiler-embeddable-%s.jar' % (KOT, KV, KV)]
for a in ['kotlin-stdlib', 'kotlin-script-runtime', 'kotlin-reflect', 'kotlin-daemon-embeddable']:
    kcp += glob.glob('%s/%s/*/%s-*.jar' % (KOT, a, a))
kcp += glob.glob(M2 + '/org/jetbrains/intellij/deps/trove4j/*/*.jar')
kcp += sorted(glob.glob(M2 + '/org/jetbrains/kotlinx/kotlinx-coroutines-core-jvm/*/*.jar'))[-1:]
kcp += glob.glob(M2 + '/org/jetbrains/annotations/13.0/*.jar')
plugins = ['%s/%s/%s/%s-%s.jar' % (KOT, p, KV, p, KV) for p in
           ('kotlin-serialization-compiler-plugin-embeddable', 'kotlin-compose-compiler-plugin-embeddable')]


def walk(d, ends=('.kt', '.java')):
    return [os.path.join(r, f) for r, _, fs in os.walk(d) for f in fs if f.endswith(ends)]


def failing(log, java):
    pattern = r'^/?(\S+?\.java):\d+: error' if java else r'^(?:e: )?(?:file://)?/?(\S+?\.(?:kt|java)):\d+:\d+: error'
    found = {os.path.relpath('/' + m.group(1), SRC) for m in re.finditer(pattern, log, re.M)}
    return {f for f in found if not f.startswith('..')}


every = sorted(os.path.relpath(f, SRC) for f in walk(SRC))
extra = walk(ROOT + '/stubs') + walk(FP + '/fakegen') + walk(ROOT + '/target/generated-sources/android')
out = set()
first_log = ''
for step in range(60):
    files = [os.path.join(SRC, f) for f in every if f not in out] + extra
    subprocess.run(['rm', '-rf', FP + '/kout', FP + '/jout'])
    args = ['java', '-Xmx3500m', '-cp', ':'.join(kcp), 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler', '-no-stdlib',
            '-no-reflect', '-jvm-target', '17', '-Xnullability-annotations=@android.annotation:warn',
            '-cp', ':'.join(cp), '-d', FP + '/kout'] + ['-Xplugin=' + p for p in plugins] + files
    run = subprocess.run(args, capture_output=True, text=True, cwd='/')
    first_log = first_log or run.stderr
    bad = failing(run.stderr, False)
    if run.returncode and not bad:
        sys.exit('kotlinc failed on no source file:\n' + run.stderr[-3000:])
    if not bad:
        run = subprocess.run(['javac', '-Xmaxerrs', '100000', '-proc:none', '-nowarn', '-d', FP + '/jout', '-cp',
                              ':'.join(cp + [FP + '/kout'])] + [f for f in files if f.endswith('.java')],
                             capture_output=True, text=True, cwd='/')
        bad = failing(run.stderr, True)
        if run.returncode and not bad:
            sys.exit('javac failed on no source file:\n' + run.stderr[-3000:])
    if not bad:
        break
    print('pass %d: %d more files out' % (step, len(bad)))
    out |= bad
print('%d files compile, %d are out' % (len(every) - len(out), len(out)))

# the excludes list: a folder whose files are all out is one dir/** entry
entries, covered = [], set()
for f in sorted(out):
    if f in covered:
        continue
    parts, top = f.split('/'), None
    for i in range(1, len(parts)):
        d = '/'.join(parts[:i]) + '/'
        if all(g in out for g in every if g.startswith(d)):
            top = d
            break
    entries.append(top + '**' if top else f)
    covered |= {g for g in every if g.startswith(top)} if top else {f}
pom_path = os.path.join(ROOT, 'pom.xml')
pom = open(pom_path).read()
body = ''.join('                    <exclude>%s</exclude>\n' % e for e in entries)
pom = re.sub(r'(<!-- EXCLUDES:[^\n]*\n).*?(\s*</excludes>)', lambda m: m.group(1) + body.rstrip('\n') + m.group(2),
             pom, flags=re.S)
open(pom_path, 'w').write(pom)

# the README's section: what each entry's files miss, from the first pass
missing = collections.defaultdict(collections.Counter)
for m in re.finditer(r'^/?(\S+?\.kt):\d+:\d+: error: (.*)\n(.*)\n', first_log, re.M):
    f, msg, line = os.path.relpath('/' + m.group(1), SRC), m.group(2), m.group(3).strip()
    name = re.search(r"unresolved reference '(\w+)'", msg)
    imp = re.match(r'import ([\w.]+)', line)
    if imp and name:
        missing[f]['`%s`' % imp.group(1)] += 5
    elif name:
        missing[f][name.group(1)] += 1
readme_path = os.path.join(ROOT, 'README.md')
readme = open(readme_path).read()
kept = dict(re.findall(r'^- `([^`]+)` — (.*)$', readme, re.M))   # an entry's written reason stays
lines = []
for e in entries:
    if e in kept:
        lines.append('- `%s` — %s' % (e, kept[e]))
        continue
    files = [f for f in out if (f.startswith(e[:-2]) if e.endswith('/**') else f == e)]
    c = collections.Counter()
    for f in files:
        c.update(missing.get(f, {}))
    why = 'needs ' + ', '.join(k for k, _ in c.most_common(4)) if c else (
        'Java that needs classes still missing or out' if all(f.endswith('.java') for f in files)
        else 'needs files still out')
    lines.append('- `%s` — %s' % (e, why))
head, sec = readme.split('## Left out of the build', 1)
intro = sec[:sec.index('\n- `') + 1]
open(readme_path, 'w').write(head + '## Left out of the build' + intro + '\n'.join(lines) + '\n')
print('pom.xml: %d excludes entries; README: left-out section rewritten' % len(entries))
