/*
 * Starts the RA service either standalone through main or from an external servlet container
 * through configure. Before the context is built, ConfigPathSeeder reacts to the prepared
 * environment. It copies default config, Tomcat and Excel template files from the classpath into
 * config.path, but only where they are missing. It writes the backup settings file once and
 * installs a context class loader that resolves the empty resource name to config.path/classes.
 * For each request, a filter placed just after highest precedence wraps the request in
 * ContentCachingRequestWrapper so later readers can get the body.
 */
package com.ralvalor.pki.ra;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.context.event.ApplicationEnvironmentPreparedEvent;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Bean;
import org.springframework.core.Ordered;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.io.ClassPathResource;
import org.springframework.web.filter.OncePerRequestFilter;
import org.springframework.web.util.ContentCachingRequestWrapper;

/**
 * RA服务启动类：java -jar 以内置Tomcat运行，也可作为WAR部署到外部Tomcat
 */
@SpringBootApplication(scanBasePackages = {"com.ralvalor.pki.ra", "com.ralvalor.pki.security", "com.ralvalor.pki.auth",
        "com.ralvalor.pki.auditlog", "com.ralvalor.pki.backup", "com.ralvalor.pki.monitor", "com.ralvalor.pki.cache",
        "com.ralvalor.pki.dao", "com.ralvalor.pki.dynamic", "com.ralvalor.pki.thread", "com.ralvalor.pki.core"})
public class RaApplication extends SpringBootServletInitializer {

    static {
        // KeyStoreUtils 以JDK写入、以BouncyCastle读取PKCS#12私钥文件：JDK 17 须按JDK 8的算法写入，BC 1.63才能读出
        System.setProperty("keystore.pkcs12.legacy", "true");
    }

    public static void main(String[] args) {
        SpringApplication.run(RaApplication.class, args);
    }

    @Override
    protected SpringApplicationBuilder configure(SpringApplicationBuilder builder) {
        // An external container builds the application through this method, so registering the
        // same class gives the same package scan as main.
        return builder.sources(RaApplication.class);
    }

    /**
     * 缓存请求体：审计验签切面（AuditSignAspect、HeaderVerifyAspect）从 ContentCachingRequestWrapper 读取请求内容，
     * 须在Shiro过滤器之前包装请求
     */
    @Bean
    public FilterRegistrationBean<OncePerRequestFilter> contentCachingFilter() {
        FilterRegistrationBean<OncePerRequestFilter> registration = new FilterRegistrationBean<>(new OncePerRequestFilter() {
            @Override
            protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
                    throws ServletException, IOException {
                // A request that is already wrapped passes through unchanged.
                // ContentCachingRequestWrapper fills its cache only as downstream code reads the
                // body, so this filter reads nothing itself.
                chain.doFilter(request instanceof ContentCachingRequestWrapper ? request
                        : new ContentCachingRequestWrapper(request), response);
            }
        });
        // One above highest precedence leaves the very first slot free and still runs ahead of
        // every filter registered with a larger order value.
        registration.setOrder(Ordered.HIGHEST_PRECEDENCE + 1);
        return registration;
    }

    /**
     * 首次启动时在 config.path 下放入初始的 config.json、container.json（ConfigFileData 从此处读入数据库），
     * 内置Tomcat目录（catalina.home）下的 conf/server.xml（配置RA服务器证书时在其中写入HTTPS连接器），
     * 以及 classes/ 下的批量导入Excel模板：RA原是WAR，代码以类路径根目录（PathConstants.BATCH_REGISTER_FILE_PATH，
     * 即 WEB-INF/classes/）为文件目录读取模板，这里以 classes/ 作类路径根目录。由 META-INF/spring.factories 注册
     */
    public static class ConfigPathSeeder implements ApplicationListener<ApplicationEnvironmentPreparedEvent> {

        /**
         * Each pair holds the target path relative to config.path first and the classpath source
         * second; onApplicationEvent copies file[1] to dir/file[0].
         */
        private static final String[][] FILES = {{"config.json", "conf/config.json"}, {"container.json", "conf/container.json"},
                {"tomcat/conf/server.xml", "conf/tomcat/server.xml"}};

        /**
         * These are base names without an extension. Each is copied from the classpath as
         * name.xlsx to config.path/classes/name.xlsx.
         */
        private static final String[] TEMPLATES = {"person_user_batch_register_template", "organ_user_batch_register_template",
                "device_user_batch_register_template", "person_user_batch_register_error_template",
                "organ_user_batch_register_error_template", "device_user_batch_register_error_template"};

        @Override
        public void onApplicationEvent(ApplicationEnvironmentPreparedEvent event) {
            // getRequiredProperty throws IllegalStateException if config.path is unset, so startup
            // stops before anything is copied.
            File dir = new File(event.getEnvironment().getRequiredProperty("config.path"));
            try {
                // copy skips targets that already exist, so edited files survive a restart and
                // only deleted ones are restored.
                for (String[] file : FILES) {
                    copy(file[1], new File(dir, file[0]));
                }
                for (String template : TEMPLATES) {
                    copy(template + ".xlsx", new File(dir, "classes/" + template + ".xlsx"));
                }
                // An IOException from any copy or from the backup file becomes an
                // IllegalStateException, which aborts startup.
                backupConfig(event.getEnvironment());
            } catch (IOException e) {
                throw new IllegalStateException("无法初始化配置目录 " + dir, e);
            }
            URL classes;
            try {
                classes = new File(dir, "classes").getAbsoluteFile().toURI().toURL();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // Only getResource is overridden. The empty name, meaning the classpath root, returns
            // the config.path/classes URL, and every other name goes to the previous context
            // loader.
            Thread.currentThread().setContextClassLoader(new ClassLoader(Thread.currentThread().getContextClassLoader()) {
                @Override
                public URL getResource(String name) {
                    return name.isEmpty() ? classes : super.getResource(name);
                }
            });
        }

        /**
         * 备份配置（011 读写 ${backup.conf.file}）：首次启动时以 ra.backup.path、ra.recover.path 写入备份与恢复目录；
         * 否则 011 会写入固定的 /home/appuser/{backup,recover}/ 目录。备份包含整个 config.path，备份目录不应在其中
         */
        private static void backupConfig(ConfigurableEnvironment env) throws IOException {
            // An existing file is never rewritten, so the backup and recover paths are taken from
            // the environment only on first start.
            File file = new File(env.getRequiredProperty("backup.conf.file"));
            if (file.exists()) {
                return;
            }
            // The file is made absolute first so that a bare file name still has a parent
            // directory to create.
            Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
            // Both paths go through absolute, which turns backslashes into forward slashes, so
            // Windows paths need no backslash escaping inside these JSON strings. The remaining
            // fields are fixed values.
            String json = "{\"backupPath\":\"" + absolute(env.getRequiredProperty("ra.backup.path"))
                    + "\",\"recoverPath\":\"" + absolute(env.getRequiredProperty("ra.recover.path"))
                    + "\",\"isOpenAutoBackup\":0,\"fileRetentionPeriod\":2,\"incBackupPeriod\":1,\"totalBackupPeriod\":1}";
            Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        }

        private static String absolute(String path) {
            // Example: "data/../backup" resolved from working directory C:\ra normalizes to
            // C:\ra\backup, which is returned as "C:/ra/backup".
            return Paths.get(path).toAbsolutePath().normalize().toString().replace('\\', '/');
        }

        private static void copy(String resource, File file) throws IOException {
            // Nothing is read from the classpath when the target exists. A missing resource makes
            // getInputStream throw, and Files.copy here never overwrites.
            if (!file.exists()) {
                Files.createDirectories(file.getParentFile().toPath());
                try (InputStream in = new ClassPathResource(resource).getInputStream()) {
                    Files.copy(in, file.toPath());
                }
            }
        }
    }
}
