/*
 * Holds the shared codes, labels, file names and algorithm names that the RA modules compare
 * against and store, grouped by business area with each group's meaning in its heading comment.
 * Integer codes mean something only inside their own group, because the same number recurs across
 * groups: 3 is a stopped temporary business, a device user type, a revoke request type and a check
 * operation. Several groups pair a Chinese display label with its integer code. The single static
 * initializer fills the admin soft-certificate prefix map when the class is first loaded.
 */
package com.ralvalor.pki.ra.core.constant;

import java.util.HashMap;
import java.util.Map;

public class Constants {

    /**
     * 临时用户联合业务
     */
    public static final int TEMP_STATUS_NOT_RUN_1 = 1; // 业务未开启
    /**
     * Run states go 1 not started, 2 running and 3 stopped. There is no 0 state, so an int left at
     * its default matches none of them.
     */
    public static final int TEMP_STATUS_RUN_2 = 2;     // 业务开启
    public static final int TEMP_STATUS_STOP_3 = 3;    // 业务停止
    /**
     * Bound is 1 and unbound is 2, so neither is zero and an unset int field (Java default 0)
     * matches neither.
     */
    public static final int TEMP_BOUND_STATUS_1 = 1;    // 临时用户绑定状态-已绑定
    public static final int TEMP_UNBOUND_STATUS_2 = 2;  // 临时用户绑定状态-未绑定
    public static final int TEMP_CHECK_STRATEGY_AUTO_1 = 1; // 临时用户免审策略-自动生效
    public static final int TEMP_CHECK_STRATEGY_MANUAL_2 = 2; // 临时用户免审策略-手动生效
    
    /**
     * 证书用户的状态
     */
    public static final int USER_STATUS_1 = -1;//已删除
    /**
     * Normal is 0, which is also Java's default int value, so an unset status field reads as
     * normal. Deleted is -1 and stopped is 1.
     */
    public static final int USER_STATUS_NORMAL_0 = 0;//正常
    public static final int USER_STATUS_STOP_1 = 1;//停用

    /**
     * 下载模板类型：1-用户注册模板，2-错误模板
     */
    public static final int DOWNLOAD_TYPE_1 = 1;
    /**
     * Both download types pick from the name pairs below. Type 1 takes the plain base name for the
     * user type, and type 2 takes its _ERROR variant.
     */
    public static final int DOWNLOAD_TYPE_2 = 2;
    /**
     * 下载模板类型1对应用户类型；1-个人用户，2-法人用户.3-设备用户
     */
    public static final int USER_TYPE_PERSON_1 = 1;
    /**
     * Each user type has a base name for its normal file and an _ERROR name for its error file.
     * Appending EXCEL_SUFFIX to PERSON_1 gives person_user_batch_register_template.xlsx.
     */
    public static final String PERSON_1 ="person_user_batch_register_template";//正常文件
    public static final String PERSON_1_ERROR ="person_user_batch_register_error_template";//异常文件
    /**
     * Organ users are code 2, but their template names are ORGAN_1 and ORGAN_1_ERROR, so the digit
     * in a name is not the user type code.
     */
    public static final int USER_TYPE_ORGAN_2 = 2;
    public static final String ORGAN_1 ="organ_user_batch_register_template";//正常文件
    public static final String ORGAN_1_ERROR ="organ_user_batch_register_error_template";//异常文件
    /**
     * Device users are code 3 and use the DEVICE_1 and DEVICE_1_ERROR names.
     */
    public static final int USER_TYPE_DEVICE_3 = 3;
    public static final String DEVICE_1 = "device_user_batch_register_template";//正常文件
    public static final String DEVICE_1_ERROR = "device_user_batch_register_error_template";//异常文件
    /**
     * Includes the leading dot, unlike EXCEL_TYPE_1 and EXCEL_TYPE_2, which are bare extensions.
     * This one suits building a file name, and those suit comparing an extension.
     */
    public static final String EXCEL_SUFFIX =".xlsx";

    /**
     * EXCEL扩展名
     */
    public static final String EXCEL_TYPE_1 ="xls";
    public static final String EXCEL_TYPE_2 ="xlsx";


    /**
     * 法人证件类型：1-企业工商注册号；2-企业组织机构代码；3-企业税号；4-其他
     */
    public static final String ORGAN_LICENSE_TYPE_1="企业工商注册号";
    /**
     * Each label string is paired with the integer code on the line below it, from 企业工商注册号 ↔ 1
     * through 其他 ↔ 4.
     */
    public static final int LICENSE_TYPE_1 =1;
    public static final String ORGAN_LICENSE_TYPE_2="企业组织机构代码";
    public static final int LICENSE_TYPE_2 =2;
    public static final String ORGAN_LICENSE_TYPE_3="企业税号";
    public static final int LICENSE_TYPE_3 =3;
    public static final String ORGAN_LICENSE_TYPE_4="其他";
    public static final int LICENSE_TYPE_4 =4;
    /**
     * Code 5 has no label string in this class and lies outside the 1–4 range the heading lists.
     */
    public static final int LICENSE_TYPE_5 =5;

    /**
     * 个人用户性别：0- 默认未知；1- 男；2- 女
     */
    public static final String USER_PERSON_SEX_1="男";
    public static final int PERSON_SEX_1 =1;
    public static final String USER_PERSON_SEX_2="女";
    public static final int PERSON_SEX_2 =2;
    /**
     * Code 0 has no label string, matching the heading's default unknown; only 1 and 2 carry
     * labels.
     */
    public static final int PERSON_SEX_0 =0;

    /**
     * 个人证件类型：1- 身份证；2- 军官证；3-护照；4-其他
     */
    public static final String USER_PERSON_LICENSE_TYPE_1="身份证";
    /**
     * Uses the same label-then-code pairing as the organ license types, numbered 1 to 4.
     */
    public static final int PERSON_LICENSE_TYPE_1 =1;
    public static final String USER_PERSON_LICENSE_TYPE_2="军官证";
    public static final int PERSON_LICENSE_TYPE_2 =2;
    public static final String USER_PERSON_LICENSE_TYPE_3="护照";
    public static final int PERSON_LICENSE_TYPE_3 =3;
    public static final String USER_PERSON_LICENSE_TYPE_4="其他";
    public static final int PERSON_LICENSE_TYPE_4 =4;
    /**
     * Like LICENSE_TYPE_5, code 5 has no label and is beyond the heading's 1–4.
     */
    public static final int PERSON_LICENSE_TYPE_5 =5;
    
    /**
     * 解析excel标志
     */
    public static final int ANALYSIS_EXCEL_0 =0;
    public static final int ANALYSIS_EXCEL_1 =1;

    /**
     * excel最大行数
     */
    public static final int EXCEL_SIZE_MAX = 5000;

    /**
     * Raui证书申请页面---证书状态
     */
    public static final int CERT_APPLY_STATUS_NOT_CHECK_1 = 1;//未审核
    /**
     * Review gives 2 on rejection and 3 on approval, the state that waits for issuing.
     */
    public static final int CERT_APPLY_STATUS_CHECK_FAIL_2 = 2;//审核不通过
    public static final int CERT_APPLY_STATUS_NOT_ISSUE_3 = 3;//待签发
    public static final int CERT_APPLY_STATUS_ISSUE_FAIL_4 = 4;//签发失败
    /**
     * From 4 on, each action takes two consecutive codes, failure first and then the result: issue
     * 4/5, revoke 6/7, freeze 8/9, unfreeze 10/11.
     */
    public static final int CERT_APPLY_STATUS_ISSUED_5 = 5;//已签发
    public static final int CERT_APPLY_STATUS_REVOKE_FAIL_6 = 6;//吊销失败
    public static final int CERT_APPLY_STATUS_REVOKED_7 = 7;//吊销
    public static final int CERT_APPLY_STATUS_FREEZE_FAIL_8 = 8;//执行冻结失败
    public static final int CERT_APPLY_STATUS_FREEZE_9 = 9;//冻结
    public static final int CERT_APPLY_STATUS_UNFREEZE_FAIL_10 = 10;//执行解冻失败
    public static final int CERT_APPLY_STATUS_UNFREEZE_11 = 11;//已解冻

    /**
     * 证书申请业务类型
     */
    public static final int CERT_APPLY_TYPE_ISSUE_1 = 1;
    /**
     * Request types run 1–6. The operation codes below number differently (revoke is 3 here but 4
     * there), so values from the two groups are not interchangeable.
     */
    public static final int CERT_APPLY_TYPE_UPDATE_2 = 2;
    public static final int CERT_APPLY_TYPE_REVOKE_3 = 3;
    public static final int CERT_APPLY_TYPE_RECOVERY_4 = 4;
    public static final int CERT_APPLY_TYPE_FREEZE_5 = 5;
    public static final int CERT_APPLY_TYPE_UNFREEZE_6 = 6;

    /**
     * 证书申请---存储类型
     */
    public static final int PFX_PRIVATE_KEY_STORE_TYPE_1 = 1;
    /**
     * Storage types 1–3 and the P10 issue types 4–5 below form one sequence from 1 to 5 without
     * overlap.
     */
    public static final int JKS_PRIVATE_KEY_STORE_TYPE_2 = 2;
    public static final int JKS_PRIVATE_KEY_STORE_TYPE_3 = 3;

    /**
     * 证书申请---签发证书P10签发类型类型
     */
    public static final int P10_ISSUE_TYPE_P7B_4 = 4;
    public static final int P10_ISSUE_TYPE_BKS_5 = 5;

    /**
     * 证书申请---业务操作
     */
    public static final int OPERATE_TYPE_ENTRY_1 = 1;
    /**
     * Operation codes 1–7 insert a check step at 3. Compared with the request types, this moves
     * revoke, freeze and unfreeze up by one, and issue moves from 1 to 5.
     */
    public static final int OPERATE_TYPE_UPDATE_2 = 2;
    public static final int OPERATE_TYPE_CHECK_3 = 3;
    public static final int OPERATE_TYPE_REVOKE_4 = 4;
    public static final int OPERATE_TYPE_ISSUE_5 = 5;
    public static final int OPERATE_TYPE_FREEZE_6 = 6;
    public static final int OPERATE_TYPE_UNFREEZE_7 = 7;
    
    /** 单密钥证书的证书恢复标志*/
    public static final int CERT_RECOVERY_1 = 1;

    public static final int CERT_TYPE_SINGLE_1 = 1;//单密钥证书
    public static final int CERT_TYPE_SIGN_2 = 2;//双密钥签名证书
    public static final int CERT_TYPE_ENC_3 = 3;//双密钥加密证书
    
    /**
     * 证书状态
     */
    public static final int CERT_STATUS_NO_CONFIRM_0 = 0;//申请暂未确认入库无证书状态
    /**
     * 0 marks an application not yet confirmed into storage, so it has no certificate yet; real
     * certificate states run 1 to 4.
     */
    public static final int CERT_STATUS_NORMAL_1 = 1;//正常
    public static final int CERT_STATUS_EXPIRED_2 = 2;//过期
    public static final int CERT_STATUS_REVOKED_3 = 3;//已经吊销
    public static final int CERT_STATUS_FREEZE_4 = 4; //冻结
    
    /**
     * 批量注册第二种方式的错误标志
     */
    public static final int FORMAT_DEVICE_USER_FAIL = 1;//失败
    /**
     * Failure is 1 and success 0 here. This is the reverse of flags such as UPDATE_CERT_KEY_1 or
     * HSM_CONNECT_SUCCESS, where 1 is the positive case.
     */
    public static final int FORMAT_DEVICE_USER_SUCESS = 0;//成功
    
    /**
     * 证书申请业务订单详情的操作类型
     * 1=申请提交成功 2=申请修改成功 3=人工审核不通过 4=人工审核通过 5=吊销证书失败 6=吊销证书成功 7=签发证书失败 8=签发证书成功 9=执行冻结失败 10执行冻结成功 11执行解冻失败 12执行解冻成功
     */
    public static final int CERT_APPLY_OPERATE_TYPE_SUBMIT_SUCCESS_1 = 1;//申请提交成功
    public static final int CERT_APPLY_OPERATE_TYPE_UPDATE_SUCCESS_2 = 2;//申请修改成功
    /**
     * From 3 on, codes come in failure/success pairs with the odd code as the failure: check 3/4,
     * revoke 5/6, issue 7/8, freeze 9/10, unfreeze 11/12.
     */
    public static final int CERT_APPLY_OPERATE_TYPE_CHECK_FAIL_3 = 3;//人工审核不通过
    public static final int CERT_APPLY_OPERATE_TYPE_CHECK_SUCCESS_4 = 4;//人工审核通过
    /**
     * Revoke comes before issue here (5–8), whereas the application status group puts issue (4/5)
     * before revoke (6/7).
     */
    public static final int CERT_APPLY_OPERATE_TYPE_REVOKE_FAIL_5 = 5;//吊销证书失败
    public static final int CERT_APPLY_OPERATE_TYPE_REVOKE_SUCCESS_6 = 6;//吊销证书成功
    public static final int CERT_APPLY_OPERATE_TYPE_ISSUE_FAIL_7 = 7;//签发证书失败
    public static final int CERT_APPLY_OPERATE_TYPE_ISSUE_SUCCESS_8 = 8;//签发证书成功
    public static final int CERT_APPLY_OPERATE_TYPE_FREEZE_FAIL_9 = 9;//执行冻结失败
    public static final int CERT_APPLY_OPERATE_TYPE_FREEZE_SUCCESS_10 = 10;//执行冻结成功
    public static final int CERT_APPLY_OPERATE_TYPE_UNFREEZE_FAIL_11 = 11;//执行解冻失败
    public static final int CERT_APPLY_OPERATE_TYPE_UNFREEZE_SUCCESS_12 = 12;//执行解冻成功

    public static final int APPLY_USER_TYPE_NORMAL_USER_1 = 1;//个人
    public static final int APPLY_USER_TYPE_ADMIN_2 = 2;//管理员

    public static final int APPLY_CERT_TYPE_BY_UKEY_1 = 1;//通过ukey唯一标识申请证书
    public static final int APPLY_CERT_TYPE_BY_P10_2 = 2;//通过p10申请证书

    /**
     * 是否可以更换密钥标准
     */
    public static final int UPDATE_CERT_KEY_1 = 1;//可更新
    public static final int CANNOT_UPDATE_CERT_KEY_0 = 0;//不可更新

    /**
     * 证书管理--管理员类型
     */
    public static final int ADMIN_TYPE_OTHER_0 = 0;//其它
    /**
     * Administrator types have a single operator value, 3, while the role group below splits
     * operators into input 3, audit 4 and issue 5. ADMIN_TYPE_OPERATOR_3 and
     * ADMIN_ROLE_OPERATOR_INPUT_3 share a value but not a meaning.
     */
    public static final int ADMIN_TYPE_BUSINESS_1 = 1;//业务管理员
    public static final int ADMIN_TYPE_AUDIT_2 = 2;//审核员
    public static final int ADMIN_TYPE_OPERATOR_3 = 3;//操作员

    /**
     * 证书管理--管理员角色
     */
    public static final int ADMIN_ROLE_BUSINESS_1 = 1;//业务管理员
    public static final int ADMIN_ROLE_AUDIT_2 = 2;//审核员
    public static final int ADMIN_ROLE_OPERATOR_INPUT_3 = 3;//操作员--录入员
    public static final int ADMIN_ROLE_OPERATOR_AUDIT_4 = 4;//操作员--复核员
    public static final int ADMIN_ROLE_OPERATOR_ISSUE_5 = 5;//操作员--签发员

    /**
     * 管理员软证书（P12）文件名前缀，按角色（两个角色时为 "角色1_角色2"）取
     */
    public static final Map<String, Object> ADMIN_SOFT_FILE_NAME_PREFIX = new HashMap<String, Object>();
    static {
        // Keys are strings: String.valueOf turns role 1 into "1". A lookup must therefore pass the
        // role as text, because an Integer key never equals a String key and get returns null.
        ADMIN_SOFT_FILE_NAME_PREFIX.put(String.valueOf(ADMIN_ROLE_BUSINESS_1), "businessAdmin");
        ADMIN_SOFT_FILE_NAME_PREFIX.put(String.valueOf(ADMIN_ROLE_AUDIT_2), "auditAdmin");
        ADMIN_SOFT_FILE_NAME_PREFIX.put(String.valueOf(ADMIN_ROLE_OPERATOR_INPUT_3), "inputOperator");
        ADMIN_SOFT_FILE_NAME_PREFIX.put(String.valueOf(ADMIN_ROLE_OPERATOR_AUDIT_4), "auditOperator");
        ADMIN_SOFT_FILE_NAME_PREFIX.put(String.valueOf(ADMIN_ROLE_OPERATOR_ISSUE_5), "issueOperator");
        // int + "_" + int concatenates to "3_4". Two-role keys exist only for the three operator
        // pairs, each with the lower role first, so "4_3" or any pair that includes role 1 or 2
        // finds no entry.
        ADMIN_SOFT_FILE_NAME_PREFIX.put(ADMIN_ROLE_OPERATOR_INPUT_3 + "_" + ADMIN_ROLE_OPERATOR_AUDIT_4, "inputAuditOperator");
        ADMIN_SOFT_FILE_NAME_PREFIX.put(ADMIN_ROLE_OPERATOR_INPUT_3 + "_" + ADMIN_ROLE_OPERATOR_ISSUE_5, "inputIssueOperator");
        ADMIN_SOFT_FILE_NAME_PREFIX.put(ADMIN_ROLE_OPERATOR_AUDIT_4 + "_" + ADMIN_ROLE_OPERATOR_ISSUE_5, "auditIssueOperator");
    }

    public static final int TEST_CaServerConf_SUCCESS = 200;//所选密钥类型测试成功
    public static final int TEST_CaServerConf_NOTINIT = 400;//未初始化

    public static final int ISINIT_STATUS_TRUE = 1;//已初始化

    public static final int ISINIT_STATUS_FALSE = 0;//未初始化

    public static final int ISREBOOT_TRUE = 1;//重启成功

    public static final int IISREBOOT_FALSE = 0;//重启失败

    /*
      TRUSTFILE_END_WITH常量值
     */
    public static final String TRUSTFILE_END_WITH = "p7b";
    /*
      安装过程-->更新证书类型 常量值
     */
    public static final Boolean INIT_UPDATE_RA_TYPE = true;//初始化更新
    /**
     * Declared as Boolean, not boolean. Autoboxing the literals yields Boolean.TRUE for the
     * initialisation update and Boolean.FALSE for the system update.
     */
    public static final Boolean SYSTEM_UPDATE_RA_TYPE = false;//系统更新
    /*
      证书文件类型 常量值
     */
    public static final String CERT_FORMAT_TYPE = "application/x-pkcs12";
    /**
     * 证书链文件类型
     */
    public static final String CHAIN_FORMAT_TYPE = "application/x-pkcs7-certificates";

    /*
      密码机连接状态 常量值
     */
    public static final int HSM_CONNECT_SUCCESS = 1;//连接成功
    public static final int HSM_CONNECT_FAIL = 0;//连接失败
    /*
       日志记录页面 常量值
     */
    public static final int WELCOME_PAGE = 0;//欢迎界面
    /**
     * Codes 0–7 identify the logged setup pages in this order: welcome, HSM, CA server, RA server,
     * data encryption, business admin, auditor admin, restart.
     */
    public static final int HSM_SERVER_PAGE = 1;//密码机配置
    public static final int CA_SERVER_PAGE = 2;//CA服务器配置
    public static final int RA_SERVER_PAGE = 3;//RA服务器配置
    public static final int DATA_ENCRYPTION = 4;//数据加密保护
    public static final int BUSINESS_ADMIN_PAGE = 5;//构建业务管理员
    public static final int AUDITOR_ADMIN_PAGE = 6;//构建审计管理员
    public static final int SYSTEM_RESTART = 7;//系统重启
    /*
         密码机 常量值
     */
    public static final int HSM_SERVER_0 = 0;//软件渠道
    /**
     * Codes 0–3 choose the cryptographic device backend, with 0 as the software path.
     */
    public static final int HSM_SERVER_XDJA_1 = 1;
    /*
     *   安全厅密码机 常量值
     */
    public static final int HSM_SERVER_SWXA_2 = 2;
    /**
     * 阿里云密码机 常量值
     */
    public static final int HSM_SERVER_ALIYUN_3 = 3;
    /*
     *   P7B文件大小 常量值
     */
    public static final int P7B_CERT_SIZE_MIN = 0;//P7B文件最小值
    /**
     * Upper bound on a P7B file size; P7B_CERT_SIZE_MIN gives 0 as the lower bound.
     */
    public static final int P7B_CERT_SIZE_MAX = 51200;//P7B文件最大值
    /*
     *   公钥类型 常量值
     */
    public static final String KEY_ALG_NAME_SM2 = "SM2";//国密SM2
    public static final String KEY_ALG_NAME_RSA = "RSA";//RSA
    /**
     * NISTP256 and ECC are two names for elliptic-curve keys, so matching elliptic-curve keys by
     * name involves both strings.
     */
    public static final String KEY_ALG_NAME_NIST = "NISTP256";//椭圆曲线
    public static final String KEY_ALG_NAME_NIST_2 = "ECC";//椭圆曲线
    /*
     * 是否含有单密钥证书 常量值
     */
    public static final int SIGN_CERT_IS_RECOVERY_FALSE_0 = 0;//无单密钥证书
    public static final int SIGN_CERT_IS_RECOVERY_TRUE_1 = 1;//有单密钥证书
    /*
     *  签名算法 常量值
     */
    public static final String SIGN_ALG_NAME_SM3_WHIT_SM2 = "SM3withSM2";//签名算法SM3WithSM2
    public static final String SIGN_ALG_NAME_SHA1_WHIT_RSA = "SHA-1withRSA";//RSA签名算法SHA-1WithRSA
    /**
     * SHA-1withRSA and SHA1withRSA are two spellings of SHA-1 with RSA kept as separate constants.
     * A plain string comparison against one does not match the other.
     */
    public static final String SIGN_ALG_NAME_SHA1_WHIT_RSA_2 = "SHA1withRSA";//RSA签名算法SHA1WithRSA
    public static final String SIGN_ALG_NAME_SHA256_WHIT_RSA = "SHA256withRSA";//RSA签名算法SHA256WithRSA
    public static final String SIGN_ALG_NAME_SHA512_WHIT_RSA = "SHA512withRSA";//RSA签名算法SHA512WithRSA
    public static final String SIGN_ALG_NAME_SHA256_WHIT_ECDSA = "SHA256withECDSA";//椭圆曲线签名算法SHA256WithEcc
    public static final String SIGN_ALG_NAME_SHA384_WHIT_ECDSA = "SHA384withECDSA";//椭圆曲线签名算法SHA384WithEcc
    public static final String SIGN_ALG_NAME_SHA512_WHIT_ECDSA = "SHA512withECDSA";//椭圆曲线签名算法SHA512WithEcc
    /*
     * NIST
     */
    public static final int NIST_384 = 384;
    /**
     * Bit sizes 384 and 521 of the NIST P-curves, alongside NISTP256 above.
     */
    public static final int NIST_521 = 521;


    /**
     * 解析sql数据用常量
     */
    public static final String SAFE_SECRET_STRING = "SAFE_SECRET_PLACEHOLDER";
    /**
     * JKS文件密码和JKS的密码解密用密码
     */
    public static final String JKS_FILE_AND_KEY_PWD = "JKS_PASSWORD_PLACEHOLDER";
    /*
     * JKS文件常量值
     */
    public static final String RA_SIGN_PRI_KEY_JKS = "SignPriKey.p12";

    /**
     * Signing and encryption keys are held in separate .p12 files, each read through its own
     * alias: raSignPriKey or raEncPriKey.
     */
    public static final String RA_ENC_PRI_KEY_JKS = "EncPriKey.p12";
    public static final String RA_SIGN_PRI_KEY_ALIAS = "raSignPriKey";
    /**
     * 密钥别名
     */
    public static final String RA_ENC_PRI_KEY_ALIAS = "raEncPriKey";
    /**
     * 报文类型
     * */
    /**tbox报文**/
    public static final int OPENAPI_MSG_TYPE_TBOX_1 = 1;
    /**正常报文**/
    public static final int OPENAPI_MSG_TYPE_NORMAL_2 = 2;
    /**加密模块**/
    public static final int OPENAPI_MSG_TYPT_SECP_3 = 3;

    /**排序方式**/
    /** 正序**/
    public static final String ORDER_ASC = "0";
    /** 倒序**/
    public static final String ORDER_DESC = "1";

    /** 系统标识-RA**/
    public static final String SYSTEM_FLAG_DEFAULT = "RA";
    /** 系统标识-V2X**/
    public static final String SYSTEM_FLAG_V2X = "V2X";
    /** 系统标识-SCEP**/
    public static final String SYSTEM_FLAG_SCEP = "SCEP";
    
    /**
     * 携带用户类型-SCEP
     * */
    public static final String DEVICE_USER_SCEP = "scep";
    
    
    /**v2x密钥密态化错误码：300未获取到本地，签名公钥信息；310未获得抽取因子 */
    public static final String ERROR_CODE_300 = "300";
    /**
     * Kept as strings, so they compare with error codes carried as text, not with int codes such
     * as RA_SEND_OPEN_API_ERROR.
     */
    public static final String ERROR_CODE_310 = "310";

    /**
     * key格式标准格式：
     * 1-0010格式；2-0016格式
     * */
    public static final Integer KEY_FORMAT_0010_1 = 1;
    /**
     * These are boxed Integers, so compare them with equals. With == the comparison is by
     * reference, and it only matches for small values because Integer caches them.
     */
    public static final Integer KEY_FORMAT_0016_2 = 2;
    /**
     * key格式 v2x标准格式：
     * 3-0016格式
     * */
    public static final Integer KEY_FORMAT_0016_NORMAL_3 = 3;

    /**
     * config.json文件名称
     * */
    public static final String CONFIG_JSON_FILE_NAME = "config.json";
    /**
     * 数据没有加密
     * */
    public static final Integer DATA_NOT_ENCRYPTION_0 = 0;
    /**
     * 数据加密
     * */
    public static final Integer DATA_IS_ENCRYPTION_1 = 1;

    /**
     * 数据库加密标识
     * */
    public static final Integer DATA_ENCRYPTION_1 = 1;
    /**
     * A second encryption flag that uses 1 and 2, unlike DATA_NOT_ENCRYPTION_0 and
     * DATA_IS_ENCRYPTION_1, which use 0 and 1. The two groups are not interchangeable.
     */
    public static final Integer DATA_ENCRYPTION_2 = 2;

    /**
     * 摘要算法名称
     * */
    public static final String DIGEST_ALG_NAME_SM3 = "SM3";
    public static final String DIGEST_ALG_NAME_SHA1 = "SHA1";
    public static final String DIGEST_ALG_NAME_SHA256 = "SHA256";

    /**
     * 数据库类型：1-MySQL,2-Kingbase
     * */
    public static int SYSTEM_DATABASE_TYPE = 1 ;

    /**
     * 1-集群，0-非集群
     * */
    public static final String DEPLOYMENT_TYPE_CLUSTER = "1";
    /**
     * The deployment mode is a String, so "1" must be compared with equals, and an int 1 never
     * matches it.
     */
    public static final String DEPLOYMENT_TYPE_STAND = "0";


    /**证书申请携带扩展项业务
     * GeneralName ::= CHOICE {
     *      otherName                       [0]     OtherName,
     *      rfc822Name                      [1]     IA5String,
     *      dNSName                         [2]     IA5String,
     *      x400Address                     [3]     ORAddress,
     *      directoryName                   [4]     Name,
     *      ediPartyName                    [5]     EDIPartyName,
     *      uniformResourceIdentifier       [6]     IA5String,
     *      iPAddress                       [7]     OCTET STRING,
     *      registeredID                    [8]     OBJECT IDENTIFIER}
     * */
    public static final int GENERAL_NAME_TYPE_EMAIL_1 = 1;
    /**
     * Each code equals the GeneralName context tag in the ASN.1 comment above: rfc822Name 1,
     * dNSName 2, directoryName 4, uniformResourceIdentifier 6, iPAddress 7. Tags 0, 3, 5 and 8
     * have no constant.
     */
    public static final int GENERAL_NAME_TYPE_DNS_2 = 2;
    public static final int GENERAL_NAME_TYPE_DN_4 = 4;
    public static final int GENERAL_NAME_TYPE_URI_6 = 6;
    public static final int GENERAL_NAME_TYPE_IP_7 = 7;


}
