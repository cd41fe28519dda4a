/*
 * Drives the trip-filling HTTP API end to end through ApiTestBase helpers and checks the results
 * both in JSON replies and directly in the database through jdbc. Each test gets tokens for seeded
 * user codes and creates a fresh activity. It then edits forms, or submits, edits, signs or
 * deletes trips, and checks what each role may see. The private helpers wrap the calls most tests
 * repeat: trip submits the DEST form and hands back the value the tests later pass as a trip id.
 * timeGap and status read results back for comparison.
 */
package com.velvavia.lxtj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import org.junit.jupiter.api.Test;

/**
 * 表单、学生与管理端填报行程、权限、回写基础库
 */
class TripFillingTest extends ApiTestBase {

    /**
     * Form body with one group, g1, whose required address answer is left as %s for String.format.
     * The phone answer is fixed. submitRefusals fills %s with a single space to provoke the
     * required-field check.
     */
    private static final String DEST = "[{\"id\":\"g1\",\"name\":\"行程信息\",\"type\":\"group\",\"formList\":["
            + "{\"name\":\"目的地\",\"type\":\"address\",\"isBt\":\"1\",\"answer\":\"%s\"},"
            + "{\"name\":\"联系电话\",\"type\":\"phone\",\"answer\":\"13811112222\"}]}]";

    private String trip(String token, String activityId, String chooseId, String start, String end) {
        // The null sits in the user-id slot that managerFillsForStudent fills with u2. The cast
        // assumes ok yields the new trip id as a String.
        return (String) ok(submit(token, "/lxtj/form/submit", activityId, null, chooseId, start, end, JSONUtil.parseArray(String.format(DEST, "上海市,嘉定区"))));
    }

    private String timeGap(String token, String activityId) {
        JSONObject gap = (JSONObject) ok(get(token, "/lxtj/get/trip/time", "id", activityId));
        // Joins both bounds as start~end so one assertEquals checks the whole gap.
        return gap.getStr("startTime") + "~" + gap.getStr("endTime");
    }

    private int status(String activityId, String userId) {
        // queryForObject needs exactly one live answer row for the activity and user. Spring
        // throws on none or several, and a null status would fail when unboxed to int.
        return jdbc.queryForObject("SELECT status FROM lxtj_user_answer WHERE is_deleted = 0 AND activity_id = ? AND user_id = ?", Integer.class, activityId, userId);
    }

    @Test
    void formAdminAndFormGet() throws InterruptedException {
        String admin = token("T003");
        String id = createActivity(admin, "寒假");
        // extra1 is what the chooseId filter of the list and of /lxtj/form/get matches, as the 111
        // and 222 results below show.
        ok(post(admin, "/manager/form2/edit", JSONUtil.createObj().set("id", "g1").set("name", "行程信息").set("type", "group").set("sort", 1).set("extra1", "222").set("activityId", id)));
        ok(post(admin, "/manager/form2/edit", JSONUtil.createObj().set("name", "联系电话").set("type", "phone").set("parentId", "g1").set("sort", 2).set("extra1", "222").set("activityId", id)));
        // The address field is saved first under a short name and sort 1, ahead of the phone's
        // sort 2.
        ok(post(admin, "/manager/form2/edit", JSONUtil.createObj().set("name", "目的").set("type", "address").set("isBt", "1").set("parentId", "g1").set("sort", 1).set("extra1", "222").set("activityId", id)));
        String destId = jdbc.queryForObject("SELECT id FROM core_form WHERE name = '目的'", String.class);
        // Saving again with the looked-up id renames that row. The keyword search below finds only
        // the new name, so the edit replaced the row instead of adding one.
        ok(post(admin, "/manager/form2/edit", JSONUtil.createObj().set("id", destId).set("name", "目的地").set("type", "address").set("isBt", "1").set("parentId", "g1").set("sort", 1).set("extra1", "222").set("activityId", id)));
        ok(post(admin, "/manager/form2/edit", JSONUtil.createObj().set("id", "g2").set("name", "留校信息").set("type", "group").set("extra1", "111").set("activityId", id)));

        // Only the two groups count here, not their children.
        assertEquals(2, get(admin, "/manager/form2/list", "activityId", id).getInt("count"));
        assertEquals(1, get(admin, "/manager/form2/list", "activityId", id, "chooseId", "111").getInt("count"));
        // The keyword is the old short name, yet it matches the renamed field, so matching is by
        // substring.
        JSONArray children = (JSONArray) ok(get(admin, "/manager/form2/list", "activityId", id, "parentId", "g1", "keyword", "目的"));
        assertEquals("[目的地]", children.stream().map(it -> JSONUtil.parseObj(it).getStr("name")).toList().toString());

        // Only the 222 group is returned, with children ordered by sort. The address field
        // therefore precedes the phone although it was created later.
        JSONArray groups = (JSONArray) ok(get(token("S001"), "/lxtj/form/get", "activityId", id, "chooseId", "222"));
        assertEquals(1, groups.size());
        JSONObject group = groups.getJSONObject(0);
        // isAddress is 1 for a group holding an address-type child.
        assertEquals("1", group.getStr("isAddress"));
        assertEquals("[目的地, 联系电话]", group.getJSONArray("formList").stream().map(it -> JSONUtil.parseObj(it).getStr("name")).toList().toString());

        // Deleting g2 removes it from the 111 listing.
        ok(post(admin, "/manager/form2/del", JSONUtil.createObj().set("id", "g2")));
        assertEquals(0, get(admin, "/manager/form2/list", "activityId", id, "chooseId", "111").getInt("count"));

        // With this config row soft-deleted, /lxtj/form/get answers with a configuration-error
        // message instead of data. The finally block undoes it so later requests see the config
        // again.
        jdbc.update("UPDATE core_config_system SET is_deleted = 1 WHERE config_key = 'manager_web_address'");
        try {
            assertEquals("配置出错，请联系管理员", get(token("S001"), "/lxtj/form/get", "activityId", id, "chooseId", "222").getStr("msg"));
        } finally {
            jdbc.update("UPDATE core_config_system SET is_deleted = 0 WHERE config_key = 'manager_web_address'");
        }
    }

    @Test
    void studentDetailsFromBaseData() throws InterruptedException {
        String student = token("S001");
        // Before any trip, the body is filled from base data: index 0 holds a phone, index 1 is a
        // group with a contact answer, and index 2 holds a region.
        JSONArray body = JSONUtil.parseArray(ok(get(student, "/lxtj/user/body")));
        assertEquals("13800000001", body.getJSONObject(0).getStr("answer"));
        assertEquals("张父", body.getJSONObject(1).getJSONArray("formList").getJSONObject(0).getStr("answer"));
        assertEquals("上海,嘉定区", body.getJSONObject(2).getStr("answer"));
        // The reply is an object keyed by a form-field id.
        assertEquals("13700000001", ((JSONObject) ok(get(student, "/lxtj/get/communication"))).getStr("1669633074288418818"));

        String id = createActivity(token("T003"), "寒假");
        trip(student, id, "222", "2027-01-10 00:00:00", "2027-01-20 00:00:00");
        // Once a trip exists, index 0 no longer holds the base-data phone but the value asserted
        // here.
        assertEquals("138", JSONUtil.parseArray(ok(get(student, "/lxtj/user/body"))).getJSONObject(0).getStr("answer"));
    }

    @Test
    void submitListUpdateAndDeleteTrips() throws InterruptedException {
        String id = createActivity(token("T003"), "寒假");
        String student = token("S001");
        String tripId = trip(student, id, "222", "2027-01-10 00:00:00", "2027-01-20 00:00:00");
        // Submitting writes the form's phone answer into user_phone of the answer row.
        assertEquals("13811112222", jdbc.queryForObject("SELECT user_phone FROM lxtj_user_answer WHERE activity_id = ? AND user_id = 'u1'", String.class, id));

        // Posting with a tripId edits that trip instead of adding one, even without a formBody.
        // The list below still holds one trip, now with the new choose id and start.
        ok(post(student, "/lxtj/form/submit", JSONUtil.createObj().set("id", id).set("tripId", tripId).set("chooseId", "111")
                .set("startTime", "2027-01-11 00:00:00").set("endTime", "2027-01-20 00:00:00")));
        JSONArray trips = (JSONArray) ok(get(student, "/lxtj/trip/list", "id", id));
        assertEquals(1, trips.size());
        JSONObject edited = trips.getJSONObject(0);
        assertEquals("111", edited.getStr("chooseId"));
        assertEquals("2027-01-11 00:00:00", edited.getStr("startTime"));
        // generalFormBody is stored as a JSON string, so it is parsed again.
        assertEquals("138", JSONUtil.parseArray(edited.getStr("generalFormBody")).getJSONObject(0).getStr("answer"));
        // S004 and T001 may read u1's trips through userId, while S002 is refused with a
        // permission message.
        assertEquals(1, ((JSONArray) ok(get(token("S004"), "/lxtj/trip/list", "id", id, "userId", "u1"))).size());
        assertEquals(1, ((JSONArray) ok(get(token("T001"), "/lxtj/trip/list", "id", id, "userId", "u1"))).size());
        assertEquals("你没有查看该学生行程的权限", get(token("S002"), "/lxtj/trip/list", "id", id, "userId", "u1").getStr("msg"));

        JSONObject update = JSONUtil.createObj().set("id", tripId).set("chooseId", "222")
                .set("startTime", "2027-01-12 00:00:00").set("endTime", "2027-01-25 00:00:00").set("formBody", "[]");
        // Another student sees u1's trip as not found, both through update/trip and through a
        // submit carrying its tripId.
        assertEquals("查不到该行程", post(token("S002"), "/lxtj/update/trip", update).getStr("msg"));
        assertEquals("查不到该行程", post(token("S002"), "/lxtj/form/submit", JSONUtil.createObj().set("id", id).set("tripId", tripId).set("chooseId", "111")
                .set("startTime", "2027-01-01 00:00:00").set("endTime", "2027-01-02 00:00:00")).getStr("msg"));
        // This second trip starts exactly where the final update will end.
        trip(student, id, "111", "2027-01-21 00:00:00", "2027-01-30 00:00:00");
        // Ending the first trip after the second one begins gives the overlap error.
        assertEquals("行程时间有重叠", post(student, "/lxtj/update/trip", update).getStr("msg"));
        // set changes update in place. Ending exactly at the second trip's start is accepted, so
        // touching ends don't overlap, and the trip is not checked against its own stored range.
        ok(post(student, "/lxtj/update/trip", update.set("endTime", "2027-01-21 00:00:00")));
        assertEquals("222", jdbc.queryForObject("SELECT choose_id FROM lxtj_user_trip WHERE id = ?", String.class, tripId));

        // Deleting the edited trip leaves only the second one.
        ok(post(student, "/lxtj/trip/del", JSONUtil.createObj().set("id", tripId)));
        assertEquals(1, ((JSONArray) ok(get(student, "/lxtj/trip/list", "id", id))).size());
    }

    @Test
    void submitRefusals() throws InterruptedException {
        String id = createActivity(token("T003"), "寒假");
        String student = token("S001");
        // A single space counts as blank for the required destination, and the message names the
        // field.
        JSONArray blankInGroup = JSONUtil.parseArray(String.format(DEST, " "));
        assertEquals("目的地为必填项", submit(student, "/lxtj/form/submit", id, null, "222", "2027-01-10 00:00:00", "2027-01-20 00:00:00", blankInGroup).getStr("msg"));
        // A required top-level field with no answer key at all is refused too, so the check also
        // covers fields outside groups.
        JSONArray blankTop = JSONUtil.parseArray("[{\"name\":\"交通方式\",\"type\":\"input\",\"isBt\":\"1\"}]");
        assertEquals("交通方式为必填项", submit(student, "/lxtj/form/submit", id, null, "222", "2027-01-10 00:00:00", "2027-01-20 00:00:00", blankTop).getStr("msg"));
        // An unparsable start time is echoed at the front of the error message.
        assertEquals("明天行程开始时间传值格式错误", submit(student, "/lxtj/form/submit", id, null, "222", "明天", "2027-01-20 00:00:00", null).getStr("msg"));
        // T001 is refused as outside the survey's scope.
        assertEquals("你不在本次统计范围内", submit(token("T001"), "/lxtj/form/submit", id, null, "222", "2027-01-10 00:00:00", "2027-01-20 00:00:00", null).getStr("msg"));
    }

    @Test
    void tripTimeGaps() throws InterruptedException {
        String id = createActivity(token("T003"), "寒假");
        String student = token("S001");
        // With no trips, the gap spans the whole window the activity gets from createActivity.
        assertEquals("2027-01-10 00:00:00~2027-02-20 00:00:00", timeGap(student, id));
        // With one trip in the middle, only the earliest uncovered stretch is returned: from the
        // window start to that trip's start.
        String middle = trip(student, id, "222", "2027-01-15 00:00:00", "2027-01-20 00:00:00");
        assertEquals("2027-01-10 00:00:00~2027-01-15 00:00:00", timeGap(student, id));
        // Covering the window start moves the gap to run from this trip's end to the middle trip's
        // start.
        trip(student, id, "111", "2027-01-10 00:00:00", "2027-01-12 00:00:00");
        assertEquals("2027-01-12 00:00:00~2027-01-15 00:00:00", timeGap(student, id));
        // Once everything up to the middle trip's end is covered, the gap runs from there to the
        // window end.
        trip(student, id, "111", "2027-01-12 00:00:00", "2027-01-15 00:00:00");
        assertEquals("2027-01-20 00:00:00~2027-02-20 00:00:00", timeGap(student, id));
        // Deleting the middle trip frees its range, so the gap starts where the last remaining
        // trip ends.
        ok(post(student, "/lxtj/trip/del", JSONUtil.createObj().set("id", middle)));
        assertEquals("2027-01-15 00:00:00~2027-02-20 00:00:00", timeGap(student, id));
    }

    @Test
    void signStatusRuleAndRestart() throws InterruptedException {
        String id = createActivity(token("T003"), "寒假");
        String student = token("S001");
        JSONObject sign = JSONUtil.createObj().set("id", id).set("sign", "1");
        // Signing with no trips is refused.
        assertEquals("需要提交至少一个及以上行程", post(student, "/lxtj/sign", sign).getStr("msg"));

        trip(student, id, "111", "2027-01-10 00:00:00", "2027-01-12 00:00:00");
        // With only a 111 trip, signing sets status 2.
        ok(post(student, "/lxtj/sign", sign));
        assertEquals(2, status(id, "u1"));
        String leave = trip(student, id, "222", "2027-01-12 00:00:00", "2027-01-20 00:00:00");
        // With both 111 and 222 trips, signing again gives 4, so each sign recomputes the status
        // from the current trips.
        ok(post(student, "/lxtj/sign", sign));
        assertEquals(4, status(id, "u1"));
        jdbc.update("UPDATE lxtj_user_trip SET is_deleted = 1 WHERE id <> ?", leave);
        // With only the 222 trip left live, signing gives 3.
        ok(post(student, "/lxtj/sign", sign));
        assertEquals(3, status(id, "u1"));

        // Restart sets status back to 1 and leaves no trips listed.
        ok(post(student, "/lxtj/restart/trip", JSONUtil.createObj().set("id", id)));
        assertEquals(1, status(id, "u1"));
        assertEquals(0, ((JSONArray) ok(get(student, "/lxtj/trip/list", "id", id))).size());
    }

    @Test
    void addressMatch() throws InterruptedException {
        String id = createActivity(token("T003"), "寒假");
        String student = token("S001");
        String tripId = trip(student, id, "222", "2027-01-10 00:00:00", "2027-01-20 00:00:00");
        // An address equal to only the second comma-separated part of the destination is refused,
        // and the message quotes the full destination. is_dest stays 0.
        assertEquals("您现在所在的位置与上海市,嘉定区不匹配",
                post(student, "/lxtj/address/mate", JSONUtil.createObj().set("tripId", tripId).set("address", "嘉定区")).getStr("msg"));
        assertEquals(0, jdbc.queryForObject("SELECT is_dest FROM lxtj_user_trip WHERE id = ?", Integer.class, tripId));
        // The first part alone is accepted and sets is_dest to 1.
        ok(post(student, "/lxtj/address/mate", JSONUtil.createObj().set("tripId", tripId).set("address", "上海市")));
        assertEquals(1, jdbc.queryForObject("SELECT is_dest FROM lxtj_user_trip WHERE id = ?", Integer.class, tripId));
    }

    @Test
    void managerFillsForStudent() throws InterruptedException {
        String admin = token("T003");
        String id = createActivity(admin, "寒假");
        // The staff path takes the target user in the slot trip leaves null and accepts an empty
        // form body.
        String tripId = (String) ok(submit(admin, "/manager/trip/form/submit", id, "u2", "111", "2027-01-10 00:00:00", "2027-01-15 00:00:00", new JSONArray()));
        ok(submit(admin, "/manager/trip/form/submit", id, "u2", "222", "2027-01-18 00:00:00", "2027-01-25 00:00:00", new JSONArray()));
        // For u2, the gap lies between the two submitted trips.
        JSONObject gap = (JSONObject) ok(get(admin, "/manager/trip/get/trip/time", "id", id, "userId", "u2"));
        assertEquals("2027-01-15 00:00:00", gap.getStr("startTime"));
        assertEquals("2027-01-18 00:00:00", gap.getStr("endTime"));
        // Signing for u2 with both choose ids present gives 4, as on the student path.
        ok(post(admin, "/manager/trip/sign", JSONUtil.createObj().set("id", id).set("sign", "1").set("userId", "u2")));
        assertEquals(4, status(id, "u2"));
        // The manager delete is soft: the row stays with is_deleted 1.
        ok(post(admin, "/manager/trip/trip/del", JSONUtil.createObj().set("id", tripId).set("userId", "u2")));
        assertEquals(1, jdbc.queryForObject("SELECT is_deleted FROM lxtj_user_trip WHERE id = ?", Integer.class, tripId));
    }

    @Test
    void authByAnswerAndJobs() throws InterruptedException {
        String id = createActivity(token("T003"), "寒假");
        // Quotes are stripped so each JSON array compares as plain text.
        assertEquals("[input]", ok(get(token("S001"), "/app/activity/auth", "id", id)).toString().replace("\"", ""));
        assertEquals("[input,stat]", ok(get(token("S004"), "/app/activity/auth", "id", id)).toString().replace("\"", ""));
        assertEquals("[stat]", ok(get(token("T001"), "/app/activity/auth", "id", id)).toString().replace("\"", ""));
        assertEquals("[stat,leader]", ok(get(token("T002"), "/app/activity/auth", "id", id)).toString().replace("\"", ""));
    }

    @Test
    void syncNationAndOriginToBase() throws InterruptedException {
        String id = createActivity(token("T003"), "寒假");
        // Adds the one allowed nation_status value that nationality answers are checked against.
        jdbc.update("INSERT INTO " + BASE + "core_config_enum VALUES ('nation_status', '汉族')");
        String info = "[{\"name\":\"个人信息\",\"type\":\"group\",\"formList\":[{\"name\":\"民族\",\"answer\":\"%s\"},{\"name\":\"籍贯\",\"answer\":\"%s\"}]}]";
        // The four submitters answer, in order: blank, the allowed value, an unlisted value, and
        // blank again.
        ok(submit(token("S001"), "/lxtj/form/submit", id, null, "111", "2027-01-10 00:00:00", "2027-01-20 00:00:00", JSONUtil.parseArray(String.format(info, "", "浙江宁波"))));
        ok(submit(token("S002"), "/lxtj/form/submit", id, null, "111", "2027-01-10 00:00:00", "2027-01-20 00:00:00", JSONUtil.parseArray(String.format(info, "汉族", "江苏南京"))));
        ok(submit(token("S004"), "/lxtj/form/submit", id, null, "111", "2027-01-10 00:00:00", "2027-01-20 00:00:00", JSONUtil.parseArray(String.format(info, "火星族", "浙江温州"))));
        ok(submit(token("S003"), "/lxtj/form/submit", id, null, "111", "2027-01-10 00:00:00", "2027-01-20 00:00:00", JSONUtil.parseArray(String.format(info, "", "上海"))));
        ok(post(token("T003"), "/app/activity/sync/base", JSONUtil.createObj().set("activityId", id)));
        // IFNULL keeps a null nationality visible, because CONCAT_WS skips NULL arguments and u1
        // would otherwise print only id and origin. The expected text keeps u1's blank answer null
        // but u3's empty.
        assertEquals("[u1:null:浙江宁波, u2:汉族:江苏南京, u3::上海]", jdbc.queryForList("SELECT CONCAT_WS(':', user_id, IFNULL(nationality, 'null'), jg) FROM "
                + BASE + "core_user_info ORDER BY user_id", String.class).toString());
        // u4, the user with the unlisted nationality, gets no base row, not even the origin. MAX
        // makes the query return one null row instead of none, which queryForObject would reject.
        assertNull(jdbc.queryForObject("SELECT MAX(user_id) FROM " + BASE + "core_user_info WHERE user_id = 'u4'", String.class));
    }
}
