/*
 * "Mine" endpoints of the stub API server, which stands in for the app's server that can't be had
 * here: profile (user/info, user/saveinfo), feedback, notices, bills computed from a company's
 * done orders (bill/*), and invoices (invoice/*).
 */
package stubserver;

import static stubserver.ApiServer.fail;
import static stubserver.ApiServer.o;
import static stubserver.Store.*;

import java.time.*;
import java.util.*;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.Store.*;

final class MineApi {
	private MineApi() {}

	/** What a company owes: the unpaid total, the months with something unpaid, the last of them. */
	record Owing(double total, int months, YearMonth last) {}

	static Owing owing(Store db, int uid) {
		double t = 0;
		int n = 0;
		YearMonth last = null;
		for (Map.Entry<YearMonth, List<Order>> e : db.bills(uid).entrySet()) {
			double d = sum(e.getValue(), true);
			t += d;
			if (d > 0) { n++; last = e.getKey(); }
		}
		return new Owing(t, n, last);
	}

	/** A card per linked company that owes: index/index reads total/month, userdf/index the rest. */
	static JSONArray billCards(Store db, User u) {
		JSONArray a = new JSONArray();
		for (User c : db.linked(u)) {
			Owing w = owing(db, c.id);
			if (w.months() > 0) a.put(o("company", c.name(), "uid", String.valueOf(c.id), "total", money(w.total()), "month", ym(w.last()),
					"totalMoney", money(w.total()), "billCount", String.valueOf(w.months()),
					"monthMoney", money(sum(db.bills(c.id).getOrDefault(YearMonth.now(), List.of()), false))));
		}
		return a;
	}

	static boolean invoiceable(Order o) { return o.billed() && "未开票".equals(o.invoicestat); }

	static JSONObject invoice(Store db, User u, int id) {
		for (JSONObject j : db.invoices) if (j.optInt("id") == id && j.optInt("uid") == u.id) return j;
		throw fail("发票不存在");
	}

	static void install(ApiServer s) {
		Store db = s.db;
		s.on("user/info", r -> {
			User u = r.user;
			return o("avatar", s.fileUrl(u.avatar), "nickname", u.name(), "mobile", u.mobile, "gender", u.gender, "birthday", u.birthday,
					"province", u.province, "city", u.city, "district", u.district, "jobpost", u.jobpost);
		});
		s.on("user/saveinfo", r -> {
			User u = r.user;
			String g = r.p.get("gender"), b = r.p.get("birthday");
			if (g != null && !g.matches("[男女]")) throw fail("性别有误");
			if (b != null && !b.matches("\\d{4}-\\d{2}-\\d{2}")) throw fail("生日格式有误");
			if (g != null) u.gender = g;
			if (b != null) u.birthday = b;
			if (r.p.containsKey("province")) { u.province = r.str("province"); u.city = r.str("city"); u.district = r.str("district"); }
			if (r.p.containsKey("jobpost")) u.jobpost = r.str("jobpost");
			FileItem f = r.files.get("avatar");
			if (f != null) u.avatar = db.addFile(f, u.id);
			r.msg = "保存成功";
			return o("avatar", s.fileUrl(u.avatar));
		});
		s.on("user/feedback", r -> {
			db.feedback.add(o("uid", r.user.id, "type", r.need("type", "反馈类型"), "content", r.need("content", "反馈内容"),
					"time", LocalDateTime.now().format(TIME)));
			r.msg = "感谢您的反馈";
			return o();
		});
		s.on("notice/index", r -> {
			List<JSONObject> l = new ArrayList<>();
			for (Map.Entry<Integer, String> t : db.noticeTypes.entrySet()) {
				JSONObject last = null;
				int unread = 0;
				for (JSONObject n : r.user.notices) {
					if (n.optInt("type") != t.getKey()) continue;
					if (last == null) last = n;
					if (n.optInt("isread") == 0) unread++;
				}
				l.add(o("type", t.getKey(), "title", t.getValue(), "num", unread, "icon", s.fileUrl(db.noticeIcons.get(t.getKey())),
						"time", last == null ? "" : last.optString("time"), "content", last == null ? "暂无消息" : last.optString("content")));
			}
			return ApiServer.pagedList(l, r.page(), j -> j);
		});
		s.on("user/noticelist", r -> {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject n : r.user.notices) if (n.optInt("type") == r.num("type")) l.add(n);
			// the answer shows the notices as they were; opening the list reads them
			JSONObject page = ApiServer.pagedList(l, r.page(), n -> o("time", n.optString("time"), "content", n.optString("content"), "isread", n.optInt("isread")));
			for (JSONObject n : ApiServer.page(l, r.page())) ApiServer.put(n, "isread", 1);
			return page;
		});
		s.on("user/readnotice", r -> {
			for (JSONObject n : r.user.notices) ApiServer.put(n, "isread", 1);
			r.msg = "已全部标为已读";
			return o("num", 0);
		});
		s.on("bill/index", r -> {
			User c = db.company(r.user, r.need("uid", "企业"));
			TreeMap<YearMonth, List<Order>> b = db.bills(c.id);
			TreeSet<Integer> years = new TreeSet<>(), owingYears = new TreeSet<>();
			for (YearMonth m : b.keySet()) {
				years.add(m.getYear());
				if (sum(b.get(m), true) > 0) owingYears.add(m.getYear());
			}
			int year = !r.str("year").isEmpty() ? parseYm(r.str("year")).getYear() : years.isEmpty() ? LocalDate.now().getYear() : years.last();
			JSONArray months = new JSONArray();
			double yearMoney = 0;
			for (Map.Entry<YearMonth, List<Order>> e : b.descendingMap().entrySet()) {
				if (e.getKey().getYear() != year) continue;
				double all = sum(e.getValue(), false), unpaid = sum(e.getValue(), true);
				yearMoney += all;
				months.put(o("month", String.format("%02d月", e.getKey().getMonthValue()), "money", money(all),
						"status", all == 0 ? "无需付款" : unpaid == 0 ? "已付清" : "待付款"));
			}
			JSONArray companies = new JSONArray();
			for (User x : db.linked(r.user)) companies.put(o("uid", String.valueOf(x.id), "company", x.name()));
			Owing w = owing(db, c.id);
			JSONObject j = o("company", c.name(), "companyBubble", w.months() > 0 ? w.months() + "笔账单待付款" : "", "companyList", companies,
					"year", year + "年", "totalMoney", money(w.total()), "billCount", String.valueOf(w.months()),
					"yearMoney", money(yearMoney), "yearList", months, "tv_staffMobile", db.hotline);
			Integer[] near = {years.lower(year), years.higher(year)};
			String[] side = {"prevYear", "nextYear"};
			for (int i = 0; i < 2; i++) {
				ApiServer.put(j, side[i] + "Click", near[i] == null ? 0 : 1);
				ApiServer.put(j, side[i], near[i] == null ? "" : near[i] + "年");
				ApiServer.put(j, side[i] + "Payoff", near[i] != null && !owingYears.contains(near[i]) ? 1 : 0);
			}
			return j;
		});
		s.on("bill/detail", r -> {
			User c = db.company(r.user, r.need("uid", "企业"));
			YearMonth m = parseYm(r.need("yearMonth", "账单月份"));
			TreeMap<YearMonth, List<Order>> b = db.bills(c.id);
			List<Order> l = b.getOrDefault(m, List.of());
			YearMonth prev = b.lowerKey(m), next = b.higherKey(m);
			JSONArray orders = new JSONArray();
			int unpaid = 0;
			for (Order o : l) {
				orders.put(o("no", o.ordno, "title", o.title, "date", o.done.format(DAY), "money", money(o.fee()), "paid", o.ordstat == 5 ? 1 : 0));
				if (o.ordstat == 4) unpaid++;
			}
			return o("uid", String.valueOf(c.id), "currYearMonth", ym(m), "money", money(sum(l, false)),
					"prevYearMonthClick", prev == null ? 0 : 1, "prevYearMonth", prev == null ? "" : ym(prev),
					"nextYearMonthClick", next == null ? 0 : 1, "nextYearMonth", next == null ? "" : ym(next),
					"buttonText", unpaid > 0 ? "一键付清本月" : l.isEmpty() ? "本月无账单" : "本月已付清", "unPaidCount", String.valueOf(unpaid), "orderList", orders);
		});
		s.on("invoice/index", r -> {
			List<Order> l = new ArrayList<>();
			for (Order o : db.visible(r.user)) if (invoiceable(o)) l.add(o);
			return ApiServer.pagedList(l, r.page(), o -> o("oid", String.valueOf(o.id), "time", o.done.format(TIME), "ordno", o.ordno,
					"title", o.title, "money", o.fee(), "moneyText", "¥" + money(o.fee())));
		});
		s.on("invoice/writeinfo", r -> {
			JSONObject j = AccountApi.info(r.user);
			ApiServer.put(j, "accountType", r.user.type);
			return j;
		});
		s.on("invoice/post", r -> {
			List<Order> l = new ArrayList<>();
			for (String id : r.need("ordids", "开票订单").split(",")) {
				Order o = db.order(r.user, id.trim().matches("\\d{1,9}") ? Integer.parseInt(id.trim()) : 0);
				if (!invoiceable(o)) throw fail("订单 " + o.ordno + " 不能开票");
				l.add(o);
			}
			int type = r.num("invtype");
			if (type != 1 && type != 2) throw fail("发票类型有误");
			JSONObject inv = o("id", db.nextId++, "uid", r.user.id, "oids", r.str("ordids"), "time", LocalDateTime.now().format(TIME),
					"status", "待开票", "company", r.need("company", "发票抬头"), "num", String.valueOf(l.size()), "invamt", money(sum(l, false)),
					"invnos", "", "invtype", type == 2 ? "增值税专用发票" : "增值税普通发票", "exno", "",
					"idname", r.need("idname", "收件人"), "phone", r.need("phone", "联系电话"), "address", r.need("address", "收件地址"));
			for (String k : new String[]{"creditsno", "regaddr", "regtel", "bankname", "bankcard"})
				ApiServer.put(inv, k, type == 2 ? r.need(k, k.equals("creditsno") ? "税号" : "开票信息") : r.str(k));
			for (Order o : l) o.invoicestat = "已申请";
			db.invoices.add(0, inv);
			db.notify(r.user, 1, "发票申请已提交，开票金额 " + inv.optString("invamt") + " 元。");
			r.msg = "申请已提交";
			return o("id", inv.optInt("id"));
		});
		s.on("invoice/lists", r -> {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject j : db.invoices) if (j.optInt("uid") == r.user.id) l.add(j);
			return ApiServer.pagedList(l, r.page(), j -> o("id", j.optInt("id"), "time", j.optString("time"), "status", j.optString("status"),
					"company", j.optString("company"), "num", j.optString("num"), "invamt", j.optString("invamt")));
		});
		s.on("invoice/detail", r -> {
			JSONObject j = new JSONObject(invoice(db, r.user, r.num("id")).toString());
			JSONArray orders = new JSONArray();
			for (String id : j.optString("oids").split(","))
				for (Order o : db.orders) if (String.valueOf(o.id).equals(id)) orders.put(o("ordno", o.ordno, "ordfee", money(o.fee())));
			j.remove("oids");
			j.remove("uid");
			ApiServer.put(j, "orderList", orders);
			return j;
		});
	}
}
