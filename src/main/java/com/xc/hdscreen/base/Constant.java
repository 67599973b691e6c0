/*
 * Shared constants for the app: stream and device type values, player limits, action names, cache
 * and extra keys, and numeric result codes for device, playback and network operations. Values are
 * grouped by use and are not unique across groups; for example 1, 200 and 800 each appear under
 * more than one name. A code is therefore only meaningful together with the path that carried it.
 */
package com.xc.hdscreen.base;

public final class Constant {

    /**
     * Stream selectors run in numeric order main (0), sub (1), third (2).
     */
    public static final int SUBSTREAM = 1;
    public static final int MAINSTREAM = 0;
    public static final int THRSTREAM = 2;
    /**
     * The device-kind series below uses 0, 2 and 3, while VRDEVICETYPE is 1, so the two VR
     * constants are not interchangeable.
     */
    public static final int VRDEVICETYPE = 1;//vr设备类型
    public static final int NOMALDEVICE = 0; // 普通监控
    public static final int VRDEVICE = 2;//vr相机
    public static final int ELSEDEVICE = 3;//其他两种设备 (单目鱼眼 羽毛球)

    /**
     * At most 4 live players and 16 playback players at once; code that sizes player arrays or
     * grids should use these rather than literals.
     */
    public static final int MAXPLAYER = 4;//预览支持的最大播放数量
    public static final int MAXPREPLAYER = 16;//预览支持的最大回放的播放数量
    public static final int GUESTVR = 4;//是否支持查看VR镜像
    public static final int PRIVATEMODE = 2;//是否支持私有协议
    /**
     * Action strings compared as exact text, so sender and receiver must use the same constant.
     */
    public static final String broadcastAction = "pellarel.action.PreviewActivity";
    public static final String trywifiConnectAction = "pellarel.action.trywifiConnectAction";

    public static final String ACTION_CALENDAR = "select_time";

    /**
     * Keys for stored values or passed data; renaming one leaves data saved under the old key
     * unreachable.
     */
    public static final String CONN_TYPE = "conn_type";
    public static final String SAVEUSERINFO = "userInfo";

    public static final String ISLOGIN = "islogin";
    public static final String LAST_START_TIME = "last_start_time";

    public static final String GROUP_MODIFY = "group_modify";
    public static final String GROUP_DELETE = "group_delete";
    public static final String EXIT_LOGIN_STATUS = "exit_login_status";

    public static final String EVENT_REFRESH_LANGUAGE = "event_refresh_language";

    public static final String ORIENTATION_PORTRAIT = "orientation_portrait";
    public static final String ORIENTATION_LANDSCAPE = "orientation_landscape";


    /**
     * Results of device binding and management operations, numbered from 1002 to 1013.
     */
    public static final int EQUP_HAS_BIND = 1007;
    public static final int EQUP_SUCCED = 1008;

    public static final int NO_THIS_EQUP = 1006;
    public static final int EQUPS = 1005;
    public static final int THREE_TIMES_FAILES = 1003;
    public static final int CONNECT_ERROR = 1010;
    public static final int DEVICE_DELETEED = 1012;
    public static final int REQUEST_FAILED = 1002;//未知操作返回
    public static final int UNBIND_SUCCED = 1011;
    public static final int RESETNAME_SUCCED = 1013;

    /**
     * Same value as SESSIONOUT below, so either name matches an 800 session-timeout code.
     */
    public static final int SESSIONTIMEOUT = 800;

    public static final int CONNECTION_OUT_TIME = 7515;
    public static final int SERVER_ERROR = 7514;
    public static final int LOAD_MORE = 1014;
    /**
     * Equal to actionSuccess; both are 200.
     */
    public static final int RESPONSE_RIGHT = 200;//实现框架结果类型
    /**
     * 播放模式: RTSP 流模式 rtsp模式播放结果
     */
    public static final int RTSP_DATA_MODE = 1;
    /**
     * 播放模式: p2p模式播放结果
     */
    public static final int P2P_DATA_MODE = 2;
    /**
     * 播放模式: 混合模式p2p + rtsp
     */
    public static final int PRIVATE_DATA_MODE = 3;


    public static final int PLAYNEXTVIDEO = 1414;//连续播放下一个

    public static final int CHANGESTREAMSUCC = 1922;//切换播放码流成功
    public static final int CHANGESTREAMFAILED = 1924;//切换播放码流失败
    // -----------------------------------------
    public static final int NORECORDINFO = 2760; //取得录像信息失败、
    public static final int GETRECODINFOERROR = 2761; //取得录像信息失败、
    public static final int PLAYRECORDSTREAM = 2762; //播放录像流错误
    public static final int GETRECORDTIME = 2759; //取得录像时间信息失败、
    public static final int CUTSUCCESS = 7524; //截屏成功
    public static final int CUTFAILED = 7525; //截屏失败
    public static final int DB_ERRO = 7519; //数据库错误
    public static final int GETCURRTIME = 4615;
    public static final int GETRECORDOVER = 7825;
    public static final int PLAYNEXTRECORD = 7824;
    public static final int DECODESUCC = 7650;
    public static final int CONNFILURE = 7651;
    public static final int POSTFRAMESIZE = 7826;
    public static final int THUMBSUCCESS = 7526;

    /**
     * The only mutable field in this class: a static int, starting at -1, shared by the whole
     * process.
     */
    public static int notificationSize = -1;

    public static final int NOTSUPPORT = 4616;
    /**
     * 网络请求：结果码
     */
    public static final int actionNoLoginError = 301;
    /**
     * Network request outcome codes. Within this group each value is distinct, with 200 for
     * success.
     */
    public static final int actionResponseFailure = 401;
    public static final int actionResponseError = 601;
    public static final int actionExceptionError = 501;
    public static final int actionEmptyError = 701;
    public static final int actionSuccess = 200;
    public static final int actionFailed = 404;
    public static final int actionLocalCache = 801;
    //设备wifi连接失败
    public static final int actionDeviceWiFiConnFaild = 901;

    /**
     * Keys for response payloads and the request type; the producer and the consumer of a result
     * must use the same key.
     */
    public static final String actionResponseDataKey = "responseDatakey";
    public static final String actionResponseDataKey2 = "responseDatakey2";
    public static final String actionResponseDataKey3 = "responseDatakey3";
    public static final String actionTypeKey = "requestType";

    //wifi连接失败
    public static final int wifiConnectFaild = 210;
    //未发现连接设备
    public static final int wifiNoDeviceWiFi = 211;
    //wifi网络连接失败,正在使用移动网络
    public static final int wifiMobile = 212;
    //wifi连接失败后选择启用
    public static final int wifiEnable = 213;
    //没有发现wifi网络
    public static final int wifiEnableFalseERROR = 209;
    //响应实体为空
    public static final int responseEmpty = 214;
    //请尝试一次或再次尝试
    public static final int againRequest = 215;
    //没有发现网路请求的cookie
    public static final int http_no_cookie = 216;


    /**
     * 缓存天数为1天
     */
    public static final int CACHE_DAYS = 1;


    /**
     * 会话超时
     */
    public static final int SESSIONOUT = 800;


    /**
     * Another action name in the same dotted form as broadcastAction.
     */
    public static final String CHANGED_DEVICE_ACCOUNT_INFO_DIALOG = "pellarel.action.CHANGED_DEVICE_ACCOUNT_INFO_DIALOG";

}
