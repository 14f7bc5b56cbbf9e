#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied to
# target/aar/{main,test}, puts their classes on the class paths, and runs Debian's aapt over the
# app's resources and the main AARs' resources to make R.java and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")"
t=target
res=()
pkgs=()

unpack() { # $1: main or test, $2: folder the classes go to
    mkdir -p "$2"
    for aar in "$t/aar/$1"/*.aar; do
        [ -e "$aar" ] || continue
        d="$t/aar-unpacked/$(basename "$aar" .aar)"
        rm -rf "$d"
        mkdir -p "$d"
        unzip -qo "$aar" -d "$d"
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$j" ] && unzip -qo "$j" -d "$2"
        done
        rm -f "$2/META-INF/MANIFEST.MF"
        if [ "$1" = main ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
            res+=(-S "$d/res")
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
        fi
    done
}

unpack main "$t/classes"
unpack test "$t/test-classes"

mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
