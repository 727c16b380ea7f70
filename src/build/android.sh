#!/usr/bin/env bash
# Called by Maven (antrun) with the paths of every AAR the pom lists. Unpacks them, puts their
# classes on the class path (target/classes), has Debian's aapt make the libraries' R classes
# and the resource apk, and tells Robolectric where that apk and the manifest are.
set -euo pipefail
T=target
rm -rf $T/aar $T/r
mkdir -p $T/aar $T/r $T/classes/com/android/tools
res=() pkgs=()
for a in "$@"; do
  d=$T/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/MANIFEST.MF'
  done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
# aapt1 reads neither <id name=…/> nor the API 31 attribute android:lStar.
sed -i -e 's#<id name=#<item type="id" name=#g' \
  -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g' $T/aar/*/res/values*/*.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -J $T/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.ap_
# The app's own R is the hand-written src/main/java/com/minedex/music/R.java.
rm $T/r/com/minedex/music/R.java
javac -nowarn --release 17 -d $T/classes $(find $T/r -name '*.java')
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.minedex.music\n' \
  "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/classes/com/android/tools/test_config.properties
