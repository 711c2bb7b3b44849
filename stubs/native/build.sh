#!/usr/bin/env bash
# Builds the JNI glue into OUTDIR: libmyopus-fadil.so over libopus, libcodec2.so over the system libcodec2.
set -euo pipefail
out=${1:?usage: build.sh OUTDIR}
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$out"
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
inc=(-I"$jdk/include" -I"$jdk/include/linux")
cc=${CC:-gcc}
flags=(-shared -fPIC -O2 -Wall -Wl,--no-undefined)
# The glue is itself named libcodec2.so, so link the system library by its real file, never by -lcodec2.
sys=$("$cc" -print-file-name=libcodec2.so)
case $sys in /*) ;; *) sys=$(ldconfig -p | sed -n 's/.*libcodec2\.so[.0-9]* ([^)]*) => //p' | head -n 1) ;; esac
sys=$(readlink -f "$sys" || true)
[ -f "$sys" ] && [ "$(dirname "$sys")" != "$(cd "$out" && pwd)" ] || { echo "system libcodec2 not found" >&2; exit 1; }
"$cc" "${flags[@]}" "${inc[@]}" -o "$out/libmyopus-fadil.so" "$here/opus_jni.c" -lopus
"$cc" "${flags[@]}" "${inc[@]}" -o "$out/libcodec2.so" "$here/codec2_jni.c" "$sys"
