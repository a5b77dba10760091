#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to $1/aar, puts their classes on the
# class path ($1/classes) and makes R classes and the resource package with Debian's aapt.
set -e
T=$1; FRAMEWORK=$2; EXTRA=$3
mkdir -p "$T/classes" "$T/generated-sources/r"
RES=(); PKGS="$EXTRA"
# assets of the app and its AARs (libphonenumber's metadata) in one folder, for aapt and Robolectric
rm -rf "$T/assets"; mkdir -p "$T/assets"
for aar in "$T"/aar/*.aar; do
  d="${aar%.aar}"
  if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; (cd "$d" && unzip -qo "$aar")
    # aapt v1 wants <item type="id"> where newer AARs write <id>
    [ -f "$d/res/values/values.xml" ] && sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' "$d/res/values/values.xml"
    # nor android:lStar (API 31), which core's ColorStateListItem names
    [ -f "$d/res/values/values.xml" ] && sed -i -E '/<attr name="android:lStar"\/>/d' "$d/res/values/values.xml"
    [ -f "$d/classes.jar" ] && (cd "$T/classes" && unzip -qo "$d/classes.jar" -x 'META-INF/*')
    touch "$d"
  fi
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$T/assets/"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    PKGS="$PKGS:$pkg"
  fi
done
cp -r src/main/assets/. "$T/assets/"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" -A "$T/assets" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "${PKGS#:}"
