package com.sylarix.core.service;

/**
 * @Description 流水号状态日志服务类
 * @ClassName SequenceStatusLogService
 */
public interface SequenceStatusLogService {

}
