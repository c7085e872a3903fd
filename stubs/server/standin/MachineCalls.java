/*
 * Part of the server stand-in: the smart feeders: binding, status, feeding and its records, their users, answered from what it stores.
 * A feeder is bound by the code line it sent the phone ("FEEDER-<12 hex MAC>-<16 hex key>", as the
 * esptouch stand-in's feeder sends it); the user who binds it is its admin (authority 0), users it
 * adds are normal users (1). A feeder the stand-in holds counts as online. Replies: "-82" no login,
 * "-1" no such feeder or not one of the user's, "-2" only its admin may do that.
 */
package standin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Request;
import standin.StandInServer.User;

public class MachineCalls {
	/** What a newly bound feeder holds, in grams. */
	public static final int FOOD_CAPACITY = 1000;
	/** The most one feeding may drop, in grams. */
	public static final int MAX_FEEDING = 200;

	private final StandInServer server;

	/** The feeders, by id. */
	public final Map<Integer, Machine> machines = new LinkedHashMap<Integer, Machine>();

	public static class Machine {
		public int id;
		public String code;
		/** The stored (escaped) name. */
		public String name;
		/** Grams of food left in the feeder. */
		public int food;
		/** Whether the stand-in holds the feeder (it is online). */
		public boolean held = true;
		public final List<Feeding> feedings = new ArrayList<Feeding>();
		public final List<Link> links = new ArrayList<Link>();
	}

	public static class Feeding {
		public int g;
		public Date time;
	}

	/** A user bound to a feeder: authority 0 admin, 1 normal user. */
	public static class Link {
		public int id;
		public int userId;
		public int authority;
	}

	MachineCalls(final StandInServer server) {
		this.server = server;
		// the user's feeders: [{"id","name","online"}], online 0 = online
		server.calls.put("allMachineAction", new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
				synchronized (MachineCalls.this) {
					for (Machine m : machines.values()) {
						if (link(m, u) != null) {
							Map<String, Object> o = new LinkedHashMap<String, Object>();
							o.put("id", m.id);
							o.put("name", m.name);
							o.put("online", m.held ? 0 : 1);
							out.add(o);
						}
					}
				}
				return server.gson.toJson(out);
			}
		});
		// binds the feeder of a code line to the user as its admin: its id; -1 not a feeder's
		// code, -3 bound by another user
		server.calls.put("bindMachineAction", new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				String code = req.p("code").trim();
				if (!code.matches("FEEDER-[0-9a-f]{12}-[0-9a-f]{16}")) {
					return "-1";
				}
				synchronized (MachineCalls.this) {
					for (Machine m : machines.values()) {
						if (code.equals(m.code)) {
							return link(m, u) != null ? String.valueOf(m.id) : "-3";
						}
					}
					Machine m = addMachine(u, StandInServer.escape("投料机"), FOOD_CAPACITY);
					m.code = code;
					return String.valueOf(m.id);
				}
			}
		});
		// the admin names the feeder: 0; -3 an empty name
		server.calls.put("alterMachineNameAction", new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				synchronized (MachineCalls.this) {
					Machine m = machine(req);
					Link l = link(m, u);
					if (l == null) {
						return "-1";
					}
					if (l.authority != 0) {
						return "-2";
					}
					if (req.p("name").isEmpty()) {
						return "-3";
					}
					m.name = req.p("name");
					return "0";
				}
			}
		});
		// grams of food left
		server.calls.put("machineCurrentAction", new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				synchronized (MachineCalls.this) {
					Machine m = machine(req);
					return link(m, u) == null ? "-1" : String.valueOf(m.food);
				}
			}
		});
		// 0 online, 1 offline
		server.calls.put("findMachineStatusAction", new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				synchronized (MachineCalls.this) {
					Machine m = machine(req);
					return link(m, u) == null ? "-1" : m.held ? "0" : "1";
				}
			}
		});
		// the user's authority on the feeder: 0 admin, 1 normal user
		server.calls.put("machineAuthorityAction", new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				synchronized (MachineCalls.this) {
					Link l = link(machine(req), u);
					return l == null ? "-1" : String.valueOf(l.authority);
				}
			}
		});
		// the last feeding {"g","time"}; g 0 and no time before the first one
		server.calls.put("findCurrentFeedingHistoryAction", new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				synchronized (MachineCalls.this) {
					Machine m = machine(req);
					if (link(m, u) == null) {
						return "-1";
					}
					if (m.feedings.isEmpty()) {
						Map<String, Object> o = new LinkedHashMap<String, Object>();
						o.put("g", 0);
						o.put("time", "");
						return server.gson.toJson(o);
					}
					return server.gson.toJson(json(m.feedings.get(m.feedings.size() - 1)));
				}
			}
		});
		// drops g grams now: 0; -2 offline, -3 g not in 1..200, -4 less food left than g
		server.calls.put("feedingAction", new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				synchronized (MachineCalls.this) {
					Machine m = machine(req);
					if (link(m, u) == null) {
						return "-1";
					}
					if (!m.held) {
						return "-2";
					}
					int g;
					try {
						g = Integer.parseInt(req.p("g"));
					} catch (NumberFormatException e) {
						return "-3";
					}
					if (g < 1 || g > MAX_FEEDING) {
						return "-3";
					}
					if (g > m.food) {
						return "-4";
					}
					addFeeding(m, g, new Date());
					m.food -= g;
					return "0";
				}
			}
		});
		// the user leaves the feeder; when its admin does, the feeder is released for all: 0
		server.calls.put("unBindMachineAction", new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				synchronized (MachineCalls.this) {
					Machine m = machine(req);
					Link l = link(m, u);
					if (l == null) {
						return "-1";
					}
					if (l.authority == 0) {
						machines.remove(m.id);
					} else {
						m.links.remove(l);
					}
					return "0";
				}
			}
		});
		// the feedings from minDate to maxDate, both included ("2015-3-7" is its 00:00:00; a time
		// may follow): [{"g","time"}] oldest first
		server.calls.put("findFeedingHistoryBetweenDatesAction", new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				Date min = date(req.p("minDate"));
				Date max = date(req.p("maxDate"));
				if (min == null || max == null) {
					return "-3";
				}
				synchronized (MachineCalls.this) {
					Machine m = machine(req);
					if (link(m, u) == null) {
						return "-1";
					}
					List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
					for (Feeding f : m.feedings) {
						if (!f.time.before(min) && !f.time.after(max)) {
							out.add(json(f));
						}
					}
					return server.gson.toJson(out);
				}
			}
		});
		// the feeder's users: [{"id" (the link's id),"account","authority","image"}]
		server.calls.put("findMachineLinkAction", new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				synchronized (MachineCalls.this) {
					Machine m = machine(req);
					if (link(m, u) == null) {
						return "-1";
					}
					List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
					for (Link l : m.links) {
						User lu = server.users.get(l.userId);
						Map<String, Object> o = new LinkedHashMap<String, Object>();
						o.put("id", l.id);
						o.put("account", lu == null ? "" : lu.account);
						o.put("authority", l.authority);
						o.put("image", lu == null || lu.image_url == null ? "" : lu.image_url);
						out.add(o);
					}
					return server.gson.toJson(out);
				}
			}
		});
		// the admin removes a normal user by the link's id (sent as user_id): 0; -3 no such link
		server.calls.put("supperUserUnbindUserAction", new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				synchronized (MachineCalls.this) {
					Machine m = machine(req);
					Link l = link(m, u);
					if (l == null) {
						return "-1";
					}
					if (l.authority != 0) {
						return "-2";
					}
					for (Link other : m.links) {
						if (String.valueOf(other.id).equals(req.p("user_id")) && other.authority != 0) {
							m.links.remove(other);
							return "0";
						}
					}
					return "-3";
				}
			}
		});
		// the admin adds the registered user of a phone number as a normal user: 0; -3 no user
		// has that phone, -4 already bound
		server.calls.put("bindMachineForOthersAction", new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				synchronized (MachineCalls.this) {
					Machine m = machine(req);
					Link l = link(m, u);
					if (l == null) {
						return "-1";
					}
					if (l.authority != 0) {
						return "-2";
					}
					User other = null;
					for (User x : server.users.values()) {
						if (req.p("telephone").equals(x.telephone)) {
							other = x;
						}
					}
					if (other == null) {
						return "-3";
					}
					if (link(m, other) != null) {
						return "-4";
					}
					addLink(m, other, 1);
					return "0";
				}
			}
		});
	}

	/** Stores a feeder with the user as its admin (tests and bindMachineAction). */
	public synchronized Machine addMachine(User admin, String storedName, int food) {
		Machine m = new Machine();
		m.id = server.newId();
		m.name = storedName;
		m.food = food;
		machines.put(m.id, m);
		addLink(m, admin, 0);
		return m;
	}

	public synchronized Link addLink(Machine m, User u, int authority) {
		Link l = new Link();
		l.id = server.newId();
		l.userId = u.id;
		l.authority = authority;
		m.links.add(l);
		return l;
	}

	/** Records a feeding at the given time, keeping the records in time order. */
	public synchronized Feeding addFeeding(Machine m, int g, Date time) {
		Feeding f = new Feeding();
		f.g = g;
		f.time = time;
		int i = m.feedings.size();
		while (i > 0 && m.feedings.get(i - 1).time.after(time)) {
			i--;
		}
		m.feedings.add(i, f);
		return f;
	}

	private Machine machine(Request req) {
		try {
			return machines.get(Integer.parseInt(req.p("machine_id")));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static Link link(Machine m, User u) {
		if (m == null) {
			return null;
		}
		for (Link l : m.links) {
			if (l.userId == u.id) {
				return l;
			}
		}
		return null;
	}

	/** A feeding as the app's FeedHistory reads it: time "2015-03-07 08:00:00.0". */
	private static Map<String, Object> json(Feeding f) {
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("g", f.g);
		o.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(f.time) + ".0");
		return o;
	}

	/** "2015-3-7" (its 00:00:00) or "2015-3-7 23:59:59", padded or not; null if neither. */
	static Date date(String s) {
		s = s.trim();
		try {
			if (s.indexOf(' ') > 0) {
				SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d H:m:s");
				f.setLenient(false);
				return f.parse(s);
			}
			SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d");
			f.setLenient(false);
			return f.parse(s);
		} catch (ParseException e) {
			return null;
		}
	}
}
