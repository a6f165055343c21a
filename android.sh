#!/bin/sh
# android.sh R_PACKAGE -- run by Maven (generate-sources) in the project dir, after
# dependency:copy-dependencies has put every AAR (direct and transitive) into target/aar-files.
set -e
pkg=$1 t=$PWD/target
rm -rf "$t/aar" "$t/aar-classes" "$t/generated-sources/r"
mkdir -p "$t/aar-classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
overlays= packages=
for a in "$t"/aar-files/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  mkdir -p "$d" && unzip -qo "$a" -d "$d"                                 # classes.jar, libs/, res/, AndroidManifest.xml
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$t/aar-classes"
  done
  [ -d "$d/res" ] && overlays="$overlays -S $d/res"
  packages="$packages $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
rm -rf "$t/aar-classes/META-INF" "$t/aar-files"   # aar-files: re-copied by the next build, so a removed dependency leaves nothing stale
# R.java for our package (--custom-package) and for every AAR package (their classes.jar has no R),
# all with the ids of the resources.ap_ that Robolectric loads
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets $overlays \
  -I /usr/share/android-framework-res/framework-res.apk \
  --custom-package "$pkg" --extra-packages "$(echo $packages | tr ' ' '\n' | sort -u | paste -sd: -)" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=$pkg
PROPS
