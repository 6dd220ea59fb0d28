"""Rewrites the AARs' resources (in place, in target/aar) into the syntax that Debian's aapt v1 reads."""
import os, re, sys

root = sys.argv[1]
for aar in os.listdir(root):
    res = os.path.join(root, aar, 'res')
    if not os.path.isdir(res):
        continue
    files = [os.path.join(d, f) for d, _, fs in os.walk(res) for f in fs if f.endswith('.xml')]
    texts = {f: open(f, encoding='utf-8').read() for f in files}
    macros = {}
    for f, t in texts.items():
        for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', t):
            macros[name] = value
    for f, t in texts.items():
        new = t
        if os.path.basename(os.path.dirname(f)).startswith('values'):
            new = re.sub(r'<id name=', '<item type="id" name=', new)
            new = re.sub(r'<macro name="[^"]+">[^<]*</macro>', '', new)
            new = re.sub(r'<attr [^>]*name="android:[^>]*>', lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), new)
            new = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', new)
        else:
            new = new.replace('"@id/', '"@+id/')
        new = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], new)
        if new != t:
            open(f, 'w', encoding='utf-8').write(new)
