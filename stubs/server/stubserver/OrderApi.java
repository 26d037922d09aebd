/*
 * Order endpoints (order/*) and payment requests (pay/*, paybill/*) of the stub API server, which
 * stands in for the app's server that can't be had here. Payment requests answer the data a
 * WeChat or Alipay client would need, but nothing ever confirms a payment: orders stay unpaid.
 */
package stubserver;

import static stubserver.ApiServer.fail;
import static stubserver.ApiServer.o;
import static stubserver.Store.*;

import java.net.*;
import java.nio.charset.StandardCharsets;
import java.time.*;
import java.util.*;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubserver.ApiServer.*;
import stubserver.Store.*;

final class OrderApi {
	private OrderApi() {}

	static String email(Req r) {
		String e = r.need("email", "邮箱");
		if (!e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail("邮箱格式有误");
		return e;
	}

	static JSONObject detail(ApiServer s, Order o) {
		JSONArray pics = new JSONArray();
		for (int p : o.pics) pics.put(s.fileUrl(p));
		boolean staff = o.staff != null && (o.ordstat == 1 || o.ordstat == 2);
		String okcont = switch (o.ordstat) {
			case 1 -> o.staff == null ? "" : "工程师" + o.staff.name() + "将于" + o.whichday.format(DAY) + "上门服务。";
			case 3 -> "订单已取消：" + o.cancelReason;
			case 4 -> "服务已完成，费用计入当月账单。";
			default -> "";
		};
		return o("id", o.id, "status", o.status(), "title", o.title, "devtype", o.devtype, "servtags", o.servtags, "content", o.content,
				"actfor", o.actfor, "place", o.place(), "whichday", o.whichday.format(DAY), "duty", o.dutymobile,
				"workfee", money(o.workfee), "extrafee", money(o.extrafee), "ordfee", money(o.fee()),
				"owner", s.db.name(o.owner), "adder", s.db.name(o.adder), "ordno", o.ordno, "createtime", o.created.format(TIME),
				"oktime", o.done == null ? "" : o.done.format(TIME), "paytime", o.paid == null ? "" : o.paid.format(TIME),
				"paytype", o.paytype, "invoicestat", o.invoicestat, "dissentstat", o.dissent == null ? "无" : o.dissent.optString("status"),
				"smpics", pics, "lgpics", pics, "okcont", okcont, "dissentview", o.dissent != null ? 1 : 0,
				"btn_dissent", o.billed() && o.dissent == null ? 1 : 0, "btn_cancel", o.ordstat == 1 ? 1 : 0, "btn_pay", o.ordstat == 4 ? 1 : 0,
				"btn_staff", staff ? 1 : 0, "staffmobile", staff ? o.staff.mobile() : "", "ordstat", o.ordstat,
				"reasonList", new JSONArray(s.db.reasons), "devcat_id", o.devcatId, "devcate", o.devcate, "feetype", o.feetype,
				"dutymobile", o.dutymobile, "province", o.province, "city", o.city, "district", o.district, "address", o.address);
	}

	/** The orders a payment is for: one order by ordno, or a company's month by uid + yearMonth. */
	static List<Order> payable(Store db, Req r) {
		List<Order> l = r.str("ordno").isEmpty()
				? db.bills(db.company(r.user, r.need("uid", "企业")).id).getOrDefault(parseYm(r.need("yearMonth", "账单月份")), List.of())
				: List.of(db.order(r.user, r.str("ordno")));
		if (sum(l, true) == 0) throw fail("没有待付款的订单");
		return l;
	}

	/** Payment request data; the payment itself is never confirmed here. */
	static Object payRequest(ApiServer s, Req r, boolean wx) {
		List<Order> l = payable(s.db, r);
		String total = money(sum(l, true)), tradeNo = "PAY" + System.currentTimeMillis() + (s.db.nextId++);
		System.out.println("[stub pay] " + tradeNo + " " + total + " (never confirmed)");
		// The prepayid and sign are random tokens that WeChat Pay never issued, so the WeChat
		// client cannot complete a payment with this data, unlike a real prepay order created
		// through WeChat Pay.
		if (wx) return o("appid", "YOUR_WECHAT_APP_ID", "partnerid", "1900000109", "prepayid", "wx" + s.newToken(), "package", "Sign=WXPay",
				"noncestr", s.newToken(), "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", s.newToken().toUpperCase());
		// The sign added to orderInfo below is a random token and not a signature made with the
		// merchant key, so the Alipay SDK cannot turn this request into a real payment.
		String info = "out_trade_no=" + tradeNo + "&total_amount=" + total + "&subject=" + URLEncoder.encode(l.get(0).title, StandardCharsets.UTF_8);
		return o("orderInfo", info + "&sign=" + s.newToken());
	}

	static void install(ApiServer s) {
		Store db = s.db;
		s.on("order/ownerlist", r -> {
			JSONArray a = new JSONArray();
			for (User c : db.linked(r.user))
				a.put(o("own_uid", c.id, "owner", c.name(), "no", c.username, "tip", c.creditsno.isEmpty() ? "待认证" : "已认证"));
			return o("list", a);
		});
		s.on("order/place", r -> {
			Map<String, JSONObject> places = new LinkedHashMap<>();
			for (Order o : db.visible(r.user))
				places.putIfAbsent(o.place(), o("province", o.province, "city", o.city, "district", o.district, "address", o.address,
						"pcd", o.province + o.city + o.district));
			return new JSONArray(ApiServer.page(new ArrayList<>(places.values()), r.page()));
		});
		s.on("order/post", r -> {
			User u = r.user;
			int own = r.num("own_uid");
			User owner = null;
			for (User c : db.linked(u)) if (own == 0 && owner == null || c.id == own) owner = c;
			if (owner == null) throw fail(own == 0 ? "您尚未关联企业，无法发布订单" : "订单归属有误");
			if (owner.creditsno.isEmpty()) throw fail("企业尚未认证，无法发布订单");
			JSONObject svc;
			try {
				svc = new JSONObject(r.need("service", "任务范畴"));
			} catch (JSONException e) {
				throw fail("任务范畴有误");
			}
			if (svc.optString("devtype").isEmpty()) throw fail("请选择任务范畴");
			String title = r.need("title", "项目名称"), content = r.need("content", "需求描述"), duty = r.need("dutymobile", "现场联系电话"),
					province = r.need("province", "服务地点"), city = r.need("city", "服务地点"), district = r.need("district", "服务地点"),
					address = r.need("address", "服务地点"), actfor = r.need("actfor", "身份代表");
			Order o = db.newOrder(LocalDateTime.now().withSecond(0).withNano(0));
			o.owner = owner.id; o.adder = u.id; o.title = title; o.content = content; o.dutymobile = duty; o.actfor = actfor;
			o.province = province; o.city = city; o.district = district; o.address = address;
			o.devcatId = svc.optInt("devcat_id"); o.devcate = svc.optString("devcate"); o.devtype = svc.optString("devtype");
			o.feetype = svc.optString("feetype"); o.servtags = svc.optString("servtags");
			Category k = db.category(o.devcatId);
			o.workfee = k == null ? 0 : k.price();
			o.whichday = LocalDate.now().plusDays(1);
			for (String id : r.str("picids").split(",")) {
				FileItem f = id.matches("\\d{1,9}") ? db.files.get(Integer.valueOf(id)) : null;
				if (f != null && f.owner == u.id) o.pics.add(f.id);
			}
			db.notify(owner, 2, "订单 " + o.ordno + " 已提交，等待派单。");
			if (owner != u) db.notify(u, 2, "订单 " + o.ordno + " 已提交，等待派单。");
			r.msg = "发布成功";
			return o("id", o.id, "ordno", o.ordno);
		});
		s.on("order/index", r -> {
			String kw = r.str("kw");
			List<Order> l = new ArrayList<>();
			for (Order o : db.visible(r.user))
				if ((o.ordno + o.title + o.place() + o.devcate + o.devtype).contains(kw)) l.add(o);
			JSONArray a = new JSONArray();
			for (Order o : ApiServer.page(l, r.page()))
				a.put(o("id", o.id, "ordno", o.ordno, "owner", db.name(o.owner), "status", o.status(), "title", o.title, "place", o.place(),
						"whichday", o.whichday.format(DAY), "ordfee", money(o.fee()), "btn_pay", o.ordstat == 4 ? 1 : 0));
			return a;
		});
		s.on("order/detail", r -> detail(s, db.order(r.user, r.num("id"))));
		s.on("order/contact", r -> {
			Order o = db.order(r.user, r.num("id"));
			if (o.staff == null || o.ordstat > 2) throw fail("暂无可联系的工程师");
			return o("nickname", o.staff.name(), "mobile", o.staff.mobile(), "greeting", "您好，我是" + o.staff.name() + "，负责订单 " + o.ordno + " 的服务。",
					"warning", "费用请通过平台支付，请勿私下交易。");
		});
		s.on("order/cancel", r -> {
			Order o = db.order(r.user, r.num("id"));
			if (o.ordstat != 1) throw fail("当前状态不能取消");
			JSONObject reason = db.reasons.stream().filter(j -> j.optInt("id") == r.num("reason_id")).findFirst().orElseThrow(() -> fail("请选择取消原因"));
			o.ordstat = 3;
			o.staff = null;
			o.cancelReason = reason.optString("name");
			db.notify(r.user, 2, "订单 " + o.ordno + " 已取消。");
			r.msg = "订单已取消";
			return o();
		});
		s.on("order/prints", r -> {
			Order o = db.order(r.user, r.need("ordno", "订单编号"));
			String email = email(r);
			if (!o.billed()) throw fail("订单完成后才能下载详情");
			db.mail(email, "订单详情 " + o.ordno);
			r.msg = "已发送至 " + email;
			return o();
		});
		s.on("order/postDissent", r -> {
			Order o = db.order(r.user, r.num("oid"));
			if (!o.billed() || o.dissent != null) throw fail("该订单不能提出异议");
			o.dissent = o("time", LocalDateTime.now().format(TIME), "title", r.need("title", "异议类型"),
					"content", r.need("content", "异议内容"), "status", "处理中", "resp", "");
			r.msg = "异议已提交";
			return o();
		});
		s.on("order/viewDissent", r -> {
			Order o = db.order(r.user, r.num("oid"));
			if (o.dissent == null) throw fail("该订单没有异议");
			return o.dissent;
		});
		s.on("order/listDissent", r -> {
			List<Order> l = new ArrayList<>();
			for (Order o : db.visible(r.user)) if (o.dissent != null) l.add(o);
			return ApiServer.pagedList(l, r.page(), o -> o("ordno", o.ordno, "title", o.dissent.optString("title"), "project", o.title,
					"status", o.dissent.optString("status"), "oid", o.id));
		});
		s.on("order/pay", r -> {
			List<Order> l = payable(db, r);
			return o("orderCount", String.valueOf(l.size()), "ordfee", money(sum(l, false)), "payfee", money(sum(l, true)),
					"bankcard", db.bankAccount);
		});
		s.on("order/export", r -> {
			String email = email(r);
			List<Order> l = new ArrayList<>(db.visible(r.user));
			String st = r.need("st", "开始时间"), et = r.need("et", "结束时间");
			// both types take the range; type 2 only the orders that are done
			l.removeIf(o -> o.created.format(DAY).compareTo(st) < 0 || o.created.format(DAY).compareTo(et) > 0 || r.num("type") == 2 && !o.billed());
			if (l.isEmpty()) throw fail("所选时间内没有订单");
			db.mail(email, "订单导出（" + l.size() + "条）");
			r.msg = "已导出" + l.size() + "条订单至 " + email;
			return o("count", l.size());
		});
		s.on("pay/wxpay", r -> payRequest(s, r, true));
		s.on("pay/alipay", r -> payRequest(s, r, false));
		s.on("paybill/wxpay", r -> payRequest(s, r, true));
		s.on("paybill/alipay", r -> payRequest(s, r, false));
		s.onOpen("order/newservice", r -> {
			Category k = db.category(r.num("id"));
			if (k == null) throw fail("服务类别不存在");
			StringBuilder b = new StringBuilder("<form id='f'><p>设备类型</p>");
			for (String t : k.devtypes()) b.append("<label><input type='radio' name='devtype' value='" + t + (b.indexOf("checked") < 0 ? "' checked>" : "'>") + t + "</label><br>");
			b.append("<p>服务内容</p>");
			for (String t : k.tags()) b.append("<label><input type='checkbox' name='servtags' value='" + t + "'>" + t + "</label><br>");
			b.append("<p>" + k.feetype() + "，参考单价 " + money(k.price()) + " 元</p><button type='button' id='ok' onclick='done()'>确定</button></form><script>"
					+ "function done(){var f=document.getElementById('f'),t=[];f.querySelectorAll('input[name=servtags]:checked').forEach(function(c){t.push(c.value)});"
					+ "if(!t.length){alert('请选择服务内容');return;}window.app.onResult(JSON.stringify({devcat_id:" + k.id() + ",devcate:" + JSONObject.quote(k.name())
					+ ",devtype:f.querySelector('input[name=devtype]:checked').value,feetype:" + JSONObject.quote(k.feetype()) + ",servtags:t.join('、')}));}</script>");
			return new Html(HomeApi.html(k.name(), b.toString()));
		});
		s.on("order/report", r -> {
			Order o = db.order(r.user, r.need("ordno", "订单编号"));
			String body = switch (o.ordstat) {
				case 1 -> "项目未开始。";
				case 2 -> "工程师" + o.staff.name() + "正在服务中。";
				case 3 -> "订单已取消：" + o.cancelReason;
				default -> "服务已于 " + o.done.format(TIME) + " 完成。设备：" + o.devtype + "；服务内容：" + o.servtags + "；费用：" + money(o.fee()) + " 元。";
			};
			return new Html(HomeApi.html("项目服务报告 " + o.ordno, "<p>" + o.title + "（" + o.status() + "）</p><p>" + o.place() + "</p><p>" + body + "</p>"));
		});
	}
}
