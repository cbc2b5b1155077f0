#!/usr/bin/env bash
# Android resource step of the plain-Maven build (called by maven-antrun-plugin at generate-sources).
#  1. unzip every AAR that maven-dependency-plugin copied to target/aar-files (target/test-aar-files)
#     into target/aars/<name>/ (target/test-aars/<name>/)
#  2. unzip each AAR's classes.jar (+ libs/*.jar) into target/classes (test AARs: target/test-classes),
#     which puts the AAR classes on javac's and surefire's class path
#  3. run aapt (v1) over the manifest + src/main/res + every AAR's res/, producing target/resources.ap_
#     (binary resources for Robolectric) and R.java for the app package and every library package
#     whose bytecode references its own R class (--extra-packages)
set -euo pipefail

TARGET=${1:?target dir}
FRAMEWORK_RES=${2:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${3:-aapt}
MANIFEST=src/main/AndroidManifest.xml
RES=src/main/res
ASSETS=src/main/assets
GEN=$TARGET/generated-sources/r

unpack() { # <dir with *.aar> <unpack root> <class output dir>
  local aar d j
  mkdir -p "$2" "$3"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d="$2/$(basename "$aar" .aar)"
    rm -rf "$d" && mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$3"; fi
    done
  done
}
unpack "$TARGET/aar-files" "$TARGET/aars" "$TARGET/classes"
unpack "$TARGET/test-aar-files" "$TARGET/test-aars" "$TARGET/test-classes"

# aapt1 cannot read some aapt2-era idioms of the AAR values: the <id name="x"/> short form, a format
# on an android: attribute inside <declare-styleable>, and android:lStar (API 31, core 1.9.0)
find "$TARGET/aars" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
find "$TARGET/aars" -path '*/res/*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<attr name="android:lStar"[[:space:]]*/>##g' -e 's#[[:space:]]android:lStar="[^"]*"##g'

# R classes that the library bytecode and the app code (imports, qualified uses) need (AGP strips R.class from classes.jar)
refs=$( { for j in "$TARGET"/aars/*/classes.jar "$TARGET"/aars/*/libs/*.jar; do
            if [ -f "$j" ]; then unzip -p "$j" '*.class'; fi
          done; grep -rhoE '(import )?([a-z][a-z0-9_]*\.)+R(;|\.[a-z]+)' src/main/java \
            | sed -E 's#^import ##; s#\.R(;|\.[a-z]+)$#/R$x#; s#\.#/#g'; } \
        | grep -aoE '[A-Za-z0-9_/]+/R\$[a-z]+' | sort -u || true)
extra=()
res_args=(-S "$RES")
for d in "$TARGET"/aars/*/; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  if [ -n "$pkg" ] && grep -qF "${pkg//.//}/R\$" <<<"$refs"; then extra+=("$pkg"); fi
  if [ -d "$d/res" ]; then res_args+=(-S "${d}res"); fi
done
extra_csv=$(IFS=:; echo "${extra[*]}")

# aapt1 resolves @id/x in document order: declare every @+id of every res dir up front
ids_dir=$TARGET/generated-res/ids
mkdir -p "$ids_dir/values"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$RES" "$TARGET"/aars/*/res 2>/dev/null | sed 's#@+id/##' | sort -u \
    | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$ids_dir/values/aapt1_ids.xml"
res_args+=(-S "$ids_dir")

asset_args=()
if [ -d "$ASSETS" ]; then asset_args=(-A "$ASSETS"); fi

rm -rf "$GEN" && mkdir -p "$GEN"
# app res first (it wins), then each AAR's res as an overlay
cmd=("$AAPT" package -f -m --auto-add-overlay
     -M "$MANIFEST" -I "$FRAMEWORK_RES" "${res_args[@]}" "${asset_args[@]}"
     -J "$GEN" -F "$TARGET/resources.ap_" --output-text-symbols "$TARGET"
     --extra-packages "$extra_csv")
printf '%q ' "${cmd[@]}" > "$TARGET/aapt-command.txt"; echo >> "$TARGET/aapt-command.txt"
"${cmd[@]}"
echo "aapt: $(find "$GEN" -name R.java | wc -l) R.java files, extra packages: $extra_csv"
