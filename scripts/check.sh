#!/usr/bin/env bash
# Development aid: compiles every source of the app, stubs/java and R (all but the excluded
# third-party obfuscated files, and without the pom's excludes) into a private folder and prints
# javac's errors, so that work on missing classes can see what is still missing.
# Usage: scripts/check.sh [OUTDIR]   (needs one `mvn generate-sources` run first, for target/cp.txt)
set -uo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
out=${1:-$(mktemp -d)}
mkdir -p "$out"
cd "$base"
[ -f target/cp.txt ] || mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
bash scripts/prepare-android.sh "$base" "$out/build" >/dev/null 2>"$out/aapt.log" || { cat "$out/aapt.log"; exit 1; }
find src/main/java stubs/java "$out/build/generated-sources/r" -name '*.java' | grep -v '/obfuscated/' > "$out/files.txt"
javac -proc:none -nowarn -encoding UTF-8 -source 8 -target 8 -Xmaxerrs 100000 -d "$out/classes" \
  -cp "$(cat target/cp.txt):$out/build/classes:$base/target/kotlin-ok" @"$out/files.txt" 2>&1 | grep -v '^Note:\|^warning:\|^1 warning'
