#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin copied the AAR
# files to target/aar-files/{main,test}:
# 1. unpacks each AAR to target/aars/<name>/ and its classes.jar (and libs/*.jar) into
#    target/classes (main AARs) or target/test-classes (test-scope AARs: androidx.test:monitor...);
# 2. runs aapt1 on the app's and the main AARs' resources: R.java for the app and for every AAR
#    package into target/generated-sources/r, and the resource APK target/resources.ap_ that
#    Robolectric loads (test_config.properties: android_resource_apk).
# Usage: prepare-android.sh <basedir> <build dir> <framework-res.apk>
# Needs: aapt, android-framework-res, unzip (Debian packages).
set -euo pipefail
basedir=$1 target=$2 framework=$3
manifest=$basedir/src/main/AndroidManifest.xml
pkg_of() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n1; }

app_pkg=$(pkg_of "$manifest")
res_args=(-S "$basedir/src/main/res")   # the first -S wins on duplicates: the app's own resources
pkgs=()

unpack() { # <folder of .aar files> <classes folder> <main|test>
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d=$target/aars/$(basename "$aar" .aar)
    mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
    if [ "$3" = main ]; then
      if [ -d "$d/res" ]; then
        # aapt1 knows no <id name="x"/> (aapt2 shorthand, used by lifecycle 2.3 and savedstate 1.1)
        find "$d/res" -name '*.xml' -exec \
          sed -i -E 's#<id[[:space:]]+name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "$d/res")
      fi
      # an R class is needed for every AAR whose R.txt lists symbols (its code reads them at run time)
      p=$(pkg_of "$d/AndroidManifest.xml")
      if [ -n "$p" ] && [ "$p" != "$app_pkg" ] && { [ ! -f "$d/R.txt" ] || [ -s "$d/R.txt" ]; }; then
        pkgs+=("$p")
      fi
    fi
  done
}

rm -rf "$target/aars"
unpack "$target/aar-files/main" "$target/classes" main
unpack "$target/aar-files/test" "$target/test-classes" test
# copy-dependencies never deletes: drop the copies so that a removed/changed AAR can't linger
rm -rf "$target/aar-files"

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
asset_args=()
if [ -d "$basedir/src/main/assets" ]; then asset_args=(-A "$basedir/src/main/assets"); fi

rm -rf "$target/generated-sources/r" && mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$manifest" "${res_args[@]}" "${asset_args[@]}" \
  -I "$framework" \
  -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/resources.ap_"
