#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes on the
# class path (target/classes, or target/test-classes for test scope), packages the app's res and
# assets with the libraries' res through Debian's aapt, and writes the libraries' R classes.
# The app keeps its own R.java: this script fails when aapt gave one of its resources another id.
# Usage: build/resources.sh <framework-res.apk>
set -euo pipefail
cd "$(dirname "$0")/.."
framework=$1
t=target
app=com.jaldarel.apps.bluetoothcontroller
gen=$t/generated-sources/r
mkdir -p $t/aar $t/classes $t/test-classes "$gen"

res_args=()
packages=()
for scope_dir in $t/aars/*; do
  scope=${scope_dir##*/}
  for aar in "$scope_dir"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$t/aar/$name
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
      if [ -d "$dir/res" ]; then
        # aapt v1 rejects a few aapt2-era constructs; these rewrites keep their meaning
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
          -e 's#(<attr name="android:[^"]+")[[:space:]]+format="[^"]+"#\1#g' \
          -e 's#<attr format="[^"]+"[[:space:]]+(name="android:)#<attr \1#g' \
          -e 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
        find "$dir/res" \( -path '*/layout*' -o -path '*/menu*' -o -path '*/xml*' \) -name '*.xml' \
          -exec sed -i -E 's#"@id/#"@+id/#g' {} +
      fi
    fi
    case $scope in test) out=$t/test-classes ;; *) out=$t/classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$out" -x 'META-INF/*'
    done
    if [ "$scope" != test ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res_args+=(-S "$dir/res")
      packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done

# The app's res comes first, so it wins over the libraries' res.
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res_args[@]}" -A src/main/assets -J "$gen" \
  --extra-packages "$extra" --output-text-symbols $t -F $t/resources.ap_
rm -f "$gen/${app//.//}/R.java"

# Each resource that the first commit's R.java names and the app defines keeps R.java's id.
awk '
  FNR == NR { if ($1 == "int") id[$2 "/" $3] = $4; next }
  /public static final class/ { type = $5 }
  /public static final int/ { name = $5; val = $7; sub(/;/, "", val)
    if ((type "/" name) in id && id[type "/" name] != val) { print "id differs: R." type "." name " is " val " in R.java, " id[type "/" name] " in R.txt"; bad = 1 } }
  END { exit bad }
' $t/R.txt src/main/java/${app//.//}/R.java

# Robolectric reads these paths from the test class path.
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=$app
PROPS
