/*
 * Handles lower-level CA records and their certificates. Creating, updating, paging and fetching
 * sub-CA entries go through SubCaService, while listing certificates, parsing P10 requests and
 * issuing certificates go through SubCaCertService. Create, update and issue wrap the service call
 * in a try/catch that turns any exception into a SERVER_INTERNAL_EXCEPTION failure, whereas the
 * query, fetch and parse endpoints let exceptions propagate to Spring.
 */
package com.ralvalor.pki.controller.subca;

import com.ralvalor.pki.api.subca.SubCaCertService;
import com.ralvalor.pki.api.subca.SubCaService;
import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.enums.ErrorEnum;
import com.ralvalor.pki.vo.subca.SubCaVO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
public class SubCaController {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private SubCaService subCaService;

    @Autowired
    private SubCaCertService subCaCertService;


    /**
     * 增加下级CA
     *
     * @param vo 下级CA
     * @return result
     */
    @PostMapping("/v1/subCa")
    public Object createSubCa(@RequestBody SubCaVO vo) {
        logger.info("收到添加下级CA信息请求，[{}]", vo);
        // Any exception from the service, checked or unchecked, is printed and replaced by a
        // generic failure Result, so the caller never sees the underlying cause.
        try {
            Result result = subCaService.createSubCa(vo);
            logger.info("添加下级CA信息请求处理完成，[{}]", result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return Result.failure(ErrorEnum.SERVER_INTERNAL_EXCEPTION);
        }
    }

    /**
     * 更新下级CA
     *
     * @param vo 下级CA
     * @return result
     */
    @PutMapping("/v1/subCa/{subCaId}")
    public Object modifySubCa(@RequestBody SubCaVO vo, @PathVariable("subCaId") Long subCaId) {
        logger.info("收到更新下级CA信息请求，[{}]", vo);
        try {
            // The id from the path overwrites any id carried in the body, so a PUT to /v1/subCa/7
            // updates record 7 whatever the body says.
            vo.setId(subCaId);
            Result result = subCaService.modifySubCa(vo);
            logger.info("更新下级CA信息请求处理完成，[{}]", result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return Result.failure(ErrorEnum.SERVER_INTERNAL_EXCEPTION);
        }
    }

    /**
     * 查询下级CA
     *
     * @param pageNo   页码
     * @param pageSize 每页数量
     * @param caName   ca名称
     * @return result
     */
    @GetMapping("/v1/subCa")
    public Object queryPage(@RequestParam("pageNo") int pageNo, @RequestParam("pageSize") int pageSize, @RequestParam(value = "name", required = false) String caName) {
        // pageNo and pageSize are required primitives, so a request missing either fails binding
        // before this line. The optional name parameter reaches the service as null when absent,
        // and the service takes the name first, then the page values.
        return subCaService.querySubCa(caName, pageNo, pageSize);
    }

    /**
     * 获取某个下级CA
     *
     * @param subCaId 主键id
     * @return result
     */
    @GetMapping("/v1/subCa/{subCaId}")
    public Object getSubCa(@PathVariable("subCaId") Long subCaId) {
        return subCaService.getSubVO(subCaId);
    }

    /**
     * 显示下级CA的证书列表
     *
     * @param pageNo       页码
     * @param pageSize     分页数量
     * @param caName       ca名称
     * @param serialNumber 证书序列号
     * @param status       证书状态
     * @return result
     */
    @GetMapping("/v1/subCaCert")
    public Object pageSubCaCert(@RequestParam("pageNo") int pageNo,
                                @RequestParam("pageSize") int pageSize,
                                @RequestParam(value = "name", required = false) String caName,
                                @RequestParam(value = "serialNumber", required = false) String serialNumber,
                                @RequestParam(value = "status", required = false) Integer status) {
        // All three filters are optional and arrive as null when omitted. Because status is a
        // boxed Integer, an absent status stays distinct from every numeric value.
        return subCaCertService.listSubCaCert(caName, serialNumber, status, pageNo, pageSize);
    }

    /**
     * 解析P10格式
     *
     * @param p10File p10证书申请书
     * @return result
     */
    @PostMapping("/v1/subCaCert/parseP10")
    public Object parseP10(MultipartFile p10File) {
        // p10File has no binding annotation, so it is filled from the multipart part named p10File
        // and is null when that part is missing. The parse result is logged before it is returned.
        Result result = subCaCertService.resolveP10(p10File);
        logger.info("子CA证书申请书P10解析完成，[{}]", result);
        return result;
    }

    /**
     * 证书签发
     *
     * @param subCaId  主键id
     * @param validity 证书签发年限
     * @param p10File  p10证书申请书
     * @return result
     */
    @PostMapping("/v1/subCaCert")
    public Object issuedCert(@RequestParam("subCaId") Long subCaId, @RequestParam("validity") Integer validity, MultipartFile
            p10File) {
        try {
            logger.debug("收到签发下级CA证书签发请求");
            // subCaId and validity are required request parameters, and binding fails before this
            // line if either is missing or non-numeric. The P10 file binds by its parameter name,
            // as in parseP10.
            Result result = subCaCertService.issuedCert(subCaId, validity, p10File);
            logger.debug("签发下级CA证书请求处理完成result=[{}]", result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return Result.failure(ErrorEnum.SERVER_INTERNAL_EXCEPTION);
        }
    }
}
