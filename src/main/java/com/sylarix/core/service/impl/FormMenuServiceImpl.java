/*
 * Stores, looks up and removes form menus in MongoDB. Saves go through FormMenuDao, while lookups
 * and deletes build a Query on MongoTemplate keyed by formDesignId. findUserInfo returns the menus
 * that a user reaches through their own id, their dept, their roles or a role-and-dept pair,
 * optionally limited to one form.
 */
package com.sylarix.core.service.impl;

import cn.hutool.core.util.StrUtil;

import com.sylarix.core.dao.FormMenuDao;
import com.sylarix.core.model.FormMenu;
import com.sylarix.core.service.FormMenuService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

/**
 * 表单菜单服务实现类
 */
@Service
public class FormMenuServiceImpl implements FormMenuService {

    /**
     * Used only for save. Every query and removal here goes through mongoTemplate instead.
     */
    @Autowired
    private FormMenuDao formMenuDao;


    @Autowired
    protected MongoTemplate mongoTemplate;

    @Override
    public FormMenu save(FormMenu formMenu) {
        return formMenuDao.save(formMenu);
    }

    @Override
    public List<FormMenu> findByFormDesignId(String formDesignId) {
        Query query = new Query();
        query.addCriteria(Criteria.where("formDesignId").is(formDesignId));
        // Gives an empty list when no menu has this formDesignId.
        return mongoTemplate.find(query, FormMenu.class);
    }

    @Override
    public List<FormMenu> findUserInfo(String userId, String deptId, List<String> roleList, List<String> allDeptId, String formDesignId) {
        // Criteria added to the same Query are joined with AND, so the formDesignId filter added
        // below narrows the whole OR group rather than becoming one more alternative.
        Query query = new Query();
        // A menu matches on any one of: the user, the dept, a role, or a role-and-dept pair.
        query.addCriteria(new Criteria().orOperator(
                Criteria.where("userIds").in(userId),
                Criteria.where("deptIds").in(deptId),
                Criteria.where("roles").in(roleList),
                Criteria.where("deptRoles").elemMatch(
                        Criteria.where("roleIds").in(roleList)
                                .and("deptIds").in(allDeptId)
                )
        ));
        // An empty formDesignId searches menus across all forms.
        if(StrUtil.isNotEmpty(formDesignId)){
            // The key differs from the OR group's key, so adding this second criterion to the same
            // Query is accepted.
            query.addCriteria(Criteria.where("formDesignId").is(formDesignId));
        }
        return mongoTemplate.find(query, FormMenu.class);
    }

    @Override
    public void deleteByFormDesignId(String formDesignId) {
        Query query = new Query();
        query.addCriteria(Criteria.where("formDesignId").is(formDesignId));
        // Removes every menu of the form, not just the first one found.
        mongoTemplate.remove(query,FormMenu.class);
    }
}
