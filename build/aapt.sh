#!/usr/bin/env bash
# Runs Debian's aapt over the app's resources and those of every unpacked AAR: writes R for the app
# and each library package, the resources file (assets packed in) and the config Robolectric reads.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
args=(-S "$base/src/main/res")
packages=()
# Maven copies each AAR; its classes.jar goes onto the class path (target/classes), its res/ to aapt.
for file in "$target"/aar/*.aar; do
  dir=${file%.aar}
  [ -d "$dir" ] || python3 -m zipfile -e "$file" "$dir"
  [ -f "$dir/classes.jar" ] && python3 -m zipfile -e "$dir/classes.jar" "$target/classes"
done
for aar in "$target"/aar/*/; do
  [ -d "$aar/res" ] && args+=(-S "$aar/res")
  pkg=$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && [ -d "$aar/res" ] && packages+=("$pkg")
done
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" -A "$base/src/main/assets" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" "${args[@]}"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.rennerio.dialer
PROPS
