#!/usr/bin/env python3
"""Writes ids.xml and public.xml from the committed R.java into a second res folder (the argument) for aapt.

ids.xml declares every id of R.id (aapt pins no @+id from a layout); public.xml gives each resource
that res/ defines the id R.java gives it, so the packaged resources match the R the code compiles against.
A resource that res/ defines and R.java lacks is an error: the code could never name it.
"""
import os, re, sys, xml.etree.ElementTree as ET

root = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
res = os.path.join(root, 'src/main/res')
r_java = open(os.path.join(root, 'src/main/java/com/lanraTro/R.java'), encoding='utf-8').read()

ids = {}
kind = None
for line in r_java.splitlines():
    m = re.search(r'public static final class (\w+)', line)
    if m:
        kind = m.group(1)
        continue
    m = re.search(r'public static final int (\w+) = (-?\d+);', line)
    if m and kind != 'styleable':
        ids.setdefault(kind, {})[m.group(1)] = int(m.group(2)) & 0xffffffff

values_dir = os.path.join(sys.argv[1], 'values')
os.makedirs(values_dir, exist_ok=True)
with open(os.path.join(values_dir, 'ids.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- written by scripts/public_ids.py from R.java -->\n<resources>\n')
    for name in sorted(ids.get('id', {})):
        f.write(f'    <item type="id" name="{name}"/>\n')
    f.write('</resources>\n')

VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'attr': 'attr',
              'string-array': 'array', 'integer-array': 'array', 'array': 'array', 'integer': 'integer',
              'bool': 'bool', 'drawable': 'drawable'}
defined = {('id', name) for name in ids.get('id', {})}
for d in sorted(os.listdir(res)):
    folder = os.path.join(res, d)
    kind = d.split('-')[0]
    for fn in sorted(os.listdir(folder)):
        if kind != 'values':
            defined.add((kind, fn.split('.')[0]))
            continue
        for el in ET.parse(os.path.join(folder, fn)).getroot().iter():
            name = el.get('name')
            if el.tag == 'item' and el.get('type'):
                defined.add((el.get('type'), name))
            elif el.tag in VALUE_TAGS and name and not name.startswith('android:'):
                defined.add((VALUE_TAGS[el.tag], name))

missing = sorted(f'{k}/{n}' for k, n in defined if n.replace('.', '_') not in ids.get(k, {}))
if missing:
    sys.exit('public_ids.py: res/ defines resources that R.java lacks: ' + ', '.join(missing))
with open(os.path.join(values_dir, 'public.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- written by scripts/public_ids.py from R.java -->\n<resources>\n')
    for k, n in sorted(defined):
        f.write(f'    <public type="{k}" name="{n}" id="0x{ids[k][n.replace(".", "_")]:08x}"/>\n')
    f.write('</resources>\n')
