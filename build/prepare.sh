#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the unpacked AARs' classes on the class
# path, makes R with Debian's aapt and writes the resource package Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
for kind in aar aar-test; do
  for a in $T/$kind/*.aar; do
    d=${a%.aar}; [ -d "$d" ] || unzip -qo "$a" -d "$d"
  done
done
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
for d in $T/aar/*/; do
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
done
for d in $T/aar-test/*/; do
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/test-classes
done
res=() pkgs=()
for d in $T/aar/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # the support library's resources repeat androidx core's: its R comes from those
    case "$d" in *-28.0.0/) ;; *) res+=(-S "$d/res") ;; esac
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$extra" -I "$FW" -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.xc.hdscreen
P
