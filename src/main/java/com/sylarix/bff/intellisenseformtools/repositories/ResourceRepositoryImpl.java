/*
 * Deletes and moves nodes of the sys_resource tree through JdbcTemplate, keeping the role,
 * permission and TREE_ID rows tied to them in step. removeResource gathers the affected resource
 * ids and the roles bound only to them, then runs DELETE statements in a fixed order. moveResource
 * rebinds roles to the new parent, renumbers TREE_IDs for the moved subtree and sets SUPER_ID
 * last. The templates that hold %s are filled with a placeholder list from placeholders and bound
 * with inArgs. Both of these turn an empty list into one placeholder with one sentinel argument,
 * so the statements stay valid.
 */
package com.sylarix.bff.intellisenseformtools.repositories;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.sylarix.bff.intellisenseformtools.models.ResourceTreeId;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

public class ResourceRepositoryImpl implements ResourceRepository {
    private static final Logger log = LoggerFactory.getLogger(ResourceRepositoryImpl.class);

    /**
     * The %s takes a placeholder list, so one query fetches the direct children of several parents
     * at once.
     */
    public static final String FIND_CHILDREN_RESOURCES_SQL = "SELECT ID FROM sys_resource WHERE SUPER_ID in (%s)";

    public static final String FIND_RESOURCES_OF_SUB_APP_SQL = "SELECT ID FROM sys_resource WHERE sub_id = ?";

    /** 查询资源关联的系统角色 */
    public static final String QUERY_SYSTEM_ROLE_ID_OF_RESOURCES_SQL =
            "SELECT DISTINCT RLSY_ID FROM sys_role_syst WHERE RESOURCE_ID IN (%s)";
    /** 删除系统权限用户表 */
    public static final String DELETE_RLSY_DPRB_OF_RESOURCES_SQL =
            "DELETE FROM sys_rlsy_dprb WHERE RLSY_ID IN (SELECT DISTINCT RLSY_ID FROM sys_role_syst WHERE RESOURCE_ID IN (%s))";
    /** 删除系统权限组 */
    public static final String DELETE_RLSY_GRUP_OF_RESOURCES_SQL =
            "DELETE FROM sys_rlsy_grup WHERE RLSY_ID IN (SELECT DISTINCT RLSY_ID FROM sys_role_syst WHERE RESOURCE_ID IN (%s))";
    /** 删除系统权限用户 */
    public static final String DELETE_RLSY_USER_OF_RESOURCES_SQL =
            "DELETE FROM sys_rlsy_user WHERE RLSY_ID IN (SELECT DISTINCT RLSY_ID FROM sys_role_syst WHERE RESOURCE_ID IN (%s))";
    /** 查询被其他资源共享的角色数据 */
    public static final String FIND_SHARED_SYSTEM_ROLE_ID_OF_RESOURCES_SQL =
            "select distinct RLSY_ID FROM sys_ctrl_record where RLSY_ID IN (%s) AND RESOURCE_ID not in (%s)";
    /** 删除系统角色与资源绑定信息 */
    public static final String DELETE_SYSTEM_ROLE_RESOURCE_BIND_SQL =
            "DELETE FROM sys_ctrl_record WHERE RESOURCE_ID IN (%s)";
    /** 删除系统角色 */
    public static final String DELETE_SYSTEM_ROLES_SQL =
            "DELETE FROM sys_role_syst WHERE RLSY_ID IN (%s)";
    /** 删除资源 */
    public static final String DELETE_RESOURCES_SQL =
            "DELETE FROM sys_resource WHERE ID in (%s)";
    /** 删除资源扩展数据SQL */
    public static final String DELETE_RESOURCES_EXT_SQL =
            "DELETE FROM sys_robject_ext WHERE RESOURCE_ID in (%s)";

    /** 修改资源父ID */
    public static final String UPDATE_RESOURCE_SUPER_ID_SQL =
            "UPDATE SYS_RESOURCE SET SUPER_ID = ? WHERE ID = ?";

    /** 查询资源TREE_ID */
    public static final String QUERY_RESOURCE_TREE_ID_SQL =
            "SELECT TREE_ID FROM SYS_RESOURCE WHERE ID = ?";
    /** 查询目录下最后的子数据TREE_ID */
    public static final String QUERY_MAX_CHILD_RESOURCE_TREE_ID_SQL =
            "SELECT MAX(TREE_ID) FROM SYS_RESOURCE WHERE SUPER_ID = ?";

    /** 修改资源TREE_ID */
    public static final String UPDATE_RESOURCE_TREE_ID_SQL =
            "UPDATE SYS_RESOURCE SET TREE_ID = ? WHERE ID = ?";


    /** 查询关联某个资源及其直接子资源的系统角色 */
    public static final String QUERY_ALL_RESOURCE_SYSTEM_ROLES =
            "select distinct RLSY_ID FROM sys_ctrl_record JOIN sys_resource sr on sys_ctrl_record.RESOURCE_ID = sr.ID WHERE sr.ID = ? OR sr.SUPER_ID = ?";

    /** 修改系统角色关联的资源ID */
    public static final String UPDATE_RESOURCE_ID_OF_SYSTEM_ROLE =
            "update sys_role_syst set resource_id = ? where rlsy_id = ?";

    /** 更改角色与资源关联的资源ID */
    public static final String UPDATE_RESOURCE_ID_AND_RLSY_RELATION_SQL =
            "UPDATE sys_ctrl_record SET RESOURCE_ID = ? WHERE RLSY_ID in (%s) AND RESOURCE_ID = ?";

    private final JdbcTemplate jdbcTemplate;
    /**
     * removeResource compares ids against this value to choose between a sub_id lookup and a
     * descent through SUPER_ID links.
     */
    private final String systemId;

    public ResourceRepositoryImpl(DataSource dataSource, String systemId) {
        this.jdbcTemplate = new JdbcTemplate(dataSource);
        this.systemId = systemId;
    }

    @Override
    public void removeResource(String resourceId) {

        // For the configured systemId, the set is every resource whose sub_id matches, without
        // following SUPER_ID links; otherwise it is the resource plus all its descendants.
        List<String> resourceIds = resourceId.equals(this.systemId)
                ? this.jdbcTemplate.queryForList(FIND_RESOURCES_OF_SUB_APP_SQL, String.class, resourceId)
                : getAllChildrenResources(Collections.singletonList(resourceId));

        // Roles are resolved before any delete runs because the shared-role check reads
        // sys_ctrl_record rows that the fourth statement removes.
        List<String> systemRoleIds = findRelativeSystemRolesOfResources(resourceIds);

        // Each placeholder string and argument array is built once and reused by every statement
        // over the same list.
        String resourceRange = placeholders(resourceIds);
        Object[] resourceArgs = inArgs(resourceIds);
        String roleRange = placeholders(systemRoleIds);
        Object[] roleArgs = inArgs(systemRoleIds);

        // 生成SQL依次删除
        final List<String> removeSql = Arrays.asList(
                // 删除系统权限用户表
                String.format(DELETE_RLSY_DPRB_OF_RESOURCES_SQL, resourceRange),
                // 删除系统权限组
                String.format(DELETE_RLSY_GRUP_OF_RESOURCES_SQL, resourceRange),
                // 删除系统权限用户
                String.format(DELETE_RLSY_USER_OF_RESOURCES_SQL, resourceRange),
                // 删除系统角色与这组资源关联数据
                String.format(DELETE_SYSTEM_ROLE_RESOURCE_BIND_SQL, resourceRange),
                // 删除系统角色
                String.format(DELETE_SYSTEM_ROLES_SQL, roleRange),
                // 删除资源数据
                // 1. 先删除扩展数据
                String.format(DELETE_RESOURCES_EXT_SQL, resourceRange),
                // 2. 再删除树形数据
                String.format(DELETE_RESOURCES_SQL, resourceRange)
        );
        // Argument arrays line up by index with removeSql, and only the fifth statement binds role
        // ids. The three sys_rlsy deletes precede the sys_role_syst delete because their
        // subqueries find roles in that table.
        final List<Object[]> removeArgs = Arrays.asList(
                resourceArgs, resourceArgs, resourceArgs, resourceArgs, roleArgs, resourceArgs, resourceArgs);
        String formattedSqlLines = removeSql.stream()
                .map(item -> "\t" + item + ";")
                .collect(Collectors.joining("\n"));
        // The log shows the SQL with ? placeholders, not the bound values.
        log.info("删除资源{}的数据相关SQL：\n{}", resourceId, formattedSqlLines);

        // Statements run one at a time in list order, each as a separate update.
        for (int i = 0; i < removeSql.size(); i++) {
            this.jdbcTemplate.update(removeSql.get(i), removeArgs.get(i));
        }
    }

    /**
     * The relation update reads the current SUPER_ID, so changing SUPER_ID has to come last. The
     * next TREE_ID is taken from newSuperId's existing children before the resource is attached
     * there.
     */
    @Override
    public void moveResource(String resourceId, String newSuperId) {

        // 1. 修改所关联的系统角色
        //   移动到的新的目录下所属系统
        moveSystemRole(resourceId, newSuperId);

        // 2. 修改关联关系
        //  解除原有父目录与系统角色关联，修改为新的关联关系
        updateSuperResourceAndSystemRoleRelations(resourceId, newSuperId);

        // 3. 更改TREE_ID
        updateTreeId(resourceId, newSuperId);

        // 4. 更改父ID
        this.jdbcTemplate.update(UPDATE_RESOURCE_SUPER_ID_SQL, newSuperId, resourceId);
    }

    /** 移动关联的系统权限 */
    public void moveSystemRole(String resourceId, String newSuperId) {

        // 查询该资源及其直接子资源的系统权限
        // 1. 拼接新的所属系统/resourceId => newSuperId；
        // 【修改系统角色表 ==> resource_id [RLSY_ID in ( ）]】
        List<String> systemRoles = this.jdbcTemplate.queryForList(QUERY_ALL_RESOURCE_SYSTEM_ROLES, String.class, resourceId, resourceId);

        // Each role bound through sys_ctrl_record to the resource or one of its direct children
        // gets sys_role_syst.resource_id set to newSuperId. An empty role list gives an empty
        // batch.
        this.jdbcTemplate.batchUpdate(
                UPDATE_RESOURCE_ID_OF_SYSTEM_ROLE,
                systemRoles.stream()
                        .map(roleId -> new Object[]{newSuperId, roleId})
                        .collect(Collectors.toList())
        );
    }

    /**
     * 修改父级资源树与系统角色的关系
     */
    public void updateSuperResourceAndSystemRoleRelations(String resourceId, String newSuperId) {

        // 原有父节点
        String prevSuperId = this.jdbcTemplate.queryForObject("select SUPER_ID FROM SYS_RESOURCE WHERE ID = ?", String.class, resourceId);

        // 查询该资源及其直接子资源的系统权限
        List<String> systemRoles = this.jdbcTemplate.queryForList(QUERY_ALL_RESOURCE_SYSTEM_ROLES, String.class, resourceId, resourceId);
        // 2. 修改原有父资源与这些系统角色间的关联关系，修改为新父目录
        // 【更改角色与资源关联的资源ID】
        String updateRelationsSql = String.format(
                UPDATE_RESOURCE_ID_AND_RLSY_RELATION_SQL, placeholders(systemRoles));
        // Arguments follow the placeholder order of the SQL: newSuperId for SET, then the role
        // ids, then the old parent for the RESOURCE_ID match. Only bindings that pointed at the
        // old parent are moved.
        List<Object> updateRelationsArgs = Lists.newArrayList();
        updateRelationsArgs.add(newSuperId);
        updateRelationsArgs.addAll(Arrays.asList(inArgs(systemRoles)));
        updateRelationsArgs.add(prevSuperId);
        this.jdbcTemplate.update(updateRelationsSql, updateRelationsArgs.toArray());

    }

    /** 更新资源TREE_ID */
    public void updateTreeId(String resourceId, String newSuperId) {

        // 查询最新的TREE_ID
        ResourceTreeId newTreeId = getNextTreeId(newSuperId);

        // 修改该资源的TREE_ID
        this.jdbcTemplate.update(UPDATE_RESOURCE_TREE_ID_SQL, newTreeId.toString(), resourceId);

        // 修改所有子节点的TREE_ID
        updateChildrenTreeId(resourceId, newTreeId);
    }

    /** 更新资源子节点TREE_ID */
    public void updateChildrenTreeId(String resourceId, ResourceTreeId treeId) {

        // 查询直接子节点
        List<String> children = this.jdbcTemplate.queryForList(
                String.format(FIND_CHILDREN_RESOURCES_SQL, placeholders(ImmutableList.of(resourceId))), String.class, resourceId);

        // The resource keeps treeId; its direct children get treeId's first child level and the
        // following siblings, e.g. 00010002 gives 000100020001, 000100020002, and so on recursively.
        List<Object[]> updateArgs = Lists.newArrayList();
        // Only this resource's own row goes into this batch, because each child writes its own row
        // in the recursive call, so one batch runs per node.
        updateArgs.add(new Object[]{treeId.toString(), resourceId});
        ResourceTreeId currentTreeId = treeId.firstChild();
        // The order in which the query returns children decides which child gets which sibling
        // number.
        for (String id : children) {
            updateChildrenTreeId(id, currentTreeId);
            currentTreeId = currentTreeId.addOne();
        }
        // 批量更新子节点
        this.jdbcTemplate.batchUpdate(UPDATE_RESOURCE_TREE_ID_SQL, updateArgs);
    }

    /** 查询出移动到的资源树下的下一个TREE_ID */
    public ResourceTreeId getNextTreeId(String resourceId) {

        // 查询最后一个子节点的TREE_ID
        String treeId = findMaxChildrenTreeId(resourceId);
        // MAX over zero-padded codes compares them as strings, which follows numeric order while
        // each level stays within 4 digits; for example, a last child of 00010003 gives 00010004.
        if (treeId != null) {
            return ResourceTreeId.parse(treeId).addOne();
        }

        // 查询该节点TREE_ID
        String resourceTreeId = findResourceTreeId(resourceId);
        // With no children, a parent coded 0001 gives 00010001, and a null TREE_ID parses to an
        // empty list, giving 0001.
        return ResourceTreeId.parse(resourceTreeId).firstChild();
    }

    /** 查询最后一个子节点的TREE_ID */
    public String findMaxChildrenTreeId(String resourceId) {
        List<String> result = this.jdbcTemplate.query(
                QUERY_MAX_CHILD_RESOURCE_TREE_ID_SQL,
                (resultSet, index) -> resultSet.getString(1),
                resourceId
        );
        // The MAX aggregate yields a row holding NULL when the parent has no children, so that
        // case also returns null.
        return result.size() > 0 ? result.get(0) : null;
    }

    /** 查询该节点TREE_ID */
    public String findResourceTreeId(String resourceId) {
        // queryForObject throws when no row matches the id.
        return this.jdbcTemplate.queryForObject(
                QUERY_RESOURCE_TREE_ID_SQL,
                String.class,
                resourceId);
    }

    /**
     * 查询这些资源及其所有子孙资源
     */
    public List<String> getAllChildrenResources(List<String> resourceIds) {
        String sql = String.format(FIND_CHILDREN_RESOURCES_SQL, placeholders(resourceIds));
        // One query per tree level fetches the children of every id in the current list.
        List<String> children = this.jdbcTemplate.queryForList(sql, String.class, inArgs(resourceIds));
        if (!children.isEmpty()) {
            children = getAllChildrenResources(children);
        }
        // The given ids come first, then the descendants level by level: A with children B and C,
        // and D under B, gives [A, B, C, D].
        return Stream.concat(resourceIds.stream(), children.stream()).collect(Collectors.toList());
    }

    /** 查询关联这些资源树的系统角色 */
    public List<String> findRelativeSystemRolesOfResources(List<String> resourceIds) {
        String range = placeholders(resourceIds);
        Object[] resourceArgs = inArgs(resourceIds);
        // 查询关联系统角色
        String allRelativeSystemRolesSql = String.format(QUERY_SYSTEM_ROLE_ID_OF_RESOURCES_SQL, range);
        // Candidate roles come from sys_role_syst rows whose RESOURCE_ID lies in the set.
        List<String> systemRoleIds = this.jdbcTemplate.queryForList(allRelativeSystemRolesSql, String.class, resourceArgs);

        // 查询出系统角色与其他资源的关联关系，如果有，那么不删除该角色
        String otherResourceRelativeSystemRolesSql = String.format(
                FIND_SHARED_SYSTEM_ROLE_ID_OF_RESOURCES_SQL, placeholders(systemRoleIds), range);
        // Role ids fill the first IN list and resource ids fill the NOT IN list, matching the
        // placeholder order.
        Object[] sharedArgs = Stream.concat(Arrays.stream(inArgs(systemRoleIds)), Arrays.stream(resourceArgs)).toArray();
        List<String> otherResourceRelativeSystemRoles = this.jdbcTemplate.queryForList(otherResourceRelativeSystemRolesSql, String.class, sharedArgs);

        // A role is kept only if sys_ctrl_record binds it to no resource outside the set: with
        // roles R1 and R2, where R2 is also bound elsewhere, the result is [R1].
        return systemRoleIds.stream()
                .filter(item -> !otherResourceRelativeSystemRoles.contains(item))
                .collect(Collectors.toList());
    }

    /** 拼接IN条件，空列表时返回占位值 */
    public String getRange(List<String> items) {
        if (items.isEmpty()) {
            return "'unknown item'";
        }
        // Ids are inlined in single quotes rather than bound, so [a, b] gives 'a','b'.
        return items.stream().map(id -> "'" + id + "'").collect(Collectors.joining(","));
    }

    /** IN条件占位符，空列表时为一个占位符 */
    private static String placeholders(List<String> items) {
        // Emits at least one ?, so an empty list still forms a valid IN clause; three ids give
        // ?,?,?.
        return String.join(",", Collections.nCopies(Math.max(items.size(), 1), "?"));
    }

    /** IN条件参数，空列表时返回占位值 */
    private static Object[] inArgs(List<String> items) {
        // The single sentinel argument pairs with the single placeholder produced for an empty
        // list, keeping the two counts equal.
        return items.isEmpty() ? new Object[]{"unknown item"} : items.toArray();
    }
}
