#!/bin/bash
# Run by pom.xml with the AARs: adds their classes, links their resources, makes every R.
set -e
mkdir -p target/aar target/gen
res= pkgs=
for a in "$@"; do
  d=target/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d target/classes
  [ ! -d "$d/res" ] || res="$res -S $d/res"
  pkgs="$pkgs:$(grep -o 'package="[^"]*' "$d/AndroidManifest.xml" | cut -d'"' -f2)"
done
# Older forms for what aapt v1 rejects.
sed -i 's/<id name=/<item type="id" name=/' $(grep -rl '<id name=' target/aar)
sed -i 's/"@id\//"@+id\//g' target/aar/material-*/res/layout*/*
sed -i -E 's/ format="[^"]*"( name="android:)/\1/g' target/aar/constraintlayout-*/res/values/values.xml
aapt package -fm --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res $res -J target/gen -F target/res.apk --extra-packages "${pkgs#:}"
javac -nowarn -d target/classes $(find target/gen -name R.java)
