package com.sylarix.core.service;

/**
 * @Description 流水号实际值表服务
 * @ClassName SequenceValueService
 */
public interface SequenceValueService {

}
