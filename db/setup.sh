#!/usr/bin/env bash
# Installs MariaDB from Debian's packages where missing, starts it, and creates the edm database,
# its user (as config/metadatabase.properties names them) and the schema.
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v mariadbd >/dev/null 2>&1; then
	apt-get update -q
	DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server mariadb-client
fi
if ! mysqladmin ping >/dev/null 2>&1; then
	service mariadb start >/dev/null
fi
mysql <<'SQL'
CREATE DATABASE IF NOT EXISTS edm;
CREATE USER IF NOT EXISTS 'edm_user'@'localhost' IDENTIFIED BY 'edm_pass';
CREATE USER IF NOT EXISTS 'edm_user'@'127.0.0.1' IDENTIFIED BY 'edm_pass';
GRANT ALL ON edm.* TO 'edm_user'@'localhost';
GRANT ALL ON edm.* TO 'edm_user'@'127.0.0.1';
SQL
mysql edm < schema.sql
