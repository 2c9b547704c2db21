// Stand-in for the platform's backend server (not part of the app): site letters (/user/letter/...)
// and the user's loans (/user/credit, /user/addLoans, /user/creditList, /user/loanDetail,
// /user/payment, which repays an instalment from the balance). Seed users may carry "loans":
// [{"title","amount","rate" (yearly %),"months","paid" (instalments already repaid)}].
package stubs.server;

import static stubs.server.Reply.json;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;

final class LoanApi {
	static final String PENDING = "0", REPAYING = "1", SETTLED = "2";

	static void register(BackendServer s) {
		s.on("/user/letter/list.action", r -> {
			State.User u = r.user();
			return Reply.okEnc(r.page(u.letters, l -> json("id", l.id, "title", l.title, "sendTime", l.sendTime,
					"status", l.read ? "1" : "0")));
		});
		s.on("/user/letter/content.action", r -> {
			State.User u = r.user();
			State.Letter l = null;
			for (State.Letter x : u.letters) if (x.id.equals(r.s("id"))) l = x;
			r.need(l != null, "站内信不存在");
			l.read = true;
			return Reply.okEnc(json("id", l.id, "title", l.title, "sendTime", l.sendTime, "content", l.content));
		});
		s.on("/user/credit.action", r -> {
			State.User u = r.user();
			BigDecimal due = BigDecimal.ZERO, overdue = BigDecimal.ZERO, repaid = BigDecimal.ZERO, next = BigDecimal.ZERO;
			String today = State.day(0);
			for (State.Loan l : u.loans) {
				State.Repay first = firstDue(l);
				for (State.Repay p : l.plan) {
					BigDecimal t = p.principal.add(p.interest);
					if (p.status.equals("1")) { repaid = repaid.add(t); continue; }
					due = due.add(t);
					if (p.shouldDate.compareTo(today) < 0) overdue = overdue.add(t);
					if (p == first) next = next.add(t);
				}
			}
			return Reply.okEnc(json("countMoney", State.m(due), "overdueMoney", State.m(overdue), "repayMoney", State.m(repaid),
					"newRepayMoney", State.m(next)));
		});
		s.on("/user/addLoans.action", r -> {
			State.User u = r.user();
			for (State.Loan l : u.loans) r.need(!l.status.equals(PENDING), "您已有借款申请正在审核中，请耐心等待");
			State.Loan l = new State.Loan();
			l.id = r.st.id(); l.title = "借款申请" + l.id; l.amount = BigDecimal.ZERO; l.rate = BigDecimal.ZERO;
			u.loans.add(0, l);
			u.letter(r.st, "借款申请已提交", "您的借款申请（" + l.title + "）已提交，客服会在1-2工作日内联系您核对借款信息。");
			return Reply.ok(null);
		});
		s.on("/user/creditList.action", r -> {
			State.User u = r.user();
			return Reply.okEnc(r.page(u.loans, l -> {
				int paid = 0;
				for (State.Repay p : l.plan) if (p.status.equals("1")) paid++;
				boolean pending = l.status.equals(PENDING);
				return json("bid", l.id, "title", l.title, "key_1", "借款金额", "value_1", pending ? "待核对" : State.m(l.amount) + "元",
						"key_2", "年化利率", "value_2", pending ? "待核对" : l.rate.stripTrailingZeros().toPlainString() + "%",
						"key_3", "借款期限", "value_3", pending ? "待核对" : l.months + "个月",
						"key_4", "已还期数", "value_4", paid + "/" + l.plan.size(),
						"key_5", "状态：", "value_5", pending ? "审核中" : l.status.equals(SETTLED) ? "已结清" : "还款中");
			}));
		});
		s.on("/user/loanDetail.action", r -> {
			State.Loan l = loan(r);
			String today = State.day(0);
			JSONArray out = new JSONArray();
			for (State.Repay p : l.plan) {
				boolean paid = p.status.equals("1");
				out.put(json("bid", l.id, "num", String.valueOf(p.issue), "total", State.m(p.principal.add(p.interest)),
						"repayDate", p.shouldDate, "status", paid ? "已还款" : p.shouldDate.compareTo(today) < 0 ? "已逾期" : "待还款",
						"isPayment", paid ? "0" : "1"));
			}
			return Reply.okEnc(new JSONObject().put("content", out).put("hasNext", "0"));
		});
		s.on("/user/payment.action", r -> {
			State.User u = r.user();
			State.Loan l = loan(r);
			State.Repay p = null;
			for (State.Repay x : l.plan) if (String.valueOf(x.issue).equals(r.s("num"))) p = x;
			r.need(p != null, "还款期数不存在");
			r.need(!p.status.equals("1"), "该期已还款");
			r.need(p == firstDue(l), "请按期数顺序还款");
			BigDecimal total = p.principal.add(p.interest);
			r.need(u.balance.compareTo(total) >= 0, "账户余额不足，请先充值");
			u.trade(r.st, "还款", BigDecimal.ZERO, total, l.title + " 第" + p.issue + "期还款");
			p.status = "1";
			p.paidTime = State.now();
			if (firstDue(l) == null) l.status = SETTLED;
			u.letter(r.st, "还款成功", "您已成功偿还" + l.title + "第" + p.issue + "期借款" + State.m(total) + "元。");
			return Reply.ok(null);
		});
	}

	/** The seed's loans of a user (called by State.load), each with its monthly schedule: equal principal, interest on the amount. */
	static void seed(State st, State.User u, JSONArray loans) throws Exception {
		for (int i = 0; loans != null && i < loans.length(); i++) {
			JSONObject j = loans.getJSONObject(i);
			State.Loan l = new State.Loan();
			l.id = st.id(); l.title = j.getString("title"); l.amount = new BigDecimal(j.getString("amount"));
			l.rate = new BigDecimal(j.getString("rate")); l.months = j.getInt("months"); l.status = REPAYING;
			int paid = j.optInt("paid");
			BigDecimal principal = l.amount.divide(BigDecimal.valueOf(l.months), 2, RoundingMode.DOWN),
					interest = l.amount.multiply(l.rate).divide(BigDecimal.valueOf(1200), 2, RoundingMode.HALF_UP);
			for (int k = 1; k <= l.months; k++) {
				State.Repay p = new State.Repay();
				p.id = st.id(); p.issue = k; p.interest = interest;
				p.principal = k < l.months ? principal : l.amount.subtract(principal.multiply(BigDecimal.valueOf(l.months - 1)));
				p.shouldDate = State.day(30 * (k - paid - 1) + 10);
				if (k <= paid) { p.status = "1"; p.paidTime = p.shouldDate; }
				l.plan.add(p);
			}
			u.loans.add(0, l);
		}
	}

	/** The user's loan named by bid. */
	static State.Loan loan(Req r) {
		State.User u = r.user();
		for (State.Loan l : u.loans) if (l.id.equals(r.s("bid"))) return l;
		throw Reply.no("借款不存在");
	}

	/** The earliest unpaid instalment, or null when all are paid. */
	static State.Repay firstDue(State.Loan l) {
		for (State.Repay p : l.plan) if (!p.status.equals("1")) return p;
		return null;
	}
}
