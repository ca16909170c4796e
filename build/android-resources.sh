#!/usr/bin/env bash
# Android build steps that Maven has no plugin for: unpacks the AARs (jetifying the two built
# against the old support library), puts their classes on the class paths, generates every R
# class from one aapt resource table and writes the config through which Robolectric finds the
# app's manifest and resources.
set -euo pipefail
base=$1
framework=$2
t=$base/target
manifest=$base/src/main/AndroidManifest.xml
stamp=$t/android-resources.stamp

if [ -f "$stamp" ] && [ -z "$(find "$base/src/main/res" "$base/src/main/assets" "$manifest" "$base/pom.xml" "$0" -newer "$stamp" 2>/dev/null | head -1)" ] \
    && [ -d "$t/classes/androidx" ]; then
  exit 0
fi

mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res_args=()
packages=()
for dir in "$t"/aars/*/; do
  aar=$(ls "$dir"*.aar | head -1)
  out=$dir/unpacked
  case "$aar" in
    */core-0.9.6.0.aar|*/library-1.4.2.aar)
      [ -f "$dir/jetified.aar" ] || java -cp "$JETIFIER_CP" "$base/build/Jetify.java" "$aar" "$dir/jetified.aar"
      aar=$dir/jetified.aar ;;
  esac
  rm -rf "$out"; mkdir -p "$out"
  unzip -qo "$aar" -d "$out"
  for jar in "$out"/classes.jar "$out"/libs/*.jar; do
    # FirebaseInstanceId needs Google's servers for its token: stubs/ holds its stand-in instead.
    [ -f "$jar" ] && unzip -qo "$jar" -d "$t/classes" -x 'META-INF/*' 'com/google/firebase/iid/FirebaseInstanceId.class'
  done
  [ -d "$out/res" ] && res_args+=(-S "$out/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
for dir in "$t"/test-aars/*/; do
  [ -d "$dir" ] && [ ! -d "$t/aars/$(basename "$dir")" ] || continue
  unzip -qo "$(ls "$dir"*.aar | head -1)" classes.jar -d "$dir"
  unzip -qo "$dir/classes.jar" -d "$t/test-classes" -x 'META-INF/*'
done

packages+=(com.talrelio.mfasdk com.gt.fido.fido2 com.lorvalia.uafv1.client)
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rm -rf "$t/generated-sources/r"; mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -J "$t/generated-sources/r" -M "$manifest" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" --extra-packages "$extra" \
  --rename-manifest-package com.lorvalia.mfa.authenticator.consumer.lorvalia \
  -F "$t/resources.ap_"

# The merged manifest carries the application id, as the packaged app's does.
sed 's/package="com.lorvalia.mfa.authenticator"/package="com.lorvalia.mfa.authenticator.consumer.lorvalia"/' \
  "$manifest" > "$t/AndroidManifest.xml"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$t/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.lorvalia.mfa.authenticator
PROPS
touch "$stamp"
