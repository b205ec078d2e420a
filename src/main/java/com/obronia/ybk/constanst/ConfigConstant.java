/*
 * Holds only static constants that the rest of the app shares: server result codes, timeouts,
 * decimal-place counts, password length limits, field and message keys for market data, numeric
 * type and message codes, K-line period strings, keys for stored settings, request parameter names
 * and endpoint URLs. Most endpoints are built by appending a path to API_BASE. All of these fields
 * except btccny are static final with constant initializers, so Java inlines them into every class
 * that reads them. A change to one only takes effect once those classes are rebuilt. btccny is not
 * final, so it is the one field here whose value can change at run time and be seen by all
 * readers.
 */
package com.obronia.ybk.constanst;

public class ConfigConstant {

	public static final int APP_CRASH_DOWN = 1;// 是否开启崩溃下载
	public static final String APP_EXIT = "app_exit";
	// api base
	public static final String API_BASE = "https://api.example/";

	/**
	 * Result codes: 200 marks success and the others each name one failure kind. All five numbers
	 * differ, so a switch on a code can tell every case apart.
	 */
	public static final int CODE_OK = 200;// 成功

	public static final int CODE_NORMAL_ERROR = 901;// 普通错误

	public static final int CODE_PASS = 405;// api验证失败

	public static final int CODE_SERVER_ERROR = 701;

	public static final int CODE_PARAM_ERROR = 601;
	// 为0
	public static final int volumeDotZero = 0;
	// 保留2位
	public static final int volumeDotLength = 2;
	// 保留4位
	public static final int amountDotLength = 4;

	/**
	 * Prices keep 2 decimal places and amounts keep 4. These are the same counts as
	 * volumeDotLength and amountDotLength, but each pair is two separate constants, so changing
	 * one leaves its twin as it was.
	 */
	public static final int FLOAT_PRICE_POINT_LEN = 2;

	public static final int FLOAT_AMOUNT_POINT_LEN = 4;

	public static final int AUTH_CODE_TIMEOUT = 60;

	/**
	 * Given in seconds rather than milliseconds: 86400 = 24 * 60 * 60, one day. Using it where one
	 * of the millisecond timeouts below is expected would be off by a factor of 1000.
	 */
	public static final int APP_UPGRADE_TIMEOUT = 86400;// 一天检测更新一次

	public static final int EXIT_WAIT_TIMEOUT = 3000;

	public static final int START_WAIT_TIMEOUT = 1500;

	/**
	 * The timeouts below whose comments give a unit are in milliseconds. For example, 15000 is 15
	 * seconds and ONE_SECOND_TIMEOUT's 1000 is 1 second.
	 */
	public static final int NET_WAIT_TIMEOUT = 15000;// 数据更新超时 15秒

	public static final int ONE_SECOND_TIMEOUT = 1000;// 1秒

	public static final int SIXTY_SECOND_TIMEOUT = 60000;// 60秒

	public static final int GET_ORDER_COUNT_TIMEOUT = 10000;

	/**
	 * 60 * 1000 = 60000, the same value as SIXTY_SECOND_TIMEOUT, but kept as a separate constant
	 * so the two can differ.
	 */
	public static final int POLLTIME = 60 * 1000;// 轮询间隔

	/**
	 * 5 * 60 * 1000 = 300000 milliseconds, which is five minutes.
	 */
	public static final int WAVELOCK_TIMEOUT = 5 * 60 * 1000;

	/**
	 * This value, NET_CON_WAIT_TIMEOUT and NET_SESSION_WAIT_TIMEOUT are each 8 * 1000 = 8000, kept
	 * apart so that each wait can be tuned on its own.
	 */
	public static final int NET_WAIT_TIMEOUT_FUTURE = 8 * 1000;// 界面等待 8秒

	public static final int NET_CON_WAIT_TIMEOUT = 8 * 1000;// 网络监测 8秒

	public static final int WEB_PROGRASS_TIMEOUT = 200;

	/**
	 * Equal to SIXTY_SECOND_TIMEOUT. TWO_MINUTE_TIMEOUT below is twice this, 120000.
	 */
	public static final int NET_DATA_WAIT_TIMEOUT = 60000;

	public static final int TWO_MINUTE_TIMEOUT = 120000;

	public static final int NET_SESSION_WAIT_TIMEOUT = 8 * 1000;// session报错后等待时间

	/**
	 * Upload result flags: 0 for success and 1 for error.
	 */
	public static final int IMAGE_UPLOAD_SUCCESS = 0;

	public static final int IMAGE_UPLOAD_ERROR = 1;

	/**
	 * 密码强度
	 */
	public static final int PASSWORD_SCORE_BASE = 3;
	/**
	 * Ascending length thresholds of 8, 10 and 20 characters, with MID lying between MIN and MAX.
	 */
	public static final int PASSWORD_SIZE_MIN = 8;
	public static final int PASSWORD_SIZE_MID = 10;
	public static final int PASSWORD_SIZE_MAX = 20;

	/**
	 * 消息类型
	 */
	public static final String msgType = "msgType";
	/**
	 * Each value in this group spells its constant's name, but it is the string that other code
	 * compares. Renaming a constant leaves its string as it was, and editing a string changes the
	 * key.
	 */
	public static final String reqMsgSubscribe = "reqMsgSubscribe";// 单项订阅
	public static final String reqMsgUnsubscribe = "reqMsgUnsubscribe";// 取消单项订阅

	public static final String pushLong = "pushLong";
	public static final String pushShort = "pushShort";
	public static final String pushType = "pushType";
	/**
	 * 变量定义
	 */
	public static final String uniqueId = "_id";
	public static final String symbolId = "symbolId";
	public static final String keyId = "keyId";
	public static final String idPrev = "idPrev";
	public static final String idCur = "idCur";
	public static final String retCode = "retCode";
	public static final String retMsg = "retMsg";
	public static final String tradeId = "tradeId";
	public static final String direction = "direction";
	public static final String level = "level";
	public static final String period = "period";
	public static final String timeStart = "timeStart";
	public static final String timeEnd = "timeEnd";
	public static final String timeMin = "timeMin";
	public static final String timeMax = "timeMax";
	public static final String timeServer = "timeServer";
	public static final String priceOpen = "priceOpen";
	public static final String priceHigh = "priceHigh";
	public static final String priceLow = "priceLow";
	public static final String priceLast = "priceLast";
	public static final String priceAverage = "priceAverage";
	public static final String totalVolume = "totalVolume";
	public static final String totalAmount = "totalAmount";
	public static final String marketStatic = "marketStatic";
	public static final String marketOverview = "marketOverview";
	public static final String marketDetail = "marketDetail";
	/**
	 * Six numbered detail keys, marketDetail0 to marketDetail5, sit beside the unnumbered
	 * marketDetail key.
	 */
	public static final String marketDetail0 = "marketDetail0";
	public static final String marketDetail1 = "marketDetail1";
	public static final String marketDetail2 = "marketDetail2";
	public static final String marketDetail3 = "marketDetail3";
	public static final String marketDetail4 = "marketDetail4";
	public static final String marketDetail5 = "marketDetail5";
	public static final String marketDepth = "marketDepth";
	public static final String marketDepthTop = "marketDepthTop";
	public static final String marketDepthTopShort = "marketDepthTopShort";
	public static final String lastKLine = "lastKLine";
	public static final String lastTimeLine = "lastTimeLine";
	public static final String trades = "trades";
	public static final String priceAsk = "priceAsk";
	public static final String priceBid = "priceBid";
	public static final String asks = "asks";
	public static final String bids = "bids";
	public static final String topAsks = "topAsks";
	public static final String topBids = "topBids";
	public static final String volume = "volume";
	public static final String price = "price";
	public static final String cryptoId = "cryptoId";
	public static final String currencyId = "currencyId";
	public static final String cryptoName = "cryptoName";
	public static final String currencyName = "currencyName";
	public static final String cryptoNameZh = "cryptoNameZh";
	public static final String oneMinuteStart = "oneMinuteStart";
	public static final String priceNew = "priceNew";
	public static final String from = "from";
	public static final String to = "to";
	public static final String payload = "payload";
	public static final String version = "version";
	public static final String versionOld = "versionOld";
	public static final String isTemp = "isTemp";
	public static final String row = "row";
	public static final String unit = "unit";
	public static final String exchangeId = "exchangeId";
	public static final String exchangeName = "exchangeName";
	public static final String innerDisc = "innerDisc";
	public static final String outerDisc = "outerDisc";

	public static final String suply = "suply";

	/**
	 * 名称
	 */
	public static final String symbolName = "symbolName";
	public static final String askName = "askName";
	public static final String bidName = "bidName";
	public static final String symbolList = "symbolList";
	public static final String symbolIdList = "symbolIdList";
	public static final String time = "time";
	public static final String amount = "amount";
	public static final String accuAmount = "accuAmount";
	public static final String commissionRatio = "commissionRatio";
	public static final String amountRatio = "amountRatio";
	public static final String poor = "poor";

	public static final String volumeRatio = "volumeRatio";
	public static final String turnVolume = "turnVolume";
	public static final String count = "count";

	/**
	 * 类型定义
	 */
	public static final int marketDetailCode = 101;
	public static final int lastKLineCode = 107;
	public static final int lastTimeLineCode = 108;
	public static final int marketOverviewCode = 109;
	public static final int marketDepthTopShortCode = 1032;

	// 资金流量
	public static final String updownVolume = "updownVolume";
	public static final String updownRatio = "updownRatio";
	public static final String turnoverRate = "turnoverRate";

	public static final String introduction = "introduction";

	public static final String amp = "amp";

	/**
	 * reqKLineCode, with 202, is the only numeric code among the req* request names.
	 */
	public static final int reqKLineCode = 202;
	public static final String reqKLine = "reqKLine";
	public static final String reqMarketDetail = "reqMarketDetail";
	public static final String reqMarketDepth = "reqMarketDepth";
	public static final String reqMarketDepthTop = "reqMarketDepthTop";
	public static final String reqTradeDetailTop = "reqTradeDetailTop";
	public static final String reqSymbolList = "reqSymbolList";
	public static final String reqSymbolDetail = "reqSymbolDetail";
	public static final String reqTimeLine = "reqTimeLine";

	/**
	 * 日期定义
	 */
	public static final String date = "date";

	// 指数
	public static final String index = "index";
	public static final String requestIndex = "requestIndex";

	/**
	 * Insert, update and delete keys for each side, ask and bid, followed by one list key per kind
	 * of change and the per-side id, price, amount and total keys.
	 */
	public static final String askUpdate = "askUpdate";
	public static final String bidUpdate = "bidUpdate";
	public static final String askInsert = "askInsert";
	public static final String askDelete = "askDelete";
	public static final String bidInsert = "bidInsert";
	public static final String bidDelete = "bidDelete";
	public static final String updateList = "updateList";
	public static final String insertList = "insertList";
	public static final String deleteList = "deleteList";
	public static final String bidId = "bidId";
	public static final String bidPrice = "bidPrice";
	public static final String bidAmount = "bidAmount";
	public static final String bidTotal = "bidTotal";
	public static final String askId = "askId";
	public static final String askPrice = "askPrice";
	public static final String askAmount = "askAmount";
	public static final String askTotal = "askTotal";

	public static final String percent = "percent";
	public static final String money = "money";
	public static final String total = "total";

	/*
	 * K线时间
	 */
	public static final String kline1Min = "1min";

	/**
	 * Period strings run from 1min up to 1year. klineTimeline's value "tl" is the one entry that
	 * is not a period length.
	 */
	public static final String kline5Min = "5min";

	public static final String kline15Min = "15min";

	public static final String kline30Min = "30min";

	public static final String kline60Min = "60min";

	public static final String kline1Day = "1day";

	public static final String kline1Week = "1week";

	public static final String kline1Mon = "1mon";

	public static final String kline1Year = "1year";

	public static final String klineTimeline = "tl";

	// 指标
	public static final String target_MA = "MA";
	public static final String target_BOLL = "BOLL";
	public static final String target_CLOSE = "CLOSE";

	public static final int MA_N = 20;

	// 1. app version
	public static final String APP_VERSION_NAME = "v1.0.0";
	/**
	 * The int code and the text name "v1.0.0" are kept by hand. Neither is derived from the other,
	 * so they only agree if both are edited together.
	 */
	public static final int APP_VERSION_CODE = 101;
	// 2. sharedPreferences name
	public static final String CONFIG_PERIOD = "config_period";
	/**
	 * Keys for saved settings, as the comment above says. Changing one of these strings leaves any
	 * value already saved under the old string unreachable through the constant.
	 */
	public static final String CONFIG_HANGQING_REFRESH = "config_hangqing_refresh";
	public static final String CONFIG_USERNAME = "config_username";
	public static final String CONFIG_PASS_APP_CHECK = "config_pass_app_check";
	public static final String CONFIG_SYMBOLID = "config_symbolid";
	public static final String CONFIG_APP_CRASH = "config_app_crash";

	/**
	 * 其它信息
	 */
	public static final String USER_AGENT = "M:huobiapp:phone:android";
	public static final String HUOBI_SERVICE_CALL = "tel:4000000000";
	public static final String HOME_PRICE_CODES = "";
	// 获取首页公告
	public static final String HOME_NOTICE_CODES = API_BASE
			+ "article/list";
	/**
	 * Written as a full literal instead of being built on API_BASE, so changing API_BASE does not
	 * move this address.
	 */
	public static final String NOTICE_URL = "https://api.example/ybk/article/m_list.html";

	/**
	 * Paths are appended without a leading slash, so API_BASE must keep its trailing slash.
	 * WIKI_URL and NEWPLAY_URL share one page and differ only in categoryId, 5 versus 1.
	 */
	public static final String WIKI_URL = API_BASE + "ybk/article/m_list.html?categoryId=5";


	public static final String NEWPLAY_URL = API_BASE + "ybk/article/m_list.html?categoryId=1";

	// 文章详情页
	public static final String M_DETAIL_CODES = API_BASE + "ybk/article/m_detail.html";
	// 获取综合指数
	public static final String MARKET_CODES = API_BASE + "api/ybk/query_composite_index";
	// 获取商品K线数据
	public static final String MARKET_KLINE_CODES = API_BASE + "api/ybk/query_kline";

	// 获取商品分时数据
	public static final String MARKET_TIMELINE_CODES = API_BASE + "api/ybk/query_timeline";

	// 获取藏品排行
	public static final String MARKET_INFO_CODES = API_BASE + "api/ybk/query_collection_ranking";
	// 获取交易所列表
	public static final String TRADE_LIST_CODES = API_BASE
			+ "api/ybk/query_exchange_list";
	// 获取藏品信息列表
	public static final String MARKET_COLLECTIONS = API_BASE
			+ "api/ybk/get_collection_infos";
	// 获取藏品信息
	public static final String MARKET_COLLECTION = API_BASE
			+ "api/ybk/get_collection_info";

	// 商品搜索接口
	public static final String MARKET_SEARCH_CODES = API_BASE
			+ "api/ybk/searchGoods";

	// 获取文章列表
	public static final String ARTICLE_CODES = API_BASE
			+ "api/ybk/query_article_list";
	// 获取appversion
	public static final String YBK_UPDATE_CODES = API_BASE + "api/app/ybk_version";

	// 注册
	public static final String YBK_REGISTER_CODES = API_BASE
			+ "api/ybk/register";


	// 获取icon
	public static final String YBK_LOGO_CODES = API_BASE
			+ "static/img/exchange/";

	// 获取当前登录用户应用的编号列表
	public static final String MY_ACCOUNT_URL = API_BASE
			+ "api/ybk/apply_account_list";
	// 获取协议列表
	public static final String YBK_PROTOCOL_CODES = API_BASE
			+ "protocol/ybk";

	// 通过银行信息筛选交易所
	public static final String EXCHANGE_BY_BANK_CODES = API_BASE
			+ "api/ybk/query_exchange_by_bankno";

	// 获取银行信息列表
	public static final String BANK_LIST_CODES = API_BASE
			+ "api/ybk/query_bank_list";

	// 保存图片
	public static final String PHOTO_SAVE_URL = API_BASE
			+ "api/ybk/uploadIMG";

	/*
	 * api请求参数
	 */
	public static final String FIELD_PHOTO = "file";
	/**
	 * Holds the same value "file" as FIELD_PHOTO, so either name yields the same parameter.
	 */
	public static final String FIELD_FILE = "file";
	public static final String FIELD_CATEGORYID = "category_id";
	public static final String FIELD_SHORTNAME = "shortName";
	public static final String FIELD_BANK_NO = "bank_no";
	public static final String FIELD_REALNAME = "real_name";
	public static final String FIELD_IDCARD_NO = "idcard_no";
	public static final String FIELD_BANKNUM = "bank_num";// 银行卡号
	public static final String FIELD_CARDPOSITIVE = "card_positive";// 银行卡正面照
	public static final String FIELD_CARDOPPOSITE = "card_opposite";// 银行卡反面照
	public static final String FIELD_BANKCODE = "bank_code";
	public static final String FIELD_DATA = "data";
	public static final String FIELD_CODE = "code";
	public static final String FIELD_CHECKCODE = "check_code";
	public static final String FIELD_SMSCODE = "sms_code";//手机验证码
	public static final String FIELD_AUTHCODE = "authCode";

	public static final String FIELD_USERPWD = "user_pwd";

	public static final String FIELD_OLDPWD = "old_pwd";
	public static final String FIELD_NEWPWD = "new_pwd";

	public static final String FIELD_MOBILE = "mobile";//用户名
	public static final String FIELD_LOGINPWD = "login_pwd";//密码
	/**
	 * FIELD_VERSION through FIELD_USERAGENT carry a "field_" prefix in their values, unlike the
	 * plain snake_case request names above them.
	 */
	public static final String FIELD_VERSION = "field_version";
	public static final String FIELD_TOKEN = "token";//token
	public static final String FIELD_DEVICEID = "field_deviceid";
	public static final String FIELD_LANG = "field_lang";
	public static final String FIELD_USERAGENT = "field_useragent";
	public static final String FIELD_READY_LOGIN = "ready_login";
	public static final String FIELD_WILL_RETURN = "will_return";

	public static final String FIELD_BANKPICTURE = "bank_picture";//银行工作照
	/*
	 * 交易所分类
	 */
	public static final String FIELD_MY_EXCHANGE = "field_my_exchange";
	/**
	 * The name is plural, but the value is the singular "exchange_id".
	 */
	public static final String FIELD_EXCHANGEIDS = "exchange_id";
	public static final String FIELD_EXCHANGE_SHORT_NAME = "exchange_short_name";
	/*
	 * 交易所单选
	 */
	public static final String FIELD_LIST_POSITION = "FIELD_LIST_POSITION";

	/**
	 * From here the values are camelCase, unlike the snake_case request names before the exchange
	 * group.
	 */
	public static final String FIELD_CONDITION = "condition";//条件
	public static final String FIELD_LIMIT = "limit";
	public static final String FIELD_MARKETNAME = "marketName";//交易所
	public static final String FIELD_CANCHANGE = "canChange";
	public static final String FIELD_GOODCONDITION = "goodCondition";
	public static final String FIELD_STATUS = "status";
	/*
	 * 用户信息
	 */
	public static final String USER_INFO_CODES = API_BASE
			+ "api/user/get_user_info";
	/**
	 * User endpoints follow the same pattern, API_BASE plus a path under api/user/.
	 */
	public static final String MOBILE_EXISTS = API_BASE
	+ "api/user/mobile_exists";//是否存在用户

	public static final String USER_LOGIN_CODES = API_BASE
	+ "api/user/login";//登录
	/*
	 * 注册
	 */
	public static final String USER_REGISTER_CODES = API_BASE
	+ "api/user/register";
	//	注册验证码
	public static final String USER_REGISTER_AUTH_CODES = API_BASE
			+ "api/user/registercode";

	/*
	 * 用户校验验证码
	 */
	public static final String USER_AUTH_CODES = API_BASE
	+ "api/user/user_auth";
	/*
	 * 修改密码
	 */
	public static final String USER_MODIFY_CODES = API_BASE
	+ "api/user/modify_pwd";
	/*
	 * 找回密码
	 */
	public static final String USER_FIND_PWD_CODES = API_BASE
	+ "api/user/find_pwd";

	/*
	 * 找回密码验证码
	 */
	public static final String USER_FIND_PWD_AUTH_CODES = API_BASE
	+ "api/user/findpwdcode";

	public static String btccny = "btccny";

	public static final String HUOBI_MARKET_URL_SLOW = "";

	/**
	 * The value "symbolid" is all lower case, so this key does not match symbolId's "symbolId"
	 * even though the names look alike.
	 */
	public static final String SYMBOLID = "symbolid";

	public static final String MARKET_CODE = "market_code";

	public static final String MARKET_NAME = "market_name";

	public static final String MARKET_TITLE = "market_title";

	public static final String USER_PHONE = "user_phone";

	public static final String USER_NAME = "user_name";


	public static final String USER_TOKEN = "user_token";

	public static final String USER_CONFIG_FILENAME = "user_config";

	public static final String USER_CID = "user_cid";

	//保存url参数
	public static final String URL = "url";


	/**
	 * Message codes 801 to 811 are each used exactly once across this block and the timeout block
	 * below. A new code has to take a number outside that set.
	 */
	public static final int MESSAGE_GET_CURRENT_ORDER_COUNT = 808;
	public static final int MESSAGE_CURSOR_LIGHT = 809;
	/**
	 * Network states are numbered 0 to 6 in order, with no gaps.
	 */
	public static final int NETWORK_TYPE_UNKNOWN = 0;
	public static final int NETWORK_TYPE_NO = 1;
	public static final int NETWORK_TYPE_YES = 2;
	public static final int NETWORK_TYPE_WIFI = 3;
	public static final int NETWORK_TYPE_LOW = 4;
	public static final int NETWORK_TYPE_MID = 5;
	public static final int NETWORK_TYPE_HEIGHT = 6;

	public static final int KLINE_SERVER_TIMEOUT = 801;//历史K线服务器时限
	public static final int OVERVIEW_SERVER_TIMEOUT = 802;
	public static final int LASTKLINE_SERVER_TIMEOUT = 803;

	public static final int NET_CONNECT_TIMEOUT = 804;//网络连接时限

	public static final int NET_DATA_CONNECT_TIMEOUT = 805;

	public static final int NET_SESSION_TIMEOUT = 806;

	public static final int DETAIL_SERVER_TIMEOUT = 807;
	public static final int PERSON_INFO_READY = 810;
	public static final int PERSON_INFO_ERROR = 811;

	/**
	 * 88 lies outside the 801 to 811 range used by the other message codes.
	 */
	public static final int LOCAL_LOAD_COMPLETED = 88;

	//	目标价
	public static final String CONFIG_TARGET_TOP = "config_target_top";//stop in profit
	public static final String CONFIG_TARGET_UNDER = "config_target_under";//stop loss
	/**
	 * PARAM_URL repeats URL's value "url", so either name gives the same key.
	 */
	public static final String PARAM_TITLE = "title";
	public static final String PARAM_RETURN = "return";
	public static final String PARAM_ISAUTH = "isauth";
	public static final String PARAM_URL = "url";
	public static final String PARAM_TITLE_BACK = "title_back";


}
