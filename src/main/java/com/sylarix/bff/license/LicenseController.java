/*
 * Serves a REST endpoint that reports whether the license certificate file was signed by the
 * configured CA certificate and, if so, its validity dates and subject. When license checking is
 * off in the config, it answers with a fixed "perm" result marked valid and reads no file.
 */
package com.sylarix.bff.license;

import com.sylarix.bff.config.LicenseConfig;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RequestMapping("/apis/intellisense-form/license")
@RestController
public class LicenseController {
    private static final Logger log = LoggerFactory.getLogger(LicenseController.class);
    private final LicenseConfig licenseConfig;

    public LicenseController(LicenseConfig licenseConfig) {
        this.licenseConfig = licenseConfig;
    }

    @GetMapping("/verify")
    public ResponseEntity<LicenseResult> verify() throws IOException {
        if (!licenseConfig.isLicenseVerify()) {
            return ResponseEntity.ok(new LicenseResult("perm", "", "", "", true));
        }
        FileInputStream inStream = null;

        try {
            // Any failure from here on, such as a missing file, an unparsable certificate or a
            // failed signature check, is caught below and returned as an invalid result with HTTP
            // 200 rather than an error status.
            inStream = new FileInputStream(licenseConfig.getLicensePath());

            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            Certificate caCert =
                    cf.generateCertificate(
                            new ByteArrayInputStream(licenseConfig.getCa().getBytes()));

            Certificate license = cf.generateCertificate(inStream);

            // verify throws when the license was not signed with the CA's key, so reaching the
            // next line means the signature passed; the validity dates are only reported, not
            // compared with the current time.
            license.verify(caCert.getPublicKey());
            X509Certificate x509Certificate = (X509Certificate) license;

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return ResponseEntity.ok(
                    new LicenseResult(
                            "prob",
                            simpleDateFormat.format(x509Certificate.getNotBefore()),
                            simpleDateFormat.format(x509Certificate.getNotAfter()),
                            x509Certificate.getSubjectDN().getName(),
                            true
                    )
            );
        } catch (Exception e) {
            log.error("验证license失败", e);
            return ResponseEntity.ok(new LicenseResult("prob", "", "", "", false));
        } finally {
            if (inStream != null) {
                inStream.close();
            }
        }
    }
}
