#!/usr/bin/env bash
# Puts each AAR's classes on the class path (target/classes) and runs aapt once:
# R for the app and for every library package, and the resource table Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar-x $T/classes $T/generated-sources/r $T/test-classes/com/android/tools

for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qq -o "$jar" -x 'META-INF/*' -d $T/classes || [ $? -eq 11 ]; fi
    done
    touch "$dir/.done"
  fi
done

# The app's resources first, then the libraries (design before appcompat: it overrides it).
res_args=(-S src/main/res)
packages=()
for dir in $(ls -d $T/aar-x/*/ | sort -t/ -k3 | awk '/design/{print 0, $0; next} {print 1, $0}' | sort -s -k1,1 | cut -d' ' -f2); do
  # androidx parts (pulled in by Firebase and Play services) repeat the support library's resources.
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && [[ $dir != */androidx.* ]]; then
    res_args+=(-S "${dir}res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r -F $T/app.ap_ \
  --custom-package com.jalrafen.coffee_automatization \
  --extra-packages "$extra"

rm -f $T/generated-sources/r/com/jalrafen/coffee_automatization/Manifest.java
top=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$top/$T/app.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.jalrafen.coffee_automatization
PROPS
