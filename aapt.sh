#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar: their classes go to target/classes (test AARs
# to target/test-classes), and aapt builds R and target/resources.ap_ from this app's resources and
# theirs. Called by the build (exec-maven-plugin, generate-sources).
set -e
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
res="" pkgs=""
for scope in main test; do
  out=$t/classes; [ $scope = test ] && out=$t/test-classes
  for aar in $t/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    [ $scope = test ] && [ -e $t/aar/main/$(basename "$aar") ] && continue
    d=$t/aar/x/$(basename "$aar" .aar)
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d $out
    done
    if [ $scope = main ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
      res="$res -S $d/res"
      pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages "${pkgs#:}" -S src/main/res $res -A src/main/assets
