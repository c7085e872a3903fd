/*
 * Part of the server stand-in: the login and the account calls, answered from the stored
 * users and sessions as LoginActivity and the account screens read them.
 */
package standin;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer.ChatType;
import standin.StandInServer.Request;
import standin.StandInServer.User;

public class AccountCalls {

	AccountCalls(final StandInServer server) {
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
		server.calls.put("findUserAction", new StandInServer.Call() {
			@Override
			public String answer(Request req) {
				User u = server.user(req);
				if (u == null) {
					return StandInServer.NO_LOGIN;
				}
				return server.gson.toJson(userInfo(u));
			}
		});
		server.calls.put("checkVipAndFosterAction", new StandInServer.Call() {
			@Override
			public String answer(Request req) {
				User u = server.user(req);
				if (u == null) {
					return StandInServer.NO_LOGIN;
				}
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
	}

	/** The categories: all of them (cared null), or those the user follows or doesn't. */
	private static StandInServer.Call types(final StandInServer server, final Boolean cared) {
		return new StandInServer.Call() {
			@Override
			public String answer(Request req) {
				User u = server.user(req);
				if (u == null) {
					return StandInServer.NO_LOGIN;
				}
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
