#!/usr/bin/env python3
"""Developer tool: finds which sources compile with what the tree holds now and rewrites the
compiler's exclude list in pom.xml to the rest. Run `mvn -q generate-sources` first (it needs
target/classes with the AAR classes and the R sources); `--check` only prints the list."""
import os, re, subprocess, sys, tempfile

os.chdir(os.path.dirname(os.path.abspath(__file__)) + '/..')
cp = subprocess.run(['mvn', '-q', '-o', 'dependency:build-classpath', '-Dmdep.includeScope=compile',
                     '-Dmdep.outputFile=/dev/stdout'], capture_output=True, text=True).stdout.strip()
cp = cp.splitlines()[-1] + ':target/classes'
def java_files(*roots):
    return sorted(os.path.join(d, f) for r in roots if os.path.isdir(r)
                  for d, _, fs in os.walk(r) for f in fs if f.endswith('.java'))
sources = java_files('src/main/java', 'stubs')
generated = java_files('target/generated-sources/r')
excluded = set()
with tempfile.TemporaryDirectory() as out:
    while True:
        files = [f for f in sources if f not in excluded]
        r = subprocess.run(['javac', '-nowarn', '-Xmaxerrs', '100000', '-proc:none', '-d', out, '-cp', cp]
                           + files + generated, capture_output=True, text=True)
        bad = {m.group(1) for m in re.finditer(r'^(\S+\.java):\d+: error', r.stderr, re.M)} - excluded
        if not bad:
            break
        excluded |= bad
names = sorted(re.sub(r'^(src/main/java|stubs)/', '', f) for f in excluded)
print(f'{len(names)} of {len(sources)} sources excluded', file=sys.stderr)
if '--check' in sys.argv:
    print('\n'.join(names))
    sys.exit(0)
pom = open('pom.xml').read()
lines = ''.join(f'            <exclude>{n}</exclude>\n' for n in names)
pom = re.sub(r'(<!-- Files left out of the build[^\n]*\n)(?:\s*<exclude>[^\n]*\n)*', lambda m: m.group(1) + lines, pom)
open('pom.xml', 'w').write(pom)
