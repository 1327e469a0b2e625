#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources, after dependency:copy-dependencies has put
# every AAR in target/aar/<scope>/. Does what the Android Gradle plugin would do:
#   1. unpack each AAR to target/aar-exploded/<name>/
#   2. extract its classes.jar (and libs/*.jar) into target/classes (compile/runtime AARs)
#      or target/test-classes (test-only AARs)
#   3. aapt (v1): the app's res + every library's res -> R.java for the app and each library
#      package, and target/resources.ap_ for Robolectric's binary resource mode
#   4. write com/android/tools/test_config.properties onto the test class path
set -euo pipefail
BASE=$1 TARGET=$2 PKG=$3
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
command -v aapt >/dev/null && [ -f "$FRAMEWORK_RES" ] || {
  echo "android-res.sh: needs Debian's aapt and android-framework-res (bash build/install-tools.sh)" >&2; exit 1; }

X=$TARGET/aar-exploded GEN=$TARGET/generated-sources/aapt
rm -rf "$X" "$GEN"; mkdir -p "$X" "$GEN" "$TARGET/classes" "$TARGET/test-classes/com/android/tools"

explode() { # $1 = .aar file, $2 = where its classes go; prints the exploded dir
  local n d; n=$(basename "$1" .aar); d=$X/$n
  mkdir -p "$d"; unzip -q -o "$1" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qq -o "$j" -d "$2"
  done
  # aapt v1 does not know the aapt2 short form <id name="x"/>
  [ -d "$d/res/values" ] && sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' "$d"/res/values/*.xml
  echo "$d"
}

RES_ARGS=() PKGS=()
for f in "$TARGET"/aar/compile/*.aar "$TARGET"/aar/runtime/*.aar; do
  [ -f "$f" ] || continue
  d=$(explode "$f" "$TARGET/classes")
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES_ARGS+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
for f in "$TARGET"/aar/test/*.aar; do
  [ -f "$f" ] && explode "$f" "$TARGET/test-classes" >/dev/null
done

ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" \
  -S "$BASE/src/main/res" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  --extra-packages "$EXTRA" \
  -J "$GEN" -F "$TARGET/resources.ap_"

cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$TARGET/resources.ap_
android_custom_package=$PKG
PROPS
echo "android-res.sh: $(ls "$X" | wc -l) AARs, $(( ${#RES_ARGS[@]} / 2 )) library res dirs, ${#PKGS[@]} library R classes"
# copy-dependencies never deletes: drop the copies so that a version change leaves no stale AAR behind
rm -rf "$TARGET/aar"
