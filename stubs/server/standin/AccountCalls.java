/*
 * Part of the server stand-in: the login and the account calls, answered from the stored
 * users and sessions as LoginActivity and the account screens read them: registration and
 * password reset by SMS code, profile, password and phone, avatar upload, feedback, the
 * offered app version, pushes, and a user's page (follows, fans, posts and favourites).
 * An SMS code is random; it is printed to the log and readable through lastSms(phone).
 */
package standin;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import standin.ForumCalls.Post;
import standin.StandInServer.ChatType;
import standin.StandInServer.Request;
import standin.StandInServer.User;

public class AccountCalls {

	private final StandInServer server;
	private final SecureRandom random = new SecureRandom();
	/** The last SMS code sent to each phone. */
	private final Map<String, String> sms = new ConcurrentHashMap<String, String>();
	/** Who follows whom: follower id -> the ids followed, in order. */
	private final Map<Integer, Set<Integer>> follows = new ConcurrentHashMap<Integer, Set<Integer>>();
	/** Pushes waiting for their user: each is handed out once by findPushAction. */
	private final List<Push> pushes = new ArrayList<Push>();
	/** Feedback sent through suggestAction. */
	public final List<Suggestion> suggestions = new ArrayList<Suggestion>();
	/** The referrer code given at registration, by user id. */
	public final Map<Integer, String> shopCodes = new ConcurrentHashMap<Integer, String>();
	/** The app version that currentAppVersionAction offers; the app itself is code 4. */
	private Map<String, Object> version = versionInfo(4, "1.1.0", "", "", "", "");

	public static class Push {
		public int userId;
		public String title;
		public String content;
	}

	public static class Suggestion {
		public int userId;
		public String type, title, content;
	}

	AccountCalls(final StandInServer server) {
		this.server = server;
		server.calls.put("getSystemCurrentTime", new StandInServer.Call() {
			@Override
			public String answer(Request req) {
				req.session.time = String.valueOf(System.currentTimeMillis());
				return req.session.time;
			}
		});
		// 0 ok, -4 no such user, -6 wrong password, -81 restricted
		server.calls.put("userLoginAction", new StandInServer.Call() {
			@Override
			public String answer(Request req) {
				User u = server.findUser(req.p("telephone"));
				if (u == null) {
					return "-4";
				}
				if (req.session.time.isEmpty() || !md5(req.session.time + u.passwordMd5).equals(req.p("password"))) {
					return "-6";
				}
				if (u.restricted) {
					return "-81";
				}
				req.session.userId = u.id;
				return "0";
			}
		});
		server.calls.put("findUserAction", new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				if (!req.p("account").isEmpty()) {
					u = server.findUser(req.p("account"));
					if (u == null) {
						return "-1";
					}
				}
				return server.gson.toJson(userInfo(u));
			}
		});
		server.calls.put("checkVipAndFosterAction", new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("id", u.id);
				m.put("vip", u.vip);
				m.put("fosterPersonalApplication", u.fosterPersonalApplication);
				m.put("fosterPersonal", u.fosterPersonal);
				return server.gson.toJson(m);
			}
		});
		server.calls.put("findAllChattypeAction", types(server, null));
		server.calls.put("findUserCareChattypeAction", types(server, true));
		server.calls.put("findUserUnCareChattypeAction", types(server, false));
		registration();
		profile();
		security();
		settings();
		userPage();
	}

	// ---------------------------------------------------------------- registration, reset

	private void registration() {
		// -98 the phone is taken; else a code goes to the phone, kept in the session
		server.calls.put("registerPhoneSMSAction", new StandInServer.Call() {
			@Override
			public String answer(Request req) {
				String phone = req.p("telephone");
				if (!phone.matches("\\d{11}")) {
					return "-1";
				}
				if (byPhone(phone) != null) {
					return "-98";
				}
				req.session.values.put("reg_phone", phone);
				req.session.values.put("reg_code", sendSms(phone));
				req.session.values.remove("reg_verified");
				return "0";
			}
		});
		server.calls.put("registerPhoneAction", new StandInServer.Call() {
			@Override
			public String answer(Request req) {
				if (!codeMatches(req, "reg_code")) {
					return "-1";
				}
				req.session.values.put("reg_verified", req.session.values.get("reg_phone"));
				return "0";
			}
		});
		// the phone verified in this session, the account (escaped), the password, a referrer
		server.calls.put("registerUserAction", new StandInServer.Call() {
			@Override
			public String answer(Request req) {
				String phone = (String) req.session.values.get("reg_verified");
				String account = req.p("account");
				String password = req.p("password");
				if (phone == null) {
					return "-82";
				}
				if (account.isEmpty() || password.length() < 6 || password.length() > 18) {
					return "-1";
				}
				if (server.findUser(account) != null || byPhone(phone) != null) {
					return "-8";
				}
				User u = server.addUser(phone, "", password);
				u.account = account;
				u.sign = String.valueOf(100000 + u.id);
				if (!req.p("shop_code").isEmpty()) {
					shopCodes.put(u.id, req.p("shop_code"));
				}
				req.session.values.remove("reg_verified");
				req.session.values.remove("reg_code");
				return "0";
			}
		});
		// -82 no user has the phone
		server.calls.put("sendForgetPasswordSMSAction", new StandInServer.Call() {
			@Override
			public String answer(Request req) {
				String phone = req.p("telephone");
				if (byPhone(phone) == null) {
					return "-82";
				}
				req.session.values.put("forget_phone", phone);
				req.session.values.put("forget_code", sendSms(phone));
				return "0";
			}
		});
		server.calls.put("forgetPSWAction", new StandInServer.Call() {
			@Override
			public String answer(Request req) {
				User u = byPhone((String) req.session.values.get("forget_phone"));
				if (u == null || !codeMatches(req, "forget_code")) {
					return "-1";
				}
				if (req.p("newPassword").isEmpty()) {
					return "-1";
				}
				u.passwordMd5 = md5(req.p("newPassword"));
				req.session.values.remove("forget_code");
				return "0";
			}
		});
	}

	// ---------------------------------------------------------------- profile

	private void profile() {
		// sex (escaped 男 or 女) or age (a whole number); -1 bad input
		server.calls.put("updateUserAction", new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				if (req.params.containsKey("sex")) {
					String sex = StandInServer.unescape(req.p("sex"));
					if (!sex.equals("男") && !sex.equals("女")) {
						return "-1";
					}
					u.sex = req.p("sex");
				}
				if (req.params.containsKey("age")) {
					if (!req.p("age").matches("\\d{1,3}")) {
						return "-1";
					}
					u.age = String.valueOf(Integer.parseInt(req.p("age")));
				}
				return "0";
			}
		});
		// -8 another user has the name, -1 bad input
		server.calls.put("updateAccountAction", new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				String account = req.p("account");
				if (StandInServer.unescape(account).trim().isEmpty()) {
					return "-1";
				}
				User other = server.findUser(account);
				if (other != null && other != u) {
					return "-8";
				}
				u.account = account;
				return "0";
			}
		});
		// keeps the uploaded file; the user's image_url points at it
		server.calls.put("uploadUserImageAction", new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				byte[] file = StandInServer.filePart(req);
				if (file == null || file.length == 0) {
					return "-1";
				}
				String path = "upload/user/" + u.id + "_" + System.currentTimeMillis() + ".jpg";
				server.files.put("/servlet/" + path, file);
				server.files.put("/appServlet/" + path, file);
				u.image_url = path;
				return "0";
			}
		});
	}

	// ---------------------------------------------------------------- password and phone

	private void security() {
		// -98 wrong old password
		server.calls.put("changePSWAction", new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				if (!md5(req.p("oldPassword")).equals(u.passwordMd5)) {
					return "-98";
				}
				if (req.p("newPassword").length() < 6) {
					return "-1";
				}
				u.passwordMd5 = md5(req.p("newPassword"));
				return "0";
			}
		});
		// the code goes to the user's own phone
		server.calls.put("unbindPhoneSMSAction", new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				if (u.telephone == null || u.telephone.isEmpty()) {
					return "-1";
				}
				req.session.values.put("unbind_code", sendSms(u.telephone));
				return "0";
			}
		});
		server.calls.put("phoneAction_unbind", new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				if (!codeMatches(req, "unbind_code")) {
					return "-1";
				}
				u.telephone = "";
				req.session.values.remove("unbind_code");
				return "0";
			}
		});
		// -98 another user has the phone
		server.calls.put("bindPhoneSMSAction", new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				String phone = req.p("telephone");
				if (!phone.matches("\\d{11}")) {
					return "-1";
				}
				User other = byPhone(phone);
				if (other != null && other != u) {
					return "-98";
				}
				req.session.values.put("bind_phone", phone);
				req.session.values.put("bind_code", sendSms(phone));
				return "0";
			}
		});
		server.calls.put("phoneAction_bind", new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				if (!codeMatches(req, "bind_code")) {
					return "-1";
				}
				u.telephone = (String) req.session.values.get("bind_phone");
				req.session.values.remove("bind_code");
				return "0";
			}
		});
	}

	// ---------------------------------------------------------------- settings, pushes

	private void settings() {
		server.calls.put("suggestAction", new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				if (req.p("title").isEmpty() || req.p("content").isEmpty()) {
					return "-1";
				}
				Suggestion s = new Suggestion();
				s.userId = u.id;
				s.type = req.p("type");
				s.title = req.p("title");
				s.content = req.p("content");
				synchronized (suggestions) {
					suggestions.add(s);
				}
				return "0";
			}
		});
		server.calls.put("currentAppVersionAction", new StandInServer.Call() {
			@Override
			public String answer(Request req) {
				return server.gson.toJson(version);
			}
		});
		server.calls.put("userQuitAction", new StandInServer.Call() {
			@Override
			public String answer(Request req) {
				req.session.userId = null;
				return "0";
			}
		});
		// the user's waiting pushes, each handed out once
		server.calls.put("findPushAction", new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				List<Push> out = new ArrayList<Push>();
				synchronized (pushes) {
					for (Push p : new ArrayList<Push>(pushes)) {
						if (p.userId == u.id) {
							out.add(p);
							pushes.remove(p);
						}
					}
				}
				return server.gson.toJson(out);
			}
		});
	}

	// ---------------------------------------------------------------- a user's page

	private void userPage() {
		// 0 the user follows the account, -1 not
		server.calls.put("attentionAction_checkAttention", new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				User other = server.findUser(req.p("account"));
				return other != null && followed(u).contains(other.id) ? "0" : "-1";
			}
		});
		server.calls.put("attentionAction_attention", new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				User other = server.findUser(req.p("account"));
				if (other == null || other == u) {
					return "-1";
				}
				synchronized (follows) {
					return followed(u).add(other.id) ? "0" : "-1";
				}
			}
		});
		server.calls.put("attentionAction_cancelAttention", new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				User other = server.findUser(req.p("account"));
				synchronized (follows) {
					return other != null && followed(u).remove(other.id) ? "0" : "-1";
				}
			}
		});
		// the counts of the page's user (the account, or the user himself)
		server.calls.put("attentionAction_findPersonalAttention", new StandInServer.Call() {
			@Override
			public String answer(Request req) {
				User target = target(req);
				if (target == null) {
					return req.session.userId == null ? StandInServer.NO_LOGIN : "-1";
				}
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("reciv_count", fans(target).size());
				m.put("send_count", followed(target).size());
				return server.gson.toJson(m);
			}
		});
		server.calls.put("attentionAction_findAttention", users(false));
		server.calls.put("attentionAction_findAttentionCare", users(true));
		server.calls.put("countUserChatAction", posts(false, true));
		server.calls.put("countChatSaveAction", posts(true, true));
		server.calls.put("findUserChatAction", posts(false, false));
		server.calls.put("chatDelimitAction_findSave", posts(true, false));
	}

	/** The users the page's user follows, or (fans) those who follow him, a page of them. */
	private StandInServer.Call users(final boolean fans) {
		return new StandInServer.Call() {
			@Override
			public String answer(Request req) {
				User target = target(req);
				if (target == null) {
					return req.session.userId == null ? StandInServer.NO_LOGIN : "-1";
				}
				List<Object> out = new ArrayList<Object>();
				for (Integer id : StandInServer.page(new ArrayList<Integer>(fans ? fans(target) : followed(target)), req)) {
					User u = server.users.get(id);
					if (u != null) {
						out.add(userInfo(u));
					}
				}
				return server.gson.toJson(out);
			}
		};
	}

	/** The posts the page's user wrote, or (saved) those he saved, newest first: a page, or (count) their number. */
	private StandInServer.Call posts(final boolean saved, final boolean count) {
		return new StandInServer.Call() {
			@Override
			public String answer(Request req) {
				User target = target(req);
				if (target == null) {
					return req.session.userId == null ? StandInServer.NO_LOGIN : "-1";
				}
				List<Post> all = new ArrayList<Post>();
				synchronized (server.forum.posts) {
					for (Post p : server.forum.posts) {
						if (saved ? p.saves.contains(target.id) : p.userId == target.id) {
							all.add(p);
						}
					}
				}
				if (count) {
					return String.valueOf(all.size());
				}
				Collections.reverse(all);
				List<Object> out = new ArrayList<Object>();
				for (Post p : StandInServer.page(all, req)) {
					out.add(server.forum.forumInfo(p));
				}
				return server.gson.toJson(out);
			}
		};
	}

	/** The user a page call is about: the account named, else the session's user. */
	private User target(Request req) {
		if (server.user(req) == null) {
			return null;
		}
		return req.p("account").isEmpty() ? server.user(req) : server.findUser(req.p("account"));
	}

	private Set<Integer> followed(User u) {
		synchronized (follows) {
			Set<Integer> s = follows.get(u.id);
			if (s == null) {
				s = new LinkedHashSet<Integer>();
				follows.put(u.id, s);
			}
			return s;
		}
	}

	private Set<Integer> fans(User u) {
		Set<Integer> out = new LinkedHashSet<Integer>();
		synchronized (follows) {
			for (Map.Entry<Integer, Set<Integer>> e : follows.entrySet()) {
				if (e.getValue().contains(u.id)) {
					out.add(e.getKey());
				}
			}
		}
		return out;
	}



	// ---------------------------------------------------------------- SMS, tests' own calls

	private User byPhone(String phone) {
		if (phone == null || phone.isEmpty()) {
			return null;
		}
		for (User u : server.users.values()) {
			if (phone.equals(u.telephone)) {
				return u;
			}
		}
		return null;
	}

	/** "Sends" a new random six-digit code to the phone: printed to the log and kept. */
	private String sendSms(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		sms.put(phone, code);
		System.out.println("[stand-in] SMS to " + phone + ": code " + code);
		return code;
	}

	private static boolean codeMatches(Request req, String key) {
		Object code = req.session.values.get(key);
		return code != null && !req.p("code").isEmpty() && code.equals(req.p("code"));
	}

	/** The last SMS code sent to the phone, or null. */
	public String lastSms(String phone) {
		return sms.get(phone);
	}

	/** Stores a push for the user; his next findPushAction hands it out. */
	public void addPush(User u, String title, String content) {
		Push p = new Push();
		p.userId = u.id;
		p.title = title;
		p.content = content;
		synchronized (pushes) {
			pushes.add(p);
		}
	}

	/** How many pushes wait for the user. */
	public int waitingPushes(User u) {
		int n = 0;
		synchronized (pushes) {
			for (Push p : pushes) {
				if (p.userId == u.id) {
					n++;
				}
			}
		}
		return n;
	}

	/** Makes currentAppVersionAction offer this version (feature lines joined by '|'). */
	public void offerVersion(int code, String version, String size, String time, String feature, String src) {
		this.version = versionInfo(code, version, size, time, feature, src);
	}

	private static Map<String, Object> versionInfo(int code, String version, String size, String time,
			String feature, String src) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", code);
		m.put("size", size);
		m.put("time", time);
		m.put("version", version);
		m.put("feature", feature);
		m.put("src", src);
		return m;
	}

	/** Makes the user follow the other one, as attentionAction_attention does. */
	public void follow(User u, User other) {
		synchronized (follows) {
			followed(u).add(other.id);
		}
	}

	public boolean follows(User u, User other) {
		synchronized (follows) {
			return followed(u).contains(other.id);
		}
	}

	/** The categories: all of them (cared null), or those the user follows or doesn't. */
	private static StandInServer.Call types(final StandInServer server, final Boolean cared) {
		return new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				List<ChatType> out = new ArrayList<ChatType>();
				synchronized (server.chatTypes) {
					for (ChatType t : server.chatTypes) {
						if (cared == null || cared == u.caredTypes.contains(t.id)) {
							out.add(t);
						}
					}
				}
				return server.gson.toJson(out);
			}
		};
	}

	/** A user as the app's UserInfo reads it. */
	static Map<String, Object> userInfo(User u) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", String.valueOf(u.id));
		m.put("account", u.account);
		m.put("sex", u.sex);
		m.put("age", u.age);
		m.put("telephone", u.telephone);
		m.put("image_url", u.image_url);
		m.put("sign", u.sign);
		m.put("vip", String.valueOf(u.vip));
		return m;
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
