#!/usr/bin/env python3
"""Grows the build: compiles the built files (src/main/java, stubs/src/main/java) together with those of
section 3 of build/excluded.txt (not compiling yet), takes out again what fails until the rest compiles,
moves what compiles from its part into src/main/java (git mv) and writes section 3 anew.

  python3 build/grow.py              update build/excluded.txt
  python3 build/grow.py --dry        only report
  python3 build/grow.py --errors P   also print the first round's errors of files whose path contains P
"""
import os, re, subprocess, sys

os.chdir(subprocess.run(["git", "rev-parse", "--show-toplevel"], check=True, capture_output=True, text=True).stdout.strip())
LIST = "build/excluded.txt"
lines = open(LIST, encoding="utf-8").read().splitlines()
head = next(i for i, l in enumerate(lines) if l.startswith("# 3."))
fixed, pending = lines[:head + 1], [l for l in lines[head + 1:] if l and not l.startswith("#")]
own = [os.path.join(d, f) for r in ("src/main/java", "stubs/src/main/java") for d, _, fs in os.walk(r) for f in fs if f.endswith(".java")]
subprocess.run(["mvn", "-q", "-o", "dependency:build-classpath", "-Dmdep.outputFile=target/grow.cp"], check=True, stdout=subprocess.DEVNULL)
cp = open("target/grow.cp").read().strip()
flags = ["-encoding", "UTF-8", "-proc:none", "-source", "17", "-target", "17", "-nowarn", "-Xmaxerrs", "1000000",
         "-XDshould-stop.ifError=FLOW", "-J-Xmx3g", "-d", "target/grow-classes", "-cp", cp]
for m in ("java.desktop/sun.swing", "java.desktop/sun.awt", "java.desktop/sun.awt.image", "java.desktop/sun.awt.shell",
          "java.xml/com.sun.org.apache.xerces.internal.impl.dv.util"):
    flags += ["--add-exports", m + "=ALL-UNNAMED"]
want = [a for a in sys.argv[1:] if not a.startswith("--")]
cand, first = set(pending), True
while True:
    srcs = sorted(cand) + own
    open("target/grow.srcs", "w").write("\n".join(srcs))
    r = subprocess.run(["javac"] + flags + ["@target/grow.srcs"], capture_output=True, text=True)
    bad = set(re.findall(r"^(\S+?\.java):\d+: error", r.stderr, re.M))
    if first and "--errors" in sys.argv:
        blocks = re.split(r"(?m)^(?=\S+?\.java:\d+: error)", r.stderr)
        print("".join(b for b in blocks if any(w in b.split(":")[0] for w in want))[:200000])
    first = False
    print(f"files {len(srcs)}: {len(bad)} with errors", flush=True)
    if r.returncode == 0 or not bad:
        if r.returncode != 0:
            print(r.stderr[-3000:]); sys.exit(1)
        break
    hard = [b for b in bad if b not in cand]
    if hard:
        print("errors in files that were built (or in src/, stubs/):\n  " + "\n  ".join(sorted(hard)))
        print("\n".join(l for l in r.stderr.splitlines() if l.split(":")[0] in hard)[:6000]); sys.exit(1)
    cand -= bad

print(f"compile now: {len(cand)} of {len(pending)} pending files")
if "--dry" not in sys.argv:
    out = fixed + [l for l in pending if l not in cand]
    open(LIST, "w", encoding="utf-8").write("\n".join(out) + "\n")
    for f in sorted(cand):
        to = "src/main/java/" + f.split("/src/main/java/", 1)[1]
        os.makedirs(os.path.dirname(to), exist_ok=True)
        subprocess.run(["git", "mv", f, to], check=True)
