package com.sylarix.core.service;

import com.sylarix.core.model.SequenceRecord;

/**
 * @Description 流水号记录服务
 * @ClassName SequenceRecordService
 */
public interface SequenceRecordService {

    /**
     * @description 申请流水号
     * @param uuid 申请流水号类别id
     * @param remark 备注信息（申请人）
     */
    SequenceRecord applyValue(String uuid, String remark);

    /**
     *  更新状态
     */
    void updateStatus(SequenceRecord sequenceRecord);
}
