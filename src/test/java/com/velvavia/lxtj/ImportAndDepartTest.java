/*
 * Covers two admin flows. The first imports participants from an uploaded sheet of student numbers
 * and checks the added rows and the failure file. The second has a college leader submit
 * per-campus counts, which the admin then lists, filters, exports and deletes. The import test
 * builds the workbook in memory, uploads it through /file/upload and passes the returned path to
 * the import. It then reads the failure-file path from captured console output, so it depends on
 * the import summary line being printed.
 */
package com.velvavia.lxtj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.http.HttpRequest;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

/**
 * 导入参与人员、学院填报
 */
@ExtendWith(OutputCaptureExtension.class)
class ImportAndDepartTest extends ApiTestBase {

    /**
     * Row 0 holds a title and row 1 the 学号 header, so numbers start on row 2. The import reports 4
     * records for four numbers, so the top two rows are not counted.
     */
    private byte[] xlsx(String... nos) throws Exception {
        try (XSSFWorkbook book = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = book.createSheet();
            sheet.createRow(0).createCell(0).setCellValue("导入参与人员");
            sheet.createRow(1).createCell(0).setCellValue("学号");
            for (int i = 0; i < nos.length; i++) {
                sheet.createRow(i + 2).createCell(0).setCellValue(nos[i]);
            }
            book.write(out);
            return out.toByteArray();
        }
    }

    @Test
    void importAddsKnownStudentsAndListsRefusals(CapturedOutput output) throws Exception {
        String admin = token("T003");
        String id = createActivity(admin, "寒假");
        // u5 is a new student in K1 with dorm B202 and a leader link to f1. u6 is linked to leader
        // id gone, which has no user row.
        jdbc.update("INSERT INTO " + BASE + "core_user VALUES ('u5','S005','吴七','1380000005',0,'C1','嘉定校区','D1','软件学院','M1','软件工程','K1','软工1班')");
        jdbc.update("INSERT INTO " + BASE + "core_user_communication (user_id, dorm, is_deleted) VALUES ('u5', 'B202', 0)");
        jdbc.update("INSERT INTO " + BASE + "core_user VALUES ('u6','S006','郑八','1380000006',1,'C1','嘉定校区','D1','软件学院','M1','软件工程','K1','软工1班')");
        jdbc.update("INSERT INTO " + BASE + "core_user_leader VALUES ('f1','u5','class_fdy','duty',0), ('gone','u6','class_fdy','duty',0)");

        String upload = JSONUtil.parseObj(HttpRequest.post(HOST + "/file/upload").header("token", admin)
                .form("file", xlsx("S005", "S006", "S001", "X999"), "participants.xlsx").execute().body()).getStr("data");
        // The reply is a numeric process id. The checks that follow do not wait, so the rows are
        // already written when the call returns.
        String processId = (String) ok(post(admin, "/answer/import/user/answer", JSONUtil.createObj().set("file", upload).set("activityId", id)));
        assertTrue(processId.matches("\\d+"));

        // The imported row takes class, college, dorm, sex and a leader name through f1 from the
        // base tables, and it starts at status 0.
        Map<String, Object> imported = jdbc.queryForMap("SELECT status, class_name, college_name, dorm, fdy_name, sex FROM lxtj_user_answer WHERE activity_id = ? AND user_no = 'S005'", id);
        assertEquals("{status=0, class_name=软工1班, college_name=软件学院, dorm=B202, fdy_name=赵老师, sex=0}", imported.toString());
        // Six rows: four from creation plus u5 and u6, so u6 is accepted despite its leader link
        // to a missing user.
        assertEquals(6, answers(id));

        // Keeps only the first non-space token after the summary, which reports 4 read, 2 added
        // (S005, S006) and 2 rejected (S001, X999).
        String failFile = output.getOut().replaceAll("(?s).*导入参与人员：共4条，成功2条，失败2条，失败文件：(\\S+).*", "$1");
        Sheet fails = download(failFile).getSheetAt(0);
        DataFormatter formatter = new DataFormatter();
        StringBuilder rows = new StringBuilder();
        // Each failure row pairs a number with its reason; only the tail is asserted because rows
        // before the header are not fixed here.
        for (Row row : fails) {
            rows.append(formatter.formatCellValue(row.getCell(0))).append(':').append(formatter.formatCellValue(row.getCell(1))).append(';');
        }
        assertTrue(rows.toString().endsWith("学号:失败原因;S001:已在系统中存在;X999:学号无法匹配;"), rows.toString());
    }

    @Test
    void departReports() throws Exception {
        String id = createActivity(token("T003"), "寒假");
        // Two campus entries, each with liuxiaoCount and lixiaoCount.
        JSONArray forms = JSONUtil.parseArray("[{\"campusName\":\"嘉定校区\",\"liuxiaoCount\":3,\"lixiaoCount\":5},{\"campusName\":\"四平校区\",\"liuxiaoCount\":1,\"lixiaoCount\":2}]");
        JSONObject submit = JSONUtil.createObj().set("activityId", id).set("fillDate", "2027-01-19 00:00:00").set("departForms", forms);
        // T002 is l1, depart_leader of D1, so the report is accepted.
        ok(post(token("T002"), "/lxtj/depart/submit", submit));
        // T003 is s1, who has no college, so the same body is refused.
        assertEquals("未找到管理的学院", post(token("T003"), "/lxtj/depart/submit", submit).getStr("msg"));
        // set changes the shared submit object, so this call and the next send only the replaced
        // departForms list.
        assertEquals("校区名称不能为空", post(token("T002"), "/lxtj/depart/submit", submit.set("departForms", JSONUtil.parseArray("[{\"liuxiaoCount\":3,\"lixiaoCount\":5}]"))).getStr("msg"));
        assertEquals("离校人数不能为空", post(token("T002"), "/lxtj/depart/submit", submit.set("departForms", JSONUtil.parseArray("[{\"campusName\":\"x\",\"liuxiaoCount\":3}]"))).getStr("msg"));

        String admin = token("T003");
        // One row per campus entry, each carrying the leader's name and the college number D1 as
        // departmentName.
        JSONArray page = (JSONArray) ok(get(admin, "/manager/department/form/page", "id", id));
        assertEquals(2, page.size());
        JSONObject first = page.getJSONObject(0);
        assertEquals("钱院长 D1", first.getStr("name") + " " + first.getStr("departmentName"));
        // The keyword matches the campus name and returns that entry's counts, 1 and 2.
        JSONArray found = (JSONArray) ok(get(admin, "/manager/department/form/page", "id", id, "keyword", "四平"));
        assertEquals("四平校区 1 2", found.getJSONObject(0).getStr("campusName") + " " + found.getJSONObject(0).getStr("liuxiaoCount") + " " + found.getJSONObject(0).getStr("lixiaoCount"));

        // The export reply is a download path. Its sheet has four rows for two entries, with 动态上报
        // as the first cell.
        Sheet sheet = download((String) ok(get(admin, "/manager/department/form/page/export", "id", id))).getSheetAt(0);
        assertEquals("动态上报", sheet.getRow(0).getCell(0).getStringCellValue());
        assertEquals(4, sheet.getPhysicalNumberOfRows());

        // Deleting the matched entry by its id leaves a count of 1.
        ok(post(admin, "/manager/department/form/del", JSONUtil.createObj().set("id", found.getJSONObject(0).getStr("id"))));
        assertEquals(1, get(admin, "/manager/department/form/page", "id", id).getInt("count"));
        // An activity id with no reports makes the export fail with this message instead of
        // returning a file.
        assertEquals("暂无数据，无法导出", get(admin, "/manager/department/form/page/export", "id", "none").getStr("msg"));
    }
}
