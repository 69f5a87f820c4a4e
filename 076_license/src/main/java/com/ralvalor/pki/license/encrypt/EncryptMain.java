/*
 * Command-line entry point that either prints usage help or generates a license file. With no
 * arguments it prints the parameter help and returns; when the first argument is getLicense in any
 * letter case and exactly five more arguments follow, it passes them in order to
 * EncryptUtils.generateLicense.
 */
package com.ralvalor.pki.license.encrypt;

import com.ralvalor.pki.license.util.EncryptUtils;

public class EncryptMain {
    public static void main(String[] args) {
        // Also prints the os.name property; the early return keeps the invalid-method message from
        // printing.
        if( args.length == 0 || args[0] == null ) {
            System.out.println("Please insert method Example: getLicense");
            System.out.println("if you use getLicense. please add below params: certNum beginTime endTime deviceSn licensePath");
            System.out.println("certNum： 证书数量，例如：10000");
            System.out.println("beginTime： 有效时间-开始，格式“yyyy-MM-dd”");
            System.out.println("endTime：有效时间-结束，格式“yyyy-MM-dd”");
            System.out.println("deviceSn：获取的设备sn号，多个设备用“,”拼接");
            System.out.println("licensePath：license文件路径，例如：/home/licuser/device.lic");

            System.out.println("example: java -jar license-encrypt.jar getLicense 10000 2021-03-01 2022-03-01 123456,654321 /home/licuser/device.lic");

            String os = System.getProperty("os.name");
            System.out.println("System Property is " + os);

            return;
        }

        boolean isValidMethod = false;
        if( args[0].equalsIgnoreCase("getLicense") ) {
            // Six counts the method name plus the five fields; any other count leaves
            // isValidMethod false, so the invalid-method line follows the usage text.
            if( args.length != 6 ) {
                System.out.println("Please insert right param");
                System.out.println("Example: java -jar license-encrypt.jar getLicense 10000 2021-03-01 2022-03-01 123456,654321 /home/licuser/device.lic");
            } else {
                isValidMethod = true;
                try {
                    EncryptUtils.generateLicense(args[1], args[2], args[3], args[4], args[5]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if( !isValidMethod ) {
            System.out.println("invalid method , please insert right method");
        }
    }
}
