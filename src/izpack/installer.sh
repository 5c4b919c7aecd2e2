#!/usr/bin/env bash
# Builds the project's jar and target/installer.jar from src/izpack/install.xml with the IzPack
# 4.3.5 compiler, then runs the installer with this script's arguments: none starts the GUI,
# -console the console installer, the path of an auto-install XML the unattended install.
set -euo pipefail
cd "$(dirname "$0")/../.."
mvn -B -q -DskipTests package org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy \
    -Dartifact=org.codehaus.izpack:izpack-standalone-compiler:4.3.5 -DoutputDirectory=target
compiler=target/izpack-standalone-compiler-4.3.5.jar
# IzPack home: the compiler's own bin/ and lib/
rm -rf target/izpack target/payload && mkdir -p target/izpack target/payload
(cd target/izpack && jar xf ../izpack-standalone-compiler-4.3.5.jar bin lib)
# Both war files of the packs, from the stand-in in stubs/payload/war
for war in obsidian.war standaloneObsidianAdmin.war; do
    jar cfM target/payload/$war -C stubs/payload/war .
done
# The compiler loads java.util.jar.Pack200, which JDK 14 and later lack: hand it the stand-in
javac -d target/pack200 --patch-module java.base=stubs/pack200 stubs/pack200/java/util/jar/Pack200.java
java --patch-module java.base=target/pack200 -cp $compiler com.izforge.izpack.compiler.Compiler \
    src/izpack/install.xml -h target/izpack -b . -o target/installer.jar
java -jar target/installer.jar "$@"
