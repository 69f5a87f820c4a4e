/*
 * Declares management of custom certificate extensions: paged listing, lookup, create, update,
 * status change and delete. It also covers linking extensions to a template and reading or
 * deleting a certificate's extensions. Most methods return Result; the list query returns
 * PageInfo.
 */
package com.ralvalor.pki.ca.certmanager.service.customizeExten;

import com.ralvalor.pki.ca.certmanager.service.customizeExten.bean.CustomizeExtenQueryVO;
import com.ralvalor.pki.ca.certmanager.service.customizeExten.bean.CustomizeExtenVO;
import com.ralvalor.pki.ca.certmanager.service.customizeExten.bean.TemplateCustomizeExtensionVO;
import com.ralvalor.pki.ca.core.common.PageInfo;
import com.ralvalor.pki.ca.core.common.Result;

import java.util.List;

public interface CustomizeExtenService {

    PageInfo getCustomizeExtenList(CustomizeExtenQueryVO queryVO);

    Result getCustomizeExtenInfoById(long customizeExtenId);

    Result saveCustomizeExtenInfo(CustomizeExtenVO customizeExtenVO);

    /**
     * This id is an int while every other extension id here is a long, so callers holding a long
     * id must narrow it.
     */
    Result updateCustomizeExtenInfo(int customizeExtenId, CustomizeExtenVO customizeExtenVO);

    Result updateCustomizeExtenStatusLog(long customizeExtenId, int useStatus);

    Result updateCustomizeExtenStatus(long customizeExtenId, int useStatus);

    Result deleteCustomizeExtenInfo(long customizeExtenId);

    Result getCustomizeExtenStatusByExtenId(long customizeExtenId);

    Result queryCustomizeExten();


    Result saveTempAndCustomizeExten(long tempId, List<TemplateCustomizeExtensionVO> customizeExtenIdStr);

    Result getCertCustomizeExtenInfo(long certId);

    Result deleteCertCustomizeExtenInfo(long certId);
}
