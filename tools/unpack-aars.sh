#!/usr/bin/env bash
# Run by the build from target/: unpacks each AAR's classes and res, generates R with aapt and
# writes Robolectric's test_config.properties. Args: project dir, framework-res.apk.
set -e
base=$1; framework=$2
mkdir -p aar classes test-classes/com/android/tools generated-sources/r
for f in aars/*.aar; do
  n=$(basename "$f" .aar)
  rm -rf "aar/$n"; mkdir -p "aar/$n"
  unzip -qo "$f" classes.jar 'res/*' -d "aar/$n" 2>/dev/null || true
  case $n in androidx.test*) dst=test-classes;; *) dst=classes;; esac
  if [ -f "aar/$n/classes.jar" ]; then unzip -qo "aar/$n/classes.jar" -d "$dst"; fi
done
res() { ls -d aar/com.android.support.$1-*/res; }
aapt package -f -m --auto-add-overlay -J generated-sources/r -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" -S "$(res appcompat-v7)" -S "$(res support-compat)" -S "$(res coordinatorlayout)" \
  -S "$(res support-media-compat)" \
  --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout:android.support.mediacompat \
  -I "$framework" -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.solmetor.eyudomesticsdk
PROPS
