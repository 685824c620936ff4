/*
 * Starts the Spring Boot application; extending SpringBootServletInitializer also lets a servlet
 * container boot it.
 */
package com.sylarix.bff;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.servlet.ServletComponentScan;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;
import org.springframework.context.annotation.ComponentScan;

/**
 * Scanning covers all of com.sylarix, not just this package, so beans from sibling modules such as
 * core are registered.
 */
@SpringBootApplication
@ComponentScan(basePackages = "com.sylarix")
@ServletComponentScan
@EnableConfigurationProperties
public class BffApplication extends SpringBootServletInitializer {

    public static void main(String[] args) {
    	SpringApplication.run(BffApplication.class, args);
    }
}
