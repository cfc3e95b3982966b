#!/bin/bash
# Run by Maven at generate-sources. Unpacks each AAR that maven-dependency-plugin copied into
# TARGET/aar, puts the classes of its classes.jar into TARGET/classes, and has Debian's aapt
# make the R sources (into R_DIR) and the resource apk TARGET/resources.ap_ from src/main/res
# and every AAR's res/.
# usage: build/aar.sh TARGET R_DIR
set -eu
target=$(realpath "$1") rdir=$2
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$rdir"
res=(-S src/main/res)
packages=()
for aar in "$target"/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  if [ -f "$dir/classes.jar" ]; then
    (cd "$target/classes" && jar xf "$dir/classes.jar" && rm -rf META-INF)
  fi
  if [ -d "$dir/res" ]; then
    res+=(-S "$dir/res")
  fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$framework" \
  -J "$rdir" --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"
