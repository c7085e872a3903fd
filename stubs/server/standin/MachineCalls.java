/*
 * Part of the server stand-in: the smart feeders: binding, status, feeding and its records, their users, answered from what it stores.
 */
package standin;

public class MachineCalls {
	private final StandInServer server;

	MachineCalls(StandInServer server) {
		this.server = server;
	}
}
