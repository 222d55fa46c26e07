#!/usr/bin/env bash
# Puts the AARs' classes on the class path and links the app's resources with Debian's aapt,
# so that R and a resource apk exist for the build and for Robolectric. Run by Maven (generate-sources).
set -euo pipefail
root=$(cd "$(dirname "$0")" && pwd)
target=${1:-$root/target}
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/aapt" "$target/generated-test-resources/com/android/tools"

unpack() { # aar, exploded folder, classes folder
	rm -rf "$2" && mkdir -p "$2" && unzip -qo "$1" -d "$2"
	for jar in "$2"/classes.jar "$2"/libs/*.jar; do
		[ -f "$jar" ] && { unzip -qo "$jar" -x 'META-INF/*' -d "$3" || [ $? -eq 11 ]; }
	done
	return 0
}

res=() packages=()
for aar in "$target"/aar/*.aar; do
	dir="$target/exploded/$(basename "$aar" .aar)"
	unpack "$aar" "$dir" "$target/classes"
	[ -d "$dir/res" ] && res+=(-S "$dir/res")
	packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
for aar in "$target"/aar-test/*.aar; do
	[ -e "$target/aar/$(basename "$aar")" ] || unpack "$aar" "$target/exploded-test/$(basename "$aar" .aar)" "$target/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$root/src/main/AndroidManifest.xml" \
	-S "$root/src/main/res" "${res[@]}" -I "$framework" -J "$target/generated-sources/aapt" \
	--extra-packages "$extra" -F "$target/resources.ap_"

cat > "$target/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.simply.file
PROPS
