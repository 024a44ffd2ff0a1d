#!/usr/bin/env python3
"""Keeps the pom's <excludes>/<testExcludes> to what does not compile yet: the largest set of sources
(main, then tests) that compiles on its own, found by compiling, dropping the files with errors, and
compiling again. Run from the project's root: python3 .ci/excludes.py (rewrites pom.xml in place)."""
import os, re, subprocess, sys, tempfile, collections
root = os.environ.get("ROOT", os.getcwd())
os.chdir(root)
out_pom = sys.argv[1] if len(sys.argv) > 1 else "pom.xml"
os.makedirs("target", exist_ok=True)
subprocess.run(["mvn", "-q", "-B", "dependency:build-classpath", "-Dmdep.outputFile=target/cp.txt"], check=True)
cp = open("target/cp.txt").read().strip()
lombok = next(p for p in cp.split(":") if "/lombok-" in p)  # the pom's annotation processor (@SneakyThrows)
tmpbase = tempfile.mkdtemp()
rdir = os.path.join(tmpbase, "r")
os.makedirs(rdir)
r = subprocess.run(["aapt", "package", "-f", "-m", "-J", rdir, "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res",
                    "-I", "/usr/share/android-framework-res/framework-res.apk"], capture_output=True, text=True)
if r.returncode:
    print("aapt failed:\n" + r.stderr[-3000:], file=sys.stderr); sys.exit(1)
R = [os.path.join(d, f) for d, _, fs in os.walk(rdir) for f in fs if f.endswith(".java")]
err = re.compile(r"^(\S+\.java):\d+: error")

def walk(bases):
    out = []
    for base in bases:
        for d, _, fs in os.walk(base):
            out += [os.path.join(d, f) for f in fs if f.endswith(".java")]
    return out

def fix(srcs, extra, classpath, outdir, label):
    inc = set(srcs)
    it = 0
    while True:
        it += 1
        a = os.path.join(tmpbase, "args")
        open(a, "w").write("\n".join(sorted(inc) + extra))
        shutil_rm(outdir); os.makedirs(outdir)
        out = subprocess.run(["javac", "-nowarn", "-encoding", "UTF-8", "-processorpath", lombok, "-implicit:none", "-sourcepath", "",
                              "-Xmaxerrs", "100000", "-d", outdir, "-cp", classpath, "@" + a], capture_output=True, text=True).stderr
        bad = {m.group(1) for m in map(err.match, out.splitlines()) if m} & inc
        print(label, "round", it, "errors in", len(bad), "files; included", len(inc), file=sys.stderr)
        if not bad:
            if ": error" in out:
                print(out[-3000:], file=sys.stderr); sys.exit(1)
            return set(srcs) - inc
        inc -= bad

def shutil_rm(d):
    import shutil
    shutil.rmtree(d, ignore_errors=True)

def patterns(srcs, excluded, bases):
    byd = collections.defaultdict(list)
    for s in srcs:
        byd[os.path.dirname(s)].append(s)
    pats = []
    for d, fs in sorted(byd.items()):
        rel = d
        for b in bases:
            if d == b or d.startswith(b + "/"):
                rel = d[len(b) + 1:]
        out_fs = [f for f in fs if f in excluded]
        if not out_fs:
            continue
        if len(out_fs) == len(fs) and len(fs) > 1:
            pats.append(rel + "/*.java")
        else:
            pats += [rel + "/" + os.path.basename(f) for f in sorted(out_fs)]
    return pats

main_bases = ["src/main/java", "stubs"]
msrcs = walk(main_bases)
classes = os.path.join(tmpbase, "classes")
mex = fix(msrcs, R, cp, classes, "main")
tsrcs = walk(["src/test/java"])
tex = fix(tsrcs, [], cp + ":" + classes, os.path.join(tmpbase, "test-classes"), "test") if tsrcs else set()
print(f"excluded {len(mex)} of {len(msrcs)} main files, {len(tex)} of {len(tsrcs)} test files", file=sys.stderr)
if tex:
    print("tests excluded:", *sorted(tex), sep="\n  ", file=sys.stderr)
pom = open("pom.xml").read()
block = "<excludes>\n" + "".join(f"          <exclude>{p}</exclude>\n" for p in patterns(msrcs, mex, main_bases)) + "        </excludes>"
pom = re.sub(r"<excludes>.*?</excludes>", lambda m: block, pom, flags=re.S)
tblock = "<testExcludes>\n" + "".join(f"          <testExclude>{p}</testExclude>\n" for p in patterns(tsrcs, tex, ["src/test/java"])) + "        </testExcludes>"
if "<testExcludes>" in pom:
    pom = re.sub(r"<testExcludes>.*?</testExcludes>", lambda m: tblock, pom, flags=re.S)
elif tex:
    pom = pom.replace("</excludes>", "</excludes>\n        " + tblock, 1)
open(out_pom, "w").write(pom)
shutil_rm(tmpbase)
