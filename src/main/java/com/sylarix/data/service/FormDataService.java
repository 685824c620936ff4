/*
 * Declares form data operations on top of the base service. It covers setting up form data for a
 * user and department, moving it into a flow together with JSON data and a work item id, and
 * saving drafts. It also covers paged queries and draft lists, and working out permissions from a
 * form design together with a business object id or a flow config.
 */
package com.sylarix.data.service;

import com.alibaba.fastjson.JSONObject;
import com.sylarix.core.model.FlowConfig;
import com.sylarix.core.model.FormDesign;
import com.sylarix.core.model.Permission;
import com.sylarix.core.service.IBaseService;
import com.sylarix.data.model.FormData;
import com.sylarix.data.model.FormValue;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface FormDataService  extends IBaseService<FormData>{

	FormData initFormData(String formId, String userId, String deptId);

	FormData toflowFormData(FormData formData, FormDesign formDesign, String userId, String deptId, JSONObject data, String workitemId);

	/**
	 * Returns a raw Page, so callers get no element type from this signature.
	 */
	Page query(Pageable page, String speedSearch, String formDesignId, String userId);

	List<Permission> allReadOnlyPermissions(FormDesign formDesign, String boId);

	Page queryDraftList(Pageable pageable, String searchId, String userId, String criteriaItems);

	FormValue findById(String id);

	void draftFormData(FormData formData, FormDesign formDesign);

	List<Permission> getPermissions(FormDesign formDesign, FlowConfig findByBoId);

}
