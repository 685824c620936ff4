/*
 * Looks up flow ideas through the base DAO's property-matching queries, passing parallel arrays
 * where key[i] is matched against value[i].
 */
package com.sylarix.data.service.impl;

import com.sylarix.core.model.FlowIdea;
import com.sylarix.core.service.impl.BaseServiceImpl;
import com.sylarix.data.dao.FlowIdeaDao;
import com.sylarix.data.service.FlowIdeaService;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class FlowIdeaServiceImpl extends BaseServiceImpl<FlowIdeaDao, FlowIdea> implements FlowIdeaService{

	@Override
	public List<FlowIdea> findByFormValueId(String formValueId) {
		String[] key = new String[2];
		Object[] value = new Object[2];
		key[0] = "formValueId";
		value[0] = formValueId;
		key[1] = "type";
		// The integer 1 filters on the type field, and findByFormValueId returns only ideas of
		// that type, oldest first by createTime.
		value[1] = 1;
		return baseDao.findByProps(key, value, "createTime asc");
	}

	@Override
	public FlowIdea findTempIdeaByWorkItemId(String workItemId, String userId) {
		String[] key = new String[2];
		Object[] value = new Object[2];
		key[0] = "workItemId";
		value[0] = workItemId;
		// Matches the user id on the nested field _id inside the idea's user.
		key[1] = "user._id";
		value[1] = userId;		
		return baseDao.uniqueByProps(key, value);
	}

}
