#!/usr/bin/env bash
# Runs in Maven's generate-sources phase. Puts the classes of every AAR dependency on the class
# paths, links the app's and the libraries' resources with Debian's aapt, compiles the generated
# R classes and tells Robolectric where the linked resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
target=$top/target
work=$target/aars
stamp=$work/linked.stamp
framework=/usr/share/android-framework-res/framework-res.apk

newer=$(find src/main/AndroidManifest.xml src/main/res src/main/assets pom.xml build -newer "$stamp" 2>/dev/null | head -1 || true)
if [ -f "$stamp" ] && [ -z "$newer" ] && [ -f "$target/classes/com/master/sweeper/R.class" ]; then
  exit 0
fi

rm -rf "$work/unpacked" "$target/generated-sources/r"
mkdir -p "$work/unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

# Unzips an AAR's classes.jar and libs/*.jar into the given class folder.
unpack_classes() {
  local aar=$1 dir=$2 into=$3
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$into"
  done
  return 0
}

res_args=()
packages=()
for aar in "$work"/main/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$work/unpacked/$name
  unpack_classes "$aar" "$dir" "$target/classes"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # Debian's aapt misreads some newer resource syntax: rewrite the unzipped copies only.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
    find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

for aar in "$work"/test/*.aar; do
  name=$(basename "$aar" .aar)
  [ -f "$work/main/$name.aar" ] && continue
  unpack_classes "$aar" "$work/unpacked/test-$name" "$target/test-classes"
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$framework" -A src/main/assets \
  -J "$target/generated-sources/r" -F "$target/sweeper.ap_" \
  --extra-packages "$extra"

find "$target/generated-sources/r" -name R.java > "$work/r-sources.txt"
javac -nowarn -encoding UTF-8 --release 17 -d "$target/classes" @"$work/r-sources.txt"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_resource_apk=$target/sweeper.ap_
android_custom_package=com.master.sweeper
EOF
touch "$stamp"
