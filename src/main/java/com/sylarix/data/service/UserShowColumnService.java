/*
 * Declares a lookup of a user's shown columns for one form design, and redeclares the base
 * saveOrUpdate.
 */
package com.sylarix.data.service;

import com.sylarix.core.service.IBaseService;
import com.sylarix.data.model.UserShowColumn;

import java.util.List;

public interface UserShowColumnService extends IBaseService<UserShowColumn> {

	List<UserShowColumn> findByFormDesignIdAndUserId(String formId, String userId);

	@Override
	void saveOrUpdate(UserShowColumn userShowColumn);

}
