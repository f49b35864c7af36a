#!/usr/bin/env bash
# Build step run by Maven (antrun) after the AARs are copied into target/aars: unpacks them, puts
# each AAR's classes where javac and the tests find them (target/classes), and runs Debian's aapt over the
# app's res and every AAR's res to write R.java and target/resources.ap_ for Robolectric.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/generated-sources/r"
res=() pkgs=()
for a in "$target"/aars/*.aar; do
  d=${a%.aar}/
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  for j in "$d"classes.jar "$d"libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$target/classes"
  done
  if [ -d "$d"res ]; then
    # aapt rejects <id name="…"/> in values (lifecycle, savedstate); write it as an id item.
    find "$d"res -path '*/values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"[ ]*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "${d}res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -n 1)
  # androidx.recyclerview.R and androidx.cardview.R are kept in src/main/java with their fixed ids.
  case $p in ""|androidx.recyclerview|androidx.cardview) ;; *) pkgs+=("$p") ;; esac
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
