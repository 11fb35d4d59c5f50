#!/usr/bin/env bash
# Host tools the services call, from Debian's packages: mailx (s-nail) sending to the SMTP
# stand-in on this machine, python and openssl for the file cipher stand-ins, and rsync over ssh
# to this machine with a key of the current user and this machine's host keys.
set -euo pipefail
missing=()
command -v s-nail >/dev/null 2>&1 || missing+=(s-nail)
command -v python >/dev/null 2>&1 || missing+=(python-is-python3)
command -v openssl >/dev/null 2>&1 || missing+=(openssl)
command -v rsync >/dev/null 2>&1 || missing+=(rsync)
command -v sshd >/dev/null 2>&1 || missing+=(openssh-server openssh-client)
if [ ${#missing[@]} -gt 0 ]; then
	apt-get update -q
	DEBIAN_FRONTEND=noninteractive apt-get install -y -q "${missing[@]}"
fi
command -v mailx >/dev/null 2>&1 || update-alternatives --install /usr/bin/mailx mailx /usr/bin/s-nail 50
grep -q "edm stand-in" /etc/s-nail.rc || cat >> /etc/s-nail.rc <<'RC'
# edm stand-in: send through the SMTP stand-in on this machine
set v15-compat mta=smtp://127.0.0.1:587 smtp-auth=none from=noreply@edm.local
RC
mkdir -p ~/.ssh && chmod 700 ~/.ssh
[ -f ~/.ssh/id_ed25519 ] || ssh-keygen -q -t ed25519 -N "" -f ~/.ssh/id_ed25519
touch ~/.ssh/authorized_keys && chmod 600 ~/.ssh/authorized_keys
grep -qF "$(cat ~/.ssh/id_ed25519.pub)" ~/.ssh/authorized_keys || cat ~/.ssh/id_ed25519.pub >> ~/.ssh/authorized_keys
pgrep -x sshd >/dev/null || service ssh start >/dev/null
# ssh checks the host's key, so this machine's keys are registered for localhost
ssh-keygen -F localhost >/dev/null || for i in 1 2 3 4 5 6 7 8 9 10; do
	ssh-keyscan localhost >> ~/.ssh/known_hosts 2>/dev/null && break
	sleep 1
done
