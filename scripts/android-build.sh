#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars, puts their classes on the class path and
# links the app's and the libraries' resources with aapt v1. The hand-written R.java stays the
# app's R: every resource of src/main/res that R.java names gets R.java's number (public.xml).
set -euo pipefail
out=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
res=$base/src/main/res
work=$out/android
gen=$out/generated-sources/aapt
rm -rf "$work" "$gen"
mkdir -p "$work/aar" "$work/pinned/values" "$gen" "$out/classes" "$out/test-classes"

sArgs=()
packages=()
for scope in main test; do
  classes=$out/classes
  [ "$scope" = test ] && classes=$out/test-classes
  for aar in "$out/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    [ "$scope" = test ] && [ -e "$out/aars/main/$(basename "$aar")" ] && continue
    dir=$work/aar/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'
    done
    [ "$scope" = main ] || continue
    if [ -d "$dir/res" ]; then
      # aapt v1 rejects these three forms that newer library builds use
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' {} +
      find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
      sArgs+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done

# Pins each resource of R.java that exists (ids are declared here) to R.java's number.
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  sed -n -E 's/.*static final class ([a-z]+) .*/class \1/p; s/.*public static int ([A-Za-z0-9_]+) = ([0-9]+);.*/\1 \2/p' \
    "$base/src/main/java/com/example/docu_v2/R.java" |
  while read -r name value; do
    if [ "$name" = class ]; then type=$value; continue; fi
    hex=$(printf '0x%08x' "$value")
    case $type in
      id) echo "  <item type=\"id\" name=\"$name\"/>" ;;
      style) # R turns the dots of a style's name into underscores
        name=$(sed -n 's/.*<style name="\([^"]*\)".*/\1/p' "$res"/values*/*.xml | while read -r s; do
          if [ "${s//./_}" = "$name" ]; then echo "$s"; fi; done | head -1)
        [ -n "$name" ] || continue ;;
      color|string) grep -qs "<$type name=\"$name\"" "$res"/values*/*.xml || continue ;;
      *) compgen -G "$res/$type*/$name.*" > /dev/null || continue ;;
    esac
    echo "  <public type=\"$type\" name=\"$name\" id=\"$hex\"/>"
  done
  echo '</resources>'
} > "$work/pinned/values/public.xml"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$res" -S "$work/pinned" "${sArgs[@]}" \
  --extra-packages "$extra" -J "$gen" -F "$work/resources.ap_"
# the app's R is the hand-written one
rm -f "$gen/com/example/docu_v2/R.java"
