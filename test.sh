#!/usr/bin/env bash
# Builds both services and runs every test, on a clean machine too: MariaDB is installed and
# started where missing and the schema is loaded first.
set -euo pipefail
cd "$(dirname "$0")"
bash db/setup.sh
mvn -B verify
