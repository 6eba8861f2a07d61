#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes on the class path, res/ to aapt)
# and makes R.java and the resources APK that Robolectric loads, with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
framework=/usr/share/android-framework-res/framework-res.apk
aars=target/aars
mkdir -p target/classes target/test-classes target/generated-sources/r
res_args=()
extra=()
for aar in "$aars"/*.aar; do
  dir="${aar%.aar}"
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  case "$(basename "$dir")" in
    androidx.test.*) classes=target/test-classes ;;  # Robolectric's own AAR: tests only
    *) classes=target/classes ;;
  esac
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra_packages=$(IFS=:; echo "${extra[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets -I "$framework" \
  -J target/generated-sources/r -F target/resources.ap_ \
  --extra-packages "$extra_packages"
