/*
 * Holds app-wide constants: integer result and message codes, the preference file name and keys,
 * storage subpaths, stream and data-mode selectors, pan-tilt control command codes and HTTP status
 * values. It also holds a few mutable statics that other code can change at runtime: the server
 * domains, the screen width and the application instance.
 */
package com.xc.hdscreen.context;

/**
 * 系统常量
 */
public class SystemConstants {
	public static final String APKPATH = "/p2p/apk/";

	public static final String appTag = "FREEIP";

	/**
	 * Integer result codes, kept distinct from one another within this block so receivers can tell
	 * them apart.
	 */
	public static final int CONNECTION_OUT_TIME = 1001;

	public static final int REQUEST_FAILED = 1002;

	public static final int THREE_TIMES_FAILES = 1003;

	public static final int EQUPS = 1005;

	public static final int NO_THIS_EQUP = 1006;

	public static final int EQUP_HAS_BIND = 1007;

	public static final int EQUP_SUCCED = 1008;

	public static final int DB_ERRO = 1009;

	public static final int CONNECT_ERROR = 1010;

	public static final int DEVICE_DELETEED = 1012;

	public static final int UNBIND_SUCCED = 1011;

	public static final int RESETNAME_SUCCED = 1013;

	public static final int LOAD_MORE = 1014;
	// 截图成功
	public static final int CUTSUCCESS = 1015;
	// 截图失败
	public static final int CUTFAILED = 1016;
	// 连接设备成功
	public static final int CONNDEVICESUCC = 1413;
	// 解码成功
	public static final int DECODESUCCESS = 1550;
	// 视频连接失败
	public static final int CONNVIDEOFAILED = 1551;

	public static final int EMAILBIND = 1023;
	// 帐号不存在
	public static final int NOTHEUSER = 1021;
	// 原始密码错误
	public static final int ORGINERRRO = 1022;

	public static final int CHANGESTREAMSUCC = 1922;

	public static final int CHANGESTREAMFAILED = 1924;
	// 缓冲开始
	public static final int BUFFERINGSTART = 1127;
	// 缓冲结束
	public static final int BUFFERINGEND = 1128;

	// / 给本地配置文件设置Key/////////////////
	public static final String SHAREDPREFENCE = "hdscreen";

	/**
	 * Key in the "hdscreen" preference file.
	 */
	public static final String USERNAME = "userName";

	// 保存服务器的地址
	public static final String IPKEY = "ip";

	public static final String BASEURL = "";

	// session 失效返回代码
	public static final String SESSIONTIMEOUT = "800";

	// 主控连接
	public static final int MAINSTREAM = 1;
	// 副控连接
	public static final int SUBSTREAM = 2;

	/**
	 * Third stream selector, after MAINSTREAM 1 and SUBSTREAM 2.
	 */
	public static final int THIRSTREAM = 3;
	// 报警归档截图路径
	public static final String FILEPATH = "/p2p/image/";
	// 手动截图归档路径
	public static final String VIDEOPATH = "/p2p/video/";
	// 视频录像存储路径
	public static final String VIDEOSTREAM = "/p2p/h264/";
	// 缩略图片路径
	public static final String THUMBMILES = "/p2p/thumbils/";

	/**
	 * Not final, so it can be replaced at runtime. Its value at startup is what SysApplication
	 * saves as the IP preference.
	 */
	public static String webdomain = "http://www.vendor.example";

	public static String subwebdomain = "http://mainweb.vendor.example";

	public static String p2pdomain = "heart.vendor.example";

	public static String subp2pdomain = "mainheart.vendor.example";

	/**
	 * Data-mode selectors: RTSP 1, P2P 2, private 3.
	 */
	public static final int RTSP_DATA_MODE = 1;

	public static final int PRIVATE_DATA_MODE = 3;

	public static final int P2P_DATA_MODE = 2;
	// 实时流标志
	public static final int REALSTREAMTYPE = 0;
	// 录像流标志
	public static final int RECODESTREAMTYPE = 1;

	public static final int PRIVATEMAINSTREAM = 0;

	public static final int PRIVATESUBSTREAM = 0;

	/**
	 * HTTP status values for success and server error.
	 */
	public static final int RESPONSE_RIGHT = 200;

	public static final int SERVER_ERROR = 500;

	/**
	 * Set in SysApplication.onCreate; null before that runs.
	 */
	public static SysApplication application = null;
	// 屏幕的宽度
	public static int Width = 0;

	/**
	 * A compile-time false, so any branch on it is fixed when compiled.
	 */
	public static final boolean ifTailand = false;

	// 会话超时
	public static final int SESSIONOUT = 800;

	// 码流数据
	public static final int STREAMDATA = 650;

	// 截图成功
	public static final int THUMBSUCCESS = 1932;
	// 截图失败
	public static final int THUMBFAILED = 1934;

	// 云台控制开始
	public static final int PTZCONTROLTYPE_UP_START = 1;
	// 云台控制停止
	public static final int PTZCONTROLTYPE_UP_STOP = 2;
	// 云台控制开始
	public static final int PTZCONTROLTYPE_DOWN_START = 3;
	// 云台控制停止
	public static final int PTZCONTROLTYPE_DOWN_STOP = 4;
	// 云台控制开始
	public static final int PTZCONTROLTYPE_LEFT_START = 5;
	// 云台控制停止
	public static final int PTZCONTROLTYPE_LEFT_STOP = 6;
	// 云台控制开始
	public static final int PTZCONTROLTYPE_RIGHT_START = 7;
	// 云台控制停止
	public static final int PTZCONTROLTYPE_RIGHT_STOP = 8;
	// 云台控制开始
	public static final int PTZCONTROLTYPE_UPLEFT_START = 9;
	// 云台控制停止
	public static final int PTZCONTROLTYPE_UPLEFT_STOP = 10;
	// 云台控制开始
	public static final int PTZCONTROLTYPE_UPRIGHT_START = 11;
	// 云台控制停止
	public static final int PTZCONTROLTYPE_UPRIGHT_STOP = 12;
	// 云台控制开始
	public static final int PTZCONTROLTYPE_DOWNLEFT_START = 13;
	// 云台控制停止
	public static final int PTZCONTROLTYPE_DOWNLEFT_STOP = 14;
	// 云台控制开始
	public static final int PTZCONTROLTYPE_DOWNRIGHT_START = 15;
	// 云台控制停止
	public static final int PTZCONTROLTYPE_DOWNRIGHT_STOP = 16;
	// 云台控制开始
	public static final int PTZCONTROLTYPE_ZOOMWIDE_START = 17;
	// 云台控制停止
	public static final int PTZCONTROLTYPE_ZOOMWIDE_STOP = 18;
	// 云台控制开始
	public static final int PTZCONTROLTYPE_ZOOMTELE_START = 19;
	// 云台控制停止
	public static final int PTZCONTROLTYPE_ZOOMTELE_STOP = 20;
	// 云台控制开始
	public static final int PTZCONTROLTYPE_FOCUSNEAR_START = 21;
	// 云台控制停止
	public static final int PTZCONTROLTYPE_FOCUSNEAR_STOP = 22;
	// 云台控制开始
	public static final int PTZCONTROLTYPE_FOCUSFAR_START = 23;
	// 云台控制停止
	public static final int PTZCONTROLTYPE_FOCUSFAR_STOP = 24;

	/**
	 * Each direction or lens action has a start and stop pair: start is odd and stop is the next
	 * even number, for example LEFT 5 and 6. 0 marks no valid command.
	 */
	public static final int PTZCONTROLTYPE_INVALID = 0;

	// 获取回放录像时间
	public static final int GETRECORDTIME = 2759;

	public static final int NORECORDINFO = 2760;

	public static final int GETRECODINFOERROR = 2761;
	// 播放回放录像
	public static final int PLAYRECORDSTREAM = 2762;

	/**
	 * Code used to move on to the next recording.
	 */
	public static final int PLAYNEXTRECORD = 7824;
}
