/*
 * Part of the server stand-in: the events (and their likes, saves and comments) and the new-user lottery, answered from what it stores.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer.Request;
import standin.StandInServer.User;

public class EventCalls {
	/** The wallet record type of a lottery prize. */
	public static final String PRIZE = "新用户红包";
	/** The prizes in cents: first and second; any other amount is a third prize. */
	public static final int FIRST = 5000, SECOND = 1000;

	private final StandInServer server;
	private final Random random = new Random();

	/** Every event, in the order stored. */
	public final List<Event> events = new CopyOnWriteArrayList<Event>();
	/** The prize each user drew, in cents, by user id. */
	public final Map<Integer, Integer> draws = new ConcurrentHashMap<Integer, Integer>();

	public static class Event {
		public int id;
		public String name, place, theme, content, rule, time, image_url;
		public List<String> images = new ArrayList<String>();
		public final Set<Integer> likes = ConcurrentHashMap.newKeySet();
		public final Set<Integer> saves = ConcurrentHashMap.newKeySet();
		public final List<Comment> comments = new CopyOnWriteArrayList<Comment>();
	}

	public static class Comment {
		public int userId;
		public String content;
	}

	EventCalls(final StandInServer server) {
		this.server = server;
		// pages of the list, in the order stored
		server.calls.put("findAllActivityAction", new StandInServer.Call() {
			@Override
			public String answer(Request req) {
				List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
				for (Event e : StandInServer.page(events, req)) {
					Map<String, Object> m = new LinkedHashMap<String, Object>();
					m.put("activity_id", e.id);
					m.put("image_url", e.image_url);
					m.put("theme", e.theme);
					m.put("time", e.time);
					m.put("place", e.place);
					out.add(m);
				}
				return server.gson.toJson(out);
			}
		});
		server.calls.put("findActivityAction", new StandInServer.Call() {
			@Override
			public String answer(Request req) {
				Event e = find(req.p("id"));
				if (e == null) {
					return null;
				}
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("id", e.id);
				m.put("name", e.name);
				m.put("place", e.place);
				m.put("theme", e.theme);
				m.put("content", e.content);
				m.put("rule", e.rule);
				m.put("time", e.time);
				m.put("image_url", e.image_url);
				m.put("images", e.images);
				m.put("countComment", e.comments.size());
				return server.gson.toJson(m);
			}
		});
		// "0" = the user likes / saves it
		server.calls.put("checkActivityGreatExistAction", mark(true, null));
		server.calls.put("checkActivitySaveExistAction", mark(false, null));
		server.calls.put("addActivityGreatAction", mark(true, true));
		server.calls.put("cancelActivityGreatAction", mark(true, false));
		server.calls.put("addActivitySaveAction", mark(false, true));
		server.calls.put("cancelActivitySaveAction", mark(false, false));
		// "0" = stored; -1 no such event or no text
		server.calls.put("addActivityCommentAction", new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				Event e = find(req.p("activity_id"));
				if (e == null || req.p("content").isEmpty()) {
					return "-1";
				}
				Comment c = new Comment();
				c.userId = u.id;
				c.content = req.p("content");
				e.comments.add(c);
				return "0";
			}
		});
		// newest first; -1 no such event
		server.calls.put("findActivityCommentAction", new StandInServer.Call() {
			@Override
			public String answer(Request req) {
				Event e = find(req.p("activity_id"));
				if (e == null) {
					return "-1";
				}
				List<Comment> newest = new ArrayList<Comment>(e.comments);
				java.util.Collections.reverse(newest);
				List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
				for (Comment c : StandInServer.page(newest, req)) {
					User author = server.users.get(c.userId);
					Map<String, Object> m = new LinkedHashMap<String, Object>();
					m.put("account", author == null ? "" : author.account);
					m.put("content", c.content);
					m.put("image_url", author == null ? "" : author.image_url);
					out.add(m);
				}
				return server.gson.toJson(out);
			}
		});
		// the prize in cents, drawn once per user and put in the wallet; 0 once drawn
		server.calls.put("getRegisterMoneyAction", new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				return String.valueOf(draw(u));
			}
		});
	}

	/** Stores an event (texts as the app sends them: escaped) and returns it. */
	public Event addEvent(String name, String place, String theme, String content, String rule, String time,
			String imageUrl, String... images) {
		Event e = new Event();
		e.id = server.newId();
		e.name = StandInServer.escape(name);
		e.place = StandInServer.escape(place);
		e.theme = StandInServer.escape(theme);
		e.content = StandInServer.escape(content);
		e.rule = StandInServer.escape(rule);
		e.time = time;
		e.image_url = imageUrl;
		for (String i : images) {
			e.images.add(i);
		}
		events.add(e);
		return e;
	}

	/** The user's prize: 1 in 20 a first, 3 in 20 a second, else a third of 1 to 5 yuan. */
	synchronized int draw(User u) {
		if (draws.containsKey(u.id)) {
			return 0;
		}
		int r = random.nextInt(20);
		int cents = r == 0 ? FIRST : r < 4 ? SECOND : 100 + random.nextInt(401);
		draws.put(u.id, cents);
		server.wallet.credit(u, cents, PRIZE);
		return cents;
	}

	Event find(String id) {
		for (Event e : events) {
			if (String.valueOf(e.id).equals(id)) {
				return e;
			}
		}
		return null;
	}

	/** A like (great) or save of the logged-in user: checked (add null), added or cancelled. */
	private StandInServer.Call mark(final boolean like, final Boolean add) {
		return new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				Event e = find(req.p("activity_id"));
				if (e == null) {
					return "-1";
				}
				Set<Integer> marks = like ? e.likes : e.saves;
				if (add == null) {
					return marks.contains(u.id) ? "0" : "1";
				}
				if (add) {
					marks.add(u.id);
				} else {
					marks.remove(u.id);
				}
				return "0";
			}
		};
	}


}
