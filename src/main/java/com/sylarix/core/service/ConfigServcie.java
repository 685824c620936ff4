/*
 * Declares an import that applies a JSON configuration string for an operating user.
 */
package com.sylarix.core.service;

import com.sylarix.core.model.OperationUser;

public interface ConfigServcie {

    void configImport(String configJSON, OperationUser operationUser);
}
