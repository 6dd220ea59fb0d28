#!/usr/bin/env bash
# Android's part of the build, run by Maven in generate-sources (pom.xml):
#  1. unpacks each AAR of target/aars and puts its classes (classes.jar, libs/*.jar) into target/classes;
#  2. lays the sources to compile in target/src: src/main/java and stubs/, less the pom's build.outOfBuild;
#  3. runs Debian's aapt over src/main/res and the AARs' res: R for the app and for each library that uses
#     its own R (into target/src), and the resource apk that Robolectric loads (target/app.ap_).
# Argument: the pom's build.outOfBuild list (paths below src/main/java, globs allowed).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install -y aapt" >&2; exit 1; }

if [ ! -f $T/aar/.done ]; then
  rm -rf $T/aar; mkdir -p $T/aar $T/classes
  for aar in $T/aars/*.aar; do
    d=$T/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
    done
  done
  python3 build-tools/aar-res.py $T/aar
  touch $T/aar/.done
fi

rm -rf $T/src; mkdir -p $T/src
cp -rs "$PWD/src/main/java/." $T/src/
[ ! -d stubs ] || cp -rs "$PWD/stubs/." $T/src/
(cd $T/src && for p in $1; do rm -rf $p; done)

packages=$(for d in $T/aar/*/; do
  if [ -s "$d/R.txt" ]; then sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1; fi
done | sort -u | paste -sd: -)
res=()
for d in $T/aar/*/res; do [ -d "$d" ] && res+=(-S "$d"); done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I $T/framework-res.jar -J $T/src --extra-packages "$packages:androidx.glance.oneui.template" -F $T/app.ap_
