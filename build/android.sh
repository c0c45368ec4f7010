#!/usr/bin/env bash
# Build step run by Maven (process-sources): unpacks the AARs' classes and links the resources.
# $1: framework-res.apk given to aapt2 as the Android API (the Robolectric android-all jar is no APK).
set -euo pipefail
FRAMEWORK=$1
T=target
mkdir -p $T/classes $T/aar-test-classes
for aar in $T/aar/*.aar; do
  [ -e "$aar" ] || continue
  # androidx.test:monitor comes with Robolectric, for the tests alone
  case $(basename "$aar") in monitor-*|espresso-*) dest=$T/aar-test-classes ;; *) dest=$T/classes ;; esac
  unzip -p "$aar" classes.jar > $T/aar-classes.jar
  unzip -qo $T/aar-classes.jar -d $dest
done
rm -f $T/aar-classes.jar
# Every resource keeps the id that the committed R.java gives it.
awk '/public static final class/ { type = $5 }
     type != "styleable" && /public static final int [A-Za-z_0-9]+ = 0x/ {
       gsub(";", "", $7); print "me.calrolix:" type "/" $5 " = " $7 }' \
  src/main/java/me/calrolix/R.java > $T/stable-ids.txt
rm -rf $T/res.zip && aapt2 compile --dir src/main/res -o $T/res.zip
aapt2 link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml -A src/main/assets \
  --stable-ids $T/stable-ids.txt -o $T/resources.ap_ $T/res.zip
