#!/usr/bin/env bash
# Build step run by Maven (generate-sources), from the project root, with the build folder as $1:
# puts every unpacked AAR's classes on the class path, makes R (for the app and each library
# package) and the resource apk with Debian's aapt, writes Robolectric's test_config.properties,
# and makes the TLS keystore that the shop server stand-in serves and the app's JVM trusts.
set -euo pipefail
T=$1
AAR=$T/aar
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# Each AAR in its own folder, named with its group (two artifacts are both runtime-1.1.1.aar).
for aar in "$T"/aar-files/*.aar; do
  dir=$AAR/$(basename "$aar" .aar)
  [ -d "$dir" ] || { mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"; }
done
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

res_args=()
packages=()
while read -r manifest; do
  dir=$(dirname "$manifest")
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    # exit code 11: a jar with nothing but META-INF (support-v4 is only a bundle of the others)
    [ -e "$jar" ] && { unzip -qo "$jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; }
  done
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n 1)")
  # androidx.core's attributes clash with support-compat's: its classes are used, not its res.
  case "$dir" in */androidx.core.core-*|*/androidx.test.*) continue ;; esac
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
done < <(find "$AAR" -name AndroidManifest.xml -not -path '*/res/*' | sort)

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$T" && pwd)/resources.ap_
android_custom_package=com.quateno.admin
PROPS

bash stubs/server/make-keystore.sh "$T"
exit 0
