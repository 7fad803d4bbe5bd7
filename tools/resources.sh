#!/usr/bin/env bash
# Unpacks the AARs that copy-dependencies put in target/aar: their classes go into target/classes,
# their resources join the app's in one aapt run that writes R (app and library packages) and the
# resource APK Robolectric reads.
# Arguments: project dir, build dir, framework-res.apk.
set -euo pipefail
base=$1
out=$2
framework=$3
cd "$out"
rm -rf aar-x generated-sources/r
mkdir -p aar-x classes generated-sources/r
res=()
packages=()
for aar in aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=aar-x/$name
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d classes -x 'META-INF/MANIFEST.MF'; fi
    done
    if [ -d "$dir/res" ]; then
        # aapt v1 does not know <id name="x"/>.
        if [ -f "$dir/res/values/values.xml" ]; then
            sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' "$dir/res/values/values.xml"
        fi
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
    "${res[@]}" -I "$framework" -J generated-sources/r -F resources.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")"
