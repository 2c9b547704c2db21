// Stand-in for the platform's backend server (not part of the app): sign-up, sign-in and security
// endpoints (/user/..., /safeCertified/...), the SMS codes, the custody account opening page and the
// promotion page.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.UUID;
import java.util.regex.Pattern;

final class UserApi {
	private static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}");

	static void register(BackendServer s) {
		s.on("/user/sendVerifyCode.action", r -> {
			String phone = phone(r), type = r.s("type");
			State.User owner = r.st.byPhone(phone);
			boolean in = r.body.has("userId");
			if (type.equals("1")) {
				if (in) { State.User u = r.user(); r.need(owner == null || owner == u, "该手机号已被其他账号绑定"); }
				else r.need(owner == null, "该手机号已注册");
			} else if (type.equals("2")) {
				if (in) r.need(phone.equals(r.user().mobilePhone), "手机号码与绑定手机号不一致");
				else r.need(owner != null, "该手机号未注册");
			} else throw Reply.no("验证码类型错误");
			r.st.newCode(phone);
			return Reply.ok(null);
		});
		s.on("/user/registerV2.action", r -> {
			String phone = phone(r), pass = r.s("password"), pCode = r.s("pCode").trim();
			r.need(pass.length() >= 6 && pass.length() <= 20, "密码长度应为6-20位");
			r.need(r.st.byPhone(phone) == null && r.st.byLoginName(phone) == null, "该手机号已注册");
			State.User ref = null;
			for (State.User x : r.st.users.values()) if (!pCode.isEmpty() && (pCode.equals(x.extendCode) || pCode.equals(x.mobilePhone))) ref = x;
			r.need(pCode.isEmpty() || ref != null, "推荐码不存在");
			code(r, phone);
			State.User u = new State.User();
			u.userId = u.extendCode = r.st.id();
			u.loginName = u.mobilePhone = phone;
			u.password = pass;
			u.token = token();
			r.st.users.put(u.userId, u);
			gifts(r.st, u, r.st.seed.getJSONObject("welcome"), "2");
			if (ref != null) {
				u.referrerId = ref.userId;
				gifts(r.st, ref, r.st.seed.getJSONObject("referral"), "3");
			}
			return Reply.okEnc(user(u));
		});
		s.on("/user/login.action", r -> {
			String name = r.s("loginName").trim();
			State.User u = r.st.byLoginName(name);
			if (u == null) u = r.st.byPhone(name);
			r.need(u != null, "账号不存在");
			r.need(u.password.equals(r.s("password")), "密码错误");
			u.token = token();
			return Reply.okEnc(user(u));
		});
		s.on("/user/logout.action", r -> {
			r.user().token = "";
			return Reply.ok(null);
		});
		s.on("/user/updatePassword.action", r -> {
			State.User u = r.user();
			r.need(u.password.equals(r.s("oldPass")), "原登录密码错误");
			u.password = pass(r, "新密码", false, u);
			return Reply.ok(null);
		});
		s.on("/user/resetPasswordOne.action", r -> {
			String phone = phone(r);
			r.need(r.st.byPhone(phone) != null, "该手机号未注册");
			code(r, phone);
			r.st.verified.add("pwd:" + phone);
			return Reply.ok(null);
		});
		s.on("/user/resetPasswordTwo.action", r -> {
			String phone = r.s("mobilePhone").trim();
			State.User u = r.st.byPhone(phone);
			r.need(u != null && r.st.verified.contains("pwd:" + phone), "请先验证手机号码");
			u.password = pass(r, "密码", false, u);
			u.token = "";
			r.st.verified.remove("pwd:" + phone);
			return Reply.ok(null);
		});
		s.on("/user/bindPhone.action", r -> {
			State.User u = r.user();
			String phone = phone(r);
			State.User owner = r.st.byPhone(phone);
			r.need(owner == null || owner == u, "该手机号已被其他账号绑定");
			code(r, phone);
			u.mobilePhone = phone;
			return Reply.ok(null);
		});
		s.on("/safeCertified/index.action", r -> {
			State.User u = r.user();
			return Reply.okEnc(new JSONObject().put("cardStat", u.idCard.isEmpty() ? "0" : "1").put("mailStat", "0")
					.put("mail", "").put("phoneStat", u.mobilePhone.isEmpty() ? "0" : "1").put("mobilePhone", u.mobilePhone)
					.put("moneyPassStat", u.moneyPassword.isEmpty() ? "0" : "1"));
		});
		s.on("/safeCertified/idcard.action", r -> {
			State.User u = r.user();
			String id = u.idCard;
			return Reply.okEnc(new JSONObject().put("name", u.realName)
					.put("idCard", id.length() > 8 ? id.substring(0, 4) + "**********" + id.substring(id.length() - 4) : id));
		});
		s.on("/safeCertified/idcard/add.action", r -> {
			State.User u = r.user();
			String name = r.s("name").trim(), id = r.s("idCard").trim().toUpperCase();
			r.need(u.idCard.isEmpty(), "已完成实名认证");
			r.need(!name.isEmpty(), "姓名不能为空");
			r.need(idOk(id), "身份证号码格式不正确");
			for (State.User x : r.st.users.values()) r.need(!id.equals(x.idCard), "该身份证号已被认证");
			u.realName = name;
			u.idCard = id;
			return Reply.ok(null);
		});
		s.on("/safeCertified/moneyPass/add.action", r -> {
			State.User u = r.user();
			r.need(u.moneyPassword.isEmpty(), "提现密码已设置");
			u.moneyPassword = pass(r, "提现密码", true, u);
			return Reply.ok(null);
		});
		s.on("/safeCertified/moneyPass/update.action", r -> {
			State.User u = r.user();
			r.need(!u.moneyPassword.isEmpty(), "尚未设置提现密码");
			r.need(u.moneyPassword.equals(r.s("oldPass")), "原提现密码错误");
			u.moneyPassword = pass(r, "提现密码", true, u);
			return Reply.ok(null);
		});
		s.on("/safeCertified/resetMoneyPassOne.action", r -> {
			State.User u = r.user();
			String phone = phone(r);
			r.need(phone.equals(u.mobilePhone), "手机号码与绑定手机号不一致");
			code(r, phone);
			r.st.verified.add("money:" + phone);
			return Reply.ok(null);
		});
		s.on("/safeCertified/resetMoneyPassTwo.action", r -> {
			State.User u = r.user();
			String key = "money:" + r.s("mobilePhone").trim();
			r.need(r.st.verified.contains(key) && key.equals("money:" + u.mobilePhone), "请先验证手机号码");
			u.moneyPassword = pass(r, "提现密码", true, u);
			r.st.verified.remove(key);
			return Reply.ok(null);
		});
		s.on("/account/openAccount.action", r -> {
			State.User u;
			try { u = r.user(); } catch (Reply.LoginAgain e) { return Reply.page("资金托管开户", "<p>登录已失效，请重新登录</p>"); }
			if (!u.party && u.idCard.isEmpty()) return Reply.page("资金托管开户", "<p>请先完成实名认证</p>");
			// Posting this page's form only sets the user's party flag, so the custody account
			// counts as opened at once; here no third-party custody service takes part, while a
			// real opening is made at that service.
			if (!u.party && r.method.equals("POST")) u.party = true;
			if (u.party) return Reply.page("资金托管开户", "<p>账户 " + esc(u.loginName) + " 已开通资金托管账户</p>");
			return Reply.page("资金托管开户", "<p>姓名：" + esc(u.realName) + "</p><form method=\"post\">"
					+ "<input type=\"hidden\" name=\"userId\" value=\"" + esc(u.userId) + "\"><input type=\"hidden\" name=\"token\" value=\""
					+ esc(u.token) + "\"><button type=\"submit\">确认开户</button></form>");
		});
		s.on("/user/myExtendCode.action", r -> {
			State.User u;
			try { u = r.user(); } catch (Reply.LoginAgain e) { return Reply.page("我的推广", "<p>登录已失效，请重新登录</p>"); }
			StringBuilder b = new StringBuilder("<p>我的推荐码：<b>" + esc(u.extendCode) + "</b></p><ul>");
			int n = 0;
			for (State.User x : r.st.users.values()) {
				if (!x.referrerId.equals(u.userId)) continue;
				n++;
				b.append("<li>").append(x.mobilePhone, 0, 3).append("****").append(x.mobilePhone.substring(7)).append(" ").append(x.createTime).append("</li>");
			}
			return Reply.page("我的推广", b.append("</ul><p>已邀请好友：").append(n).append(" 人</p>").toString());
		});
	}

	static JSONObject user(State.User u) throws Exception {
		return new JSONObject().put("userId", u.userId).put("loginName", u.loginName).put("mobilePhone", u.mobilePhone).put("token", u.token);
	}

	static String token() { return UUID.randomUUID().toString().replace("-", ""); }

	static String phone(Req r) {
		String p = r.s("mobilePhone").trim();
		r.need(PHONE.matcher(p).matches(), "手机号码格式不正确");
		return p;
	}

	/** Checks the SMS code sent to the phone (vCode) and uses it up. */
	static void code(Req r, String phone) {
		String c = r.st.sms.get(phone);
		r.need(c != null, "请先获取验证码");
		r.need(c.equals(r.s("vCode").trim()), "验证码错误");
		r.st.sms.remove(phone);
	}

	/** Validated newPass: 6-20 chars; a money password must differ from the login password. */
	static String pass(Req r, String what, boolean money, State.User u) {
		String p = r.s("newPass");
		r.need(p.length() >= 6 && p.length() <= 20, what + "长度应为6-20位");
		r.need(!money || !p.equals(u.password), "提现密码不能与登录密码相同");
		return p;
	}

	/** 18-character resident ID with its check character. */
	static boolean idOk(String id) {
		if (!id.matches("\\d{17}[\\dX]")) return false;
		int[] w = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		int sum = 0;
		for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
		return "10X98765432".charAt(sum % 11) == id.charAt(17);
	}

	/** Welcome / referral gifts from the seed: red packets, vouchers, experience money, a letter. */
	static void gifts(State st, State.User u, JSONObject g, String source) throws Exception {
		for (String kind : new String[] { "hb", "dk" }) {
			JSONArray a = g.optJSONArray(kind);
			for (int i = 0; a != null && i < a.length(); i++) {
				JSONObject j = a.getJSONObject(i);
				State.Packet p = new State.Packet();
				p.id = st.id(); p.source = source; p.type = j.optString("type", "1"); p.sourceName = j.optString("sourceName");
				p.amount = new BigDecimal(j.getString("amount")); p.ranges = new BigDecimal(j.getString("ranges"));
				p.startTime = State.day(0); p.endTime = State.day(j.optInt("days", 30)); p.content = j.optString("content");
				(kind.equals("hb") ? u.hbs : u.dks).add(0, p);
			}
		}
		BigDecimal exp = new BigDecimal(g.optString("experience", "0"));
		if (exp.signum() > 0) {
			u.experience = u.experience.add(exp);
			State.Exp e = new State.Exp();
			e.source = g.optString("experienceSource"); e.money = exp;
			u.exps.add(0, e);
		}
		JSONObject l = g.optJSONObject("letter");
		if (l != null) u.letter(st, l.getString("title"), l.getString("content"));
	}

	static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;"); }
}
