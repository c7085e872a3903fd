/*
 * Part of the server stand-in: the wallet: each user's balance in cents and its records, withdrawals, answered from what it stores.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer.Request;
import standin.StandInServer.User;

public class WalletCalls {
	private final StandInServer server;

	WalletCalls(final StandInServer server) {
		this.server = server;
		// the balance in cents of the logged-in user (the app calls it without ".action")
		server.calls.put("countUserAccountAction", new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				return String.valueOf(u.balance);
			}
		});
		// that user's records, newest first, page by page
		server.calls.put("findUserListAccountAction", new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				int first = StandInServer.number(req.p("firstResult"), 0);
				int max = StandInServer.number(req.p("maxResult"), 10);
				List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
				List<Record> mine = recordsOf(u);
				for (int i = mine.size() - 1 - Math.max(first, 0); i >= 0 && out.size() < max; i--) {
					Record r = mine.get(i);
					Map<String, Object> m = new LinkedHashMap<String, Object>();
					m.put("id", r.id);
					m.put("title", StandInServer.escape(r.type));
					m.put("detail", r.detail);
					m.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(r.time)));
					m.put("money", r.cents);
					out.add(m);
				}
				return server.gson.toJson(out);
			}
		});
		// 0 done, -6 wrong login password, -1 an amount that is not positive or more than the balance
		server.calls.put("userWithdrawalAction", new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				if (!req.p("password").equals(u.passwordMd5)) {
					return "-6";
				}
				synchronized (WalletCalls.this) {
					int cents = StandInServer.number(req.p("money"), 0);
					if (cents <= 0 || cents > u.balance) {
						return "-1";
					}
					Record r = credit(u, -cents, "提现");
					r.detail = StandInServer.escape("支付宝 " + req.p("buyerEmail") + " ") + req.p("username");
				}
				return "0";
			}
		});
	}

	/** One change of a balance, newest last. */
	public static class Record {
		public int id;
		public int userId;
		public int cents;
		/** What the change was (its title in the history), as plain text. */
		public String type;
		/** Its detail in the stored (escaped) form. */
		public String detail = "";
		public long time = System.currentTimeMillis();
	}

	public final List<Record> records = new ArrayList<Record>();

	/** Adds cents (negative: takes them) to the user's balance and records it. */
	public synchronized Record credit(StandInServer.User u, int cents, String type) {
		Record r = new Record();
		r.id = server.newId();
		r.userId = u.id;
		r.cents = cents;
		r.type = type;
		records.add(r);
		u.balance += cents;
		return r;
	}

	private synchronized List<Record> recordsOf(User u) {
		List<Record> out = new ArrayList<Record>();
		for (Record r : records) {
			if (r.userId == u.id) {
				out.add(r);
			}
		}
		return out;
	}

}
