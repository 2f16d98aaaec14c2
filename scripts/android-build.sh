#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that pom.xml copies, makes R and
# the resource apk with Debian's aapt, writes Robolectric's test config, and builds the native
# engine stand-ins of stubs/native with gcc.
# Usage: android-build.sh <target dir> <java home>
set -euo pipefail
target=$1
java_home=$2
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$target/aar-x" "$target/generated-sources/r"
mkdir -p "$target/aar-x" "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/native"

res_args=(-S "$root/src/main/res")
packages=(resources viewbinding ui.layout)
for kind in main test; do
  for aar in "$target"/aar/$kind/*.aar; do
    dir="$target/aar-x/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    out="$target/classes"
    [ "$kind" = test ] && out="$target/test-classes"
    if [ -f "$dir/classes.jar" ]; then
      unzip -qo "$dir/classes.jar" -d "$out"
    fi
    if [ "$kind" = main ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
      if [ -d "$dir/res" ]; then
        # aapt1 reads <item type="id" .../> but not the short <id .../> form.
        find "$dir/res" -path '*values*' -name '*.xml' \
          -exec sed -i 's|<id name="\([^"]*\)"[ ]*/>|<item type="id" name="\1"/>|g' {} +
        res_args+=(-S "$dir/res")
      fi
    fi
  done
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^com\.adobe\.aero$' | paste -sd:)
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" \
  -F "$target/aero.ap_"

mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/aero.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.adobe.aero
PROPS

for lib in native-lib fmod; do
  gcc -shared -fPIC -O1 -I"$java_home/include" -I"$java_home/include/linux" \
    -DSTUB_SETTINGS_FILE="\"$root/stubs/engine-settings.properties\"" \
    "$root/stubs/native/$lib.c" -o "$target/native/lib$lib.so"
done

# A key and certificate for the tests' local HTTPS stand-in servers, valid for the hosts the app
# names; the tests' JVM trusts it through javax.net.ssl.trustStore (see pom.xml).
if [ ! -f "$target/test-tls.p12" ]; then
  keytool="$java_home/bin/keytool"
  "$keytool" -genkeypair -alias local -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext SAN=dns:localhost,dns:ar.adobe.com,dns:assets.example,dns:analytics.example,dns:analytics-stage.example,dns:reports.example \
    -keystore "$target/test-tls.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
  "$keytool" -exportcert -alias local -keystore "$target/test-tls.p12" -storepass changeit -file "$target/test-tls.crt" >/dev/null 2>&1
  "$keytool" -importcert -noprompt -alias local -file "$target/test-tls.crt" \
    -keystore "$target/test-truststore.p12" -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi
