// Stand-in for the platform's backend server (not part of the app): the user's records and holdings
// (trading records, asset summary, creditor rights, own creditor transfers, payback instalments, red
// packets, deduction vouchers, experience money). Everything is computed from the user's State:
// trades, invests with their plans, hbs, dks, exps and the transfers list.
package stubs.server;

import static stubs.server.Reply.json;
import static stubs.server.Reply.put;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class RecordsApi {
	/** Fee of a creditor transfer, a fraction of the price (shown x100 + "%"). */
	static final BigDecimal FEE_RATE = new BigDecimal("0.005");

	static void register(BackendServer s) {
		s.on("/user/capital/tradingRecord.action", r -> Reply.okEnc(r.page(r.user().trades, t -> json(
				"id", t.id, "createTime", t.createTime, "type", t.type,
				"amount", t.income.signum() > 0 ? "+" + State.m(t.income) : "-" + State.m(t.expenditure)))));
		s.on("/user/capital/tradingRecord/content.action", r -> {
			State.Trade t = null;
			for (State.Trade x : r.user().trades) if (x.id.equals(r.s("id"))) t = x;
			r.need(t != null, "交易记录不存在");
			return Reply.okEnc(json("id", t.id, "income", State.m(t.income), "expenditure", State.m(t.expenditure),
					"balance", State.m(t.balance), "createTime", t.createTime, "remark", t.remark));
		});
		s.on("/account/asset.action", r -> {
			State.User u = r.user();
			BigDecimal lucre = BigDecimal.ZERO, source = BigDecimal.ZERO, interest = BigDecimal.ZERO, all = BigDecimal.ZERO;
			for (State.Invest i : u.invests) {
				// as /user/indexV2: experience money is not the user's, only its interest counts
				boolean own = !i.kind.equals("2");
				if (own) all = all.add(i.amount);
				for (State.Repay p : i.plan) {
					if (p.status.equals("1")) lucre = lucre.add(p.interest);
					else if (!sold(r.st, i)) { if (own) source = source.add(p.principal); interest = interest.add(p.interest); }
				}
			}
			return Reply.okEnc(json("credits", all.setScale(0, RoundingMode.DOWN).toPlainString(), "balance", State.m(u.balance),
					"lucre", State.m(lucre), "freeze", State.m(u.frozen), "allWaitSourcePrice", State.m(source),
					"allInvest", State.m(all), "allWaitInterestPrice", State.m(interest),
					"accountAsset", State.m(u.balance.add(u.frozen).add(source))));
		});
		s.on("/account/creditorListV2.action", r -> {
			List<State.Invest> out = new ArrayList<>();
			String type = r.s("type");
			for (State.Invest i : r.user().invests) {
				String ph = phase(r.st, i);
				if (!i.kind.equals("2") && !ph.equals("sold") && (type.equals("1") ? ph.equals("1") : !ph.equals("1"))) out.add(i);
			}
			return Reply.okEnc(r.page(out, i -> {
				JSONObject j = json("id", i.id, "title", i.title, "obtainPrice", State.m(paid(i, false)),
						"buyingPrice", State.m(i.amount), "publishTime", i.time, "bid", i.bidId);
				return type.equals("1") ? put(j, "bidNumber", i.bidId) : put(j, "creditNumber", i.id);
			}));
		});
		s.on("/account/creditor.action", r -> {
			State.Invest i = own(r, r.s("id"));
			State.Bid b = r.st.bid(i.bidId);
			String type = r.s("type"), ph = phase(r.st, i);
			JSONObject j = json("bid", i.bidId, "title", i.title, "buyingPrice", State.m(i.amount), "rate", rate(i));
			if (type.equals("1")) {
				List<State.Repay> plan = i.plan;
				long days = plan.isEmpty() ? 0 : Math.max(0, ChronoUnit.DAYS.between(LocalDate.now(),
						LocalDate.parse(plan.get(plan.size() - 1).shouldDate.substring(0, 10))));
				return Reply.okEnc(put(j, "bidNumber", i.bidId, "loanPeriod", i.months > 0 ? i.months + "个月" : i.days + "天",
						"remainTime", days + "天", "progress", b == null ? "100%" : (b.open() ? b.status() : "100") + "%"));
			}
			put(j, "creditNumber", i.id, "status", ph.equals("3") ? "已结清" : onSale(r.st, i) != null ? "转让中" : "回款中");
			if (type.equals("2"))
				return Reply.okEnc(put(j, "waitRecyclePrice", State.m(due(i, true).add(due(i, false))), "nextRepayDate", next(i)));
			String close = "";
			for (State.Repay p : i.plan) if (p.status.equals("1")) close = p.paidTime;
			return Reply.okEnc(put(j, "obtainPrice", State.m(paid(i, false)), "closeOffTime", close));
		});
		s.on("/account/creditorAssignmentListV2.action", r -> {
			State.User u = r.user();
			String type = r.s("type");
			if (type.equals("2")) {
				List<State.Invest> out = new ArrayList<>();
				for (State.Invest i : u.invests) if (transferable(r.st, i)) out.add(i);
				return Reply.okEnc(r.page(out, i -> json("zqId", i.id, "title", i.title, "creditNumber", i.id,
						"jkPeriod", i.months > 0 ? i.months + "个月" : i.days + "天", "dsbx", State.m(due(i, true).add(due(i, false))))));
			}
			List<State.Transfer> out = new ArrayList<>();
			for (State.Transfer t : r.st.transfers) {
				if (type.equals("1") ? t.status.equals("0") && t.sellerId.equals(u.userId)
						: t.status.equals("1") && (type.equals("3") ? t.sellerId : t.buyerId).equals(u.userId)) out.add(t);
			}
			return Reply.okEnc(r.page(out, t -> {
				JSONObject j = json("zqId", t.id, "title", title(r.st, t), "creditNumber", t.investId);
				if (type.equals("1")) return put(j, "holdPrice", State.m(t.holdPrice), "createTime", t.createTime);
				if (type.equals("3")) return put(j, "buyTime", t.buyTime, "outProfit", State.m(t.price.subtract(t.fee).subtract(t.holdPrice)));
				return put(j, "intoProfit", State.m(t.holdPrice.subtract(t.price)), "buyTime", t.buyTime);
			}));
		});
		s.on("/account/creditorAssignmentDetail.action", r -> {
			State.User u = r.user();
			String type = r.s("type");
			if (type.equals("2")) {
				State.Invest i = own(r, r.s("zqId"));
				return Reply.okEnc(json("creditNumber", i.id, "issueNum", String.valueOf(dues(i).size()), "nextRepayDate", next(i),
						"rate", rate(i), "dsbx", State.m(due(i, true).add(due(i, false))), "holdPrice", State.m(due(i, true)),
						"fee", FEE_RATE.toPlainString()));
			}
			State.Transfer t = null;
			for (State.Transfer x : r.st.transfers)
				if (x.id.equals(r.s("zqId")) && (type.equals("4") ? x.buyerId : x.sellerId).equals(u.userId)) t = x;
			r.need(t != null, "转让记录不存在");
			State.Invest i = invest(r.st, t.investId);
			if (type.equals("1"))
				return Reply.okEnc(json("creditNumber", t.investId, "issueNum", String.valueOf(dues(i).size()), "rate", rate(i),
						"holdPrice", State.m(t.holdPrice), "price", State.m(t.price),
						"status", t.status.equals("0") ? "转让中" : t.status.equals("1") ? "已转出" : "已取消"));
			if (type.equals("3"))
				return Reply.okEnc(json("creditNumber", t.investId, "assignmentAmount", State.m(t.price), "buyAmount", State.m(t.holdPrice),
						"assignmentFees", State.m(t.fee), "outProfit", State.m(t.price.subtract(t.fee).subtract(t.holdPrice))));
			return Reply.okEnc(json("creditNumber", t.investId, "issueNum", String.valueOf(dues(i).size()), "rate", rate(i),
					"buyAmount", State.m(t.holdPrice), "assignmentAmount", State.m(t.price), "buyTime", t.buyTime));
		});
		s.on("/account/transfer.action", r -> {
			State.User u = r.user();
			State.Invest i = own(r, r.s("zqId"));
			r.need(transferable(r.st, i), "该债权当前不可转让");
			BigDecimal price = r.money("price"), hold = due(i, true);
			r.need(price.compareTo(hold) <= 0, "转让价格不能高于债权价值" + State.m(hold) + "元");
			State.Transfer t = new State.Transfer();
			t.id = r.st.id(); t.investId = i.id; t.bidId = i.bidId; t.sellerId = u.userId;
			t.holdPrice = hold; t.price = price; t.fee = price.multiply(FEE_RATE).setScale(2, RoundingMode.HALF_UP);
			r.st.transfers.add(0, t);
			return Reply.ok(null);
		});
		s.on("/account/cancel.action", r -> {
			State.User u = r.user();
			State.Transfer t = null;
			for (State.Transfer x : r.st.transfers) if (x.id.equals(r.s("zqId")) && x.sellerId.equals(u.userId)) t = x;
			r.need(t != null && t.status.equals("0"), "该转让已成交或已取消");
			t.status = "2";
			return Reply.ok(null);
		});
		s.on("/account/backAccountList.action", r -> {
			boolean waiting = r.s("type").equals("2");
			List<Object[]> out = new ArrayList<>();
			for (State.Invest i : r.user().invests) {
				boolean gone = sold(r.st, i);
				for (State.Repay p : i.plan) if (waiting ? p.status.equals("0") && !gone : p.status.equals("1")) out.add(new Object[] { i, p });
			}
			out.sort(waiting ? Comparator.comparing(o -> ((State.Repay) o[1]).shouldDate)
					: Comparator.comparing((Object[] o) -> ((State.Repay) o[1]).paidTime).reversed());
			return Reply.okEnc(r.page(out, o -> {
				State.Invest i = (State.Invest) o[0];
				State.Repay p = (State.Repay) o[1];
				return json("id", i.bidId, "reId", p.id, "title", i.title, "shouldDate", p.shouldDate,
						"sumAmount", State.m(p.principal.add(p.interest)), "creditId", i.id, "issue", String.valueOf(p.issue),
						"type", waiting ? "2" : "1");
			}));
		});
		s.on("/account/backAccountDetail.action", r -> {
			State.Invest i = own(r, r.s("creditId"));
			State.Repay p = null;
			for (State.Repay x : i.plan) if (String.valueOf(x.issue).equals(r.s("issue"))) p = x;
			r.need(p != null, "回款记录不存在");
			State.Bid b = r.st.bid(i.bidId);
			return Reply.okEnc(json("title", i.title, "issue", String.valueOf(p.issue), "jkrLoginName", b == null ? "平台" : b.borrower,
					"typeMx", p.principal.signum() == 0 ? "利息" : p.interest.signum() == 0 ? "本金" : "本息",
					"shouldDate", p.shouldDate, "status", p.status.equals("1") ? "已收" : "待收",
					"sumAmount", State.m(p.principal.add(p.interest))));
		});
		s.on("/account/hbList2.action", r -> packets(r, r.user().hbs, r.s("state").equals("4") ? "3" : r.s("state")));
		s.on("/account/dkList.action", r -> packets(r, r.user().dks, r.s("state")));
		s.on("/account/getHbRecord.action", r -> packet(r, r.user().hbs));
		s.on("/account/getDkRecord.action", r -> packet(r, r.user().dks));
		s.on("/account/experienceAccount.action", r -> {
			State.User u = r.user();
			return Reply.okEnc(json("balance", State.m(u.experience), "investMoney", State.m(u.experienceUsed)));
		});
		s.on("/account/experienceSource.action", r -> Reply.okEnc(r.page(r.user().exps, e -> json(
				"source", e.source, "operateTime", e.operateTime, "money", State.m(e.money)))));
		s.on("/account/experienceBidRecord.action", r -> {
			List<State.Invest> out = new ArrayList<>();
			for (State.Invest i : r.user().invests) if (i.kind.equals("2")) out.add(i);
			return Reply.okEnc(r.page(out, i -> json("id", i.id, "title", i.title, "investPrice", State.m(i.amount),
					"interest", State.m(i.plan.isEmpty() ? i.interest : paid(i, false).add(due(i, false))),
					"repalyTime", i.plan.isEmpty() ? "" : i.plan.get(i.plan.size() - 1).shouldDate)));
		});
	}

	/** A page of packets in the asked state ("1" usable, "2" used, "3" expired), with the usable count. */
	static Reply packets(Req r, List<State.Packet> all, String state) throws Exception {
		List<State.Packet> out = new ArrayList<>();
		int usable = 0;
		for (State.Packet p : all) {
			if (state(p).equals("1")) usable++;
			if (state(p).equals(state)) out.add(p);
		}
		State.User u = r.user();
		return Reply.okEnc(r.page(out, p -> put(item(p), "userName", u.loginName)).put("count", String.valueOf(usable)));
	}

	static Reply packet(Req r, List<State.Packet> all) {
		for (State.Packet p : all) {
			if (!p.id.equals(r.s("id"))) continue;
			String c = p.content;
			if (!p.usedBid.isEmpty()) c += "<br/>已于" + p.usedTime + "用于投资（" + p.usedBid + "）";
			return Reply.okEnc(put(item(p), "tzid", p.usedBid, "content", c));
		}
		throw Reply.no("记录不存在");
	}

	static JSONObject item(State.Packet p) {
		String st = state(p);
		return json("id", p.id, "bid", p.usedBid, "state", st, "source", p.source, "type", p.type, "amount", State.m(p.amount),
				"startTime", p.startTime, "endTime", p.endTime, "ranges", State.m(p.ranges),
				"stateName", st.equals("1") ? "未使用" : st.equals("2") ? "已使用" : "已过期", "sourceName", p.sourceName);
	}

	/** The packet's state now: a usable dated packet past its end day is expired. */
	static String state(State.Packet p) {
		if (p.state.equals("1") && p.type.equals("1") && p.endTime != null && p.endTime.compareTo(State.day(0)) < 0) return "3";
		return p.state;
	}

	/** "1" bidding (its bid still raising), "2" holding, "3" settled (all paid), "sold" transferred away. */
	static String phase(State st, State.Invest i) {
		if (sold(st, i)) return "sold";
		if (!i.plan.isEmpty() && dues(i).isEmpty()) return "3";
		State.Bid b = st.bid(i.bidId);
		return i.kind.equals("0") && b != null && b.open() ? "1" : "2";
	}

	static boolean sold(State st, State.Invest i) {
		for (State.Transfer t : st.transfers) if (t.investId.equals(i.id) && t.status.equals("1")) return true;
		return false;
	}

	static State.Transfer onSale(State st, State.Invest i) {
		for (State.Transfer t : st.transfers) if (t.investId.equals(i.id) && t.status.equals("0")) return t;
		return null;
	}

	/** A bid or bought creditor right that is repaying, has instalments due and is not on sale. */
	static boolean transferable(State st, State.Invest i) {
		return (i.kind.equals("0") || i.kind.equals("1")) && phase(st, i).equals("2") && !dues(i).isEmpty() && onSale(st, i) == null;
	}

	static List<State.Repay> dues(State.Invest i) {
		List<State.Repay> out = new ArrayList<>();
		for (State.Repay p : i.plan) if (p.status.equals("0")) out.add(p);
		return out;
	}

	/** Principal (or interest) still due. */
	static BigDecimal due(State.Invest i, boolean principal) {
		BigDecimal v = BigDecimal.ZERO;
		for (State.Repay p : dues(i)) v = v.add(principal ? p.principal : p.interest);
		return v;
	}

	/** Principal (or interest) already paid. */
	static BigDecimal paid(State.Invest i, boolean principal) {
		BigDecimal v = BigDecimal.ZERO;
		for (State.Repay p : i.plan) if (p.status.equals("1")) v = v.add(principal ? p.principal : p.interest);
		return v;
	}

	static String next(State.Invest i) {
		List<State.Repay> d = dues(i);
		return d.isEmpty() ? "-" : d.get(0).shouldDate;
	}

	static String rate(State.Invest i) { return i.rate.stripTrailingZeros().toPlainString() + "%"; }

	static State.Invest own(Req r, String id) {
		for (State.Invest i : r.user().invests) if (i.id.equals(id)) return i;
		throw Reply.no("债权不存在");
	}

	static State.Invest invest(State st, String id) {
		for (State.User u : st.users.values()) for (State.Invest i : u.invests) if (i.id.equals(id)) return i;
		throw Reply.no("债权不存在");
	}

	static String title(State st, State.Transfer t) {
		State.Bid b = st.bid(t.bidId);
		return b != null ? b.title : invest(st, t.investId).title;
	}
}
