#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin) before compiling: unpacks the AARs that
# maven-dependency-plugin copied into TARGET/aars/{main,test}, merges their classes into
# TARGET/aar-classes/{main,test}, and runs Debian's aapt over the app's resources and the
# libraries' to make the R classes (TARGET/generated-sources/r) and the resource table
# (TARGET/resources.ap_) that Robolectric reads.
set -euo pipefail
target=$1
cd "$(dirname "$0")"

for scope in main test; do
    rm -rf "$target/aar/$scope" "$target/aar-classes/$scope"
    mkdir -p "$target/aar-classes/$scope"
    for aar in "$target/aars/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        # The test folder holds every AAR; the main ones are already merged.
        [ "$scope" = test ] && [ -e "$target/aars/main/$name.aar" ] && continue
        dir="$target/aar/$scope/$name"
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d "$target/aar-classes/$scope"
        done
    done
done

# aapt v1 rejects some library resources as shipped: fix them up on the unpacked copies.
res=(-S src/main/res)
packages=()
for dir in "$target"/aar/main/*/; do
    [ -d "$dir/res" ] || continue
    find "$dir/res" -path '*/values*/*.xml' -exec perl -pi -e \
        's{<id name="([^"]*)"\s*/>}{<item type="id" name="$1"/>}g; s{<attr\b[^>]*name="android:[^>]*>}{ (my $t = $&) =~ s/\s+format="[^"]*"//; $t }ge' {} +
    find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done

rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
