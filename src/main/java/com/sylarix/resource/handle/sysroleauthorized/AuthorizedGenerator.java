/*
 * Declares a source of form permission items whose default gen method converts them into an
 * Authorized object through AuthorizedUtils.toAuthorized.
 */
package com.sylarix.resource.handle.sysroleauthorized;

import com.sylarix.core.model.rescource.Authorized;
import com.sylarix.core.model.rescource.FormPermissionItem;

import java.util.List;

public interface AuthorizedGenerator {
    List<FormPermissionItem> getFormPermissionItems();

    default Authorized gen() {
        return AuthorizedUtils.toAuthorized(getFormPermissionItems());
    }
}
