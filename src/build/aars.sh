#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, and makes R with Debian's aapt.
#   aars.sh main <framework-res.apk>  : app AARs -> target/classes, R -> target/generated-sources/r,
#                                       resources -> target/resources.ap_
#   aars.sh test                      : AARs only the tests need -> target/test-classes
set -eu
mode=$1
t=target
if [ "$mode" = test ]; then
    mkdir -p $t/test-classes
    for a in $t/test-aars/*.aar; do
        [ -e "$t/aars/$(basename "$a")" ] && continue
        d=$t/aar-test/$(basename "$a" .aar)
        rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $t/test-classes; done
    done
    exit 0
fi
mkdir -p $t/classes $t/generated-sources/r
res=(-S src/main/res)
pkgs=()
for a in $t/aars/*.aar; do
    d=$t/aar/$(basename "$a" .aar)
    if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
        rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
        # aapt v1 wants <item type="id" name="x"/> where newer AARs write <id name="x"/>
        [ -d "$d/res" ] && find "$d/res" -path '*values*' -name '*.xml' -exec \
            sed -i 's|<id name=\("[^"]*"\)[[:space:]]*/>|<item type="id" name=\1/>|g' {} +
        for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $t/classes; done
    fi
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors --no-crunch --extra-packages "$extra" \
    -M src/main/AndroidManifest.xml "${res[@]}" -I "$2" -J $t/generated-sources/r -F $t/resources.ap_
