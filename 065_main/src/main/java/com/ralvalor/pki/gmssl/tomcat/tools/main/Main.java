package com.ralvalor.pki.gmssl.tomcat.tools.main;

/**
 * 为 Tomcat 增加国密 https 端口：java -jar 065_main-1.0.0.jar &lt;配置文件.json&gt;
 */
public class Main {

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.out.println("usage: java -jar 065_main-1.0.0.jar <config.json>");
            return;
        }
        ResolveCertUtils.addHttpsPort(args[0]);
    }
}
