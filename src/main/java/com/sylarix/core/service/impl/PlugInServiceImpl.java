/*
 * Passes plug-in storage, lookup and deletion straight through to PlugInDao with no checks or
 * changes. getById returns null when nothing matches, so callers have to handle that case
 * themselves, while the name and title queries and listAll return the DAO's iterables as they
 * come. listAll reads every stored plug-in through findAll.
 */
package com.sylarix.core.service.impl;

import com.sylarix.core.dao.PlugInDao;
import com.sylarix.core.service.PlugInService;
import com.sylarix.plugin.PlugIn;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PlugInServiceImpl implements PlugInService {
    
    @Autowired
    private PlugInDao plugInDao;
    @Override
    public void save(PlugIn plugIn) {
        plugInDao.save(plugIn);
    }

    @Override
    public PlugIn getById(String id) {
        Optional<PlugIn> plugInOptional = plugInDao.findById(id);
        if (plugInOptional.isPresent()) {
            return plugInOptional.get();
        }
        return null;
    }

    @Override
    public Iterable<PlugIn> getByName(String name) {
        return plugInDao.findByName(name);
    }

    @Override
    public void deleteById(String id) {
        plugInDao.deleteById(id);
    }

    @Override
    public Iterable<PlugIn> listByTitleLike(String title) {
        return plugInDao.findByTitleLike(title);
    }

    @Override
    public Iterable<PlugIn> listAll(String title) {
        return plugInDao.findAll();
    }


}
