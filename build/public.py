"""Prints a public.xml that pins each resource src/main/res defines at the id Z/R.java gives it."""
import os, re, sys
import xml.etree.ElementTree as ET

root = sys.argv[1]
r_java = open(os.path.join(root, "src/main/java/com/ixtafen/color/crystal/zaldelia/R.java")).read()
ids = {}
for block in re.finditer(r"static final class (\w+) \{(.*?)\n    \}", r_java, re.S):
    for name, value in re.findall(r"int (\w+)\s*=\s*(0x[0-9a-fA-F]+);", block.group(2)):
        ids[(block.group(1), name)] = value

defined = set()
res = os.path.join(root, "src/main/res")
FILE_TYPES = {"anim", "animator", "drawable", "mipmap", "layout", "raw", "xml", "font", "menu", "color", "interpolator"}
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style", "array": "array",
              "string-array": "array", "integer-array": "array", "attr": "attr", "bool": "bool",
              "integer": "integer", "plurals": "plurals", "drawable": "drawable"}
for folder in sorted(os.listdir(res)) if os.path.isdir(res) else []:
    kind = folder.split("-")[0]
    for file in sorted(os.listdir(os.path.join(res, folder))):
        path = os.path.join(res, folder, file)
        text = open(path, "rb").read()
        if file.endswith(".xml"):
            defined.update(("id", n) for n in re.findall(rb"@\+id/(\w+)", text) for n in [n.decode()])
        if kind in FILE_TYPES:
            defined.add((kind, file.split(".")[0]))
        elif kind == "values":
            for el in ET.parse(path).getroot().iter():
                name = el.get("name")
                if not name or name.startswith("android:"):
                    continue
                if el.tag == "item" and el.get("type"):
                    defined.add((el.get("type"), name))
                elif el.tag in VALUE_TAGS:
                    defined.add((VALUE_TAGS[el.tag], name))

print('<?xml version="1.0" encoding="utf-8"?>\n<resources>')
for kind, name in sorted(defined):
    if (kind, name.replace(".", "_")) in ids:
        if kind == "id":  # aapt v1 takes a pin only for an id that a values file defines
            print(f'    <item type="id" name="{name}"/>')
        print(f'    <public type="{kind}" name="{name}" id="{ids[(kind, name.replace(".", "_"))]}"/>')
print("</resources>")
