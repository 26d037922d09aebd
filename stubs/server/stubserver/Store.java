/*
 * In-memory state of the stub API server (stands in for the app's server, which can't be had
 * here): accounts, tokens, SMS codes, files, orders, moments, invoices, notices, and the small seed
 * those start from. Dates in the seed are relative to today, so months and years always differ.
 */
package stubserver;

import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static stubserver.ApiServer.fail;
import static stubserver.ApiServer.o;

import org.json.JSONObject;

final class Store {
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd"),
			TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	static final class FileItem {
		int id, owner;
		final String name, type;
		final byte[] data;
		FileItem(String name, String type, byte[] data) { this.name = name; this.type = type; this.data = data; }
	}
	record Sms(String code, long expires) {}
	record Sub(int id, String mobile) {}
	record Category(int id, String name, int icon, String feetype, double price, List<String> devtypes, List<String> tags) {}
	record Slide(int pic, String url, String title) {}
	record Staff(String name, String mobile) {}

	/** An account: type 1 = person, 2 = company (as the login's "type"). */
	static final class User {
		int id, type, avatar, credits, streak;
		String username, mobile, password, nickname = "", gender = "", birthday = "", province = "", city = "", district = "", jobpost = "";
		String company = "", creditsno = "", regaddr = "", regtel = "", bankname = "", bankcard = "", licensePic = "";
		final List<Sub> subs = new ArrayList<>();
		final List<JSONObject> notices = new ArrayList<>();
		LocalDate signed, shared;

		boolean isCompany() { return type == 2; }
		String name() { return isCompany() ? (company.isEmpty() ? username : company) : (nickname.isEmpty() ? mobile : nickname); }
	}

	/** ordstat: 1 waiting, 2 in service, 3 cancelled, 4 done and unpaid, 5 paid. */
	static final class Order {
		int id, owner, adder, devcatId, ordstat = 1;
		String ordno, title, content, devcate, devtype, feetype, servtags, actfor, province, city, district, address, dutymobile;
		String invoicestat = "未开票", paytype = "", cancelReason = "";
		LocalDateTime created, done, paid;
		LocalDate whichday;
		double workfee, extrafee;
		final List<Integer> pics = new ArrayList<>();
		Staff staff;
		JSONObject dissent;

		double fee() { return workfee + extrafee; }
		boolean billed() { return ordstat == 4 || ordstat == 5; }
		String place() { return province + city + district + address; }
		String status() {
			return switch (ordstat) {
				case 1 -> staff == null ? "待派单" : "待服务";
				case 2 -> "服务中";
				case 3 -> "已取消";
				case 4 -> "待付款";
				default -> "已完成";
			};
		}
	}

	static final class Moment {
		int id, cover, avatar, likes;
		String author, idname, content, location;
		boolean published = true;
		List<Integer> pics;
		List<String> tags;
		LocalDate date;
		final Set<Integer> likers = new HashSet<>();
	}

	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<String, Integer> tokens = new HashMap<>();
	final Map<String, Sms> sms = new HashMap<>();
	final Map<Integer, FileItem> files = new HashMap<>();
	final List<Order> orders = new ArrayList<>();
	final List<Moment> moments = new ArrayList<>();
	final List<JSONObject> invoices = new ArrayList<>(), feedback = new ArrayList<>(), reasons = new ArrayList<>(), outbox = new ArrayList<>();
	final List<Category> categories = new ArrayList<>();
	final List<Slide> slides = new ArrayList<>();
	final List<Staff> staff = List.of(new Staff("王师傅", "13700000011"), new Staff("赵师傅", "13700000012"));
	final Map<Integer, String> noticeTypes = new LinkedHashMap<>();
	final Map<Integer, Integer> noticeIcons = new HashMap<>();
	final Map<String, String[]> docs = new LinkedHashMap<>();
	final List<String> jobs = List.of("设备工程师", "采购经理", "行政主管", "生产主管", "总经理", "其他");
	final List<String> words = List.of("安全无小事。", "预防胜于抢修。", "细节决定设备寿命。");
	String annc = "节假日服务时间有调整。", version = "2.10.0", versionDes = "修复已知问题。";
	String hotline = "4008000000", bankAccount = "6228480000000000000";
	int apk, sample, signPic, qrcode, logo;
	int nextId = 100;

	int addFile(FileItem f, int owner) {
		f.id = nextId++;
		f.owner = owner;
		files.put(f.id, f);
		return f.id;
	}

	User byMobile(int type, String mobile) {
		for (User u : users.values()) if (u.type == type && u.mobile.equals(mobile)) return u;
		return null;
	}

	/** The companies whose orders and bills u sees: itself, or those that took u as sub-account. */
	List<User> linked(User u) {
		List<User> l = new ArrayList<>();
		for (User c : users.values())
			if (c == u && u.isCompany() || !u.isCompany() && c.subs.stream().anyMatch(s -> s.mobile().equals(u.mobile))) l.add(c);
		return l;
	}

	User company(User u, String uid) {
		for (User c : linked(u)) if (String.valueOf(c.id).equals(uid)) return c;
		throw fail("无权查看该企业");
	}

	/** Orders u owns or added, newest first. */
	List<Order> visible(User u) {
		List<Order> l = new ArrayList<>();
		for (Order o : orders) if (o.owner == u.id || o.adder == u.id) l.add(o);
		l.sort(Comparator.comparing((Order o) -> o.created).reversed());
		return l;
	}

	Order order(User u, int id) {
		for (Order o : visible(u)) if (o.id == id) return o;
		throw fail("订单不存在");
	}

	Order order(User u, String ordno) {
		for (Order o : visible(u)) if (o.ordno.equals(ordno)) return o;
		throw fail("订单不存在");
	}

	/** A company's bills: its done orders by the month they were done in. */
	TreeMap<YearMonth, List<Order>> bills(int uid) {
		TreeMap<YearMonth, List<Order>> m = new TreeMap<>();
		for (Order o : orders)
			if (o.owner == uid && o.billed()) m.computeIfAbsent(YearMonth.from(o.done), k -> new ArrayList<>()).add(o);
		return m;
	}

	static double sum(List<Order> l, boolean unpaidOnly) {
		double s = 0;
		for (Order o : l) if (!unpaidOnly || o.ordstat == 4) s += o.fee();
		return s;
	}

	static String money(double d) { return String.format("%.2f", d); }

	static String ym(YearMonth m) { return m.getYear() + "年" + String.format("%02d月", m.getMonthValue()); }

	private static final Pattern YM = Pattern.compile("(\\d{4})\\D*(\\d{1,2})?");

	/** "2024年03月", "2024-03" or "2024" (then month 1). */
	static YearMonth parseYm(String s) {
		Matcher m = YM.matcher(s);
		if (!m.find()) throw fail("日期格式有误");
		return YearMonth.of(Integer.parseInt(m.group(1)), m.group(2) == null ? 1 : Integer.parseInt(m.group(2)));
	}

	void notify(User u, int type, String content) {
		u.notices.add(0, o("type", type, "time", LocalDateTime.now().format(TIME), "content", content, "isread", 0));
	}

	static int unread(User u) {
		int n = 0;
		for (JSONObject j : u.notices) if (j.optInt("isread") == 0) n++;
		return n;
	}

	// ---------------------------------------------------------------- seed

	void seed() {
		logo = img("logo");
		sample = img("license-sample");
		signPic = img("sign");
		qrcode = img("qrcode");
		apk = addFile(new FileItem("dfxy-" + version + ".apk", "application/vnd.android.package-archive", "stand-in apk".getBytes(ISO_8859_1)), 0);
		String[][] cats = {{"空调维保", "按台计费", "300", "中央空调,分体空调", "清洗保养,故障检修"},
				{"电梯维保", "按次计费", "800", "乘客电梯,货梯", "例行保养,故障维修"}, {"消防检测", "按项目计费", "1500", "喷淋系统,烟感报警", "年度检测"},
				{"水泵维修", "按台计费", "450", "离心泵,增压泵", "拆检,更换密封"}, {"配电检修", "按次计费", "1200", "配电柜,变压器", "绝缘测试,故障抢修"}};
		for (int i = 0; i < cats.length; i++)
			categories.add(new Category(i + 1, cats[i][0], img("cat" + (i + 1)), cats[i][1],
					Double.parseDouble(cats[i][2]), List.of(cats[i][3].split(",")), List.of(cats[i][4].split(","))));
		slides.add(new Slide(img("slide1"), "common/docs?type=service", "服务协议"));
		slides.add(new Slide(img("slide2"), "", "安心维保"));
		noticeTypes.put(1, "系统通知");
		noticeTypes.put(2, "订单消息");
		noticeTypes.put(3, "账单提醒");
		for (int t : noticeTypes.keySet()) noticeIcons.put(t, img("notice" + t));
		String[] rs = {"计划有变", "信息填写有误", "已找到其他服务商", "其他原因"};
		for (int i = 0; i < rs.length; i++) reasons.add(o("id", i + 1, "name", rs[i]));
		docs.put("userAgreement", new String[]{"用户协议", "注册即表示您同意本协议。"});
		docs.put("privacyPolicy", new String[]{"隐私政策", "我们只收集提供服务所需的信息。"});
		docs.put("service", new String[]{"服务协议", "服务完成后按月出具账单。"});
		docs.put("servicetime", new String[]{"服务时间安排", "工作日 8:30-17:30 上门服务。"});
		docs.put("subaccount", new String[]{"子账号功能使用规则", "子账号可代企业发布订单。"});

		User c = new User();
		c.id = 1; c.type = 2; c.username = "dongfang"; c.mobile = ApiServer.COMPANY_MOBILE; c.password = ApiServer.PASSWORD;
		c.nickname = "东方精密"; c.company = "东方精密制造有限公司"; c.creditsno = "91310115MA1K4LXX2B";
		c.regaddr = "上海市张江路88号"; c.regtel = "021-50000001"; c.bankname = "招商银行张江支行"; c.bankcard = "6214830000000001";
		c.avatar = logo;
		c.licensePic = "files/" + img("license");
		c.subs.add(new Sub(1, ApiServer.PERSON_MOBILE));
		users.put(c.id, c);
		User p = new User();
		p.id = 2; p.type = 1; p.username = p.mobile = ApiServer.PERSON_MOBILE; p.password = ApiServer.PASSWORD;
		p.nickname = "李工"; p.gender = "男"; p.birthday = "1990-05-12"; p.province = "上海市"; p.city = "上海市"; p.district = "浦东新区";
		p.jobpost = "设备工程师"; p.avatar = img("avatar2");
		users.put(p.id, p);

		LocalDateTime now = LocalDateTime.now().withSecond(0).withNano(0);
		// state, months ago (days for the recent ones), category, adder
		Order o1 = order(5, now.minusMonths(4), 1, "中央空调年度保养", c.id);
		o1.paid = o1.done.plusDays(5); o1.paytype = "对公转账"; o1.invoicestat = "已开票";
		Order o2 = order(4, now.minusMonths(3), 2, "乘客电梯故障维修", c.id);
		o2.dissent = o("time", o2.done.plusDays(1).format(TIME), "title", "费用异议", "content", "额外费用不符。", "status", "处理中", "resp", "");
		order(4, now.minusMonths(2), 4, "循环水泵更换密封", p.id);
		order(4, now.minusMonths(1), 3, "仓库喷淋年度检测", c.id);
		order(2, now.minusDays(5), 5, "配电柜绝缘测试", c.id);
		order(1, now.minusDays(1), 1, "分体空调清洗", p.id);
		order(3, now.minusDays(20), 4, "宿舍楼增压泵检修", c.id).cancelReason = "计划有变";
		invoices.add(o("id", nextId++, "uid", c.id, "oids", String.valueOf(o1.id), "time", o1.paid.plusDays(2).format(TIME), "status", "已开票",
				"company", c.company, "num", "1", "invamt", money(o1.fee()), "invnos", "No.31000012345", "invtype", "增值税专用发票",
				"creditsno", c.creditsno, "regaddr", c.regaddr, "regtel", c.regtel, "bankname", c.bankname, "bankcard", c.bankcard,
				"idname", "张会计", "phone", "13800000003", "address", c.regaddr, "exno", "SF1234567890"));

		String[][] ms = {{"王师傅", "空调组", "中央空调年度保养完成。", "浦东新区", "空调,保养", "12"},
				{"赵师傅", "电梯组", "电梯例行保养完成。", "闵行区", "电梯", "8"}, {"赵师傅", "消防组", "喷淋系统检测中。", "嘉定区", "消防", "0"}};
		for (int i = 0; i < ms.length; i++) {
			Moment m = new Moment();
			m.id = i + 1; m.author = ms[i][0]; m.idname = ms[i][1]; m.content = ms[i][2]; m.location = ms[i][3];
			m.tags = List.of(ms[i][4].split(",")); m.likes = Integer.parseInt(ms[i][5]);
			m.cover = img("moment" + m.id);
			m.avatar = img("staff" + m.id);
			m.pics = List.of(m.cover, m.avatar);
			m.date = now.toLocalDate().minusDays(3L * i);
			m.published = i < 2;
			moments.add(m);
		}
		notify(c, 1, "欢迎使用。");
		ApiServer.put(c.notices.get(0), "isread", 1);
		notify(c, 2, "订单 " + o2.ordno + " 已完成，请及时付款。");
		notify(c, 3, "您有待付款的账单。");
		notify(p, 1, "欢迎使用。");
	}

	private Order order(int state, LocalDateTime created, int cat, String title, int adder) {
		Category k = categories.get(cat - 1);
		Order o = newOrder(created);
		o.owner = 1; o.adder = adder; o.ordstat = state; o.title = title;
		o.devcatId = k.id(); o.devcate = k.name(); o.devtype = k.devtypes().get(0); o.servtags = k.tags().get(0); o.feetype = k.feetype();
		o.content = title + "，请安排上门。"; o.actfor = "设备部";
		o.province = "上海市"; o.city = "上海市"; o.district = "浦东新区"; o.address = "张江路88号" + (o.id % 2 + 1) + "号楼";
		o.dutymobile = "13800000009"; o.whichday = created.toLocalDate().plusDays(1);
		o.workfee = k.price();
		if (state == 4 || state == 5) { o.done = created.plusDays(2); o.extrafee = 50 * o.id; }
		if (state == 1 || state == 2) o.staff = staff.get(o.id % 2);
		o.pics.add(img("order" + o.id));
		return o;
	}

	/** A new order with its id and number, added to the list. */
	Order newOrder(LocalDateTime created) {
		Order o = new Order();
		o.id = orders.size() + 1;
		o.created = created;
		o.ordno = "DF" + created.format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%04d", o.id);
		orders.add(o);
		return o;
	}

	Category category(int id) {
		for (Category k : categories) if (k.id() == id) return k;
		return null;
	}

	String name(int uid) {
		User u = users.get(uid);
		return u == null ? "已注销用户" : u.name();
	}

	/** "Sends" a mail: kept in the outbox and logged. */
	void mail(String to, String subject) {
		outbox.add(o("to", to, "subject", subject, "time", LocalDateTime.now().format(TIME)));
		System.out.println("[stub mail] to " + to + ": " + subject);
	}

	/** A seeded picture (a one-pixel PNG). */
	private int img(String name) {
		return addFile(new FileItem(name + ".png", "image/png", Base64.getDecoder().decode(PIXEL)), 0);
	}

	private static final String PIXEL = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
}
