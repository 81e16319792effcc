#!/usr/bin/env bash
# Unpacks the support-library AARs and the viewpagerindicator apklib that Maven copied to
# target/aar, puts their classes on the build's class path (target/classes), and runs aapt
# to make R for the app and every library package, plus Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
t=${1:-$base/target}
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res_args=(-S "$base/src/main/res")
pkgs=(com.zenvivio.libm2m)
for aar in "$t"/aar/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$t/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [ -f "$dir/classes.jar" ]; then (cd "$t/classes" && jar xf "$dir/classes.jar"); fi
  fi
  if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
rm -rf "$t/classes/META-INF"
if [ -f "$t/aar/com.viewpagerindicator.library.apklib" ] && [ ! -d "$t/aar/com.viewpagerindicator.library" ]; then
  mkdir -p "$t/aar/com.viewpagerindicator.library"
  (cd "$t/aar/com.viewpagerindicator.library" && jar xf ../com.viewpagerindicator.library.apklib && rm -rf libs)
  # only the circle indicator is used; the others need newer framework access rules
  find "$t/aar/com.viewpagerindicator.library/src" -name '*.java' ! -name CirclePageIndicator.java ! -name PageIndicator.java -delete
fi
if [ -d "$t/aar/com.viewpagerindicator.library/res" ]; then res_args+=(-S "$t/aar/com.viewpagerindicator.library/res"); pkgs+=(com.viewpagerindicator); fi
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$base/src/main/AndroidManifest.xml" | head -n 1)
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=$pkg
PROPS
