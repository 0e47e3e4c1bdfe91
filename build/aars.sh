#!/bin/bash
# Maven puts no AAR library on a class path and links no Android resources. This step (the pom's "aars"
# execution, given the file of resolved dependency paths) unpacks each AAR's classes into target/classes
# (the refresh-layout jars with their support-library names moved to androidx by Jetify.java) and links
# the app's resources with every AAR's by Debian's aapt: R.java for the app and each library package, the
# resource apk, and the test_config.properties that Robolectric's binary resource mode reads.
set -euo pipefail
T=target AAR=target/aar GEN=target/generated-sources/r APK=target/resources.ap_
FW=/usr/share/android-framework-res/framework-res.apk
CP=$(cat "$1")
# skip when the inputs are the same as at the last run
sum=$(find pom.xml build src/main -path src/main/java -prune -o -type f -print0 | sort -z | xargs -0 md5sum | md5sum)
[ -f "$APK" ] && [ "$sum" = "$(cat "$T/aars.sum" 2>/dev/null)" ] && exit 0

rm -rf "$AAR" "$GEN" "$APK" && mkdir -p "$AAR/assets" "$GEN" "$T/classes"
asm=$(tr ':' '\n' <<<"$CP" | grep -E '/asm(-commons)?-[0-9.]+\.jar$' | paste -sd:)
res=() pkgs=() old=()
for f in $(tr ':' '\n' <<<"$CP" | grep '\.aar$'); do
  n=$(basename "$f" .aar) && d=$AAR/$n
  unzip -q -o "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ ! -f "$j" ]; then continue; fi
    case $n in
      refresh-*) old+=("$j") ;;
      *) unzip -q -o "$j" -d "$T/classes" ;;
    esac
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 reads neither <id name=".."/> in values nor a format on android: attrs in declare-styleable
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
      -e '/<attr [^>]*name="android:/s# format="[^"]*"##' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(grep -o -m1 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)"); fi
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." "$AAR/assets/"; fi
done
java -cp "$asm" build/Jetify.java "$T/classes" "${old[@]}"
if [ -d src/main/assets ]; then cp -r src/main/assets/. "$AAR/assets/"; fi

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A "$AAR/assets" \
  -I "$FW" -J "$GEN" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$APK"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$AAR/assets
android_resource_apk=$PWD/$APK
android_custom_package=com.evdatec.yjonlinecourse
END
echo "$sum" > "$T/aars.sum"
