/*
 * Part of the server stand-in: fosterage: fosterers, their prices, orders, evaluations, complaints, membership applications and the love station, answered from what it stores.
 */
package standin;

import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Request;
import standin.StandInServer.User;

public class FosterCalls {
	private final StandInServer server;

	/** Fosterers (approved families and shops). */
	public final List<Fosterer> fosterers = new ArrayList<Fosterer>();
	/** Applications to foster, pending or approved. */
	public final List<Application> applications = new ArrayList<Application>();
	/** The prices of each foster type (0 family, 1 shop): the sizes, and the extra service. */
	public final List<Price> prices = new ArrayList<Price>();
	public final List<Order> orders = new ArrayList<Order>();
	/** Invite codes (upper case) and the user each belongs to. */
	public final Map<String, Integer> inviteCodes = new LinkedHashMap<String, Integer>();
	/** The love station's uploaded organisation pictures: name -> bytes. */
	public final Map<String, byte[]> organizationImages = new LinkedHashMap<String, byte[]>();
	/** The love station's signed-up organisations; each one's picture is kept under its imageName. */
	public final List<Organization> organizations = new ArrayList<Organization>();

	FosterCalls(final StandInServer server) {
		this.server = server;
		// ---- fosterers, as pet owners find them
		server.calls.put("findCloseFosterPersonalAction", new StandInServer.Call() {
			@Override
			public String answer(Request req) {
				final double lon = number(req.p("longitude"));
				final double lat = number(req.p("latitude"));
				int type = (int) number(req.p("fosterType"));
				List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
				synchronized (fosterers) {
					for (Fosterer f : fosterers) {
						if (f.type == type) {
							found.add(f.info(distance(lat, lon, f.latitude, f.longitude)));
						}
					}
				}
				Collections.sort(found, new Comparator<Map<String, Object>>() {
					@Override
					public int compare(Map<String, Object> a, Map<String, Object> b) {
						return Double.compare((Double) a.get("distance"), (Double) b.get("distance"));
					}
				});
				return server.gson.toJson(StandInServer.page(found, req));
			}
		});
		server.calls.put("findFosterPersonalByKeyAction", new StandInServer.Call() {
			@Override
			public String answer(Request req) {
				String key = StandInServer.unescape(req.p("key")).trim();
				List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
				synchronized (fosterers) {
					for (Fosterer f : fosterers) {
						String address = StandInServer.unescape(f.province) + StandInServer.unescape(f.city) + StandInServer.unescape(f.district)
								+ StandInServer.unescape(f.street);
						if (!key.isEmpty() && (StandInServer.unescape(f.username).contains(key)
								|| StandInServer.unescape(f.content).contains(key) || address.contains(key))) {
							found.add(f.info(0));
						}
					}
				}
				return server.gson.toJson(StandInServer.page(found, req));
			}
		});
		server.calls.put("findFosterPersonalOrderEvaluateAction", new StandInServer.Call() {
			@Override
			public String answer(Request req) {
				int fosterId = (int) number(req.p("foster_id"));
				List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
				synchronized (orders) {
					for (int i = orders.size() - 1; i >= 0; i--) {
						Order o = orders.get(i);
						if (o.fosterId == fosterId && o.star > 0) {
							found.add(comment(o));
						}
					}
				}
				return server.gson.toJson(StandInServer.page(found, req));
			}
		});
		StandInServer.Call basePrices = new StandInServer.Call() {
			@Override
			public String answer(Request req) {
				return server.gson.toJson(prices((int) number(req.p("fosterType")), false));
			}
		};
		// petfoster /appServlet/ and foster-app /fosterServlet/ ask the same question
		server.calls.put("getFosterPersonalPriceAction", basePrices);
		server.calls.put("getFosterPersonalOtherPriceAction", new StandInServer.Call() {
			@Override
			public String answer(Request req) {
				return server.gson.toJson(prices((int) number(req.p("fosterType")), true));
			}
		});

		// ---- orders
		// the new order's id, or -1 for an order that can't be taken, -82 without a login
		server.calls.put("sendFosterPersonalOrderForAllAction", new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				Fosterer f = fosterer((int) number(req.p("foster_id")));
				int days = (int) number(req.p("days"));
				List<Map<String, Object>> subs;
				try {
					subs = server.gson.fromJson(StandInServer.unescape(req.p("Suborders")),
							new TypeToken<List<Map<String, Object>>>() {
							}.getType());
				} catch (Exception e) {
					subs = null;
				}
				if (f == null || f.status != 0 || days <= 0 || subs == null || subs.isEmpty()
						|| req.p("username").isEmpty() || req.p("phone").isEmpty()) {
					return "-1";
				}
				Order o = new Order();
				o.id = server.newId();
				o.userId = u.id;
				o.fosterId = f.id;
				o.username = req.p("username");
				o.phone = req.p("phone");
				o.starttime = req.p("starttime");
				o.days = days;
				o.address = req.p("address");
				o.remark = req.p("remark");
				o.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
				o.status = 1;
				for (Map<String, Object> s : subs) {
					Price size = price((int) number("" + s.get("price_id")), f.type, false);
					if (size == null) {
						return "-1";
					}
					Map<String, Object> sub = new LinkedHashMap<String, Object>();
					sub.put("id", server.newId());
					sub.put("order_id", o.id);
					sub.put("type", "" + s.get("type"));
					sub.put("price_id", size.id);
					sub.put("forecastcost", number("" + s.get("forecastcost")));
					sub.put("overflowcost", 0);
					sub.put("vaccine", (int) number("" + s.get("vaccine")));
					sub.put("sterilization", (int) number("" + s.get("sterilization")));
					List<Map<String, String>> others = new ArrayList<Map<String, String>>();
					Price other = price((int) number("" + s.get("otherprice_id")), f.type, true);
					if (other != null) {
						Map<String, String> m = new LinkedHashMap<String, String>();
						m.put("id", "" + other.id);
						m.put("count", "" + (int) number("" + s.get("count")));
						others.add(m);
					}
					sub.put("others", others);
					o.suborders.add(sub);
					o.sizes.add(StandInServer.unescape(size.type));
				}
				synchronized (orders) {
					orders.add(o);
				}
				return String.valueOf(o.id);
			}
		});
		server.calls.put("findAllFosterPersonalUserOrdersAction", orderList(false));
		server.calls.put("findAllFosterPersonalOrdersAction", orderList(true));
		// the one who placed it or the fosterer cancels an order not yet under way
		server.calls.put("cancelFosterPersonalOrderAction", new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				Order o = order((int) number(req.p("order_id")));
				if (o == null || (o.userId != u.id && fostererUser(o) != u.id) || (o.status != 1 && o.status != 2)) {
					return "-1";
				}
				synchronized (orders) {
					orders.remove(o);
				}
				return "0";
			}
		});
		// 0 stored, -98 not this user's finished order or a bad value, -1 given already
		server.calls.put("fosterPersonalOrderEvaluateAction", new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				Order o = order((int) number(req.p("order_id")));
				int star = (int) number(req.p("star"));
				if (o == null || o.userId != u.id || o.status != 0 || star < 1 || star > 5) {
					return "-98";
				}
				if (o.star > 0) {
					return "-1";
				}
				o.star = star;
				o.evaluated = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date());
				return "0";
			}
		});
		server.calls.put("fosterPersonalOrderComplaintsAction", new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				Order o = order((int) number(req.p("order_id")));
				if (o == null || o.userId != u.id || StandInServer.unescape(req.p("content")).trim().isEmpty()) {
					return "-98";
				}
				if (o.complaint != null) {
					return "-1";
				}
				o.complaint = req.p("content");
				return "0";
			}
		});

		// ---- membership and fostering
		// 0 a known invite code, -1 unknown
		server.calls.put("checkUserSignAction", new StandInServer.Call() {
			@Override
			public String answer(Request req) {
				if (server.user(req) == null) {
					return StandInServer.NO_LOGIN;
				}
				synchronized (inviteCodes) {
					return inviteCodes.containsKey(req.p("sign").trim().toUpperCase()) ? "0" : "-1";
				}
			}
		});
		// the application's id; -1 for one who is no member, or has applied or fosters already
		server.calls.put("applyForFosterPersonalAction", new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				int type = (int) number(req.p("type"));
				if (u.vip != 0 || u.fosterPersonalApplication != -1 || u.fosterPersonal != -1
						|| (type != 0 && type != 1) || StandInServer.unescape(req.p("username")).trim().isEmpty()) {
					return "-1";
				}
				Application a = new Application();
				a.id = server.newId();
				a.userId = u.id;
				a.type = type;
				a.username = req.p("username");
				a.sex = req.p("sex");
				a.content = req.p("content");
				a.advantage = req.p("advantage");
				a.province = req.p("province");
				a.city = req.p("city");
				a.district = req.p("district");
				a.street = req.p("street");
				a.longitude = number(req.p("longitude"));
				a.latitude = number(req.p("latitude"));
				a.certification = (int) number(req.p("certification"));
				synchronized (applications) {
					applications.add(a);
				}
				u.fosterPersonalApplication = a.id;
				return String.valueOf(a.id);
			}
		});
		server.calls.put("uploadFosterPersonalApplicationImageAction", new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				Application a = application((int) number(req.p("application_id")));
				byte[] file = StandInServer.filePart(req);
				if (a == null || a.userId != u.id || file == null) {
					return "-1";
				}
				a.images.add(keep("application/" + a.id + "_" + server.newId() + ".jpg", file));
				return "0";
			}
		});
		// the logged-in user's fosterer page
		server.calls.put("findFosterPersonalAction", new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				Fosterer f = fostererOf(u);
				return f == null ? "-1" : server.gson.toJson(f.info(0));
			}
		});
		server.calls.put("alterFosterPersonalAction", new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				Fosterer f = fostererOf(u);
				if (f == null || StandInServer.unescape(req.p("content")).trim().isEmpty()
						|| StandInServer.unescape(req.p("advantage")).trim().isEmpty()) {
					return "-1";
				}
				f.content = req.p("content");
				f.advantage = req.p("advantage");
				return "0";
			}
		});
		server.calls.put("uploadFosterPersonalNormalImageAction", new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				Fosterer f = fosterer((int) number(req.p("foster_id")));
				byte[] file = StandInServer.filePart(req);
				if (f == null || f.userId != u.id || file == null) {
					return "-1";
				}
				f.images.add(keep("foster/" + f.id + "_" + server.newId() + ".jpg", file));
				return "0";
			}
		});
		// the love station's organisation sign-up picture (its own LAN server)
		server.calls.put("uploadOrganizationImage", new StandInServer.Call() {
			@Override
			public String answer(Request req) {
				byte[] file = StandInServer.filePart(req);
				if (file == null) {
					return "-1";
				}
				synchronized (organizationImages) {
					organizationImages.put(uploadedName(req), file);
				}
				return "0";
			}
		});
		// its sign-up, with the fields as the form sends them: 0 stored, -1 a field missing or the
		// account taken
		server.calls.put("organizationRegist", new StandInServer.Call() {
			@Override
			public String answer(Request req) {
				Organization o = new Organization();
				o.account = req.p("account");
				o.password = req.p("password");
				o.tel = req.p("tel");
				o.email = req.p("email");
				o.type = (int) number(req.p("type"));
				o.identity = req.p("identity");
				o.imageName = req.p("imageName");
				if (o.account.trim().isEmpty() || o.password.isEmpty() || o.tel.isEmpty() || o.identity.isEmpty()) {
					return "-1";
				}
				synchronized (organizations) {
					for (Organization other : organizations) {
						if (other.account.equals(o.account)) {
							return "-1";
						}
					}
					o.id = server.newId();
					organizations.add(o);
				}
				return "0";
			}
		});
	}

	// ---------------------------------------------------------------- a test's own calls

	/** Stores a fosterer of the given type (0 family, 1 shop) for a user, as an approval would. */
	public Fosterer addFosterer(User owner, int type, String name, String content, String advantage,
			String province, String city, String district, String street, double longitude, double latitude) {
		Fosterer f = new Fosterer();
		f.id = server.newId();
		f.userId = owner.id;
		f.type = type;
		f.username = StandInServer.escape(name);
		f.content = StandInServer.escape(content);
		f.advantage = StandInServer.escape(advantage);
		f.sex = StandInServer.escape("男");
		f.province = StandInServer.escape(province);
		f.city = StandInServer.escape(city);
		f.district = StandInServer.escape(district);
		f.street = StandInServer.escape(street);
		f.longitude = longitude;
		f.latitude = latitude;
		f.image_url = owner.image_url;
		synchronized (fosterers) {
			fosterers.add(f);
		}
		owner.fosterPersonal = type;
		owner.fosterPersonalApplication = -1;
		return f;
	}

	/** Adds a picture to a fosterer's page; it is served back by the path the page builds. */
	public String addPicture(Fosterer f, byte[] image) {
		String path = keep("foster/" + f.id + "_" + server.newId() + ".png", image);
		f.images.add(path);
		return path;
	}

	/** Stores a size price (extra false) or the extra service's price of a foster type. */
	public Price addPrice(int fosterType, String name, double price, boolean extra) {
		Price p = new Price();
		p.id = server.newId();
		p.fosterType = fosterType;
		p.type = StandInServer.escape(name);
		p.price = price;
		p.extra = extra;
		p.image = "";
		synchronized (prices) {
			prices.add(p);
		}
		return p;
	}

	/** Approves an application: its user becomes a fosterer of the type applied for. */
	public Fosterer approve(int applicationId) {
		Application a = application(applicationId);
		User u = server.users.get(a.userId);
		Fosterer f = new Fosterer();
		f.id = server.newId();
		f.userId = a.userId;
		f.type = a.type;
		f.username = a.username;
		f.sex = a.sex;
		f.content = a.content;
		f.advantage = a.advantage;
		f.province = a.province;
		f.city = a.city;
		f.district = a.district;
		f.street = a.street;
		f.longitude = a.longitude;
		f.latitude = a.latitude;
		f.certification = a.certification;
		f.image_url = u.image_url;
		a.approved = true;
		synchronized (fosterers) {
			fosterers.add(f);
		}
		u.fosterPersonalApplication = -1;
		u.fosterPersonal = a.type;
		return f;
	}

	/** Sets an order's state (0 finished, 1 waiting for the fosterer, 2 waiting for the deposit ...). */
	public void setOrderStatus(int orderId, int status) {
		order(orderId).status = status;
	}

	/** An invite code that belongs to a user. */
	public void addInviteCode(User u, String code) {
		synchronized (inviteCodes) {
			inviteCodes.put(code.toUpperCase(), u.id);
		}
	}

	// ---------------------------------------------------------------- what it stores

	public static class Fosterer {
		public int id;
		public int userId;
		/** 0 family, 1 shop. */
		public int type;
		public String username, content, advantage, sex, province, city, district, street;
		public int certification;
		/** 0 takes orders, -1 offline, 1 busy. */
		public int status;
		public double longitude, latitude;
		public String image_url = "";
		public final List<String> images = new ArrayList<String>();

		/** As the app's FosterInfo reads it. */
		Map<String, Object> info(double distance) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("id", id);
			m.put("username", username);
			m.put("content", content);
			m.put("advantage", advantage);
			m.put("certification", certification);
			m.put("sex", sex);
			m.put("province", province);
			m.put("city", city);
			m.put("district", district);
			m.put("street", street);
			m.put("status", status);
			m.put("distance", distance);
			m.put("image_url", image_url);
			m.put("images", new ArrayList<String>(images));
			return m;
		}
	}

	public static class Application {
		public int id;
		public int userId;
		public int type;
		public String username, sex, content, advantage, province, city, district, street;
		public double longitude, latitude;
		public int certification;
		public boolean approved;
		public final List<String> images = new ArrayList<String>();
	}

	public static class Price {
		public int id;
		public transient int fosterType;
		public transient boolean extra;
		public String type;
		public double price;
		public String image;
	}

	public static class Organization {
		public int id;
		public String account, password, tel, email, identity, imageName;
		/** 0 identity card, 1 business licence. */
		public int type;
	}

	public static class Order {
		public int id;
		public int userId;
		public int fosterId;
		public String username, phone, starttime, address, remark, time;
		public int days;
		public int status;
		public final List<Map<String, Object>> suborders = new ArrayList<Map<String, Object>>();
		/** The size name of each sub-order. */
		final List<String> sizes = new ArrayList<String>();
		public int star;
		public String evaluated;
		public String complaint;
	}

	// ---------------------------------------------------------------- helpers

	/** The orders this user placed (received false) or received as a fosterer, newest first. */
	private StandInServer.Call orderList(final boolean received) {
		return new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
				synchronized (orders) {
					for (int i = orders.size() - 1; i >= 0; i--) {
						Order o = orders.get(i);
						if (received ? fostererUser(o) == u.id : o.userId == u.id) {
							User other = server.users.get(received ? o.userId : fostererUser(o));
							Map<String, Object> m = new LinkedHashMap<String, Object>();
							m.put("id", o.id);
							m.put("username", o.username);
							m.put("time", o.time);
							m.put("status", o.status);
							m.put("image_url", other == null ? "" : other.image_url);
							m.put("fosterPersonalSuborderBeans", o.suborders);
							m.put("starttime", o.starttime);
							m.put("days", o.days);
							m.put("phone", o.phone);
							m.put("remark", o.remark);
							m.put("address", o.address);
							found.add(m);
						}
					}
				}
				return server.gson.toJson(StandInServer.page(found, req));
			}
		};
	}

	/** An evaluation as the app's FosterComment reads it. */
	private Map<String, Object> comment(Order o) {
		User u = server.users.get(o.userId);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("account", u == null ? "" : u.account);
		m.put("image", u == null ? "" : u.image_url);
		m.put("star", o.star);
		m.put("time", o.evaluated);
		String end = o.starttime;
		try {
			SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
			Calendar c = Calendar.getInstance();
			c.setTime(day.parse(o.starttime));
			c.add(Calendar.DAY_OF_MONTH, o.days);
			end = day.format(c.getTime());
		} catch (Exception e) {
			// an unreadable start date is shown as it is
		}
		m.put("enddays", end);
		m.put("type", o.suborders.isEmpty() ? "" : o.suborders.get(0).get("type"));
		m.put("size", o.sizes.isEmpty() ? "" : o.sizes.get(0));
		return m;
	}

	private List<Price> prices(int fosterType, boolean extra) {
		List<Price> out = new ArrayList<Price>();
		synchronized (prices) {
			for (Price p : prices) {
				if (p.fosterType == fosterType && p.extra == extra) {
					out.add(p);
				}
			}
		}
		return out;
	}

	private Price price(int id, int fosterType, boolean extra) {
		for (Price p : prices(fosterType, extra)) {
			if (p.id == id) {
				return p;
			}
		}
		return null;
	}

	private Fosterer fosterer(int id) {
		synchronized (fosterers) {
			for (Fosterer f : fosterers) {
				if (f.id == id) {
					return f;
				}
			}
		}
		return null;
	}

	private Fosterer fostererOf(User u) {
		synchronized (fosterers) {
			for (Fosterer f : fosterers) {
				if (f.userId == u.id) {
					return f;
				}
			}
		}
		return null;
	}

	private int fostererUser(Order o) {
		Fosterer f = fosterer(o.fosterId);
		return f == null ? -1 : f.userId;
	}

	private Order order(int id) {
		synchronized (orders) {
			for (Order o : orders) {
				if (o.id == id) {
					return o;
				}
			}
		}
		return null;
	}

	private Application application(int id) {
		synchronized (applications) {
			for (Application a : applications) {
				if (a.id == id) {
					return a;
				}
			}
		}
		return null;
	}

	/** Keeps an image under the servlet paths the app builds from a relative name. */
	private String keep(String name, byte[] bytes) {
		server.files.put("/appServlet/" + name, bytes);
		server.files.put("/fosterServlet/" + name, bytes);
		return name;
	}

	/** Metres between two points on the earth. */
	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double r = 6371000;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static double number(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static String uploadedName(Request req) {
		String head = new String(req.body, 0, Math.min(req.body.length, 512), StandardCharsets.UTF_8);
		int i = head.indexOf("filename=\"");
		if (i < 0) {
			return "upload";
		}
		return head.substring(i + 10, head.indexOf('"', i + 10));
	}

}
