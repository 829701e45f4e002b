#!/bin/bash
# Installs and starts what is missing (MariaDB), creates the database wipaydb and its user,
# loads the schema and the stand-ins' data, installs the settings files, makes the stand-ins'
# TLS keystore, builds and runs the tests. Run it from the project's root, as root.
set -euo pipefail
cd "$(dirname "$0")"

# MariaDB: install where absent, start where not running.
if [ ! -x /usr/sbin/mariadbd ]; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
if ! mariadb -uroot -e 'select 1' >/dev/null 2>&1; then
	mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
	start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd
	for i in $(seq 1 60); do mariadb -uroot -e 'select 1' >/dev/null 2>&1 && break; sleep 1; done
fi

# Database, its user and the schema; then the rows that point the configuration at the stand-ins.
mariadb -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS wipaydb DEFAULT CHARACTER SET utf8;
CREATE USER IF NOT EXISTS 'wipay'@'localhost' IDENTIFIED BY 'wipay_pass';
CREATE USER IF NOT EXISTS 'wipay'@'127.0.0.1' IDENTIFIED BY 'wipay_pass';
GRANT ALL ON wipaydb.* TO 'wipay'@'localhost';
GRANT ALL ON wipaydb.* TO 'wipay'@'127.0.0.1';
SQL
mariadb -uroot wipaydb < db/schema.sql
[ -f stubs/seed.sql ] && mariadb -uroot wipaydb < stubs/seed.sql

# Settings files, at the paths the code names.
mkdir -p /usr/appserver/WiPay
cp conf/Settings.ini conf/wipaydb.cfg conf/properties.cfg /usr/appserver/WiPay/

# A localhost certificate for the stand-ins' HTTPS; the programs trust it, and it is also the
# Ideapushpipe.keystore that IdeaSsLFactoryInstance reads from the directory a program starts in.
if [ ! -f stubs/stub.jks ]; then
	keytool -genkeypair -alias localhost -keyalg RSA -keysize 2048 -validity 3650 \
		-dname "CN=localhost" -ext "SAN=dns:localhost,ip:127.0.0.1" \
		-keystore stubs/stub.jks -storetype JKS -storepass changeit -keypass changeit
fi
cp stubs/stub.jks Ideapushpipe.keystore

# Build and test.
mvn -B test
