/*
 * Manages the participant records (LxtjUserAnswer rows) of each activity and the trips those
 * participants submit. syncStatUser and importUserAnswer create the participant rows, and answer()
 * then requires such a row before it saves a form and its trip. checkTime rejects overlapping
 * trips. exportByChoose writes answers to an Excel file with one sheet per choice, the list and
 * stat methods page or group rows through the DTOs' query wrappers, and importing runs as a logged
 * process that shares a user map and a fail list with its consumer.
 */
package com.velvavia.lxtj.service;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.exceptions.ValidateException;
import cn.hutool.core.io.FileUtil;
import cn.hutool.core.lang.Validator;
import cn.hutool.core.thread.ThreadUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.db.Entity;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.write.metadata.WriteSheet;
import com.alibaba.excel.write.style.column.SimpleColumnWidthStyleStrategy;
import com.alibaba.excel.write.style.row.SimpleRowHeightStyleStrategy;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.velvavia.core.pojos.DaoBase;
import com.velvavia.core.service.CoreLogService;
import com.velvavia.core.service.TsServiceBase;
import com.velvavia.core.util.ProcessImportConsumer;
import com.velvavia.login.config.token.TsTokenConfig;
import com.velvavia.lxtj.config.base.BaseDataConfig;
import com.velvavia.lxtj.config.base.bean.JobOrganVO;
import com.velvavia.lxtj.config.mybatis.TQueryWrapper;
import com.velvavia.lxtj.mapper.LxtjUserAnswerMapper;
import com.velvavia.lxtj.pojos.dao.LxtjActivity;
import com.velvavia.lxtj.pojos.dao.LxtjChoose;
import com.velvavia.lxtj.pojos.dao.LxtjUserAnswer;
import com.velvavia.lxtj.pojos.dao.LxtjUserTrip;
import com.velvavia.lxtj.pojos.dto.ActivityEditDTO;
import com.velvavia.lxtj.pojos.dto.AppFormBodyDTO;
import com.velvavia.lxtj.pojos.dto.ClassPageDTO;
import com.velvavia.lxtj.pojos.dto.FormSubmitDTO;
import com.velvavia.lxtj.pojos.dto.IdDTO;
import com.velvavia.lxtj.pojos.dto.ImportUserAnswerVo;
import com.velvavia.lxtj.pojos.dto.LxtjPageDTO;
import com.velvavia.lxtj.pojos.dto.LxtjUserAnswerDTO;
import com.velvavia.lxtj.pojos.dto.MajorPageDTO;
import com.velvavia.lxtj.pojos.dto.StudentInfoPageDTO;
import com.velvavia.lxtj.pojos.dto.StudentPageDTO;
import com.velvavia.lxtj.pojos.dto.UserInfoPageInfoDTO;
import com.velvavia.lxtj.pojos.vo.AnswerTripListVo;
import com.velvavia.lxtj.pojos.vo.LxtjStatVO;
import com.velvavia.lxtj.pojos.vo.LxtjStatusVo;
import com.velvavia.lxtj.utils.excel.AliExcelUtil;
import com.velvavia.lxtj.utils.excel.ExcelUtils;
import com.velvavia.util.exception.ApiException;
import com.velvavia.util.pojos.FileUploadPath;
import com.velvavia.zhxg.extension.pojos.redis.RedisUser;
import com.velvavia.zhxg.extension.service.RedisDataService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Extends TsServiceBase, so getOne, list, page, saveOrUpdate and saveBatch act on LxtjUserAnswer
 * rows, and baseMapper is the LxtjUserAnswerMapper with the custom sync and paging statements.
 */
@Service
public class LxtjUserAnswerService extends TsServiceBase<LxtjUserAnswerMapper, LxtjUserAnswer> {
    @Autowired
    BaseDataConfig baseDataConfig;

    @Autowired
    LxtjChooseService lxtjChooseService;

    @Autowired
    LxtjActivityService lxtjActivityService;

    @Resource
    @Lazy
    LxtjUserTripService lxtjUserTripService;

    @Resource
    CoreLogService coreLogService;

    @Resource
    RedisDataService redisDataService;

    /**
     * Lets callers that hold this service reach the activity service without injecting it
     * themselves.
     */
    public LxtjActivityService getActivityService() {
        return lxtjActivityService;
    }

    /**
     * 同步统计结果
     */
    public void syncStatUser(String activityId) {
        // An unknown id falls back to the non-deleted activity with the lowest id, so a sync still
        // targets some activity.
        LxtjActivity activity = lxtjActivityService.getById(activityId);
        if (activity == null) {
            activity = lxtjActivityService.getOne(new QueryWrapper<LxtjActivity>().eq("is_deleted", 0).orderByAsc("id").last("limit 1"));
        }
        // DateUtil.compare(now, endTime) > 0 means the end time has passed. The same error is
        // thrown when no activity exists at all.
        if (activity == null || DateUtil.compare(DateUtil.date(), activity.getEndTime()) > 0) {
            throw new ApiException("该统计已经结束");
        }

        // The lambda needs an effectively final copy, because activity may have been reassigned
        // above.
        String finalActivityId = activity.getId();
        // Runs on Hutool's shared thread pool, so the method returns before the sync finishes and
        // any failure inside the task never reaches the caller. Inserts run before deletions, both
        // against the same v_lxtj_data view.
        ThreadUtil.execute(() -> {
            //插入新统计用户
            baseMapper.syncStatUser(baseDataConfig.getTableWithSchema("v_lxtj_data"), finalActivityId);
            //删除不存在的人员
            baseMapper.syncStatUserDel(baseDataConfig.getTableWithSchema("v_lxtj_data"), finalActivityId);
        });
    }


    /**
     * Validates the dates, updates the caller's participant row, then creates or updates one trip
     * and returns its id.
     */
    public String answer(FormSubmitDTO dto, String userId) {
        // The time remark is required only for client version "1.6.18". A missing value or an
        // empty JSON array "[]" is rejected.
        if (Objects.equals(dto.getVer(), "1.6.18") && (StrUtil.isEmpty(dto.getTimeRemark()) || Objects.equals(dto.getTimeRemark(), "[]"))) {
            throw new ApiException("请选择行程日期");
        }
        // Convert.toDate returns null instead of throwing on text it cannot parse, so these
        // explicit checks produce the error message.
        Date start = Convert.toDate(dto.getStartTime());
        if (start == null) {
            throw new ApiException(dto.getStartTime() + "行程开始时间传值格式错误");
        }
        Date end = Convert.toDate(dto.getEndTime());
        if (end == null) {
            throw new ApiException(dto.getEndTime() + "行程结束时间传值格式错误");
        }
        // The row must already exist, created by syncStatUser or importUserAnswer. Submissions
        // from users outside the activity stop here, before anything is written.
        LxtjUserAnswer one = getOne(new LambdaQueryWrapper<LxtjUserAnswer>()
                .eq(DaoBase::getIsDeleted, 0)
                .eq(LxtjUserAnswer::getUserId, userId)
                .eq(LxtjUserAnswer::getActivityId, dto.getId()).last("limit 1"));
        if (one == null) {
            throw new ApiException("你不在本次统计范围内");
        }

        // The phone is overwritten only when the form carries a non-empty answer under this field
        // name.
        String answer = FormSubmitDTO.getAnswerByName(dto.getFormBody(), "联系电话");
        if (StrUtil.isNotEmpty(answer)) {
            one.setUserPhone(answer);
        }
        // The participant row keeps the general form body, while the trip below stores the full
        // form body.
        one.setFormBody(JSONUtil.toJsonStr(dto.getGeneralFormBody()));
        saveOrUpdate(one);

        LxtjUserTrip lxtjUserTrip = null;
        // A tripId owned by another user is rejected. An id that matches no trip is not an error:
        // lxtjUserTrip stays empty and a new trip is built below.
        if (StrUtil.isNotEmpty(dto.getTripId())) {
            lxtjUserTrip = lxtjUserTripService.getById(dto.getTripId());
            if (ObjectUtil.isNotEmpty(lxtjUserTrip) && !StrUtil.equals(lxtjUserTrip.getUserId(), userId)) {
                throw new ApiException("查不到该行程");
            }
        }
        // Only new trips get a creation time, activity and owner. An existing trip keeps its own.
        if (ObjectUtil.isEmpty(lxtjUserTrip)) {
            lxtjUserTrip = new LxtjUserTrip();
            lxtjUserTrip.setCreateTime(DateUtil.date());
            lxtjUserTrip.setActivityId(one.getActivityId());
            lxtjUserTrip.setUserId(userId);
        }
        // These fields are overwritten on new and existing trips alike, so an edit replaces the
        // stored dates, choice and form completely.
        lxtjUserTrip.setName("行程");
        lxtjUserTrip.setUpdateTime(DateUtil.date());
        lxtjUserTrip.setFormBody(JSONUtil.toJsonStr(dto.getFormBody()));
        lxtjUserTrip.setChooseId(dto.getChooseId());
        lxtjUserTrip.setIsDest(0);
        lxtjUserTrip.setStartTime(DateUtil.parse(dto.getStartTime()));
        lxtjUserTrip.setEndTime(DateUtil.parse(dto.getEndTime()));
        lxtjUserTrip.setTimeRemark(dto.getTimeRemark());
        lxtjUserTripService.saveOrUpdate(lxtjUserTrip);
        // The id is read after saveOrUpdate, so for a new trip it is the id the persistence layer
        // assigned.
        return lxtjUserTrip.getId();
    }

    /**
     * Loads the user's other trips in the activity, sorted by start time, and throws if any
     * overlaps the new range. Two ranges overlap when existing.start < new.end and new.start <
     * existing.end. For example, an existing 08:00–10:00 and a new 10:00–12:00 pass, because 10:00
     * < 10:00 is false. An existing 08:00–10:00 and a new 09:00–12:00 fail.
     */
    public void checkTime(String activityId, String startTime, String endTime, String userId, String tripId) {
        LambdaQueryWrapper<LxtjUserTrip> trip = lxtjUserTripService.getTrip(activityId, userId);
        // Excludes the trip being edited so that it never overlaps with itself.
        trip.ne(LxtjUserTrip::getId, tripId);
        trip.orderByAsc(LxtjUserTrip::getStartTime);
        List<LxtjUserTrip> list = lxtjUserTripService.list(trip);
        if (CollUtil.isNotEmpty(list)) {
            // The activity is only checked for existence, and only when there are other trips to
            // compare.
            LxtjActivity activity = lxtjActivityService.getById(activityId);
            if (ObjectUtil.isEmpty(activity)) {
                throw new ApiException("查不到该活动");
            }
            for (LxtjUserTrip lxtjUserTrip : list) {
                // Formatting to "yyyy-MM-dd HH:mm:ss" and converting back drops milliseconds
                // before the comparison.
                if (lxtjUserTrip.getStartTime().compareTo(Convert.toDate(DateUtil.format(Convert.toDate(endTime), "yyyy-MM-dd HH:mm:ss"))) < 0) {
                    if (Convert.toDate(DateUtil.format(Convert.toDate(startTime), "yyyy-MM-dd HH:mm:ss")).compareTo(Convert.toDate(lxtjUserTrip.getEndTime())) < 0) {
                        throw new ApiException("行程时间有重叠");
                    }
                }
            }
        }
    }

    /**
     * 状态按选择导出
     */
    public FileUploadPath exportByChoose(List<AnswerTripListVo> answerList, String activityId, String title) {
        // A null list means exporting every non-deleted answer of the activity. Callers may pass
        // an already filtered list instead.
        if (answerList == null) {
            QueryWrapper<LxtjUserAnswer> wrapper = new QueryWrapper<>();
            wrapper.eq("lua.is_deleted", 0);
            wrapper.eq("lua.activity_id", activityId);
            wrapper.orderByAsc("lua.user_id");
            answerList = lxtjUserTripService.getBaseMapper().answerTripList(wrapper);
        }

        //1.准备好选项
        List<LxtjChoose> chooseList = lxtjChooseService.list(new LambdaQueryWrapper<LxtjChoose>().eq(DaoBase::getIsDeleted, 0));

        // The workbook is written to this random xlsx path, and the same path object is returned.
        FileUploadPath fileUploadPath = FileUploadPath.random("xlsx");

        // Closing the writer at the end of the try block finishes the workbook. Sheets appear in
        // write order: the unfilled sheet first, then one per choice.
        try (ExcelWriter excelWriter =
                     EasyExcel.write(FileUtil.file(fileUploadPath.getAbsolutePath()))
                             // 给表格添加样式
                             .registerWriteHandler(AliExcelUtil.getCustomStyle())
                             // 给所有列设置宽度
                             .registerWriteHandler(new SimpleColumnWidthStyleStrategy(24))
                             //行高
                             .registerWriteHandler(new SimpleRowHeightStyleStrategy((short) 24, (short) 20)).build()) {
            {
                // 加入一个未填写
                LxtjChoose lxtjChoose = new LxtjChoose();
                // This synthetic choice has no id, so writeSheet leaves out the trip columns and
                // the form columns for it.
                lxtjChoose.setName("未填写");
                // Status 1 or a missing choose id counts as unfilled. distinct() relies on
                // AnswerTripListVo's equals to drop repeated entries.
                List<AnswerTripListVo> collect = answerList.stream().filter(e -> e.getStatus() == 1 || StrUtil.isEmpty(e.getChooseId())).distinct().collect(Collectors.toList());
                writeSheet(excelWriter, lxtjChoose, collect, title);
            }

            for (LxtjChoose choose : chooseList) {
                // Every answer not counted as unfilled goes to the sheet whose choice id it
                // matches. An answer whose choose id matches no loaded choice appears on no sheet.
                List<AnswerTripListVo> chooseAnswers = answerList.stream().filter(e -> e.getStatus() != 1 && StrUtil.isNotEmpty(e.getChooseId()) && StrUtil.equals(e.getChooseId(), choose.getId())).collect(Collectors.toList());
                writeSheet(excelWriter, choose, chooseAnswers, title);
            }
        }

        return fileUploadPath;
    }

    /**
     * Builds the header and the rows for one sheet. Each header entry is a list of levels, top to
     * bottom, and each row holds values in the same column order.
     */
    private void writeSheet(ExcelWriter excelWriter, LxtjChoose choose, List<AnswerTripListVo> answerList, String title) {
        List<List<String>> headList = new ArrayList<>();
        // There are ten base columns, and a real choice adds two trip columns, giving twelve.
        List<String> baseColumnList = CollUtil.newArrayList("学号", "姓名", "性别", "校区", "学院", "专业", "班级", "寝室号", "辅导员工号", "辅导员名称");
        if (StrUtil.isNotEmpty(choose.getId())) {
            baseColumnList.addAll(CollUtil.newArrayList("行程名称", "行程日期"));
        }

        // With a title, each base column gets three levels with the title on top. Without one, the
        // column name is repeated on two levels.
        for (String s : baseColumnList) {
            if (title != null) {
                headList.add(CollUtil.newArrayList(title, s, s));
            } else {
                headList.add(CollUtil.newArrayList(s, s));
            }
        }

        List<String> customList = CollUtil.newArrayList();
        if (choose.getId() != null) {
            //以第一条记录的表单生成自定义表头
            AnswerTripListVo first = CollUtil.getFirst(answerList);
            if (first != null) {
                List<AppFormBodyDTO> lastAnswer = JSONUtil.toList(first.getCommonBody(), AppFormBodyDTO.class);
                lastAnswer.addAll(JSONUtil.toList(first.getFormBody(), AppFormBodyDTO.class));
                for (AppFormBodyDTO appFormBodyDTO : lastAnswer) {
                    if (!StrUtil.equals(appFormBodyDTO.getType(), "group")) {
                        headList.add(CollUtil.newArrayList(appFormBodyDTO.getName(), appFormBodyDTO.getName()));
                        customList.add(appFormBodyDTO.getName());
                    } else {
                        for (AppFormBodyDTO formBodyDTO : appFormBodyDTO.getFormList()) {
                            headList.add(CollUtil.newArrayList(appFormBodyDTO.getName(), formBodyDTO.getName()));
                            customList.add(formBodyDTO.getName());
                        }
                    }
                }
            }
        }
        // Each sheet is named after its choice, so "未填写" and the choice names become the sheet
        // tabs.
        WriteSheet sheet = EasyExcel.writerSheet(choose.getName()).head(headList).build();
        List<List<String>> excelList = new ArrayList<>();
        answerList.forEach(it -> {
            List<String> list = new ArrayList<>();

            list.add(it.getUserNo());
            list.add(it.getUserName());
            list.add(it.getSexStr("/"));
            list.add(it.getCampusName());
            list.add(it.getCollegeName());
            list.add(it.getMajorName());
            list.add(it.getClassName());
            list.add(it.getDorm());
            list.add(it.getFdyNo());
            list.add(it.getFdyName());

            if (StrUtil.isNotEmpty(choose.getId())) {
                list.add(it.getTripName());
                // The trip date column joins the JSON string array in timeRemark with commas, so
                // ["a","b"] becomes "a,b". Without a remark it shows "未提交".
                String xcrq = "未提交";
                if (StrUtil.isNotEmpty(it.getTimeRemark())) {
                    xcrq = CollUtil.join(JSONUtil.toList(it.getTimeRemark(), String.class), ",");
                }
                list.add(xcrq);
            }
            // Values are looked up by field name in the order of customList. A row whose form body
            // is not a JSON array ends after the base and trip columns.
            if (JSONUtil.isTypeJSONArray(it.getFormBody())) {
                List<AppFormBodyDTO> bodyList = JSONUtil.toList(it.getCommonBody(), AppFormBodyDTO.class);
                bodyList.addAll(JSONUtil.toList(it.getFormBody(), AppFormBodyDTO.class));

                for (String headAnswer : customList) {
                    list.add(FormSubmitDTO.getAnswerByName(bodyList, headAnswer));
                }
            }
            excelList.add(list);
        });
        // All rows of the sheet are written in a single call after they have been built in memory.
        excelWriter.write(excelList, sheet);
    }

    /**
     * 统计活动列表
     */
    public Page<LxtjStatusVo> activityList(LxtjUserAnswerDTO dto) {
        // Filters participant rows of one activity by the optional organisation fields, and always
        // excludes deleted rows.
        QueryWrapper<LxtjUserAnswer> wrapper = new TQueryWrapper<LxtjUserAnswer>()
                .eqNotEmpty("activity_id", dto.getId())
                .eqNotEmpty("user_id", dto.getUserId())
                .eqNotEmpty("campus_id", dto.getCampusId())
                .eqNotEmpty("college_no", dto.getCollegeNo())
                .eqNotEmpty("major_no", dto.getMajorNo())
                .eqNotEmpty("class_no", dto.getClassNo())
                .eq("is_deleted", 0);

        // Status "1" keeps rows with a choice, meaning choose_id is neither null nor a single
        // space. Status "0" keeps null or single-space values. Any other status applies no choice
        // filter.
        if(StrUtil.equals(dto.getStatus(),"1")){
            wrapper.and(e->{
                e.isNotNull("choose_id").ne("choose_id", " ");
            });
        } else if(StrUtil.equals(dto.getStatus(),"0")){
            wrapper.and(e->{
                e.isNull("choose_id").or().eq("choose_id", " ");
            });
        }

        wrapper.orderByDesc("create_time");
        dto.likeColumns(wrapper, "user_name", "user_no", "college_name", "class_name", "campus_name");
        // Uses the mapper's own paging statement, which returns LxtjStatusVo rather than entities.
        return baseMapper.userAnswerPage(dto.pageObj(), wrapper);
    }

    /**
     * Returns plain entity pages. activity_id is always compared, so a null activity id matches no
     * rows, because SQL "= NULL" is never true.
     */
    public Page<LxtjUserAnswer> userInfoPage(UserInfoPageInfoDTO dto) {
        QueryWrapper<LxtjUserAnswer> wrapper = new TQueryWrapper<LxtjUserAnswer>()
                .eqNotEmpty("campus_id", dto.getCampusId())
                .eqNotEmpty("status", dto.getStatus())
                .eqNotEmpty("college_no", dto.getCollegeNo())
                .eqNotEmpty("major_no", dto.getMajorNo())
                .eqNotEmpty("class_no", dto.getClassNo());
        wrapper.eq("is_deleted", 0).eq("activity_id",dto.getActivityId());
        dto.likeColumns(wrapper, "user_name", "user_no");
        wrapper.orderByDesc("update_time");
        return page(dto.pageObj(), wrapper);
    }

    /**
     * 填报情况里面的学生填写页面
     */
    public Page<LxtjStatusVo> studentPage(StudentPageDTO dto, String userId) {
        // Starts from the wrapper the DTO builds for this user.
        QueryWrapper<LxtjUserAnswer> queryWrapper = dto.queryWrapperAuth(userId);
        // extra is used as a column name. Only rows where that column is null or empty are kept.
        if (!StrUtil.isEmpty(dto.getExtra())) {
            //增加交差
            queryWrapper.and(e ->
                    e.isNull(dto.getExtra()).or().eq(dto.getExtra(), "")
            );
        }

        // Status 1 is the state exportByChoose counts as unfilled, so request "0" lists status-1
        // rows and request "1" lists all others.
        if (StrUtil.equals(dto.getStatus(), "0")) {
            queryWrapper.eq("status", 1);
        } else if (StrUtil.equals(dto.getStatus(), "1")) {
            queryWrapper.ne("status", 1);
        }

        if (!StrUtil.isEmpty(dto.getClassNo())) {
            queryWrapper.eq("class_no", dto.getClassNo());
        }

        if (!StrUtil.isEmpty(dto.getCollegeNo())) {
            queryWrapper.eq("college_no", dto.getCollegeNo());
        }
        if (!StrUtil.isEmpty(dto.getMajorNo())) {
            queryWrapper.eq("major_no", dto.getMajorNo());
        }
        // Grouping by user_id yields one row per user even when a user has several matching rows.
        queryWrapper.groupBy("user_id");
        dto.likeColumns(queryWrapper, "user_name", "user_no");
        return baseMapper.userAnswerPage(dto.pageObj(), queryWrapper);
    }

    /**
     * 统计人员导出
     */
    public List<LxtjUserAnswer> statExport(LxtjPageDTO dto, String userId) {
        // The page fields are set before queryWrapperAuth builds the wrapper. The rows then come
        // from list(), which applies no page limit here.
        dto.setPageNum(1L);
        dto.setPageSize(100_000L);
        QueryWrapper<LxtjUserAnswer> queryWrapper = dto.queryWrapperAuth(userId);
        queryWrapper.orderByDesc("update_time");
        // Only status-1 rows are exported, the same state exportByChoose counts as unfilled.
        queryWrapper.eq("status", 1);
        return list(queryWrapper);
    }

    /**
     * 获取我的登录权限列表
     */
    public List<String> auth(IdDTO dto, String userId){
        // Collects "input" when the user is a participant of the activity, "stat" for any of the
        // four job roles, and "leader" for depart_leader. Since depart_leader is in both role
        // lists, "leader" always comes with "stat".
        List<String> auths = new ArrayList<>();
        LxtjUserAnswer userAnswer = getOne(new LambdaQueryWrapper<LxtjUserAnswer>()
                .eq(LxtjUserAnswer::getUserId, userId)
                .eq(DaoBase::getIsDeleted, 0)
                .eq(LxtjUserAnswer::getActivityId,dto.getId())
                .last("limit 1"));
        if(userAnswer!=null){
            auths.add("input");
        }

        List<JobOrganVO> statOrgans = baseDataConfig.getJobOrgan(userId, CollUtil.newArrayList("class_fdy", "depart_leader", "school_leader", "class_bgb"));
        if(CollUtil.isNotEmpty(statOrgans)){
            auths.add("stat");
        }

        List<JobOrganVO> leaderOrgans = baseDataConfig.getJobOrgan(userId, CollUtil.newArrayList("depart_leader"));
        if(CollUtil.isNotEmpty(leaderOrgans)){
            auths.add("leader");
        }
        return auths;
    }

    public void activityEdit(ActivityEditDTO dto) {
        // Start must not be after end. Equal times are accepted.
        if(dto.getStartTime().after(dto.getEndTime())){
            throw new ApiException("开始时间不能在结束时间之后");
        }
        LxtjActivity lxtjActivity = BeanUtil.copyProperties(dto, LxtjActivity.class);
        lxtjActivityService.saveOrUpdate(lxtjActivity);

        // Only a creation, where the DTO had no id, triggers a participant sync. It uses the id
        // filled into lxtjActivity by saveOrUpdate, so edits never resync.
        if (StrUtil.isEmpty(dto.getId())) {
            //同步统计结果
            syncStatUser(lxtjActivity.getId());
        }
    }

    /**
     * 交差学生查询用户信息
     */
    public LxtjUserAnswer studentInfoPage(StudentInfoPageDTO dto) {
        // Without a user number, the extra value of the current token is used.
        if (StrUtil.isEmpty(dto.getUserNo())) {
            String extra = TsTokenConfig.get().getExtra();
            dto.setUserNo(extra);
        }
        return getOne(new QueryWrapper<LxtjUserAnswer>()
                .eq("is_deleted", 0)
                .eq("activity_id", dto.getActivityId())
                .eq("user_no", dto.getUserNo()).last("limit 1"));
    }

    /**
     * Groups by campus id, so each campus becomes one row of the statistics page.
     */
    public Page<LxtjStatVO> campusPage(LxtjPageDTO dto, String userId) {
        QueryWrapper<LxtjUserAnswer> queryWrapper = dto.queryWrapperAuth(userId);
        queryWrapper.groupBy("campus_id");
        return baseMapper.campusPage(dto.pageObj(), queryWrapper);
    }

    public Page<LxtjStatVO> collegePage(LxtjPageDTO dto, String userId) {
        QueryWrapper<LxtjUserAnswer> queryWrapper = dto.queryWrapperAuth(userId);
        // Rows with a null or empty college number collapse into one "其他" group. All others group
        // by college name, so two colleges sharing a name become one row.
        queryWrapper.groupBy("CASE WHEN college_no is null or college_no='' THEN '其他' ELSE college_name END");
        return baseMapper.collegePage(dto.pageObj(), queryWrapper);
    }

    public Page<LxtjStatVO> majorPage(MajorPageDTO dto, String userId) {
        QueryWrapper<LxtjUserAnswer> queryWrapper = dto.queryWrapperAuth(userId);
        // The optional college filter narrows the major groups to one college.
        if (!StrUtil.isEmpty(dto.getCollegeNo())) {
            queryWrapper.eq("college_no", dto.getCollegeNo());
        }
        // Uses the same grouping rule as colleges: an empty major number goes to "其他", and
        // everything else groups by major name.
        queryWrapper.groupBy("CASE WHEN major_no is null or major_no='' THEN '其他' ELSE major_name END");
        return baseMapper.majorPage(dto.pageObj(), queryWrapper);
    }

    public Page<LxtjStatVO> classPage(ClassPageDTO dto, String userId) {
        QueryWrapper<LxtjUserAnswer> queryWrapper = dto.queryWrapperAuth(userId);
        // The optional major filter narrows the class groups to one major.
        if (!StrUtil.isEmpty(dto.getMajorNo())) {
            queryWrapper.eq("major_no", dto.getMajorNo());
        }
        // Classes without a class number are grouped together under "其他".
        queryWrapper.groupBy("CASE WHEN class_no is null or class_no='' THEN '其他' ELSE class_name END");
        return baseMapper.classPage(dto.pageObj(), queryWrapper);
    }

    /**
     * 导入
     *
     * @param activityId 导入--新增参与人员
     */
    public String importUserAnswer(String path, String activityId) {
        List<ImportUserAnswerVo> vos = ExcelUtils.importExcel(path, 1, 1, ImportUserAnswerVo.class);

        // failList and userMap are shared by accept and getFailFile across all batches. userMap
        // starts with this activity's existing participants, keyed by user number.
        List<ImportUserAnswerVo> failList = new ArrayList<>();
        // 导入前已存在的用户
        Map<String, LxtjUserAnswer> userMap = CollUtil.fieldValueMap(
                list(new LambdaQueryWrapper<LxtjUserAnswer>()
                        .eq(DaoBase::getIsDeleted, 0)
                        .eq(LxtjUserAnswer::getActivityId, activityId)), "userNo");

        // Hands the rows to coreLogService as a logged process and returns that process's id.
        // accept gets lists of rows and returns how many were saved, and getFailFile reports the
        // rejected ones.
        return coreLogService.addProcess("导入参与人员", vos, new ProcessImportConsumer<ImportUserAnswerVo>() {
            @Override
            public int accept(List<ImportUserAnswerVo> list) {
                List<LxtjUserAnswer> answers = new ArrayList<>();
                for (ImportUserAnswerVo vo : list) {
                    RedisUser user;
                    try {
                        // Only ValidateException is caught: an unknown number or an existing
                        // participant marks the row as failed with its message and skips it. Other
                        // exceptions from the user lookup are not caught here.
                        user = redisDataService.getUser(vo.getNo(), false);
                        Validator.validateNotNull(user, "学号无法匹配");
                        LxtjUserAnswer existing = userMap.get(vo.getNo());
                        Validator.validateNull(existing, "已在系统中存在");
                    } catch (ValidateException e) {
                        vo.setFail(e.getMessage());
                        failList.add(vo);
                        continue;
                    }
                    LxtjUserAnswer lxtjUserAnswer = new LxtjUserAnswer();
                    lxtjUserAnswer.setUserId(user.getId());
                    lxtjUserAnswer.setCreateTime(DateUtil.date());
                    lxtjUserAnswer.setUpdateTime(DateUtil.date());
                    lxtjUserAnswer.setIsDeleted(0);
                    lxtjUserAnswer.setUserId(user.getId());
                    lxtjUserAnswer.setUserNo(user.getNo());
                    lxtjUserAnswer.setActivityId(activityId);
                    lxtjUserAnswer.setCampusId(user.getCampusNo());
                    lxtjUserAnswer.setCampusName(user.getCampusName());
                    lxtjUserAnswer.setCollegeNo(user.getDepartmentNo());
                    lxtjUserAnswer.setCollegeName(user.getDepartmentName());
                    lxtjUserAnswer.setMajorNo(user.getMajorNo());
                    lxtjUserAnswer.setMajorName(user.getMajorName());
                    lxtjUserAnswer.setClassNo(user.getClassNo());
                    lxtjUserAnswer.setClassName(user.getClassName());
                    lxtjUserAnswer.setUserName(user.getName());
                    lxtjUserAnswer.setUserPhone(user.getPhone());
                    // Convert.toInt yields null when the stored sex value is not numeric.
                    lxtjUserAnswer.setSex(Convert.toInt(user.getSex()));

                    //寝室
                    List<Entity> entities = baseDataConfig.selectUserCommunicationDorm(user.getId());
                    if (CollUtil.isNotEmpty(entities)) {
                        Entity entity = entities.get(0);
                        JSONObject entries = JSONUtil.parseObj(entity);
                        Object o = entries.get("dorm");
                        if (ObjectUtil.isNotEmpty(o)) {
                            lxtjUserAnswer.setDorm(o.toString());
                        }
                    }
                    //辅导员信息
                    List<Entity> fdy = baseDataConfig.selectUserDutyFdy(user.getId());
                    if (CollUtil.isNotEmpty(fdy)) {
                        JSONObject entries = JSONUtil.parseObj(fdy.get(0));
                        Object o = entries.get("user_id");
                        if (ObjectUtil.isNotEmpty(o)) {
                            RedisUser fdyInfo = redisDataService.getUser(o.toString(), false);
                            if (ObjectUtil.isNotEmpty(fdyInfo)) {
                                lxtjUserAnswer.setFdyNo(fdyInfo.getNo());
                                lxtjUserAnswer.setFdyName(fdyInfo.getName());
                                lxtjUserAnswer.setFdyPhone(fdyInfo.getPhone());
                            }
                        }
                    }
                    // New participants start at status 0.
                    lxtjUserAnswer.setStatus(0);

                    answers.add(lxtjUserAnswer);
                    // Recording the new row right away means a number repeated later in the file,
                    // even in a later batch, fails as "已在系统中存在".
                    userMap.put(vo.getNo(), lxtjUserAnswer);
                }
                int size = answers.size();
                // An empty batch skips the insert and reports 0.
                if (size > 0) {
                    saveBatch(answers);
                }
                return size;
            }

            @Override
            public String getFailFile() {
                // Writes the failed rows, with their fail messages, to an Excel file and returns
                // what exportList returns.
                return ExcelUtils.exportList(failList, ImportUserAnswerVo.class, "导入参与人员", "", "");
            }
        }).getId();
    }
}
