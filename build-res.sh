#!/usr/bin/env bash
# Called by maven-antrun-plugin in generate-sources, after maven-dependency-plugin copied the AARs.
#   $1 project basedir  $2 build dir (target)  $3 framework-res.apk  $4 extra R packages (colon-separated)
# - puts every AAR's classes.jar (+ libs/*.jar) on the class path by unzipping it into target/classes
#   (test-scope-only AARs, e.g. androidx.test:monitor, into target/test-classes)
# - links app res + all AAR res with aapt into target/aapt/resources.ap_ and writes R.java for
#   the app package, the extra packages and every AAR's package (all sharing the same ids)
# - writes com/android/tools/test_config.properties for Robolectric (binary resources)
set -euo pipefail
BASE=$1; T=$2; FW=$3; EXTRA=${4:-}
MAIN_AARS=$T/aars/main; TEST_AARS=$T/aars/test
GEN=$T/generated-sources/aapt; OUT=$T/aapt; GENRES=$T/aapt/generated-res
rm -rf "$GEN" "$OUT"; mkdir -p "$GEN" "$OUT" "$GENRES" "$T/classes" "$T/test-classes/com/android/tools"

# explode the copied AARs (maven-dependency-plugin has no 'aar' unarchiver)
for kind in main test; do
  for a in "$T/aars/$kind"/*.aar; do
    [ -f "$a" ] || continue
    d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && unzip -qqo "$a")
  done
done
# AAR values are written for aapt2; aapt (v1) wants <item type="id" name="x"/> instead of <id name="x"/>
find "$T/aars/main" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' 

unjar() { # $1 jar, $2 dest
  (cd "$2" && unzip -qqo "$1" && rm -f META-INF/MANIFEST.MF META-INF/*.SF META-INF/*.RSA META-INF/*.DSA module-info.class)
}
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }

RES_ARGS=(); ASSET_ARGS=(); PKGS=()
[ -n "$EXTRA" ] && IFS=: read -r -a PKGS <<< "$EXTRA"
main_names=" "
for d in "$MAIN_AARS"/*/; do
  [ -d "$d" ] || continue
  d=${d%/}; main_names+="$(basename "$d") "
  [ -f "$d/classes.jar" ] && unjar "$d/classes.jar" "$T/classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unjar "$j" "$T/classes"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  if [ -d "$d/assets" ]; then ASSET_ARGS+=(-A "$d/assets"); fi
  if [ -f "$d/R.txt" ] && [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
    p=$(pkg_of "$d/AndroidManifest.xml"); [ -n "$p" ] && PKGS+=("$p")
  fi
done
for d in "$TEST_AARS"/*/; do
  [ -d "$d" ] || continue
  d=${d%/}
  case "$main_names" in *" $(basename "$d") "*) continue;; esac
  [ -f "$d/classes.jar" ] && unjar "$d/classes.jar" "$T/test-classes"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unjar "$j" "$T/test-classes"; done
done

# aapt (v1) has no res/navigation type: copy each graph to res/xml and alias @navigation/x -> @xml/navigation__x
if [ -d "$BASE/src/main/res/navigation" ]; then
  mkdir -p "$GENRES/xml" "$GENRES/values"
  { echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
    for f in "$BASE"/src/main/res/navigation/*.xml; do
      n=$(basename "$f" .xml); cp "$f" "$GENRES/xml/navigation__$n.xml"
      echo "  <item type=\"navigation\" name=\"$n\">@xml/navigation__$n</item>"
    done
    echo '</resources>'; } > "$GENRES/values/navigation_aliases.xml"
fi
# aapt (v1) does not allow forward references to @+id declared later in the same/another file
# (aapt2 does): declare every @+id/x used in app XML up front
mkdir -p "$GENRES/values"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$BASE/src/main/res" --include='*.xml' | sed 's#@+id/##' | sort -u |
    while read -r n; do echo "  <item type=\"id\" name=\"$n\"/>"; done
  echo '</resources>'; } > "$GENRES/values/declared_ids.xml"
# aapt would reject the navigation dir: give it a copy of src/main/res without it
APPRES=$OUT/app-res; mkdir -p "$APPRES"
(cd "$BASE/src/main/res" && for x in *; do [ "$x" = navigation ] || cp -r "$x" "$APPRES/"; done)
[ -d "$BASE/src/main/assets" ] && ASSET_ARGS=(-A "$BASE/src/main/assets" "${ASSET_ARGS[@]}")

EXTRA_ARGS=()
if [ ${#PKGS[@]} -gt 0 ]; then EXTRA_ARGS=(--extra-packages "$(IFS=:; echo "${PKGS[*]}")"); fi
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$APPRES" -S "$GENRES" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -I "$FW" -J "$GEN" "${EXTRA_ARGS[@]}" \
  -F "$OUT/resources.ap_"

APP_PKG=$(pkg_of "$BASE/src/main/AndroidManifest.xml")
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PKG
PROPS
