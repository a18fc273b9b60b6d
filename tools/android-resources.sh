#!/usr/bin/env bash
# Build step (run by exec-maven-plugin in generate-sources). Unpacks each AAR that Maven copied to
# target/aar: its classes.jar into target/classes, where both compilers and the tests see it, and
# its res/ for aapt. Then aapt makes R for net.yc.zhushou, for each AAR's package and for
# top.drararen.blackbox, and the resource table that Robolectric loads (target/resources.ap_).
set -euo pipefail
framework=$1
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar-res" "$t/generated-sources/r"
mkdir -p "$t/classes" "$t/aar-res" "$t/generated-sources/r"
packages=top.drararen.blackbox
res_args=()
for aar in "$t"/aar/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    if unzip -l "$aar" classes.jar > /dev/null 2>&1; then
        unzip -p "$aar" classes.jar > "$t/aar-res/$name.jar"
        unzip -qo "$t/aar-res/$name.jar" -d "$t/classes"
    fi
    if unzip -l "$aar" 'res/*' > /dev/null 2>&1; then
        unzip -qo "$aar" 'res/*' -d "$t/aar-res/$name"
        res_args+=(-S "$t/aar-res/$name/res")
        pkg=$(unzip -p "$aar" AndroidManifest.xml | grep -o 'package="[^"]*"' | head -1 | cut -d'"' -f2)
        packages="$packages:$pkg"
    fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
    -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$framework" -F "$t/resources.ap_"

# Test APKs: each folder under src/test/apks holds the manifest (and res/) of one small APK,
# packaged to target/test-apks/<folder>.apk.
mkdir -p "$t/test-apks"
for dir in src/test/apks/*/; do
    [ -e "$dir/AndroidManifest.xml" ] || continue
    extra=()
    [ -d "$dir/res" ] && extra=(-S "$dir/res")
    aapt package -f -M "$dir/AndroidManifest.xml" "${extra[@]}" -I "$framework" -F "$t/test-apks/$(basename "$dir").apk"
done

# .xapk files (zips of APKs) for XApkModule: app1 alone, and app1 with its config split.
rm -rf "$t/xapk" && mkdir -p "$t/xapk"
(cd "$t/test-apks" && jar --create --no-manifest --file ../xapk/single.xapk app1.apk \
    && jar --create --no-manifest --file ../xapk/split.xapk app1.apk xapk-app1-config.apk)
