/*
 * Registers a ConversionServiceFactoryBean whose conversion service holds exactly one custom
 * converter, PasswordConverter. String-to-String conversions requested through that service
 * therefore pass through it.
 */
package com.sylarix.bff.config;

import java.util.Collections;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.support.ConversionServiceFactoryBean;

@Configuration
public class MongodbConfig {

    /**
     * 配置自定义的类型转换器
     */
    @Bean
    public ConversionServiceFactoryBean conversionServiceFactoryBean() {
        ConversionServiceFactoryBean factoryBean = new ConversionServiceFactoryBean();
        factoryBean.setConverters(Collections.singleton(new PasswordConverter()));
        return factoryBean;
    }
}
