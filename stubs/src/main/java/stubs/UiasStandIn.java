package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Stand-in for UIAS, the user/dept/role service with its resource centre and audit log
 * (sinoform.uiasServerUri → /uias/...; also url.auditTableUrl). Users, depts, memberships, roles
 * and role grants are the SYS_* tables of the H2 database, seeded from remote-data.sql; menu
 * resources and their grants are SYS_RESOURCE*; audit logs and audit-table registrations are kept
 * in memory. Answers have the shapes UiasManager and ResourceManager read.
 */
public class UiasStandIn {
    /** Audit logs received by sysAuditLog/logSave. */
    private static final List<Object> AUDIT_LOGS = new ArrayList<>();
    /** Audit-table registrations: {systemId, tableId, tableName}. */
    private static final List<JSONObject> AUDIT_TABLES = new ArrayList<>();

    public static Http.Router router(String context) {
        return new Http.Router(context)
                .on("/dept/getDataBySql", UiasStandIn::getDataBySql)
                .on("/dept/getFlowDept", r -> deptAnswer(dept(r.get("deptId", "deptid"))))
                .on("/dept/getAllDeptByUserId", r -> deptsOfUser(r.get("userId", "userid")))
                .on("/dept/getAllSuperDeptById", r -> superDepts(r.get("deptId", "deptid")))
                .on("/dept/getAsyDeptAndUserTree", UiasStandIn::deptAndUserTree)
                .on("/user/getUserInfoById", r -> userInfo(r.get("userId", "userid", "uid")))
                .on("/user/getUserByRoleId", r -> ok("userInfo", usersOfRoles(List.of(r.get("roleId", "roleid")), null)))
                .on("/resource/getFlowRolesById", UiasStandIn::flowRolesOfUser)
                .on("/resource/saveFroleUserList", UiasStandIn::grantRole)
                .on("/resource/deleteFTypeUser", UiasStandIn::revokeRole)
                .on("/resource/getDeptLevel", UiasStandIn::deptLevels)
                .on("/resource/saveRole", UiasStandIn::saveRole)
                .on("/resource/deleteRole", UiasStandIn::deleteRole)
                .on("/resource/saveResource", UiasStandIn::saveResource)
                .on("/resource/updateResource", UiasStandIn::updateResource)
                .on("/resource/moveResource", UiasStandIn::moveResource)
                .on("/resource/sortResource", UiasStandIn::moveResource)
                .on("/resource/getAllById", r -> resources(r, null))
                .on("/resource/getAllReById", r -> resources(r, null))
                .on("/resource/getResourceByRid", r -> resources(r, r.get("rid", "pid", "resourceId")))
                .on("/sysAuditLog/getResourceId", UiasStandIn::resourceIdOfWork)
                .on("/sysAuditLog/logProcessSave", UiasStandIn::publishResource)
                .on("/sysAuditLog/logSave", UiasStandIn::auditLog)
                .on("/sysAuditLog/auditTables", UiasStandIn::auditTables);
    }

    // ---- users, depts, roles (also used by the workflow stand-ins) ----

    public static Map<String, Object> user(String userId) throws Exception {
        return Db.one("SELECT * FROM SYS_FLOW_USER WHERE USERID = ?", userId);
    }

    public static Map<String, Object> dept(String deptId) throws Exception {
        return Db.one("SELECT * FROM SYS_FLOW_DEPT WHERE DEPTID = ?", deptId);
    }

    /** The user's depts, the default one first. */
    public static List<Map<String, Object>> deptRowsOfUser(String userId) throws Exception {
        return Db.query("SELECT D.*, M.ISDEFAULT FROM SYS_USER_DPRB M JOIN SYS_FLOW_DEPT D ON D.DEPTID = M.DEPTID"
                + " WHERE M.USERID = ? ORDER BY M.ISDEFAULT DESC, M.ORDER_NO", userId);
    }

    public static String userName(String userId) throws Exception {
        Map<String, Object> user = user(userId);
        return user == null ? "" : (String) user.get("USERNAMEFULL");
    }

    public static String deptName(String deptId) throws Exception {
        Map<String, Object> dept = dept(deptId);
        return dept == null ? "" : (String) dept.get("DEPTNAME");
    }

    /** Candidate {id, name, deptId, deptName} of a user in a dept. */
    public static JSONObject candidate(String userId, String deptId) throws Exception {
        JSONObject candidate = new JSONObject(true);
        candidate.put("id", userId);
        candidate.put("name", userName(userId));
        candidate.put("deptId", deptId);
        candidate.put("deptName", deptName(deptId));
        return candidate;
    }

    /** Members of the depts, as candidates. */
    public static List<JSONObject> usersOfDepts(Collection<String> deptIds) throws Exception {
        List<JSONObject> users = new ArrayList<>();
        for (Map<String, Object> row : Db.query("SELECT M.USERID, M.DEPTID FROM SYS_USER_DPRB M JOIN SYS_FLOW_USER U"
                + " ON U.USERID = M.USERID ORDER BY U.ORDER_NO, M.ORDER_NO")) {
            if (deptIds == null || deptIds.contains(row.get("DEPTID"))) {
                users.add(candidate((String) row.get("USERID"), (String) row.get("DEPTID")));
            }
        }
        return users;
    }

    /**
     * Holders of the roles, as candidates: users granted a role in one of their depts, and for a
     * default role (SYS_DEF '1') every member of the role's unit. limitDepts, when given, keeps
     * only those depts.
     */
    public static List<JSONObject> usersOfRoles(Collection<String> roleIds, Collection<String> limitDepts) throws Exception {
        Set<String> seen = new LinkedHashSet<>();
        List<JSONObject> users = new ArrayList<>();
        for (String roleId : roleIds) {
            List<Map<String, Object>> rows = new ArrayList<>(Db.query("SELECT M.USERID, M.DEPTID FROM SYS_USER_FROLE G"
                    + " JOIN SYS_USER_DPRB M ON M.ID = G.U_DEPT_ID WHERE G.ROLEID = ? ORDER BY M.ORDER_NO", roleId));
            rows.addAll(Db.query("SELECT M.USERID, M.DEPTID FROM SYS_FLOW_ROLE R JOIN SYS_FLOW_DEPT D ON D.PEAK_DEPTID = R.DEPTID"
                    + " JOIN SYS_USER_DPRB M ON M.DEPTID = D.DEPTID WHERE R.ROLEID = ? AND R.SYS_DEF = '1' ORDER BY M.ORDER_NO", roleId));
            for (Map<String, Object> row : rows) {
                String deptId = (String) row.get("DEPTID");
                if ((limitDepts == null || limitDepts.contains(deptId)) && seen.add(row.get("USERID") + "*" + deptId)) {
                    users.add(candidate((String) row.get("USERID"), deptId));
                }
            }
        }
        return users;
    }

    /** Role ids the user holds: those granted in any of their depts, and the defaults of their units. */
    static Set<String> roleIdsOfUser(String userId) throws Exception {
        Set<String> roles = new LinkedHashSet<>();
        Db.query("SELECT G.ROLEID FROM SYS_USER_FROLE G JOIN SYS_USER_DPRB M ON M.ID = G.U_DEPT_ID WHERE M.USERID = ?", userId)
                .forEach(row -> roles.add((String) row.get("ROLEID")));
        Db.query("SELECT R.ROLEID FROM SYS_USER_DPRB M JOIN SYS_FLOW_DEPT D ON D.DEPTID = M.DEPTID JOIN SYS_FLOW_ROLE R"
                + " ON R.DEPTID = D.PEAK_DEPTID WHERE M.USERID = ? AND R.SYS_DEF = '1'", userId)
                .forEach(row -> roles.add((String) row.get("ROLEID")));
        return roles;
    }

    private static JSONObject ok(String key, Object value) {
        JSONObject answer = new JSONObject(true);
        answer.put("status", "1");
        answer.put("msg", "");
        answer.put(key, value);
        return answer;
    }

    private static JSONObject fail(String msg) {
        JSONObject answer = new JSONObject(true);
        answer.put("status", "0");
        answer.put("msg", msg);
        return answer;
    }

    private static JSONObject deptJson(Map<String, Object> dept) {
        JSONObject json = RemoteStandIn.lower(dept);
        json.put("treeId", dept.get("TREE_ID"));
        json.put("peek_deptId", dept.get("PEAK_DEPTID"));
        json.put("deptlevel", dept.get("DPLVID"));
        return json;
    }

    // ---- endpoints ----

    private static Object getDataBySql(Http.Request r) {
        JSONObject answer = new JSONObject(true);
        try {
            JSONArray rows = new JSONArray();
            Db.raw(r.get("sql")).forEach(row -> rows.add(RemoteStandIn.lower(row)));
            answer.put("status", "1");
            answer.put("message", rows);
        } catch (Exception e) {
            answer.put("status", "0");
            answer.put("message", e.getMessage());
        }
        return answer;
    }

    private static Object deptAnswer(Map<String, Object> dept) {
        return dept == null ? fail("部门不存在") : ok("deptInfo", deptJson(dept));
    }

    private static Object deptsOfUser(String userId) throws Exception {
        if (user(userId) == null) {
            return fail("用户不存在");
        }
        List<JSONObject> depts = new ArrayList<>();
        for (Map<String, Object> dept : deptRowsOfUser(userId)) {
            depts.add(deptJson(dept));
        }
        return ok("deptInfo", depts);
    }

    /** The dept's ancestors, nearest first. */
    private static Object superDepts(String deptId) throws Exception {
        Map<String, Object> dept = dept(deptId);
        if (dept == null) {
            return fail("部门不存在");
        }
        List<JSONObject> ancestors = new ArrayList<>();
        while ((dept = dept((String) dept.get("SUPERID"))) != null) {
            ancestors.add(deptJson(dept));
        }
        return ok("deptInfo", ancestors);
    }

    /**
     * Children of dept `id` ("0" or empty: the top depts): depts, and for type "user" the dept's
     * members too. With `name`, the depts/users below `id` whose name contains it, with the depts
     * between them and `id`.
     */
    private static Object deptAndUserTree(Http.Request r) throws Exception {
        String parentId = r.get("id", "parentId", "pid");
        boolean withUsers = "user".equals(r.get("type"));
        String name = r.get("name");
        Map<String, Object> parent = parentId.isEmpty() || "0".equals(parentId) ? null : dept(parentId);
        String prefix = parent == null ? "" : (String) parent.get("TREE_ID");
        List<Map<String, Object>> depts = Db.query("SELECT * FROM SYS_FLOW_DEPT WHERE TREE_ID LIKE ? AND TREE_ID <> ? ORDER BY TREE_ID",
                prefix + "%", prefix);
        Map<String, Map<String, Object>> byId = new java.util.LinkedHashMap<>();
        depts.forEach(dept -> byId.put((String) dept.get("DEPTID"), dept));
        Set<String> keep = new LinkedHashSet<>();
        List<JSONObject> users = new ArrayList<>();
        if (name.isEmpty()) {
            String superId = parent == null ? "0" : parentId;
            depts.stream().filter(dept -> superId.equals(dept.get("SUPERID"))).forEach(dept -> keep.add((String) dept.get("DEPTID")));
            if (withUsers && parent != null) {
                for (JSONObject user : usersOfDepts(List.of(parentId))) {
                    users.add(treeNode(user.getString("id"), parentId, user.getString("name"), "user", parent));
                }
            }
        } else {
            Set<String> matched = new LinkedHashSet<>();
            depts.stream().filter(dept -> String.valueOf(dept.get("DEPTNAME")).contains(name)).forEach(dept -> matched.add((String) dept.get("DEPTID")));
            if (withUsers) {
                for (JSONObject user : usersOfDepts(parent == null ? byId.keySet() : concat(byId.keySet(), parentId))) {
                    if (user.getString("name").contains(name)) {
                        users.add(treeNode(user.getString("id"), user.getString("deptId"), user.getString("name"), "user", dept(user.getString("deptId"))));
                        matched.add(user.getString("deptId"));
                    }
                }
            }
            for (String deptId : matched) { // the depts on the way up to the parent
                for (Map<String, Object> dept = byId.get(deptId); dept != null; dept = byId.get((String) dept.get("SUPERID"))) {
                    keep.add((String) dept.get("DEPTID"));
                }
            }
        }
        List<JSONObject> nodes = new ArrayList<>();
        for (String deptId : keep) {
            Map<String, Object> dept = byId.get(deptId);
            nodes.add(treeNode(deptId, (String) dept.get("SUPERID"), (String) dept.get("DEPTNAME"), "dept", dept));
        }
        nodes.addAll(users);
        return nodes;
    }

    private static Set<String> concat(Collection<String> ids, String id) {
        Set<String> all = new LinkedHashSet<>(ids);
        all.add(id);
        return all;
    }

    private static JSONObject treeNode(String uuid, String uupid, String name, String type, Map<String, Object> dept) throws Exception {
        JSONObject node = new JSONObject(true);
        node.put("uuid", uuid);
        node.put("uupid", uupid);
        node.put("name", name);
        node.put("type", type);
        String treeId = (String) dept.get("TREE_ID");
        node.put("treeId", treeId);
        node.put("superTreeId", "dept".equals(type) ? treeId.substring(0, treeId.length() - 4) : treeId);
        node.put("deptlevel", dept.get("DPLVID"));
        node.put("peak_deptId", dept.get("PEAK_DEPTID"));
        node.put("order_no", "user".equals(type) ? user(uuid).get("ORDER_NO") : dept.get("ORDER_NO"));
        return node;
    }

    private static Object userInfo(String userId) throws Exception {
        Map<String, Object> user = user(userId);
        if (user == null) {
            JSONObject answer = fail("用户不存在");
            answer.put("userInfo", new JSONArray());
            return answer;
        }
        JSONObject info = RemoteStandIn.lower(user);
        info.remove("password");
        info.put("userFullName", user.get("USERNAMEFULL"));
        List<Map<String, Object>> depts = deptRowsOfUser(userId);
        if (!depts.isEmpty()) {
            info.put("deptid", depts.get(0).get("DEPTID"));
            info.put("deptname", depts.get(0).get("DEPTNAME"));
        }
        return ok("userInfo", List.of(info));
    }

    private static Object flowRolesOfUser(Http.Request r) throws Exception {
        String userId = r.get("uid", "userId");
        if (user(userId) == null) {
            return fail("用户不存在");
        }
        List<JSONObject> roles = new ArrayList<>();
        for (Map<String, Object> row : Db.query("SELECT DISTINCT R.ROLEID, R.ROLENAME FROM SYS_USER_FROLE G JOIN SYS_USER_DPRB M"
                + " ON M.ID = G.U_DEPT_ID JOIN SYS_FLOW_ROLE R ON R.ROLEID = G.ROLEID WHERE M.USERID = ? AND (? = '' OR R.SUB_ID = ?)",
                userId, r.get("subId"), r.get("subId"))) {
            JSONObject role = new JSONObject(true);
            role.put("rolesId", row.get("ROLEID"));
            role.put("rolesName", row.get("ROLENAME"));
            roles.add(role);
        }
        return ok("rolesInfo", roles);
    }

    private static Map<String, Object> membership(String userId, String deptId) throws Exception {
        return Db.one("SELECT * FROM SYS_USER_DPRB WHERE USERID = ? AND DEPTID = ?", userId, deptId);
    }

    private static Object grantRole(Http.Request r) throws Exception {
        Map<String, Object> membership = membership(r.get("uid"), r.get("deptId"));
        if (membership == null) {
            return fail("用户不在该部门");
        }
        if (Db.one("SELECT ROLEID FROM SYS_FLOW_ROLE WHERE ROLEID = ?", r.get("froleid")) == null) {
            return fail("业务角色不存在");
        }
        if (Db.one("SELECT ID FROM SYS_USER_FROLE WHERE ROLEID = ? AND U_DEPT_ID = ?", r.get("froleid"), membership.get("ID")) != null) {
            JSONObject answer = fail("已存在该业务角色，无需重复授权");
            answer.put("status", "2");
            return answer;
        }
        Db.update("INSERT INTO SYS_USER_FROLE (ID, ROLEID, U_DEPT_ID, AUTHER) VALUES (?, ?, ?, ?)",
                Db.newId(), r.get("froleid"), membership.get("ID"), r.get("auther"));
        return ok("msg", "授权成功");
    }

    private static Object revokeRole(Http.Request r) throws Exception {
        Map<String, Object> membership = membership(r.get("uid"), r.get("deptId"));
        if (membership == null || Db.update("DELETE FROM SYS_USER_FROLE WHERE ROLEID = ? AND U_DEPT_ID = ?",
                r.get("froleid"), membership.get("ID")) == 0) {
            return fail("未找到该授权");
        }
        return ok("msg", "取消授权成功");
    }

    private static Object deptLevels(Http.Request r) throws Exception {
        List<JSONObject> levels = new ArrayList<>();
        for (Map<String, Object> row : Db.query("SELECT * FROM SYS_FLOW_DPLV WHERE PKDEPTID = ? ORDER BY ORDER_NO", r.get("pkdeptid"))) {
            JSONObject level = new JSONObject(true);
            level.put("dplvId", row.get("DPLVID"));
            level.put("dplvName", row.get("DPLVNAME"));
            level.put("pkdeptid", row.get("PKDEPTID"));
            levels.add(level);
        }
        return ok("deptLevelList", levels);
    }

    private static Object saveRole(Http.Request r) throws Exception {
        String roleId = r.get("roleid");
        if (!roleId.isEmpty() && Db.one("SELECT ROLEID FROM SYS_FLOW_ROLE WHERE ROLEID = ?", roleId) != null) {
            Db.update("UPDATE SYS_FLOW_ROLE SET ROLENAME = ?, DEPTID = ?, DPLVID = ? WHERE ROLEID = ?",
                    r.get("roleName"), r.get("deptid"), r.get("dplvId"), roleId);
        } else {
            roleId = roleId.isEmpty() ? Db.newId() : roleId;
            Db.update("INSERT INTO SYS_FLOW_ROLE (ROLEID, ROLENAME, DEPTID, SUB_ID, SYS_DEF, ISVISIBLE, DPLVID, AUTHOR, ROLETYPE)"
                            + " VALUES (?, ?, ?, ?, ?, '1', ?, ?, ?)", roleId, r.get("roleName"), r.get("deptid"), r.get("subid"),
                    r.get("sysDef").isEmpty() ? "0" : r.get("sysDef"), r.get("dplvId"), r.get("author"), r.get("roleType"));
        }
        return ok("roleId", roleId);
    }

    private static Object deleteRole(Http.Request r) throws Exception {
        String roleId = r.get("roleid");
        if (Db.one("SELECT ID FROM SYS_USER_FROLE WHERE ROLEID = ?", roleId) != null) {
            return fail("业务角色已授权给用户，不能删除");
        }
        return Db.update("DELETE FROM SYS_FLOW_ROLE WHERE ROLEID = ?", roleId) == 0 ? fail("业务角色不存在") : ok("msg", "删除成功");
    }

    // ---- resource centre ----

    private static Map<String, Object> resource(String resourceId) throws Exception {
        return Db.one("SELECT * FROM SYS_RESOURCE WHERE RESOURCEID = ?", resourceId);
    }

    /**
     * Where a resource goes relative to an anchor: "child" of it, "after" it (same parent), or with
     * no anchor at the end of superId's children. Returns {parentId, order} and makes room.
     */
    private static Object[] place(String anchorId, String order, String superId) throws Exception {
        Map<String, Object> anchor = anchorId.isEmpty() ? null : resource(anchorId);
        if (anchor != null && "after".equals(order)) {
            int position = (Integer) anchor.get("RESOURCEORDER") + 1;
            Db.update("UPDATE SYS_RESOURCE SET RESOURCEORDER = RESOURCEORDER + 1 WHERE RESOURCEPID = ? AND RESOURCEORDER >= ?",
                    anchor.get("RESOURCEPID"), position);
            return new Object[]{anchor.get("RESOURCEPID"), position};
        }
        String parentId = anchor != null && "child".equals(order) ? anchorId : superId.isEmpty() ? "0" : superId;
        Map<String, Object> last = Db.one("SELECT COALESCE(MAX(RESOURCEORDER), 0) + 1 AS NEXT FROM SYS_RESOURCE WHERE RESOURCEPID = ?", parentId);
        return new Object[]{parentId, last.get("NEXT")};
    }

    private static String addResource(String anchorId, String order, String superId, String name, String url, String code,
                                      String ext, String workId, String subId, String author) throws Exception {
        Object[] place = place(anchorId, order, superId);
        String resourceId = Db.newId();
        Db.update("INSERT INTO SYS_RESOURCE (RESOURCEID, RESOURCEPID, RESOURCENAME, RESOURCECONTENT, RESOURCECODE, EXT, WORKID,"
                        + " SUB_ID, AUTHOR, RESOURCEORDER) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                resourceId, place[0], name, url, code, ext, workId, subId, author, place[1]);
        return resourceId;
    }

    private static Object saveResource(Http.Request r) throws Exception {
        String resourceId = addResource(r.get("resourceId"), r.get("order"), r.get("superId"), r.get("name"), r.get("url"),
                "", r.get("ext"), r.get("applicationId"), r.get("subId"), r.get("author"));
        return ok("resourceId", resourceId);
    }

    private static Object updateResource(Http.Request r) throws Exception {
        int count = Db.update("UPDATE SYS_RESOURCE SET RESOURCENAME = ? WHERE RESOURCEID = ?",
                r.get("resourceName", "name"), r.get("resourceId", "id"));
        return count == 0 ? fail("资源不存在") : ok("resourceId", r.get("resourceId", "id"));
    }

    /** Moves resource `id` (or `resourceId` when there is no id) after/into the anchor `resourceId`. */
    private static Object moveResource(Http.Request r) throws Exception {
        String movedId = r.get("id", "resourceId");
        String anchorId = movedId.equals(r.get("resourceId")) ? "" : r.get("resourceId");
        if (resource(movedId) == null) {
            return fail("资源不存在");
        }
        Object[] place = place(anchorId, r.get("order"), r.get("superId"));
        Db.update("UPDATE SYS_RESOURCE SET RESOURCEPID = ?, RESOURCEORDER = ? WHERE RESOURCEID = ?", place[0], place[1], movedId);
        return ok("resourceId", movedId);
    }

    /**
     * The resources of the system (subId), flat, in tree order. With userId only those the user
     * may see (granted, or above a granted one); with rid only those below rid.
     */
    private static Object resources(Http.Request r, String rid) throws Exception {
        String subId = r.get("subId");
        List<Map<String, Object>> all = Db.query("SELECT * FROM SYS_RESOURCE WHERE ? = '' OR SUB_ID = ? OR SUB_ID IS NULL"
                + " ORDER BY RESOURCEPID, RESOURCEORDER", subId, subId);
        Map<String, Map<String, Object>> byId = new java.util.LinkedHashMap<>();
        all.forEach(row -> byId.put((String) row.get("RESOURCEID"), row));
        Set<String> shown = new LinkedHashSet<>(byId.keySet());
        String userId = r.get("userId");
        if (!userId.isEmpty()) {
            shown.clear();
            for (String granted : grantedResources(userId)) {
                Map<String, Object> row = byId.get(granted);
                while (row != null && shown.add((String) row.get("RESOURCEID"))) { // the granted resource and all above it
                    row = byId.get((String) row.get("RESOURCEPID"));
                }
            }
        }
        if (rid != null) {
            shown.removeIf(id -> !below(byId, id, rid));
        }
        List<JSONObject> list = new ArrayList<>();
        for (Map<String, Object> row : all) {
            if (shown.contains(row.get("RESOURCEID"))) {
                JSONObject info = new JSONObject(true);
                info.put("id", row.get("RESOURCEID"));
                info.put("resourceId", row.get("RESOURCEID"));
                info.put("resourcePid", row.get("RESOURCEPID"));
                info.put("resourceName", row.get("RESOURCENAME"));
                info.put("resourceContent", row.get("RESOURCECONTENT"));
                info.put("resourceCode", row.get("RESOURCECODE"));
                info.put("resourceOrder", row.get("RESOURCEORDER"));
                info.put("workId", row.get("WORKID"));
                info.put("ext", row.get("EXT"));
                info.put("status", "1");
                list.add(info);
            }
        }
        return ok("resourceInfo", list);
    }

    private static boolean below(Map<String, Map<String, Object>> byId, String id, String ancestorId) {
        for (Map<String, Object> row = byId.get(id); row != null; row = byId.get((String) row.get("RESOURCEPID"))) {
            if (ancestorId.equals(row.get("RESOURCEPID"))) {
                return true;
            }
        }
        return false;
    }

    /** Resources granted to the user: as a user, through a dept, a role, or a role in a dept. */
    private static Set<String> grantedResources(String userId) throws Exception {
        Set<String> depts = deptRowsOfUser(userId).stream().map(d -> (String) d.get("DEPTID")).collect(Collectors.toSet());
        Set<String> roles = roleIdsOfUser(userId);
        Set<String> granted = new LinkedHashSet<>();
        for (Map<String, Object> auth : Db.query("SELECT * FROM SYS_RESOURCE_AUTH")) {
            String value = (String) auth.get("AUTHVALUE");
            boolean match;
            switch ((String) auth.get("KIND")) {
                case "user": match = userId.equals(value); break;
                case "dept": match = depts.contains(value); break;
                case "role": match = roles.contains(value); break;
                default: // deptRole: one of the roles, granted in the dept
                    match = Db.one("SELECT G.ID FROM SYS_USER_FROLE G JOIN SYS_USER_DPRB M ON M.ID = G.U_DEPT_ID WHERE M.USERID = ?"
                            + " AND M.DEPTID = ?", userId, auth.get("DEPTID")) != null
                            && Arrays.stream(value.split(",")).anyMatch(roles::contains);
            }
            if (match) {
                granted.add((String) auth.get("RESOURCEID"));
            }
        }
        return granted;
    }

    /**
     * Publishes a ResourceModel: the position becomes a resource (placed by its reference resource
     * and order the first time, renamed later), its pages become child resources, and each rlsyConfig
     * grant is recorded on the resources of its resourceCode (and on the position itself).
     */
    private static Object publishResource(Http.Request r) throws Exception {
        JSONObject model = r.json;
        JSONObject position = model.getJSONObject("position");
        if (position == null) {
            return fail("缺少资源位置");
        }
        String workId = model.getString("workId");
        String code = position.getString("code");
        Map<String, Object> existing = Db.one("SELECT * FROM SYS_RESOURCE WHERE WORKID = ? AND RESOURCECODE = ?", workId, code);
        String resourceId;
        if (existing == null) {
            resourceId = addResource(str(position.getString("resourceId")), str(position.getString("order")), "",
                    position.getString("name"), position.getString("url"), code, model.getString("ext"), workId,
                    model.getString("subId"), model.getString("applyUserId"));
        } else {
            resourceId = (String) existing.get("RESOURCEID");
            Db.update("UPDATE SYS_RESOURCE SET RESOURCENAME = ?, RESOURCECONTENT = ? WHERE RESOURCEID = ?",
                    position.getString("name"), position.getString("url"), resourceId);
        }
        Map<String, String> idByCode = new java.util.HashMap<>();
        idByCode.put(code, resourceId);
        JSONArray pages = position.getJSONArray("resources");
        for (int i = 0; pages != null && i < pages.size(); i++) {
            JSONObject page = pages.getJSONObject(i);
            Map<String, Object> old = Db.one("SELECT * FROM SYS_RESOURCE WHERE RESOURCEPID = ? AND RESOURCECODE = ?", resourceId, page.getString("code"));
            String pageId = old == null ? addResource(resourceId, "child", "", page.getString("name"), page.getString("url"),
                    page.getString("code"), page.getString("type"), workId, model.getString("subId"), model.getString("applyUserId"))
                    : (String) old.get("RESOURCEID");
            idByCode.put(page.getString("code"), pageId);
        }
        for (String id : idByCode.values()) {
            Db.update("DELETE FROM SYS_RESOURCE_AUTH WHERE RESOURCEID = ?", id);
        }
        JSONArray rlsyConfig = model.getJSONArray("rlsyConfig");
        for (int i = 0; rlsyConfig != null && i < rlsyConfig.size(); i++) {
            JSONObject rlsy = rlsyConfig.getJSONObject(i);
            Set<String> targets = new LinkedHashSet<>(List.of(resourceId));
            JSONArray codes = rlsy.getJSONArray("resourceCode");
            for (int j = 0; codes != null && j < codes.size(); j++) {
                if (idByCode.containsKey(codes.getString(j))) {
                    targets.add(idByCode.get(codes.getString(j)));
                }
            }
            JSONObject authorized = rlsy.getJSONObject("authorized");
            for (String target : targets) {
                grant(target, rlsy.getString("rlsyCode"), authorized);
            }
        }
        JSONObject answer = ok("resourceId", resourceId);
        answer.put("msg", "发布成功");
        return answer;
    }

    private static String str(String value) {
        return value == null ? "" : value;
    }

    private static void grant(String resourceId, String rlsyCode, JSONObject authorized) throws Exception {
        if (authorized == null) {
            return;
        }
        String sql = "INSERT INTO SYS_RESOURCE_AUTH (RESOURCEID, RLSYCODE, KIND, AUTHVALUE, DEPTID) VALUES (?, ?, ?, ?, ?)";
        JSONArray users = authorized.getJSONArray("user");
        for (int i = 0; users != null && i < users.size(); i++) {
            Db.update(sql, resourceId, rlsyCode, "user", users.getJSONObject(i).getString("userId"), users.getJSONObject(i).getString("deptId"));
        }
        for (String kind : new String[]{"deptId", "roleId"}) {
            JSONArray values = authorized.getJSONArray(kind);
            for (int i = 0; values != null && i < values.size(); i++) {
                Db.update(sql, resourceId, rlsyCode, kind.equals("deptId") ? "dept" : "role", values.getString(i), null);
            }
        }
        JSONArray deptRoles = authorized.getJSONArray("deptRole");
        for (int i = 0; deptRoles != null && i < deptRoles.size(); i++) {
            JSONObject deptRole = deptRoles.getJSONObject(i);
            JSONArray deptIds = deptRole.getJSONArray("deptIds");
            for (int j = 0; deptIds != null && j < deptIds.size(); j++) {
                Db.update(sql, resourceId, rlsyCode, "deptRole", deptRole.getString("roleIds"), deptIds.getString(j));
            }
        }
    }

    private static Object resourceIdOfWork(Http.Request r) throws Exception {
        Map<String, Object> row = Db.one("SELECT RESOURCEID FROM SYS_RESOURCE WHERE WORKID = ? AND (? = '' OR RESOURCECODE = ?)"
                + " ORDER BY RESOURCEORDER", r.get("id"), r.get("code"), r.get("code"));
        return row == null ? fail("未找到表单对应的资源") : ok("resourceId", row.get("RESOURCEID"));
    }

    /** POST: records an audit log; GET: lists the logs received. */
    private static Object auditLog(Http.Request r) {
        if (r.body.length == 0) {
            return AUDIT_LOGS;
        }
        AUDIT_LOGS.add(JSON.parse(r.text()));
        return ok("msg", "保存成功");
    }

    /**
     * GET ?systemId=: the tables registered for auditing, a JSON array of {systemId, tableId,
     * tableName} (empty answer when there are none, which the program reads as "no auditing").
     * POST {systemId, tableName[, tableId]}: registers a table.
     */
    private static Object auditTables(Http.Request r) {
        if (r.body.length > 0) {
            JSONObject table = new JSONObject(true);
            table.put("systemId", r.json.getString("systemId"));
            table.put("tableId", r.json.getString("tableId") == null ? Db.newId() : r.json.getString("tableId"));
            table.put("tableName", r.json.getString("tableName"));
            AUDIT_TABLES.add(table);
            return table;
        }
        List<JSONObject> tables = AUDIT_TABLES.stream()
                .filter(t -> r.get("systemId").isEmpty() || r.get("systemId").equals(t.getString("systemId")))
                .collect(Collectors.toList());
        return tables.isEmpty() ? Http.text("") : tables;
    }
}
