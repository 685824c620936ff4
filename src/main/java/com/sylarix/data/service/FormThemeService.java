/*
 * Declares reading, saving, updating and deleting form themes, looked up by id, name or scope.
 */
package com.sylarix.data.service;

import com.sylarix.core.model.FormTheme;

public interface FormThemeService {

	Iterable<FormTheme> findAll();
	
	FormTheme getById(String id);

	FormTheme getByName(String name);
	
	void save(FormTheme theme);
	
	void updateById(FormTheme theme);
	
	void deleteById(String id);

	FormTheme getByScope(String scope);
	
}
