#!/usr/bin/env bash
# Run by Maven (generate-sources): the sources less the README's left-out list, the AAR classes
# on the class path, the AAR resources mended for aapt v1, and the resources packed by aapt.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
t=$root/target
mkdir -p "$t"

# 1. Sources: src/main/java less the files the README lists under "Left out of the build".
sed -n '/^## Left out of the build/,/^## /p' "$root/README.md" | grep -o '^- `[^`]*`' | cut -d'`' -f2 > "$t/left-out.txt" || true
rm -rf "$t/src-main" && mkdir -p "$t/src-main"
tar -C "$root/src/main/java" -cf - --exclude-from="$t/left-out.txt" . | tar -C "$t/src-main" -xf -

# 2. AARs unpacked, their classes into target/classes (no module-info, no META-INF/versions).
mkdir -p "$t/classes"
if [ ! -f "$t/aar/.classes-done" ]; then
  for aar in "$t"/aar-files/*.aar; do
    mkdir -p "$t/aar/$(basename "$aar" .aar)" && (cd "$t/aar/$(basename "$aar" .aar)" && jar xf "$aar")
  done
  for jar in "$t"/aar/*/classes.jar "$t"/aar/*/libs/*.jar; do
    [ -f "$jar" ] && (cd "$t/classes" && jar xf "$jar")
  done
  rm -rf "$t/classes/module-info.class" "$t/classes/META-INF/versions"
  touch "$t/aar/.classes-done"
fi

# 3. AAR resources with the three mends aapt v1 needs, and their packages.
rm -rf "$t/aar-res" && mkdir -p "$t/aar-res"
res_args=() packages=()
for dir in "$t"/aar/*/; do
  name=$(basename "$dir")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    cp -r "$dir/res" "$t/aar-res/$name"
    find "$t/aar-res/$name" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' {} +
    find "$t/aar-res/$name" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$t/aar-res/$name")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done

# 4. public.xml: each resource the app defines pinned at the id Z/R.java gives it.
mkdir -p "$t/public-res/values"
python3 "$root/build/public.py" "$root" > "$t/public-res/values/public.xml"

# 5. aapt: resources.ap_ for Robolectric, R of the AAR packages (the app keeps its own R.java).
gen=$t/generated-sources/aapt
rm -rf "$gen" && mkdir -p "$gen"
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --non-constant-id --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" -S "$t/public-res" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$t/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
rm -rf "$gen/com/ixtafen/color/crystal/zaldelia"

# 6. Robolectric reads the packed resources through this file.
mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.ixtafen.color.crystal.zaldelia
PROPS
