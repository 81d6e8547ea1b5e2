#!/usr/bin/env bash
# Runs at generate-sources: puts the classes of the AARs that Maven copied to <build>/aar/<scope>/ on the
# class paths (provided ones into <build>/classes, test ones into <build>/aar-test-classes), then has aapt
# build the library's R classes (with those of each AAR that has resources) and <build>/resources.apk.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
build=${1:-$root/target}
unpacked=$build/aar-unpacked
rm -rf "$unpacked" "$build/generated-sources/r"
mkdir -p "$unpacked" "$build/tmp" "$build/classes" "$build/aar-test-classes" "$build/generated-sources/r"

res=()
packages=()
for aar in "$build"/aar/*/*.aar; do
    scope=$(basename "$(dirname "$aar")")
    dir=$unpacked/$scope/$(basename "$aar" .aar)
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    out=$build/classes
    [ "$scope" = test ] && out=$build/aar-test-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    [ "$scope" = test ] && continue
    if [ -d "$dir/res" ] || [ -s "$dir/R.txt" ]; then
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done

assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$build/generated-sources/r" -F "$build/resources.apk" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
