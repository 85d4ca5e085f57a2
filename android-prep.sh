#!/bin/bash
# Run by Maven in generate-sources, after the AARs are copied into target/aar:
# unpacks each, puts each AAR's classes on the class path (target/classes; androidx.test:monitor into target/test-classes)
# and makes R (app, support libraries, cn.jzvd) plus the resource table Robolectric reads.
set -e
cd "$(dirname "$0")"
mkdir -p target/classes target/test-classes target/generated-sources/r
res=(-S src/main/res)
pkgs=()
for a in target/aar/*.aar; do
  d=${a%.aar}
  if [ "$a" -nt "$d/AndroidManifest.xml" ]; then
    rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "../$(basename "$a")")
  fi
  out=target/classes
  case "$d" in *androidx-test-monitor*) out=target/test-classes ;; esac
  if [ "$d/classes.jar" -nt "$out/.aar-$(basename "$d")" ]; then
    (cd "$out" && jar xf "../../$d/classes.jar" && touch ".aar-$(basename "$d")")
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m -J target/generated-sources/r -M src/main/AndroidManifest.xml "${res[@]}" --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
