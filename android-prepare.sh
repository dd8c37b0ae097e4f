#!/usr/bin/env bash
# Run by pom.xml before compiling: unpacks the AARs that Maven copied into target/aar (their classes
# into target/classes or target/test-classes) and makes R with Debian's aapt from src/main/res and
# the main AARs' res, with the resource package that Robolectric loads (target/resources.ap_).
set -e
cd "$(dirname "$0")/target"
mkdir -p classes test-classes generated-sources/r
res=() packages=()
for scope in main test; do
    for aar in aar/$scope/*.aar; do
        dir=aar/unpacked/$(basename "$aar" .aar)
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        if [ $scope = main ]; then
            unzip -qo "$dir/classes.jar" -d classes
            [ -d "$dir/res" ] && res+=(-S "$dir/res")
            packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
        else
            unzip -qo "$dir/classes.jar" -d test-classes
        fi
    done
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
