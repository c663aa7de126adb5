#!/bin/sh
# Undoes what unixinstall.sh put in place: the log file the config names, the config where
# ConfigurationFolder.getConfigFile looks, jlu.jar and this script in <BaseDir>/LiveUpdate, then
# the working folder and the install folder when they are left empty. Exits 1 when a file can't
# be removed.

SHARED_CONF=/etc/Symantec.conf
SHARED_SECTION="Symantec Shared"
CONFIG_FILE=/liveupdate.conf

fail() {
	echo "unixuninstall.sh: $*" >&2
	exit 1
}

# Prints the value of key $2 in section $1 of the ini file $3, as IniParser reads it.
ini_value() {
	awk -v sect="$1" -v key="$2=" '
		{ sub(/^[ \t\r]+/, ""); sub(/[ \t\r]+$/, "") }
		/^\[/ { s = substr($0, 2, length($0) - 2); gsub(/^[ \t]+|[ \t]+$/, "", s); insect = (s == sect); next }
		insect && index($0, key) == 1 {
			v = substr($0, length(key) + 1)
			if (length(v) >= 2 && v ~ /^".*"$/) v = substr(v, 2, length(v) - 2)
			print v
			exit
		}' "$3"
}

# Prints the last value of setting $1 in the config file $2, as ConfigProperties reads it.
conf_value() {
	awk -v key="$1" '
		/^[#;]/ { next }
		(i = index($0, "=")) > 0 {
			k = substr($0, 1, i - 1); gsub(/^[ \t\r]+|[ \t\r]+$/, "", k)
			if (k == key) { v = substr($0, i + 1); gsub(/^[ \t\r]+|[ \t\r]+$/, "", v) }
		}
		END { print v }' "$2"
}

[ -f "$SHARED_CONF" ] || fail "$SHARED_CONF not found"
BASE_DIR=`ini_value "$SHARED_SECTION" BaseDir "$SHARED_CONF"`
[ -n "$BASE_DIR" ] || fail "no BaseDir in section [$SHARED_SECTION] of $SHARED_CONF"
INSTALL_DIR=$BASE_DIR/LiveUpdate

WORK_DIR=
if [ -f "$CONFIG_FILE" ]; then
	WORK_DIR=`conf_value workdir "$CONFIG_FILE"`
	LOG_FILE=`conf_value logfile "$CONFIG_FILE"`
	if [ -n "$LOG_FILE" ] && [ -f "$LOG_FILE" ]; then
		rm -f "$LOG_FILE" || fail "cannot remove $LOG_FILE"
	fi
	rm -f "$CONFIG_FILE" || fail "cannot remove $CONFIG_FILE"
	echo "Removed $CONFIG_FILE"
fi
for f in jlu.jar unixuninstall.sh; do
	rm -f "$INSTALL_DIR/$f" || fail "cannot remove $INSTALL_DIR/$f"
done
echo "Removed $INSTALL_DIR/jlu.jar"
[ -z "$WORK_DIR" ] || [ ! -d "$WORK_DIR" ] || rmdir "$WORK_DIR" 2>/dev/null
[ ! -d "$INSTALL_DIR" ] || rmdir "$INSTALL_DIR" 2>/dev/null
exit 0
