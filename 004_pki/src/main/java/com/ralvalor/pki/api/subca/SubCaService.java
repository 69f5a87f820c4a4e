package com.ralvalor.pki.api.subca;

import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.vo.subca.SubCaVO;

/**
 * Sub-CA client records. The page arguments are primitive ints, so they can never be null.
 */
public interface SubCaService {

    /**
     * 创建子CA客户信息
     * @param subCaVO
     * @return
     */
    Result createSubCa(SubCaVO subCaVO);

    /**
     * Returns a Result wrapping the sub-CA with the given id.
     */
    Result getSubVO(Long id);

    /**
     * 子CA客户端查询
     * @param caName  客户名称
     * @param pageNum
     * @param pageSize
     * @return
     */
    Result querySubCa(String caName, int pageNum, int pageSize);

    /**
     * 修改订户信息
     * @param subCaVO
     * @return
     */
    Result modifySubCa(SubCaVO subCaVO);
}
