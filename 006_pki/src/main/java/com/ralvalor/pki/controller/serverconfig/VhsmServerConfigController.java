/*
 * Exposes the VHSM server settings under /v1/vhsmServer, where each handler delegates to
 * VhsmServerConfigService and returns its result as the response body. Only saving the
 * configuration checks input at this layer; switching and reading pass straight through.
 */
package com.ralvalor.pki.controller.serverconfig;

import com.ralvalor.pki.api.airissue.VhsmServerConfigService;
import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.enums.ErrorEnum;
import com.ralvalor.pki.vo.airissue.VhsmConfigVO;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class VhsmServerConfigController {

    @Autowired
    private VhsmServerConfigService vhsmServerConfigService;

    /**
     * The switchStatus path segment must convert to an Integer, or Spring rejects the request
     * before this method runs. Any integer value is forwarded without a range check.
     */
    @PostMapping(value = "/v1/vhsmServer/{switchStatus}")
    public Object switchVhsm(@PathVariable(value = "switchStatus") Integer switchStatus) {
        return vhsmServerConfigService.switchConfig(switchStatus);
    }

    @PostMapping(value = "/v1/vhsmServer/config")
    public Object saveConfig(@Valid @RequestBody VhsmConfigVO vhsmConfigVO, BindingResult bindingResult) {
        if (bindingResult.hasErrors()) {
            return Result.failure(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
        }
        return vhsmServerConfigService.saveConfig(vhsmConfigVO);
    }

    @GetMapping(value = "/v1/vhsmServer/config")
    public Object getConfig() {
        return vhsmServerConfigService.getConfig();
    }
}
