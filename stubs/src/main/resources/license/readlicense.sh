#!/bin/sh
# Stand-in for the CA's outside licence reader (readlicense.sh in ${config.path}/license/, run by
# LicenseServiceImpl as "sh readlicense.sh <licence file name>"). The licence verifier can't be had
# here, so this reader refuses every licence: it prints an error line and exits non-zero.
echo "error: licence verifier not available, licence $1 refused" >&2
exit 1
