/*
 * Boots the Spring application. It enables annotation-driven transactions, registers MyBatis
 * mapper interfaces from the mapper package, adds the extension package to component scanning, and
 * installs LxtjWebConfig as the web configurer.
 */
package com.velvavia.lxtj;

import com.velvavia.core.EnableVelvaviaWeb;
import com.velvavia.lxtj.config.web.LxtjWebConfig;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.ComponentScans;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@SpringBootApplication
@EnableTransactionManagement
@MapperScan("com.velvavia.lxtj.mapper")
@ComponentScans(value = {
        @ComponentScan(value = "com.velvavia.zhxg.extension")
})
@EnableVelvaviaWeb(webConfigurer = LxtjWebConfig.class)
public class LxtjCoreApplication {

    public static void main(String[] args) {
        SpringApplication.run(LxtjCoreApplication.class, args);
    }

}
