/*
 * Part of the server stand-in: fosterage: fosterers, their prices, orders, evaluations, complaints, membership applications and the love station, answered from what it stores.
 */
package standin;

public class FosterCalls {
	private final StandInServer server;

	FosterCalls(StandInServer server) {
		this.server = server;
	}
}
