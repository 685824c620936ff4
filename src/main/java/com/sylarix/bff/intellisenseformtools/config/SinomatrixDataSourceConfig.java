/*
 * Decides which ResourceRepository the application gets. When sinomatrix.datasource.url is set, it
 * creates a Druid connection pool bound to the sinomatrix.datasource.* properties and a
 * ResourceRepositoryImpl over that pool and configs.systemId. Otherwise only the discarding
 * DumpResourceRepositoryImpl is registered.
 */
package com.sylarix.bff.intellisenseformtools.config;

import com.alibaba.druid.pool.DruidDataSource;
import com.sylarix.bff.intellisenseformtools.repositories.DumpResourceRepositoryImpl;
import com.sylarix.bff.intellisenseformtools.repositories.ResourceRepository;
import com.sylarix.bff.intellisenseformtools.repositories.ResourceRepositoryImpl;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SinomatrixDataSourceConfig {
    private static final Logger log = LoggerFactory.getLogger(SinomatrixDataSourceConfig.class);

    /**
     * 配置了 sinomatrix.datasource.url 时创建 sinomatrix 数据源
     *
     * @return sinomatrix 数据源
     */
    @Bean("sinomatrixDataSource")
    @Qualifier("sinomatrixDataSource")
    @ConfigurationProperties("sinomatrix.datasource")
    @ConditionalOnProperty(prefix = "sinomatrix.datasource", name = "url")
    public DataSource druid() {
        log.info("开始创建 sinomatrix 数据源");
        // The pool is returned empty; @ConfigurationProperties then binds url and the other
        // sinomatrix.datasource.* properties onto it.
        return new DruidDataSource();
    }

    @Bean
    @ConditionalOnProperty(prefix = "sinomatrix.datasource", name = "url")
    public ResourceRepository createSinoMatrixResourceRepository(
            @Autowired @Qualifier("sinomatrixDataSource") DataSource dataSource,
            @Value("${configs.systemId:}") String systemId
    ) {
        // When configs.systemId is absent, systemId falls back to an empty string.
        return new ResourceRepositoryImpl(dataSource, systemId);
    }

    /**
     * 如果没有配置 sinomatrix.datasource，则提供一个资源删除的丢弃方法
     */
    @Bean
    @ConditionalOnMissingBean
    public ResourceRepository createDumpResourceRepository() {
        // With no type given, @ConditionalOnMissingBean checks for a ResourceRepository bean,
        // taken from the return type, so this fallback is registered only when no other
        // ResourceRepository exists at that point.
        return new DumpResourceRepositoryImpl();
    }

}
