package backend;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import util.CryptoUtil;

import static backend.Backend.err;
import static backend.Backend.now;
import static backend.Backend.ok;
import static backend.Backend.texts;

/**
 * Memberships, orders, payments and
 * agreements; the project, practice settings and check-in; my comments and their replies. Nothing here marks an order or a top-up paid:
 * only a test's own call to /stub/pay does. Product rows: id, courseid, price, expirationdate
 * (text), months. Course rows also carry coursetype, price, studytime, project and agreement (a
 * template with {LinkMan}-style placeholders).
 */
class Purchases {

	static String money(double v) {
		return String.format("%.2f", v);
	}

	static Backend.Row order(Backend b, Backend.Row u, String orderguid) {
		Backend.Row o = b.one("orders", "orderguid", orderguid, "uid", u.s("uid"));
		if (o == null)
			throw new Backend.Fail(-1, "订单不存在");
		return o;
	}

	/** The courses an order buys, as the agreement screens read them. */
	static List<Backend.Row> orderCourses(Backend b, Backend.Row o) {
		List<Backend.Row> list = new ArrayList<>();
		for (Object id : (List<?>) o.get("items")) {
			Backend.Row p = b.one("products", "id", id);
			list.add(agreementCourse(b.one("courses", "id", p.s("courseid"))).with("price", money(p.d("price"))));
		}
		return list;
	}

	static Backend.Row agreementCourse(Backend.Row c) {
		return new Backend.Row().with("courseid", c.s("id"), "coursename", c.s("title"), "banxing", c.s("coursetype"),
				"price", money(c.d("price")), "studytime", c.s("studytime"), "project", c.s("project"));
	}

	/** The agreement data of a user: the courses given and the contact fields on file. */
	static Backend.Row contract(Backend.Row u, List<Backend.Row> courses) {
		return ok("courselist", courses).with(u.texts("address", "linkman", "mobile", "zip", "email", "idcard"));
	}

	/** Signs: stores the filled agreement per course and the contact fields on the user. */
	static void sign(Backend b, Backend.Row u, Backend.Req r, List<Backend.Row> courses) {
		for (String k : new String[] { "linkman", "idcard", "mobile" })
			if (r.p(k).isEmpty())
				throw new Backend.Fail(-1, "请填写完整的签约信息");
		for (String k : new String[] { "linkman", "idcard", "address", "email", "zip" })
			u.put(k, r.p(k));
		u.put("tel", r.p("mobile"));
		for (Backend.Row c : courses) {
			Backend.Row course = b.one("courses", "id", c.s("courseid"));
			String text = course.s("agreement").replace("{IDCard}", r.p("idcard")).replace("{Tel}", r.p("mobile"))
					.replace("{Address}", r.p("address")).replace("{Zip}", r.p("zip")).replace("{Email}", r.p("email"))
					.replace("{CourseTime}", c.s("studytime")).replace("{Organizers}", c.s("project"))
					.replace("{CourseTitle}", c.s("coursename")).replace("{Model}", c.s("banxing"))
					.replace("{AddTime}", now("yyyy-MM-dd")).replace("{Price}", c.s("price"))
					.replace("{LinkMan}", r.p("linkman"));
			String id = b.nextId();
			b.add("agreements", "agreementid", id, "uid", u.s("uid"), "courseid", c.s("courseid"), "content", text);
			Backend.Row e = b.one("enrolments", "uid", u.s("uid"), "courseid", c.s("courseid"));
			if (e != null)
				e.put("agreementid", id);
		}
	}

	/** Marks a pay order paid: a top-up raises the balance, an order grants its memberships. */
	static Backend.Row pay(Backend b, Backend.Req r) {
		Backend.Row po = b.one("payorders", "out_trade_no", r.p("out_trade_no"));
		Backend.Row o = b.one("orders", "orderguid", po == null ? r.p("orderguid") : po.s("orderguid"));
		if (po != null)
			po.put("paid", true);
		if (po != null && o == null) {
			Backend.Row u = b.one("users", "uid", po.s("uid"));
			u.put("balance", u.d("balance") + po.d("price"));
			return ok();
		}
		if (o == null)
			return err(-1, "订单不存在");
		o.put("paid", true);
		for (Object id : (List<?>) o.get("items")) {
			Backend.Row p = b.one("products", "id", id), c = b.one("courses", "id", p.s("courseid"));
			Calendar end = Calendar.getInstance();
			end.add(Calendar.MONTH, Math.max(1, p.i("months")));
			String endtime = new java.text.SimpleDateFormat("yyyy-MM-dd").format(end.getTime());
			b.add("memberships", "uid", o.s("uid"), "courseid", c.s("id"), "coursename", c.s("title"), "endtime", endtime);
			Backend.Row e = b.one("enrolments", "uid", o.s("uid"), "courseid", c.s("id"));
			if (e == null)
				b.add("enrolments", "uid", o.s("uid"), "courseid", c.s("id"), "curstate", "1", "endtime", endtime,
						"remaindertime", "", "agreementid", "", "kaoqi", "", "m26", "1");
			else
				e.with("endtime", endtime, "expired", "0");
		}
		return ok();
	}

	static Backend.Row payOrder(Backend b, Backend.Row u, String orderguid, double price, String gateway) {
		String no = now("yyyyMMddHHmmss") + b.nextId();
		b.add("payorders", "out_trade_no", no, "uid", u.s("uid"), "orderguid", orderguid, "price", price,
				"gateway", gateway, "paid", false);
		// A real Alipay app order string carries the app id, the method, a biz_content JSON and an
		// RSA signature, and Alipay checks it. This stub returns only the trade number, the amount
		// and the subject as plain unsigned key=value text, so a real Alipay client could not pay
		// with it.
		return ok("out_trade_no", no, "alipay_orderinfo", "out_trade_no=" + no + "&total_amount=" + money(price)
				+ "&subject=" + (orderguid.isEmpty() ? "充值" : "购买课程"));
	}

	/** A comment as the comment screens read it: its author, question and replies. */
	static Backend.Row comment(Backend b, Backend.Row c) {
		Backend.Row u = b.one("users", "uid", c.s("uid"));
		List<Backend.Row> replies = texts(b.all("replies", "commentid", c.s("commentid")), "reply_petname",
				"reply_content", "reply_addtime", "reply_userphoto");
		return c.texts("commentid", "title", "content", "addtime").with("qustionid", c.s("qid"),
				"petname", u == null ? "" : u.s("nickname"), "userphoto", u == null ? "" : u.s("icon"), "reply", replies);
	}

	static void register(final Backend b) {
		b.on("/stub/pay", r -> pay(b, r));
		b.on("/member/getmycoursemember", r -> {
			Backend.Row u = b.user(r);
			List<Backend.Row> list = new ArrayList<>();
			for (Backend.Row m : b.all("memberships", "uid", u.s("uid"))) {
				Backend.Row c = b.one("courses", "id", m.s("courseid"));
				if (r.p("categoryid").isEmpty() || c != null && c.s("categoryid").equals(r.p("categoryid")))
					list.add(m.texts("courseid", "coursename", "endtime"));
			}
			return ok("list", list);
		});
		b.on("/member/getcoursememberlist", r -> {
			b.user(r);
			List<Backend.Row> list = new ArrayList<>();
			for (Backend.Row p : b.all("products", "courseid", r.p("courseid")))
				list.add(p.texts("id", "expirationdate").with("price", money(p.d("price"))));
			return ok("list", list);
		});
		b.on("/App/getcourselistbycourseid.ashx", r -> {
			Backend.Row course = b.one("courses", "id", r.p("courseid"));
			List<Backend.Row> list = new ArrayList<>();
			if (course != null)
				for (Backend.Row c : b.all("courses", "categoryid", course.s("categoryid")))
					if (b.one("products", "courseid", c.s("id")) != null)
						list.add(c.texts("id", "title"));
			return ok("courselist", list);
		});
		b.on("/Api/buymember.ashx", r -> {
			Backend.Row u = b.user(r);
			List<Backend.Row> items = Backend.GSON.fromJson(r.p("list").isEmpty() ? "[]" : r.p("list"),
					new com.google.gson.reflect.TypeToken<List<Backend.Row>>() {
					}.getType());
			List<String> ids = new ArrayList<>();
			double price = 0;
			for (Backend.Row item : items) {
				Backend.Row p = b.one("products", "id", item.s("memberid"));
				if (p == null)
					return err(-1, "所选会员不存在");
				ids.add(p.s("id"));
				price += p.d("price");
			}
			if (ids.isEmpty())
				return err(-1, "请选择购买课程时间");
			Backend.Row o = b.add("orders", "orderguid", UUID.randomUUID().toString(), "orderid", b.nextId(),
					"uid", u.s("uid"), "orderprice", money(price), "items", ids, "market", r.p("market"), "paid", false);
			return ok().with(o.texts("orderguid", "orderid", "orderprice"));
		});
		b.on("/Api/checkorder_v2.1.ashx", r -> {
			Backend.Row o = order(b, b.user(r), r.p("orderguid"));
			return ok("step", Boolean.TRUE.equals(o.get("paid")) ? "qianyue" : "zhifu");
		});
		b.on("/user/getrechargeinfo", r -> {
			b.user(r);
			List<Backend.Row> list = new ArrayList<>();
			for (Backend.Row g : b.all("gateways"))
				list.add(g.texts("type", "gateway").with("parameter", CryptoUtil.encrypt(g.s("parameter"), Backend.PAY_KEY)));
			return ok("list", list);
		});
		b.on("/Api/accountrecharge.ashx", r -> {
			double price = Double.parseDouble(r.p("price").isEmpty() ? "0" : r.p("price"));
			if (price <= 0)
				return err(-1, "充值金额无效");
			return payOrder(b, b.user(r), "", price, r.p("gateway"));
		});
		b.on("/Api/createpayorder.ashx", r -> {
			Backend.Row o = order(b, b.user(r), r.p("orderguid"));
			if (Boolean.TRUE.equals(o.get("paid")))
				return err(-1, "订单已支付");
			return payOrder(b, b.user(r), o.s("orderguid"), o.d("orderprice"), r.p("gateway"));
		});
		b.on("/Api/weixinpay_unifiedorder_zhikao_app_bdy.aspx", r -> {
			Backend.Row po = b.one("payorders", "out_trade_no", r.p("orderid"), "uid", b.user(r).s("uid"));
			if (po == null)
				return err(-1, "订单不存在");
			if (po.s("prepay_id").isEmpty())
				po.put("prepay_id", "wx" + UUID.randomUUID().toString().replace("-", ""));
			return ok("prepay_id", po.s("prepay_id"));
		});
		b.on("/Api/mybalance.ashx", r -> {
			Backend.Row u = b.user(r);
			return ok("balance", u.d("balance"), "bkgold", money(u.d("bkgold")));
		});
		b.on("/Api/getxieyiparameter.ashx", r -> {
			Backend.Row u = b.user(r);
			Backend.Row o = order(b, u, r.p("orderguid"));
			if (!Boolean.TRUE.equals(o.get("paid")))
				return err(-1, "订单尚未支付");
			return contract(u, orderCourses(b, o));
		});
		b.on("/Api/getagreement.ashx", r -> {
			Backend.Row c = b.one("courses", "id", r.p("courseid"));
			return c == null || c.s("agreement").isEmpty() ? err(-1, "暂无协议") : ok("agreement", c.s("agreement"));
		});
		b.on("/Api/signxieyi.ashx", r -> {
			Backend.Row u = b.user(r);
			Backend.Row o = order(b, u, r.p("orderguid"));
			if (!Boolean.TRUE.equals(o.get("paid")))
				return err(-1, "订单尚未支付");
			if (Boolean.TRUE.equals(o.get("signed")))
				return err(-1, "协议已签署");
			sign(b, u, r, orderCourses(b, o));
			o.put("signed", true);
			return ok();
		});
		b.on("/Api/checksupplement_v2.ashx", r -> {
			Backend.Row u = b.user(r);
			// any enrolment of the user's, running or expired (restudy asks for expired ones)
			Backend.Row e = b.one("enrolments", "uid", u.s("uid"), "courseid", r.p("courseid"));
			Backend.Row c = b.one("courses", "id", r.p("courseid"));
			if (e == null || c == null || !e.s("agreementid").isEmpty())
				return err(-1, "该课程无需补签协议");
			Backend.Row s = b.one("supplements", "uid", u.s("uid"), "courseid", c.s("id"));
			if (s == null)
				s = b.add("supplements", "supplementid", b.nextId(), "uid", u.s("uid"), "courseid", c.s("id"));
			List<Backend.Row> courses = new ArrayList<>();
			courses.add(agreementCourse(c));
			return contract(u, courses).with("supplementid", s.s("supplementid"));
		});
		b.on("/Api/supplement_v2.ashx", r -> {
			Backend.Row u = b.user(r);
			Backend.Row s = b.one("supplements", "supplementid", r.p("supplementid"), "uid", u.s("uid"));
			if (s == null)
				return err(-1, "补签信息不存在");
			List<Backend.Row> courses = new ArrayList<>();
			courses.add(agreementCourse(b.one("courses", "id", s.s("courseid"))));
			sign(b, u, r, courses);
			b.t("supplements").remove(s);
			return ok();
		});
		b.on("/Api/myrestudy.ashx", r -> ok("list", texts(b.all("restudies", "uid", b.user(r).s("uid")), "courseid", "curstate")));
		b.on("/Api/submitrestudy.ashx", r -> {
			Backend.Row u = b.user(r);
			Backend.Row e = b.one("enrolments", "uid", u.s("uid"), "courseid", r.p("courseid"));
			if (e == null || !Accounts.expired(e))
				return err(-1, "该课程无需重学");
			if (b.one("restudies", "uid", u.s("uid"), "courseid", r.p("courseid"), "curstate", "审核中") != null)
				return err(-1, "您的申请正在审核，请耐心等待！");
			b.add("restudies", "uid", u.s("uid"), "courseid", r.p("courseid"), "curstate", "审核中",
					"addtime", now("yyyy-MM-dd HH:mm:ss"));
			return ok();
		});
		b.on("/Api/myagreement.ashx", r -> {
			Backend.Row a = b.one("agreements", "agreementid", r.p("agreementid"), "uid", b.user(r).s("uid"));
			return a == null ? err(-1, "协议不存在") : ok("content", Backend.urlEncode(a.s("content")));
		});
		b.on("/Api/project/setproject.ashx", r -> {
			b.user(r).put("project", r.p("project"));
			return ok();
		});
		b.on("/App/brushquestionmode/saveset.ashx", r -> {
			Backend.Row u = b.user(r);
			int number = r.n("brushquestion_number", 0), mode = r.n("brushquestion_mode", 0);
			if (b.one("brushnumbers", "number", number) == null || mode < 1 || mode > b.all("brushmodes").size())
				return err(-1, "设置无效");
			u.with("brushnumber", number, "brushmode", mode);
			return ok();
		});
		b.on("/signin/usersignininfo", r -> {
			Backend.Row u = b.user(r);
			String course = r.p("courseid"), today = now("yyyy-MM-dd");
			boolean already = b.one("signins", "uid", u.s("uid"), "courseid", course, "day", today) != null;
			if (!already)
				b.add("signins", "uid", u.s("uid"), "courseid", course, "day", today);
			int days = b.all("signins", "uid", u.s("uid"), "courseid", course).size();
			Set<String> users = new HashSet<>();
			int fewer = 0;
			for (Backend.Row s : b.all("signins", "courseid", course))
				if (users.add(s.s("uid")) && b.all("signins", "uid", s.s("uid"), "courseid", course).size() < days)
					fewer++;
			int questions = 0;
			for (Backend.Row p : b.all("papers", "uid", u.s("uid"), "courseid", course))
				questions += b.all("answers", "paperid", p.s("paperid")).size();
			int video = 0;
			for (Backend.Row s : b.all("studytime", "uid", u.s("uid"), "courseid", course))
				if (s.s("type").matches("14|18|23|25|26"))
					video += s.i("seconds");
			Backend.Row quote = b.one("quotes");
			return ok("issignin", already ? "1" : "0", "signindays", String.valueOf(days),
					"percentage", String.valueOf(users.size() <= 1 ? 100 : 100 * fewer / (users.size() - 1)),
					"shuatinum", String.valueOf(questions), "watchvideotime", video,
					"author", quote == null ? "" : quote.s("author"), "wisdom", quote == null ? "" : quote.s("wisdom"));
		});
		b.on("/App/mycomment.ashx", r -> {
			Backend.Row u = b.user(r);
			List<Backend.Row> mine = b.all("comments", "uid", u.s("uid"), "courseid", r.p("courseid"));
			List<Backend.Row> list = new ArrayList<>();
			for (Backend.Row c : r.page(mine, "pageindex", "pagesize"))
				list.add(comment(b, c));
			return ok("count", mine.size(), "list", list);
		});
		b.on("/App/questioncomment.ashx", r -> {
			b.user(r);
			List<Backend.Row> list = new ArrayList<>();
			for (Backend.Row c : b.all("comments", "qid", r.p("qid")))
				list.add(0, comment(b, c));
			return ok("count", list.size(), "list", list);
		});
		b.on("/App/pushcomment.ashx", r -> {
			Backend.Row u = b.user(r);
			Backend.Row q = b.one("questions", "qid", r.p("qid"));
			if (q == null)
				return err(-1, "试题不存在");
			if (r.p("content").isEmpty() || r.p("content").length() > 500)
				return err(-1, "提问内容无效");
			String id = b.nextId();
			b.add("comments", "commentid", id, "uid", u.s("uid"), "courseid", r.p("courseid"), "qid", q.s("qid"),
					"title", q.s("stem"), "content", r.p("content"), "addtime", now("yyyy-MM-dd HH:mm:ss"));
			return ok("commentid", id);
		});
		b.on("/App/pushcommentreply.ashx", r -> {
			Backend.Row u = b.user(r);
			Backend.Row c = b.one("comments", "commentid", r.p("commentid"));
			if (c == null)
				return err(-1, "评论不存在");
			if (r.p("content").isEmpty() || r.p("content").length() > 1000)
				return err(-1, "回复内容无效");
			b.add("replies", "commentid", c.s("commentid"), "uid", u.s("uid"),
					"reply_petname", r.p("nickname").isEmpty() ? u.s("nickname") : r.p("nickname"),
					"reply_content", r.p("content"), "reply_addtime", now("yyyy-MM-dd HH:mm:ss"),
					"reply_userphoto", u.s("icon"));
			return ok();
		});
	}
}
