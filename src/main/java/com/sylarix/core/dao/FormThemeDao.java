/*
 * Stores FormTheme documents and fetches a single theme by name or by scope, null when none match.
 */
package com.sylarix.core.dao;

import com.sylarix.core.model.FormTheme;

import org.springframework.data.repository.CrudRepository;

public interface FormThemeDao extends CrudRepository<FormTheme, String> {

    FormTheme getByName(String name);

    FormTheme getByScope(String scope);
}
