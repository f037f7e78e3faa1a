#!/bin/bash
# Unpacks the aar files, puts their classes into the class folders (Maven puts no aar on the
# classpath), and makes R.java for the app and every library package and the compiled
# resources that Robolectric reads.
# Usage: aapt.sh <folder of aar files> <R source folder> <target folder>
set -e
aars=$1 gen=$2 target=$3
res=(-S src/main/res -S stubs/res) packages=tr.com.bralabex.kutil:com.mirarel
for aar in "$aars"/*.aar; do
	dir=${aar%.aar}
	rm -rf "$dir"
	unzip -qo "$aar" 'classes.jar' 'libs/*' 'res/*' AndroidManifest.xml -d "$dir" > /dev/null || [ $? -eq 11 ]
	[ -d "$dir/res" ] && res+=(-S "$dir/res")
	package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
	packages="$packages:$package"
	classes=$target/classes
	case $dir in */androidx.*) classes=$target/test-classes;; esac
	mkdir -p "$classes"
	for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
		[ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$classes"
	done
done
mkdir -p "$gen"
aapt package -f -m -J "$gen" -M src/main/AndroidManifest.xml "${res[@]}" \
	--auto-add-overlay --extra-packages "$packages" -A src/main/assets \
	-I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
