/*
 * Stores PlugIn documents; name lookup may return several, and title lookup matches a pattern.
 */
package com.sylarix.core.dao;

import com.sylarix.plugin.PlugIn;

import org.springframework.data.repository.CrudRepository;

public interface PlugInDao extends CrudRepository<PlugIn, String> {

    Iterable<PlugIn> findByName(String name);

    Iterable<PlugIn> findByTitleLike(String title);
}
