#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class paths,
# rewrites their resources for Debian's aapt (v1) and makes R for the app and each library.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/generated-sources/r $T/classes $T/test-classes/com/android/tools

unpack() { # aar-dir classes-dir
  for a in "$1"/*.aar; do
    d=$T/aar/$(basename "$a" .aar)
    mkdir -p "$d" && unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/MANIFEST.MF' 'META-INF/*.version' 2>/dev/null || true
    done
    echo "$d"
  done
}
main=$(unpack $T/aars/main $T/classes)
unpack $T/aars/test $T/test-classes > /dev/null

res=() pkgs=androidx.media
for d in $main; do
  [ -d "$d/res" ] || continue
  find "$d/res" -name '*.xml' -print0 | xargs -0 perl -0pi -e '
    s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
    s/(<attr name="android:[^"]+")\s+format="[^"]*"/$1/g;
    s/<attr\s+format="[^"]*"\s+(name="android:[^"]+")/<attr $1/g;
    s/="\@id\//="\@+id\//g if $ARGV =~ m{/layout[^/]*/};'
  res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FW "${assets[@]}" \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$pkgs" -S src/main/res "${res[@]}"

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.qujie.video
PROPS
