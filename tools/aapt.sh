#!/usr/bin/env bash
# Run by the pom (phase generate-sources). Unpacks the AARs that maven-dependency-plugin listed,
# puts their classes on the class paths (test-only AARs into test-classes) and runs Debian's aapt
# over the app's resources and theirs: R classes for the app and for every library package, and
# the resource package (resources.ap_) that Robolectric loads.
set -e
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
mkdir -p "$aars" "$target/classes" "$target/test-classes" "$target/aapt-ids/values"
# nothing to do when the resource package is newer than every input
if [ -f "$target/resources.ap_" ] && [ -z "$(find "$root/src/main/res" "$root/src/main/AndroidManifest.xml" \
        "$target/aar-runtime.txt" "$target/aar-test.txt" -newer "$target/resources.ap_" | head -1)" ]; then
    exit 0
fi

# unpack LIST CLASSES_DIR: prints the folder of each AAR
unpack() {
    { tr ':' '\n' < "$1"; echo; } | while read -r aar; do
        [ -n "$aar" ] || continue
        dir=$aars/$(basename "$aar" .aar)
        if [ ! -d "$dir" ]; then
            unzip -qo "$aar" -d "$dir"
            # aapt 10 reads no aapt2-only syntax: <id name=".."/>, and format on android: attrs
            find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e \
                's/<id\s+name=/<item type="id" name=/g;
                 s/(<attr\b[^>]*?name="android:[^"]*"[^>]*?)\s+format="[^"]*"/$1/g;
                 s/(<attr\b[^>]*?)\s+format="[^"]*"([^>]*?name="android:)/$1$2/g' {} + 2>/dev/null || true
        fi
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
        done
        echo "$dir"
    done
}

runtime=$(unpack "$target/aar-runtime.txt" "$target/classes")
tr ':' '\n' < "$target/aar-test.txt" | grep -vxF -f <(tr ':' '\n' < "$target/aar-runtime.txt") \
    | tr '\n' ':' > "$target/aar-test-only.txt" || true
unpack "$target/aar-test-only.txt" "$target/test-classes" > /dev/null

res_args=()
packages=()
ids=$target/aapt-ids/values/ids.xml
echo '<resources>' > "$ids"
for dir in $runtime; do
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        awk '$2 == "id" { print "    <item type=\"id\" name=\"" $3 "\"/>" }' "$dir/R.txt" >> "$ids"
    fi
done
echo '</resources>' >> "$ids"
sort -u -o "$ids.tmp" "$ids" && { echo '<resources>'; grep '<item' "$ids.tmp"; echo '</resources>'; } > "$ids" && rm "$ids.tmp"

mkdir -p "$target/generated-sources/aapt"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" -S "$target/aapt-ids" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/aapt" -F "$target/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
