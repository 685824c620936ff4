/*
 * Converts flat form permission items into the Authorized structure that holds user, department,
 * global role and department-bound role lists, and checks whether a login user matches any item.
 * Generators call toAuthorized, which splits the items by type and deptId and then groups the
 * department-bound roles through SimpleDeptRoleItem. Generators also use concatList to merge
 * several permission lists before converting them. isPermissionValid reads the flat items directly
 * and needs no conversion.
 */
package com.sylarix.resource.handle.sysroleauthorized;

import com.sylarix.core.model.rescource.Authorized;
import com.sylarix.core.model.rescource.AuthorizedUser;
import com.sylarix.core.model.rescource.DeptRoleItem;
import com.sylarix.core.model.rescource.FormPermissionItem;
import com.sylarix.formflow.vo.LoginUserVO;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.springframework.util.StringUtils;

import reactor.core.publisher.Flux;

/**
 * 表单资源权限工具方法
 */
public class AuthorizedUtils {

    /**
     * Example: user u1/d1, dept d2, role r1 with null deptId, role r2/d3 and role r2/d1 give user
     * [(u1,d1)], deptId [d2], roleId [r1] and deptRole [(r2,[d1,d3])]. Items that match none of
     * the three type checks end up in no list. The input list must not be null.
     */
    public static Authorized toAuthorized(List<FormPermissionItem> formPermissionItems) {
        // 兼容比较老旧的数据结构，保证新老数据同步
        Authorized authorized = new Authorized();

        // 老数据 : 用户授权, authorized.user
        // 新数据 : 用户授权, 过滤出用户类型的授权数据
        List<AuthorizedUser> users = formPermissionItems.stream()
                .filter(FormPermissionItem::isUserType)
                .map(item -> new AuthorizedUser(item.getId(), item.getDeptId()))
                .collect(Collectors.toList());
        authorized.setUser(users);

        // 老数据 : 部门授权, authorized.deptId
        // 新数据 : 部门授权, 过滤出部门类型的授权数据
        List<String> depts = formPermissionItems.stream()
                .filter(FormPermissionItem::isDeptType)
                .map(FormPermissionItem::getId)
                .collect(Collectors.toList());
        authorized.setDeptId(depts);

        // 老数据 : 角色授权(角色数据不带部门，全局角色), authorized.roleId
        // 新数据 : 角色授权, 过滤出角色类型然后挑选 deptId 为 null 的授权数据，即全局角色类型
        List<String> roleIds = formPermissionItems.stream()
                .filter(FormPermissionItem::isRoleType)
                .filter(item -> Objects.isNull(item.getDeptId()))
                .map(FormPermissionItem::getId)
                .collect(Collectors.toList());
        // A role item whose deptId is an empty string is not null, so it goes to deptRole and not
        // here.
        authorized.setRoleId(roleIds);

        // 老数据 : 部门角色组合权限（组织有关联的角色）, authorized.deptRole
        // 全新数据 : 角色授权, 过滤出所有角色类型 && deptId != null 的授权数据,
        // deptRole 结构是按照角色划分受组织控制的角色，一个角色对应多个部门
        List<SimpleDeptRoleItem> simpleDeptRoleItems = formPermissionItems.stream()
                .filter(FormPermissionItem::isRoleType)
                .filter(item -> Objects.nonNull(item.getDeptId()))
                .map(item -> new SimpleDeptRoleItem(item.getId(), item.getDeptId()))
                .collect(Collectors.toList());
        // The deptId filter above keeps null dept ids out of the natural-order sort inside
        // toDeptRoleItems.
        authorized.setDeptRole(SimpleDeptRoleItem.toDeptRoleItems(simpleDeptRoleItems));
        return authorized;
    }

    /**
     * Null lists are skipped, and distinct removes later equal elements, so the first occurrence
     * keeps its position. Example: [a,b], null, [b,c] gives [a,b,c].
     */
    @SafeVarargs
    public static <T> List<T> concatList(List<T>... lists) {
        return Arrays.stream(lists)
                .filter(Objects::nonNull)
                .flatMap(Collection::stream)
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * 判断授权数据中是否包含当前登录用户
     *
     * @param permissionItems 表单资源授权数据
     * @return true: 授权中包含用户，false: 授权中不包含用户
     */
    public static boolean isPermissionValid(List<FormPermissionItem> permissionItems, LoginUserVO currentUser) {
        // With null or empty items the answer is false, so no authorization means no access.
        if (permissionItems == null || permissionItems.isEmpty()) {
            return false;
        }
        return permissionItems.stream()
                .anyMatch(permissionItem -> {
                    // The switch runs on a String, so an item with a null type throws a
                    // NullPointerException, and any unknown type counts as no match.
                    switch (permissionItem.getType()) {
                        case "user":
                            return currentUser.getUserId().equals(permissionItem.getId());
                        case "dept":
                            return currentUser.getDeptInfo().contains(permissionItem.getId());
                        // A role matches only if the user holds that role id and the item has no
                        // deptId (null or empty) or the user's dept info contains it. Example:
                        // role r1 with dept d2 against a user with roles [r1] and depts [d1] gives
                        // false.
                        case "role":
                            // 非关联组织的角色可直接匹配授权
                            return currentUser.getRoleIds() != null
                                    && currentUser.getRoleIds().contains(permissionItem.getId())
                                    && (StringUtils.isEmpty(permissionItem.getDeptId()) || currentUser.getDeptInfo().contains(permissionItem.getDeptId()));
                        default:
                            return false;
                    }
                });
    }

    /**
     * Holds one pair of role id and department id, used as the flat input for grouping
     * department-bound roles by role.
     */
    @AllArgsConstructor
    @ToString
    @EqualsAndHashCode
    public static class SimpleDeptRoleItem {
        public final String roleId;
        public final String deptId;

        /**
         * Groups the pairs by roleId and collects each group's dept ids in natural order into one
         * DeptRoleItem. It then sorts the items by getRoleIds and blocks the calling thread until
         * the list is built. An empty input gives an empty list.
         */
        public static List<DeptRoleItem> toDeptRoleItems(List<SimpleDeptRoleItem> simpleDeptRoleItems) {
            return Flux.fromIterable(simpleDeptRoleItems)
                    .groupBy(SimpleDeptRoleItem::getRoleId)
                    .flatMap(groupedFlux -> {
                        return groupedFlux
                                .map(SimpleDeptRoleItem::getDeptId)
                                .sort()
                                .collectList()
                                .map(deptIds -> new DeptRoleItem(groupedFlux.key(), deptIds));
                    }).sort(Comparator.comparing(DeptRoleItem::getRoleIds))
                    .collectList()
                    .block();
        }

        public String getRoleId() {
            return roleId;
        }

        public String getDeptId() {
            return deptId;
        }
    }
}
