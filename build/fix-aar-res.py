"""Rewrites an unpacked AAR's values XML into the older form that Debian's aapt reads:
<id name="x"/> becomes <item type="id" name="x"/>, and an attribute listed twice in one
declare-styleable is kept once, an android: attribute is not given a format again, and every
@+id of the layouts is declared up front, so that a layout may name an id before defining it."""
import re
import sys
from pathlib import Path

for path in Path(sys.argv[1]).glob("values*/*.xml"):
    text = path.read_text(encoding="utf-8")
    fixed = re.sub(r"<id name=", '<item type="id" name=', text)

    def dedupe(match):
        seen = set()
        out = []
        for line in match.group(0).split("\n"):
            attr = re.search(r'<attr name="([^"]+)"\s*/>', line)
            if attr:
                if attr.group(1) in seen:
                    continue
                seen.add(attr.group(1))
            out.append(line)
        return "\n".join(out)

    fixed = re.sub(r"<declare-styleable.*?</declare-styleable>", dedupe, fixed, flags=re.S)
    fixed = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', fixed)
    if fixed != text:
        path.write_text(fixed, encoding="utf-8")

ids = set()
for path in Path(sys.argv[1]).glob("layout*/*.xml"):
    ids.update(re.findall(r'"@\+id/([A-Za-z0-9_]+)"', path.read_text(encoding="utf-8")))
if ids:
    items = "".join(f'<item type="id" name="{i}"/>' for i in sorted(ids))
    (Path(sys.argv[1]) / "values" ).mkdir(exist_ok=True)
    (Path(sys.argv[1]) / "values" / "aapt-ids.xml").write_text(f"<resources>{items}</resources>", encoding="utf-8")
