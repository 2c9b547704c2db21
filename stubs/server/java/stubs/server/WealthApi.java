// Stand-in for the platform's backend server (not part of the app): "my wealth" endpoints (account
// overview, top-up application and the billing service's payment page, withdrawal, bank cards, the
// bank names and the province/city/district data).
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Iterator;

final class WealthApi {
	private static final BigDecimal TEN_THOUSAND = new BigDecimal(10000), FIFTY_THOUSAND = new BigDecimal(50000);

	static void register(BackendServer s) {
		s.on("/user/indexV2.action", r -> {
			State.User u = r.user();
			BigDecimal invest = BigDecimal.ZERO, source = BigDecimal.ZERO, interest = BigDecimal.ZERO, lucre = BigDecimal.ZERO;
			for (State.Invest v : u.invests) {
				// experience bids are not the user's money: only their interest counts
				boolean own = !"2".equals(v.kind), sold = false;
				for (State.Transfer t : r.st.transfers) sold |= t.status.equals("1") && v.id.equals(t.investId) && u.userId.equals(t.sellerId);
				if (own) invest = invest.add(v.amount);
				for (State.Repay p : v.plan) {
					if (p.status.equals("1")) lucre = lucre.add(p.interest);
					else if (!sold) {
						if (own) source = source.add(p.principal);
						interest = interest.add(p.interest);
					}
				}
			}
			int unread = 0;
			for (State.Letter l : u.letters) if (!l.read) unread++;
			BigDecimal asset = u.balance.add(u.frozen).add(source);
			return Reply.okEnc(new JSONObject().put("userId", u.userId).put("loginName", u.loginName)
					.put("mobilePhone", u.mobilePhone).put("accountAsset", State.m(asset)).put("balance", State.m(u.balance))
					.put("lucre", State.m(lucre)).put("isAuth", u.idCard.isEmpty() ? "0" : "1").put("unRead", String.valueOf(unread))
					.put("freeze", State.m(u.frozen)).put("allInvest", State.m(invest)).put("allWaitInterestPrice", State.m(interest))
					.put("accountAssetZe", State.m(asset.add(interest))).put("allWaitSourcePrice", State.m(source)));
		});
		s.on("/account/opChargeApply.action", r -> {
			State.User u = r.user();
			r.need(u.party, "请先开通第三方托管账户");
			JSONObject c = r.st.seed.getJSONObject("charge");
			BigDecimal amount = r.money("amount"), min = new BigDecimal(c.getString("CHARGE_MIN_AMOUNT")),
					max = new BigDecimal(c.getString("CHARGE_MAX_AMOUNT")), cap = new BigDecimal(c.getString("CHARGE_MAX_POUNDAGE"));
			r.need(amount.compareTo(min) >= 0, "对不起,单笔最低充值金额为" + c.getString("CHARGE_MIN_AMOUNT") + "元");
			r.need(amount.compareTo(max) <= 0, "对不起,单笔最高充值金额为" + c.getString("CHARGE_MAX_AMOUNT") + "元");
			State.Apply a = new State.Apply();
			a.id = r.st.id(); a.retType = r.s("retType"); a.amount = amount;
			a.fee = amount.multiply(new BigDecimal(c.getString("CHARGE_RATE"))).min(cap).setScale(2, RoundingMode.HALF_EVEN);
			u.charges.add(0, a);
			return Reply.okEnc(new JSONObject().put("linkUrl", r.url("/pay/charge.action?orderId=" + a.id)));
		});
		// the payment service is a billing service: this stand-in takes no payment, the order stays unpaid
		s.on("/pay/charge.action", r -> {
			for (State.User u : r.st.users.values())
				for (State.Apply a : u.charges)
					if (a.id.equals(r.p("orderId")))
						return Reply.page("汇潮支付", "<p>订单号：" + a.id + "</p><p>充值金额：" + State.m(a.amount) + "元</p><p>手续费："
								+ State.m(a.fee) + "元</p><p>状态：" + (a.status.equals("1") ? "已支付" : "未支付") + "</p>"
								+ "<p>支付服务（计费服务替身）未确认付款，本订单保持未支付。</p>");
			return Reply.page("汇潮支付", "<p>订单不存在</p>");
		});
		s.on("/account/withdrawIndex.action", r -> {
			State.User u = r.user();
			State.Card c = card(u, r.s("bankCardId"));
			if (c == null && !u.cards.isEmpty()) c = u.cards.get(0);
			JSONObject bank = c == null ? null : bank(r.st, c.bankId), j = new JSONObject(r.st.seed.getJSONObject("withdraw").toString());
			BigDecimal today = BigDecimal.ZERO;
			for (State.Apply a : u.withdraws) if (a.createTime.startsWith(State.day(0))) today = today.add(a.amount);
			return Reply.okEnc(j.put("count", String.valueOf(u.cards.size())).put("cardStat", u.idCard.isEmpty() ? "0" : "1")
					.put("phoneStat", u.mobilePhone.isEmpty() ? "0" : "1").put("isMoneyPwd", u.moneyPassword.isEmpty() ? "0" : "1")
					.put("isParty", u.party ? "1" : "0").put("balance", State.m(u.balance)).put("bankCardId", c == null ? "" : c.id)
					.put("number", c == null ? "" : mask(c.number)).put("bankName", bank == null ? "" : bank.getString("name"))
					.put("picUrl", r.url("/img/bank_" + (bank == null ? "none" : bank.getString("code")) + ".png"))
					.put("authName", u.realName).put("WITHDRAW_ED_FUNDS", State.m(today)));
		});
		// plain, no token: the fee of a withdrawal of `amount` (sc "0" refusals are toasted)
		s.on("/account/withdrawUserLines.action", r -> {
			State.User u = r.st.users.get(r.p("userId"));
			r.need(u != null, "用户不存在");
			BigDecimal amount = r.money("amount");
			r.need(amount.compareTo(u.balance) <= 0, "帐户余额不足");
			return Reply.ok(new JSONObject().put("poundage", State.m(fee(r.st, amount))));
		});
		s.on("/account/getDkList2.action", r -> {
			JSONArray out = new JSONArray();
			for (State.Packet p : r.user().dks)
				if (usable(p))
					out.put(new JSONObject().put("id", p.id).put("amount", State.m(p.amount)).put("ranges", State.m(p.ranges))
							.put("startTime", p.startTime).put("endTime", p.endTime));
			return Reply.okEnc(out);
		});
		s.on("/account/addBankCard.action", r -> {
			State.User u = r.user();
			String id = u.idCard;
			return Reply.okEnc(new JSONObject().put("name", u.realName)
					.put("idCard", id.length() > 8 ? id.substring(0, 4) + "**********" + id.substring(id.length() - 4) : id)
					.put("isMoneyPwd", u.moneyPassword.isEmpty() ? "0" : "1"));
		});
		s.on("/account/withdrawApply.action", r -> {
			State.User u = r.user();
			r.need(!u.moneyPassword.isEmpty(), "请先设置提现密码");
			r.need(u.moneyPassword.equals(r.s("withdrawPsd")), "提现密码错误");
			r.need(u.party, "请先开通第三方托管账户");
			State.Card c = card(u, r.s("bankCardId"));
			r.need(c != null, "请先选择提现银行卡");
			JSONObject w = r.st.seed.getJSONObject("withdraw");
			BigDecimal amount = r.money("amount");
			r.need(amount.compareTo(new BigDecimal(w.getString("WITHDRAW_MIN_FUNDS"))) >= 0, "单笔提现金额不低于" + w.getString("WITHDRAW_MIN_FUNDS") + "元");
			r.need(amount.compareTo(new BigDecimal(w.getString("WITHDRAW_MAX_FUNDS"))) <= 0, "单笔提现金额不超过" + w.getString("WITHDRAW_MAX_FUNDS") + "元");
			r.need(amount.compareTo(u.balance) <= 0, "帐户余额不足");
			BigDecimal fee = fee(r.st, amount);
			State.Packet dk = null;
			if (!r.s("dkid").isEmpty()) {
				for (State.Packet p : u.dks) if (p.id.equals(r.s("dkid")) && usable(p)) dk = p;
				r.need(dk != null, "抵扣券不可用");
				r.need(amount.compareTo(dk.ranges) >= 0, "提现金额未达到抵扣券使用金额");
				fee = fee.subtract(dk.amount).max(BigDecimal.ZERO);
				dk.state = "2"; dk.usedTime = State.now(); dk.usedBid = "提现";
			}
			// the fee comes out of what stays in the account when that is more than the fee, else out of the sum
			boolean feeApart = u.balance.subtract(amount).compareTo(fee) > 0;
			State.Apply a = new State.Apply();
			a.id = r.st.id(); a.cardId = c.id; a.amount = amount; a.fee = fee; a.dkId = dk == null ? "" : dk.id;
			a.take = feeApart ? amount.add(fee) : amount;
			u.withdraws.add(0, a);
			String text = "提现" + State.m(amount) + "元，手续费" + State.m(fee) + "元，到账" + State.m(feeApart ? amount : amount.subtract(fee))
					+ "元，银行卡尾号" + c.number.substring(c.number.length() - 4);
			u.trade(r.st, "提现", BigDecimal.ZERO, a.take, text + "（审核中）");
			u.frozen = u.frozen.add(a.take);
			u.letter(r.st, "提现申请已提交", "您的提现申请已提交：" + text + "。审核期间" + State.m(a.take) + "元处于冻结状态。");
			return Reply.ok(null);
		});
		s.on("/account/bankCardList.action", r -> {
			State.User u = r.user();
			return Reply.okEnc(r.page(u.cards, c -> {
				try {
					JSONObject b = bank(r.st, c.bankId), a = area(r.st, c.areaId);
					return new JSONObject().put("id", c.id).put("bankName", b.getString("name")).put("number", mask(c.number))
							.put("openingName", c.openingName).put("bank", new JSONObject().put("id", b.getString("id"))
									.put("name", b.getString("name")).put("status", b.getString("status")).put("code", b.getString("code"))
									.put("picUrl", r.url("/img/bank_" + b.getString("code") + ".png")))
							.put("area", a);
				} catch (Exception e) { throw new RuntimeException(e); }
			}));
		});
		s.on("/account/delBankCard.action", r -> {
			State.User u = r.user();
			State.Card c = card(u, r.s("id"));
			r.need(c != null, "银行卡不存在");
			u.cards.remove(c);
			return Reply.ok(null);
		});
		s.on("/account/opBankCard.action", r -> {
			State.User u = r.user();
			r.need(!u.idCard.isEmpty(), "请先完成实名认证");
			State.Card c = null;
			if (!r.s("id").isEmpty()) {
				c = card(u, r.s("id"));
				r.need(c != null, "银行卡不存在");
			}
			r.need(bank(r.st, r.s("bankId")) != null, "您未选择银行");
			r.need(area(r.st, r.s("areaId")) != null, "请选择开户行所在地");
			r.need(!r.s("openingName").trim().isEmpty(), "请输入开户行支行");
			if (c == null) {
				// the number of a card being edited is shown masked and can't change
				String number = r.s("number").replace(" ", "");
				r.need(number.matches("\\d{16,19}"), "银行卡号格式不正确");
				for (State.User x : r.st.users.values()) for (State.Card y : x.cards) r.need(!y.number.equals(number), "该银行卡已被绑定");
				c = new State.Card();
				c.id = r.st.id(); c.number = number;
				u.cards.add(c);
			}
			c.bankId = r.s("bankId"); c.areaId = r.s("areaId"); c.openingName = r.s("openingName").trim();
			return Reply.ok(null);
		});
		s.on("/account/banks.action", r -> {
			JSONArray in = r.st.seed.getJSONArray("banks"), out = new JSONArray();
			for (int i = 0; i < in.length(); i++) {
				JSONObject b = in.getJSONObject(i);
				if (b.getString("status").equals("1"))
					out.put(new JSONObject().put("id", b.getString("id")).put("name", b.getString("name"))
							.put("picUrl", r.url("/img/bank_" + b.getString("code") + ".png")));
			}
			return Reply.ok(out);
		});
		s.on("/server/areaVersion.action", r -> Reply.ok(new JSONObject().put("version", r.st.seed.getString("areaVersion"))));
		s.on("/server/areaList.action", r -> Reply.ok(r.st.seed.getJSONObject("areas")));
	}

	/** Seed rule WITHDRAW_POUNDAGE_WAY "2": a flat fee by sum: under 10,000 the minimum, under 50,000 the 1_5 fee, else the 5_20 fee. */
	static BigDecimal fee(State st, BigDecimal amount) throws Exception {
		JSONObject w = st.seed.getJSONObject("withdraw");
		return new BigDecimal(w.getString(amount.compareTo(TEN_THOUSAND) < 0 ? "WITHDRAW_POUNDAGE_MIN"
				: amount.compareTo(FIFTY_THOUSAND) < 0 ? "WITHDRAW_POUNDAGE_1_5" : "WITHDRAW_POUNDAGE_5_20"));
	}

	static boolean usable(State.Packet p) {
		return p.state.equals("1") && (p.type.equals("2") || p.endTime.compareTo(State.day(0)) >= 0);
	}

	static State.Card card(State.User u, String id) {
		for (State.Card c : u.cards) if (c.id.equals(id)) return c;
		return null;
	}

	static JSONObject bank(State st, String id) throws Exception {
		JSONArray a = st.seed.getJSONArray("banks");
		for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).getString("id").equals(id)) return a.getJSONObject(i);
		return null;
	}

	/** The card's area object (a district of seed "areas", keyed "<province>-<city>"), or null. */
	static JSONObject area(State st, String id) throws Exception {
		JSONObject a = st.seed.getJSONObject("areas").getJSONObject("a");
		for (Iterator<String> keys = a.keys(); keys.hasNext(); ) {
			String key = keys.next();
			JSONArray list = a.getJSONArray(key);
			for (int i = 0; i < list.length(); i++) {
				JSONObject d = list.getJSONObject(i);
				if (!d.getString("id").equals(id)) continue;
				String[] pc = key.split("-", 2);
				return new JSONObject().put("id", id).put("provinceId", id.substring(0, 2) + "0000").put("cityId", id.substring(0, 4) + "00")
						.put("countyId", id).put("name", d.getString("name")).put("provinceName", pc[0]).put("cityName", pc[1])
						.put("countyName", d.getString("name")).put("level", "3");
			}
		}
		return null;
	}

	static String mask(String n) { return n.substring(0, 4) + " **** **** " + n.substring(n.length() - 4); }
}
