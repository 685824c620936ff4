/*
 * Builds an OkHttp client whose TLS layer trusts server certificates that chain to the single CA
 * certificate decoded from the given PEM text.
 */
package com.sylarix.intellisenseform.utils.file.util;

import javax.net.ssl.HostnameVerifier;

import okhttp3.OkHttpClient;
import okhttp3.tls.Certificates;
import okhttp3.tls.HandshakeCertificates;

/**
 * 信任自签名证书的http客户端工具类
 */
public class TrustSelfSignedCertHttpClientUtils {

    /**
     * caCertContent must be a PEM certificate block; decodeCertificatePem throws for anything
     * else.
     */
    public static OkHttpClient build(String caCertContent) {
        HandshakeCertificates certificates = new HandshakeCertificates.Builder()
                .addTrustedCertificate(Certificates.decodeCertificatePem(caCertContent))
                .build();

        // 域名非法检验关闭，不需要检查
        HostnameVerifier DO_NOT_VERIFY = (hostname, session) -> true;
        return new OkHttpClient
                .Builder()
                .hostnameVerifier(DO_NOT_VERIFY).sslSocketFactory(certificates.sslSocketFactory(),
                        certificates.trustManager())
                .build();
    }
}
