/*
 * Command-line entry point that takes one method name and dispatches it. Only "getDeviceSn",
 * matched case-insensitively and with no further arguments, reaches DecryptUtils.getDeviceSn, and
 * its exceptions are printed rather than rethrown.
 */
package com.ralvalor.pki.license.decrypt;

import com.ralvalor.pki.license.util.DecryptUtils;

public class DecryptMain {
    public static void main(String[] args) {
        // With no arguments it prints usage and the os.name property, then returns without
        // reaching the invalid-method message.
        if (args.length == 0 || args[0] == null) {
            System.out.println("Please insert method Example: getDeviceSn");
            System.out.println("if you use getDeviceSn. please do not add params after function getDeviceSn");
            String os = System.getProperty("os.name");
            System.out.println("System Property is " + os);
            return;
        }
        boolean validParam = false;

        if (args[0].equalsIgnoreCase("getDeviceSn")) {
            if (args.length == 1) {
                validParam = true;
                try {
                    DecryptUtils.getDeviceSn();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                System.out.println("Please insert right param");
                System.out.println("Example: java -jar license-decrypt.jar getDeviceSn");
            }
        }

        // validParam stays false for unknown names and also when getDeviceSn has extra arguments,
        // so that case prints both hints.
        if (!validParam) {
            System.out.println("invalid method , please insert right method");
        }
    }

}
