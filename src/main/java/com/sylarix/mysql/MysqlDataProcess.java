/*
 * Builds the MySQL ORDER BY clause for paged queries: an unsorted page orders newest first by
 * CREATE_TIME, otherwise each sort property is backtick-quoted, converted to GBK and joined by
 * commas.
 */
package com.sylarix.mysql;

import com.sylarix.interfaces.AbstractDataProcessInterface;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

@Repository
@ConfigurationProperties(prefix = "sinoep.intellienseform")
public class MysqlDataProcess extends AbstractDataProcessInterface {

    private static final Logger log = LoggerFactory.getLogger(MysqlDataProcess.class);

    @Override
    public String getOrderBySql(Pageable pageable){
        if (pageable.getSort().isUnsorted()) {
            return " ORDER BY CREATE_TIME DESC";
        }else{
            // Example: "u.name" descending yields " ORDER BY  CONVERT(`u`.`name` USING GBK) DESC",
            // so text sorts under the GBK character set.
            return " ORDER BY "+ pageable.getSort().stream()
                    .map(order -> " CONVERT("+quoteIdentifier(order.getProperty()) + (order.getDirection().isDescending()?" USING GBK) DESC":" USING GBK) ASC"))
                    .collect(Collectors.joining(","));
        }
    }

    private static String quoteIdentifier(String property) {
        // Limit -1 keeps trailing empty parts ("a." gives `a`.``), and doubled backticks keep a
        // part inside its quotes.
        return Arrays.stream(property.split("\\.", -1))
                .map(part -> "`" + part.replace("`", "``") + "`")
                .collect(Collectors.joining("."));
    }


}
