/*
 * Stand-in for the app's server, account side: users with hashed passwords, SMS codes (written
 * to the log instead of sent), login tokens, real-name data, uploaded pictures and account
 * applications per exchange. All of it lives in the shared state map that Backend keeps.
 */
package standin;

import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import standin.Backend.Fail;
import standin.Backend.Params;

final class Accounts {

	private final Map<String, Map<String, String>> users;
	private final Map<String, String> codes;
	private final Map<String, String> tokens;
	private final Map<String, byte[]> uploads;
	private final List<Map<String, Object>> apps;
	private final AtomicInteger seq;
	private final Market market;
	private final SecureRandom random = new SecureRandom();

	@SuppressWarnings("unchecked")
	Accounts(Map<String, Object> state, Market market) {
		this.users = (Map<String, Map<String, String>>) state.get("users");
		this.codes = (Map<String, String>) state.get("codes");
		this.tokens = (Map<String, String>) state.get("tokens");
		this.uploads = (Map<String, byte[]>) state.get("uploads");
		this.apps = (List<Map<String, Object>>) state.get("apps");
		this.seq = (AtomicInteger) state.get("seq");
		this.market = market;
	}

	private static Fail refused(String msg) {
		return new Fail(901, msg, false);
	}

	Object route(String path, Params p) {
		switch (path) {
		case "/api/user/login":
			return login(p.req("mobile"), p.req("login_pwd"));
		case "/api/user/registercode":
			return sendCode(p.req("mobile"), false);
		case "/api/user/findpwdcode":
			return sendCode(p.req("mobile"), true);
		case "/api/user/register":
			return register(p.req("mobile"), p.req("login_pwd"), p.get("sms_code"));
		case "/api/user/find_pwd":
			return findPassword(p.req("mobile"), p.get("check_code"), p.req("user_pwd"));
		case "/api/user/modify_pwd":
			return modifyPassword(mobile(p), p.req("old_pwd"), p.req("new_pwd"));
		case "/api/user/get_user_info":
			String mobile = mobile(p);
			Map<String, String> user = users.get(mobile);
			return Market.obj("userName", user.get("name"), "idcard", user.get("idcard"), "mobile", mobile);
		case "/api/user/mobile_exists":
			return users.containsKey(p.req("mobile"));
		case "/api/user/user_auth":
			return auth(users.get(mobile(p)), p.req("real_name"), p.req("idcard_no"));
		case "/api/ybk/uploadIMG":
			return upload(mobile(p), p);
		case "/api/ybk/register":
			return apply(mobile(p), p);
		case "/api/ybk/apply_account_list":
			return Market.obj("items", applications(mobile(p)));
		default:
			throw new Fail(404, "没有这个接口", null);
		}
	}

	/** The phone the token was given to; 405 when the token is missing or unknown. */
	private String mobile(Params p) {
		String token = p.get("token");
		String mobile = token == null ? null : tokens.get(token);
		if (mobile == null || !users.containsKey(mobile)) {
			throw new Fail(405, "登录已失效，请重新登录", null);
		}
		return mobile;
	}

	private String login(String mobile, String password) {
		Map<String, String> user = users.get(mobile);
		if (user == null || !user.get("pwd").equals(Backend.hash(mobile, password))) {
			throw new Fail(901, "手机号或密码错误", null);
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, mobile);
		return token;
	}

	private boolean sendCode(String mobile, boolean mustExist) {
		if (!mobile.matches("1\\d{10}")) {
			throw refused("手机号码格式不正确");
		}
		if (mustExist && !users.containsKey(mobile)) {
			throw refused("该手机号未注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile, code);
		Backend.log("SMS to " + mobile + ": code " + code);
		return true;
	}

	private void checkCode(String mobile, String code) {
		if (code == null || code.trim().isEmpty()) {
			throw refused("请输入验证码");
		}
		if (!code.trim().equals(codes.get(mobile))) {
			throw refused("验证码错误");
		}
	}

	private boolean register(String mobile, String password, String code) {
		if (users.containsKey(mobile)) {
			throw refused("该手机号已注册");
		}
		checkCode(mobile, code);
		if (users.putIfAbsent(mobile, Backend.user(mobile, password, null, null)) != null) {
			throw refused("该手机号已注册");
		}
		codes.remove(mobile);
		return true;
	}

	private boolean findPassword(String mobile, String code, String password) {
		Map<String, String> user = users.get(mobile);
		if (user == null) {
			throw refused("该手机号未注册");
		}
		checkCode(mobile, code);
		user.put("pwd", Backend.hash(mobile, password));
		codes.remove(mobile);
		return true;
	}

	private boolean modifyPassword(String mobile, String oldPassword, String newPassword) {
		Map<String, String> user = users.get(mobile);
		if (!user.get("pwd").equals(Backend.hash(mobile, oldPassword))) {
			throw refused("原密码错误");
		}
		user.put("pwd", Backend.hash(mobile, newPassword));
		return true;
	}

	private boolean auth(Map<String, String> user, String name, String idcard) {
		if (user.containsKey("name")) {
			throw refused("您已通过实名认证");
		}
		if (!idcard.matches("\\d{17}[\\dXx]")) {
			throw refused("身份证号码格式不正确");
		}
		user.put("idcard", idcard);
		user.put("name", name);
		return true;
	}

	private String upload(String mobile, Params p) {
		byte[] file = p.files.get("file");
		if (file == null) {
			throw new Fail(601, "缺少参数：file", null);
		}
		if (file.length == 0) {
			throw new Fail(901, "图片为空", null);
		}
		String ext = p.get("file").replaceAll("^.*?(\\.[A-Za-z0-9]{1,5})?$", "$1").toLowerCase();
		String name = String.format("img%04d%s", seq.incrementAndGet(), ext.isEmpty() ? ".jpg" : ext);
		uploads.put(name, file);
		Backend.log("stored picture " + name + " (" + file.length + " bytes) for " + mobile);
		return name;
	}

	private boolean apply(String mobile, Params p) {
		Map<String, String> user = users.get(mobile);
		Market.Bank bank = market.bank(p.req("bank_code"));
		String bankNum = p.req("bank_num");
		String[] pictures = { p.req("card_positive"), p.req("card_opposite"), p.req("bank_picture") };
		String ids = p.req("exchange_id");
		if (!user.containsKey("name")) {
			throw refused("请先完成实名认证");
		}
		if (bank == null) {
			throw refused("不支持该银行");
		}
		for (String picture : pictures) {
			if (!uploads.containsKey(picture)) {
				throw refused("图片不存在，请重新上传");
			}
		}
		Set<Market.Exchange> chosen = new LinkedHashSet<Market.Exchange>();
		for (String id : ids.split(",")) {
			Market.Exchange e = id.trim().matches("\\d+") ? market.exchange(Integer.parseInt(id.trim())) : null;
			if (e == null) {
				throw refused("交易所不存在：" + id);
			}
			if (!Market.supports(e, bank.bankNo)) {
				throw refused(e.name + "不支持" + bank.bankName);
			}
			chosen.add(e);
		}
		long now = Instant.now().toEpochMilli();
		for (Market.Exchange e : chosen) {
			apps.add(Market.obj("mobile", mobile, "exchangeShortNo", e.shortName, "status", 1, "exchangeName", e.name,
					"createDate", now, "bankName", bank.bankName, "bankNum", bankNum));
		}
		return true;
	}

	private List<Object> applications(String mobile) {
		List<Object> out = new ArrayList<Object>();
		synchronized (apps) {
			for (Map<String, Object> a : apps) {
				if (mobile.equals(a.get("mobile"))) {
					out.add(0, Market.obj("exchangeShortNo", a.get("exchangeShortNo"), "status", a.get("status"),
							"exchangeName", a.get("exchangeName"), "createDate", a.get("createDate"),
							"bankName", a.get("bankName"), "bankNum", a.get("bankNum")));
				}
			}
		}
		return out;
	}
}
