/*
 * Sets up Spring MVC and embedded Tomcat. It registers AuthInterceptor on every request path. It
 * also supplies a Tomcat web server factory whose connectors accept the characters | { } [ ]
 * unencoded in query strings.
 */
package com.sylarix.bff.config;

import com.sylarix.bff.interceptor.AuthInterceptor;

import org.apache.catalina.connector.Connector;
import org.springframework.boot.web.embedded.tomcat.TomcatConnectorCustomizer;
import org.springframework.boot.web.embedded.tomcat.TomcatServletWebServerFactory;
import org.springframework.boot.web.servlet.server.ConfigurableServletWebServerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class WebConfigurer implements WebMvcConfigurer {
    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // The instance comes from the @Bean method, so Spring's proxy of this @Configuration class
        // hands back the container-managed interceptor, with its dependencies injected, rather
        // than a second plain instance.
        registry.addInterceptor(authInterceptor()).addPathPatterns("/**");
    }

    @Bean
    public AuthInterceptor authInterceptor() {
        return new AuthInterceptor();
    }

    @Bean
    public ConfigurableServletWebServerFactory webServerFactory() {
        TomcatServletWebServerFactory factory = new TomcatServletWebServerFactory();
        factory.addConnectorCustomizers(new TomcatConnectorCustomizer() {
            @Override
            public void customize(Connector connector) {
                // Without this, Tomcat rejects requests whose raw query string contains these
                // characters, for example ?ids=[1|2].
                connector.setProperty("relaxedQueryChars", "|{}[]");
            }
        });
        return factory;
    }
}
