#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run by exec-maven-plugin (pom.xml):
#   main: unzip the AARs, run aapt (R classes and target/resources.ap_), compile the app and stubs/
#   test: compile src/test and write Robolectric's test_config.properties
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
CP="$(tr ':' '\n' < $T/classpath.txt | grep -v -e '\.aar$' -e test-parameter-injector | paste -sd:):$T/aar-classes"
kotlinc() {
    local kc; kc=$(ls $T/kotlinc/*.jar | grep -v android-extensions | tr '\n' ':')
    java -Xmx2g -cp "$kc" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -Xskip-metadata-version-check \
        -no-stdlib -no-reflect -jvm-target 1.8 -nowarn -Xnullability-annotations=@android.annotation:ignore -Xnullability-annotations=@android.support.annotation:ignore "$@"
}

if [ "$1" = main ]; then
    rm -rf $T/aar-x $T/aar-classes $T/generated-sources/r $T/classes
    mkdir -p $T/aar-x $T/aar-classes $T/generated-sources/r $T/classes
    res=() pkgs=()
    for aar in $T/aar/*.aar; do
        d=$T/aar-x/$(basename "$aar" .aar)
        unzip -q -o "$aar" -d "$d"
        [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/aar-classes
        for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/aar-classes; done
        [ -d "$d/res" ] && res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    done
    rm -f $T/aar-classes/META-INF/*.kotlin_module
    extra=$(IFS=:; echo "${pkgs[*]}")
    aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
        -S src/main/res "${res[@]}" -A src/main/assets -I $FRAMEWORK --extra-packages "$extra" -F $T/resources.ap_
    javac -nowarn -source 8 -target 8 -d $T/classes $(find $T/generated-sources/r -name '*.java') 2>&1 | grep -v '^warning' || true
    kotlinc -Xplugin=$(ls $T/kotlinc/kotlin-android-extensions-*.jar) \
        -P "plugin:org.jetbrains.kotlin.android:package=torvatix.signaturecreator,plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res" \
        -cp "$CP:$T/classes" -d $T/classes src/main/java stubs
else
    rm -rf $T/test-classes
    mkdir -p $T/test-classes/com/android/tools
    kotlinc -cp "$CP:$T/classes" -d $T/test-classes src/test/java
    cp -r src/test/resources/. $T/test-classes/ 2>/dev/null || true
    cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=torvatix.signaturecreator
PROPS
fi
