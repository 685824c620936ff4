/*
 * Enables Spring Data MongoDB repositories, so Spring builds implementations for the interfaces in
 * the dao package.
 */
package com.sylarix.core;

import org.springframework.context.annotation.Configuration;
import org.springframework.data.mongodb.repository.config.EnableMongoRepositories;

@Configuration
@EnableMongoRepositories(basePackages = "com.sylarix.core.dao")
public class Config {

}
