package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import util.CryptoUtil;

import static backend.Backend.err;
import static backend.Backend.now;
import static backend.Backend.ok;
import static backend.Backend.texts;

/** Accounts, sessions, profile, exams and courses, settings, check-in. */
class Accounts {

	static final Random RANDOM = new Random();

	static String code() {
		return String.valueOf(100000 + RANDOM.nextInt(900000));
	}

	/** The login reply: the fields the app's Account bean reads. */
	static Backend.Row loginReply(Backend b, Backend.Row u) {
		return ok("uid", u.s("uid"), "username", u.s("username"), "nickname", u.s("nickname"),
				"mobile", u.s("mobile"), "sessionid", b.login(u),
				"pwd", CryptoUtil.encrypt(u.s("password"), Backend.LOGIN_KEY));
	}

	static Backend.Row byName(Backend b, String name) {
		Backend.Row u = b.one("users", "username", name);
		return u != null || name.isEmpty() ? u : b.one("users", "mobile", name);
	}

	static boolean expired(Backend.Row enrolment) {
		String end = enrolment.s("endtime");
		return "1".equals(enrolment.s("expired")) || !end.isEmpty() && end.compareTo(now("yyyy-MM-dd")) < 0;
	}

	/** The user's enrolment in a course that is still running, or null. */
	static Backend.Row enrolment(Backend b, Backend.Row u, String courseid) {
		Backend.Row e = b.one("enrolments", "uid", u.s("uid"), "courseid", courseid);
		return e == null || expired(e) ? null : e;
	}

	static Backend.Row courses(Backend b, Backend.Req r, boolean expired) {
		List<Backend.Row> list = new ArrayList<>();
		for (Backend.Row e : b.all("enrolments", "uid", b.user(r).s("uid"))) {
			Backend.Row c = b.one("courses", "id", e.s("courseid"));
			if (c != null && expired(e) == expired)
				list.add(new Backend.Row().with("courseId", c.i("id"), "courseName", c.s("title"),
						"categoryid", c.s("categoryid"), "courseType", c.s("coursetype"), "curState", e.s("curstate"),
						"endTime", e.s("endtime"), "studyTime", c.s("studytime"),
						"remainderTime", e.s("remaindertime"), "agreementId", e.s("agreementid")));
		}
		return ok("count", list.size(), "list", r.page(list, "pagecurrent", "pagesize"));
	}

	static void register(final Backend b) {
		b.on("/Api/applogin.ashx", r -> {
			Backend.Row u = byName(b, r.p("user"));
			String pwd;
			try {
				pwd = CryptoUtil.decrypt(r.p("pwd"), Backend.LOGIN_KEY);
			} catch (Exception e) {
				pwd = null;
			}
			if (u == null || !u.s("password").equals(pwd))
				return err(-1, "用户名或密码错误");
			if (!r.p("openid").isEmpty())
				b.add("bindings", "source", r.p("source"), "openid", r.p("openid"), "unionid", r.p("unionid"), "uid", u.s("uid"));
			return loginReply(b, u);
		});
		b.on("/Api/mycourse.ashx", r -> courses(b, r, false));
		b.on("/Api/mycourse_expired.ashx", r -> courses(b, r, true));
		b.on("/Api/binding/thirdauth.ashx", r -> {
			Backend.Row bind = b.one("bindings", "source", r.p("source"), "openid", r.p("openid"));
			Backend.Row u = bind == null ? null : b.one("users", "uid", bind.s("uid"));
			return u == null ? err(-1, "该账号未绑定") : loginReply(b, u);
		});
		b.on("/Api/yzmlogin/sendyzm.ashx", r -> {
			b.t("codes").removeAll(b.all("codes", "mobile", r.p("mobile")));
			String code = code();
			b.add("codes", "mobile", r.p("mobile"), "code", code);
			b.add("outbox", "mobile", r.p("mobile"), "content", "您的登录验证码是" + code);
			return ok();
		});
		b.on("/Api/yzmlogin/checkyzm.ashx", r -> {
			if (r.p("yzm").isEmpty() || b.one("codes", "mobile", r.p("mobile"), "code", r.p("yzm")) == null)
				return err(-1, "验证码错误");
			Backend.Row u = b.one("users", "mobile", r.p("mobile"));
			if (u == null)
				return err(-1, "该手机号尚未注册");
			b.t("codes").removeAll(b.all("codes", "mobile", r.p("mobile")));
			return loginReply(b, u);
		});
		b.on("/Api/sendsms.ashx", r -> {
			b.add("outbox", "mobile", CryptoUtil.decrypt(r.p("mobile"), Backend.REG_KEY), "content", r.p("content"));
			return ok();
		});
		b.on("/Api/register_v2.ashx", r -> {
			String user = r.p("user"), mobile = r.p("mobile");
			if (user.isEmpty() || byName(b, user) != null || !mobile.isEmpty() && byName(b, mobile) != null)
				return err(-1, "该账号已注册");
			String uid = b.nextId();
			b.add("users", "uid", uid, "username", user, "mobile", mobile,
					"password", CryptoUtil.decrypt(r.p("pwd"), Backend.REG_KEY), "nickname", "");
			return ok("uid", uid);
		});
		b.on("/Api/finduser.ashx", r -> {
			Backend.Row u = byName(b, r.p("username"));
			if (u == null)
				return err(-1, "用户不存在");
			String infoid = b.nextId();
			b.add("recovery", "infoid", infoid, "uid", u.s("uid"), "code", "", "checked", false);
			return ok("infoid", infoid, "mobile", u.s("mobile"), "email", u.s("email"));
		});
		b.on("/Api/sendinfo.ashx", r -> {
			Backend.Row rec = b.one("recovery", "infoid", r.p("infoid"));
			Backend.Row u = rec == null ? null : b.one("users", "uid", rec.s("uid"));
			if (u == null || u.s("mobile").isEmpty())
				return err(-1, "无法发送验证码");
			rec.with("code", code(), "checked", false);
			b.add("outbox", "mobile", u.s("mobile"), "content", "您的找回密码验证码是" + rec.s("code"));
			return ok();
		});
		b.on("/Api/checkcode.ashx", r -> {
			Backend.Row rec = b.one("recovery", "infoid", r.p("infoid"));
			if (rec == null || rec.s("code").isEmpty() || !rec.s("code").equals(r.p("code")))
				return err(-1, "验证码错误");
			rec.put("checked", true);
			return ok();
		});
		b.on("/Api/resetpwd.ashx", r -> {
			Backend.Row rec = b.one("recovery", "infoid", r.p("infoid"), "checked", true);
			if (rec == null)
				return err(-1, "请先验证手机");
			if (r.p("newpwd").isEmpty())
				return err(-1, "密码不能为空");
			b.one("users", "uid", rec.s("uid")).put("password", r.p("newpwd"));
			b.t("recovery").remove(rec);
			return ok();
		});
		b.on("/Api/modifypwd.ashx", r -> {
			if (r.p("newpwd").isEmpty())
				return err(-1, "密码不能为空");
			b.user(r).put("password", r.p("newpwd"));
			return ok();
		});
		b.on("/App/feedback.ashx", r -> {
			if (r.p("content").isEmpty())
				return err(-1, "反馈内容不能为空");
			b.add("feedbacks", "uid", b.user(r).s("uid"), "content", r.p("content"), "addtime", now("yyyy-MM-dd HH:mm:ss"));
			return ok();
		});
		b.on("/App/loginout.ashx", r -> {
			b.t("sessions").removeAll(b.all("sessions", "sessionid", r.p("sessionid")));
			return ok();
		});
		for (String path : new String[] { "/api/statement.htm", "/api/privacy.htm" })
			b.on(path, r -> {
				Backend.Row page = b.one("pages", "path", path);
				return page == null ? err(404, "no such page") : page.s("html");
			});

		// ---- profile and exam ----
		b.on("/Api/getnickname.ashx", r -> {
			Backend.Row u = b.one("users", "uid", r.p("uid"));
			return u == null ? err(-1, "用户不存在") : ok("nickname", u.s("nickname"));
		});
		b.on("/Api/myaccount_v3.ashx", r -> ok().with(b.user(r).texts("linkman", "tel", "email", "qq", "area",
				"weixin", "idcard", "address", "icon", "nickname")));
		b.on("/Api/editmyaccount.ashx", r -> {
			Backend.Row u = b.user(r);
			for (String k : new String[] { "tel", "email", "qq", "idcard", "area" })
				if (r.containsKey(k))
					u.put(k, r.p(k));
			return ok();
		});
		b.on("/Api/project/checkproject.ashx", r -> ok("isexist", b.user(r).s("project").isEmpty() ? 0 : 1));
		b.on("/App/getcoursebycategory_v3.ashx", r -> {
			List<Backend.Row> list = new ArrayList<>();
			for (Backend.Row c : b.all("courses", "categoryid", r.p("categoryid")))
				if (r.p("coursetype").isEmpty() || r.p("coursetype").equals(c.s("coursetype")))
					list.add(new Backend.Row().with("categoryid", c.s("categoryid"), "id", c.i("id"), "title", c.s("title")));
			return ok("courselist", list).with("errmsg", list.isEmpty() ? "该考试暂无课程" : "ok");
		});
		b.on("/App/getkqlist.ashx", r -> {
			b.user(r);
			return ok("list", texts(b.all("sittings", "courseid", r.p("courseid")), "kaoqi", "starttime"));
		});
		b.on("/Api/changekq/changekaoqi.ashx", r -> {
			Backend.Row u = b.user(r);
			if (b.one("sittings", "courseid", r.p("courseid"), "kaoqi", r.p("kaoqi")) == null)
				return err(-1, "考期不存在");
			if (Accounts.enrolment(b, u, r.p("courseid")) == null)
				return err(-1, "您尚未购买该课程");
			String token = code(); // the check code, texted to the user's mobile
			b.add("kqchanges", "uid", u.s("uid"), "courseid", r.p("courseid"), "kaoqi", r.p("kaoqi"), "token", token);
			b.add("outbox", "mobile", u.s("mobile"), "content", "您修改考试时间的验证码是" + token);
			return ok("token", token);
		});

		// ---- settings and check-in ----
		b.on("/App/brushquestionmode/myset.ashx", r -> {
			Backend.Row u = b.user(r);
			List<String> numbers = new ArrayList<>();
			for (Backend.Row n : b.all("brushnumbers"))
				numbers.add(n.s("number"));
			List<Backend.Row> modes = texts(b.all("brushmodes"), "title");
			// the user's own choice, else the first number and the first mode on offer
			return ok("brushquestion_number", u.containsKey("brushnumber") ? u.i("brushnumber")
					: numbers.isEmpty() ? 0 : Integer.parseInt(numbers.get(0)),
					"brushquestion_mode", u.containsKey("brushmode") ? u.i("brushmode") : modes.isEmpty() ? 0 : 1,
					"numberlist", numbers, "modelist", modes);
		});
	}
}
