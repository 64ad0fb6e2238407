#!/usr/bin/env python3
"""Puts the picks of a list (lines "<class path under com/dordenia/framework or com/dordenia> <part>") into build/excluded.txt:
the part's copy leaves section 1 (and waits in section 3 until grow.py finds it compiles), the other copies
go to section 1. A merge of excluded.txt can move such lines back to their old sections; run this again then.

  python3 build/apply-picks.py build/start-picks.txt
"""
import glob, os, subprocess, sys

os.chdir(subprocess.run(["git", "rev-parse", "--show-toplevel"], check=True, capture_output=True, text=True).stdout.strip())
LIST = "build/excluded.txt"
lines = open(LIST, encoding="utf-8").read().split("\n")
for entry in open(sys.argv[1], encoding="utf-8"):
    if not entry.strip() or entry.startswith("#"):
        continue
    rel, part = entry.split()
    copies = sorted(glob.glob("[0-9][0-9][0-9]_*/src/main/java/com/dordenia/framework/" + rel)) \
        or sorted(glob.glob("[0-9][0-9][0-9]_*/src/main/java/com/dordenia/" + rel))
    want = next(f for f in copies if f.startswith(part + "_"))
    head = next(i for i, l in enumerate(lines) if l.startswith("# 3."))
    sec1 = [l for l in lines[:head] if l != want]
    sec3 = [l for l in lines[head:] if l not in copies]
    for other in (f for f in copies if f != want):
        if other not in sec1:
            at = max([i for i, l in enumerate(sec1) if l.endswith("/" + rel)] or [len(sec1) - 2])
            sec1.insert(at + 1, other)
    sec3.insert(len(sec3) - 1 if sec3 and sec3[-1] == "" else len(sec3), want)
    lines = sec1 + sec3
open(LIST, "w", encoding="utf-8").write("\n".join(lines))
