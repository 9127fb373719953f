#!/bin/bash
set -euo pipefail
BASE=$1; T=$2
FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PKG=com.fenravo.fenravo
OWN_EXTRA=(com.fenravo.common)
SKIP_PKGS=" ${AAPT_SKIP_PKGS:-} "      # optional: library packages to leave out of --extra-packages
EX=$T/aar; rm -rf "$EX" "$T/assets"; mkdir -p "$EX" "$T/classes" "$T/test-classes"
RES_ARGS=(-S "$BASE/src/main/res"); PKGS=("${OWN_EXTRA[@]}")
# first -S wins: app res first, then material, then the rest
for f in $(ls "$T"/aar-files/main/*.aar | sort | awk '/material/{print; next}{rest=rest $0 "\n"} END{printf "%s", rest}'); do
  n=$(basename "$f" .aar); d=$EX/$n; mkdir -p "$d"
  unzip -q -o "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes" -x 'META-INF/*'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes" -x 'META-INF/*'; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  [ -d "$d/assets" ] && mkdir -p "$T/assets" && cp -r "$d/assets/." "$T/assets/"   # AAR assets merge as Gradle's would
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  case "$SKIP_PKGS" in *" $pkg "*) echo "not generating R for $pkg";; *) PKGS+=("$pkg");; esac
done
for f in "$T"/aar-files/all/*.aar; do               # test-only AARs: classes only
  [ -f "$T/aar-files/main/$(basename "$f")" ] && continue
  d=$EX/test/$(basename "$f" .aar); mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/test-classes" -x 'META-INF/*'
done
# aapt v1 vs aapt2-era library XML (rewrites the exploded copies only):
find "$EX" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e '
  s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
  s/<attr\s+format="[^"]*"\s+name="(android:[^"]+)"/<attr name="$1"/g;
  s/<attr\s+name="(android:[^"]+)"\s+format="[^"]*"/<attr name="$1"/g;'
find "$EX" -path '*/res/layout*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e 's/"\@id\//"\@+id\//g'
GEN=$T/generated-sources/r; rm -rf "$GEN"; mkdir -p "$GEN"
EXTRA=$(IFS=:; echo "${PKGS[*]}")
[ -d "$BASE/src/main/assets" ] && mkdir -p "$T/assets" && cp -r "$BASE/src/main/assets/." "$T/assets/"   # the app's own win
ASSETS=(); [ -d "$T/assets" ] && ASSETS=(-A "$T/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" "${RES_ARGS[@]}" -I "$FW" \
  --custom-package $APP_PKG --extra-packages "$EXTRA" \
  "${ASSETS[@]}" -J "$GEN" -F "$T/resources.ap_"
