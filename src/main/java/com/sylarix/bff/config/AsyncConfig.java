/*
 * Enables @Async and supplies the executor named pushResourceThread, which async methods select by
 * that bean name.
 */
package com.sylarix.bff.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 *@description 异步推送：@Async 方法（门户资源推送、待办已办SQL推送）在 pushResourceThread 线程上执行，调用方不等待
 */
@Configuration
@EnableAsync
public class AsyncConfig {

    /**
     * 单线程按调用顺序推送，门户最后收到的总是最新的资源树
     */
    @Bean("pushResourceThread")
    public ThreadPoolTaskExecutor pushResourceThread() {
        // Only the thread name prefix is set here; pool sizes and queue capacity keep
        // ThreadPoolTaskExecutor's defaults.
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setThreadNamePrefix("pushResourceThread-");
        return executor;
    }
}
