#!/usr/bin/env bash
# generate-sources: R from the resources (Debian's aapt), Robolectric's test_config, the classes of
# the .aar dependencies, and the key of the backend stand-in's https hosts.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/generated-sources/r $t/classes/com/android/tools $t/test-classes
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$t/resources.ap_" \
  "$PWD/src/main/AndroidManifest.xml" > $t/classes/com/android/tools/test_config.properties
for aar in $t/aar/*.aar; do
  case "$(basename "$aar")" in
    monitor-*|espresso-idling-resource-*) out=$t/test-classes ;;
    *) out=$t/classes ;;
  esac
  unzip -p "$aar" classes.jar > $t/aar/classes.jar
  unzip -qo $t/aar/classes.jar -d $out
done
rm -f $t/aar/classes.jar
if [ ! -f $t/backend.jks ]; then
  keytool -genkeypair -keystore $t/backend.jks -storepass changeit -keypass changeit -alias backend \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend-stand-in \
    -ext SAN="$(awk '{print "dns:" $2}' stubs/backend/hosts | paste -sd,)"
fi
