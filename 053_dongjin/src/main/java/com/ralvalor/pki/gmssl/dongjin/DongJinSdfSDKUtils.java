/*
 * Locates the HSM vendor config file, opens a connected HSM API instance from it, and reads device
 * information through a session handle. checkRet is the shared return-code check. getDeviceInfo
 * runs it right after the native call, so a nonzero code becomes an SdfSDKException before any
 * returned field is read.
 */
package com.ralvalor.pki.gmssl.dongjin;

import com.dj.SJJ1805.HsmSJJ1805APIIns;
import com.dj.SJJ1805.HsmSJJ1805Def;
import com.dj.SJJ1805.HsmSJJ1805ErrCode;
import com.dj.SJJ1805.HsmSJJ1805Utils;
import com.sun.jna.Pointer;
import com.ralvalor.pki.gmssl.sdf.SdfSDKException;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DongJinSdfSDKUtils {

    private static Logger logger = LoggerFactory.getLogger(DongJinSdfSDKUtils.class);
    private static final String CONFIG_PATH = File.separator + "conf";
    private static final String HSM_CONFIG_PATH = File.separator + "conf" + File.separator + "hsm";
    private static String CONFIG_INI_NAME = "DJHsmAPI.ini";

    public static String  getConfigPath() {
        String tomcatPath = System.getProperty("catalina.home");
        if (null == tomcatPath || tomcatPath.contains("Temp")) {
            // fallback when not running inside tomcat
            tomcatPath = "/home/appuser/dongjin";
        }
        // The base comes from catalina.home, and a value containing Temp (case-sensitive) counts
        // as missing. The base gets conf/hsm, then conf, then the ini name, so /opt/tomcat on Unix
        // gives /opt/tomcat/conf/hsm/conf/DJHsmAPI.ini.
        return tomcatPath + HSM_CONFIG_PATH + CONFIG_PATH + File.separator + CONFIG_INI_NAME;
    }

    public static HsmSJJ1805APIIns init(String filePath) throws SdfSDKException {
        try {
            HsmSJJ1805APIIns inst = HsmSJJ1805APIIns.getHsmInstance(filePath);

            // getHsmInstance can return an instance that is not connected. That case becomes an
            // exception here, and the log carries the vendor's name for the error code.
            if (false == inst.isconnectedHsm()) {
                logger.error("connect failed, {}", HsmSJJ1805ErrCode.getName(inst.getErrorCode()));
                throw new SdfSDKException("dong HSM hsm connect failed");
            }
            return inst;
        } catch (Exception e) {
            logger.error("dong jin HSM init error", e);
            throw new SdfSDKException(e);
        }
    }

    /**
     * SDF_GetDeviceInfo 获取设备信息 (设备信息)
     * @param inst
     * @param sessionHandle
     * @throws SdfSDKException
     */
    public static String getDeviceInfo(HsmSJJ1805APIIns inst, Pointer sessionHandle) throws SdfSDKException {
        // The native call fills this by-reference struct. Below, its name and serial fields are
        // turned from ASCII bytes into strings, and the other fields are appended as returned.
        // Only the first two asymmetric-ability entries are printed.
        HsmSJJ1805Def.DEVICEINFO.ByReference pstDeviceInfo = new HsmSJJ1805Def.DEVICEINFO.ByReference();
        int iRet = inst.SDF_GetDeviceInfo(sessionHandle, pstDeviceInfo);

        checkRet("SDF_GetDeviceInfo", iRet, sessionHandle.toString());

        return "IssuerName [" + HsmSJJ1805Utils.asciiToString(pstDeviceInfo.getIssuerName()) + "]\n"
                + "DeviceName ["
                + HsmSJJ1805Utils.asciiToString(pstDeviceInfo.getDeviceName()) + "]\n" + "DeviceSerial ["
                + HsmSJJ1805Utils.asciiToString(pstDeviceInfo.getDeviceSerial()) + "]\n" + "DeviceVersion ["
                + pstDeviceInfo.getDerviceVersion() + "]\n" + "StandardVersion ["
                + pstDeviceInfo.getStandardVersion() + "]\n" + "AsymAlgAbility ["
				+ pstDeviceInfo.getAsymAlgAbility()[0] + "]  [" + pstDeviceInfo.getAsymAlgAbility()[1] + "]\n"
                + "SymAlgAbility [" + pstDeviceInfo.getSymAlgAbility() + "]\n" + "HashAlgAbility ["
                + pstDeviceInfo.getHashAlgAbility() + "]\n" + "BufferSize [" + pstDeviceInfo.getBufferSize() + "]\n";
    }

    public static void checkRet(String method, int ret, String ses) throws SdfSDKException {
        // Zero is the only success code. Any other value is logged in decimal and hex (255 appears
        // as ff) with the vendor's name for it, then thrown with the method name.
        if (ret != 0) {
            logger.error("{} error! session = {} ret = {} HEX={}:{}", method, ses, ret, Integer.toHexString(ret), HsmSJJ1805ErrCode.getName(ret));
            throw new SdfSDKException(method, ret);
        }
    }


}
