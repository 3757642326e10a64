#!/usr/bin/env python3
"""Prints the README's left-out section: left-out.txt by folder, each with the missing types its files need most
(from the missing-type surveys in ../shared/inventory). Run by hand after left-out.txt changes; not part of the build."""
import collections, os, re

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
INV = os.path.join(ROOT, '..', 'shared', 'inventory')
needs = collections.defaultdict(set)      # file basename -> missing types
by_package = collections.defaultdict(set)  # package -> missing types (surveys without file names)
for name in ('jobs-A-missing.tsv', 'jobs-B-missing.tsv'):
    for row in open(os.path.join(INV, name)).read().splitlines()[1:]:
        cols = row.split('\t')
        if cols[0] != 'ext':
            for f in cols[-1].split():
                needs[os.path.basename(f)].add(cols[2])
for row in open(os.path.join(INV, 'jobs-C-detail.txt')):
    cols = row.rstrip('\n').split('\t')
    if not row.startswith('#') and len(cols) == 4:
        for f in cols[3].split(', '):
            needs[f].add(cols[1].split(' ')[0])
for m in re.finditer(r'^\| ((?:com\.|medinav3)[\w.]*) \| (.*?) \| \d+ \|$', open(os.path.join(INV, 'jobs-D.md')).read(), re.M):
    by_package[re.sub(r'^medinav3', 'com.evmetia.medinav3', m.group(1))].update(re.findall(r'\b([A-Z]\w+)\[', m.group(2)))

groups = collections.OrderedDict()
for path in sorted(l.strip() for l in open(os.path.join(ROOT, 'left-out.txt')) if l.strip()):
    parts = path.split('/')[:-1]
    depth = 5 if path.startswith('epic/') else 3 if re.match(r'com/(telmeno|evmetia/medinav3)/', path) else 4
    groups.setdefault('/'.join(parts[:depth]), []).append(path)
for group, files in groups.items():
    count = collections.Counter(t for f in files for t in sorted(needs.get(os.path.basename(f), ())))
    for package, types in by_package.items():
        if package.replace('.', '/').startswith(group) or group.startswith(package.replace('.', '/')):
            count.update(sorted(types))
    top = [t for t, _ in count.most_common(4)]
    reason = ('needs the missing ' + ', '.join(top) + (' and more' if len(count) > 4 else '')) if top \
        else 'needs classes that are still missing or left out'
    print('- `%s/` (%d): does not compile yet: %s' % (group, len(files), reason))
