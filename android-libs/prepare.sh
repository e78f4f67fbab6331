#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, merges their classes into one class folder (target/classes;
# the test libraries' into target/test-classes), copies their resources with the two edits aapt v1 needs, links the
# app's resources (and assets) with theirs into target/resources.ap_ and compiles the libraries' R classes (not the app's own R).
# Usage: prepare.sh <target dir> <app's src/main>
set -euo pipefail
target=$1; app=$2
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$target/res" "$target/r-src" "$target/test-classes" "$target/aar"
mkdir -p "$target/classes" "$target/test-classes" "$target/res" "$target/r-src"

merge() { # <aar dir> <class folder>
  [ -f "$1/classes.jar" ] && unzip -qo "$1/classes.jar" -d "$2"
  for jar in "$1"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$2"; done
  return 0
}

for file in "$target"/aar-all/*.aar; do  # aar-all less aar-main: the test libraries
  kind=aar-test; [ -f "$target/aar-main/$(basename "$file")" ] && kind=aar-main
  dir="$target/aar/$kind/$(basename "$file" .aar)"
  mkdir -p "$dir" && unzip -qo "$file" -d "$dir"
done

packages=()
resdirs=()
for aar in "$target"/aar/aar-main/*/; do
  aar=${aar%/}
  merge "$aar" "$target/classes"
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    name=$(basename "$aar")
    cp -r "$aar/res" "$target/res/$name"
    find "$target/res/$name" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e '/<attr name="android:lStar"\/>/d' {} +
    resdirs+=(-S "$target/res/$name")
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
  fi
done
for aar in "$target"/aar/aar-test/*/; do merge "${aar%/}" "$target/test-classes"; done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$app/AndroidManifest.xml" -S "$app/res" "${resdirs[@]}" -A "$app/assets" \
  -I "$framework" -J "$target/r-src" --extra-packages "$extra" -F "$target/resources.ap_"
rm -f "$target/r-src/cn/renridor/android/R.java"
find "$target/r-src" -name R.java > "$target/r-sources.txt"
javac -nowarn -d "$target/classes" @"$target/r-sources.txt"
