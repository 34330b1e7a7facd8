#!/usr/bin/env bash
# Build steps that Maven has no plugin for, run in its generate-resources phase:
#  1. puts the classes of the Android support AARs (and of Robolectric's androidx.test AARs) on the
#     class paths, since Maven does not unpack an AAR;
#  2. compiles src/main/res with Debian's aapt2 and links it against Debian's framework-res.apk,
#     giving each resource the id that src/main/java/.../R.java holds, and fails on any other id;
#  3. tells Robolectric where the linked resources and the manifest are;
#  4. makes the station server replacement's certificate and hosts file (see README.md).
set -euo pipefail
shopt -s nullglob
base="$1"
target="$2"
package=se.dalrelix.coastweather.v2
framework=/usr/share/android-framework-res/framework-res.apk
res="$target/res"
mkdir -p "$res" "$target/classes" "$target/test-classes/com/android/tools"

unpack() {  # unpack AAR INTO
  unzip -p "$1" classes.jar > "$res/classes.jar"
  unzip -qo "$res/classes.jar" -d "$2"
}
for aar in "$target"/aar/main/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/aar/test/*.aar; do unpack "$aar" "$target/test-classes"; done

awk -v pkg="$package" '
  /public static final class [a-z]+ \{/ { type = $5 }
  match($0, /int [A-Za-z0-9_]+=0x[0-9a-f]+;/) {
    split(substr($0, RSTART + 4, RLENGTH - 5), kv, "=")
    print pkg ":" type "/" kv[1] " = " kv[2]
  }' "$base/src/main/java/se/dalrelix/coastweather/v2/R.java" > "$res/stable-ids.txt"

rm -f "$res/compiled.zip"
aapt2 compile --dir "$base/src/main/res" -o "$res/compiled.zip"
aapt2 link -o "$target/app.apk" -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" \
  --stable-ids "$res/stable-ids.txt" --emit-ids "$res/linked-ids.txt" "$res/compiled.zip"
if grep -vxFf "$res/stable-ids.txt" "$res/linked-ids.txt"; then
  echo "prepare.sh: the resources above have no id of their own in R.java" >&2
  exit 1
fi

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/app.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=$package
PROPS

stub="$target/stub-server"
mkdir -p "$stub"
printf '127.0.0.1 localhost weather-data.example\n' > "$stub/hosts"
if [ ! -f "$stub/trust.p12" ]; then
  keytool -genkeypair -alias weather-data -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=weather-data.example -ext SAN=dns:weather-data.example \
    -storetype PKCS12 -keystore "$stub/server.p12" -storepass changeit
  keytool -exportcert -alias weather-data -keystore "$stub/server.p12" -storepass changeit -file "$stub/server.crt"
  keytool -importcert -noprompt -alias weather-data -file "$stub/server.crt" \
    -storetype PKCS12 -keystore "$stub/trust.p12" -storepass changeit
fi
