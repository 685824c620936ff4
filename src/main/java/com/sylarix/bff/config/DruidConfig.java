/*
 * Creates the application's primary Druid data source, with its settings bound from the
 * spring.datasource properties and a proxy filter chain built by proxyFilters, and exposes a
 * JdbcTemplate over the injected DataSource.
 */
package com.sylarix.bff.config;

import com.alibaba.druid.filter.Filter;
import com.alibaba.druid.pool.DruidDataSource;
import com.google.common.collect.Lists;
import com.sylarix.bff.filter.DBLogFilter;
import com.sylarix.config.AppConfig;

import java.util.List;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 *@description druid 数据源 配置
 */
@Configuration
public class DruidConfig {

    @Autowired
    private AppConfig appConfig;

    @Autowired
    private DBLogFilter dbLogFilter;

    @Bean("primaryDataSource")
    @Qualifier("primaryDataSource")
    @ConfigurationProperties("spring.datasource")
    @Primary
    public DataSource druid(){
        DruidDataSource druidDataSource = new DruidDataSource();
        // Because this is a @Configuration class, calling proxyFilters() here goes through the
        // container and yields the same List<Filter> bean rather than a second list.
        druidDataSource.setProxyFilters(proxyFilters());
        return druidDataSource;
    }

    @Bean
    public JdbcTemplate jdbcTemplate(@Autowired DataSource dataSource){
        return new JdbcTemplate(dataSource);
    }

    /**
     * Filters run in list order, so the filters after the formatter see the formatted SQL.
     * Disabling auto-format removes SqlLogFilter as well. DBLogFilter is always present and always
     * last.
     */
    @Bean
    public List<Filter> proxyFilters(){
        List<Filter> filters = Lists.newArrayList();
        // The flag is read only once, when this bean is created.
        if(!appConfig.isDisableTableColumnAutoFormat()){
            filters.add(new AutoFormatTableColumnNameFilter());
            filters.add(new SqlLogFilter());
        }

        filters.add(dbLogFilter);
        return filters;
    }

}
