#!/bin/sh
# Runs the application in Equinox.
t=$(cd "$(dirname "$0")" && pwd)/target
b=reference:file:$t/classes
for j in "$t"/plugins/*.jar; do
	case $j in
		*/org.eclipse.osgi-*|*launcher*) ;;
		*felix.scr*|*core.runtime*) b=$b,reference:file:$j@start ;;
		*) b=$b,reference:file:$j ;;
	esac
done
mkdir -p "$t/configuration"
cat > "$t/configuration/config.ini" <<INI
osgi.bundles=$b
org.osgi.framework.bootdelegation=*
eclipse.p2.data.area=$t/p2
eclipse.p2.profile=DefaultProfile
eclipse.application=com.ti.ccstudio.app.center.p2.application
INI
exec java -Dosgi.framework=file:$(ls "$t"/plugins/org.eclipse.osgi-*.jar) -jar "$t"/plugins/org.eclipse.equinox.launcher-*.jar -configuration "$t/configuration" "$@"
