#!/usr/bin/env bash
# Turns src/main/res and the manifest into R.java and resources.ap_ with Debian's aapt, unpacks the
# PullToRefresh apklib (its src/ is compiled with the app, its res/ linked here) and androidx.test
# monitor's classes.jar, and tells Robolectric where the resources are.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
out=$1
ptr=$out/ptr
gen=$out/generated-sources/aapt
if [ ! -d "$ptr/res" ]; then (cd "$ptr" && jar xf pulltorefresh.apklib); fi
if [ ! -f "$ptr/monitor/classes.jar" ]; then mkdir -p "$ptr/monitor" && (cd "$ptr/monitor" && jar xf ../monitor.aar classes.jar); fi
rm -rf "$gen" && mkdir -p "$gen" "$out/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --extra-packages com.handmark.pulltorefresh.library \
  -J "$gen" -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" -S "$ptr/res" \
  -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_"
# the first commit keeps its own Manifest.java (the JPush permission)
rm -f "$gen/com/lorretro/app/Manifest.java"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.lorretro.app
PROPS
