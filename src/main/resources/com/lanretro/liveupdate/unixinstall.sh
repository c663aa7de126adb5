#!/bin/sh
# Installs LiveUpdate from the folder the Installer prepared (the first argument), which holds
# jlu-2.0.29.jar, liveupdate.conf and unixuninstall.sh.
# The jar goes to <BaseDir>/LiveUpdate/jlu.jar, BaseDir being the one of the shared configuration
# file that ConfigurationFolder.getBaseDir reads, and unixuninstall.sh beside it. The default
# config goes where ConfigurationFolder.getConfigFile looks, unless a config is already there;
# both get the install folder in place of @INSTALLDIR@.
# Exits 1 when something can't be done.

SHARED_CONF=/etc/Symantec.conf
SHARED_SECTION="Symantec Shared"
CONFIG_FILE=/liveupdate.conf

fail() {
	echo "unixinstall.sh: $*" >&2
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

# Copies file $1 to $2 with the install folder in place of @INSTALLDIR@.
fill() {
	sed "s|@INSTALLDIR@|$INSTALL_DIR|g" "$1" > "$2"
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

SRC_DIR=$1
[ -n "$SRC_DIR" ] || fail "usage: unixinstall.sh <folder holding jlu-2.0.29.jar and liveupdate.conf>"
for f in jlu-2.0.29.jar liveupdate.conf unixuninstall.sh; do
	[ -f "$SRC_DIR/$f" ] || fail "$SRC_DIR/$f not found"
done

[ -f "$SHARED_CONF" ] || fail "$SHARED_CONF not found"
BASE_DIR=`ini_value "$SHARED_SECTION" BaseDir "$SHARED_CONF"`
[ -n "$BASE_DIR" ] || fail "no BaseDir in section [$SHARED_SECTION] of $SHARED_CONF"
INSTALL_DIR=$BASE_DIR/LiveUpdate

mkdir -p "$INSTALL_DIR" || fail "cannot create $INSTALL_DIR"
cp "$SRC_DIR/jlu-2.0.29.jar" "$INSTALL_DIR/jlu.jar" || fail "cannot copy jlu.jar to $INSTALL_DIR"
fill "$SRC_DIR/unixuninstall.sh" "$INSTALL_DIR/unixuninstall.sh" && chmod 755 "$INSTALL_DIR/unixuninstall.sh" \
	|| fail "cannot write $INSTALL_DIR/unixuninstall.sh"
echo "Installed $INSTALL_DIR/jlu.jar"

if [ -f "$CONFIG_FILE" ]; then
	echo "Keeping the existing $CONFIG_FILE"
else
	fill "$SRC_DIR/liveupdate.conf" "$CONFIG_FILE" || fail "cannot write $CONFIG_FILE"
	echo "Installed $CONFIG_FILE"
fi

WORK_DIR=`conf_value workdir "$CONFIG_FILE"`
if [ -n "$WORK_DIR" ]; then
	mkdir -p "$WORK_DIR" || fail "cannot create $WORK_DIR"
fi
LOG_FILE=`conf_value logfile "$CONFIG_FILE"`
if [ -n "$LOG_FILE" ]; then
	mkdir -p "`dirname "$LOG_FILE"`" || fail "cannot create the folder of $LOG_FILE"
fi
echo "To uninstall, run $INSTALL_DIR/unixuninstall.sh"
exit 0
