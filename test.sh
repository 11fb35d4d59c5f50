#!/usr/bin/env bash
# Builds both services and runs every test, on a clean machine too: MariaDB is installed and
# started where missing, the schema is loaded, the host tools are set up and the stand-ins run
# while the tests do.
set -euo pipefail
cd "$(dirname "$0")"
bash db/setup.sh
bash stubs/setup-host.sh
mvn -B -q package -DskipTests
if ! (exec 3<>/dev/tcp/127.0.0.1/31217) 2>/dev/null; then
	java -jar stubs/target/standins.jar > stubs/target/standins.log 2>&1 &
	trap 'kill $!' EXIT
	until grep -q "stand-ins ready" stubs/target/standins.log; do kill -0 $! && sleep 1; done
fi
mvn -B verify
