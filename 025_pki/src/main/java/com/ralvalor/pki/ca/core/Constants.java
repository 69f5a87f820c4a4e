/*
 * Gathers the CA core's shared numeric codes, file names, algorithm names and
 * certificate-extension lists, along with mutable static state that other classes read and write.
 * Spring creates this class as a bean and calls the `config.path` setter, which fills the four
 * static path fields; until then those fields are null. A static initializer fills the extension
 * lists once, when the class loads. The caches (`CA_INFO`, `ENC_PRIVATE_MAP`, `CMP_REQ_INFO`) and
 * settings such as `CRYPT_DEVICE_TYPE`, `ADMIN_CA_ID` and `PKI_ISSUE_SDK` are static, so every
 * user of the class sees the same instance.
 */
package com.ralvalor.pki.ca.core;

import com.ralvalor.pki.ldap.sdk.ca.LDAPCASDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * The bean annotation is what gets `setCaRootPrivatePath` called. If the class is used only
 * through its static members and Spring never creates the bean, the path fields stay null.
 */
@Component
public class Constants {
	
	//初始化项
    public final static int CA_INIT_STEP_INIT_LICENSE  = 0;
    /**
     * The steps run from 0 for the license through 8 for the server reboot, with no gaps.
     * Inserting a step means shifting every code after it.
     */
    public final static int CA_INIT_STEP_HSM_CONFIG  = 1;
    public final static int CA_INIT_STEP_BASIC_CONFIG = 2;           //初始化基本信息
    public final static int CA_INIT_STEP_ADMIN_ROOT_CERT = 3;        //未使用USEKEY激活单个管理员根证书，使用USEKEY是保存USEKEY信息
    public final static int CA_INIT_STEP_CA_SERVER_CERT = 4;            //业务、管理系统服务器证书
    public final static int CA_INIT_STEP_SAFE_SECRET_KEY = 5;         //密钥备份保护密码
    public final static int CA_INIT_STEP_ADMIN_ISSUE = 6;            //第一个管理确认
    public final static int CA_INIT_STEP_OTHER_ADMIN_ISSUE = 7;           //其他管理员确认
    public final static int CA_INIT_STEP_REBOOT_SERVER = 8;          //服务器重启

    /**
     * Neither init status uses 0, so an uninitialised int field of value 0 matches neither
     * `CA_INIT_OK` nor `CA_INIT_NO_OK`.
     */
    public final static int CA_INIT_OK = 1;   //CA系统已经初始化
    public final static int CA_INIT_NO_OK = 2;     //CA系统没有初始化
    /**
     * The codes 0, 1 and 2 for no device, the XDJA device and the SWXA device repeat as the
     * Integer constants `CRYPT_DEVICE_BC`, `CRYPT_DEVICE_XDJA_HSM` and `CRYPT_DEVICE_SWXA_HSM`
     * below. A value from either set carries the same meaning.
     */
    public final static int NO_USE_HSM = 0;   //不使用加密设备
    public final static int USE_XDJA_HSM = 1;   //使用信大加密设备
    public final static int USE_SWXA_HSM = 2;   //使用长安加密设备
	public final static String ADMIN_CA_NAME = "管理CA";	//管理CA名称

    /**
     * 使用密码设备类型
     */
    public static Integer CRYPT_DEVICE_TYPE;
    /**
     * bc加密设备
     */
    public final static Integer CRYPT_DEVICE_BC = 0;
    /**
     * 信大加密设备
     */
    public final static Integer CRYPT_DEVICE_XDJA_HSM = 1;
    /**
     * shwa加密设备
     */
    public final static Integer CRYPT_DEVICE_SWXA_HSM = 2;
    /**
	 * 签名算法枚举 SM3withSM2
	 */
	public final static String SIGN_ALG_NAME_SM3_WHIT_SM2 = "SM3withSM2";
	/**
	 * 签名算法枚举 SHA-1withRSA 与SHA1withRSA 一样
	 */
	public final static String SIGN_ALG_NAME_SHA1_WHIT_RSA = "SHA-1withRSA";
	/**
	 * The second spelling gets its own constant, so code that accepts this algorithm has to test
	 * both strings; `equals` on one of them will not match the other.
	 */
	public final static String SIGN_ALG_NAME_SHA1_WHIT_RSA_2 = "SHA1withRSA";
	/**
	 * 签名算法枚举 SHA256withRSA
	 */
	public final static String SIGN_ALG_NAME_SHA256_WHIT_RSA = "SHA256withRSA";
	/**
	 * 签名算法枚举 SHA256withECDSA
	 */
	public final static String SIGN_ALG_NAME_SHA256_WHIT_ECDSA = "SHA256withECDSA";

	/**
	 * 摘要算法名枚举 SM3
	 */
	public final static String DIGEST_ALG_NAME_SM3 = "SM3";
	/**
	 * 摘要算法名枚举 SHA1
	 */
	public final static String DIGEST_ALG_NAME_SHA1 = "SHA1";
	/**
	 * 摘要算法名枚举 SHA256
	 */
	public final static String DIGEST_ALG_NAME_SHA256 = "SHA256";
	/**
	 * ECC 算法标识位
	 */
	public static Integer SIGN_ALG_FORMAT_FLAG = 1;
	/**
	 * KMdn
	 */
	public static String KM_NOT_SUPPORT_DN = "";


	/**
	 * 用户表或者模板表的冻结状态
	 */
	public final static int FROZEN_NUM = 0;
	
	/**
	 * 证书算法： RSA
	 */
    public final static Integer RSA_ALG = 1;
    /**
	 * 证书算法： SM2
	 */
    public final static Integer SM2_ALG = 2;
    /**
	 * 证书算法： NIST
	 */
    public final static Integer NIST_ALG = 3;


	/**
	 * ca证书、系统证书保存的目录，为config中的cer目录	
	 */
	public static String CA_CERT_PRIVATE_PATH;
	/**
	 * CA根证书私钥等文件保存的目录，与CA_CERT_PRIVATE_PATH相同
	 */
	public static String CA_ROOT_PRIVATE_PATH;
	/**
	 * 系统基础密钥算法（同AlgTypeEnum）
	 */
	public static Integer BASE_ALG_TYPE;
	/**
	 * 根证书、用户与管理员签名、加密证书(prp12格式)
	 */
	public final static String CA_CERT_PRIVATE_FILE_NAME_JKS = "private.jks";
	/**
	 * 根证书、用户与管理员签名证书(key格式)
	 */
	public final static String CA_CERT_PRIVATE_FILE_NAME_KEY = "private.key";
	/**
	 * 根证书、系统服务器证书密钥备份保护字符串(key格式)
	 */
	public final static String SAFE_SECRET_STRING  = "XDJA-PKI";
	/**
	 * ca根证书别名	
	 */
	public final static String CA_ROOT_CERT_ALIAS ="root_cert";
	/**
	 * ca系统服务器证书的签名证书别名	
	 */
	public final static String CA_SERVER_SIGN_CERT_ALIAS ="server_sign";
	/**
	 * ca系统服务器证书的加密证书别名
	 */
	public final static String CA_SERVER_ENC_CERT_ALIAS ="server_enc";
	
	/**
	 * 临时证书公私钥（必须为.key，USEKEY中用了os方法)，用于生成用户证书请求	
	 */
	public final static String CA_CERT_TMP_PRIVATE_FILE_NAME = "tmpPrivate.key";

	/**
	 * ca系统服务器证书的签名证书P12文件名	
	 */
	public final static String CA_SERVER_SIGN_PRIVATE_FILE_NAME_JKS = "caServerSignCert.jks";
	/**
	 * ca系统服务器证书的加密证书P12文件名	
	 */
	public final static String CA_SERVER_ENC_PRIVATE_FILE_NAME_JKS = "caServerEncCert.jks";

	/**
	 * ca系统服务器证书的签名证书要求为.key，与证书请求必须基于同一密钥对
	 */
	public final static String CA_SERVER_SIGN_PRIVATE_FILE_NAME_KEY = "caServerSignCert.key";
	/**
	 * ca系统服务器证书的加密证书导入加密设备名与服务器签名密钥一致，只是ca内容+后缀上有区分，redis中存名字
	 */
	public final static String CA_SERVER_ENC_PRIVATE_FILE_NAME_KEY = "caServerENCCert.key";
	/**
	 * 服务器证书压缩文件名	
	 */
	public final static String CA_SUB_SYSTEM_CERT_ZIP_NAME = "ServerCert_";
	/**
	 * p10的文件夹名称
	 */
	public final static String P10_DIRECTORY = "p10/";
	/**
	 * crl的文件夹名称
	 */
	public final static String CRL_DIRECTORY = "crl/";
	/**
	 * 客户端公私钥文件名称
	 */
	public final static String P10_FILE_NAME = "CertReq_";
	/**
	 * 导出选中的管理员的p10。文件名称前缀
	 */
	public final static String SUB_CA_P10_FILE_NAME = "SubCa";
	/**
	 * 导出选中的管理员的私钥。文件名字
	 */
	public final static String SUB_CA_KEY_FILE_NAME = "tempKey.dat";

	/**
	 * subUserCa或者管理端的加密证书的p10的文件名称,用户端所用
	 */
	public final static String KM_P10_FILE_NAME = "KMCertReq_";
	/**
	 * swxa的配置文件地址
	 */
	public final static String SWXA_SM2_INI = "swxa/SSL_Config.ini";
	/**
	 *  swxa的互认证书目录配置
	 */
	public final static String SWXA_COMM_CERT_DIRECTORY = "swxa/certs/ck/";

	/**
	 * 当前是否有信大密码设备在证书激活的时候，敏威和信大的配置目录不一样
	 */
	public static String XDJA_CONF_CERT_DIRECTORY;

	/**
	 * Spring reads the `config.path` property and injects it through this instance setter, which
	 * writes only static fields. For `config.path` "/opt/pki/", the setter sets
	 * `XDJA_CONF_CERT_DIRECTORY` to "/opt/pki/km/" and `TEMPORARY_LOCAL_CAPWD_PATH` to
	 * "/opt/pki/temporary/caPwd.PWD".
	 */
	@Value("${config.path}")
	public  void setCaRootPrivatePath(String caRootPrivatePath) {
		// The setter joins plain strings with no separator, so the configured path must end with a
		// separator. Without it, "/opt/pki" would give "/opt/pkikm/".
		CA_CERT_PRIVATE_PATH = caRootPrivatePath;
		CA_ROOT_PRIVATE_PATH = caRootPrivatePath;
		// This is derived from `CA_CERT_PRIVATE_PATH` after that field is assigned on the line
		// above. Moving it before that assignment would concatenate onto the previous value, which
		// is null on the first call and yields "nullkm/".
		XDJA_CONF_CERT_DIRECTORY = CA_CERT_PRIVATE_PATH + "km/";
		// The field is declared further down the class. That is legal here because the assignment
		// runs inside a method, not in a field initializer.
		TEMPORARY_LOCAL_CAPWD_PATH = CA_CERT_PRIVATE_PATH+"temporary/caPwd.PWD";
	}

	/**
	 * 当前是否有信大密码设备在证书激活的时候，敏威和信大的配置不一样
	 */
	public static boolean IS_KM = true;
	/**
	 * A mutable static flag that starts as false. Nothing in this class writes it, so any change
	 * comes from code that sets it directly.
	 */
	public static boolean KM_IS_UPDATE = false;
	/**
	 * 长安互认证文件名
	 */
	public final static String SWXA_COMM_CERT = "swxaComm.cer";
	/**
	 * 长安证书文件名
	 */
	public final static String SWXA_ROOT_CERT = "swxaCa.cer";
	/**
	 * 临时本地文件记录CAPWD，方便KM下载证书时用
	 */
	public static String TEMPORARY_LOCAL_CAPWD_PATH;

    /**
     * 根证书、子证书或者管理员证书是否存在 0 是未存在
     */
    public final static int NO_GEN_CERT_STATUS = 0;
    /**
     * 根证书、子证书或者管理员证书是否存在 1 是已经存在，且正常
     */
    public final static int CERT_STATUS_NORMAL = 1;

    /**
     * 根证书、子证书或者管理员证书是否存在 2 是已经存在，且是冻结状态
     */
    public final static int CERT_STATUS_REOZEN = 2;
    
    /**
     * 根证书、子证书或者管理员证书是否存在 3 是已经存在，且是吊销状态
     */
    public final static int CERT_STATUS_REVOKE = 3;
    
    /**
     * 根证书、子证书或者管理员证书是否存在 4 是已经存在，且是过期状态
     */
    public final static int CERT_STATUS_EXPIRE = 4;
    
    //CA信息缓存
    public final static CaInfoMap CA_INFO = new CaInfoMap();
    //CA加密私钥缓存
    public final static Map<String, Object> ENC_PRIVATE_MAP = new HashMap<>();
    //管理CA的id
    public static Long ADMIN_CA_ID = null;

    /**
     * Unlike `ENC_PRIVATE_MAP`, which is a plain `HashMap`, this cache is a `ConcurrentHashMap`.
     * It also lacks `final`, so the field itself can be replaced with a new map.
     */
    public static ConcurrentHashMap<String, Object> CMP_REQ_INFO = new ConcurrentHashMap<>();
    //签名证书的key类型
    public final static Integer SIGN_CERT = 1;
    //加密证书的key类型
    public final static Integer ENC_CERT = 2;

    //证书是否已经下载,默认是没有下载.1  没下载   2已下载
    public final static Integer ISSUE_CERT_NO_ACK = 1;
    /**
     * These are boxed Integers. Comparing them with `==` to another Integer gives the right answer
     * only because `Integer.valueOf` caches values from -128 to 127, which covers 1 and 2.
     * `equals` does not depend on that cache.
     */
    public final static Integer ISSUE_CERT_OK_ACK = 2;

    //CA模板的状态1未生效、2已生效、3已停用
    public final static int CA_TEMPLATE_STATUS_NOTNORMAL = 1;
    /**
     * CA template statuses follow the sequence 1 (not in effect), 2 (in effect) and 3 (stopped).
     * The code for 3, `CA_TEMPLATE_STATUS_STOP`, is declared a few lines further down.
     */
    public final static int CA_TEMPLATE_STATUS_NORMAL = 2;

    //RA模板的状态1、已激活、2、删除
    public final static int RA_TEMPLATE_STATUS_NORMAL = 1;
    /**
     * RA template codes reuse 1 and 2 with different meanings from the CA template codes. A bare
     * value therefore says nothing until you know which kind of template it belongs to.
     */
    public final static int RA_TEMPLATE_STATUS_DELETE = 2;


    //CA模板已停用
    public final static int CA_TEMPLATE_STATUS_STOP = 3;

    //证书类型
    public final static int CERT_TYPE_CA = 0;
    /**
     * Certificate types run from 0 for a CA certificate through 1 single, 2 sign and 3 enc.
     */
    public final static int CERT_TYPE_SINGLE = 1;
    public final static int CERT_TYPE_SIGN = 2;
    public final static int CERT_TYPE_ENC = 3;


    /**
     * These match the `SIGN_CERT` and `ENC_CERT` key-type values (1 and 2), though they are
     * declared separately as int rather than Integer.
     */
    public final static int MANAGE_CERT_TYPE_SIGN = 1;
    public final static int MANAGE_CERT_TYPE_ENC = 2;

    //证书不存在
    public final static int CERT_NOT_EXIST = 1;
    /**
     * Missing certificate, missing certificate data and bad detail format are 1, 2 and 3. These
     * overlap `TEMPLATEID_NOT_EXIST` and `TEMPLATE_STOPED_CANNOT_CANCEL`, so an error code is only
     * unique within its own group.
     */
    public final static int CERTDATA_NOT_EXIST = 2;
    public final static int CERTDETAIL_FORMATE_ERROR = 3;





    //模板ID不存在
    public final static int TEMPLATEID_NOT_EXIST = 1;

    //模板停用,不能取消申请
    public final static int TEMPLATE_STOPED_CANNOT_CANCEL = 2;

    //证书扩展字段名称是否已经存在,和选择的证书算法相关
    public final static int CERT_EXTENSION_ISINPUT = 1;

    /**
     * Applicant type is 1 for an ordinary user and 2 for an administrator; the numeric suffix in
     * each name repeats its value.
     */
    public final static int APPLY_USER_TYPE_NORMAL_USER_1 = 1;
    public final static int APPLY_USER_TYPE_ADMIN_2 = 2;

    //生成证书响应的类型
    public final static int GEN_CERT_RESPONSE_SIGN_CERT_1 = 1;
    /**
     * The response kinds are numbered 1 to 4. Only kind 2 carries an encryption private key along
     * with the certificate.
     */
    public final static int GEN_CERT_RESPONSE_ENC_CERT_AND_ENC_PRI_KEY_2 = 2;
    public final static int GEN_CERT_RESPONSE_ENC_CERT_3 = 3;
    public final static int GEN_CERT_RESPONSE_ENC_ENC_CERT_4 = 4;
    
    //管理员证书类型
    public final static int RA_ADMIN_CERT_TYPE_BUSINESS = 1;    //业务管理员
    public final static int RA_ADMIN_CERT_TYPE_AUDIT = 2;  //审计管理员
    public final static int RA_ADMIN_CERT_TYPE_SERVER = 3;  //安全管理员
    public final static int RA_ADMIN_CERT_TYPE_OPERATER = 4;  //日志管理员
    
    //证书类型
    public final static int MANAGER_CERT_TYPE = 1;    //管理员证书
    /**
     * `SUB_CA_CERT_REVOKE` reuses 3, the value of `CROSS_CERT_TYPE`. A 3 read from a type field
     * and a 3 read from a revocation status field mean different things.
     */
    public final static int SUB_CA_TYPE = 2;  //子CA证书
    public final static int CROSS_CERT_TYPE = 3;  //交叉证书
    public final static int USER_CERT_TYPE = 4;        //普通用户证书
    public final static int USER_RECOVERY_CERT_TYPE = 5;  //普通用户恢复证书
    public final static int SUB_CA_CERT_REVOKE = 3;    //子CA证书已经吊销
    
    
    /**
     * 各类模板所包含的扩展
     */
    public static final List<String> USER_TEMPLATE_EXTENSIONS = new ArrayList<String>();
    /**
     * Like the user list, these lists are final references to mutable `ArrayList`s. Any holder can
     * add or remove entries, and the change is seen everywhere.
     */
    public static final List<String> CA_TEMPLATE_EXTENSIONS = new ArrayList<String>();
    public static final List<String> CROSS_TEMPLATE_EXTENSIONS = new ArrayList<String>();
    public static final List<String> CRL_TEMPLATE_EXTENSIONS = new ArrayList<String>();
    
    
    
    static{
    	//用户模板
	    USER_TEMPLATE_EXTENSIONS.add("2.5.29.35");
	    // The lists are filled in insertion order when the class loads. The user list holds
	    // eighteen OIDs, five of them under 1.2.156.10260.4.1, which only this list contains.
	    USER_TEMPLATE_EXTENSIONS.add("2.5.29.14");
	    USER_TEMPLATE_EXTENSIONS.add("2.5.29.15");
	    USER_TEMPLATE_EXTENSIONS.add("2.5.29.37");
	    USER_TEMPLATE_EXTENSIONS.add("2.5.29.16");
	    USER_TEMPLATE_EXTENSIONS.add("2.5.29.32");
	    USER_TEMPLATE_EXTENSIONS.add("2.5.29.17");
	    USER_TEMPLATE_EXTENSIONS.add("2.5.29.18");
	    USER_TEMPLATE_EXTENSIONS.add("2.5.29.9");
	    USER_TEMPLATE_EXTENSIONS.add("2.5.29.31");
	    USER_TEMPLATE_EXTENSIONS.add("2.5.29.46");
	    USER_TEMPLATE_EXTENSIONS.add("1.2.156.10260.4.1.1");
	    USER_TEMPLATE_EXTENSIONS.add("1.2.156.10260.4.1.2");
	    USER_TEMPLATE_EXTENSIONS.add("1.2.156.10260.4.1.3");
	    USER_TEMPLATE_EXTENSIONS.add("1.2.156.10260.4.1.4");
	    USER_TEMPLATE_EXTENSIONS.add("1.2.156.10260.4.1.5");
	    USER_TEMPLATE_EXTENSIONS.add("1.3.6.1.5.5.7.1.1");
	    USER_TEMPLATE_EXTENSIONS.add("1.3.6.1.5.5.7.1.11");

	    //ca模板
	    CA_TEMPLATE_EXTENSIONS.add("2.5.29.35");
	    CA_TEMPLATE_EXTENSIONS.add("2.5.29.14");
	    CA_TEMPLATE_EXTENSIONS.add("2.5.29.15");
	    CA_TEMPLATE_EXTENSIONS.add("2.5.29.37");
	    CA_TEMPLATE_EXTENSIONS.add("2.5.29.16");
	    CA_TEMPLATE_EXTENSIONS.add("2.5.29.32");
	    CA_TEMPLATE_EXTENSIONS.add("2.5.29.17");
	    CA_TEMPLATE_EXTENSIONS.add("2.5.29.18");
	    CA_TEMPLATE_EXTENSIONS.add("2.5.29.9");
	    CA_TEMPLATE_EXTENSIONS.add("2.5.29.19");
	    CA_TEMPLATE_EXTENSIONS.add("2.5.29.30");
	    CA_TEMPLATE_EXTENSIONS.add("2.5.29.36");
	    CA_TEMPLATE_EXTENSIONS.add("2.5.29.31");
	    CA_TEMPLATE_EXTENSIONS.add("2.5.29.54");
	    CA_TEMPLATE_EXTENSIONS.add("1.3.6.1.5.5.7.1.1");
	    CA_TEMPLATE_EXTENSIONS.add("1.3.6.1.5.5.7.1.11");
	    //交叉证书模板
	    CROSS_TEMPLATE_EXTENSIONS.add("2.5.29.35");
	    CROSS_TEMPLATE_EXTENSIONS.add("2.5.29.14");
	    CROSS_TEMPLATE_EXTENSIONS.add("2.5.29.15");
	    CROSS_TEMPLATE_EXTENSIONS.add("2.5.29.37");
	    CROSS_TEMPLATE_EXTENSIONS.add("2.5.29.16");
	    CROSS_TEMPLATE_EXTENSIONS.add("2.5.29.32");
	    CROSS_TEMPLATE_EXTENSIONS.add("2.5.29.33");
	    CROSS_TEMPLATE_EXTENSIONS.add("2.5.29.17");
	    CROSS_TEMPLATE_EXTENSIONS.add("2.5.29.18");
	    CROSS_TEMPLATE_EXTENSIONS.add("2.5.29.9");
	    CROSS_TEMPLATE_EXTENSIONS.add("2.5.29.31");
	    CROSS_TEMPLATE_EXTENSIONS.add("1.3.6.1.5.5.7.1.1");
	    CROSS_TEMPLATE_EXTENSIONS.add("1.3.6.1.5.5.7.1.11");
	    
	    //CRL模板
	    CRL_TEMPLATE_EXTENSIONS.add("2.5.29.18");
	    CRL_TEMPLATE_EXTENSIONS.add("2.5.29.20");
	    CRL_TEMPLATE_EXTENSIONS.add("2.5.29.27");
	    CRL_TEMPLATE_EXTENSIONS.add("2.5.29.28");
	    CRL_TEMPLATE_EXTENSIONS.add("2.5.29.35");
	    CRL_TEMPLATE_EXTENSIONS.add("2.5.29.46");
    }
    
    
    
  //RA模板的类别，1用户模板、2管理员模板
    public final static Integer RA_USER_CERT_TYPE = 1;
    /**
     * RA template category is 1 for user and 2 for administrator, Integer-boxed like the other
     * small cached values.
     */
    public final static Integer RA_MANAGER_CERT_TYPE = 2;
    
    //初始化是否完成。true表示完成了，false表示没有完成
    public final static boolean CA_INIT_FINISH = true;
    /**
     * These boolean constants spell out init completion as true or false.
     */
    public final static boolean CA_INIT_NOT_FINISH = false;
    
    //KM类型
    public final static int KM_TYPE_SANWEI_1 = 1;
    /**
     * KM type is 1 for SANWEI and 2 for XDJA, a different numbering from the HSM codes, where XDJA
     * is 1.
     */
    public final static int KM_TYPE_XDJA_2 = 2;
    
    //证书请求的keyUsage
    public final static int CERT_TYPE_CA_CERT_1 = 1;
    /**
     * These certificate-request codes are numbered separately from the type constants above. For
     * example, a user certificate is 5 here but `USER_CERT_TYPE` is 4.
     */
    public final static int CERT_TYPE_SUB_CA_CER_2 = 2;
    public final static int CERT_TYPE_CROSS_CER_3 = 3;
    public final static int CERT_TYPE_OUT_CROSS_CER_4 = 4;
    public final static int CERT_TYPE_USER_CERT_5 = 5;
    public final static int CERT_TYPE_MANAGER_CERT_6 = 6;
    
    
    //自定义扩展域的状态
    public final static int CUSTOMIZE_EXTENSION_NOT_USED_0 = 0;   //自定义扩展域没有被用过
    /**
     * Status 0 marks a custom extension as never used, 1 as used, and 2 as deleted.
     */
    public final static int CUSTOMIZE_EXTENSION_HAS_USED_1 = 1;   //自定义扩展域已经被使用过
    public final static int CUSTOMIZE_EXTENSION_CANCLE_2 = 2;    //自定义扩展域已经删除
    
    
    /**
     * 自定义扩展域的编码类型
     */
    public final static int EXTENSION_TYPE_PRINTABLE_STRING_1 = 1;    //PrintableString
    /**
     * Encoding types run from 1 to 6. Type 4 stores an integer as IA5 text rather than as an ASN.1
     * INTEGER, as its comment notes.
     */
    public final static int EXTENSION_TYPE_IA5_2 = 2;    //IA5String: 作为文字
    public final static int EXTENSION_TYPE_BOOLEAN_3 = 3;    //boolean
    public final static int EXTENSION_TYPE_INTEGER_STRING_4 = 4;    //Integer: 以DERIa5作为文字
    public final static int EXTENSION_TYPE_UTF8_5 = 5;    //UTF8String
    public final static int EXTENSION_TYPE_USER_DEFINE_6 = 6;    //自定义编码
    
    
    
    //目录服务器的类型
    public final static int DIR_SERVER_TYPE_NULL_0 = 0;    //为空
    /**
     * 0 marks a directory server type that is not set, ahead of the LDAP, HTTP and
     * configuration-file kinds.
     */
    public final static int DIR_SERVER_TYPE_LDAP_1 = 1;    //ldap
    public final static int DIR_SERVER_TYPE_HTTP_2 = 2;    //http方式
    public final static int DIR_SERVER_TYPE_CONFIG_3 = 3;    //配置文件
    
    //CRL模板的状态。0表示未被证书模板或者CRL任务关联，1表示已被其中一个关联
    public final static int CRL_TEMP_STATUS_NOT_RELATE_0 = 0;  //未被证书模板或者CRL任务关联
    /**
     * CRL template status is a flag: 0 until either a certificate template or a CRL task links to
     * it, 1 after.
     */
    public final static int CRL_TEMP_STATUS_RELATED_1 = 1;  //已被其中一个关联
    
    /**
     * 加密密钥来源
     */
    public final static int ENC_KEY_SOURCE_NO = 0;
    /**
     * 0 means no encryption key source, ahead of the hardware-device and local sources.
     */
    public final static int ENC_KEY_SOURCE_XDJA_HSM = 1;
    public final static int ENC_KEY_SOURCE_LOCAL = 2;
    
    
    //CA类型是主CA还是用户CA
    public final static int CA_TYPE_MASTER_1 = 1;  //主Ca
    /**
     * CA type is 1 for the master CA and 2 for a user CA.
     */
    public final static int CA_TYPE_USER_2 = 2;  //用户CA
    
    
    //用户CA签名证书文件名和密钥文件名
    public final static String USER_CA_CERT_TMP_PRIVATE_FILE_NAME = "tmpPrivate.key";
    /**
     * These literals match `CA_CERT_TMP_PRIVATE_FILE_NAME` and `CA_CERT_PRIVATE_FILE_NAME_KEY` but
     * are separate constants, so editing one pair leaves the other unchanged.
     */
    public final static String USER_CA_CERT_PRIVATE_FILE_NAME = "private.key";
    /**
     * Null until some other code assigns it; this class never does. Callers must not read it
     * before that assignment.
     */
    public static LDAPCASDK PKI_ISSUE_SDK;
    /**
     * Declared as a plain Object and starting null; this class never sets it.
     */
    public static Object LICENSE = null;

}
