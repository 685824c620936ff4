/*
 * Stores configuration records keyed by type through CommonConfigDao. save acts as an upsert on
 * the type, and both lookups return an empty CommonConfig rather than null when nothing is stored.
 */
package com.sylarix.core.service.impl;

import cn.hutool.core.collection.CollUtil;

import com.sylarix.core.dao.CommonConfigDao;
import com.sylarix.core.model.CommonConfig;
import com.sylarix.core.service.CommonConfigService;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CommonConfigServiceImpl implements CommonConfigService {
	@Autowired
	private CommonConfigDao  commonConfigDao;
	
	@Override
	public CommonConfig save(CommonConfig commonConfig) {
		// getByType never returns null, so the id is always taken from its result. When a config
		// of this type is stored, its id makes this save overwrite that row.
		CommonConfig existCommonConfig = getByType(commonConfig.getType());
		if (existCommonConfig != null) {
			//update
			commonConfig.setId(existCommonConfig.getId());
		}
		return commonConfigDao.save(commonConfig);
	}
	
	@Override
	public Optional<CommonConfig> find(String id) {
		return commonConfigDao.findById(id);
	}
	
	@Override
	public void delete(String id) {
		commonConfigDao.deleteById(id);
	}
	
	@Override
	public Iterable<CommonConfig> findAll() {
		return commonConfigDao.findAll();
	}
	
	@Override
	public CommonConfig getOnlyOne() {
		CommonConfig resultCommonConfig = new CommonConfig();
		Iterable<CommonConfig> commonConfigIterable = commonConfigDao.findAll();
		List<CommonConfig> commonConfigs = new ArrayList<>();
		if (commonConfigIterable != null) {
			commonConfigIterable.forEach(a -> {
				commonConfigs.add(a);
			});
		}
		if (CollUtil.isNotEmpty(commonConfigs)) {
			resultCommonConfig = commonConfigs.get(0);
		}
		return resultCommonConfig;
	}

	@Override
	public CommonConfig getByType(String type) {
		// Starts from an empty CommonConfig, so an unknown type yields an object with unset
		// fields, never null.
		CommonConfig resultCommonConfig = new CommonConfig();
		CommonConfig commonConfigDb = commonConfigDao.getByType(type);
		if (commonConfigDb != null) {
			resultCommonConfig = commonConfigDb;
		}
		return resultCommonConfig;
	}
}
