/*
 * Account endpoints (userdf/*) of the stub API server, which stands in for the app's server that
 * can't be had here: SMS codes, register, login, forgotten and changed password, mobile change,
 * account deletion, the account tab, company data and sub-accounts.
 */
package stubserver;

import static stubserver.ApiServer.fail;
import static stubserver.ApiServer.o;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.ApiServer.*;
import stubserver.Store.*;

final class AccountApi {
	private AccountApi() {}

	static String mobile(Req r) {
		String m = r.need("mobile", "手机号");
		if (!m.matches("1\\d{10}")) throw fail("手机号格式有误");
		return m;
	}

	static int type(Req r) {
		int t = r.num("type");
		if (t != 1 && t != 2) throw fail("账号类型有误");
		return t;
	}

	static String password(Req r) {
		String p = r.need("password", "密码");
		if (p.length() < 6) throw fail("密码至少6位");
		return p;
	}

	static User company(Req r) {
		if (!r.user.isCompany()) throw fail("仅企业账号可用");
		return r.user;
	}

	static JSONObject info(User c) {
		return o("company", c.company, "creditsno", c.creditsno, "regaddr", c.regaddr, "regtel", c.regtel,
				"bankname", c.bankname, "bankcard", c.bankcard, "license_pic", c.licensePic);
	}

	static void install(ApiServer s) {
		Store db = s.db;
		s.onOpen("userdf/smscode", r -> {
			String mobile = mobile(r), event = r.need("event", "短信类型");
			int type = r.num("type") > 0 ? r.num("type") : r.user != null ? r.user.type : 0;
			boolean taken = db.users.values().stream().anyMatch(u -> u.mobile.equals(mobile) && (type == 0 || u.type == type));
			switch (event) {
				case "df_register", "df_mobile_new" -> { if (taken) throw fail("该手机号已注册"); }
				case "df_forget_pwd", "df_mobile_old", "df_reset_pwd" -> { if (!taken) throw fail("该手机号未注册"); }
				default -> throw fail("未知的短信类型");
			}
			s.sendSms(mobile, event);
			r.msg = "验证码已发送";
			return null;
		});
		s.onOpen("userdf/register", r -> {
			int type = type(r);
			String mobile = mobile(r), username = type == 2 ? r.need("username", "企业账号") : mobile, password = password(r);
			if (db.byMobile(type, mobile) != null) throw fail("该手机号已注册");
			if (db.users.values().stream().anyMatch(u -> u.username.equals(username))) throw fail("该账号已存在");
			s.checkSms(mobile, "df_register", r.str("captcha"));
			User u = new User();
			u.id = db.nextId++; u.type = type; u.username = username; u.mobile = mobile; u.password = password;
			db.users.put(u.id, u);
			db.notify(u, 1, "欢迎使用东方设备服务。");
			r.msg = "注册成功";
			return o("uid", u.id);
		});
		s.onOpen("userdf/login", r -> {
			int type = type(r);
			String account = r.need("username", "账号"), password = r.need("password", "密码");
			for (User u : db.users.values()) {
				if (u.type != type || !(account.equals(u.mobile) || account.equals(u.username)) || !u.password.equals(password)) continue;
				String token = s.newToken();
				db.tokens.put(token, u.id);
				r.msg = "登录成功";
				return o("token", token, "uid", u.id, "type", u.type, "username", u.username, "mobile", u.mobile,
						"nickname", u.name(), "avatar", s.fileUrl(u.avatar));
			}
			throw fail("账号或密码错误");
		});
		s.onOpen("userdf/forgetpwd", r -> {
			int type = type(r);
			String mobile = mobile(r), password = password(r);
			User u = db.byMobile(type, mobile);
			if (u == null) throw fail("该手机号未注册");
			if (type == 2 && !u.username.equals(r.need("username", "企业账号"))) throw fail("企业账号与手机号不匹配");
			s.checkSms(mobile, "df_forget_pwd", r.str("captcha"));
			u.password = password;
			r.msg = "密码已重置，请重新登录";
			return o();
		});
		s.on("userdf/index", r -> {
			User u = r.user;
			JSONArray menus = new JSONArray();
			menus.put(o("name", "company", "title", "关联企业", "icon", s.fileUrl(db.logo), "subtitle", db.linked(u).size() + "家"));
			menus.put(o("name", "company2", "title", "企业资料", "icon", s.fileUrl(db.logo), "subtitle", u.creditsno.isEmpty() ? "待认证" : "已认证"));
			return o("type", String.valueOf(u.type), "mobile", u.mobile, "msgCnt", Store.unread(u), "avatar", s.fileUrl(u.avatar),
					"typeText", u.isCompany() ? "企业账号" : "个人账号", "account", u.name(), "bills", MineApi.billCards(db, u), "menus", menus);
		});
		s.on("userdf/resetpwd", r -> {
			String password = password(r);
			s.checkSms(r.user.mobile, "df_reset_pwd", r.str("captcha"));
			r.user.password = password;
			r.msg = "密码修改成功";
			return o();
		});
		s.on("userdf/checkoldmobile", r -> {
			s.checkSms(r.user.mobile, "df_mobile_old", r.str("captcha"));
			r.msg = "验证通过";
			return o();
		});
		s.on("userdf/bindnewmobile", r -> {
			User u = r.user;
			String mobile = mobile(r);
			if (db.byMobile(u.type, mobile) != null) throw fail("该手机号已注册");
			s.checkSms(mobile, "df_mobile_new", r.str("captcha"));
			for (User c : db.users.values()) c.subs.replaceAll(x -> x.mobile().equals(u.mobile) ? new Sub(x.id(), mobile) : x);
			if (!u.isCompany()) u.username = mobile;
			u.mobile = mobile;
			r.msg = "绑定成功";
			return o("mobile", mobile);
		});
		s.on("userdf/killaccount", r -> {
			db.users.remove(r.user.id);
			db.tokens.values().removeIf(id -> id == r.user.id);
			for (User c : db.users.values()) c.subs.removeIf(x -> x.mobile().equals(r.user.mobile));
			r.msg = "账号已注销";
			return o();
		});
		s.on("userdf/companyinfo", r -> o("companyInfo", info(company(r)), "sampleUrl", s.fileUrl(db.sample)));
		s.on("userdf/companymanage", r -> {
			User c = company(r);
			JSONArray subs = new JSONArray();
			for (Sub x : c.subs) subs.put(o("mobile", x.mobile(), "id", x.id()));
			return o("title", c.name(), "companyInfo", info(c), "subAccount", subs, "ruleUrl", "common/docs?type=subaccount");
		});
		s.on("userdf/companylist", r -> {
			JSONArray list = new JSONArray();
			for (User c : db.linked(r.user)) {
				JSONObject j = info(c);
				ApiServer.put(j, "username", c.username);
				ApiServer.put(j, "mobile", c.mobile);
				list.put(j);
			}
			return o("list", list);
		});
		s.on("userdf/addsubaccount", r -> {
			User c = company(r);
			String mobile = mobile(r);
			if (mobile.equals(c.mobile) || c.subs.stream().anyMatch(x -> x.mobile().equals(mobile))) throw fail("该子账号已存在");
			c.subs.add(new Sub(db.nextId++, mobile));
			User p = db.byMobile(1, mobile);
			if (p != null) db.notify(p, 1, c.name() + " 已将您添加为子账号。");
			r.msg = "添加成功";
			return o();
		});
		s.on("userdf/delsubaccount", r -> {
			if (!company(r).subs.removeIf(x -> x.id() == r.num("id"))) throw fail("子账号不存在");
			r.msg = "删除成功";
			return o();
		});
		s.on("userdf/savecompanyinfo", r -> {
			User c = company(r);
			c.company = r.need("company", "企业名称");
			c.creditsno = r.need("creditsno", "统一社会信用代码");
			c.licensePic = r.need("license_pic", "营业执照");
			c.regaddr = r.str("regaddr"); c.regtel = r.str("regtel"); c.bankname = r.str("bankname"); c.bankcard = r.str("bankcard");
			r.msg = "提交成功";
			return o();
		});
	}
}
