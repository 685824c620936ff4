/*
 * Declares storage operations for CommonConfig records keyed by a string id; lookup by id returns
 * an Optional.
 */
package com.sylarix.core.service;

import com.sylarix.core.model.CommonConfig;

import java.util.Optional;

public interface CommonConfigService {

    /**
     * @description 保存或修改
     * */
    CommonConfig save(CommonConfig commonConfig);

    /**
     * @description 查找信
     * */
    Optional<CommonConfig> find(String id);

    /**
     * @description 删除
     * */
    void delete(String id);

    /**
     * @description 查找所有
     * */
    Iterable<CommonConfig> findAll();

    /**
     * 获取平台皮肤，一个系统有且只能有一个平台皮肤
     * @return
     */
    CommonConfig getOnlyOne();

    /**
     * Returns a plain CommonConfig instead of an Optional, so callers must handle a missing type
     * themselves.
     */
    CommonConfig getByType(String type);
}
