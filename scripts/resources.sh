#!/usr/bin/env bash
# Unpacks the aar dependencies and builds the R classes and the resource table with Debian's aapt;
# the assets are the app's own (src/main/assets) and those of the map library's jar.
set -e
cd "$(dirname "$0")/.."
t=${1:-target}
rm -rf $t/aar $t/assets && mkdir -p $t/aar $t/assets $t/classes $t/generated-sources/r
cp -r src/main/assets/. $t/assets/
for jar in $t/jars/*.jar; do unzip -qo "$jar" 'assets/*' -d $t/aar/jar-assets && cp -r $t/aar/jar-assets/assets/. $t/assets/; done
res=() packages=com.solralix.X1038:com.solralix.media.sample
for aar in $t/aars/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$t/aar/$name"
  [ -f "$t/aar/$name/classes.jar" ] && unzip -qo "$t/aar/$name/classes.jar" -d $t/classes
  if [ -d "$t/aar/$name/res" ] && [ -n "$(ls "$t/aar/$name/res")" ]; then
    res+=(-S "$t/aar/$name/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$t/aar/$name/AndroidManifest.xml")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A $t/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
  -J $t/generated-sources/r -F $t/resources.ap_
