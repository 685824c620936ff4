/*
 * Declares setup and saving of form data outside a workflow, with setup taking the caller's role
 * ids.
 */
package com.sylarix.data.service;

import com.sylarix.data.ao.SaveFormDataAO;
import com.sylarix.data.model.FormData;

import java.util.List;

public interface FormNotWorkflowDataService {

	FormData initFormData(String formId, String userId, String deptId, List<String> roleIds);

	void save(SaveFormDataAO data);
	
}
