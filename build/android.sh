#!/usr/bin/env bash
# Android side of the Maven build: puts each AAR's classes on the class paths, and runs aapt once
# over the app's resources and the AARs' resources to write R.java and the resources APK that
# Robolectric loads (through com/android/tools/test_config.properties).
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=${1:-$base/target}
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/aar" "$t/classes" "$t/test-aar-classes" "$t/generated-sources/r"

unpack() { # $1 aar, $2 where its classes go
  local name; name=$(basename "$1" .aar)
  local dir=$t/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
  fi
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2" -x 'META-INF/*' 2>/dev/null
  for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*' 2>/dev/null; done
  return 0
}

res_args=() packages=()
for aar in "$t"/aars/*.aar; do
  unpack "$aar" "$t/classes"
  dir=$t/aar/$(basename "$aar" .aar)
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
for aar in "$t"/test-aars/*.aar; do
  [ -f "$aar" ] && unpack "$aar" "$t/test-aar-classes"
done

# the phone app: its res first, the AARs' res after it, one R for each AAR package
build_res() { # $1 manifest, $2 res dir, $3 output apk
  local extra; extra=$(IFS=:; echo "${packages[*]}")
  local assets=()
  [ -d "$(dirname "$1")/assets" ] && assets=(-A "$(dirname "$1")/assets")
  aapt package -f -m --auto-add-overlay \
    -M "$1" -S "$2" "${res_args[@]}" "${assets[@]}" \
    -I "$framework" --extra-packages "$extra" \
    -J "$t/generated-sources/r" -F "$3"
}

build_res "$base/src/main/AndroidManifest.xml" "$base/src/main/res" "$t/app-resources.ap_"
# Robolectric reads com/android/tools/test_config.properties from the test class path: one for
# each program, each put on the class path of its own test run (pom.xml, surefire).
config() { # $1 dir, $2 manifest, $3 apk, $4 package
  mkdir -p "$1/com/android/tools"
  printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' "$2" "$3" "$4" \
    > "$1/com/android/tools/test_config.properties"
}
config "$t/robolectric-app" "$base/src/main/AndroidManifest.xml" "$t/app-resources.ap_" com.norletec.application

# the wear app: its own manifest, resources (the AARs' res after them) and R (com.norletec.application.wear.R);
# the AARs' R classes numbered for the wear app go to wear-lib-r, ahead of the phone's in the wear tests
if [ -f "$base/src/wear/AndroidManifest.xml" ]; then
  rm -rf "$t/wear-r" "$t/wear-lib-r" && mkdir -p "$t/wear-r" "$t/wear-lib-r"
  aapt package -f -m --auto-add-overlay -M "$base/src/wear/AndroidManifest.xml" -S "$base/src/wear/res" "${res_args[@]}" \
    -I "$framework" --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$t/wear-r" -F "$t/wear-resources.ap_"
  mkdir -p "$t/generated-sources/r/com/norletec/application/wear"
  mv "$t/wear-r/com/norletec/application/wear/R.java" "$t/generated-sources/r/com/norletec/application/wear/"
  javac -nowarn -d "$t/wear-lib-r" $(find "$t/wear-r" -name R.java)
  config "$t/robolectric-wear" "$base/src/wear/AndroidManifest.xml" "$t/wear-resources.ap_" com.norletec.application.wear
fi
