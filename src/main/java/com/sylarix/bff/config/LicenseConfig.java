/*
 * Holds license settings bound from properties under the sinoform prefix: a fixed PEM certificate,
 * the location of the license file, and a flag saying whether the license is verified. Lombok
 * @Data generates the getters and setters that property binding and callers go through.
 */
package com.sylarix.bff.config;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties("sinoform")
@Data
public class LicenseConfig {
    /**
     * Final and set inline, so Lombok generates no setter for it and property binding cannot
     * replace it; callers can only read it.
     */
    private final String ca = "-----BEGIN CERTIFICATE-----\n" +
            "MIICjDCCAfWgAwIBAgIUAsZnPYC/h5CPeEEudIQ2Gaxwuk4wDQYJKoZIhvcNAQEL\n" +
            "BQAwWDELMAkGA1UEBhMCQVUxEzARBgNVBAgMClNvbWUtU3RhdGUxITAfBgNVBAoM\n" +
            "GEludGVybmV0IFdpZGdpdHMgUHR5IEx0ZDERMA8GA1UEAwwIc2lub2Zvcm0wHhcN\n" +
            "MjIwMjI1MDQwODMwWhcNMjIwMzI3MDQwODMwWjBYMQswCQYDVQQGEwJBVTETMBEG\n" +
            "A1UECAwKU29tZS1TdGF0ZTEhMB8GA1UECgwYSW50ZXJuZXQgV2lkZ2l0cyBQdHkg\n" +
            "THRkMREwDwYDVQQDDAhzaW5vZm9ybTCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkC\n" +
            "gYEAzPY6PwO/FPn/ycYuY3/j8rwJ4TFM5JollZ9R036k6tM/kmXx2903pe0LQJFw\n" +
            "hZxoE1eo8nHflOLiw8JSf4Hsz2pFJL98c8YC7Jsbtp9B4/i7NpIIx9OOhsF8kO8w\n" +
            "6VuIKrDzvNj4RQiQQJ3VdbUQZjy+QQczbHPH0tWZSrwEsG8CAwEAAaNTMFEwHQYD\n" +
            "VR0OBBYEFKQxLH7jw4N73Duw4Oj3n8LzFLQqMB8GA1UdIwQYMBaAFKQxLH7jw4N7\n" +
            "3Duw4Oj3n8LzFLQqMA8GA1UdEwEB/wQFMAMBAf8wDQYJKoZIhvcNAQELBQADgYEA\n" +
            "g8I1Ym5Jeipmis1gVuIHiaksl7aKofXylTplloShxQko5ia7xPYJG2UnvILHeCbj\n" +
            "vfI6hOR+mVipDkdRhc0Nsjh92xAEAfcwIhTotTdnh1uMJN1EclMnXh9Vdu1yCt9r\n" +
            "QkmvXcp7CM8Vz65TyhAmcLlrODVyMmtTyf6xitAJsiw=\n" +
            "-----END CERTIFICATE-----";
    /**
     * Defaults to license/license.dat under the directory the classpath root resolves to when the
     * object is built; a sinoform license-path property overrides it.
     */
    private String licensePath = this.getClass().getResource("/").getPath() + "license/license.dat";
    /**
     * Stays false unless the bound property sets it to true.
     */
    private boolean licenseVerify = false;
}
