package com.sylarix.core.service;

import com.sylarix.resource.vo.SysRecourse;

import java.util.List;

/**
 * @description：表单资源Service
 */
public interface FormResourceService {

    /**
     * @description：获取所有资源
     */
    List<SysRecourse> getAllResource(String token);
}
