/*
 * Part of the server stand-in: the forum: categories in use, posts, comments, likes, saves, topics, discussions and the photo wall, answered from what it stores.
 */
package standin;

public class ForumCalls {
	private final StandInServer server;

	ForumCalls(StandInServer server) {
		this.server = server;
	}
}
