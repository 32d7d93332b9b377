#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): unpacks the AARs that copy-dependencies put
# in target/aars and target/test-aars, puts their classes on the class path (target/classes,
# target/test-classes), and makes R.java and the resource package with Debian's aapt.
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/r-new

unpack() { # $1: folder of AARs, $2: class folder
    local aar dir jar
    for aar in $(find "$1" -name '*.aar' 2>/dev/null); do
        dir=${aar%.aar}
        if [ ! -d "$dir" ]; then
            unzip -qo "$aar" -d "$dir"
            for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
                [ -f "$jar" ] || continue
                # The VK classes that stubs/ replaces are left out, so the stand-ins stay (exit
                # code 11: an excluded name that the jar does not hold).
                unzip -qo "$jar" -d "$2" -x 'META-INF/*' 'com/vk/sdk/VKSdk*' \
                    'com/vk/sdk/VKUIHelper*' 'com/vk/sdk/dialogs/VKCaptchaDialog*' || [ $? -eq 11 ]
            done
        fi
    done
    return 0
}
unpack $T/aars $T/classes
unpack $T/test-aars $T/test-classes

res_args=(-S src/main/res)
packages=()
for dir in $(find $T/aars -mindepth 2 -maxdepth 2 -type d | sort); do
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")

rm -rf $T/r-new && mkdir -p $T/r-new
aapt package -f -m -J $T/r-new -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets \
    --auto-add-overlay --extra-packages "$extra" -I $FW -F $T/resources.ap_

# Copy only changed R files, so an unchanged R.java does not force a recompile.
(cd $T/r-new && find . -name '*.java') | while read -r f; do
    if ! cmp -s "$T/r-new/$f" "$T/generated-sources/r/$f"; then
        mkdir -p "$(dirname "$T/generated-sources/r/$f")"
        cp "$T/r-new/$f" "$T/generated-sources/r/$f"
    fi
done
