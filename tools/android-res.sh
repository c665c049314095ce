#!/usr/bin/env bash
# Resources: aapt2 compile (every AAR's res and src/main/res), one aapt2 link against the
# framework, R.java for the app (and the app packages that name a bare R), a slim R for each
# AAR package, and the config that tells Robolectric where the resource apk is.
# Usage: android-res.sh TARGET_DIR APP_PACKAGE FRAMEWORK_APK
set -euo pipefail
target=$1 pkg=$2 framework=$3
base=$(cd "$(dirname "$0")/.." && pwd)
out=$target/aapt gen=$target/generated-sources/aapt
# the AARs' compiled res is kept between builds (it changes only with the AAR); the rest is made anew
rm -rf "$gen" "$out/assets" "$out/flat/app.zip"
mkdir -p "$out/flat" "$out/assets" "$gen"

# the pinned ids: one type per type id, or aapt2 writes a corrupt table
ids=$base/src/main/aapt2-stable-ids.txt
if [ -f "$ids" ]; then
  dup=$(sed -n 's/^[^:]*:\([a-z]*\)\/.* = 0x7f\(..\).*/\2 \1/p' "$ids" | sort -u | awk '{n[$1]++} n[$1]==2 {print $1}')
  [ -z "$dup" ] || { echo "aapt2-stable-ids.txt: type id(s) $dup used by two types" >&2; exit 1; }
fi

# compile, the AARs in parallel
libs=()
for d in "$target"/aar/*/; do
  name=$(basename "$d")
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  libs+=("$name")
  [ "$out/flat/$name.zip" -nt "$d/res" ] ||
    (aapt2 compile --dir "$d/res" -o "$out/flat/$name.zip" 2>"$out/flat/$name.log" || { cat "$out/flat/$name.log" >&2; rm -f "$out/flat/$name.zip"; exit 1; }) &
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$out/assets/"
done
wait
for name in "${libs[@]}"; do [ -f "$out/flat/$name.zip" ] || { echo "aapt2 compile failed: $name" >&2; exit 1; }; done
if [ -d "$base/src/main/res" ]; then aapt2 compile --dir "$base/src/main/res" -o "$out/flat/app.zip"; fi
if [ -d "$base/src/main/assets" ]; then cp -r "$base/src/main/assets/." "$out/assets/"; fi

args=(link -I "$framework" --manifest "$target/AndroidManifest.xml" --auto-add-overlay
      --java "$gen" --output-text-symbols "$out/R.txt" -A "$out/assets" -o "$out/resources.ap_"
      --extra-packages app.resources2:com.aldano.numberwidgets --no-version-vectors)
[ -f "$ids" ] && args+=(--stable-ids "$ids")
for name in "${libs[@]}"; do args+=(-R "$out/flat/$name.zip"); done
[ -f "$out/flat/app.zip" ] && args+=(-R "$out/flat/app.zip")
aapt2 "${args[@]}"

# a slim R for each AAR package: its own symbols, with the final ids (0 where this build has none)
for name in "${libs[@]}"; do
  d=$target/aar/$name
  [ -s "$d/R.txt" ] || continue
  lp=$(sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$lp" ] || lp=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')
  [ -n "$lp" ] && [ "$lp" != "$pkg" ] || continue
  dir=$gen/$(echo "$lp" | tr . /)
  [ -f "$dir/R.java" ] && continue
  mkdir -p "$dir"
  awk -v pkg="$lp" -f "$base/tools/slim-r.awk" "$out/R.txt" "$d/R.txt" > "$dir/R.java"
done

# where Robolectric finds the resources (binary mode)
cfg=$target/test-classes/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<EOF
android_merged_manifest=$target/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_merged_assets=$out/assets
android_custom_package=$pkg
EOF
