/*
 * Registers video, live, chat and nickname endpoints on a Backend and answers them from its
 * tables. Video codes are free for a list's first row; later rows need an enrolment or an
 * unexpired membership. A live's state compares "yyyy-MM-dd HH:mm" strings against now. Lists are
 * grouped by chapter in row order, each free check uses up one of the enrolment's freetimes, and a
 * chat token is made once per user as a random UUID.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.err;
import static backend.Backend.ok;
import static backend.Backend.texts;

/**
 * Videos, lives, chat, the nickname, and the study time and
 * heartbeat that the video screens report. Video rows: courseid, type (learnType), chapter, vid, title,
 * videocode; the first of a course and type is free. Kp videos: kpnodes (nodeid, courseid,
 * parent, title) and kpvideos (kpid, nodeid, courseid, desc, videocode). Live rows: kind
 * (formal / public), courseid, categoryid, termid, chapter, title, remark, channelnumber,
 * videocode, date (yyyy-MM-dd), starttime, endtime (HH:mm), chatroomid, aly_appname, aly_domain,
 * aly_streamname, liveaddress, watchnum.
 */
class Videos {

	/** Whether the user may watch the course's paid content: an enrolment or a membership. */
	static boolean owns(Backend b, Backend.Row u, String courseid) {
		if (Accounts.enrolment(b, u, courseid) != null)
			return true;
		for (Backend.Row m : b.all("memberships", "uid", u.s("uid"), "courseid", courseid))
			if (m.s("endtime").compareTo(Backend.now("yyyy-MM-dd")) >= 0)
				return true;
		return false;
	}

	static Object code(Backend b, Backend.Req r, String table, String key) {
		Backend.Row u = b.user(r);
		List<Backend.Row> rows = "videos".equals(table) ? b.all(table, "courseid", r.p("courseid"), "type", r.p("type"))
				: b.all(table, "courseid", r.p("courseid"));
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).s(key).equals(r.p(key)))
				return i == 0 || owns(b, u, r.p("courseid")) ? ok("videocode", rows.get(i).s("videocode"))
						: err(-1, "您尚未购买该课程");
		return err(-2, "视频不存在");
	}

	/** 1 not started, 2 live now, 3 over. */
	static int state(Backend.Row live) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String now = f.format(new java.util.Date());
		String start = f.format(f.parse(live.s("date") + " " + live.s("starttime")));
		String end = f.format(f.parse(live.s("date") + " " + live.s("endtime")));
		return now.compareTo(start) < 0 ? 1 : now.compareTo(end) < 0 ? 2 : 3;
	}

	static Backend.Row item(Backend.Row live) throws Exception {
		return live.texts("title", "remark", "channelnumber", "videocode", "starttime", "endtime", "date", "chatroomid")
				.with("state", state(live));
	}

	/** The live now, the next to come, and the items of the lives given. */
	static Backend.Row lives(List<Backend.Row> lives) throws Exception {
		Backend.Row living = null, next = null;
		for (Backend.Row l : lives) {
			int s = state(l);
			if (s == 2 && living == null)
				living = l.texts("title", "date", "starttime", "endtime", "channelnumber", "chatroomid", "aly_appname",
						"aly_domain", "aly_streamname", "liveaddress");
			if (s == 1 && (next == null || (l.s("date") + l.s("starttime")).compareTo(next.s("date") + next.s("starttime")) < 0))
				next = l;
		}
		return ok("living", living, "nextnotice", next == null ? null : next.texts("title", "starttime", "endtime", "date"));
	}

	/** The items grouped by chapter, as the app's first (chapter) / second (items) lists read them. */
	static List<Backend.Row> chapters(Map<String, List<Backend.Row>> groups) {
		List<Backend.Row> list = new ArrayList<>();
		for (Map.Entry<String, List<Backend.Row>> e : groups.entrySet())
			list.add(new Backend.Row().with("first", e.getKey(), "second", e.getValue()));
		return list;
	}

	static void register(final Backend b) {
		b.on("/App/video/getvideolist.ashx", r -> {
			b.user(r);
			Map<String, List<Backend.Row>> chapters = new LinkedHashMap<>();
			for (Backend.Row v : b.all("videos", "courseid", r.p("courseid"), "type", r.p("type")))
				chapters.computeIfAbsent(v.s("chapter"), k -> new ArrayList<>()).add(v.texts("vid", "title"));
			return ok("list", chapters(chapters));
		});
		b.on("/App/kpvideo/getnodelist.ashx", r -> {
			b.user(r);
			List<Backend.Row> list = new ArrayList<>();
			for (Backend.Row n : b.all("kpnodes", "courseid", r.p("courseid"), "parent", "")) {
				List<Backend.Row> children = new ArrayList<>();
				for (Backend.Row c : b.all("kpnodes", "parent", n.s("nodeid")))
					children.add(c.texts("nodeid", "title").with("chlidcount",
							String.valueOf(b.all("kpvideos", "nodeid", c.s("nodeid")).size())));
				list.add(n.texts("nodeid", "title").with("chlidcount", String.valueOf(children.size()), "childlist", children));
			}
			return ok("list", list);
		});
		b.on("/App/kpvideo/getkplist.ashx", r -> {
			b.user(r);
			return ok("list", texts(b.all("kpvideos", "nodeid", r.p("nodeid")), "kpid", "desc"));
		});
		b.on("/App/video/getvideocode.ashx", r -> code(b, r, "videos", "vid"));
		b.on("/App/kpvideo/getvideocode.ashx", r -> code(b, r, "kpvideos", "kpid"));

		b.on("/App/liveclass/getformalcourse_v3.ashx", r -> {
			String term = "0".equals(r.p("termid")) ? "" : r.p("termid");
			List<Backend.Row> all = b.all("lives", "kind", "formal", "courseid", r.p("courseid"));
			Backend.Row reply = lives(all);
			Map<String, List<Backend.Row>> groups = new LinkedHashMap<>();
			for (Backend.Row l : all)
				if (("0".equals(l.s("termid")) ? "" : l.s("termid")).equals(term))
					groups.computeIfAbsent(l.s("chapter"), k -> new ArrayList<>()).add(item(l));
			Backend.Row teacher = b.one("teachers", "courseid", r.p("courseid"));
			return reply.with("list", chapters(groups), "teacher", teacher == null ? null : teacher.texts("icon", "truename", "jieshao"));
		});
		b.on("/App/liveclass/getformalcourseterm.ashx", r -> {
			List<Backend.Row> list = new ArrayList<>();
			for (Backend.Row t : b.all("terms", "courseid", r.p("courseid")))
				list.add(t.texts("title", "subtitle").with("id", t.i("id")));
			return ok("list", list);
		});
		b.on("/App/liveclass/getpubliccourse_v2.1.ashx", r -> {
			List<Backend.Row> all = r.p("categoryid").isEmpty()
					? b.all("lives", "kind", "public", "courseid", r.p("courseid"))
					: b.all("lives", "kind", "public", "categoryid", r.p("categoryid"));
			List<Backend.Row> replay = new ArrayList<>();
			for (Backend.Row l : all)
				if (state(l) == 3 && !l.s("videocode").isEmpty())
					replay.add(item(l));
			return lives(all).with("replay", replay);
		});
		b.on("/course/getlivecourselist", r -> {
			List<Backend.Row> list = new ArrayList<>();
			for (Backend.Row c : b.all("courses", "categoryid", r.p("categoryid")))
				if (b.one("lives", "courseid", c.s("id")) != null)
					list.add(c.texts("title").with("id", c.i("id")));
			return ok("list", list);
		});
		b.on("/App/checkcourse_v7.ashx", r -> {
			Backend.Row u = b.user(r);
			Backend.Row e = b.one("enrolments", "uid", u.s("uid"), "courseid", r.p("courseid"));
			return ok("m26", e == null ? "0" : Accounts.expired(e) ? "-1" : "2".equals(e.s("m26")) ? "2" : "1");
		});
		b.on("/Api/checkfreelearningstate.ashx", r -> {
			Backend.Row e = Accounts.enrolment(b, b.user(r), r.p("courseid"));
			if (e == null || "2".equals(e.s("m26")) && e.i("freetimes") <= 0)
				return err(-1, "您的免费观看次数已用完，请购买课程");
			if ("2".equals(e.s("m26"))) { // each allowed entry counts one view
				int left = e.i("freetimes");
				e.put("freetimes", left - 1);
				return err(0, "您还可以免费观看" + left + "次");
			}
			return err(1, "ok");
		});
		b.on("/Api/getchatroomtoken.ashx", r -> {
			Backend.Row u = b.user(r);
			Backend.Row t = b.one("chattokens", "uid", u.s("uid"));
			if (t == null)
				t = b.add("chattokens", "uid", u.s("uid"), "token", java.util.UUID.randomUUID().toString());
			return ok("token", t.s("token"));
		});
		b.on("/live/getwatchlivenum", r -> {
			Backend.Row l = b.one("lives", "channelnumber", r.p("channelnumber"));
			return l == null ? err(-1, "频道不存在") : ok("watchnum", (long) l.d("watchnum"));
		});
		b.on("/Api/editnickname.ashx", r -> {
			Backend.Row u = b.user(r);
			if (r.p("nickname").isEmpty())
				return err(-1, "昵称不能为空");
			u.put("nickname", r.p("nickname"));
			return ok();
		});
	}
}
