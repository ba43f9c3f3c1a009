package com.quarotia.ts.net;

import com.quarotia.ts.domain.Auth;
import com.quarotia.ts.domain.City;
import com.quarotia.ts.domain.Coupon;
import com.quarotia.ts.domain.Ealuate;
import com.quarotia.ts.domain.Fund;
import com.quarotia.ts.domain.Funs;
import com.quarotia.ts.domain.Guide;
import com.quarotia.ts.domain.GuideInfo;
import com.quarotia.ts.domain.GuideShow;
import com.quarotia.ts.domain.OrderDetail;
import com.quarotia.ts.domain.OrderInfo;
import com.quarotia.ts.domain.OrderList;
import com.quarotia.ts.domain.Scenic;
import com.quarotia.ts.domain.ScenicDetail;
import com.quarotia.ts.domain.UserDetail;
import com.quarotia.ts.domain.UserInfo;

import java.util.List;

import org.json.JSONArray;

/**
 * @ClassName:RequestAbs
 */
public abstract class RequestAbs {

    /**
     * @Title: 获取用户信息
     * @return
     * @return List<UserInfo>
     */
    public abstract List<UserInfo> getInfo();

    /**
     * @Title:编辑个人信息
     * @param pic
     * @param sex
     * @param nickName
     * @param providence
     * @param city
     * @param phone
     * @param nationality
     * @param style
     * @return boolean
     */
    public abstract boolean editInfo(String pic, int sex, String nickName, String providence, String city, String phone,
                                     String nationality, JSONArray style);

    /**
     * @Title: 登录
     * @param phone
     * @param password
     * @return
     * @return boolean
     */
    public abstract boolean login(String phone, String password);

    /**
     * @Title:发送验证码
     * @param phone
     * @return
     * @return String
     */
    public abstract String regist(String phone);

    /**
     * @Title:注册
     * @param phone
     * @param pwd
     * @param code
     * @return
     * @return boolean
     */
    public abstract boolean regist(String phone, String pwd, String code);

    /**
     * @Title:重置密码
     * @param phone
     * @param pwd
     * @param code
     * @return
     * @return boolean
     */
    public abstract boolean resetPwd(String phone, String pwd, String code);

    /**
     * @Title:职业认证 类型列表
     * @return
     * @return List<Auth>
     */
    public abstract List<Auth> authDetail();

    /**
     * @Title:身份认证
     * @param realName
     * @param idCode
     * @param authId
     * @param authOp
     * @param img
     * @return
     * @return boolean
     */
    public abstract boolean identityAuth(int realName, String idCode, String authId, String authOp, String img);

    /**
     * @Title:上传头像
     * @return
     * @return String
     */
    public abstract String uploadPhoto();
    /**
     * @Title:上传营业执照
     * @return
     * @return String
     */
    public abstract String uploadLogo();

    /**
     * @Title:上传身份证 认证
     * @return
     * @return String
     */
    public abstract String identityUpload();

    /**
     * @Title:热销地点
     * @return
     * @return List<City>
     */
    public abstract List<City> cityList();

    /**
     * @Title:地点介绍（景点列表）
     * @param city
     * @return
     * @return List<Scenic>
     */
    public abstract List<Scenic> scenicList(String city);

    /**
     * @Title:景点详细
     * @param scenicId
     * @return
     * @return List<ScenicDetail>
     */
    public abstract List<ScenicDetail> scenicDetail(String scenicId);

    /**
     * @Title:获取滚动图片
     * @param type
     * @return
     * @return List<String>
     */
    public abstract List<String> rotationPicList(String type);

    /**
     * @Title:搜索提示
     * @return
     * @return List<String>
     */
    public abstract List<String> hint();

    /**
     * @Title:收藏导游
     * @param guideId
     * @return boolean
     */
    public abstract boolean favoriteUser(String guideId);

    /**
     * @Title; 用户列表
     * @param keyWord
     * @param state
     * @param sort
     * @param page
     * @param count
     * @param lng
     * @param lat
     * @return
     * @return List<ScenicDetail>
     */
    public abstract List<ScenicDetail> search(String keyWord, int state, int sort, int page, int count,
                                              double lng, double lat);

    /**
     * @Title:创建订单
     * @param orderType
     * @param userId
     * @param serviceTime
     * @param info
     * @return
     * @return String
     */
    public abstract String createOrder(int orderType, int userId, String serviceTime, JSONArray info);

    /**
     * @Title:订单信息
     * @param id
     * @return
     * @return List<OrderInfo>
     */
    public abstract List<OrderInfo> orderInfo(int id);

    /**
     * @Title:用户详情
     * @param userId
     * @return
     * @return List<UserDetail>
     */
    public abstract List<UserDetail> userDetail(String userId);


    /**
     * @Title:获取导游列表
     * @param position
     * @param keywork
     * @return
     * @return List<GuideShow>
     */
    public abstract List<GuideShow> guideShow(String position, String keywork);

    /**
     * @Title:导游详情
     * @param guieId
     * @return
     * @return List<Guide>
     */
    public abstract List<Guide> guideDetail(int guieId);

    /**
     * @Title:导游信息
     * @return List<GuideInfo>
     */
    public abstract List<GuideInfo> guideInfo();

    /**
     * @Title:经纪人上报位置
     * @param userId
     * @param lat
     * @param lng
     * @param address
     * @param cityName
     * @return
     * @return boolean
     */
    public abstract boolean position(int userId, double lat, double lng, String address, String cityName);

    /**
     * @Title:是否是国外急湖简体
     * @param userId
     * @return
     * @return boolean
     */
    public abstract boolean abroadPosition(int userId);

    /**
     * @Title:取消订单
     * @param orderId
     * @return String
     */
    public abstract String cancelOrder(int orderId);

    /**
     * @Title: 删除订单 逻辑
     * @param orderId
     * @return
     * @return boolean
     */
    public abstract boolean delOrder(int orderId);

    /**
     * @Title:优惠券列表
     * @param type
     * @param count
     * @param sort
     * @return
     * @return List<Coupon>
     */
    public abstract List<Coupon> couponList(int type, int count, int sort);

    /**
     * @Title: 我的关注
     * @param type
     * @param count
     * @return
     * @return
     * @return List<Funs>
     */
    public abstract List<Funs> myFocus(int type, int count);

    /**
     * @Title: 我的粉丝
     * @param type
     * @param count
     * @return
     * @return
     * @return List<Funs>
     */
    public abstract List<Funs> myFuns(int type, int count);

    /**
     * @Title:金额明细
     * @return
     * @return List<Fund>
     */
    public abstract List<Fund> myFundList();
    
    
    /**
     * @Title:我的余额
     * @return
     * @return String
     */
    public abstract String myFund();
    

    /**
     * @Title:经纪人订单列表
     * @param serviceId 服务者ID
     * @param orderType 订单状态
     * @param page 分页
     * @param count 条数
     * @return List<OrderList>
     */
    public abstract List<OrderList> orderList(int serviceId, int orderType, int page, int count);


    /**
     * @Title:经纪人订单详情
     * @param orderId
     * @return
     * @return
     * @return List<OrderDetail>
     */
    public abstract List<OrderDetail> orderDetail(int orderId);

    /**
     * @Title:我的评价
     * @param page
     * @param count
     * @return
     * @return List<Ealuate>
     */
    public abstract List<Ealuate> myEaluateList(int page, int count);
    /**
     * @Title: 评价列表
     * @param userId
     * @param page
     * @param count
     * @return
     * @return List<Ealuate>
     */
    public abstract List<Ealuate> evaluateList(int userId, int page, int count);
    /**
     * @Title:关于我们
     * @return String
     */
    public abstract String aboutUs();
}
