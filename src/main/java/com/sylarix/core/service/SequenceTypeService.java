package com.sylarix.core.service;

import com.sylarix.core.model.SequenceType;

/**
 * @Description 流水号类别服务
 * @ClassName SequenceTypeService
 */
public interface SequenceTypeService {

    /**
     * @description 保存，更新 Sequence 用来保存增加内容
     * @param sequenceType sequenceType
     */
    void save(SequenceType sequenceType);

}
