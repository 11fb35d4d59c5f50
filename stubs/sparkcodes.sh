#!/bin/sh
# Stand-in for sparkcodes.sh, the Spark job runner: this machine has no Spark cluster, so it only
# shows the command line it was given (the Task Executioner sends it to the task's log).
# SPARKCODES_SECONDS, when set, makes it run that long, as a job would.
echo "sparkcodes.sh stand-in: $*"
exec sleep "${SPARKCODES_SECONDS:-0}"
