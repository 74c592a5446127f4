#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to <build>/aar, puts their classes on the class path
# (<build>/classes, or <build>/test-classes for test-only ones), links the app's resources with
# theirs through Debian's aapt into R.java and <build>/resources.ap_, and writes the config that
# tells Robolectric where the manifest and the resources are.
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
B=${1:-$top/target}
PKG=com.raltavio.backupandrestore.contact
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$B/classes" "$B/test-classes" "$B/generated-sources/r"

res_args=() packages=()
unpack() { # $1 = aar, $2 = class folder
  local name dir
  name=$(basename "$1" .aar); dir="$B/aar/x/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      # exit code 11: the jar holds no META-INF to leave out
      [ ! -f "$jar" ] || unzip -qo "$jar" -d "$2" -x 'META-INF/*' || [ $? = 11 ]
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
}
for aar in "$B"/aar/main/*.aar; do unpack "$aar" "$B/classes"; done
for aar in "$B"/aar/test/*.aar; do
  [ -f "$B/aar/main/$(basename "$aar")" ] || unpack "$aar" "$B/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res_args[@]}" \
  -A "$top/src/main/assets" -I "$FRAMEWORK" \
  -J "$B/generated-sources/r" -F "$B/resources.ap_"

mkdir -p "$B/test-classes/com/android/tools"
cat > "$B/test-classes/com/android/tools/test_config.properties" <<CONF
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
android_custom_package=$PKG
CONF
