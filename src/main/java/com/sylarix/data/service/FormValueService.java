/*
 * Declares saving or updating form values, one method together with flow ideas and one against a
 * form design.
 */
package com.sylarix.data.service;

import com.sylarix.core.model.FormDesign;
import com.sylarix.core.service.IBaseService;
import com.sylarix.data.ao.SaveFormDataAO;
import com.sylarix.data.model.FormValue;

public interface FormValueService extends IBaseService<FormValue>{

	void saveOrUpdateDataAndFlowIdea(SaveFormDataAO data);

	void saveOrUpdateFormData(FormValue formValue, FormDesign formDesign);

}
