#!/bin/bash
# Unpacks the library AARs (classes onto the class path, res for aapt) and apklibs (sources into
# generated-sources/apklib, res for aapt), then links the app's resources with Debian's aapt into
# target/resources.ap_ and the R classes. Runs in target/.
set -e
base=$1
res=(-S "$base/src/main/res")
pkgs=()
for lib in aar/*.aar aar/*.apklib; do
  [ -e "$lib" ] || continue
  name=$(basename "${lib%.*}")
  rm -rf "aar/$name" && mkdir -p "aar/$name" && unzip -q -o "$lib" -d "aar/$name"
  dest=classes
  case $name in androidx.test*) dest=test-classes;; esac
  mkdir -p "$dest" && [ -f "aar/$name/classes.jar" ] && { unzip -q -o "aar/$name/classes.jar" -d "$dest" -x "META-INF/*" || [ $? = 11 ]; }
  [ -d "aar/$name/src" ] && mkdir -p generated-sources/apklib && cp -r "aar/$name/src/." generated-sources/apklib/
  if [ -d "aar/$name/res" ] && [ -n "$(ls -A "aar/$name/res")" ]; then
    res+=(-S "aar/$name/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "aar/$name/AndroidManifest.xml" | head -1)")
  fi
done
mkdir -p generated-sources/r test-classes/com/android/tools
# the project's own R names: com.velveza.library_velveza_ui.R, com.velveza.library.R,
# org.wordpress.passcodelock.R and com.orbweb.m2m.R are made from the same resources
pkgs+=(com.velveza.library_velveza_ui com.velveza.library org.wordpress.passcodelock com.orbweb.m2m)
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" -A "$base/src/main/assets" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J generated-sources/r -F resources.ap_
# src/main/java/as/arc/nasmaster/Manifest.java is the project's own: drop aapt's copy
rm -f generated-sources/r/as/arc/nasmaster/Manifest.java
printf 'android_resource_apk=%s\nandroid_custom_package=%s\n' "$PWD/resources.ap_" \
  "$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$base/src/main/AndroidManifest.xml" | head -1)" \
  > test-classes/com/android/tools/test_config.properties
