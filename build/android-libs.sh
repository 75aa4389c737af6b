#!/usr/bin/env bash
# Called by Maven (generate-sources). Takes what Maven cannot from the AARs copied under target/aar:
# each classes.jar goes into target/classes (so javac and the tests see it), each res/ goes to aapt,
# which writes R for the app and every library. Then it tells Robolectric where the resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$PWD
aars=target/aar
gen=target/generated-sources/r
mkdir -p target/classes "$gen" target/test-classes/com/android/tools
res_args=() packages=()
while IFS= read -r aar; do
  dir=${aar%.aar}
  [ -d "$dir" ] || (mkdir -p "$dir" && cd "$dir" && jar xf "$base/$aar")
  manifest=$dir/AndroidManifest.xml
  [ -f "$dir/classes.jar" ] && (cd target/classes && jar xf "$base/$dir/classes.jar" && rm -rf META-INF)
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  packages+=("$(grep -o 'package="[^"]*"' "$manifest" | head -1 | cut -d'"' -f2)")
done < <(find "$aars" -name '*.aar' | sort)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_ --extra-packages "$extra"
rm -f "$gen/com/app/buyhatke/Manifest.java"   # the first commit holds it
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$base/target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.app.buyhatke
PROPS
