#!/usr/bin/env bash
# generate-sources of the app: copies the first commit's sources less build/left-out.txt into <out>/java, then links
# src/main/res with every AAR's res through Debian's aapt into R classes and the resource apk Robolectric loads.
set -euo pipefail
pkg=$1
out=$2
root=$(cd .. && pwd)
libs=$root/build/android-libs/target/aar
rm -rf "$out"/java && mkdir -p "$out"/java "$out"/generated-sources/r "$out"/test-classes/com/android/tools
cp -rp "$root/src/main/java/." "$out"/java/
sed '/^#/d;/^$/d' "$root/build/left-out.txt" | (cd "$out"/java && xargs -r rm -f)

# R packages that the project's own files use, then each AAR's package that has resources to read
own=com.lanvelia:com.dalnora:com.dalnora.basemodulelibrary:com.tool:com.belrofen.step.lib:com.syrenor.log:com.model.task
own=$own:com.lanvelia.rain:com.lanvelia.sign:com.kwad.sdk
for m in accountcheck biaduNewslibrary boost chargelibrary checkbatterylibrary doll exchangelibrary homelibrary \
  idiomlibrary invitecodelibrary lotteryticket matchlibrary mealsignlibrary newslibrary privacycheck scratchlibrary \
  setting turntablelibrary wallpaper wifilibrary; do own=$own:com.module.$m; done
res=()
for d in "$libs"/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then own=$own:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); fi
done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" \
  "${res[@]}" "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$out"/generated-sources/r \
  --custom-package "$pkg" --extra-packages "$own" -F "$out"/resources.ap_
cat > "$out"/test-classes/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=$pkg
EOT
