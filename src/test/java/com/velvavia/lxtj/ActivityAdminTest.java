/*
 * Drives the activity admin endpoints and the student activity page over HTTP as T003 and S001. It
 * checks creation, editing, date validation, status and keyword filtering, paging, deletion,
 * re-syncing of students and the student's own status view. Each test starts from the users reset
 * by the parent class. createActivity waits until the four seeded students with a class have
 * answer rows before any assertion runs.
 */
package com.velvavia.lxtj;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.hutool.core.date.DateUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import org.junit.jupiter.api.Test;

/**
 * 活动管理、学生的活动列表
 */
class ActivityAdminTest extends ApiTestBase {

    /**
     * Offsets are in days from now. In the tests below, start -1 and end 10 lists with status 1,
     * start 5 and end 10 with status 2, and start -10 and end -5 with status 0.
     */
    private JSONObject activity(String name, int startDays, int endDays) {
        return JSONUtil.createObj().set("name", name)
                .set("startTime", DateUtil.formatDateTime(DateUtil.offsetDay(DateUtil.date(), startDays)))
                .set("endTime", DateUtil.formatDateTime(DateUtil.offsetDay(DateUtil.date(), endDays)));
    }

    /**
     * Renders each row as name:status in list order, for example "[寒假动态:1]", so one string compare
     * checks both fields; ok() first asserts code 200.
     */
    private String names(JSONObject resp) {
        return ((JSONArray) ok(resp)).stream().map(it -> JSONUtil.parseObj(it).getStr("name") + ":" + JSONUtil.parseObj(it).getStr("status")).toList().toString();
    }

    @Test
    void createEditListDelete() throws InterruptedException {
        String token = token("T003");
        String id = createActivity(token, "寒假");
        // Creation alone gives all four enrolled students an answer row with status 1.
        assertEquals(4, jdbc.queryForObject("SELECT COUNT(*) FROM lxtj_user_answer WHERE activity_id = ? AND status = 1", Integer.class, id));

        ok(post(token, "/activity/edit", activity("寒假动态", -1, 10).set("id", id)));
        assertEquals("[寒假动态:1]", names(get(token, "/activity/list")));

        // The start here is four days after the end, which the edit rejects with this message.
        assertEquals("开始时间不能在结束时间之后", post(token, "/activity/edit", activity("倒置", 5, 1)).getStr("msg"));

        ok(post(token, "/activity/del", JSONUtil.createObj().set("id", id)));
        assertEquals("[]", names(get(token, "/activity/list")));
    }

    @Test
    void listFiltersByStatusAndKeyword() throws InterruptedException {
        String token = token("T003");
        createActivity(token, "进行中");
        // 已结束的活动照样保存，只是不再同步学生
        assertEquals("该统计已经结束", post(token, "/activity/edit", activity("已过期", -10, -5)).getStr("msg"));
        ok(post(token, "/activity/edit", activity("未开始", 5, 10)));
        assertEquals("[已过期:0]", names(get(token, "/activity/list", "status", "0")));
        assertEquals("[进行中:1]", names(get(token, "/activity/list", "status", "1")));
        assertEquals("[未开始:2]", names(get(token, "/activity/list", "status", "2")));
        // Matching is by substring of the name: of the three names only 未开始 contains 开始.
        assertEquals("[未开始:2]", names(get(token, "/activity/list", "keyword", "开始")));
        // count reports all three matches even though pageSize is 2.
        assertEquals(3, get(token, "/activity/list", "pageSize", 2).getInt("count"));
    }

    @Test
    void syncAddsNewAndRemovesGoneStudents() throws InterruptedException {
        String id = createActivity(token("T003"), "寒假");
        // Adds u5 with class K1 and clears u3's class; the expected set after sync shows u5 added
        // and the classless u3 dropped.
        jdbc.update("INSERT INTO " + BASE + "core_user VALUES ('u5','S005','吴七','1',1,'C1','嘉定校区','D1','软件学院','M1','软件工程','K1','软工1班')");
        jdbc.update("UPDATE " + BASE + "core_user SET class_no = NULL WHERE id = 'u3'");
        ok(get(token("T003"), "/answer/user/sync", "activityId", id));
        // Gives the sync half a second to finish before the rows are read.
        Thread.sleep(500);
        assertEquals("[u1, u2, u4, u5]", jdbc.queryForList("SELECT user_id FROM lxtj_user_answer WHERE is_deleted = 0 AND activity_id = ? ORDER BY user_id",
                String.class, id).toString());
    }

    @Test
    void studentActivityPageShowsOwnStatus() throws InterruptedException {
        String id = createActivity(token("T003"), "寒假");
        JSONObject first = JSONUtil.parseObj(((JSONArray) ok(get(token("S001"), "/app/activity/page"))).get(0));
        assertEquals("未填写", first.getStr("writeStatus"));
        assertEquals(0, first.getInt("tripStatus"));
        assertEquals(1, first.getInt("status"));

        // Moving u1's answer from status 1 to 3 switches the view from 未填写 with tripStatus 0 to
        // 已填写：离校 with tripStatus 1.
        jdbc.update("UPDATE lxtj_user_answer SET status = 3 WHERE activity_id = ? AND user_id = 'u1'", id);
        first = JSONUtil.parseObj(((JSONArray) ok(get(token("S001"), "/app/activity/page"))).get(0));
        assertEquals("已填写：离校", first.getStr("writeStatus"));
        assertEquals(1, first.getInt("tripStatus"));
    }
}
