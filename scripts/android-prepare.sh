#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied
# into target/aars, generates R with Debian's aapt and writes Robolectric's test_config.properties.
set -euo pipefail
target="$1"; framework_res="$2"
root="$(cd "$(dirname "$0")/.." && pwd)"
unpacked="$target/aar-unpacked"; gen="$target/generated-sources/r"
config="$target/generated-test-resources/android/com/android/tools"
rm -rf "$unpacked" "$gen"
mkdir -p "$unpacked" "$gen" "$config" "$target/classes" "$target/test-classes" "$target/tmp"

# unpack AAR $1 to $2 and its classes (classes.jar, libs/*.jar) into the class folder $3
unpack() {
  mkdir -p "$2" && unzip -qo "$1" -d "$2"
  for jar in "$2"/classes.jar "$2"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$3"
  done
  return 0
}

res_args=(); packages=()
while IFS= read -r aar; do
  rel="${aar#"$target/aars/main/"}"; dir="$unpacked/main/${rel%.aar}"
  unpack "$aar" "$dir" "$target/classes"
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done < <(find "$target/aars/main" -name '*.aar' | sort)

# AARs only the tests bring (androidx.test:monitor and friends)
while IFS= read -r aar; do
  rel="${aar#"$target/aars/all/"}"
  [ -f "$target/aars/main/$rel" ] && continue
  unpack "$aar" "$unpacked/test/${rel%.aar}" "$target/test-classes"
done < <(find "$target/aars/all" -name '*.aar' | sort)

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" -I "$framework_res" \
  -S "$root/src/main/res" "${res_args[@]}" -A "$root/src/main/assets" \
  -J "$gen" -F "$target/resources.apk" --extra-packages "$extra"

cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_merged_assets=$root/src/main/assets
android_custom_package=com.dorvilia.wallpapers
PROPS
