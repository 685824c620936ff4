/*
 * Declares a lookup of a user's saved query criteria for one form design.
 */
package com.sylarix.data.service;

import com.sylarix.core.service.IBaseService;
import com.sylarix.data.model.UserQueryCriteria;

import java.util.List;

public interface UserQueryCriteriaService extends IBaseService<UserQueryCriteria>{

	List<UserQueryCriteria> findByFormDesignIdAndUserId(String formId, String userId);

}
