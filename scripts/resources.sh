#!/usr/bin/env bash
# Unpacks the aar dependencies and builds the R classes and the resource table with Debian's aapt.
set -e
rm -rf target/aar && mkdir -p target/aar target/classes target/generated-sources/r
res=() packages=com.solralix.X1038:com.solralix.media.sample
for aar in target/aars/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -qo "$aar" -d "target/aar/$name"
  [ -f "target/aar/$name/classes.jar" ] && unzip -qo "target/aar/$name/classes.jar" -d target/classes
  if [ -d "target/aar/$name/res" ] && [ -n "$(ls "target/aar/$name/res")" ]; then
    res+=(-S "target/aar/$name/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "target/aar/$name/AndroidManifest.xml")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
  -J target/generated-sources/r -F target/resources.ap_
