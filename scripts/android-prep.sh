#!/usr/bin/env bash
# Run by Maven (generate-sources). Unpacks the AARs that Maven resolved: the app's into
# target/classes (and a copy in target/aar-classes for kotlinc's class path), test-only ones into
# target/test-classes. Makes R and target/resources.ap_ with Debian's aapt from src/main/res and
# every AAR's res/, and writes the test_config.properties through which Robolectric finds them.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aars $T/aar-classes $T/generated-sources/r
mkdir -p $T/aars $T/aar-classes $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
list() { tr ':' '\n' < "$1" | sed '/^$/d'; }
main=$(list $T/aar-main.txt)
res=(-S src/main/res)
pkgs=()
for aar in $(list $T/aar-test.txt); do
  dir=$T/aars/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  if grep -qxF "$aar" <<<"$main"; then
    dest=($T/classes $T/aar-classes)
    [[ -d $dir/res ]] && res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  else
    dest=($T/test-classes)
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [[ -f $jar ]] || continue
    for d in "${dest[@]}"; do unzip -qo "$jar" -d "$d"; done
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
  -I "$FRAMEWORK" "${res[@]}" --extra-packages "$extra" \
  -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.oblerel.stucloud
PROPS
