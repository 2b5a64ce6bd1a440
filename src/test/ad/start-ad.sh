#!/bin/sh
# Starts a fresh Samba AD DC for CORP.EXAMPLE on loopback under target/ad, with the test users.
# Run as root from the project root; stop it with: kill "$(cat target/ad/run/samba.pid)"
set -eu
D="$(pwd)/target/ad"
PW='Passw0rd!'
[ -f "$D/run/samba.pid" ] && kill "$(cat "$D/run/samba.pid")" 2>/dev/null && sleep 2 || true
rm -rf "$D" && mkdir -p "$D/run"

# self-signed certificate for corp.example, trusted by the JVM through trust.p12
openssl req -x509 -newkey rsa:2048 -nodes -days 30 -subj /CN=corp.example \
    -addext subjectAltName=DNS:corp.example -keyout "$D/key.pem" -out "$D/cert.pem" 2>/dev/null
chmod 600 "$D/key.pem"
keytool -importcert -noprompt -alias corp.example -file "$D/cert.pem" \
    -keystore "$D/trust.p12" -storetype PKCS12 -storepass changeit >/dev/null 2>&1
echo '127.0.0.1 localhost corp.example' > "$D/hosts"

samba-tool domain provision --targetdir="$D" --realm=CORP.EXAMPLE --domain=CORP \
    --server-role=dc --dns-backend=NONE --adminpass='Adm1nPassw0rd!' \
    --option="interfaces=lo" --option="bind interfaces only=yes" --option="server services=ldap" \
    --option="pid directory=$D/run" --option="tls keyfile=$D/key.pem" \
    --option="tls certfile=$D/cert.pem" --option="tls cafile=" >/dev/null 2>&1
CONF="$D/etc/smb.conf"

user() {
    u=$1 g=$2 && shift 2
    samba-tool user create "$u" "$PW" -s "$CONF" --given-name="$g" --surname=Kim "$@" >/dev/null
}
user alice Alice --job-title=Engineer --mail-address=alice@corp.example --telephone-number=02-123-4567
# mobile has no create option: set it through an editor that appends it to the user's LDIF
printf '#!/bin/sh\nsed -i "/^$/d" "$1"\necho "mobile: 010-1234-5678" >> "$1"\n' > "$D/add-mobile.sh"
chmod +x "$D/add-mobile.sh"
samba-tool user edit alice -s "$CONF" --editor="$D/add-mobile.sh" >/dev/null
user bob Bob --must-change-at-next-login
user carol Carol
samba-tool user disable carol -s "$CONF" >/dev/null
user dave Dave
samba-tool user setexpiry dave --days=0 -s "$CONF" >/dev/null

samba -s "$CONF" -D
for i in $(seq 30); do
    bash -c ': </dev/tcp/127.0.0.1/389' 2>/dev/null && exit 0
    sleep 1
done
echo "samba did not answer on 127.0.0.1:389" >&2
exit 1
