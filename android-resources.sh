#!/usr/bin/env bash
# Called by pom.xml (generate-sources): unpacks the AARs that Maven copied into the class folders,
# generates R for the app and every library package with Debian's aapt, and writes the test
# config with which Robolectric finds the manifest and the compiled resources.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x $T/gen && mkdir -p $T/aar-x $T/gen $T/classes $T/test-classes $T/lstar/res/values
packages=()
res=()
for kind in main test; do
    out=$T/classes
    [ $kind = test ] && out=$T/test-classes
    for aar in $T/aars/$kind/*.aar; do
        dir=$T/aar-x/$(basename "$aar" .aar)
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d $out
        done
        [ $kind = main ] || continue
        if [ -d "$dir/res" ]; then
            # aapt1 does not read <id name="x"/> in values files.
            find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
            res+=(-S "$dir/res")
        fi
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
done
# android:lStar is newer than Debian's framework-res: declare it with its public id in a tiny extra package.
echo '<manifest package="android"/>' > $T/lstar/AndroidManifest.xml
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > $T/lstar/res/values/attrs.xml
aapt package -f -x -M $T/lstar/AndroidManifest.xml -S $T/lstar/res -I $FRAMEWORK -F $T/lstar.ap_ 2>$T/aapt.log || { cat $T/aapt.log; exit 1; }
aapt package -f -m --auto-add-overlay --max-res-version 29 -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I $FRAMEWORK -I $T/lstar.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")" -J $T/gen -F $T/resources.ap_ 2>$T/aapt.log || { cat $T/aapt.log; exit 1; }
javac --release 17 -nowarn -d $T/classes $(find $T/gen -name R.java)
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=ru.draretec.seacard
PROPS
