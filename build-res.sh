#!/usr/bin/env bash
# Called by pom.xml. "main": unpacks the app's AARs, makes R with Debian's aapt from src/main/res
# and the AARs' res, and puts the AARs' classes in target/classes. "test": puts the test-only
# AARs' classes in target/test-classes and tells Robolectric where the manifest and resources are.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FW" ]; then
  echo "build-res.sh: aapt or $FW missing; run: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi

unpack() { # unpack AAR $1 next to itself and its jars into folder $2
  local d=${1%.aar}
  rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$2"
  done
  return 0
}

if [ "$1" = main ]; then
  mkdir -p $T/classes $T/generated-sources/r
  res=() pkgs=()
  for aar in $T/aar/main/*/*.aar; do
    unpack "$aar" $T/classes
    d=${aar%.aar}
    [ -d "$d/res" ] || continue
    # aapt v1 rejects <id name="x"/>
    find "$d/res" -path '*/values*/*.xml' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  done
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I "$FW" -J $T/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.ap_
else
  mkdir -p $T/test-classes/com/android/tools
  for aar in $T/aar/test/*/*.aar; do
    [ -d "$T/aar/main/$(basename "$(dirname "$aar")")" ] || unpack "$aar" $T/test-classes
  done
  cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.alex.clientcard
EOF
fi
