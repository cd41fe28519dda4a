/*
 * Starts the whole Spring Boot application on port 18080, with uploads under target/upload, so
 * tests call it with real HTTP requests. Before each test resetData empties the activity tables
 * and the base-schema user tables. It then seeds four students u1 to u4 and staff users f1, l1 and
 * s1, plus leader and job rows that decide each caller's scope. token logs in through /login. The
 * other helpers send that token as a header, parse JSON replies, create an activity in progress,
 * wait for its answer rows, submit trips and download spreadsheets.
 */
package com.velvavia.lxtj;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 接口测试基类：启动服务（端口 18080），每个测试前重建基础库用户，调用接口像用户一样带 /login 得到的 token
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT,
        properties = {"server.port=18080", "velvavia.upload.path=target/upload"})
public abstract class ApiTestBase {

    // Must match server.port above; every request helper prefixes its path with it.
    protected static final String HOST = "http://127.0.0.1:18080";

    // Schema prefix for the base user tables, concatenated straight into SQL; activity tables are
    // used without a prefix.
    protected static final String BASE = "com_velvavia_college_base.";

    @Resource
    protected JdbcTemplate jdbc;

    @BeforeEach
    void resetData() {
        // Emptying all these tables makes every test start from the same rows; core_config_enum is
        // left empty.
        for (String table : new String[]{"lxtj_activity", "lxtj_user_answer", "lxtj_user_trip", "lxtj_user_form", "core_form",
                BASE + "core_user", BASE + "core_user_info", BASE + "core_user_communication", BASE + "core_user_leader",
                BASE + "core_job_user", BASE + "core_config_enum"}) {
            jdbc.execute("DELETE FROM " + table);
        }
        // Thirteen positional columns: id, number, name, phone, a 0/1 sex flag (exports show 1 as
        // 男 and 0 as 女), campus id and name, college number and name, major number and name, class
        // number and name.
        String user = "INSERT INTO " + BASE + "core_user VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
        jdbc.update(user, "u1", "S001", "张三", "13800000001", 1, "C1", "嘉定校区", "D1", "软件学院", "M1", "软件工程", "K1", "软工1班");
        jdbc.update(user, "u2", "S002", "李四", "13800000002", 0, "C1", "嘉定校区", "D1", "软件学院", "M1", "软件工程", "K2", "软工2班");
        jdbc.update(user, "u3", "S003", "王五", "13800000003", 1, "C2", "四平校区", "D2", "土木学院", "M2", "土木工程", "K3", "土木1班");
        jdbc.update(user, "u4", "S004", "周六", "13800000004", 1, "C1", "嘉定校区", "D1", "软件学院", "M1", "软件工程", "K1", "软工1班");
        // Staff rows leave campus, major and class null; s1 also has no college.
        jdbc.update(user, "f1", "T001", "赵老师", "13900000001", 0, null, null, "D1", "软件学院", null, null, null, null);
        jdbc.update(user, "l1", "T002", "钱院长", "13900000002", 1, null, null, "D1", "软件学院", null, null, null, null);
        jdbc.update(user, "s1", "T003", "孙校长", "13900000003", 1, null, null, null, null, null, null, null, null);
        jdbc.update("INSERT INTO " + BASE + "core_user_communication VALUES ('u1','西南1-101','13800000001','张父','13700000001','父子','上海,嘉定区',0)");
        jdbc.update("INSERT INTO " + BASE + "core_user_info (id, user_id, jg) VALUES ('i1', 'u1', '浙江杭州')");
        // Links f1 only to u1 and u2, which limits T001's statistics to those two students.
        jdbc.update("INSERT INTO " + BASE + "core_user_leader VALUES ('f1','u1','class_fdy','duty',0), ('f1','u2','class_fdy','duty',0)");
        // Besides the three staff jobs, u4 holds class_bgb on K1, which is why S004 sees a K1-only
        // view in the statistics tests.
        jdbc.update("INSERT INTO " + BASE + "core_job_user VALUES ('f1','class_fdy',NULL,0), ('l1','depart_leader','D1',0), " +
                "('s1','school_leader',NULL,0), ('u4','class_bgb','K1',0)");
    }

    /** 经平台登录替身登录，取跳转地址中的 token */
    protected String token(String uniqueId) {
        // The login replies with a redirect; the token is cut from its Location header between
        // "token=" and the next "&".
        String location = HttpRequest.get(HOST + "/login?to=mobile&uniqueId=" + uniqueId).execute().header("Location");
        return StrUtil.subBetween(location, "token=", "&");
    }

    // keyValues alternates names and values and must have even length, or the last name's value
    // lookup throws ArrayIndexOutOfBoundsException.
    protected JSONObject get(String token, String path, Object... keyValues) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i].toString(), keyValues[i + 1]);
        }
        // Parameters go as form fields on the GET, and the reply body is always parsed as a JSON
        // object.
        return JSONUtil.parseObj(HttpRequest.get(HOST + path).header("token", token).form(params).execute().body());
    }

    protected JSONObject post(String token, String path, Object body) {
        return JSONUtil.parseObj(HttpRequest.post(HOST + path).header("token", token).body(JSONUtil.toJsonStr(body)).execute().body());
    }

    /** 成功时的 data */
    protected static Object ok(JSONObject resp) {
        // When code is not "200", the server's msg becomes the assertion message, so the reason
        // appears in the failure.
        assertEquals("200", resp.getStr("code"), resp.getStr("msg"));
        return resp.get("data");
    }

    /** 新建进行中的活动，等同步出参与学生 */
    protected String createActivity(String token, String name) throws InterruptedException {
        // A start one day ago and an end in 30 days put the activity in progress. The fixed trip
        // dates and message are used later by the statistics and reminder tests.
        ok(post(token, "/activity/edit", JSONUtil.createObj().set("name", name).set("message", "请尽快填写")
                .set("startTime", DateUtil.formatDateTime(DateUtil.offsetDay(DateUtil.date(), -1)))
                .set("endTime", DateUtil.formatDateTime(DateUtil.offsetDay(DateUtil.date(), 30)))
                .set("tripStartDate", "2027-01-10 00:00:00").set("tripEndDate", "2027-02-20 00:00:00")));
        // Looked up by name, so a name must be unique within one test.
        String id = jdbc.queryForObject("SELECT id FROM lxtj_activity WHERE name = ?", String.class, name);
        // Four is the number of seeded users with a class, u1 to u4; the answer rows are polled
        // because they are not all present when the edit returns.
        awaitAnswers(id, 4);
        return id;
    }

    protected void awaitAnswers(String activityId, int count) throws InterruptedException {
        // Polls every 100 ms for at most 50 tries, about five seconds, and stops early once the
        // count matches. The final assert then fails with the actual count on timeout.
        for (int i = 0; i < 50 && answers(activityId) != count; i++) {
            Thread.sleep(100);
        }
        assertEquals(count, answers(activityId));
    }

    protected int answers(String activityId) {
        // Only rows with is_deleted = 0 are counted, so soft-deleted answers drop out.
        return jdbc.queryForObject("SELECT COUNT(*) FROM lxtj_user_answer WHERE is_deleted = 0 AND activity_id = ?", Integer.class, activityId);
    }

    /** 提交一个行程，返回行程 id */
    protected JSONObject submit(String token, String path, String activityId, String userId, String chooseId, String start, String end, Object formBody) {
        // id carries the activity id. generalFormBody is always the same single phone question
        // answered 138. The parsed reply is returned as is.
        return post(token, path, JSONUtil.createObj().set("id", activityId).set("userId", userId).set("chooseId", chooseId)
                .set("startTime", start).set("endTime", end).set("formBody", formBody)
                .set("generalFormBody", JSONUtil.parseArray("[{\"name\":\"本人联系方式\",\"type\":\"phone\",\"isBt\":\"1\",\"answer\":\"138\"}]")));
    }

    protected Workbook download(String url) throws Exception {
        // Fetches the file without a token and lets POI detect the workbook format from its
        // content.
        return WorkbookFactory.create(new ByteArrayInputStream(HttpUtil.downloadBytes(url)));
    }
}
