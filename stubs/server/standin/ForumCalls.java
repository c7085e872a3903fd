/*
 * Part of the server stand-in: the forum: categories in use, posts, comments, likes, saves, topics, discussions and the photo wall, answered from what it stores.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.StandInServer.Request;
import standin.StandInServer.User;

public class ForumCalls {
	/** The path prefixes under which the app's hosts fetch the forum's images. */
	private static final String[] IMAGE_BASES = { "/servlet/", "/appServlet/", "/dalvodorServlet/" };
	/** The photo wall hands its strings to the grid as they are: whole addresses. */
	static final String WALL_BASE = "http://www.server.example/dalvodorServlet/";

	private final StandInServer server;

	/** Posts, topics and discussions, oldest first. */
	public final List<Post> posts = new ArrayList<Post>();
	public final List<Topic> topics = new ArrayList<Topic>();
	public final List<Discussion> discussions = new ArrayList<Discussion>();

	/** What posts and discussions have in common: an author, text, pictures, likes, saves, follows, comments. */
	public static class Entry {
		public int id;
		public int userId;
		public String time;
		public String place = "";
		public String content = "";
		public int visit;
		/** Relative paths of the thumbnails, "_sm" before the extension; the full picture drops it. */
		public final List<String> images = new ArrayList<String>();
		public final Set<Integer> greats = new LinkedHashSet<Integer>();
		public final Set<Integer> saves = new LinkedHashSet<Integer>();
		public final Set<Integer> cares = new LinkedHashSet<Integer>();
		public final List<Comment> comments = new ArrayList<Comment>();
	}

	public static class Post extends Entry {
		public String title = "";
		public int chattypeId;
	}

	public static class Discussion extends Entry {
		public int topicId;
	}

	public static class Topic {
		public int id;
		public String title;
		public String detail;
		public String image_url = "";
		public int visit;
		public final Set<Integer> cares = new LinkedHashSet<Integer>();
	}

	public static class Comment {
		public int id;
		public int userId;
		public String content;
		public String time;
	}

	ForumCalls(final StandInServer server) {
		this.server = server;

		// ------------------------------------------------ posts
		server.calls.put("findChatSpecialAction", new StandInServer.Call() {
			@Override
			public String answer(Request req) {
				List<Post> newest;
				synchronized (posts) {
					newest = new ArrayList<Post>(posts);
				}
				Collections.reverse(newest);
				List<Object> out = new ArrayList<Object>();
				for (Post p : StandInServer.page(newest, req)) {
					out.add(forumInfo(p));
				}
				return server.gson.toJson(out);
			}
		});
		server.calls.put("chatPublishAction", new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				if (req.p("title").isEmpty() || req.p("content").isEmpty()) {
					return "-1";
				}
				Post p = new Post();
				p.id = server.newId();
				p.userId = u.id;
				p.time = now();
				p.title = req.p("title");
				p.content = req.p("content");
				p.place = req.p("place");
				p.chattypeId = StandInServer.number(req.p("chattype_id"), -1);
				synchronized (posts) {
					posts.add(p);
				}
				return String.valueOf(p.id);
			}
		});
		server.calls.put("uploadForumImageAction", new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				Post p = post(req);
				if (p == null || p.userId != u.id) {
					return "-1";
				}
				return keepUpload(req, p, "chat") ? "0" : "-1";
			}
		});
		server.calls.put("chatDeleteAction", new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				Post p = post(req);
				if (p == null || p.userId != u.id) {
					return "-1";
				}
				synchronized (posts) {
					posts.remove(p);
				}
				return "0";
			}
		});
		server.calls.put("chatDelimitAction_visit", new StandInServer.Call() {
			@Override
			public String answer(Request req) {
				Post p = post(req);
				if (p == null) {
					return "-1";
				}
				synchronized (p) {
					p.visit++;
				}
				return "0";
			}
		});
		server.calls.put("chatDelimitAction_great", mark(true, "great", false));
		server.calls.put("cancelChatgreatAction", mark(true, "great", true));
		server.calls.put("checkChatgreatAction", check(true, "great"));
		server.calls.put("chatDelimitAction_save", mark(true, "save", false));
		server.calls.put("cancelChatsaveAction", mark(true, "save", true));
		server.calls.put("checkChatsaveAction", check(true, "save"));
		server.calls.put("addChatcareAction", mark(true, "care", false));
		server.calls.put("cancelChatcareAction", mark(true, "care", true));
		server.calls.put("checkChatcareAction", check(true, "care"));
		server.calls.put("chatDelimitAction_comment", addComment(true));
		server.calls.put("chatDelimitAction_findComment", findComments(true));
		server.calls.put("chatDelimitAction_findGreat", new StandInServer.Call() {
			@Override
			public String answer(Request req) {
				Post p = post(req);
				if (p == null) {
					return "[]";
				}
				List<Integer> likers;
				synchronized (p) {
					likers = new ArrayList<Integer>(p.greats);
				}
				Collections.reverse(likers);
				List<Object> out = new ArrayList<Object>();
				for (Integer id : StandInServer.page(likers, req)) {
					User u = server.users.get(id);
					Map<String, Object> m = new LinkedHashMap<String, Object>();
					m.put("image_url", u == null ? "" : u.image_url);
					m.put("account", u == null ? "" : u.account);
					out.add(m);
				}
				return server.gson.toJson(out);
			}
		});

		// ------------------------------------------------ topics
		server.calls.put("findTopicHotAction", new StandInServer.Call() {
			@Override
			public String answer(Request req) {
				List<Topic> hot;
				synchronized (topics) {
					hot = new ArrayList<Topic>(topics);
				}
				// Most visited first; among equals the newer one.
				Collections.reverse(hot);
				Collections.sort(hot, new java.util.Comparator<Topic>() {
					@Override
					public int compare(Topic a, Topic b) {
						return b.visit - a.visit;
					}
				});
				List<Object> out = new ArrayList<Object>();
				for (Topic t : StandInServer.page(hot, req)) {
					out.add(hotTopic(t));
				}
				return server.gson.toJson(out);
			}
		});
		// -98: no topic has this title
		server.calls.put("searchTopicAction", new StandInServer.Call() {
			@Override
			public String answer(Request req) {
				Topic t = topicByTitle(req.p("title"));
				return t == null ? "-98" : server.gson.toJson(hotTopic(t));
			}
		});
		// -1: no title, or a topic has it already
		server.calls.put("addTopicAction", new StandInServer.Call() {
			@Override
			public String answer(Request req) {
				if (server.user(req) == null) {
					return StandInServer.NO_LOGIN;
				}
				String title = req.p("title");
				if (StandInServer.unescape(title).trim().isEmpty() || topicByTitle(title) != null) {
					return "-1";
				}
				return String.valueOf(addTopic(StandInServer.unescape(title), StandInServer.unescape(req.p("detail")), null).id);
			}
		});
		server.calls.put("addTopicVisitAction", new StandInServer.Call() {
			@Override
			public String answer(Request req) {
				Topic t = topic(req.p("topic_id"));
				if (t == null) {
					return "-98";
				}
				synchronized (t) {
					t.visit++;
				}
				return "0";
			}
		});
		server.calls.put("addTopicCareAction", topicCare(false));
		server.calls.put("cancelTopicCareAction", topicCare(true));
		server.calls.put("checkTopicCareAction", new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				Topic t = topic(req.p("topic_id"));
				if (t == null) {
					return "-98";
				}
				synchronized (t) {
					return t.cares.contains(u.id) ? "0" : "-1";
				}
			}
		});
		server.calls.put("findDiscussAction", new StandInServer.Call() {
			@Override
			public String answer(Request req) {
				int topicId = StandInServer.number(req.p("topic_id"), -1);
				List<Discussion> in = new ArrayList<Discussion>();
				for (Discussion d : newestDiscussions()) {
					if (d.topicId == topicId) {
						in.add(d);
					}
				}
				return topicInfos(StandInServer.page(in, req));
			}
		});
		server.calls.put("findCareTopicDiscussAction", new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				List<Discussion> in = new ArrayList<Discussion>();
				for (Discussion d : newestDiscussions()) {
					Topic t = topic(String.valueOf(d.topicId));
					if (t != null && t.cares.contains(u.id)) {
						in.add(d);
					}
				}
				return topicInfos(StandInServer.page(in, req));
			}
		});
		// -98: no such topic
		server.calls.put("addDiscussAction", new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				Topic t = topic(req.p("topic_id"));
				if (t == null) {
					return "-98";
				}
				if (req.p("content").isEmpty()) {
					return "-1";
				}
				Discussion d = new Discussion();
				d.id = server.newId();
				d.userId = u.id;
				d.topicId = t.id;
				d.time = now();
				d.place = req.p("place");
				d.content = req.p("content");
				synchronized (discussions) {
					discussions.add(d);
				}
				return String.valueOf(d.id);
			}
		});
		server.calls.put("discussUploadAction", new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				Discussion d = discussion(req);
				if (d == null || d.userId != u.id) {
					return "-1";
				}
				return keepUpload(req, d, "discuss") ? "0" : "-1";
			}
		});
		server.calls.put("addDiscussVisitAction", new StandInServer.Call() {
			@Override
			public String answer(Request req) {
				Discussion d = discussion(req);
				if (d == null) {
					return "-1";
				}
				synchronized (d) {
					d.visit++;
				}
				return "0";
			}
		});
		server.calls.put("addDiscussGreatAction", mark(false, "great", false));
		server.calls.put("cancelDiscussGreatAction", mark(false, "great", true));
		server.calls.put("checkDiscussGreatExistAction", check(false, "great"));
		server.calls.put("addDiscussSaveAction", mark(false, "save", false));
		server.calls.put("cancelDiscussSaveAction", mark(false, "save", true));
		server.calls.put("checkDiscussSaveExistAction", check(false, "save"));
		server.calls.put("addDiscussCareAction", mark(false, "care", false));
		server.calls.put("cancelDiscussCareAction", mark(false, "care", true));
		server.calls.put("checkDiscussCareAction", check(false, "care"));
		server.calls.put("addDiscussCommentAction", addComment(false));
		server.calls.put("findDiscussAllCommentAction", findComments(false));
		server.calls.put("findTopicWallImageAction", new StandInServer.Call() {
			@Override
			public String answer(Request req) {
				int topicId = StandInServer.number(req.p("topic_id"), -1);
				StringBuilder sb = new StringBuilder();
				for (Discussion d : newestDiscussions()) {
					if (d.topicId != topicId) {
						continue;
					}
					synchronized (d) {
						for (String img : d.images) {
							if (sb.length() > 0) {
								sb.append(',');
							}
							sb.append(WALL_BASE).append(img);
						}
					}
				}
				return sb.toString();
			}
		});
	}

	// ---------------------------------------------------------------- stored by tests and calls

	/** Stores a post of the user, newest of all; images are kept as pictures of it. */
	public Post addPost(User u, String title, String content, byte[]... images) {
		Post p = new Post();
		p.id = server.newId();
		p.userId = u.id;
		p.time = now();
		p.title = StandInServer.escape(title);
		p.content = StandInServer.escape(content);
		for (byte[] img : images) {
			keepImage(p, "chat", img, "jpg");
		}
		synchronized (posts) {
			posts.add(p);
		}
		return p;
	}

	/** Stores a topic (plain text given); an image makes it the topic's picture. */
	public Topic addTopic(String title, String detail, byte[] image) {
		Topic t = new Topic();
		t.id = server.newId();
		t.title = StandInServer.escape(title);
		t.detail = StandInServer.escape(detail);
		if (image != null) {
			t.image_url = "upload/topic/" + t.id + ".jpg";
			keepFile(t.image_url, image);
		}
		synchronized (topics) {
			topics.add(t);
		}
		return t;
	}

	/** Stores a discussion of the user in the topic, with its pictures. */
	public Discussion addDiscussion(User u, Topic t, String content, byte[]... images) {
		Discussion d = new Discussion();
		d.id = server.newId();
		d.userId = u.id;
		d.topicId = t.id;
		d.time = now();
		d.content = StandInServer.escape(content);
		for (byte[] img : images) {
			keepImage(d, "discuss", img, "jpg");
		}
		synchronized (discussions) {
			discussions.add(d);
		}
		return d;
	}

	/** Stores a comment (plain text given) of the user on a post or discussion, newest of all. */
	public Comment addComment(User u, Entry e, String text) {
		Comment c = new Comment();
		c.id = server.newId();
		c.userId = u.id;
		c.content = StandInServer.escape(text);
		c.time = now();
		synchronized (e) {
			e.comments.add(c);
		}
		return c;
	}

	public Post findPost(int id) {
		synchronized (posts) {
			for (Post p : posts) {
				if (p.id == id) {
					return p;
				}
			}
		}
		return null;
	}

	/** A post as the app's ForumInfo reads it. */
	public Map<String, Object> forumInfo(Post p) {
		User u = server.users.get(p.userId);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		synchronized (p) {
			m.put("chat_id", p.id);
			m.put("image_url", u == null ? "" : u.image_url);
			m.put("account", u == null ? "" : u.account);
			m.put("time", p.time);
			m.put("place", p.place);
			m.put("title", p.title);
			m.put("content", p.content);
			m.put("visitCount", p.visit);
			m.put("greatCount", p.greats.size());
			m.put("commentCount", p.comments.size());
			m.put("vip", u == null ? "1" : String.valueOf(u.vip));
			m.put("images", p.images.toArray(new String[0]));
		}
		return m;
	}

	// ---------------------------------------------------------------- the calls' parts

	/** Adds (or with cancel removes) the user's like, save or follow of a post or discussion: 0 done, -1 nothing to do. */
	private StandInServer.Call mark(final boolean ofPost, final String what, final boolean cancel) {
		return new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				Entry e = ofPost ? post(req) : discussion(req);
				if (e == null) {
					return "-1";
				}
				synchronized (e) {
					Set<Integer> set = set(e, what);
					boolean changed = cancel ? set.remove(u.id) : set.add(u.id);
					return changed ? "0" : "-1";
				}
			}
		};
	}

	/** 0: the user has liked / saved / followed it; -1 not. */
	private StandInServer.Call check(final boolean ofPost, final String what) {
		return new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				Entry e = ofPost ? post(req) : discussion(req);
				if (e == null) {
					return "-1";
				}
				synchronized (e) {
					return set(e, what).contains(u.id) ? "0" : "-1";
				}
			}
		};
	}

	private static Set<Integer> set(Entry e, String what) {
		return "great".equals(what) ? e.greats : "save".equals(what) ? e.saves : e.cares;
	}

	private StandInServer.Call addComment(final boolean ofPost) {
		return new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				Entry e = ofPost ? post(req) : discussion(req);
				if (e == null || StandInServer.unescape(req.p("content")).trim().isEmpty()) {
					return "-1";
				}
				Comment c = new Comment();
				c.id = server.newId();
				c.userId = u.id;
				c.content = req.p("content");
				c.time = now();
				synchronized (e) {
					e.comments.add(c);
				}
				return "0";
			}
		};
	}

	/** A page of the comments, newest first. */
	private StandInServer.Call findComments(final boolean ofPost) {
		return new StandInServer.Call() {
			@Override
			public String answer(Request req) {
				Entry e = ofPost ? post(req) : discussion(req);
				if (e == null) {
					return "[]";
				}
				List<Comment> newest;
				synchronized (e) {
					newest = new ArrayList<Comment>(e.comments);
				}
				Collections.reverse(newest);
				List<Object> out = new ArrayList<Object>();
				for (Comment c : StandInServer.page(newest, req)) {
					User u = server.users.get(c.userId);
					Map<String, Object> m = new LinkedHashMap<String, Object>();
					m.put("id", c.id);
					m.put("account", u == null ? "" : u.account);
					m.put("content", c.content);
					m.put("image_url", u == null ? "" : u.image_url);
					m.put("time", c.time);
					out.add(m);
				}
				return server.gson.toJson(out);
			}
		};
	}

	private StandInServer.Call topicCare(final boolean cancel) {
		return new StandInServer.LoggedInCall(server) {
			@Override
			public String answer(Request req, User u) {
				Topic t = topic(req.p("topic_id"));
				if (t == null) {
					return "-98";
				}
				synchronized (t) {
					boolean changed = cancel ? t.cares.remove(u.id) : t.cares.add(u.id);
					return changed ? "0" : "-1";
				}
			}
		};
	}

	private Map<String, Object> hotTopic(Topic t) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		int discuss = 0;
		for (Discussion d : newestDiscussions()) {
			if (d.topicId == t.id) {
				discuss++;
			}
		}
		synchronized (t) {
			m.put("id", t.id);
			m.put("image_url", t.image_url);
			m.put("title", t.title);
			m.put("detail", t.detail);
			m.put("discuss", discuss);
			m.put("visit", t.visit);
			m.put("care", t.cares.size());
		}
		return m;
	}

	/** Discussions as the app's TopicInfo reads them; the title is their topic's. */
	private String topicInfos(List<Discussion> list) {
		List<Object> out = new ArrayList<Object>();
		for (Discussion d : list) {
			User u = server.users.get(d.userId);
			Topic t = topic(String.valueOf(d.topicId));
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			synchronized (d) {
				m.put("id", d.id);
				m.put("image_url", u == null ? "" : u.image_url);
				m.put("time", d.time);
				m.put("place", d.place);
				m.put("account", u == null ? "" : u.account);
				m.put("title", t == null ? "" : t.title);
				m.put("content", d.content);
				m.put("visit", d.visit);
				m.put("care", d.cares.size());
				m.put("comment", d.comments.size());
				m.put("vip", u == null ? "1" : String.valueOf(u.vip));
				m.put("images", d.images.toArray(new String[0]));
			}
			out.add(m);
		}
		return server.gson.toJson(out);
	}

	private List<Discussion> newestDiscussions() {
		List<Discussion> newest;
		synchronized (discussions) {
			newest = new ArrayList<Discussion>(discussions);
		}
		Collections.reverse(newest);
		return newest;
	}

	private Post post(Request req) {
		return findPost(StandInServer.number(req.p("chat_id"), -1));
	}

	private Discussion discussion(Request req) {
		int id = StandInServer.number(req.p("discuss_id"), -1);
		synchronized (discussions) {
			for (Discussion d : discussions) {
				if (d.id == id) {
					return d;
				}
			}
		}
		return null;
	}

	private Topic topic(String id) {
		int n = StandInServer.number(id, -1);
		synchronized (topics) {
			for (Topic t : topics) {
				if (t.id == n) {
					return t;
				}
			}
		}
		return null;
	}

	/** The topic whose title is the given one (escaped or plain, compared as text). */
	private Topic topicByTitle(String title) {
		String plain = StandInServer.unescape(title);
		synchronized (topics) {
			for (Topic t : topics) {
				if (StandInServer.unescape(t.title).equals(plain)) {
					return t;
				}
			}
		}
		return null;
	}

	/** Keeps the file of a multipart upload as the next picture of the post or discussion. */
	private boolean keepUpload(Request req, Entry e, String kind) {
		byte[] file = StandInServer.filePart(req);
		if (file == null || file.length == 0) {
			return false;
		}
		keepImage(e, kind, file, "jpg");
		return true;
	}

	private void keepImage(Entry e, String kind, byte[] bytes, String ext) {
		synchronized (e) {
			int n = e.images.size() + 1;
			String full = "upload/" + kind + "/" + e.id + "_" + n + "." + ext;
			String thumb = "upload/" + kind + "/" + e.id + "_" + n + "_sm." + ext;
			keepFile(full, bytes);
			keepFile(thumb, bytes);
			e.images.add(thumb);
		}
	}

	/** Serves the file under each path prefix the app's hosts put before a relative path. */
	private void keepFile(String relative, byte[] bytes) {
		for (String base : IMAGE_BASES) {
			server.files.put(base + relative, bytes);
		}
	}




	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
