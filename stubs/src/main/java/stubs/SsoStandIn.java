package stubs;

import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the SSO server (sso.ssoService → /sso/...). Accounts are the users of UIAS
 * (SYS_FLOW_USER: login USERNAME and PASSWORD, seeded from remote-data.sql); a login with the MD5
 * hex of the password gives a ticket, kept in memory, and authTicket answers the user behind it.
 */
public class SsoStandIn {
    private static final Map<String, String> TICKETS = new ConcurrentHashMap<>();

    public static Http.Router router(String context) {
        return new Http.Router(context)
                .on("/app/ticket/login", SsoStandIn::login)
                .on("/ticket/authTicket", SsoStandIn::authTicket);
    }

    private static Object login(Http.Request r) throws Exception {
        Map<String, Object> user = Db.one("SELECT * FROM SYS_FLOW_USER WHERE USERNAME = ?", r.get("username"));
        JSONObject answer = new JSONObject(true);
        if (user == null || !md5((String) user.get("PASSWORD")).equalsIgnoreCase(r.get("password"))) {
            answer.put("status", false);
            answer.put("msg", "用户名或密码错误");
            return answer;
        }
        String ticket = "ST-" + Db.newId();
        TICKETS.put(ticket, (String) user.get("USERID"));
        answer.put("status", true);
        answer.put("msg", "登录成功");
        answer.put("ticket", ticket);
        answer.put("userid", user.get("USERID"));
        return answer;
    }

    private static Object authTicket(Http.Request r) throws Exception {
        String userId = TICKETS.get(r.get("ticket"));
        Map<String, Object> user = userId == null ? null : UiasStandIn.user(userId);
        JSONObject answer = new JSONObject(true);
        answer.put("error", user == null);
        if (user == null) {
            answer.put("msg", "ticket无效");
        } else {
            JSONObject info = new JSONObject(true);
            info.put("userid", userId);
            info.put("username", user.get("USERNAME"));
            info.put("userFullName", user.get("USERNAMEFULL"));
            answer.put("user", info);
        }
        return answer;
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
