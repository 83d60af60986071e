#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the support library's AARs, whose classes go
# to target/classes (test-only AARs to target/test-classes), and builds R and the resource package
# with Debian's aapt, then tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target
rm -rf "$T/aar-x"
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=()
pkgs=()
unpack() { # aar, classes folder
  local d=$T/aar-x/$(basename "$1" .aar)
  mkdir -p "$d"
  unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [[ -f $j ]] && unzip -qo "$j" -d "$2"
  done
  UNPACKED=$d
}
for a in "$T"/aar/main/*.aar; do
  unpack "$a" "$T/classes"
  [[ -d $UNPACKED/res && -n $(ls -A "$UNPACKED/res") ]] && res+=(-S "$UNPACKED/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$UNPACKED/AndroidManifest.xml" | head -n 1)")
done
for a in "$T"/aar/test/*.aar; do
  [[ -f $T/aar/main/$(basename "$a") ]] || unpack "$a" "$T/test-classes"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.syririx.chingprof
PROPS
