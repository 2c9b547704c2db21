// Stand-in for the platform's backend server (not part of the app): everything the stand-in knows.
// One instance at a time, made from stubs/server/seed.json by load(); every access runs under the
// server's lock (handlers already do). Entities are plain public fields; money is BigDecimal, shown
// with m(). Endpoint groups fill the per-user lists.
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;

public final class State {
	public static final File SEED = new File("stubs/server/seed.json");
	static final SecureRandom RND = new SecureRandom();

	/** The whole seed file: startImg, version, banners, pictures, pages, notices, banks, areaVersion, areas, charge, withdraw, welcome, referral. */
	public final JSONObject seed;
	public final Map<String, User> users = new LinkedHashMap<>();
	/** SMS code last sent to each phone. */
	public final Map<String, String> sms = new HashMap<>();
	/** "pwd:<phone>" / "money:<phone>": phones that passed the code step of a reset. */
	public final Set<String> verified = new HashSet<>();
	public final List<Bid> bids = new ArrayList<>();
	public final List<Sxbao> sxbao = new ArrayList<>();
	/** Creditor transfers of all users (on sale, sold, cancelled). */
	public final List<Transfer> transfers = new ArrayList<>();
	private long nextId = 10001;

	public static final class User {
		public String userId, loginName, mobilePhone = "", password, token = "", moneyPassword = "",
				realName = "", idCard = "", extendCode, referrerId = "", createTime = now();
		/** Account at the third-party custody service opened (isParty). */
		public boolean party;
		public BigDecimal balance = BigDecimal.ZERO, frozen = BigDecimal.ZERO,
				experience = BigDecimal.ZERO /* unused experience money */, experienceUsed = BigDecimal.ZERO;
		public final List<Card> cards = new ArrayList<>();
		public final List<Trade> trades = new ArrayList<>();
		public final List<Letter> letters = new ArrayList<>();
		public final List<Packet> hbs = new ArrayList<>(), dks = new ArrayList<>();
		public final List<Invest> invests = new ArrayList<>();
		public final List<Loan> loans = new ArrayList<>();
		public final List<Exp> exps = new ArrayList<>();
		/** Top-up applications (opChargeApply) and withdrawal applications (withdrawApply). */
		public final List<Apply> charges = new ArrayList<>(), withdraws = new ArrayList<>();

		/** Books a money movement: changes balance and keeps a trading record with the balance after it. */
		public Trade trade(State st, String type, BigDecimal income, BigDecimal expenditure, String remark) {
			balance = balance.add(income).subtract(expenditure);
			Trade t = new Trade();
			t.id = st.id(); t.type = type; t.income = income; t.expenditure = expenditure;
			t.balance = balance; t.remark = remark;
			trades.add(0, t);
			return t;
		}

		public Letter letter(State st, String title, String content) {
			Letter l = new Letter();
			l.id = st.id(); l.title = title; l.content = content;
			letters.add(0, l);
			return l;
		}
	}

	public static final class Card { public String id, bankId, areaId, openingName, number; }

	public static final class Trade {
		public String id, type, remark, createTime = now();
		public BigDecimal income, expenditure, balance;
	}

	/** A top-up or withdrawal application; status "0" unpaid / under review, "1" done. take = what left the balance (frozen until done). */
	public static final class Apply {
		public String id, retType = "", cardId = "", dkId = "", status = "0", createTime = now();
		public BigDecimal amount, fee = BigDecimal.ZERO, take = BigDecimal.ZERO;
	}

	public static final class Letter { public String id, title, content, sendTime = now(); public boolean read; }

	/** Red packet (hb) or deduction voucher (dk). state "1" usable, "2" used, "3" expired; type "1" dated, "2" permanent; source "1" manual, "2" register, "3" promotion. */
	public static final class Packet {
		public String id, state = "1", type = "1", source, sourceName = "", startTime, endTime, content = "",
				usedBid = "", usedTime = "";
		public BigDecimal amount, ranges;
	}

	/**
	 * A holding: kind "0" bid, "2" experience bid, "4" sxbao (bidId = the sxbao product's id), "1" bought
	 * creditor transfer (its plan = copies of the seller's due instalments; the seller's holding keeps its
	 * plan and counts as sold through its transfer's status "1"). Made by InvestApi.record / buyTransfer.
	 */
	public static final class Invest {
		public String id, bidId, kind, title, status = "0", hbId = "", dkId = "", time = now();
		public BigDecimal amount, interest = BigDecimal.ZERO, received = BigDecimal.ZERO, rate;
		public int months, days;
		public final List<Repay> plan = new ArrayList<>();
	}

	/** One instalment of an investment's or a loan's schedule; status "0" due, "1" paid. */
	public static final class Repay {
		public String id, shouldDate, status = "0", paidTime = "";
		public int issue;
		public BigDecimal principal, interest;
	}

	public static final class Transfer {
		public String id, investId, bidId, sellerId, buyerId = "", status = "0" /* 0 on sale, 1 sold, 2 cancelled */,
				createTime = now(), buyTime = "";
		public BigDecimal holdPrice, price, fee = BigDecimal.ZERO;
	}

	public static final class Loan {
		public String id, title, status = LoanApi.PENDING, time = now();
		public BigDecimal amount, rate;
		public int months;
		public final List<Repay> plan = new ArrayList<>();
	}

	/** Where experience money came from. */
	public static final class Exp { public String source, operateTime = now(); public BigDecimal money; }

	/** A platform bid; type "0" regular, "2" experience. phase "" = by progress, else 预/还/结/完. */
	public static final class Bid {
		public String id, title, type, safeType, mode, investName, phase, borrower, purpose, startTime;
		public BigDecimal rate, amount, invested, minInvest;
		public int months, days;
		public boolean recommend;

		public String loanPeriod() { return months > 0 ? months + "个月" : days + "天"; }
		public BigDecimal residue() { return amount.subtract(invested); }
		public boolean open() { return phase.isEmpty() && residue().signum() > 0; }
		/** The list's status: a marker or the percent invested. */
		public String status() {
			if (!phase.isEmpty()) return phase;
			if (residue().signum() <= 0) return "满";
			return invested.multiply(BigDecimal.valueOf(100)).divide(amount, 2, RoundingMode.DOWN).stripTrailingZeros().toPlainString();
		}
		/** Button text; exactly "立即投资" when open (bidStatus returns this). */
		public String statusButton() {
			switch (status()) {
			case "预": return "即将开始";
			case "满": return "已满标";
			case "还": return "还款中";
			case "结": case "完": return "已结束";
			default: return "立即投资";
			}
		}
		/** The bid item of /home/bid and /financing/bidList. */
		public JSONObject item() {
			JSONObject j = new JSONObject();
			try {
				j.put("id", id).put("title", title).put("rate", rate.toPlainString()).put("loanPeriod", loanPeriod())
						.put("amount", amount.toPlainString()).put("status", status()).put("type", type)
						.put("safeType", safeType).put("investName", investName)
						.put("statusButton", statusButton()).put("mode", mode);
			} catch (Exception e) { throw new RuntimeException(e); }
			return j;
		}
	}

	/** A sxbao product; configs = seed array of {id,title,rate(fraction),investFloor,loanPeriod(months),mode}. */
	public static final class Sxbao {
		public String id, name, sellStatus, status;
		public BigDecimal total, sold;
		public JSONArray configs;
	}

	public String id() { return String.valueOf(nextId++); }

	public User byPhone(String phone) {
		for (User u : users.values()) if (!phone.isEmpty() && phone.equals(u.mobilePhone)) return u;
		return null;
	}

	public User byLoginName(String name) {
		for (User u : users.values()) if (name.equals(u.loginName)) return u;
		return null;
	}

	public Bid bid(String id) {
		for (Bid b : bids) if (b.id.equals(id)) return b;
		return null;
	}

	/** Makes and "sends" a 6-digit code (printed to the log). */
	public String newCode(String phone) {
		String code = String.format("%06d", RND.nextInt(1000000));
		sms.put(phone, code);
		System.out.println("[stub] SMS code for " + phone + ": " + code);
		return code;
	}

	public static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

	/** Date in days from today, yyyy-MM-dd. */
	public static String day(int plusDays) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, plusDays);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	public static String m(BigDecimal v) { return v.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

	static BigDecimal dec(JSONObject j, String k) { return new BigDecimal(j.optString(k, "0")); }

	public static State load() {
		try {
			return new State(new JSONObject(new String(Files.readAllBytes(SEED.toPath()), StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new RuntimeException("cannot read " + SEED.getAbsolutePath(), e);
		}
	}

	private State(JSONObject seed) throws Exception {
		this.seed = seed;
		JSONArray a = seed.getJSONArray("bids");
		for (int i = 0; i < a.length(); i++) {
			JSONObject j = a.getJSONObject(i);
			Bid b = new Bid();
			b.id = j.getString("id"); b.title = j.getString("title"); b.type = j.getString("type");
			b.safeType = j.optString("safeType"); b.mode = j.getString("mode"); b.investName = j.optString("investName");
			b.phase = j.optString("phase"); b.borrower = j.optString("borrower"); b.purpose = j.optString("purpose");
			b.startTime = j.optString("startTime"); b.rate = dec(j, "rate"); b.amount = dec(j, "amount");
			b.invested = dec(j, "invested"); b.minInvest = dec(j, "minInvest"); b.months = j.optInt("months");
			b.days = j.optInt("days", b.months * 30); b.recommend = j.optBoolean("recommend");
			bids.add(b);
		}
		a = seed.getJSONArray("sxbao");
		for (int i = 0; i < a.length(); i++) {
			JSONObject j = a.getJSONObject(i);
			Sxbao x = new Sxbao();
			x.id = j.getString("id"); x.name = j.getString("name"); x.sellStatus = j.getString("sellStatus");
			x.status = j.getString("status"); x.total = dec(j, "totalAmount"); x.sold = dec(j, "sold");
			x.configs = j.getJSONArray("configs");
			sxbao.add(x);
		}
		a = seed.getJSONArray("users");
		for (int i = 0; i < a.length(); i++) {
			JSONObject j = a.getJSONObject(i);
			User u = new User();
			u.userId = id(); u.loginName = j.getString("loginName"); u.mobilePhone = j.optString("mobilePhone");
			u.password = j.getString("password"); u.moneyPassword = j.optString("moneyPassword");
			u.realName = j.optString("realName"); u.idCard = j.optString("idCard"); u.party = j.optBoolean("party");
			u.extendCode = j.optString("extendCode", u.userId);
			if (dec(j, "balance").signum() > 0) u.trade(this, "充值", dec(j, "balance"), BigDecimal.ZERO, "账户充值");
			LoanApi.seed(this, u, j.optJSONArray("loans"));
			users.put(u.userId, u);
		}
	}
}
