#!/usr/bin/env bash
# Builds the app's resource package (target/resources.ap_) with Debian's aapt, for Robolectric.
# Every resource keeps the id that the committed R.java gives it: res/values/public.xml is generated here,
# into a copy of res/ under target/, for the entries that res/ defines (ids are all declared).
set -euo pipefail
cd "$(dirname "$0")/.."
R=src/main/java/com/selrefen/pos/R.java
OUT=target/res
rm -rf "$OUT" && mkdir -p target && cp -r src/main/res "$OUT"
{
	echo '<?xml version="1.0" encoding="utf-8"?>'
	echo '<resources>'
	awk '/static final class/ { type = $5 } /static final int [A-Za-z_0-9]+=0x/ && type != "styleable" {
		split($5, kv, "="); sub(";", "", kv[2]); print type, kv[1], kv[2] }' "$R" |
	while read -r type name id; do
		case "$type" in
			id) echo "	<item type=\"id\" name=\"$name\"/>" ;;
			layout|menu|drawable) ls "$OUT/$type"*/"$name".* >/dev/null 2>&1 || continue ;;
			*) grep -qs "<$type [^>]*name=\"$name\"" "$OUT"/values/*.xml || continue ;;
		esac
		echo "	<public type=\"$type\" name=\"$name\" id=\"$id\"/>"
	done
	echo '</resources>'
} > "$OUT/values/public.xml"
aapt package -f -M src/main/AndroidManifest.xml -S "$OUT" \
	-I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
