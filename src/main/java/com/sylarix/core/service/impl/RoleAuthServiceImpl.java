/*
 * Spring service that saves and fetches RoleAuthModel records by app id through RoleAuthDao,
 * implementing the interface directly without a base class.
 */
package com.sylarix.core.service.impl;

import com.sylarix.core.dao.RoleAuthDao;
import com.sylarix.core.model.rescource.RoleAuthModel;
import com.sylarix.core.service.RoleAuthService;

import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RoleAuthServiceImpl implements RoleAuthService {

    private static final Logger log = LoggerFactory.getLogger(RoleAuthServiceImpl.class);

    @Autowired
    private RoleAuthDao roleAuthDao;

    @Override
    public void save(RoleAuthModel roleAuthModel) {
        // Delegates straight to the DAO with no checks on the model.
        roleAuthDao.save(roleAuthModel);
    }

    @Override
    public RoleAuthModel getByAppId(String appId) {
        Optional<RoleAuthModel> roleAuthModelOptional = roleAuthDao.findByAppId(appId);
        if(roleAuthModelOptional.isPresent()) {
            return roleAuthModelOptional.get();
        }
        log.info("未找到角色管理资源");
        // A miss is logged at info level and yields a new, unsaved RoleAuthModel rather than null,
        // so callers get an object with unset fields.
        return new RoleAuthModel();
    }
}
