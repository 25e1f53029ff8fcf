package backend;

import static backend.Backend.err;
import static backend.Backend.ok;
import static backend.Backend.texts;

/**
 * The other version's main screen and launch ads (com.prisavan): the chosen exam with its tab
 * bar, the red dot, ads and ad records.
 */
class Prisavan {

	static void register(final Backend b) {
		// The exam (categories row: templateid, showunit) with its courses and its tab bar (tabbars rows).
		b.on("/exam/findUserInterestCourse", r -> {
			b.user(r);
			Backend.Row cat = b.one("categories", "id", r.p("categoryId"));
			if (cat == null)
				return err(-1, "考试不存在");
			return ok("isShowUnit", cat.i("showunit"), "interestExam", new Backend.Row().with("categoryId", cat.s("id"),
					"templateId", cat.i("templateid"), "courseList", texts(b.all("courses", "categoryid", cat.s("id")), "id"),
					"appTabbarList", texts(b.all("tabbars", "categoryid", cat.s("id")), "type", "title")));
		});
		// Has the user something new under the tab (type)?
		b.on("/exam/findClassTabbar", r -> {
			Backend.Row u = b.user(r);
			return ok("redDot", b.one("reddots", "uid", u.s("uid"), "categoryid", r.p("categoryId"),
					"type", r.p("type")) == null ? "0" : "1");
		});
		b.on("/userInfo/getAdList", r -> ok("list", texts(b.all("ads", "type", r.p("type"), "categoryid", r.p("categoryid"),
				"pageType", r.p("pageType")), "id", "title", "img", "pageId", "url")));
		b.on("/userInfo/addAdRecord", r -> {
			if (b.one("ads", "id", r.p("id")) == null)
				return err(-1, "广告不存在");
			b.add("adrecords", "uid", r.p("uid"), "id", r.p("id"), "event", r.p("event"), "pageType", r.p("pageType"));
			return ok();
		});
	}
}
