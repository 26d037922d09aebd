/*
 * Home and common endpoints of the stub API server, which stands in for the app's server that
 * can't be had here: the dashboard (index/*), moments, daily sign-in and share credit, uploads,
 * the app version, the splash ad, job titles and the document pages (common/*).
 */
package stubserver;

import static stubserver.ApiServer.fail;
import static stubserver.ApiServer.o;
import static stubserver.Store.*;

import java.time.*;
import java.util.*;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.ApiServer.*;
import stubserver.Store.*;

final class HomeApi {
	private HomeApi() {}

	static String html(String title, String body) {
		return "<html><head><meta charset='utf-8'><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
	}

	static JSONObject momentItem(ApiServer s, Moment m) {
		return o("id", String.valueOf(m.id), "cover", s.fileUrl(m.cover), "content", m.content, "avatar", s.fileUrl(m.avatar),
				"idname", m.idname, "likes", String.valueOf(m.likes));
	}

	static Moment moment(Store db, String id) {
		for (Moment m : db.moments) if (String.valueOf(m.id).equals(id)) return m;
		throw fail("动态不存在");
	}

	static List<Moment> published(Store db) { return db.moments.stream().filter(m -> m.published).toList(); }

	static void install(ApiServer s) {
		Store db = s.db;
		s.on("index/index", r -> {
			User u = r.user;
			JSONArray order = new JSONArray(), devcat = new JSONArray(), moments = new JSONArray(), slide = new JSONArray();
			for (Order o : db.visible(u).stream().limit(5).toList())
				order.put(o("status", o.status(), "title", o.title, "time", o.created.format(TIME)));
			for (Category k : db.categories) devcat.put(o("ico", s.fileUrl(k.icon()), "id", k.id(), "name", k.name()));
			for (Moment m : published(db).stream().limit(4).toList()) moments.put(momentItem(s, m));
			for (Slide x : db.slides) slide.put(o("pic", s.fileUrl(x.pic()), "url", x.url(), "title", x.title()));
			String title = u.isCompany() && u.creditsno.isEmpty() ? u.name() + "（待认证）" : u.name();
			return o("title", title, "userType", u.type, "notice", unread(u), "order", order, "bills", MineApi.billCards(db, u),
					"annc", db.annc, "devcat", devcat, "moments", moments, "slide", slide);
		});
		s.on("index/order", r -> {
			JSONArray a = new JSONArray();
			for (Order o : ApiServer.page(db.visible(r.user), r.page()))
				a.put(o("status", o.status(), "time", o.created.format(TIME), "title", o.title, "devtype", o.devtype,
						"place", o.place(), "whichday", o.whichday.format(DAY)));
			return a;
		});
		s.on("moments/index", r -> {
			JSONArray a = new JSONArray();
			for (Moment m : ApiServer.page(published(db), r.page())) a.put(momentItem(s, m));
			return a;
		});
		s.on("moments/info", r -> {
			Moment m = moment(db, r.str("id"));
			JSONArray pics = new JSONArray();
			for (int p : m.pics) pics.put(o("url", s.fileUrl(p), "ratio", 1));
			return o("avatar", s.fileUrl(m.avatar), "nickname", m.author, "date", m.date.format(DAY), "pics", pics,
					"content", m.content, "tags", new JSONArray(m.tags), "location", m.location, "canshare", m.published ? 1 : 0,
					"likes", String.valueOf(m.likes), "islike", m.likers.contains(r.user.id) ? 1 : 0, "status", m.published ? "已发布" : "审核中",
					"shareTitle", m.idname, "shareContent", m.content, "shareUrl", s.getBaseUrl() + "moments/view?id=" + m.id);
		});
		s.on("moments/like", r -> {
			Moment m = moment(db, r.str("id"));
			if (!m.published) throw fail("动态审核中");
			if (!m.likers.add(r.user.id)) throw fail("您已点过赞");
			m.likes++;
			r.msg = "点赞成功";
			return o("likes", m.likes);
		});
		s.onOpen("moments/view", r -> {
			Moment m = moment(db, r.str("id"));
			if (!m.published) throw fail("动态审核中");
			return new Html(html(m.idname, "<p>" + m.content + "</p><img src=\"" + s.fileUrl(m.cover) + "\"><p>" + m.location + " · " + m.likes + " 赞</p>"));
		});
		s.on("user/signin", r -> {
			User u = r.user;
			LocalDate today = LocalDate.now();
			String msg = "";
			if (!today.equals(u.signed)) {
				u.streak = today.minusDays(1).equals(u.signed) ? u.streak + 1 : 1;
				u.signed = today;
				u.credits += 5;
				msg = "签到成功，积分 +5";
			}
			return o("signmsg", msg, "shareok", today.equals(u.shared) ? "1" : "0", "year", String.valueOf(today.getYear()),
					"month", String.format("%02d", today.getMonthValue()), "day", String.format("%02d", today.getDayOfMonth()),
					"words", db.words.get(today.getDayOfYear() % db.words.size()),
					"dftext", "已连续签到 " + u.streak + " 天，积分 " + u.credits, "pic", s.fileUrl(db.signPic),
					"epslogo", s.fileUrl(u.avatar == 0 ? db.logo : u.avatar), "qrcode2", s.fileUrl(db.qrcode));
		});
		s.on("user/shareok", r -> {
			if (!LocalDate.now().equals(r.user.shared)) {
				r.user.shared = LocalDate.now();
				r.user.credits += 2;
				r.msg = "分享成功，积分 +2";
			}
			return o("credits", r.user.credits);
		});
		s.on("common/upload", r -> {
			FileItem f = r.files.get("file");
			if (f == null) throw fail("请选择文件");
			int id = db.addFile(f, r.user.id);
			r.msg = "上传成功";
			return o("id", id, "url", "files/" + id);
		});
		s.on("common/delfile", r -> {
			FileItem f = db.files.get(r.num("id"));
			if (f == null || f.owner != r.user.id) throw fail("文件不存在");
			db.files.remove(f.id);
			r.msg = "已删除";
			return o();
		});
		s.onOpen("common/version", r -> o("ver", db.version, "url", s.fileUrl(db.apk), "des", db.versionDes));
		// the splash ad (LaunchActivity): the first slide's picture and link
		s.onOpen("common/launch", r -> db.slides.isEmpty() ? o() : o("pic", s.fileUrl(db.slides.get(0).pic()), "url", db.slides.get(0).url()));
		s.onOpen("common/jobpost", r -> new JSONArray(db.jobs));
		s.onOpen("common/docs", r -> {
			String[] d = db.docs.get(r.str("type"));
			if (d == null) throw fail("文档不存在");
			return new Html(html(d[0], "<p>" + d[1] + "</p>"));
		});
	}
}
