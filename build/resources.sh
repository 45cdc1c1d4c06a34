#!/usr/bin/env bash
# Links src/main/res, the manifest and the assets into the apk that Robolectric reads, with the ids
# of the given R.java (aapt2 --stable-ids), and writes com/android/tools/test_config.properties.
# Usage: build/resources.sh TARGET_DIR FRAMEWORK_RES_APK OUT_APK
set -euo pipefail
target=$1 framework=$2 apk=$3
pkg=com.selbetor.doctorvip
mkdir -p "$target/aapt2" "$target/test-classes/com/android/tools"
ids="$target/aapt2/stable-ids.txt"
awk -v pkg="$pkg" '
  /public static final class/ { type = $5; next }
  type != "styleable" && /public static final int/ {
    line = $0; sub(/.*public static final int[ \t]+/, "", line); gsub(/[ \t;]/, "", line)
    split(line, kv, "="); printf "%s:%s/%s = 0x%08x\n", pkg, type, kv[1], kv[2]
  }' src/main/java/com/selbetor/doctorvip/R.java > "$ids"
aapt2 compile --dir src/main/res -o "$target/aapt2/compiled.zip"
aapt2 link -I "$framework" --manifest src/main/AndroidManifest.xml --stable-ids "$ids" \
  -A src/main/assets --auto-add-overlay -o "$apk" "$target/aapt2/compiled.zip"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$apk
android_merged_assets=$PWD/src/main/assets
android_custom_package=$pkg
PROPS
