package com.ralvalor.pki.api.airissue;

import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.vo.airissue.VhsmConfigVO;

/**
 * Configurations are picked by Integer id; getConfig takes no arguments.
 */
public interface VhsmServerConfigService {

  /**
   * 切换VHSM服务器配置
   *
   * @param id VHSM配置id
   * @return
   */
  Result switchConfig(Integer id);

  /**
   * 保存VHSM服务器配置
   *
   * @param vhsmConfigVO 前端VO
   * @return
   */
  Result saveConfig(VhsmConfigVO vhsmConfigVO);

  /**
   * 查看VHSM服务器配置
   *
   * @return
   */
  Result getConfig();
}
