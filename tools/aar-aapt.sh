#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources (see pom.xml). No Android SDK, no Gradle.
#  1. unzips every AAR that Maven resolved (the lists dependency:build-classpath wrote in initialize);
#  2. unzips their classes.jar (+ libs/*.jar) into target/classes, so javac and surefire see them;
#  3. compiles src/main/res + the runtime AARs' res/ with Debian's aapt into target/resources.ap_
#     (the resource APK Robolectric's binary resource mode loads) and writes R.java for the app's
#     package and for every AAR's package (--extra-packages) into target/generated-sources/r.
# Usage: aar-aapt.sh <project.basedir> <project.build.directory> <framework-res.apk>
# Needs: bash, sed, unzip, aapt (apt-get install aapt android-framework-res unzip).
set -euo pipefail

BASE=$1
OUT=$2
FRAMEWORK=$3

MAIN_LIST=$OUT/aar-main.txt   # runtime-scope AARs, in Maven's classpath order (direct deps first)
TEST_LIST=$OUT/aar-test.txt   # test-scope AARs (Robolectric's androidx.test:monitor, ...): classes only
AAR_DIR=$OUT/aar
CLASSES=$OUT/classes
GEN=$OUT/generated-sources/r
APK=$OUT/resources.ap_

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install android-framework-res" >&2; exit 1; }

read_list() { # <file>: ONE line of ':'-separated paths with NO trailing newline (so: echo), maybe empty
  if [ -s "$1" ]; then
    { tr ':' '\n' < "$1"; echo; } | sed '/^$/d'
  fi
}

unpack_aar() { # <aar> -> prints the directory it was unpacked to; its jars go into target/classes
  local dir jar
  dir=$AAR_DIR/$(basename "$1" .aar)
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -qo "$1" -d "$dir" >&2
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then
      unzip -qo "$jar" -d "$CLASSES" >&2
    fi
  done
  echo "$dir"
}

mkdir -p "$AAR_DIR" "$CLASSES"
RES_ARGS=(-S "$BASE/src/main/res")   # first -S wins: app > direct deps > transitive deps
ASSET_ARGS=(-A "$BASE/src/main/assets")
PKGS=()

while read -r aar; do
  dir=$(unpack_aar "$aar")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
  fi
  if [ -d "$dir/assets" ]; then
    ASSET_ARGS+=(-A "$dir/assets")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  if [ -n "$pkg" ]; then
    PKGS+=("$pkg")
  fi
done < <(read_list "$MAIN_LIST")

while read -r aar; do
  unpack_aar "$aar" >/dev/null
done < <(read_list "$TEST_LIST")

EXTRA_ARGS=()
if [ ${#PKGS[@]} -gt 0 ]; then
  EXTRA_ARGS=(--extra-packages "$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)")
fi

rm -rf "$GEN" && mkdir -p "$GEN"
set -x
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${RES_ARGS[@]}" \
  "${ASSET_ARGS[@]}" \
  -J "$GEN" \
  "${EXTRA_ARGS[@]}" \
  -F "$APK"
