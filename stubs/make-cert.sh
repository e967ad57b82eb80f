#!/bin/sh
# Regenerates the stand-in's self-signed certificate, key and Java trust store (PKCS12, password changeit).
set -e
cd "$(dirname "$0")"
cfg=$(mktemp)
trap 'rm -f "$cfg"' EXIT
cat > "$cfg" <<'CFG'
[req]
distinguished_name = dn
x509_extensions = ext
prompt = no
[dn]
CN = ObdaRen stand-in
[ext]
subjectAltName = DNS:updates.example, DNS:raw.githubusercontent.com, DNS:github.com, DNS:media.example, DNS:localhost, IP:127.0.0.1
basicConstraints = critical, CA:FALSE
keyUsage = critical, digitalSignature, keyEncipherment
extendedKeyUsage = serverAuth
subjectKeyIdentifier = hash
CFG
openssl genpkey -quiet -algorithm RSA -pkeyopt rsa_keygen_bits:2048 -out standin-key.pem
openssl req -x509 -new -key standin-key.pem -days 7300 -sha256 -config "$cfg" -out standin-cert.pem
rm -f standin-truststore.p12
keytool -importcert -noprompt -storetype PKCS12 -alias standin -file standin-cert.pem \
  -keystore standin-truststore.p12 -storepass changeit
