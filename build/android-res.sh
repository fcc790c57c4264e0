#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the classpath and makes R with aapt.
# Arguments: the target folder, framework-res.apk, the folder for the generated sources.
set -euo pipefail
target=$1 framework=$2 gen=$3
res=() packages=()
mkdir -p "$target/classes" "$target/test-classes" "$gen"
for aar in "$target"/aar/*.aar; do
	dir=${aar%.aar}
	rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
	case $(basename "$dir") in
		monitor-*|espresso-idling-resource-*) classes=$target/test-classes ;;
		*) classes=$target/classes ;;
	esac
	[ -f "$dir/classes.jar" ] && (cd "$classes" && jar xf "$dir/classes.jar")
	[ "$classes" = "$target/test-classes" ] && continue
	[ -d "$dir/res" ] && res+=(-S "$dir/res")
	packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
	-S src/main/res "${res[@]}" --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
PROPS
