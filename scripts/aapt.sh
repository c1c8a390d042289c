#!/usr/bin/env bash
# Build step (run by pom.xml at generate-sources): unpacks the AARs, links the app's resources with
# Debian's aapt into R classes (the app's and one per library package) and the resource APK that
# Robolectric loads, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install aapt" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK is missing: apt-get install android-framework-res" >&2; exit 1; }

T=$PWD/target
OUT=$T/aapt
GEN=$T/generated-sources/r
PKG=com.renmelix.newCalendarDiary.secretdiary
STAMP=$OUT/stamp
if [ -f "$STAMP" ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml pom.xml scripts -newer "$STAMP" | head -1)" ]; then
  exit 0
fi
rm -rf "$OUT" "$GEN"
mkdir -p "$OUT/aar" "$OUT/ids/values" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"

# Unpack each AAR; its classes go to the class path of its scope.
for scope in main test; do
  classes=$T/classes; [ $scope = test ] && classes=$T/test-classes
  for aar in "$T"/aars/$scope/*.aar; do
    [ -e "$aar" ] || continue
    [ $scope = test ] && [ -e "$T/aars/main/$(basename "$aar")" ] && continue
    dir=$OUT/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    [ $scope = test ] && rm -rf "$dir/res"
  done
done

# Lines of the AARs' values that aapt v1 can't read, mended in these copies.
RES_ARGS=()
for dir in "$OUT"/aar/*/; do
  [ -d "$dir/res" ] || continue
  find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' \
    -e '/<dimen name="[^"]*">[0-9.]+%<\/dimen>/d' {} +
  RES_ARGS+=(-S "$dir/res")
done

# Every id used anywhere is declared, so an @id/x before its @+id/x resolves.
{
  echo '<?xml version="1.0" encoding="utf-8"?><resources>'
  grep -rhoE '@(\+)?id/[A-Za-z0-9_.]+' src/main/res "$OUT"/aar/*/res 2>/dev/null | sed -E 's#@\+?id/##' | sort -u |
    sed -E 's#(.*)#<item type="id" name="\1"/>#'
  echo '</resources>'
} > "$OUT/ids/values/ids.xml"

ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
  -S "$OUT/ids" "${ASSETS[@]}" -I "$FRAMEWORK" -J "$GEN" --custom-package "$PKG" \
  --output-text-symbols "$OUT" -F "$OUT/resources.ap_"

# One R per library package, holding the symbols of its R.txt with the app's values.
for dir in "$OUT"/aar/*/; do
  [ -f "$dir/R.txt" ] && [ -s "$dir/R.txt" ] || continue
  lib=$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$lib" ] && cat "$dir/R.txt" >> "$OUT/lib-$lib.txt"
done
for txt in "$OUT"/lib-*.txt; do
  lib=$(basename "$txt" .txt); lib=${lib#lib-}
  mkdir -p "$GEN/${lib//.//}"
  sort -u "$txt" | awk -v pkg="$lib" '
    NR == FNR { key = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); app[key] = v; next }
    { key = $2 " " $3; if (!(key in app)) next
      line = "        public static final " ($1 == "int[]" ? "int[] " : "int ") $3 " = " app[key] ";"
      body[$2] = body[$2] "\n" line }
    END { print "package " pkg ";\n\npublic final class R {"
          for (t in body) print "    public static final class " t " {" body[t] "\n    }"
          print "}" }' "$OUT/R.txt" - > "$GEN/${lib//.//}/R.java"
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$PKG
PROPS
touch "$STAMP"
