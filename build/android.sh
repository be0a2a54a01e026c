#!/usr/bin/env bash
# Android side of the Maven build: puts each AAR's classes on the class paths, and runs aapt once
# over the app's resources and the AARs' resources to write R.java and the resources APK that
# Robolectric loads (through com/android/tools/test_config.properties).
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/aar" "$t/classes" "$t/test-aar-classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"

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

# one aapt run per program: the phone app, then the wear app (its own package and R)
build_res() { # $1 manifest, $2 res dir, $3 package, $4 output apk
  local extra; extra=$(IFS=:; echo "${packages[*]}")
  local assets=()
  [ -d "$(dirname "$1")/assets" ] && assets=(-A "$(dirname "$1")/assets")
  aapt package -f -m --auto-add-overlay \
    -M "$1" -S "$2" "${res_args[@]}" "${assets[@]}" \
    -I "$framework" --extra-packages "$extra" \
    -J "$t/generated-sources/r" -F "$4"
}

build_res "$base/src/main/AndroidManifest.xml" "$base/src/main/res" com.norletec.application "$t/app-resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/app-resources.ap_
android_custom_package=com.norletec.application
PROPS
