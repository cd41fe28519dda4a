package com.velvavia.lxtj.controller.app;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.IdUtil;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.db.Entity;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;
import cn.hutool.log.LogFactory;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.velvavia.annotation.operation.OperationLog;
import com.velvavia.core.mapper.CoreConfigSystemMapper;
import com.velvavia.core.pojos.dao.CoreConfigSystem;
import com.velvavia.login.config.token.TsTokenConfig;
import com.velvavia.lxtj.config.DataConfig;
import com.velvavia.lxtj.config.base.BaseDataConfig;
import com.velvavia.lxtj.config.base.bean.JobOrganVO;
import com.velvavia.lxtj.config.mybatis.TQueryWrapper;
import com.velvavia.lxtj.pojos.dao.LxtjActivity;
import com.velvavia.lxtj.pojos.dao.LxtjChoose;
import com.velvavia.lxtj.pojos.dao.LxtjUserAnswer;
import com.velvavia.lxtj.pojos.dao.LxtjUserForm;
import com.velvavia.lxtj.pojos.dao.LxtjUserTrip;
import com.velvavia.lxtj.pojos.dto.ActivityChooseDTO;
import com.velvavia.lxtj.pojos.dto.AddressMateDTO;
import com.velvavia.lxtj.pojos.dto.AppFormBodyDTO;
import com.velvavia.lxtj.pojos.dto.ClassPageDTO;
import com.velvavia.lxtj.pojos.dto.CollegePageDTO;
import com.velvavia.lxtj.pojos.dto.DepartFormSubmitDTO;
import com.velvavia.lxtj.pojos.dto.FormSubmitDTO;
import com.velvavia.lxtj.pojos.dto.IdDTO;
import com.velvavia.lxtj.pojos.dto.LxtjNowStudentDTO;
import com.velvavia.lxtj.pojos.dto.LxtjPageDTO;
import com.velvavia.lxtj.pojos.dto.LxtjSignDTO;
import com.velvavia.lxtj.pojos.dto.LxtjUpdateTripDTO;
import com.velvavia.lxtj.pojos.dto.MajorPageDTO;
import com.velvavia.lxtj.pojos.dto.StudentInfoPageDTO;
import com.velvavia.lxtj.pojos.dto.StudentPageDTO;
import com.velvavia.lxtj.pojos.dto.TripListDTO;
import com.velvavia.lxtj.pojos.vo.AnswerTripListVo;
import com.velvavia.lxtj.pojos.vo.CoreUserCommunicationVo;
import com.velvavia.lxtj.pojos.vo.FormGroupVo;
import com.velvavia.lxtj.pojos.vo.LxtjGetTimeVo;
import com.velvavia.lxtj.pojos.vo.LxtjStatVO;
import com.velvavia.lxtj.pojos.vo.LxtjStatusVo;
import com.velvavia.lxtj.pojos.vo.LxtjTripListVo;
import com.velvavia.lxtj.pojos.vo.NowCountVo;
import com.velvavia.lxtj.service.CoreForm2Service;
import com.velvavia.lxtj.service.LxtjChooseService;
import com.velvavia.lxtj.service.LxtjUserAnswerService;
import com.velvavia.lxtj.service.LxtjUserFormService;
import com.velvavia.lxtj.service.LxtjUserTripService;
import com.velvavia.util.exception.ApiException;
import com.velvavia.util.pojos.ApiResp;
import com.velvavia.util.pojos.FileUploadPath;
import com.velvavia.zhxg.extension.pojos.redis.RedisUser;
import com.velvavia.zhxg.extension.service.RedisDataService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.validation.Valid;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/lxtj")
public class AppLxtjController {
    @Resource
    LxtjChooseService lxtjChooseService;
    @Resource
    LxtjUserAnswerService lxtjUserAnswerService;
    @Resource
    CoreForm2Service coreForm2Service;
    @Resource
    CoreConfigSystemMapper coreConfigSystemMapper;
    @Resource
    LxtjUserTripService lxtjUserTripService;
    @Resource
    BaseDataConfig baseDataConfig;
    @Resource
    RedisDataService redisDataService;
    @Resource
    LxtjUserFormService lxtjUserFormService;
    @Resource
    DataConfig dataConfig;


    @GetMapping("/user/body")
    public ApiResp<String> generalFormBody() {
        // Takes the caller's newest non-deleted answer that has a non-null formBody, across all
        // activities, since no activity filter is applied.
        LxtjUserAnswer latestAnswer = lxtjUserAnswerService.getOne(new LambdaQueryWrapper<LxtjUserAnswer>()
                .eq(LxtjUserAnswer::getIsDeleted, 0)
                .eq(LxtjUserAnswer::getUserId, TsTokenConfig.get().getId())
                .isNotNull(LxtjUserAnswer::getFormBody)
                .orderByDesc(LxtjUserAnswer::getCreateTime)
                .last("limit 1"));
        // A user with no matching answer gets an empty placeholder, so formBody is null and the
        // default form is built.
        latestAnswer = ObjectUtil.defaultIfNull(latestAnswer, new LxtjUserAnswer());
        String formBody = latestAnswer.getFormBody();
        // An empty string and the literal "[]" both count as no saved form, so either one rebuilds
        // the defaults below. The defaults are only returned and are not stored here.
        if (StrUtil.isEmpty(formBody) || StrUtil.equals(formBody, "[]")) {
            RedisUser redisUser = redisDataService.getUser(TsTokenConfig.get().getId(), true);
            //初始化默认数据
            JSONArray jsonArray = JSONUtil.createArray();
            // Every generated field gets a fresh snowflake id and isBt "1". Null values from the
            // profile become "" so each field always has an answer key.
            JSONObject jsonObject = jsonSetValue("本人联系方式", "phone", "1", IdUtil.getSnowflakeNextIdStr(), StrUtil.nullToDefault(redisUser.getPhone(), ""), null);
            jsonArray.add(jsonObject);
            // Missing communication data is replaced by an empty object, so the emergency-contact
            // and address answers come out as "".
            CoreUserCommunicationVo vo = dataConfig.userCommunicationVo(TsTokenConfig.get().getId());
            vo = ObjectUtil.defaultIfNull(vo, new CoreUserCommunicationVo());
            List<JSONObject> list = new ArrayList<>();
            list.add(jsonSetValue("紧急联系人姓名", "input", "1", IdUtil.getSnowflakeNextIdStr(), StrUtil.nullToDefault(vo.getEmergencyContact(), ""), null));
            list.add(jsonSetValue("紧急联系人电话", "phone", "1", IdUtil.getSnowflakeNextIdStr(), StrUtil.nullToDefault(vo.getEmergencyContactPhone(), ""), null));
            // The group entry has an empty answer of its own. Its two child fields go under
            // formList.
            jsonArray.add(jsonSetValue("紧急联系人", "group", "1", IdUtil.getSnowflakeNextIdStr(), "", list));
            // If building the address field fails, the error is logged at info level. The form is
            // still returned with the phone and emergency-contact fields, just without the
            // address.
            try {
                // Address answers are compared later by their first comma-separated part. A value
                // without a comma gets a "--," prefix so it still has that shape, e.g. "Room 5"
                // becomes "--,Room 5".
                if (StrUtil.isNotEmpty(vo.getHomeAddress()) && !StrUtil.contains(vo.getHomeAddress(), ",")) {
                    vo.setHomeAddress("--," + vo.getHomeAddress());
                }
                jsonObject = jsonSetValue("家庭地址", "address", "1", IdUtil.getSnowflakeNextIdStr(), StrUtil.nullToDefault(vo.getHomeAddress(), ""), null);
                jsonArray.add(jsonObject);
            } catch (Exception ex) {
                LogFactory.get().info(ex);
            }
            formBody = jsonArray.toString();
        }
        return ApiResp.respOK(formBody);
    }

    /**
     * Builds one form field in the JSON shape used by the user form body. formList is only written
     * when the list is non-empty, so a group with no children has no formList key at all.
     */
    public JSONObject jsonSetValue(String name, String type, String isBt, String id, String answer, List<JSONObject> formList) {
        JSONObject jsonObject = JSONUtil.createObj();
        jsonObject.set("answer", answer);
        jsonObject.set("name", name);
        jsonObject.set("type", type);
        jsonObject.set("isBt", isBt);
        jsonObject.set("id", id);
        if (CollUtil.isNotEmpty(formList)) {
            jsonObject.set("formList", formList);
        }
        return jsonObject;
    }


    @PostMapping("/address/mate")
    public ApiResp<String> addressMate(@RequestBody @Valid AddressMateDTO addressMateDTO) {
        if (StrUtil.isEmpty(addressMateDTO.getAddress())) {
            throw new ApiException("系统配置出错，请联系管理员");
        }
        // The config value is a question name. Its answer in the trip's form body is what gets
        // compared with the reported address.
        CoreConfigSystem managerWebAddress = coreConfigSystemMapper.selectOne(new LambdaQueryWrapper<CoreConfigSystem>()
                .eq(CoreConfigSystem::getIsDeleted, 0)
                .eq(CoreConfigSystem::getConfigKey, "manager_web_address")
                .last("limit 1")
        );
        if (ObjectUtil.isEmpty(managerWebAddress)) {
            throw new ApiException("配置出错，请联系管理员");
        }
        // An unknown trip id is not an error: the call still returns OK and nothing is updated.
        LxtjUserTrip trip = lxtjUserTripService.getById(addressMateDTO.getTripId());
        if (ObjectUtil.isNotEmpty(trip)) {
            List<AppFormBodyDTO> formBodyDTOS = BeanUtil.copyToList(JSONUtil.parseArray(trip.getFormBody()), AppFormBodyDTO.class);
            String answerbyName = coreForm2Service.getAnswerByName(formBodyDTOS, managerWebAddress.getConfigVal());
            List<String> split = StrUtil.split(answerbyName, ",");
            // Only the first comma-separated part of the stored answer has to equal the reported
            // address exactly. For example, an answer "A,B,C" matches the address "A" but not
            // "A,B".
            if (!StrUtil.equals(CollUtil.getFirst(split), addressMateDTO.getAddress())) {
                throw new ApiException("您现在所在的位置与" + answerbyName + "不匹配");
            }
            // A match marks the trip as having reached its destination.
            trip.setIsDest(1);
            lxtjUserTripService.updateById(trip);
        }
        return ApiResp.respOK("");
    }

    /**
     * @api {GET} /lxtj/choose/list 【离校同济】选择列表
     * @apiName lxtj_choose_list
     * @apiGroup lxtj
     * @apiDescription 【离校同济】选择列表
     * @apiSuccessExample {type} Success-Response:
     * {
     * "code": "200",
     * "msg": "请求成功",
     * "count": 0,
     * "data": [
     * {
     * "id": "1522705544693399552",
     * "createTime": "2022-05-05 15:01:26",
     * "updateTime": "2022-05-05 15:01:26",
     * "isDeleted": 0,
     * "name": "自由行",
     * "chooseTag": "zhxg_lxtj_choose",
     * "isCommon": 0,
     * "isForever": 0,
     * "isAudit": 0,
     * "auditForm": null
     * }
     * ]
     * }
     ***/
    @GetMapping("/choose/list")
    public ApiResp<List<LxtjChoose>> chooseList() {
        List<LxtjChoose> list = lxtjChooseService.chooseList();
        return ApiResp.respOK(list);
    }

    /**
     * @api {GET} /lxtj/campus/page 【离校同济】校区统计
     * @apiName campus_page
     * @apiGroup lxtj
     * @apiDescription 【离校同济】校区统计
     * @apiParam {String} activityId 活动id
     *
     * @apiSuccessExample {type} Success-Response:
     *HTTP/1.1 200 OK
     * {
     *     "code": "200",
     *     "msg": "请求成功",
     *     "count": 0,
     *     "data": [
     *         {
     *             "name": "嘉定校区",
     *             "total": "30",
     *             "lixiao": "1",
     *             "liuxiao": "0",
     *             "notFill": "29",
     *             "trip": "1"
     *         }
     *     ]
     * }
     ***/

    @GetMapping("/campus/page")
    public ApiResp<List<LxtjStatVO>> campusPage(LxtjPageDTO lxtjPageDTO) {
        String userId = TsTokenConfig.get().getId();
        Page<LxtjStatVO> page = lxtjUserAnswerService.campusPage(lxtjPageDTO, userId);
        return ApiResp.respOK(page.getRecords(), page.getTotal());
    }

    /**
     * @api {GET} /lxtj/college/page 【离校同济】学院统计
     * @apiName college_page
     * @apiGroup lxtj
     * @apiDescription 【离校同济】学院统计
     * @apiParam {String} activityId 活动id

     * @apiSuccessExample {type} Success-Response:
     *HTTP/1.1 200 OK
     * {
     *     "code": "200",
     *     "msg": "请求成功",
     *     "count": 0,
     *     "data": [
     *         {
     *             "name": "嘉定校区",
     *             "total": "30",
     *             "lixiao": "1",
     *             "liuxiao": "0",
     *             "notFill": "29",
     *             "trip": "1"
     *         }
     *     ]
     * }
     ***/
    @GetMapping("/college/page")
    public ApiResp<List<LxtjStatVO>> collegePage(LxtjPageDTO lxtjPageDTO) {
        String userId = TsTokenConfig.get().getId();
        Page<LxtjStatVO> page = lxtjUserAnswerService.collegePage(lxtjPageDTO, userId);
        return ApiResp.respOK(page.getRecords(), page.getTotal());
    }

    /**
     * @api {GET} /lxtj/college/count/page 【离校同济】学院统计数据
     * @apiName college_count_page
     * @apiGroup lxtj
     * @apiDescription 【离校同济】学院统计数据
     * @apiParam {String} activityId 活动id

     * @apiSuccessExample {type} Success-Response:
     *HTTP/1.1 200 OK
     * {
     *     "code": "200",
     *     "msg": "请求成功",
     *     "count": 0,
     *     "data": {
     *         "name": null,
     *         "total": "30",
     *         "lixiao": "1",
     *         "liuxiao": "0",
     *         "notFill": "29",
     *         "trip": "1"
     *     }
     * }
     ***/
    @GetMapping("/college/count/page")
    public ApiResp<LxtjStatVO> collegeCountPage(CollegePageDTO collegePageDTO) {
        // The page size is raised to 100000 so that every college row lands in one page before
        // summing. Rows past that size would not be counted.
        collegePageDTO.setPageSize(100000L);
        List<LxtjStatVO> data = collegePage(collegePageDTO).getData();
        LxtjStatVO statVO = new LxtjStatVO();
        // With no rows the result is a fresh LxtjStatVO whose counters are left unset rather than
        // zero.
        if (CollUtil.isNotEmpty(data)) {
            Integer liu = data.stream().map(LxtjStatVO::getLiuxiao).reduce(Integer::sum).orElse(0);
            Integer li = data.stream().map(LxtjStatVO::getLixiao).reduce(Integer::sum).orElse(0);
            Integer notFill = data.stream().map(LxtjStatVO::getNotFill).reduce(Integer::sum).orElse(0);
            Integer total = data.stream().map(LxtjStatVO::getTotal).reduce(Integer::sum).orElse(0);
            Integer trip = data.stream().map(LxtjStatVO::getTrip).reduce(Integer::sum).orElse(0);
            statVO.setTotal(total);
            statVO.setNotFill(notFill);
            statVO.setLiuxiao(liu);
            statVO.setLixiao(li);
            statVO.setTrip(trip);
        }
        return ApiResp.respOK(statVO);
    }

    /**
     * @api {GET} /lxtj/major/page 【离校同济】专业统计
     * @apiName major_page
     * @apiGroup lxtj
     * @apiDescription 【离校同济】专业统计
     * @apiParam {String} activityId 活动id
     * @apiParam {String} collegeName 学院名称

     * @apiSuccessExample {type} Success-Response:
     *HTTP/1.1 200 OK
     * {
     *     "code": "200",
     *     "msg": "请求成功",
     *     "count": 0,
     *     "data": [
     *         {
     *             "name": "嘉定校区",
     *             "total": "30",
     *             "lixiao": "1",
     *             "liuxiao": "0",
     *             "notFill": "29",
     *             "trip": "1"
     *         }
     *     ]
     * }
     ***/
    @GetMapping("/major/page")
    public ApiResp<List<LxtjStatVO>> majorPage(MajorPageDTO majorPageDTO) {
        String userId = TsTokenConfig.get().getId();
        Page<LxtjStatVO> page = lxtjUserAnswerService.majorPage(majorPageDTO, userId);
        return ApiResp.respOK(page.getRecords(), page.getTotal());
    }

    /**
     * @api {GET} /lxtj/class/page 【离校同济】班级统计
     * @apiName class_page
     * @apiGroup lxtj
     * @apiDescription 【离校同济】班级统计
     *@apiParam {String} activityId
     *@apiParam {String} collegeName 学院名称
     *@apiParam {String} majorName 专业名称 可不传

     *@apiSuccessExample {type} Success-Response
     * {
     *     "code": "200",
     *     "msg": "请求成功",
     *     "count": 0,
     *     "data": [
     *         {
     *             "name": "23级软件工程3班",
     *             "total": "30",
     *             "lixiao": "1",
     *             "liuxiao": "0",
     *             "notFill": "29",
     *             "trip": "1"
     *         }
     *     ]
     * }
     ***/
    @GetMapping("/class/page")
    public ApiResp<List<LxtjStatVO>> classPage(ClassPageDTO classPageDTO) {
        String userId = TsTokenConfig.get().getId();
        Page<LxtjStatVO> page = lxtjUserAnswerService.classPage(classPageDTO, userId);
        return ApiResp.respOK(page.getRecords(), page.getTotal());
    }

    /**
     * @api {GET} /lxtj/student/page 【离校同济】班级学生统计
     * @apiName student_page
     * @apiGroup lxtj
     * @apiDescription 【离校同济】班级学生统计
     * @apiParam {String} activityId 活动id
     * @apiParam {String} className 班级名称
     * @apiParam {String} [userName] 姓名
     * @apiParam {String} [userNo] 学号

     * @apiSuccessExample {type} Success-Response:
     * HTTP/1.1 200 OK
     * {
     *     "code": "200",
     *     "msg": "请求成功",
     *     "count": 0,
     *     "data": [
     *         {
     *             "activityId": "1523135282098724864",
     *             "userId": "1515327902640467968",
     *             "status": 1,
     *             "lastTripEndTime": null
     *         }
     *     ]
     * }
     ***/
    @GetMapping("/student/page")
    public ApiResp<List<LxtjStatusVo>> studentPage(StudentPageDTO studentPageDTO) {
        String userId = TsTokenConfig.get().getId();
        Page<LxtjStatusVo> lxtjStatusVoPage = lxtjUserAnswerService.studentPage(studentPageDTO, userId);
        return ApiResp.respOK(lxtjStatusVoPage.getRecords(), lxtjStatusVoPage.getTotal());
    }

    /**
     * @api {GET} /lxtj/student/page/info 【离校同济】学生详情
     * @apiName student_page_info
     * @apiGroup lxtj
     * @apiDescription 【离校同济】学生详情
     * @apiParam {String} activityId 活动id
     * @apiParam {String} userId 用户id

     * @apiSuccessExample {type} Success-Response:
     * HTTP/1.1 200 OK
     * {
     *     "code": "200",
     *     "msg": "请求成功",
     *     "count": 0,
     *     "data": [
     *         {
     *             "activityId": "1523135282098724864",
     *             "userId": "1515327902640467968",
     *             "status": 1,
     *             "lastTripEndTime": null,
     *             "tripList": [
     *                 {
     *                     "id": "742315827825f4c696c6b364315baefc",
     *                     "activityId": "1523135282098724864",
     *                     "userId": null,
     *                     "userName": null,
     *                     "userNo": null,
     *                     "startTime": "2022-05-02 23:59:04",
     *                     "endTime": "2022-05-04 23:59:11",
     *                     "status": null,
     *                     "startAddress": "学校",
     *                     "endAddress": "学校2",
     *                     "purpose": "自由行",
     *                     "isDest": 1
     *                 }
     *             ]
     *         }
     *     ]
     * }
     ***/
    @GetMapping("/student/page/info")
    public ApiResp<LxtjUserAnswer> studentInfoPage(StudentInfoPageDTO studentInfoPageDTO) {
        LxtjUserAnswer answer = lxtjUserAnswerService.studentInfoPage(studentInfoPageDTO);
        return ApiResp.respOK(answer);
    }

    /**
     * @api {GET} /lxtj/form/get 【离校同济】表单提交内容
     * @apiName form_get
     * @apiGroup lxtj
     * @apiDescription 【离校同济】表单提交内容
     * @apiParam {String} activityId 活动id
     * @apiParam {String} chooseId 选项id
     * @apiSuccessExample {type} Success-Response:
     * HTTP/1.1 200 OK
     * {
     *     "code": "200",
     *     "msg": "请求成功",
     *     "count": 0,
     *     "data": [
     *         {
     *             "groupId": "11f6007b3fe34c8ba992a271cf9487b1",
     *             "name": "信息采集",
     *             "questions": [
     *                 {
     *                     "questionName": "出行方式及流程",
     *                     "content": "见相关清单",
     *                     "isText": 1,
     *                     "answer": null
     *                 }
     *             ]
     *         }
     *     ]
     * }
     ***/
    @GetMapping("/form/get")
    public ApiResp<List<FormGroupVo>> formGet(ActivityChooseDTO activityChooseDTO) {
        List<FormGroupVo> formGroupVos = coreForm2Service.formGet(activityChooseDTO.getChooseId(), activityChooseDTO.getActivityId());
        return ApiResp.respOK(formGroupVos);
    }

    /**
     * @api {POST} /lxtj/form/submit 【离校同济】提交信息表单
     * @apiName submit
     * @apiGroup lxtj
     * @apiDescription 【离校同济】提交信息表单
     *@apiParam {String} activityId 活动id
     *@apiParam {String} chooseId 选择id
     *@apiParam {String} filledDate 填报日期
     *@apiParam {String} generalFormBody 日常表单
     *@apiParam {Array} formBody 提交的数据，多个数组对象组成
     *@apiParam {String} formBody.isBt 是否必填 传1
     *@apiParam {String} formBody.answer 答案
     *@apiParam {String} formBody.formGroupId 组id
     *@apiParam {String} formBody.questionId 问题id
     *@apiParam {String} formBody.groupName 组名称
     *@apiParam {String} formBody.questionName 问题名称

     *@apiSuccessExample {type} Success-Response:
     * HTTP/1.1 200 OK
     * {
     *     "code": "200",
     *     "msg": "请求成功",
     *     "count": 0,
     *     "data": ""
     * }
     ***/
    @PostMapping("/form/submit")
    @OperationLog(title = "表单管理", subject = "提交离留校信息")
    public ApiResp<String> formSubmit(@RequestBody @Valid FormSubmitDTO formSubmitDTO) {
        String userId = TsTokenConfig.get().getId();
        // Both the trip form body and the general form body must pass the required-field check
        // before anything is saved.
        formSubmitDTO.checkBt(formSubmitDTO.getFormBody());
        formSubmitDTO.checkBt(formSubmitDTO.getGeneralFormBody());
        return ApiResp.respOK(lxtjUserAnswerService.answer(formSubmitDTO, userId));
    }

    /**
     * @api {GET} /lxtj/stat/export 【离校同济】学院统计导出
     * @apiName export
     * @apiGroup lxtj
     * @apiDescription 【离校同济】学院统计导出
     *@apiParam {String} activityId 活动id
     *@apiParam {String} collegeName 学院名称
     *@apiSuccessExample {type} Success-Response:
     * HTTP/1.1 200 OK
     * {
     *     "code": "200",
     *     "msg": "请求成功",
     *     "count": 0,
     *     "data": ""
     * }
     ***/
    @GetMapping("/stat/export")
    public ApiResp<String> statExport(LxtjPageDTO lxtjPageDTO) {
        String userId = TsTokenConfig.get().getId();
        QueryWrapper<LxtjUserAnswer> wrapper = lxtjUserTripService.queryWrapperAuth(userId, lxtjPageDTO.getActivityId());
        // Sorting by user, then trip start, keeps each user's trips together and in time order in
        // the export.
        wrapper.orderByAsc("lua.user_id", "lut.start_time");
        List<AnswerTripListVo> answerTripListVos = lxtjUserTripService.getBaseMapper().answerTripList(wrapper);
        FileUploadPath fileUploadPath = lxtjUserAnswerService.exportByChoose(answerTripListVos, lxtjPageDTO.getActivityId(), null);
        return ApiResp.respOK(fileUploadPath.getHttpPath());
    }

    /**
     * @api {GET} /lxtj/trip/list 【离校同济】行程列表
     * @apiName trip_list
     * @apiGroup lxtj
     * @apiDescription 【离校同济】行程列表
     * @apiParam {String} id 活动id
     * @apiParam {String} [userId] 用户id
     * @apiSuccessExample {type} Success-Response:
     * HTTP/1.1 200 OK
     * {
     *     "code": "200",
     *     "msg": "请求成功",
     *     "count": 0,
     *     "data": []
     * }
     ***/
    @GetMapping("/trip/list")
    public ApiResp<List<LxtjTripListVo>> tripList(TripListDTO tripListDTO) {
        // With no userId given, the caller's own trips are listed.
        tripListDTO.setUserId(StrUtil.emptyToDefault(tripListDTO.getUserId(), TsTokenConfig.get().getId()));
        //查看他人行程须在本人管理范围内
        String userId = TsTokenConfig.get().getId();
        // Viewing someone else's trips needs both checks to pass. The caller must hold one of the
        // four roles, and the target must have an answer for this activity inside the caller's
        // scope. The role check comes first, so the count query only runs for callers who have a
        // role.
        if (!StrUtil.equals(tripListDTO.getUserId(), userId)
                && (CollUtil.isEmpty(baseDataConfig.getJobOrgan(userId, CollUtil.newArrayList("class_fdy", "depart_leader", "school_leader", "class_bgb")))
                || lxtjUserAnswerService.count(lxtjUserTripService.queryWrapperAuth(userId, tripListDTO.getId(), "").eq("user_id", tripListDTO.getUserId())) == 0)) {
            throw new ApiException("你没有查看该学生行程的权限");
        }
        List<LxtjTripListVo> list = lxtjUserTripService.tripList(tripListDTO);
        // This lookup runs after the permission check. If the target has no answer for the
        // activity, the call fails even when trip rows exist.
        LxtjUserAnswer lxtjUserAnswer = lxtjUserAnswerService.getOne(new LambdaQueryWrapper<LxtjUserAnswer>()
                .eq(LxtjUserAnswer::getIsDeleted, 0)
                .eq(LxtjUserAnswer::getActivityId, tripListDTO.getId())
                .eq(LxtjUserAnswer::getUserId, tripListDTO.getUserId())
                .last("limit 1"));
        if (ObjectUtil.isEmpty(lxtjUserAnswer)) {
            throw new ApiException("你没有参加本次活动的权限");
        }
        // Every trip in the list carries the same general form body and sign, taken from the one
        // answer.
        list.forEach(e -> {
            e.setGeneralFormBody(lxtjUserAnswer.getFormBody());
            e.setSign(lxtjUserAnswer.getSign());
        });
        return ApiResp.respOK(list);
    }

    /**
     * @api {POST} /lxtj/trip/del 【离校同济】行程删除
     * @apiName trip_del
     * @apiGroup lxtj
     * @apiDescription 【离校同济】行程删除
     * @apiParam {String} id 行程id

     * @apiSuccessExample {type} Success-Response:
     * HTTP/1.1 200 OK
     * {
     *     "code": "200",
     *     "msg": "请求成功",
     *     "count": 0,
     *     "data": ""
     * }
     ***/
    @PostMapping("/trip/del")
    @OperationLog(title = "行程管理", subject = "行程删除")
    public ApiResp<String> tripDel(@Valid @RequestBody IdDTO idDTO) {
        lxtjUserTripService.tripDel(idDTO);
        return ApiResp.respOK("");
    }

    /**
     * @api {POST} /lxtj/sign 【离校同济】确认
     * @apiName sign
     * @apiGroup lxtj
     * @apiDescription 【离校同济】确认
     * @apiParam {String} id 活动id
     * @apiParam {String} sign 1 内容确认无误

     * @apiSuccessExample {type} Success-Response:
     * HTTP/1.1 200 OK
     * {
     *     "code": "200",
     *     "msg": "请求成功",
     *     "count": 0,
     *     "data": ""
     * }
     ***/
    @PostMapping("/sign")
    @OperationLog(title = "行程管理", subject = "确认行程")
    public ApiResp<String> sign(@RequestBody LxtjSignDTO signDTO) {
        String userId = TsTokenConfig.get().getId();
        lxtjUserTripService.sign(signDTO.getId(), signDTO.getSign(), userId);
        return ApiResp.respOK("");
    }


    /**
     * @api {GET} /lxtj/get/trip/time 【离校同济】行程时间
     * @apiName getTripTime
     * @apiGroup lxtj
     * @apiDescription 【离校同济】行程时间
     * @apiParam {String} id 活动id
     ***/
    @GetMapping("/get/trip/time")
    public ApiResp<LxtjGetTimeVo> getTripTime(IdDTO idDTO) {
        String userId = TsTokenConfig.get().getId();
        LxtjGetTimeVo timeVo = lxtjUserTripService.getTripTime(idDTO.getId(), userId);
        return ApiResp.respOK(timeVo);
    }

    /**
     * @api {GET} /lxtj/get/communication 【离校同济】用户信息
     * @apiName getCommunication
     * @apiGroup lxtj
     * @apiDescription 【离校同济】用户信息

     * @apiSuccessExample {type} Success-Response:
     * HTTP/1.1 200 OK
     * {
     *     "code": "200",
     *     "msg": "请求成功",
     *     "count": 0,
     *     "data": {}
     * }
     ***/
    @GetMapping("/get/communication")
    public ApiResp<Entity> getCommunication() {
        // Only the first communication record is returned. An empty Entity is returned when there
        // is none.
        String userId = TsTokenConfig.get().getId();
        List<Entity> entities = baseDataConfig.selectUserCommunication(userId);
        if (CollUtil.isEmpty(entities)) {
            return ApiResp.respOK(new Entity());
        }
        return ApiResp.respOK(entities.get(0));
    }

    /**
     * @api {POST} /lxtj/restart/trip 【离校同济】重新填报
     * @apiName restartTrip
     * @apiGroup lxtj
     * @apiDescription 【离校同济】重新填报
     * @apiParam {String} id 活动id

     * @apiSuccessExample {type} Success-Response:
     * HTTP/1.1 200 OK
     * {
     *     "code": "200",
     *     "msg": "请求成功",
     *     "count": 0,
     *     "data": ""
     * }
     ***/
    @PostMapping("/restart/trip")
    public ApiResp<String> restartTrip(@RequestBody IdDTO idDTO) {
        String userId = TsTokenConfig.get().getId();
        LambdaQueryWrapper<LxtjUserTrip> trip = lxtjUserTripService.getTrip(idDTO.getId(), userId);
        List<LxtjUserTrip> list = lxtjUserTripService.list(trip);
        // Each trip is removed through the same tripDel path as the delete endpoint, one id at a
        // time.
        list.forEach(e -> {
            IdDTO tripIdDTO = new IdDTO();
            tripIdDTO.setId(e.getId());
            tripDel(tripIdDTO);
        });
        // This resets the answer after the trips are gone: sign cleared, status set to 1, formBody
        // set to "". An empty, non-null formBody still passes the isNotNull filter in /user/body.
        // If this is the user's newest answer, that endpoint then rebuilds the default form.
        lxtjUserAnswerService.update(new LambdaUpdateWrapper<LxtjUserAnswer>()
                .eq(LxtjUserAnswer::getIsDeleted, 0)
                .eq(LxtjUserAnswer::getActivityId, idDTO.getId())
                .eq(LxtjUserAnswer::getUserId, userId)
                .set(LxtjUserAnswer::getSign, "")
                .set(LxtjUserAnswer::getStatus, 1)
                .set(LxtjUserAnswer::getFormBody, "")
        );
        return ApiResp.respOK("");
    }

    /**
     * @api {POST} /lxtj/auth/send/message【离校同济】消息发送
     * @apiName authSendMessage
     * @apiGroup lxtj
     * @apiDescription 【离校同济】消息发送
     * @apiParam {String} activityId 活动id

     * @apiSuccessExample {type} Success-Response:
     * HTTP/1.1 200 OK
     * {
     *     "code": "200",
     *     "msg": "请求成功",
     *     "count": 0,
     *     "data": ""
     * }
     ***/
    @PostMapping("/auth/send/message")
    @OperationLog(title = "消息管理", subject = "钉钉消息发送")
    public ApiResp<String> authSendMessage(@RequestBody @Valid LxtjPageDTO lxtjPageDTO) {
        LxtjActivity activity = lxtjUserAnswerService.getActivityService().getById(lxtjPageDTO.getActivityId());
        // A soft-deleted activity is treated the same as a missing one.
        if (activity == null || activity.getIsDeleted() == 1) {
            throw new ApiException("动态上报不存在");
        }
        String userId = TsTokenConfig.get().getId();
        // Recipients are the answers visible within the caller's scope for this activity. Messages
        // go to those users' numbers.
        List<LxtjUserAnswer> list = lxtjUserAnswerService.statExport(lxtjPageDTO, userId);
        List<String> userNos = list.stream().map(LxtjUserAnswer::getUserNo).collect(Collectors.toList());
        baseDataConfig.sendMessage(userNos, activity);
        return ApiResp.respOK("");
    }

    /*
     * @api {GET} /lxtj/now/student/list【离校同济】实时动态学生
     * @apiName nowStudentList
     * @apiGroup lxtj
     * @apiDescription 【离校同济】实时动态学生
     * @apiParam {String} activityId 活动id
     * @apiParam {String} date 日期

     *@apiSuccessExample {type} Success-Response:
     * HTTP/1.1 200 OK
     * {
     *     "code": "200",
     *     "msg": "请求成功",
     *     "count": 0,
     *     "data": [
     *         {
     *             "name": "通信与电子工程学院",
     *             "total": "17",
     *             "lixiao": "0",
     *             "liuxiao": "0",
     *             "notFill": "17",
     *             "trip": "0",
     *             "zaiHang": 0,
     *             "notZaiHang": 17
     *         },
     *     ]
     * }
     ***/
    @GetMapping("/now/student/list")
    public ApiResp<List<LxtjStatVO>> nowStudentList(LxtjNowStudentDTO dto) {
        String userId = TsTokenConfig.get().getId();
        TQueryWrapper<LxtjUserAnswer> wrapper = lxtjUserTripService.queryWrapperAuth(userId, dto.getActivityId());
        // Rows are grouped by college name. Rows with a null or blank college_no fall into one
        // "其他" group.
        wrapper.groupBy("CASE WHEN lua.college_no is null or lua.college_no='' THEN '其他' ELSE lua.college_name END");
        dto.likeColumns(wrapper, "lua.user_no", "lua.user_name", "lua.college_name");
        Page<LxtjStatVO> page = lxtjUserAnswerService.getBaseMapper().nowStudentList(dto.pageObj(), dto.getDate(), wrapper);
        // Duplicate records are dropped after paging. The returned total still comes from the page
        // query.
        List<LxtjStatVO> collect = page.getRecords().stream().distinct().collect(Collectors.toList());
        for (LxtjStatVO record : collect) {
            // notFill is total minus left minus stayed. For example, 30 - 1 - 0 gives 29.
            BigDecimal sub = NumberUtil.sub(record.getTotal(), record.getLixiao());
            BigDecimal notFill = NumberUtil.sub(sub, record.getLiuxiao());
            record.setNotFill(Convert.toInt(notFill));
            // Each count needs a fresh scoped wrapper. Adding conditions to a shared wrapper would
            // carry one record's filters into the next query.
            TQueryWrapper<LxtjUserAnswer> zaiHangWrapper = lxtjUserTripService.queryWrapperAuth(userId, dto.getActivityId());
            zaiHangWrapper.eq("lua.is_zaiHang", 1);
            zaiHangWrapper.eq("lua.college_name", record.getName());
            // Rows whose campus name contains 莫干山 are left out of both the in-Hangzhou and the
            // not-in-Hangzhou counts.
            zaiHangWrapper.notLike("lua.campus_name", "%莫干山%");
            Long zaiHang = lxtjUserAnswerService.getBaseMapper().zaiHangCount(zaiHangWrapper);
            record.setZaiHang(Convert.toInt(zaiHang));
            TQueryWrapper<LxtjUserAnswer> notZaiHangWrapper = lxtjUserTripService.queryWrapperAuth(userId, dto.getActivityId());
            notZaiHangWrapper.eq("lua.is_zaiHang", 0);
            notZaiHangWrapper.eq("lua.college_name", record.getName());
            notZaiHangWrapper.notLike("lua.campus_name", "%莫干山%");
            Long notZaiHang = lxtjUserAnswerService.getBaseMapper().zaiHangCount(notZaiHangWrapper);
            record.setNotZaiHang(Convert.toInt(notZaiHang));
        }
        return ApiResp.respOK(collect, page.getTotal());
    }
    /*
     * @api {GET} /lxtj/now/campus/list【离校同济】实时动态校区
     * @apiName nowCampusList
     * @apiGroup lxtj
     * @apiDescription 【离校同济】实时动态校区
     * @apiParam {String} activityId 活动id
     * @apiParam {String} date 日期

     *@apiSuccessExample {type} Success-Response:
     * HTTP/1.1 200 OK
     * {
     *     "code": "200",
     *     "msg": "请求成功",
     *     "count": 0,
     *     "data": [
     *         {
     *             "name": "嘉定校区",
     *             "total": "17",
     *             "lixiao": "0",
     *             "liuxiao": "0",
     *             "notFill": "17",
     *             "trip": "0",
     *             "zaiHang": 0,
     *             "notZaiHang": 17
     *         },
     *     ]
     * }
     ***/
    @GetMapping("/now/campus/list")
    public ApiResp<List<LxtjStatVO>> nowCampusList(LxtjNowStudentDTO dto) {
        String userId = TsTokenConfig.get().getId();
        TQueryWrapper<LxtjUserAnswer> wrapper = lxtjUserTripService.queryWrapperAuth(userId, dto.getActivityId());
        // Rows are grouped by campus_id. A null or blank id falls into the "其他" group.
        wrapper.groupBy("CASE WHEN lua.campus_id is null or lua.campus_id='' THEN '其他' ELSE lua.campus_id END");
        dto.likeColumns(wrapper, "lua.user_no", "lua.user_name", "lua.campus_name");
        Page<LxtjStatVO> page = lxtjUserAnswerService.getBaseMapper().nowCampusList(dto.pageObj(), dto.getDate(), wrapper);
        List<LxtjStatVO> collect = page.getRecords().stream().distinct().collect(Collectors.toList());
        for (LxtjStatVO record : collect) {
            // Same notFill rule as the college list: total minus left minus stayed.
            BigDecimal sub = NumberUtil.sub(record.getTotal(), record.getLixiao());
            BigDecimal notFill = NumberUtil.sub(sub, record.getLiuxiao());
            record.setNotFill(Convert.toInt(notFill));
            TQueryWrapper<LxtjUserAnswer> zaiHangWrapper = lxtjUserTripService.queryWrapperAuth(userId, dto.getActivityId());
            zaiHangWrapper.eq("lua.is_zaiHang", 1);
            // The counts match campus_name against the record name. With the 莫干山 exclusion below,
            // a campus whose name contains 莫干山 always gets 0 for both counts.
            zaiHangWrapper.eq("lua.campus_name", record.getName());
            zaiHangWrapper.notLike("lua.campus_name", "%莫干山%");
            Long zaiHang = lxtjUserAnswerService.getBaseMapper().zaiHangCount(zaiHangWrapper);
            record.setZaiHang(Convert.toInt(zaiHang));
            TQueryWrapper<LxtjUserAnswer> notZaiHangWrapper = lxtjUserTripService.queryWrapperAuth(userId, dto.getActivityId());
            notZaiHangWrapper.eq("lua.is_zaiHang", 0);
            notZaiHangWrapper.eq("lua.campus_name", record.getName());
            notZaiHangWrapper.notLike("lua.campus_name", "%莫干山%");
            Long notZaiHang = lxtjUserAnswerService.getBaseMapper().zaiHangCount(notZaiHangWrapper);
            record.setNotZaiHang(Convert.toInt(notZaiHang));
        }
        return ApiResp.respOK(collect, page.getTotal());
    }

    /*
     * @api {GET} /lxtj/now/student/list/export【离校同济】实时动态导出
     * @apiName classListExport
     * @apiGroup lxtj
     * @apiDescription 【离校同济】实时动态导出
     * @apiParam {String} activityId 活动id
     * @apiParam {String} date 日期

     *@apiSuccessExample {type} Success-Response:
     * HTTP/1.1 200 OK
     * {
     *     "code": "200",
     *     "msg": "请求成功",
     *     "count": 0,
     *     "data": ""
     * }
     ***/
    @GetMapping("/now/student/list/export")
    public ApiResp<String> classListExport(LxtjNowStudentDTO dto) {
        // The page size is set high so the export pulls every row in a single page. Unlike the
        // list endpoints, no groupBy is added here.
        dto.setPageSize(10000000L);
        String userId = TsTokenConfig.get().getId();
        TQueryWrapper<LxtjUserAnswer> wrapper = lxtjUserTripService.queryWrapperAuth(userId, dto.getActivityId());
        dto.likeColumns(wrapper, "lua.user_no", "lua.user_name", "lua.college_name");
        List<AnswerTripListVo> data = lxtjUserAnswerService.getBaseMapper().nowStudentListExport(dto.pageObj(), dto.getDate(), wrapper);
        // An empty result is rejected instead of producing an empty file.
        if (CollUtil.isEmpty(data)) {
            throw new ApiException("暂无数据，无法导出");
        }
        FileUploadPath fileUploadPath = lxtjUserAnswerService.exportByChoose(data, dto.getActivityId(), "实时动态导出-" + dto.getDate());
        return ApiResp.respOK(fileUploadPath.getHttpPath());
    }

    /*
     * @api {POST} /lxtj/update/trip【离校同济】修改行程
     * @apiName updateTrip
     * @apiGroup lxtj
     * @apiDescription 【离校同济】修改行程
     * @apiParam {String} id 行程id
     * @apiParam {String} startTime 开始时间
     * @apiParam {String} endTime 结束时间
     * @apiParam {String} formBody 表单内容
     * @apiParam {String} chooseId 选项id

     *@apiSuccessExample {type} Success-Response:
     * HTTP/1.1 200 OK
     * {
     *     "code": "200",
     *     "msg": "请求成功",
     *     "count": 0,
     *     "data": ""
     * }
     ***/
    @PostMapping("/update/trip")
    public ApiResp<String> updateTrip(@RequestBody LxtjUpdateTripDTO param) {
        String userId = TsTokenConfig.get().getId();
        LxtjUserTrip lxtjUserTrip = lxtjUserTripService.getById(param.getId());
        // A missing trip and someone else's trip give the same message, so only the owner can
        // edit.
        if (ObjectUtil.isEmpty(lxtjUserTrip) || !StrUtil.equals(lxtjUserTrip.getUserId(), userId)) {
            throw new ApiException("查不到该行程");
        }
        //检验时间是否冲突
        lxtjUserAnswerService.checkTime(lxtjUserTrip.getActivityId(), param.getStartTime(), param.getEndTime(), userId, lxtjUserTrip.getId());
        lxtjUserTrip.setChooseId(param.getChooseId());
        lxtjUserTrip.setStartTime(Convert.toDate(param.getStartTime()));
        lxtjUserTrip.setEndTime(Convert.toDate(param.getEndTime()));
        lxtjUserTrip.setFormBody(param.getFormBody());
        lxtjUserTripService.updateById(lxtjUserTrip);
        return ApiResp.respOK("");
    }

    /*
     * @api {POST} /lxtj/depart/submit【离校同济】提交本系人数
     * @apiName departSubmit
     * @apiGroup lxtj
     * @apiDescription 【离校同济】提交本系人数
     * @apiParam {String} activityId 活动id
     * @apiParam {date} fillDate 填报日期
     * @apiParam {Array} departForms 内容
     * @apiParam {String} departForms.name  项目名称
     * @apiParam {String} departForms.peoples 人数 json字符串

     *@apiSuccessExample {type} Success-Response:
     * HTTP/1.1 200 OK
     * {
     *     "code": "200",
     *     "msg": "请求成功",
     *     "count": 0,
     *     "data": ""
     * }
     ***/
    @PostMapping("/depart/submit")
    public ApiResp<String> departSubmit(@RequestBody @Valid DepartFormSubmitDTO formSubmitDTO) {
        String userId = TsTokenConfig.get().getId();
        // The roles accepted here differ from the trip list check: class_bzr is allowed,
        // school_leader and class_bgb are not.
        List<JobOrganVO> jobOrganVOList = baseDataConfig.getJobOrgan(userId, CollUtil.newArrayList("class_fdy", "depart_leader", "class_bzr"));
        if (CollUtil.isEmpty(jobOrganVOList)) {
            throw new ApiException("未找到管理的学院");
        }
        List<LxtjUserForm> list = new ArrayList<>();
        // One LxtjUserForm row is built per submitted item, and all of them are saved in one
        // batch. An empty list saves nothing and still returns OK.
        for (NowCountVo departForm : formSubmitDTO.getDepartForms()) {
            LxtjUserForm lxtjUserForm = BeanUtil.copyProperties(departForm, LxtjUserForm.class);
            //设置填报人及所属学院
            lxtjUserForm.setUserId(userId);
            lxtjUserForm.setActivityId(formSubmitDTO.getActivityId());
            lxtjUserForm.setFillDate(formSubmitDTO.getFillDate());
            // Every row is tagged with the first organ returned, even when the caller manages
            // several.
            lxtjUserForm.setDepartmentName(jobOrganVOList.get(0).getOrgan());
            list.add(lxtjUserForm);
        }
        lxtjUserFormService.saveBatch(list);
        return ApiResp.respOK("");
    }
}
