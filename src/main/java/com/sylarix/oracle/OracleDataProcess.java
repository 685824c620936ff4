/*
 * Registers an Oracle data-processing Spring bean that takes all its behaviour from its abstract
 * base; Spring binds properties under the sinoep.intellienseform prefix onto it.
 */
package com.sylarix.oracle;

import com.sylarix.interfaces.AbstractDataProcessInterface;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Repository;

@Repository
@ConfigurationProperties(prefix = "sinoep.intellienseform")
public class OracleDataProcess extends AbstractDataProcessInterface {
    private static final Logger log = LoggerFactory.getLogger(OracleDataProcess.class);

}
