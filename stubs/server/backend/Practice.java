package backend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.err;
import static backend.Backend.now;
import static backend.Backend.ok;
import static backend.Backend.texts;

/**
 * Practice papers and answers, reports, knowledge points, ebooks and notes.
 * Question rows: qid, courseid, unitid, parent (qid of the case it belongs to), quetype,
 * enginemode (1-3 objective, 4 subjective), struct (2 = compound), title, stem, options,
 * optionids (lists), answer (option ids, comma list), explanation, extent, fenzhi, knowpoint,
 * knowpointcode, videocode. Unit rows: id, courseid, title. Knowledge chapter rows (knownodes): nodeid,
 * courseid, parent (nodeid, empty for a chapter), nodename; knowpoints hang on them by nodeid.
 */
class Practice {

	static String opt(Backend.Row q, String key, String sep) {
		Object v = q.get(key);
		return v instanceof List ? String.join(sep, (List<String>) v) : q.s(key);
	}

	static String sorted(String ids) {
		String[] a = ids.replace(" ", "").split(",");
		Arrays.sort(a);
		return String.join(",", a);
	}

	static double fenzhi(Backend.Row q) {
		return q.containsKey("fenzhi") ? q.d("fenzhi") : 1;
	}

	/** "answered n times, m% right" over every user's answers to the question. */
	static String statistics(Backend b, String qid) {
		List<Backend.Row> all = b.all("answers", "qid", qid);
		int right = b.all("answers", "qid", qid, "isright", 1).size();
		return "共作答" + all.size() + "次，正确率" + (all.isEmpty() ? 0 : 100 * right / all.size()) + "%";
	}

	/** A question as the paper loads send it, with the user's answer, collect state and note. */
	static Backend.Row question(Backend b, Backend.Row u, Backend.Row paper, Backend.Row q) {
		Backend.Row a = paper == null ? null : b.one("answers", "paperid", paper.s("paperid"), "qid", q.s("qid"));
		Backend.Row note = b.one("notes", "uid", u.s("uid"), "qid", q.s("qid"));
		List<Backend.Row> subs = new ArrayList<>();
		for (Backend.Row s : b.all("questions", "parent", q.s("qid")))
			subs.add(question(b, u, paper, s));
		return new Backend.Row().with("qid", q.s("qid"), "unitid", q.s("unitid"), "quetype", q.i("quetype"),
				"enginemode", q.i("enginemode"), "struct", subs.isEmpty() ? 1 : 2, "title", q.s("title"),
				"stem", q.s("stem"), "option", opt(q, "options", "|"), "optionid", opt(q, "optionids", ","),
				"answer", q.s("answer"), "explanation", q.s("explanation"), "extent", q.s("extent"),
				"fenzhi", fenzhi(q), "knowpoint", q.s("knowpoint"), "knowpointcode", q.s("knowpointcode"),
				"videocode", q.s("videocode"), "statistics", statistics(b, q.s("qid")),
				"useranswer", a == null ? "" : a.s("useranswer"), "isright", a == null ? 0 : a.i("isright"),
				"score", a == null ? 0 : a.d("score"), "wastetime", a == null ? 0 : a.i("wastetime"),
				"collectstate", b.one("collects", "uid", u.s("uid"), "qid", q.s("qid")) == null ? "0" : "1",
				"notecontent", note == null ? "" : note.s("content"), "subquestionlist", subs);
	}

	/** Recounts the paper's right and wrong answers and its accuracy. */
	static void recount(Backend b, Backend.Row paper) {
		int right = b.all("answers", "paperid", paper.s("paperid"), "isright", 1).size();
		int wrong = b.all("answers", "paperid", paper.s("paperid"), "isright", 2).size();
		paper.with("rightnum", right, "wrongnum", wrong, "accuracy", right + wrong == 0 ? 0 : 100 * right / (right + wrong));
	}

	/** The whole paper: the fields of both paper beans plus its questions. */
	static Backend.Row paper(Backend b, Backend.Row u, Backend.Row paper) {
		List<Backend.Row> list = new ArrayList<>();
		Map<String, String> rules = new LinkedHashMap<>();
		double subjectScore = 0;
		for (String qid : (List<String>) paper.get("qids")) {
			Backend.Row q = b.one("questions", "qid", qid);
			list.add(question(b, u, paper, q));
			rules.put("case" + q.i("quetype"), q.s("quetype"));
		}
		int total = 0;
		for (Backend.Row a : b.all("answers", "paperid", paper.s("paperid"))) {
			total++;
			if (a.i("isright") == 3)
				subjectScore += a.d("score");
		}
		Backend.Row unit = b.one("units", "id", paper.s("unitid"));
		return ok("paperid", paper.s("paperid"), "unitname", unit == null ? "" : unit.s("title"),
				"learntype", paper.s("type"), "lastqid", paper.i("lastqid"), "fenzhi", fenzhi(paper),
				"rightnum", paper.s("rightnum"), "wrongnum", paper.s("wrongnum"), "accuracy", paper.s("accuracy"),
				"rightrecord", paper.s("accuracy"), "currentaccuracy", paper.s("accuracy") + "%",
				"kaoqi", paper.s("kaoqi"), "suff", paper.s("suff"), "timing", paper.i("wastetime"),
				"wastetime", paper.i("wastetime"), "handintime", paper.s("handintime"), "state", paper.i("state"),
				"tixingguize", rules, "studyedsubjectscore", subjectScore,
				"studyedstatus", new Backend.Row().with("totalnum", total, "rightnum", paper.i("rightnum"),
						"wrongnum", paper.i("wrongnum")),
				"questionlist", list);
	}

	static Backend.Row ownPaper(Backend b, Backend.Row u, String paperid) {
		Backend.Row p = b.one("papers", "paperid", paperid, "uid", u.s("uid"));
		if (p == null)
			throw new Backend.Fail(-1, "试卷不存在");
		return p;
	}

	static void addTime(Backend b, Backend.Req r) {
		String uid = b.user(r).s("uid"), course = r.p("courseid"), type = r.p("type");
		int s = r.n("times", 0);
		if (s < 0)
			throw new Backend.Fail(-1, "时间无效");
		String day = now("yyyy-MM-dd");
		Backend.Row row = b.one("studytime", "uid", uid, "courseid", course, "type", type, "date", day);
		if (row == null)
			row = b.add("studytime", "uid", uid, "courseid", course, "type", type, "date", day, "seconds", 0);
		row.put("seconds", row.i("seconds") + s);
	}

	/** Opens (or resumes) the user's paper of a unit. */
	static Object load(Backend b, Backend.Req r) {
		Backend.Row u = b.user(r);
		Backend.Row p = b.one("papers", "uid", u.s("uid"), "courseid", r.p("courseid"), "unitid", r.p("unitid"),
				"type", r.p("type"), "state", 0);
		if (p == null) {
			List<String> qids = new ArrayList<>();
			for (Backend.Row q : b.all("questions", "courseid", r.p("courseid"), "unitid", r.p("unitid")))
				if (q.s("parent").isEmpty())
					qids.add(q.s("qid"));
			Backend.Row e = b.one("enrolments", "uid", u.s("uid"), "courseid", r.p("courseid"));
			p = b.add("papers", "paperid", b.nextId(), "uid", u.s("uid"), "courseid", r.p("courseid"),
					"unitid", r.p("unitid"), "type", r.p("type"), "state", 0, "lastqid", 0, "wastetime", 0,
					"kaoqi", e == null ? "" : e.s("kaoqi"), "suff", "0", "handintime", "", "qids", qids);
			recount(b, p);
		}
		return paper(b, u, p);
	}

	static void register(final Backend b) {
		b.on("/App/getunitlist.ashx", r -> {
			b.user(r);
			List<Backend.Row> list = new ArrayList<>();
			for (Backend.Row unit : b.all("units", "courseid", r.p("courseid")))
				list.add(new Backend.Row().with("unitid", unit.i("id"), "title", unit.s("title")));
			return ok("list", list);
		});
		b.on("/App/getlastpaper.ashx", r -> {
			Backend.Row p = b.one("papers", "uid", b.user(r).s("uid"), "courseid", r.p("courseid"),
					"unitid", r.p("unitid"), "type", r.p("type"), "state", 0);
			return ok("paperid", p == null ? "0" : p.s("paperid"));
		});
		b.on("/App/loadpaper/loadinit_v3.2.ashx", r -> load(b, r));
		b.on("/App/loadpaper/loadnewpaper.ashx", r -> load(b, r));
		b.on("/App/loadpaper/loadrecordpaper.ashx", r -> {
			Backend.Row u = b.user(r);
			return paper(b, u, ownPaper(b, u, r.p("paperid")));
		});
		b.on("/App/saveanswerinfo.ashx", r -> {
			Backend.Row u = b.user(r);
			Backend.Row p = ownPaper(b, u, r.p("paperid"));
			Backend.Row q = b.one("questions", "qid", r.p("qid"));
			if (q == null)
				return err(-1, "试题不存在");
			if (p.i("state") != 0)
				return err(-1, "试卷已交卷");
			int right;
			double score;
			if (q.i("enginemode") == 4) {
				right = r.n("isright", 0);
				score = r.p("score").isEmpty() ? 0 : Math.min(fenzhi(q), Double.parseDouble(r.p("score")));
			} else {
				right = sorted(r.p("useranswer")).equals(sorted(q.s("answer"))) ? 1 : 2;
				score = right == 1 ? fenzhi(q) : 0;
			}
			b.t("answers").removeAll(b.all("answers", "paperid", p.s("paperid"), "qid", q.s("qid")));
			b.add("answers", "paperid", p.s("paperid"), "uid", u.s("uid"), "courseid", p.s("courseid"),
					"qid", q.s("qid"), "useranswer", r.p("useranswer"), "letter", r.p("letter"), "isright", right,
					"score", score, "wastetime", r.p("wastetime"), "day", now("yyyy-MM-dd"));
			if (right == 2 && b.one("wrongbook", "uid", u.s("uid"), "qid", q.s("qid")) == null)
				b.add("wrongbook", "uid", u.s("uid"), "qid", q.s("qid"), "courseid", p.s("courseid"),
						"kaoqi", r.p("kaoqi"), "suff", r.p("suff"));
			p.with("lastqid", r.n("lastqid", p.i("lastqid")), "wastetime", r.n("totalwastetime", p.i("wastetime")));
			recount(b, p);
			return ok("isright", right, "score", score);
		});
		b.on("/App/handinpaper.ashx", r -> {
			Backend.Row p = ownPaper(b, b.user(r), r.p("paperid"));
			if (!r.p("state").matches("[12]"))
				return err(-1, "状态无效");
			p.with("lastqid", r.n("lastqid", p.i("lastqid")), "state", r.n("state", 0),
					"handintime", now("yyyy-MM-dd HH:mm:ss"));
			return ok();
		});
		for (String path : new String[] { "/App/quitlearning.ashx", "/App/setremainder.ashx" })
			b.on(path, r -> {
				addTime(b, r);
				return ok();
			});
		b.on("/App/getstudyhistory.ashx", r -> {
			List<Backend.Row> list = new ArrayList<>();
			for (Backend.Row s : b.all("studytime", "uid", b.user(r).s("uid"))) { // newest first
				Backend.Row c = b.one("courses", "id", s.s("courseid"));
				list.add(0, s.texts("courseid", "type", "date").with("coursename", c == null ? "" : c.s("title"),
						"seconds", s.i("seconds")));
			}
			return ok("list", list);
		});
		b.on("/App/setonline.ashx", r -> {
			b.user(r);
			return Boolean.TRUE.equals(b.one("sessions", "sessionid", r.p("sessionid")).get("current")) ? ok()
					: err(40057, "您的账号已在其他设备登录");
		});
		b.on("/App/loadinitbylid_v2.ashx", r -> ok("wastetime", ownPaper(b, b.user(r), r.p("paperid")).i("wastetime")));
		b.on("/App/loadinitbylidcid_v2.ashx", r -> {
			Backend.Row u = b.user(r);
			Backend.Row p = ownPaper(b, u, r.p("paperid"));
			List<Backend.Row> list = new ArrayList<>(), branches = new ArrayList<>();
			for (String qid : (List<String>) p.get("qids")) {
				Backend.Row q = b.one("questions", "qid", qid);
				Backend.Row a = b.one("answers", "paperid", p.s("paperid"), "qid", qid);
				list.add(new Backend.Row().with("qid", qid, "answer", q.s("answer"),
						"useranswer", a == null ? "" : a.s("useranswer"), "wastetime", a == null ? "0" : a.s("wastetime"),
						"quetype", q.s("quetype"), "enginemode", q.s("enginemode")));
				for (Backend.Row s : b.all("questions", "parent", qid)) {
					Backend.Row sa = b.one("answers", "paperid", p.s("paperid"), "qid", s.s("qid"));
					if (sa != null)
						branches.add(new Backend.Row().with("qid", s.s("qid"), "useranswer", sa.s("useranswer")));
				}
			}
			return ok("wastetime", p.i("wastetime"), "currentaccuracy", p.s("accuracy") + "%", "list", list,
					"branchlist", branches);
		});
		b.on("/APP/loadpaper/loadquestion_v2.2.ashx", r -> {
			Backend.Row u = b.user(r);
			Backend.Row p = ownPaper(b, u, r.p("paperid"));
			List<Backend.Row> list = new ArrayList<>();
			for (Backend.Row s : b.all("questions", "parent", r.p("qid"))) {
				Backend.Row q = question(b, u, p, s);
				Backend.Row content = new Backend.Row().with("Title", q.s("title"), "UnitId", q.s("unitid"),
						"QGuid", q.s("qid"), "Stem", q.s("stem"), "Extent", q.s("extent"), "ThisType", q.s("quetype"),
						"PageCode", "", "Explanation", q.s("explanation"), "Option", q.s("option"),
						"OptionID", q.s("optionid"), "QId", q.s("qid"), "OptionList", q.s("answer"),
						"videocode", q.s("videocode"));
				List<Backend.Row> points = new ArrayList<>();
				if (!s.s("knowpointcode").isEmpty())
					points.add(s.texts("knowpoint", "knowpointcode"));
				list.add(q.texts("collectstate", "notecontent", "statistics").with("zhishidian", points,
						"content", Backend.GSON.toJson(content)));
			}
			return ok("branchque", list);
		});
		b.on("/App/removeincorrect.ashx", r -> {
			b.t("wrongbook").removeAll(b.all("wrongbook", "uid", b.user(r).s("uid"), "qid", r.p("qid")));
			return ok();
		});
		b.on("/App/collect.ashx", r -> {
			Backend.Row u = b.user(r);
			if (b.one("questions", "qid", r.p("qid")) == null)
				return err(-1, "试题不存在");
			b.t("collects").removeAll(b.all("collects", "uid", u.s("uid"), "qid", r.p("qid")));
			if ("1".equals(r.p("state")))
				b.add("collects", "uid", u.s("uid"), "qid", r.p("qid"), "courseid", r.p("courseid"), "unitid", r.p("unitid"));
			return ok();
		});
		b.on("/App/rating.ashx", r -> {
			Backend.Row u = b.user(r);
			Backend.Row a = b.one("answers", "paperid", ownPaper(b, u, r.p("paperid")).s("paperid"), "qid", r.p("qid"));
			Backend.Row q = b.one("questions", "qid", r.p("qid"));
			double score = Double.parseDouble(r.p("score"));
			if (q == null || score < 0 || score > fenzhi(q))
				return err(-1, "分数无效");
			if (a == null)
				a = b.add("answers", "paperid", r.p("paperid"), "uid", u.s("uid"), "qid", r.p("qid"),
						"useranswer", "", "day", now("yyyy-MM-dd"));
			a.with("score", score, "isright", 3);
			recount(b, ownPaper(b, u, r.p("paperid")));
			return ok();
		});
		b.on("/App/report/mystats.ashx", r -> report(b, b.user(r), r));

		// ---- knowledge points and ebooks ----
		b.on("/App/getknowpointbycode_v2.ashx", r -> {
			Backend.Row u = b.user(r);
			Backend.Row k = b.one("knowpoints", "code", r.p("knowpointcode"));
			if (k == null)
				return err(-1, "知识点不存在");
			Backend.Row m = mastery(b, u, k.s("kpid"));
			m.put("learningtimes", m.i("learningtimes") + 1);
			return ok("content", k.s("content"));
		});
		b.on("/app/showknowpoint/getknowpointlist.ashx", r -> {
			Backend.Row u = b.user(r);
			List<Backend.Row> list = new ArrayList<>();
			for (Backend.Row k : b.all("knowpoints", "courseid", r.p("courseid"), "nodeid", r.p("nodeid")))
				list.add(k.texts("kpid", "desc", "intro", "content")
						.with(mastery(b, u, k.s("kpid")).texts("learningtimes", "sign", "master")));
			return ok("list", list);
		});
		b.on("/app/showknowpoint/getnodelist.ashx", r -> ok("list", nodes(b, b.user(r), r.p("courseid"), "")));
		b.on("/App/showknowpoint/markknowpoint_v2.ashx", r -> {
			Backend.Row u = b.user(r);
			if (b.one("knowpoints", "kpid", r.p("kpid")) == null || !"1".equals(r.p("type"))
					|| !r.p("typevalue").matches("[01]"))
				return err(-1, "参数无效");
			mastery(b, u, r.p("kpid")).with("master", r.p("typevalue"), "day", now("yyyy-MM-dd"));
			return ok();
		});
		b.on("/app/getebooknode.ashx", r -> {
			b.user(r);
			Backend.Row book = b.one("ebooks", "ebookid", r.p("ebookunitid"));
			if (book == null)
				return err(-1, "内容不存在");
			List<Backend.Row> nodes = texts(b.all("ebooks", "parent", book.s("ebookid")), "ebookid", "ebooktitle");
			return nodes.isEmpty() ? ok("havenode", "no", "content", book.s("content"))
					: ok("havenode", "yes", "nodelist", nodes);
		});

		// ---- notes and comments ----
		b.on("/App/savenotes.ashx", r -> {
			Backend.Row u = b.user(r);
			if (b.one("questions", "qid", r.p("qid")) == null)
				return err(-1, "试题不存在");
			if (r.p("content").length() > 1000)
				return err(-1, "笔记过长");
			b.t("notes").removeAll(b.all("notes", "uid", u.s("uid"), "qid", r.p("qid")));
			if (!r.p("content").isEmpty())
				b.add("notes", "uid", u.s("uid"), "qid", r.p("qid"), "courseid", r.p("courseid"), "content", r.p("content"));
			return ok();
		});

		// ---- membership while practising (not a member unless the test's data enrols the user or gives a membership) ----
		b.on("/member/isbuymember", r -> Videos.owns(b, b.user(r), r.p("courseid")) ? ok()
				: err(2, "您还不是该课程的会员，请先购买"));
	}

	/** A course's knowledge nodes under the parent, each with its points, the user's mastered ones and its children. */
	static List<Backend.Row> nodes(Backend b, Backend.Row u, String course, String parent) {
		List<Backend.Row> list = new ArrayList<>();
		for (Backend.Row n : b.all("knownodes", "courseid", course, "parent", parent)) {
			List<Backend.Row> children = nodes(b, u, course, n.s("nodeid"));
			int points = 0, mastered = 0;
			for (Backend.Row k : b.all("knowpoints", "nodeid", n.s("nodeid"))) {
				points++;
				mastered += b.one("mastery", "uid", u.s("uid"), "kpid", k.s("kpid"), "master", "1") == null ? 0 : 1;
			}
			for (Backend.Row c : children) {
				points += c.i("kpcount");
				mastered += c.i("masterkpcount");
			}
			list.add(n.texts("nodeid", "nodename").with("kpcount", String.valueOf(points), "masterkpcount",
					String.valueOf(mastered), "chlidcount", String.valueOf(children.size()), "childlist", children));
		}
		return list;
	}

	static Backend.Row mastery(Backend b, Backend.Row u, String kpid) {
		Backend.Row m = b.one("mastery", "uid", u.s("uid"), "kpid", kpid);
		return m != null ? m : b.add("mastery", "uid", u.s("uid"), "kpid", kpid, "master", "0", "sign", "0",
				"learningtimes", 0);
	}

	/** One figure per user (of those with answers in the course and window) and its rank. */
	static Backend.Row rank(Map<String, Double> byUser, String uid, String key, String avgKey) {
		double mine = byUser.containsKey(uid) ? byUser.get(uid) : 0, sum = 0;
		int better = 0;
		for (double v : byUser.values()) {
			sum += v;
			if (v > mine)
				better++;
		}
		int n = Math.max(1, byUser.size());
		return new Backend.Row().with(key, String.valueOf(Math.round(mine)),
				avgKey, String.valueOf(Math.round(sum / n)), "paiming", (better + 1) + "/" + n);
	}

	/** The user's stats in the window: points, mastered points, answers, accuracy, ranked. */
	static Backend.Row report(Backend b, Backend.Row me, Backend.Req r) {
		String from = r.p("begintime").length() >= 10 ? r.p("begintime").substring(0, 10) : "0000";
		String to = r.p("endtime").length() >= 10 ? r.p("endtime").substring(0, 10) : "9999";
		Map<String, Double> points = new LinkedHashMap<>(), count = new LinkedHashMap<>(), right = new LinkedHashMap<>(),
				full = new LinkedHashMap<>(), master = new LinkedHashMap<>(), accuracy = new LinkedHashMap<>();
		Map<String, double[]> days = new LinkedHashMap<>();
		points.put(me.s("uid"), 0.0);
		for (Backend.Row a : b.all("answers", "courseid", r.p("courseid"))) {
			String uid = a.s("uid"), day = a.s("day");
			if (day.compareTo(from) < 0 || day.compareTo(to) > 0)
				continue;
			Backend.Row q = b.one("questions", "qid", a.s("qid"));
			points.merge(uid, a.d("score"), Double::sum);
			full.merge(uid, q == null ? 1 : fenzhi(q), Double::sum);
			count.merge(uid, 1.0, Double::sum);
			right.merge(uid, a.i("isright") == 1 ? 1.0 : 0, Double::sum);
			if (uid.equals(me.s("uid"))) {
				double[] d = days.computeIfAbsent(day, k -> new double[3]);
				d[0] += a.d("score");
				d[1]++;
				d[2] += a.i("isright") == 1 ? 1 : 0;
			}
		}
		for (String uid : count.keySet())
			accuracy.put(uid, 100 * right.get(uid) / count.get(uid));
		int kpTotal = b.all("knowpoints", "courseid", r.p("courseid")).size();
		for (Backend.Row m : b.all("mastery", "master", "1"))
			if (b.one("knowpoints", "kpid", m.s("kpid"), "courseid", r.p("courseid")) != null)
				master.merge(m.s("uid"), 1.0, Double::sum);
		List<Long> scoreArray = new ArrayList<>(), timesArray = new ArrayList<>(), accArray = new ArrayList<>();
		for (double[] d : days.values()) {
			scoreArray.add(Math.round(d[0]));
			timesArray.add((long) d[1]);
			accArray.add(Math.round(100 * d[2] / d[1]));
		}
		String uid = me.s("uid");
		List<Long> masterArray = new ArrayList<>();
		masterArray.add(Math.round(master.containsKey(uid) ? master.get(uid) : 0));
		return ok("stats", rank(points, uid, "score", "avgscore").with("total",
				String.valueOf(Math.round(full.containsKey(uid) ? full.get(uid) : 0)), "scoreArray", scoreArray),
				"master", rank(master, uid, "score", "avgscore").with("total", String.valueOf(kpTotal),
						"scoreArray", masterArray),
				"answer", rank(count, uid, "answertimes", "avgtimes").with("timesArray", timesArray),
				"accuracy", rank(accuracy, uid, "accuracy", "avgaccuracy").with("total", "100",
						"arruracyArray", accArray));
	}
}
