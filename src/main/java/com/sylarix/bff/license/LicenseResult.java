package com.sylarix.bff.license;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Answer of the licence check: the licence type, its validity period, its subject and whether
 * the licence was found valid.
 */
@Data
@AllArgsConstructor
public class LicenseResult {
    private String type;
    private String notBefore;
    private String notAfter;
    private String subject;
    private boolean valid;
}
