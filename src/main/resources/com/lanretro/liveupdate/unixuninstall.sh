#!/bin/sh
# Undoes what unixinstall.sh put in place: the log file the config names, the config where
# ConfigurationFolder.getConfigFile looks, jlu.jar and this script in the install folder (its path
# written in below by unixinstall.sh), then the working folder and the install folder when they are
# left empty. Exits 1 when something can't be removed.

INSTALL_DIR="@INSTALLDIR@"
CONFIG_FILE=/liveupdate.conf

fail() {
	echo "unixuninstall.sh: $*" >&2
	exit 1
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

[ -d "$INSTALL_DIR" ] || fail "$INSTALL_DIR not found"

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
rmdir "$INSTALL_DIR" 2>/dev/null
exit 0
