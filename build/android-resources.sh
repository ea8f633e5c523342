#!/usr/bin/env bash
# Runs in generate-sources (maven-antrun-plugin). Puts the classes of the AARs that
# maven-dependency-plugin copied to target/aar on the class path (main ones in target/classes,
# test-only ones in target/test-classes), generates R for the app and every library package with
# Debian's aapt, and writes Robolectric's test_config.properties.
set -euo pipefail
T=target
AAR=$T/aar
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/generated-sources/aapt $T/aar-res

extract_classes() { # $1 = aar, $2 = destination folder
  local tmp
  tmp=$(mktemp -d)
  unzip -q -o "$1" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
  done
  rm -rf "$tmp"
}

if [ ! -f $T/aar-res/.done ]; then
  packages=""
  for aar in $AAR/main/*.aar; do
    name=$(basename "$aar" .aar)
    extract_classes "$aar" $T/classes
    if grep -q '^res/' <<< "$(unzip -Z1 "$aar")"; then
      mkdir -p $T/aar-res/$name
      unzip -q -o "$aar" 'res/*' -d $T/aar-res/$name
      # aapt 1 wants ids as items, and knows no attributes past API 29 (lStar is API 31).
      find $T/aar-res/$name/res -name '*.xml' -path '*values*' -exec \
        sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g; /android:lStar/d' {} +
    fi
    if [ -n "$(unzip -p "$aar" R.txt 2>/dev/null)" ]; then
      pkg=$(grep -o 'package="[^"]*"' <<< "$(unzip -p "$aar" AndroidManifest.xml)" | head -1 | cut -d'"' -f2)
      packages="$packages:$pkg"
    fi
  done
  for aar in $AAR/all/*.aar; do
    [ -f "$AAR/main/$(basename "$aar")" ] || extract_classes "$aar" $T/test-classes
  done
  echo "${packages#:}" > $T/aar-res/packages
  touch $T/aar-res/.done
fi

res_dirs=(-S src/main/res)
for dir in $T/aar-res/*/res; do res_dirs+=(-S "$dir"); done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/aapt -M src/main/AndroidManifest.xml \
  "${res_dirs[@]}" -A src/main/assets \
  --extra-packages "$(cat $T/aar-res/packages):app.billing:app.anim:settings" \
  -I $FRAMEWORK -F $T/resources.ap_
# androidx.core reads ColorStateListItem_android_lStar, whose attribute was dropped above: point it
# at the app's own lStar.
find $T/generated-sources/aapt -name R.java -exec perl -0pi -e \
  's/(public static (?:final )?int ColorStateListItem_lStar\s*=\s*(\d+);)/$1\n        public static final int ColorStateListItem_android_lStar = $2;/' {} +

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=de.zalbevio.torritor
PROPS
