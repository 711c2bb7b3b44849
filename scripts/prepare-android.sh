#!/usr/bin/env bash
# Run by the build (initialize phase): unpacks the AARs that maven-dependency-plugin copied to
# target/aar-files, puts their classes into target/classes, makes R with Debian's aapt for the app
# and each AAR package, points Robolectric at the packed resources, and builds the JNI glue of
# stubs/native into target/native.
set -euo pipefail
base=$(cd "$1" && pwd)
t=${2:-$base/target}
mkdir -p "$t"
t=$(cd "$t" && pwd)
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools" "$t/native"
pkgs=()
res=()
aars=$t/aar-files
[ -d "$aars" ] || aars=$base/target/aar-files
for f in "$aars"/*.aar; do
  [ -f "$f" ] || continue
  d=$t/aar/$(basename "$f" .aar)
  rm -rf "$d"
  mkdir -p "$d"
  unzip -q -o "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then
      unzip -q -o "$j" -d "$t/classes" -x 'META-INF/*' || [ $? -eq 11 ] # 11: nothing but META-INF
    fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  ${extra:+--extra-packages "$extra"} -F "$t/resources.ap_"
app=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$base/src/main/AndroidManifest.xml" | head -n 1)
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=$app
PROPS
if [ -x "$base/stubs/native/build.sh" ]; then
  "$base/stubs/native/build.sh" "$t/native"
fi
