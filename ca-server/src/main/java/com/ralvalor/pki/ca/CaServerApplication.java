/*
 * Boots the CA server, either with embedded Tomcat from main or as a WAR through configure. At the
 * environment-prepared event, ConfigPathSeeder creates config.path and copies in any missing seed
 * file from the classpath. Later, configFileSeeder, as the highest-precedence ApplicationRunner,
 * copies config.json into the config_file table when the table has no row for it. Because the
 * environment event comes before any runner, the file the runner reads is already in place on a
 * first start. contentCachingFilter wraps every request so that later code can read the body again
 * after it has been consumed.
 */
package com.ralvalor.pki.ca;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.context.event.ApplicationEnvironmentPreparedEvent;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.FilterType;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.core.env.Environment;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.web.util.ContentCachingRequestWrapper;

/**
 * CA服务启动类：java -jar 以内置Tomcat运行，也可作为WAR部署到外部Tomcat
 */
@SpringBootConfiguration
@EnableAutoConfiguration(exclude = DataSourceAutoConfiguration.class)
@ComponentScan(basePackages = {"com.ralvalor.pki.ca", "com.ralvalor.pki.auth", "com.ralvalor.pki.auditlog",
        "com.ralvalor.pki.core.constants", "com.ralvalor.pki.core.utils", "com.ralvalor.pki.dao.config",
        "com.ralvalor.pki.cache.config", "com.ralvalor.pki.dynamic"},
        excludeFilters = @ComponentScan.Filter(type = FilterType.REGEX,
                pattern = {"com\\.ralvalor\\.pki\\.ca\\.auth\\..*", "com\\.ralvalor\\.pki\\.ca\\.certcrl\\.service\\.impl\\..*"}))
public class CaServerApplication extends SpringBootServletInitializer {

    /**
     * config.path 下的初始配置文件、license目录中的许可读取脚本、Tomcat目录（catalina.home）中的server.xml
     */
    private static final String[] SEED_FILES = {"config.json", "license/readlicense.sh", "tomcat/conf/server.xml"};

    public static void main(String[] args) {
        SpringApplication.run(CaServerApplication.class, args);
    }

    // Used only when an external servlet container starts the WAR; it registers this class as the
    // configuration source.
    @Override
    protected SpringApplicationBuilder configure(SpringApplicationBuilder builder) {
        return builder.sources(CaServerApplication.class);
    }

    /**
     * 缓存请求体：审计验签切面（AuditSignAspect）和开放接口验签切面（CAOpenApiAspect）从 ContentCachingRequestWrapper
     * 读取请求内容，须在Shiro过滤器之前包装请求
     */
    @Bean
    public FilterRegistrationBean<OncePerRequestFilter> contentCachingFilter() {
        // The instanceof check keeps an already-wrapped request from being wrapped twice.
        FilterRegistrationBean<OncePerRequestFilter> registration = new FilterRegistrationBean<>(new OncePerRequestFilter() {
            @Override
            protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
                    throws ServletException, IOException {
                chain.doFilter(request instanceof ContentCachingRequestWrapper ? request
                        : new ContentCachingRequestWrapper(request), response);
            }
        });
        // The order is one step after the highest precedence, so this filter runs ahead of every
        // filter registered with a larger order value.
        registration.setOrder(Ordered.HIGHEST_PRECEDENCE + 1);
        return registration;
    }

    /**
     * 配置文件表中没有 config.json 时，由 config.path 下的 config.json 写入（先于启动加载CA信息的InitCaInfo）
     */
    @Bean
    @Order(Ordered.HIGHEST_PRECEDENCE)
    public ApplicationRunner configFileSeeder(NamedParameterJdbcTemplate jdbcTemplate, Environment env) {
        return args -> {
            MapSqlParameterSource params = new MapSqlParameterSource("fileName", SEED_FILES[0]);
            // Counts rows by file name. Any existing row, even one edited since, stops the
            // seeding, so the database copy is never overwritten.
            Integer count = jdbcTemplate.queryForObject("SELECT COUNT(*) FROM config_file WHERE file_name = :fileName",
                    params, Integer.class);
            if (null != count && count == 0) {
                // getRequiredProperty throws if config.path is unset, and readAllBytes throws if
                // the file is missing, so a failure here stops start-up.
                File file = new File(env.getRequiredProperty("config.path"), SEED_FILES[0]);
                // The file's bytes are decoded as UTF-8 and stored as text, together with a
                // creation time.
                params.addValue("fileValue", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                params.addValue("gmtCreate", new Date());
                jdbcTemplate.update("INSERT INTO config_file (file_name, file_value, gmt_create) VALUES (:fileName, :fileValue, :gmtCreate)", params);
            }
        };
    }

    /**
     * （META-INF/spring.factories 登记）首次启动时建立 config.path 目录，并放入初始的 config.json、license/readlicense.sh 和 tomcat/conf/server.xml
     */
    static class ConfigPathSeeder implements ApplicationListener<ApplicationEnvironmentPreparedEvent> {

        @Override
        public void onApplicationEvent(ApplicationEnvironmentPreparedEvent event) {
            // Resolves against config.path, the same property the runner uses, so both see the
            // same directory.
            File dir = new File(event.getEnvironment().getRequiredProperty("config.path"));
            try {
                for (String name : SEED_FILES) {
                    File file = new File(dir, name);
                    // Creates parent folders such as license and tomcat/conf; folders that already
                    // exist cause no error.
                    Files.createDirectories(file.getParentFile().toPath());
                    // Files that already exist are left untouched, so local edits survive
                    // restarts.
                    if (!file.exists()) {
                        // Each name is looked up at the same relative path under the classpath
                        // root; for example license/readlicense.sh.
                        try (InputStream in = new ClassPathResource(name).getInputStream()) {
                            Files.copy(in, file.toPath());
                        }
                    }
                }
            } catch (IOException e) {
                // Any I/O failure is rethrown as an IllegalStateException naming the directory,
                // which ends application start-up.
                throw new IllegalStateException("无法初始化配置目录 " + dir, e);
            }
        }
    }
}
