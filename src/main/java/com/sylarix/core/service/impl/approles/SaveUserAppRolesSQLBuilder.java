/*
 * Builds the SQL statement strings that replace a user's role links within one department: at most
 * one delete for the roles in appRoles, then one insert for each role id in the request. build
 * puts the delete ahead of the inserts, so a role found in both lists is removed first and then
 * added back. All inserts from one builder share the timestamp captured at construction, and each
 * insert takes a fresh id from idGenerator. Request values and role ids are placed inside quoted
 * literals through escape.
 */
package com.sylarix.core.service.impl.approles;

import com.sylarix.core.approles.models.SaveUserAppRolesRequest;
import lombok.Data;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Lombok generates setters only for the non-final fields, so callers can replace time and
 * idGenerator before calling build to get a fixed timestamp and fixed ids.
 */
@Data
public class SaveUserAppRolesSQLBuilder {
    public final SaveUserAppRolesRequest request;
    public final List<String> appRoles;

    /**
     * Captured once, so every insert from this builder writes the same TIME value.
     */
    private LocalDateTime time = LocalDateTime.now();
    private Supplier<String> idGenerator;

    public SaveUserAppRolesSQLBuilder(SaveUserAppRolesRequest request, List<String> appRoles) {
        this.request = request;
        this.appRoles = appRoles;
        // The default generator gives each insert row a new random UUID string.
        this.idGenerator = () -> UUID.randomUUID().toString();
    }

    /**
     * For example, appRoles [a, b] and request role ids [b] give two statements: one delete
     * covering a and b, then one insert for b.
     */
    public List<String> build() {
        return Stream.concat(
                buildRemoveRoleIdsSQL().stream(),
                request.getRoleIds().stream().map(this::buildAddRoleIdSQL)
        ).collect(Collectors.toList());
    }

    public List<String> buildRemoveRoleIdsSQL() {
        // With no roles to remove, no delete is produced, so the IN list is never empty.
        if (appRoles.isEmpty()) {
            return Collections.emptyList();
        }
        String userId = escape(request.getUserId());
        String deptId = escape(request.getDeptId());
        // For example, roles a and b become 'a','b'.
        String roleIds = appRoles.stream()
                .map(id -> "'" + escape(id) + "'")
                .collect(Collectors.joining(","));
        // The join limits the delete to frole rows whose U_DEPT_ID points at a dprb row for this
        // user and department.
        String sql = String.format(
                "delete suf\n" +
                        "from sys_user_frole suf\n" +
                        "         join sys_user_dprb sud on suf.U_DEPT_ID = sud.ID\n" +
                        "where USERID = '%s'\n" +
                        "  and DEPTID = '%s'\n" +
                        "  and suf.ROLEID in (%s)",
                userId, deptId, roleIds
        );
        return Collections.singletonList(sql);
    }

    public String buildAddRoleIdSQL(String roleId) {
        String id = idGenerator.get();
        String time = this.time.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));

        String author = escape(request.getAuthorId());
        String userId = escape(request.getUserId());
        String deptId = escape(request.getDeptId());

        // INSERT…SELECT adds one row for each matching sys_user_dprb row, with STATUS '1', and
        // adds nothing when no row matches.
        return String.format(
                "insert into sys_user_frole(id, U_DEPT_ID, ROLEID, TIME, AUTHER, STATUS)\n" +
                        "SELECT '%s', dprb.id, '%s', '%s', '%s', '1'\n" +
                        "FROM sys_user_dprb dprb\n" +
                        "WHERE USERID = '%s'\n" +
                        "  AND DEPTID = '%s'",
                id, escape(roleId), time, author, userId, deptId
        );
    }

    // Escapes a value for use inside a single-quoted SQL literal.
    private static String escape(String value) {
        // A null value stays null, and String.format then writes it as the text null inside the
        // quotes.
        if (value == null) {
            return null;
        }
        // For example, O'Brien becomes O''Brien and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "''");
    }
}
