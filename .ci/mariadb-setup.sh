#!/usr/bin/env bash
# Installs and starts a local MariaDB and creates the database and user the MySQL/MariaDB backend
# is tested with (MysqlTest: database.type mariadb, host 127.0.0.1, port 3306,
# database premiumadvancements, username padv, password padv). Run as root (Debian 12).
set -e
if ! command -v mariadbd >/dev/null 2>&1; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server
fi
service mariadb start
# Wait until the server answers (root logs in through the unix socket).
for i in $(seq 1 30); do mariadb -e 'SELECT 1' >/dev/null 2>&1 && break; sleep 1; done
mariadb <<'SQL'
CREATE DATABASE IF NOT EXISTS premiumadvancements;
CREATE USER IF NOT EXISTS 'padv'@'127.0.0.1' IDENTIFIED BY 'padv';
CREATE USER IF NOT EXISTS 'padv'@'localhost' IDENTIFIED BY 'padv';
GRANT ALL PRIVILEGES ON premiumadvancements.* TO 'padv'@'127.0.0.1';
GRANT ALL PRIVILEGES ON premiumadvancements.* TO 'padv'@'localhost';
FLUSH PRIVILEGES;
SQL
