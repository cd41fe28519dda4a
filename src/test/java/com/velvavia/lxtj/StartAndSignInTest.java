/*
 * Checks start-up and access control over HTTP. It covers the menu sent to the injected
 * PlatformController at start-up, the /login redirect carrying a token, and redirects for missing
 * or bad tokens. It also covers a token passed as a query parameter, the user-agent redirect, and
 * an operation log line read from captured console output.
 */
package com.velvavia.lxtj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONUtil;

import com.velvavia.core.platform.PlatformController;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

/**
 * 启动、登录与 token 校验
 */
@ExtendWith(OutputCaptureExtension.class)
class StartAndSignInTest extends ApiTestBase {

    @Resource
    PlatformController platform;

    @Test
    void startSendsMenuToPlatform() {
        // At least one recorded menu JSON must carry code lxtj-student.
        assertTrue(platform.getMenus().stream().anyMatch(menu -> menu.contains("\"code\":\"lxtj-student\"")));
    }

    @Test
    void signInTokenOpensChooseList() {
        // Parameters are in the opposite order from token(); the reply is a 302 to the mobile page
        // with the token in its query.
        HttpResponse login = HttpRequest.get(HOST + "/login?uniqueId=S001&to=mobile").execute();
        assertEquals(302, login.getStatus());
        assertTrue(login.header("Location").startsWith(HOST + "/mobile/?token="));
        JSONArray chooses = (JSONArray) ok(get(token("S001"), "/lxtj/choose/list"));
        // The two options come back in this order.
        assertEquals("[留校, 离校]", chooses.stream().map(it -> JSONUtil.parseObj(it).getStr("name")).toList().toString());
    }

    @Test
    void signCheck() {
        // Changing only the last character must be enough for the token to be rejected.
        String forged = token("S001").replaceAll(".$", "x");
        for (String token : new String[]{null, forged, "not-a-token"}) {
            // A missing, altered or malformed token gets a 302 to /sign.html instead of a JSON
            // reply.
            HttpResponse resp = HttpRequest.get(HOST + "/lxtj/choose/list").header("token", token).execute();
            assertEquals(302, resp.getStatus());
            assertEquals(HOST + "/sign.html", resp.header("Location"));
        }
        // token 也可以放在参数里；@TokenIgnore 的接口不要 token
        assertEquals(2, ((JSONArray) ok(JSONUtil.parseObj(HttpRequest.get(HOST + "/lxtj/choose/list?token=" + token("S001")).execute().body()))).size());
        // This endpoint answers with no token at all.
        assertEquals(2, ((JSONArray) ok(get(null, "/common/choose/list"))).size());
    }

    @Test
    void indexRedirectByUserAgent() {
        String phone = "Mozilla/5.0 (iPhone; CPU iPhone OS 16_0 like Mac OS X) AppleWebKit/605.1.15 Mobile/15E148";
        String desktop = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 Chrome/120.0 Safari/537.36";
        // An iPhone agent goes to /mobile/ and a Windows desktop agent to /web/.
        assertEquals(HOST + "/mobile/", HttpRequest.get(HOST + "/index/redirect").header("User-Agent", phone).execute().header("Location"));
        assertEquals(HOST + "/web/", HttpRequest.get(HOST + "/index/redirect").header("User-Agent", desktop).execute().header("Location"));
    }

    @Test
    void operationLogNamesCaller(CapturedOutput output) {
        // Even a delete of an unknown id writes the operation log line, with the caller's name
        // resolved from the token.
        post(token("T003"), "/activity/del", JSONUtil.createObj().set("id", "none"));
        assertTrue(output.getOut().contains("操作日志：活动管理 - 活动删除，操作人：孙校长"));
    }
}
