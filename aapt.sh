#!/bin/bash
# Run by Maven in generate-sources, after the AARs are copied to target/aar: puts their classes
# in the build, makes R and one resource apk with Debian's aapt, and tells Robolectric where they are.
set -e
cd "$(dirname "$0")"
res=(-S src/main/res)
for aar in target/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    case $aar in *monitor*|*espresso*) out=target/test-classes ;; *) out=target/classes ;; esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
done
mkdir -p target/generated-sources/r target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay --extra-packages androidx.appcompat:androidx.core:androidx.coordinatorlayout \
    -M src/main/AndroidManifest.xml "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    -J target/generated-sources/r -F target/resources.apk
cat > target/test-classes/com/android/tools/test_config.properties <<END
android_resource_apk=$PWD/target/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.prirelor.love_balloons
END
