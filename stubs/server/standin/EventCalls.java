/*
 * Part of the server stand-in: the events (and their likes, saves and comments) and the new-user lottery, answered from what it stores.
 */
package standin;

public class EventCalls {
	private final StandInServer server;

	EventCalls(StandInServer server) {
		this.server = server;
	}
}
