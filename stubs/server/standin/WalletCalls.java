/*
 * Part of the server stand-in: the wallet: each user's balance in cents and its records, withdrawals, answered from what it stores.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

public class WalletCalls {
	private final StandInServer server;

	WalletCalls(StandInServer server) {
		this.server = server;
	}

	/** One change of a balance, newest last. */
	public static class Record {
		public int userId;
		public int cents;
		public String type;
		public long time = System.currentTimeMillis();
	}

	public final List<Record> records = new ArrayList<Record>();

	/** Adds cents (negative: takes them) to the user's balance and records it. */
	public synchronized Record credit(StandInServer.User u, int cents, String type) {
		Record r = new Record();
		r.userId = u.id;
		r.cents = cents;
		r.type = type;
		records.add(r);
		u.balance += cents;
		return r;
	}
}
