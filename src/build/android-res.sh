#!/bin/bash
# Runs in generate-sources. Unpacks the AARs listed in target/aars.txt (Maven class-path order),
# extracts their classes.jar (+ libs/*.jar) into target/classes, and links the app's and every
# AAR's res/ with Debian's aapt2 (package aapt) against Debian's framework-res.apk (API 29):
#   target/generated-sources/aapt/**/R.java  (app package + every library package with resources)
#   target/resources.ap_                     (binary resources for Robolectric)
#   target/classes/com/android/tools/test_config.properties  (tells Robolectric where they are)
set -euo pipefail
cd "$(dirname "$0")/../.."
T=$PWD/target
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
rm -rf "$T/aar" "$T/aapt2" "$T/generated-sources/aapt"
mkdir -p "$T/aar" "$T/aapt2" "$T/classes" "$T/generated-sources/aapt"
x() { if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }
pkg() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
overlays=(); pkgs=()
IFS=: read -ra aars < "$T/aars.txt" || true   # one line, no final newline
for aar in "${aars[@]}"; do
  name=$(basename "$aar" .aar); d=$T/aar/$name
  mkdir -p "$d" && x "$aar" "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then x "$j" "$T/classes"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    aapt2 compile --dir "$d/res" -o "$T/aapt2/$name.zip"
    overlays=(-R "$T/aapt2/$name.zip" "${overlays[@]}")   # later -R wins: a library over its dependencies
    pkgs+=("$(pkg "$d/AndroidManifest.xml")")
  fi
done
aapt2 compile --dir src/main/res -o "$T/aapt2/app.zip"
# framework-res.apk (API 29) lacks android:attr/lStar (API 31), declared by androidx.core >= 1.7:
# add it, with its real id, in a one-attribute "android" package (aapt v1 -x gives package id 0x01)
mkdir -p "$T/lstar/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$T/lstar/AndroidManifest.xml"
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > "$T/lstar/res/values/public.xml"
aapt package -f -x -M "$T/lstar/AndroidManifest.xml" -S "$T/lstar/res" -F "$T/lstar.apk"
aapt2 link -o "$T/resources.ap_" -I "$FRAMEWORK" -I "$T/lstar.apk" --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay "${overlays[@]}" -R "$T/aapt2/app.zip" \
  --java "$T/generated-sources/aapt" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$(pkg src/main/AndroidManifest.xml)
PROPS
