/*
 * Pairs a user id with the dept the user was picked under.
 */
package com.sylarix.core.model.rescource;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class AuthorizedUser {

    private String userId;
    private String deptId;

}
