#!/bin/bash
# Run by Maven: unpacks the AARs, links all resources into target/res.apk and compiles the R classes.
set -e
A=/usr/lib/android-sdk/build-tools/debian/aapt2
rm -rf target/classes target/x target/gen && mkdir -p target/classes target/x target/gen
R=()
for f in target/dependency/*.aar; do
  d=target/x/$(basename $f .aar); unzip -qo $f -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d target/classes; done
  [ -d $d/res ] && $A compile --dir $d/res -o $d.zip && R+=(-R $d.zip)
  sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml >> target/x/pkgs
done
$A compile --dir src/main/res -o target/x/app.zip
$A link -I /usr/share/android-framework-res/framework-res.apk --manifest src/main/AndroidManifest.xml \
  --auto-add-overlay "${R[@]}" -R target/x/app.zip --java target/gen -o target/res.apk
G=target/gen/com/landetor/classes/R.java
sed -i 's/public static final class/public static class/' $G
T=$(sed -n 's/.*public static class \(\w*\).*/\1/p' $G)
for p in $(sort -u target/x/pkgs | grep -vx com.landetor.classes); do
  mkdir -p target/gen/${p//.//}
  { echo "package $p; public class R {"; for t in $T; do echo "public static class $t extends com.landetor.classes.R.$t {}"; done; echo "}"; } > target/gen/${p//.//}/R.java
done
javac -nowarn -d target/classes $(find target/gen -name '*.java')
