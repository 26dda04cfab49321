#!/usr/bin/env bash
# Unpacks the AndroidX AARs that Maven copied to target/, makes R.java and the resource APK with
# Debian's aapt, and puts the AARs' classes where javac and the tests find them.
# Usage: bash aapt.sh FRAMEWORK_RES_APK (run from the project folder; the pom calls it).
set -euo pipefail
framework=$1
t=target
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/generated-sources/r" "$t/classes" "$t/test-classes"
res=()
packages=()
for kind in aars test-aars; do
    [ -d "$t/$kind" ] || continue
    out=$t/classes
    [ "$kind" = test-aars ] && out=$t/test-classes
    for aar in $(find "$t/$kind" -name '*.aar' | sort); do
        dir=$t/aar-x/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'
        done
        if [ "$kind" = aars ] && [ -d "$dir/res" ]; then
            # aapt v1 rejects the short form <id name="x"/>.
            find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
            res+=(-S "$dir/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${res[@]}" --extra-packages "$extra" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
