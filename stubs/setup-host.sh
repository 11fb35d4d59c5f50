#!/usr/bin/env bash
# Host tools the services call, from Debian's packages: mailx (s-nail) sending to the SMTP
# stand-in on this machine.
set -euo pipefail
if ! command -v s-nail >/dev/null 2>&1; then
	apt-get update -q
	DEBIAN_FRONTEND=noninteractive apt-get install -y -q s-nail
fi
command -v mailx >/dev/null 2>&1 || update-alternatives --install /usr/bin/mailx mailx /usr/bin/s-nail 50
grep -q "edm stand-in" /etc/s-nail.rc || cat >> /etc/s-nail.rc <<'RC'
# edm stand-in: send through the SMTP stand-in on this machine
set v15-compat mta=smtp://127.0.0.1:587 smtp-auth=none from=noreply@edm.local
RC
