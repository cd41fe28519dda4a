/*
 * Tests the statistics endpoints after prepare() has S001 and S002 submit one trip each and sign,
 * while u3 and u4 submit nothing. It covers grouping by campus, college, major and class, scoping
 * by the caller's role, totals, the student list, counts for a given day, exports, reminders and
 * admin answer management. stat() turns each group into one line of counts and sorts the lines, so
 * a whole result compares as one string. The seeded leader and job rows decide most of the
 * expected scopes.
 */
package com.velvavia.lxtj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.velvavia.core.platform.PlatformController;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.jupiter.api.Test;

/**
 * 按角色的统计、实时动态、导出、提醒、管理端答卷
 * 数据：S001 留校（1/10-1/20），S002 离校（1/15-1/25），S003（土木学院）、S004 未填写
 */
class StatisticsTest extends ApiTestBase {

    @Resource
    PlatformController platform;

    /**
     * S001 picks option 111 and S002 option 222, each with one group question answered. S002's
     * trip starts and ends five days after S001's.
     */
    private String prepare() throws InterruptedException {
        String id = createActivity(token("T003"), "寒假");
        JSONArray form = JSONUtil.parseArray("[{\"name\":\"交通\",\"type\":\"group\",\"formList\":[{\"name\":\"交通方式\",\"answer\":\"高铁\"}]}]");
        for (String[] trip : new String[][]{{"S001", "111", "2027-01-10 00:00:00", "2027-01-20 00:00:00"}, {"S002", "222", "2027-01-15 00:00:00", "2027-01-25 00:00:00"}}) {
            String student = token(trip[0]);
            // The userId is null and the student's own token is used.
            ok(submit(student, "/lxtj/form/submit", id, null, trip[1], trip[2], trip[3], form));
            ok(post(student, "/lxtj/sign", JSONUtil.createObj().set("id", id).set("sign", "1")));
        }
        return id;
    }

    /** 每组：名称 总数/留校/离校/已填/未填 */
    private String stat(String token, String path, Object... params) {
        // getStr on a missing key yields null, which becomes the text "null". That is why the
        // day-count lists show null in the fourth slot.
        List<String> rows = new ArrayList<>();
        for (Object it : (JSONArray) ok(get(token, path, params))) {
            JSONObject row = JSONUtil.parseObj(it);
            // When the row has zaiHang, zaiHang and notZaiHang are added as two more numbers.
            rows.add(row.getStr("name") + " " + row.getStr("total") + "/" + row.getStr("liuxiao") + "/" + row.getStr("lixiao") + "/" + row.getStr("trip") + "/" + row.getStr("notFill")
                    + (row.containsKey("zaiHang") ? "/" + row.getStr("zaiHang") + "/" + row.getStr("notZaiHang") : ""));
        }
        // Natural string order makes the result independent of the server's row order.
        rows.sort(null);
        return rows.toString();
    }

    /**
     * Row.forEach visits only cells that exist, so absent cells are skipped rather than joined as
     * empty fields.
     */
    private List<String> sheet(Sheet sheet) {
        List<String> rows = new ArrayList<>();
        DataFormatter formatter = new DataFormatter();
        for (Row row : sheet) {
            List<String> cells = new ArrayList<>();
            row.forEach(cell -> cells.add(formatter.formatCellValue(cell)));
            rows.add(String.join(",", cells));
        }
        return rows;
    }

    @Test
    void scopeByRole() throws InterruptedException {
        String id = prepare();
        // 土木学院 has only u3, who did not fill. 软件学院 has u1 (option 111), u2 (option 222) and u4
        // (not filled), which gives 3/1/1/2/1.
        assertEquals("[土木学院 1/0/0/0/1, 软件学院 3/1/1/2/1]", stat(token("T003"), "/lxtj/college/page", "activityId", id));
        assertEquals("[软件学院 3/1/1/2/1]", stat(token("T002"), "/lxtj/college/page", "activityId", id));
        // T001 is linked only to u1 and u2, both filled.
        assertEquals("[软件学院 2/1/1/2/0]", stat(token("T001"), "/lxtj/college/page", "activityId", id));
        // S004 sees class K1: u1 with option 111 and u4 unfilled, which gives 2/1/0/1/1.
        assertEquals("[软件学院 2/1/0/1/1]", stat(token("S004"), "/lxtj/college/page", "activityId", id));
        assertEquals("[土木学院 1/0/0/0/1, 软件学院 3/1/1/2/1]", stat(token("S003"), "/lxtj/college/page", "activityId", id));
        jdbc.update("DELETE FROM " + BASE + "core_user_leader");
        // With no leader links, T001's scope is empty.
        assertEquals("[]", stat(token("T001"), "/lxtj/college/page", "activityId", id));
    }

    @Test
    void groupStatisticsAndSums() throws InterruptedException {
        String id = prepare();
        String leader = token("T003");
        // Setting u4's grouping columns to null, or to an empty major_no, moves u4 into 其他 for
        // campus and college. The major and class stats filtered by D1 or M1 no longer count it.
        jdbc.update("UPDATE lxtj_user_answer SET college_no = NULL, major_no = '', class_no = NULL, campus_id = NULL WHERE user_id = 'u4'");
        assertEquals("[其他 1/0/0/0/1, 嘉定校区 2/1/1/2/0, 四平校区 1/0/0/0/1]", stat(leader, "/lxtj/campus/page", "activityId", id));
        assertEquals("[其他 1/0/0/0/1, 土木学院 1/0/0/0/1, 软件学院 2/1/1/2/0]", stat(leader, "/lxtj/college/page", "activityId", id));
        assertEquals("[软件工程 2/1/1/2/0]", stat(leader, "/lxtj/major/page", "activityId", id, "collegeNo", "D1"));
        assertEquals("[软工1班 1/1/0/1/0, 软工2班 1/0/1/1/0]", stat(leader, "/lxtj/class/page", "activityId", id, "majorNo", "M1"));
        // One object sums all groups: 4 students, 1 per option, 2 filled and 2 not.
        JSONObject sum = (JSONObject) ok(get(leader, "/lxtj/college/count/page", "activityId", id));
        assertEquals("4/1/1/2/2", sum.getStr("total") + "/" + sum.getStr("liuxiao") + "/" + sum.getStr("lixiao") + "/" + sum.getStr("trip") + "/" + sum.getStr("notFill"));
    }

    @Test
    void studentPageAndInfo() throws InterruptedException {
        String id = prepare();
        String leader = token("T003");
        assertEquals(2, get(leader, "/lxtj/student/page", "activityId", id, "status", "1").getInt("count"));
        assertEquals(2, get(leader, "/lxtj/student/page", "activityId", id, "status", "0").getInt("count"));
        // extra=dorm keeps students with no dorm. Of K1's u1 and u4, only u1 has a dorm row, so
        // S004 remains.
        JSONArray page = (JSONArray) ok(get(leader, "/lxtj/student/page", "activityId", id, "extra", "dorm", "classNo", "K1", "collegeNo", "D1", "majorNo", "M1"));
        assertEquals("[S004]", page.stream().map(it -> JSONUtil.parseObj(it).getStr("userNo")).toList().toString());
        JSONObject found = ((JSONArray) ok(get(leader, "/lxtj/student/page", "activityId", id, "keyword", "李四"))).getJSONObject(0);
        assertEquals("222", found.getStr("chooseId"));
        // The row carries the student's option id and the end of their last trip.
        assertEquals("2027-01-25 00:00:00", found.getStr("lastTripEndTime"));

        // Without userNo the caller's own record comes back; the admin passes another student's
        // number.
        assertEquals("S001", ((JSONObject) ok(get(token("S001"), "/lxtj/student/page/info", "activityId", id))).getStr("userNo"));
        assertEquals("S002", ((JSONObject) ok(get(leader, "/lxtj/student/page/info", "activityId", id, "userNo", "S002"))).getStr("userNo"));
    }

    @Test
    void nowListsCountTripsCoveringTheDate() throws Exception {
        String id = prepare();
        String leader = token("T003");
        // On a day inside both trips, u1 and u2 count under their options. On S002's end day only
        // u2 counts, so the end day is included. Before both trips neither counts, and the
        // not-filled number grows by one for each student who stops counting.
        assertEquals("[土木学院 1/0/0/null/1/0/1, 软件学院 3/1/1/null/1/1/2]", stat(leader, "/lxtj/now/student/list", "activityId", id, "date", "2027-01-16"));
        assertEquals("[土木学院 1/0/0/null/1/0/1, 软件学院 3/0/1/null/2/1/2]", stat(leader, "/lxtj/now/student/list", "activityId", id, "date", "2027-01-25"));
        assertEquals("[土木学院 1/0/0/null/1/0/1, 软件学院 3/0/0/null/3/1/2]", stat(leader, "/lxtj/now/student/list", "activityId", id, "date", "2027-01-09"));
        assertEquals("[嘉定校区 3/1/1/null/1/1/2, 四平校区 1/0/0/null/1/0/1]", stat(leader, "/lxtj/now/campus/list", "activityId", id, "date", "2027-01-16"));
        // The name keyword narrows the counts to u1, yet the last two numbers stay 1/2, so the
        // keyword does not filter them.
        assertEquals("[软件学院 1/1/0/null/0/1/2]", stat(leader, "/lxtj/now/student/list", "activityId", id, "date", "2027-01-16", "keyword", "张三"));
        assertEquals("[四平校区 1/0/0/null/1/0/1]", stat(leader, "/lxtj/now/campus/list", "activityId", id, "date", "2027-01-16", "keyword", "王五"));

        // On this date only S002's trip applies, so S001 joins S003 and S004 in 未填写. The keyword
        // S00 matches all four numbers.
        Workbook book = download((String) ok(get(leader, "/lxtj/now/student/list/export", "activityId", id, "date", "2027-01-22", "keyword", "S00")));
        assertEquals("[S001, S003, S004]", sheet(book.getSheet("未填写")).stream().filter(it -> it.startsWith("S0")).map(it -> it.split(",")[0]).sorted().toList().toString());
        assertTrue(sheet(book.getSheet("离校")).stream().anyMatch(it -> it.startsWith("S002,李四,女,嘉定校区,软件学院")));
        // An unknown activity id has no rows, so the export fails with this message.
        assertEquals("暂无数据，无法导出", get(leader, "/lxtj/now/student/list/export", "activityId", "none", "date", "2027-01-22").getStr("msg"));
    }

    @Test
    void statExportSheets() throws Exception {
        String id = prepare();
        Workbook book = download((String) ok(get(token("T003"), "/lxtj/stat/export", "activityId", id)));
        // Sheets come in this fixed order.
        assertEquals("未填写,留校,离校", book.getSheetName(0) + "," + book.getSheetName(1) + "," + book.getSheetName(2));
        List<String> notFilled = sheet(book.getSheet("未填写"));
        assertEquals("学号,姓名,性别,校区,学院,专业,班级,寝室号,辅导员工号,辅导员名称", notFilled.get(0));
        // The first two rows are skipped before data rows.
        assertEquals("[S003, S004]", notFilled.subList(2, notFilled.size()).stream().map(it -> it.split(",")[0]).sorted().toList().toString());
        List<String> stay = sheet(book.getSheet("留校"));
        // Trip sheets have two header rows. The first names the group (交通) and the second its
        // question (交通方式), and 本人联系方式 comes from generalFormBody.
        assertEquals("学号,姓名,性别,校区,学院,专业,班级,寝室号,辅导员工号,辅导员名称,行程名称,行程日期,本人联系方式,交通", stay.get(0));
        assertEquals("学号,姓名,性别,校区,学院,专业,班级,寝室号,辅导员工号,辅导员名称,行程名称,行程日期,本人联系方式,交通方式", stay.get(1));
        // 138 is the generalFormBody answer and 高铁 the group answer; 行程日期 reads 未提交 for this trip.
        assertEquals("S001,张三,男,嘉定校区,软件学院,软件工程,软工1班,西南1-101,T001,赵老师,行程,未提交,138,高铁", stay.get(2));
        // The two header rows plus S002's single row.
        assertEquals(3, sheet(book.getSheet("离校")).size());
    }

    @Test
    void remindersGoToStudentsInScopeWhoHaveNotFilled() throws InterruptedException {
        String id = prepare();
        // Cleared so only messages from this call are counted.
        platform.getMessages().clear();
        // T002's scope is college D1, where u1 and u2 have filled, so only S004 is reminded; u3 is
        // outside the college.
        ok(post(token("T002"), "/lxtj/auth/send/message", JSONUtil.createObj().set("activityId", id)));
        assertEquals(1, platform.getMessages().size());
        JSONObject message = JSONUtil.parseObj(platform.getMessages().get(0));
        // The title is the activity name and the content the message set in createActivity.
        assertEquals("S004 寒假 请尽快填写", message.getStr("no") + " " + message.getStr("title") + " " + message.getStr("content"));

        ok(post(token("T003"), "/activity/del", JSONUtil.createObj().set("id", id)));
        // A deleted activity is reported as missing, the same as an unknown id.
        assertEquals("动态上报不存在", post(token("T003"), "/lxtj/auth/send/message", JSONUtil.createObj().set("activityId", id)).getStr("msg"));
        assertEquals("动态上报不存在", post(token("T003"), "/lxtj/auth/send/message", JSONUtil.createObj().set("activityId", "none")).getStr("msg"));
    }

    @Test
    void managerAnswers() throws Exception {
        String id = prepare();
        String admin = token("T003");
        assertEquals(2, get(admin, "/answer/list", "id", id, "status", "1").getInt("count"));
        assertEquals(2, get(admin, "/answer/list", "id", id, "status", "0").getInt("count"));
        // The keyword matches the college name, which leaves only u3.
        assertEquals(1, get(admin, "/answer/list", "id", id, "keyword", "土木").getInt("count"));
        assertEquals(1, get(admin, "/answer/user/page/info", "activityId", id, "status", "2", "campusId", "C1", "collegeNo", "D1", "majorNo", "M1", "classNo", "K1").getInt("count"));
        // collegeNo D1 alone matches u1, u2 and u4.
        assertEquals(3, get(admin, "/answer/user/page/info", "activityId", id, "collegeNo", "D1").getInt("count"));
        Workbook book = download((String) ok(get(admin, "/answer/user/page/export", "activityId", id)));
        // Two header rows plus S003 and S004.
        assertEquals(4, sheet(book.getSheet("未填写")).size());

        String answerId = jdbc.queryForObject("SELECT id FROM lxtj_user_answer WHERE activity_id = ? AND user_id = 'u1'", String.class, id);
        // Deleting u1's answer also leaves u1 with no live trips, as the trip count confirms.
        ok(post(admin, "/answer/user/del", JSONUtil.createObj().set("id", answerId)));
        assertEquals(3, answers(id));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM lxtj_user_trip WHERE is_deleted = 0 AND user_id = 'u1'", Integer.class));
    }
}
