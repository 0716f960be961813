#!/bin/bash
# Run by Maven in process-sources: unpacks the AARs in target/dependency, puts their classes into
# target/classes, and has Debian's aapt make R (the app's and each AAR's) and target/res.apk.
set -e
cd "$(dirname "$0")/target"
mkdir -p classes gen aarx
res=""; pkgs=""
for a in dependency/*.aar; do
    d=aarx/$(basename "$a" .aar); rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d classes; done
    [ -d "$d/res" ] || continue
    # Debian's aapt (v1) reads no <id name="..."/>, which aapt2 writes.
    grep -rl '<id name=' "$d/res" | xargs -r sed -i 's/<id name=/<item type="id" name=/g'
    res="$res -S target/$d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
cd ..
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk -J target/gen --extra-packages "${pkgs#:}" -F target/res.apk
javac -nowarn -d target/classes $(find target/gen -name R.java)
