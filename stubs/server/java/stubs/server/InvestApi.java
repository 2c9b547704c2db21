// Stand-in for the platform's backend server (not part of the app): browsing and investing
// (/financing/...: the bid list, a bid's page and status, investing in a bid, an experience bid or
// a sxbao product, buying a creditor transfer) and the investment helpers under /account (expected
// earnings, top-up index, usable red packets and vouchers). An investment moves money and records
// a State.Invest with its repayment plan, a trade and a letter.
package stubs.server;

import static stubs.server.Reply.json;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public final class InvestApi {
	private static final BigDecimal HUNDRED = BigDecimal.valueOf(100), TWELVE = BigDecimal.valueOf(12);

	static void register(BackendServer s) {
		s.on("/financing/bidList.action", r -> {
			String type = r.p("type");
			if (type.equals("4")) return Reply.ok(r.page(r.st.sxbao, x -> json("id", x.id, "name", x.name,
					"sellStatus", x.sellStatus, "totalAmount", State.m(x.total))));
			if (type.equals("3")) {
				List<State.Transfer> on = new ArrayList<>();
				for (State.Transfer t : r.st.transfers) if (t.status.equals("0")) on.add(t);
				return Reply.ok(r.page(on, t -> transferItem(r.st, t)));
			}
			List<State.Bid> bids = new ArrayList<>();
			for (State.Bid b : r.st.bids) if (type.equals("0") || b.type.equals(type)) bids.add(b);
			return Reply.ok(r.page(bids, State.Bid::item));
		});
		s.on("/financing/bid.action", r -> bidPage(r, "0"));
		s.on("/financing/experienceBid.action", r -> bidPage(r, "2"));
		s.on("/financing/bidStatus.action", r -> bidStatus(r, "0"));
		s.on("/financing/experienceBidStatus.action", r -> bidStatus(r, "2"));
		s.on("/financing/investDetails.action", r -> investDetails(r, "0"));
		s.on("/financing/experienceInvestDetails.action", r -> investDetails(r, "2"));
		s.on("/account/getProjectSy.action", r -> {
			State.Bid b = r.st.bid(r.p("bidId"));
			r.need(b != null, "标的不存在");
			BigDecimal sum = BigDecimal.ZERO;
			for (State.Repay p : schedule(r.money("creditPrice"), b.rate, b.months, b.days, b.mode)) sum = sum.add(p.interest);
			return Reply.ok(json("obtainPrice", State.m(sum)));
		});
		s.on("/account/chargeIndex.action", r -> {
			State.User u = r.user();
			JSONObject c = r.st.seed.getJSONObject("charge");
			return Reply.okEnc(json("balance", State.m(u.balance), "phoneStat", u.mobilePhone.isEmpty() ? "0" : "1",
					"cardStat", u.idCard.isEmpty() ? "0" : "1", "isParty", u.party ? "1" : "0",
					"CHARGE_MIN_AMOUNT", c.getString("CHARGE_MIN_AMOUNT"), "CHARGE_MAX_AMOUNT", c.getString("CHARGE_MAX_AMOUNT"),
					"CHARGE_RATE", c.getString("CHARGE_RATE"), "CHARGE_MAX_POUNDAGE", c.getString("CHARGE_MAX_POUNDAGE")));
		});
		s.on("/account/getHbList.action", r -> packets(r, r.user().hbs, false));
		s.on("/account/getDkList.action", r -> packets(r, r.user().dks, true));
		s.on("/financing/invest.action", InvestApi::invest);
		s.on("/financing/experienceInvest.action", InvestApi::experienceInvest);
		s.on("/financing/sxbaoDetails.action", r -> {
			State.Sxbao x = sxbao(r.st, r.p("typeId"), null);
			r.need(x != null, "产品不存在");
			return Reply.ok(json("balance", State.m(x.total.subtract(x.sold)), "status", x.status, "configs", x.configs));
		});
		s.on("/financing/sxbaoInvest.action", InvestApi::sxbaoInvest);
		s.on("/financing/creditorAssignmentDetail.action", r -> Reply.ok(transferDetail(r, transfer(r, r.p("zqApplyId")))));
		s.on("/financing/creditorAssignmentInvestDetail.action", r -> {
			State.User u = r.user();
			return Reply.okEnc(transferDetail(r, transfer(r, r.s("zqApplyId"))).put("balance", State.m(u.balance)));
		});
		s.on("/financing/creditorAssignmentInvest.action", InvestApi::buyTransfer);
	}
	/** A transfer on sale as a bid item of the lists (type "1"). */
	static JSONObject transferItem(State st, State.Transfer t) {
		try {
			return st.bid(t.bidId).item().put("id", t.id).put("type", "1").put("amount", State.m(t.price))
					.put("status", "0").put("investName", "").put("statusButton", "立即购买");
		} catch (Exception e) { throw new RuntimeException(e); }
	}

	static Reply bidPage(Req r, String type) {
		State.Bid b = r.st.bid(r.p("id"));
		if (b == null || !b.type.equals(type)) return Reply.page("标的详情", "<p>标的不存在</p>");
		return Reply.page(UserApi.esc(b.title), "<table>"
				+ row("年化收益率", b.rate.toPlainString() + "%") + row("借款期限", b.loanPeriod())
				+ row("借款金额", State.m(b.amount) + "元") + row("已投金额", State.m(b.invested) + "元")
				+ row("剩余可投", State.m(b.residue()) + "元") + row("起投金额", State.m(b.minInvest) + "元")
				+ row("还款方式", b.mode) + row("保障方式", b.safeType) + row("借款人", b.borrower)
				+ row("借款用途", b.purpose) + row("发标时间", b.startTime) + "</table>");
	}

	private static String row(String k, String v) { return "<tr><td>" + k + "</td><td>" + UserApi.esc(v) + "</td></tr>"; }

	static Reply bidStatus(Req r, String type) {
		State.Bid b = r.st.bid(r.p("id"));
		return Reply.text(b == null || !b.type.equals(type) ? "标的不存在" : b.statusButton());
	}

	/** The bid named by s(key), of the given type, else refused. */
	static State.Bid bid(Req r, String key, String type) {
		State.Bid b = r.st.bid(r.s(key));
		r.need(b != null && b.type.equals(type), "标的不存在");
		return b;
	}

	static Reply investDetails(Req r, String type) throws Exception {
		State.User u = r.user();
		State.Bid b = bid(r, "id", type);
		return Reply.okEnc(json("id", b.id, "title", b.title, "rate", b.rate.toPlainString(), "loanPeriod", b.loanPeriod(),
				"residueAmount", State.m(b.residue()), "balance", State.m(type.equals("2") ? u.experience : u.balance),
				"investName", b.investName));
	}

	/** Usable red packets / investment vouchers (dated) for the sum in "ranges", as a bare array. */
	static Reply packets(Req r, List<State.Packet> all, boolean dk) {
		BigDecimal money = r.money("ranges");
		JSONArray out = new JSONArray();
		for (State.Packet p : all) {
			if (!usable(p, money) || (dk && !p.type.equals("1"))) continue;
			out.put(json("id", p.id, "state", p.state, "source", p.source, "type", p.type, "amount", State.m(p.amount),
					"startTime", p.startTime, "endTime", p.endTime, "ranges", State.m(p.ranges)));
		}
		return Reply.okEnc(out);
	}

	static boolean usable(State.Packet p, BigDecimal money) {
		return p.state.equals("1") && p.ranges.compareTo(money) <= 0
				&& (p.type.equals("2") || p.endTime.compareTo(State.day(0)) >= 0);
	}

	/** The chosen packet (id may be ""), checked usable for the sum. */
	static State.Packet packet(Req r, List<State.Packet> all, String id, BigDecimal money, String what) {
		if (id.isEmpty()) return null;
		for (State.Packet p : all) if (p.id.equals(id)) {
			r.need(usable(p, money), what + "不可用");
			return p;
		}
		throw Reply.no(what + "不存在");
	}

	/** Common checks of a sum for a bid; returns the sum. */
	static BigDecimal sum(Req r, State.Bid b) {
		r.need(b.open(), "该标的当前不可投资（" + b.statusButton() + "）");
		BigDecimal money = r.money("money");
		r.need(money.compareTo(b.minInvest) >= 0, "投资金额不能小于" + State.m(b.minInvest) + "元");
		r.need(money.compareTo(b.residue()) <= 0, "投资金额超过剩余可投金额");
		return money;
	}

	static Reply invest(Req r) {
		State.User u = r.user();
		State.Bid b = bid(r, "id", "0");
		r.need(b.investName.isEmpty() || b.investName.equals(u.loginName), "仅预约用户可投");
		r.need(u.party, "请先开通第三方托管账户");
		BigDecimal money = sum(r, b);
		State.Packet hb = packet(r, u.hbs, r.s("hbId"), money, "红包"), dk = packet(r, u.dks, r.s("dkId"), money, "抵扣券");
		BigDecimal pay = money;
		String remark = "投资" + b.title;
		if (hb != null) { pay = pay.subtract(hb.amount); remark += "，使用红包" + State.m(hb.amount) + "元"; }
		if (dk != null) { pay = pay.subtract(dk.amount); remark += "，使用抵扣券" + State.m(dk.amount) + "元"; }
		pay = pay.max(BigDecimal.ZERO);
		r.need(pay.compareTo(u.balance) <= 0, "余额不足");
		State.Invest inv = record(r.st, u, b.id, "0", b.title, money, b.rate, b.months, b.days, b.mode);
		for (State.Packet p : new State.Packet[] { hb, dk }) if (p != null) {
			p.state = "2"; p.usedBid = b.id; p.usedTime = State.now();
		}
		inv.hbId = hb == null ? "" : hb.id;
		inv.dkId = dk == null ? "" : dk.id;
		b.invested = b.invested.add(money);
		u.trade(r.st, "投资", BigDecimal.ZERO, pay, remark);
		u.letter(r.st, "投资成功", "您已成功投资" + b.title + "，投资金额" + State.m(money) + "元，实付" + State.m(pay) + "元。");
		return Reply.ok(null);
	}

	static Reply experienceInvest(Req r) {
		State.User u = r.user();
		State.Bid b = bid(r, "id", "2");
		BigDecimal money = sum(r, b);
		r.need(money.compareTo(u.experience) <= 0, "体验金余额不足");
		record(r.st, u, b.id, "2", b.title, money, b.rate, b.months, b.days, b.mode);
		u.experience = u.experience.subtract(money);
		u.experienceUsed = u.experienceUsed.add(money);
		b.invested = b.invested.add(money);
		u.letter(r.st, "体验金投资成功", "您已使用体验金" + State.m(money) + "元投资" + b.title + "，到期收益可提现。");
		return Reply.ok(null);
	}

	/** The sxbao product by its id, or (id null) the one holding the config. */
	static State.Sxbao sxbao(State st, String id, String configId) {
		for (State.Sxbao x : st.sxbao) {
			if (x.id.equals(id)) return x;
			for (int i = 0; configId != null && i < x.configs.length(); i++)
				if (x.configs.optJSONObject(i).optString("id").equals(configId)) return x;
		}
		return null;
	}

	static Reply sxbaoInvest(Req r) throws Exception {
		State.User u = r.user();
		String configId = r.s("id");
		State.Sxbao x = sxbao(r.st, "", configId);
		r.need(x != null, "请选择购买期限");
		JSONObject c = null;
		for (int i = 0; i < x.configs.length(); i++) if (x.configs.getJSONObject(i).getString("id").equals(configId)) c = x.configs.getJSONObject(i);
		r.need(x.sellStatus.equals("S"), "该产品" + x.status);
		r.need(u.party, "请先开通第三方托管账户");
		BigDecimal money = r.money("money");
		r.need(money.compareTo(new BigDecimal(c.getString("investFloor"))) >= 0, "您的购买金额小于最低购买金额");
		r.need(money.compareTo(x.total.subtract(x.sold)) <= 0, "购买金额超过产品剩余额度");
		r.need(money.compareTo(u.balance) <= 0, "余额不足");
		int months = Integer.parseInt(c.getString("loanPeriod"));
		record(r.st, u, x.id, "4", c.getString("title"), money, new BigDecimal(c.getString("rate")).multiply(HUNDRED).stripTrailingZeros(),
				months, months * 30, c.getString("mode"));
		x.sold = x.sold.add(money);
		u.trade(r.st, "投资", BigDecimal.ZERO, money, "购买" + c.getString("title"));
		u.letter(r.st, "购买成功", "您已成功购买" + c.getString("title") + "，购买金额" + State.m(money) + "元。");
		return Reply.ok(null);
	}

	/** Makes the user's holding with its repayment plan (due dates from today); tests set up holdings with it. */
	public static State.Invest record(State st, State.User u, String bidId, String kind, String title, BigDecimal money,
			BigDecimal rate, int months, int days, String mode) {
		State.Invest inv = new State.Invest();
		inv.id = st.id(); inv.bidId = bidId; inv.kind = kind; inv.title = title; inv.amount = money;
		inv.rate = rate; inv.months = months; inv.days = days;
		for (State.Repay p : schedule(money, rate, months, days, mode)) {
			p.id = st.id();
			inv.plan.add(p);
			inv.interest = inv.interest.add(p.interest);
		}
		u.invests.add(0, inv);
		return inv;
	}

	/**
	 * Instalments of a sum at a yearly rate in percent: 等额本息 equal monthly payments, 按月付息到期还本
	 * monthly interest and the principal at the end, else (到期还本付息, or a term in days) all at the end.
	 */
	static List<State.Repay> schedule(BigDecimal p, BigDecimal rate, int months, int days, String mode) {
		List<State.Repay> out = new ArrayList<>();
		BigDecimal monthly = rate.divide(HUNDRED).divide(TWELVE, MathContext.DECIMAL64);
		if (months <= 0 || !(mode.equals("等额本息") || mode.equals("按月付息到期还本"))) {
			BigDecimal interest = months > 0 ? p.multiply(monthly).multiply(BigDecimal.valueOf(months))
					: p.multiply(rate).multiply(BigDecimal.valueOf(days)).divide(BigDecimal.valueOf(36500), MathContext.DECIMAL64);
			out.add(repay(1, months > 0 ? months * 30 : days, p, interest));
			return out;
		}
		BigDecimal left = p, pay = null;
		if (mode.equals("等额本息")) {
			BigDecimal f = BigDecimal.ONE.add(monthly).pow(months, MathContext.DECIMAL64);
			pay = p.multiply(monthly).multiply(f).divide(f.subtract(BigDecimal.ONE), MathContext.DECIMAL64);
		}
		for (int i = 1; i <= months; i++) {
			BigDecimal interest = left.multiply(monthly).setScale(2, RoundingMode.HALF_UP);
			BigDecimal principal = i == months ? left : pay == null ? BigDecimal.ZERO : pay.subtract(interest).setScale(2, RoundingMode.HALF_UP);
			out.add(repay(i, i * 30, principal, interest));
			left = left.subtract(principal);
		}
		return out;
	}

	private static State.Repay repay(int issue, int inDays, BigDecimal principal, BigDecimal interest) {
		State.Repay p = new State.Repay();
		p.issue = issue; p.shouldDate = State.day(inDays);
		p.principal = principal.setScale(2, RoundingMode.HALF_UP); p.interest = interest.setScale(2, RoundingMode.HALF_UP);
		return p;
	}

	static State.Transfer transfer(Req r, String id) {
		for (State.Transfer t : r.st.transfers) if (t.id.equals(id)) return t;
		throw Reply.no("该债权转让不存在");
	}

	/** The holding a transfer sells (the seller's). */
	static State.Invest sold(State st, State.Transfer t) {
		for (State.Invest i : st.users.get(t.sellerId).invests) if (i.id.equals(t.investId)) return i;
		throw new IllegalStateException("transfer " + t.id + " names no holding");
	}

	static JSONObject transferDetail(Req r, State.Transfer t) {
		State.Bid b = r.st.bid(t.bidId);
		State.Invest inv = sold(r.st, t);
		BigDecimal dsbx = RecordsApi.due(inv, true).add(RecordsApi.due(inv, false));
		return json("title", b.title, "creditNumber", t.investId, "issueNum", String.valueOf(RecordsApi.dues(inv).size()),
				"holdPrice", State.m(t.holdPrice) + "元", "price", State.m(t.price) + "元", "dsbx", State.m(dsbx) + "元",
				"repaymentWay", b.mode, "rate", inv.rate.toPlainString() + "%", "bidType", b.type.equals("2") ? "体验标" : "普通标");
	}

	/**
	 * The buyer pays the price, the seller gets it less the fee; the buyer gets a holding (kind "1") with
	 * the due instalments, and the seller's holding counts as sold through the transfer's status "1".
	 */
	static Reply buyTransfer(Req r) {
		State.User u = r.user();
		State.Transfer t = transfer(r, r.s("zqApplyId"));
		r.need(t.status.equals("0"), "该债权已不可购买");
		r.need(!t.sellerId.equals(u.userId), "不能购买自己转让的债权");
		r.need(u.party, "请先开通第三方托管账户");
		r.need(t.price.compareTo(u.balance) <= 0, "余额不足");
		State.User seller = r.st.users.get(t.sellerId);
		State.Invest from = sold(r.st, t), to = new State.Invest();
		to.id = r.st.id(); to.bidId = from.bidId; to.kind = "1"; to.title = from.title; to.amount = t.price;
		to.rate = from.rate; to.months = from.months; to.days = from.days; to.status = from.status;
		for (State.Repay p : from.plan) if (p.status.equals("0")) {
			State.Repay q = repay(p.issue, 0, p.principal, p.interest);
			q.id = r.st.id(); q.shouldDate = p.shouldDate;
			to.plan.add(q);
			to.interest = to.interest.add(q.interest);
		}
		u.invests.add(0, to);
		t.status = "1"; t.buyerId = u.userId; t.buyTime = State.now();
		u.trade(r.st, "购买债权", BigDecimal.ZERO, t.price, "购买债权" + from.title);
		seller.trade(r.st, "债权转让", t.price, t.fee, "转让债权" + from.title + "，手续费" + State.m(t.fee) + "元");
		u.letter(r.st, "债权购买成功", "您已成功购买债权" + from.title + "，支付" + State.m(t.price) + "元。");
		seller.letter(r.st, "债权转让成功", "您转让的债权" + from.title + "已售出，到账" + State.m(t.price.subtract(t.fee)) + "元。");
		return Reply.ok(null);
	}
}
