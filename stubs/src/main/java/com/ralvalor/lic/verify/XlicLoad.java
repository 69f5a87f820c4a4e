/*
 * Stand-in for the outside licence verifier library (com.ralvalor.lic.verify): loads a licence file.
 * It refuses every licence: the result code is never 0 (success) and no XLicVerify is returned.
 */
package com.ralvalor.lic.verify;

import java.io.File;

public class XlicLoad {

    /** 授权文件不存在 */
    public static final int ERROR_FILE_NOT_FOUND = 1;

    /** 授权文件未通过验证 */
    public static final int ERROR_NOT_ACCEPTED = 2;

    public static XLicPair<Integer, XLicVerify> loadLicFromFile(String path) {
        if (null == path || !new File(path).isFile()) {
            return new XLicPair<>(ERROR_FILE_NOT_FOUND, null);
        }
        return new XLicPair<>(ERROR_NOT_ACCEPTED, null);
    }
}
