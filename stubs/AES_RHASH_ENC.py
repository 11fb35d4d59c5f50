#!/usr/bin/env python3
# Stand-in for the file cipher scripts that CipherData runs, AES_RHASH_ENC.py and (by that name,
# a link to this file) AES_RHASH_DEC.py: encrypts or decrypts a file with the key given by --key,
# AES-256-CBC with a PBKDF2-derived key, through Debian's openssl.
import argparse
import os
import subprocess
import sys

parser = argparse.ArgumentParser()
parser.add_argument("--key", required=True)
parser.add_argument("source")
parser.add_argument("target")
args = parser.parse_args()
decrypt = ["-d"] if "_DEC" in os.path.basename(sys.argv[0]) else []
sys.exit(subprocess.call(["openssl", "enc", "-aes-256-cbc", "-pbkdf2", "-salt"] + decrypt
                         + ["-in", args.source, "-out", args.target, "-pass", "env:AES_RHASH_KEY"],
                         env=dict(os.environ, AES_RHASH_KEY=args.key)))
