#!/usr/bin/env bash
# Unpacks each AAR into its own folder, puts its classes on the class path and makes R with
# Debian's aapt from the app's resources and the AARs' resources.
# React Native is not on Maven: its AAR comes from the npm package.
# Args: <folder of the .aar files> <classes folder> <R source folder> <target folder>
set -eu
aars=$1 classes=$2 rdir=$3 target=$4
rn=react-native-0.61.5
if [ ! -f "$aars/com.facebook.react.$rn.aar" ]; then
  tmp=$(mktemp -d)
  (cd "$tmp" && npm pack -q "${rn/-0/@0}" >/dev/null && tar -xzf "$rn.tgz" "package/android/com/facebook/react/react-native/0.61.5/$rn.aar")
  mkdir -p "$aars" && mv "$tmp/package/android/com/facebook/react/react-native/0.61.5/$rn.aar" "$aars/com.facebook.react.$rn.aar"
  rm -rf "$tmp"
fi
mkdir -p "$classes" "$rdir" "$target/test-classes/com/android/tools"
res=() pkgs=(com.brilefen.wallet androidx.media androidx.legacy.v4 com.just.agentweb)
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
  fi
  if [ -d "$dir/res/values" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -A src/main/assets -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$rdir" -F "$target/resources.ap_" >/dev/null
echo "android_resource_apk=$target/resources.ap_" > "$target/test-classes/com/android/tools/test_config.properties"
