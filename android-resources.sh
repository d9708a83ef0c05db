#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin copied the AARs.
#  - unpacks every AAR; its classes.jar (+ libs/*.jar) go into target/classes (test-scope AARs into target/test-classes)
#  - patches AAR res/ copies so Debian's aapt v1 accepts them
#  - runs aapt once: R.java for the app package + every library package that has an R.txt, and the resources apk
# Needs: aapt, unzip, /usr/share/android-framework-res/framework-res.apk (apt-get install aapt android-framework-res unzip)
set -euo pipefail
BASE="$1"; TGT="$2"
AAPT="${AAPT:-aapt}"
FRAMEWORK_RES="${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
APP_EXTRA_PACKAGES="com.galberia"   # the library package, which imports its own R with the same ids

# unzip exits 11 when an -x pattern matched nothing: accept that
unz() { unzip -q -o "$@" 2>/dev/null || [ $? -eq 11 ]; }

explode() { # $1 = dir of .aar files, $2 = unpack root, $3 = class output dir, $4 = dir of AARs to skip (optional)
  mkdir -p "$2" "$3"
  local aar d j
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    if [ -n "${4:-}" ] && [ -e "$4/$(basename "$aar")" ]; then continue; fi
    d="$2/$(basename "$aar" .aar)"
    rm -rf "$d"; mkdir -p "$d"
    unz "$aar" -d "$d" -x 'jni/*' 'lint.jar'
    if [ -f "$d/classes.jar" ]; then unz "$d/classes.jar" -d "$3" -x 'META-INF/*'; fi
    for j in "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unz "$j" -d "$3" -x 'META-INF/*'; fi
    done
  done
}
explode "$TGT/aar/main" "$TGT/aars/main" "$TGT/classes"
# copy-test-aars copies every AAR of the test class path: keep only the test-only ones (androidx.test:monitor, ...)
explode "$TGT/aar/test" "$TGT/aars/test" "$TGT/test-classes" "$TGT/aar/main"

RES_ARGS=(-S "$BASE/src/main/res")          # first -S wins: the app overrides libraries
PKGS="$APP_EXTRA_PACKAGES"
for d in "$TGT"/aars/main/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 does not know the <id name=".."/> shorthand, nor android:lStar (API 31; framework-res is API 29).
    # Renaming the styleable entry to a local attr 'android_lStar' keeps the field R.styleable.ColorStateListItem_android_lStar.
    find "$d/res" -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' {} +
    RES_ARGS+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && PKGS="$PKGS:$p"
  fi
done

R_OUT="$TGT/generated-sources/aapt"
rm -rf "$R_OUT"; mkdir -p "$R_OUT"
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$R_OUT" --extra-packages "$PKGS" \
  -F "$TGT/resources.ap_"
echo "aapt: $(find "$R_OUT" -name R.java | wc -l) R.java files, resources apk $TGT/resources.ap_"
