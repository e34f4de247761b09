/*
 * Stand-in for the app's backend server, for runs and tests. An in-memory HTTP server that the app
 * reaches as its HTTP proxy (http.proxyHost/http.proxyPort), so requests carry absolute URIs:
 * - api.*.example: POST ...?do=<action>, form field "json" = request JSON; reply {"return": X} or
 *   {"error":"CODE"} (CODE a key of httpcontrol.ErrorMsg);
 * - v0.api.upyun.example: PUT /<bucket>/<path> stores the bytes (buckets "avatars", "attachments");
 * - img.photos.example (avatars) and img.showapp.example (attachments): GET /<path>[!style];
 * - sns.headimg.example: GET of a social sign-in head image gives the placeholder image.
 * State starts from stubserver/seed.json on the class path.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings("unchecked")
public class ApiServer {

	/** An API failure, answered as {"error": code}. */
	static class Fail extends RuntimeException {
		final String code;

		Fail(String code) {
			super(code);
			this.code = code;
		}
	}

	static class User {
		int uid, type, birthday, gender, investcode, status, process, level, score;
		String account, passwd, openuid, nickname, token, device, province, cityid, hometown = "", sign = "";
	}

	static class Follow {
		int id, uid, objuid;
	}

	static class Show {
		int showid, uid, onsale, viewnum;
		String cover, province, cityid, price;
		double lat, lng;
		long savetime;
		List<Map<String, Object>> tags = new ArrayList<>();
		List<Object> stories = new ArrayList<>();
		Map<String, Object> extra = new LinkedHashMap<>();
	}

	static class Zan {
		int id, uid, showid;
	}

	static class Review {
		int id, showid, uid, replyuid;
		String nickname, review, replyname;
		long savetime;
	}

	static class Tag {
		int tagid, type;
		String text;
	}

	/** A tag-show row (key = tagid, id = tsmid) or a topic-show row (key = topicid, id = topsid). */
	static class Row {
		int id, key, showid;
	}

	static class Topic {
		int topicid, type, viewnum;
		String title, cover, describe;
		long savetime;
		LinkedHashSet<Integer> likers = new LinkedHashSet<>();
	}

	private final HttpServer server;
	private final ExecutorService pool;

	// state, guarded by this
	private final List<User> users = new ArrayList<>();
	private final List<Follow> follows = new ArrayList<>();
	private final List<Show> shows = new ArrayList<>();
	private final List<Zan> zans = new ArrayList<>();
	private final List<Review> reviews = new ArrayList<>();
	private final List<Tag> tags = new ArrayList<>();
	private final List<Row> tagRows = new ArrayList<>();
	private final List<Topic> topics = new ArrayList<>();
	private final List<Row> topicRows = new ArrayList<>();
	private final List<Map<String, Object>> reports = new ArrayList<>();
	private final List<Map<String, Object>> adverts = new ArrayList<>();
	private Map<String, Object> settings = new LinkedHashMap<>();
	private List<Object> cityList = new ArrayList<>();
	private final Map<String, Map<String, byte[]>> buckets = new HashMap<>();
	private byte[] placeholder;
	private int nextUid = 1001, nextFollow = 1, nextShow = 1, nextZan = 1, nextReview = 1, nextTag = 1, nextTagRow = 1,
			nextTopicRow = 1;

	private ApiServer(int port) throws IOException {
		buckets.put("avatars", new HashMap<>());
		buckets.put("attachments", new HashMap<>());
		loadSeed();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		pool = Executors.newFixedThreadPool(4);
		server.setExecutor(pool);
		server.createContext("/", this::handle);
		server.start();
	}

	public static ApiServer start(int port) {
		try {
			return new ApiServer(port);
		} catch (IOException e) {
			throw new IllegalStateException("stub server cannot start: " + e.getMessage(), e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		ApiServer s = start(port);
		System.out.println("stub server listening on 127.0.0.1:" + s.getPort());
	}

	// ---------------------------------------------------------------------------------- seed

	private void loadSeed() throws IOException {
		Map<String, Object> seed;
		try (InputStream in = ApiServer.class.getResourceAsStream("/stubserver/seed.json")) {
			if (in == null)
				throw new IOException("stubserver/seed.json is not on the class path");
			seed = (Map<String, Object>) Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		placeholder = Base64.getDecoder().decode((String) seed.get("placeholder"));
		for (Map.Entry<String, Object> image : ((Map<String, Object>) seed.get("images")).entrySet())
			buckets.get("attachments").put(image.getKey(), Base64.getDecoder().decode((String) image.getValue()));
		for (Object o : (List<Object>) seed.get("adverts"))
			adverts.add((Map<String, Object>) o);
		settings = (Map<String, Object>) seed.get("settings");
		cityList = (List<Object>) seed.get("cityList");
		for (Object o : (List<Object>) seed.get("topics")) {
			Map<String, Object> m = (Map<String, Object>) o;
			Topic t = new Topic();
			t.topicid = i(m, "topicid");
			t.title = s(m, "title");
			t.cover = s(m, "cover");
			t.describe = s(m, "describe");
			t.type = i(m, "type");
			t.savetime = i(m, "savetime");
			topics.add(t);
		}
		for (Object o : (List<Object>) seed.get("tags")) {
			Map<String, Object> m = (Map<String, Object>) o;
			Tag t = new Tag();
			t.tagid = i(m, "tagid");
			t.type = i(m, "type");
			t.text = s(m, "tag");
			tags.add(t);
			nextTag = Math.max(nextTag, t.tagid + 1);
		}
	}

	// ---------------------------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost();
			if (host == null) {
				host = ex.getRequestHeaders().getFirst("Host");
				if (host == null)
					host = "";
				if (host.indexOf(':') >= 0)
					host = host.substring(0, host.indexOf(':'));
			}
			String path = uri.getPath() == null ? "/" : uri.getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			String method = ex.getRequestMethod();

			if (host.equals("v0.api.upyun.example") && method.equals("PUT")) {
				String p = path.startsWith("/") ? path.substring(1) : path;
				int slash = p.indexOf('/');
				Map<String, byte[]> bucket = slash > 0 ? buckets.get(p.substring(0, slash)) : null;
				if (bucket == null || slash == p.length() - 1) {
					send(ex, 404, "application/json; charset=utf-8",
							"{\"code\":404,\"message\":\"bucket not found\"}".getBytes(StandardCharsets.UTF_8));
					return;
				}
				String key = p.substring(slash + 1);
				synchronized (this) {
					bucket.put(key, body);
				}
				Map<String, Object> reply = obj("code", 200, "message", "ok", "url", "/" + key,
						"time", System.currentTimeMillis() / 1000);
				send(ex, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
			} else if (host.equals("img.photos.example") || host.equals("img.showapp.example")) {
				String key = path.startsWith("/") ? path.substring(1) : path;
				if (key.indexOf('!') >= 0)
					key = key.substring(0, key.indexOf('!'));
				byte[] data;
				synchronized (this) {
					data = buckets.get(host.equals("img.photos.example") ? "avatars" : "attachments").get(key);
				}
				if (data == null || !(method.equals("GET") || method.equals("HEAD")))
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, sniff(data), data);
			} else if (host.equals("sns.headimg.example") && method.equals("GET")) {
				// social sign-in head images (the com.umeng stand-in): any path gets the placeholder
				send(ex, 200, sniff(placeholder), placeholder);
			} else if (host.startsWith("api.")) {
				Map<String, String> query = form(uri.getRawQuery());
				Map<String, String> fields = form(new String(body, StandardCharsets.UTF_8));
				String action = query.containsKey("do") ? query.get("do") : fields.get("do");
				String json = fields.get("json");
				if (json == null && new String(body, StandardCharsets.UTF_8).trim().startsWith("{"))
					json = new String(body, StandardCharsets.UTF_8);
				Object reply;
				try {
					Map<String, Object> req = json == null || json.trim().isEmpty() ? new LinkedHashMap<>()
							: (Map<String, Object>) Json.parse(json);
					synchronized (this) {
						reply = obj("return", act(action == null ? "" : action, req));
					}
				} catch (Fail f) {
					reply = obj("error", f.code);
				} catch (RuntimeException e) {
					reply = obj("error", "MT007");
				}
				send(ex, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = ex.getRequestMethod().equals("HEAD");
		ex.sendResponseHeaders(status, head ? -1 : data.length);
		if (!head) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(data);
			}
		}
	}

	private static String sniff(byte[] d) {
		if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G')
			return "image/png";
		if (d.length > 2 && (d[0] & 0xff) == 0xFF && (d[1] & 0xff) == 0xD8)
			return "image/jpeg";
		if (d.length > 3 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F')
			return "image/gif";
		return "application/octet-stream";
	}

	private static Map<String, String> form(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw == null || raw.isEmpty())
			return m;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0)
				continue;
			try {
				m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			} catch (IllegalArgumentException e) {
				// not a form field (e.g. a raw JSON body)
			}
		}
		return m;
	}

	// ---------------------------------------------------------------------------------- helpers

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int k = 0; k < kv.length; k += 2)
			m.put((String) kv[k], kv[k + 1]);
		return m;
	}

	/** A request string; numbers are given as text; null when absent. */
	private static String s(Map<String, Object> r, String key) {
		Object v = r.get(key);
		if (v == null)
			return null;
		if (v instanceof Double && (Double) v == Math.rint((Double) v))
			return Long.toString(((Double) v).longValue());
		return v.toString();
	}

	private static boolean empty(String v) {
		return v == null || v.trim().isEmpty();
	}

	private static int i(Map<String, Object> r, String key) {
		Object v = r.get(key);
		if (v instanceof Number)
			return ((Number) v).intValue();
		try {
			return v == null ? 0 : (int) Double.parseDouble(v.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static double d(Map<String, Object> r, String key) {
		Object v = r.get(key);
		if (v instanceof Number)
			return ((Number) v).doubleValue();
		try {
			return v == null ? Double.NaN : Double.parseDouble(v.toString().trim());
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	private static int length(Map<String, Object> r) {
		int n = i(r, "length");
		return n > 0 ? n : 20;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private User user(int uid) {
		for (User u : users)
			if (u.uid == uid)
				return u;
		return null;
	}

	private String nick(int uid) {
		User u = user(uid);
		return u == null ? "" : u.nickname;
	}

	private User userByNickname(String nickname) {
		for (User u : users)
			if (nickname.equals(u.nickname))
				return u;
		return null;
	}

	private Show show(int showid) {
		for (Show s : shows)
			if (s.showid == showid)
				return s;
		return null;
	}

	private Topic topic(int topicid) {
		for (Topic t : topics)
			if (t.topicid == topicid)
				return t;
		return null;
	}

	private Follow follow(int uid, int objuid) {
		for (Follow f : follows)
			if (f.uid == uid && f.objuid == objuid)
				return f;
		return null;
	}

	private int relation(int uid, int objuid) {
		return follow(uid, objuid) != null ? 1 : 0;
	}

	private Zan zan(int uid, int showid) {
		for (Zan z : zans)
			if (z.uid == uid && z.showid == showid)
				return z;
		return null;
	}

	// ---------------------------------------------------------------------------------- replies

	private Map<String, Object> showItem(Show s, int viewer, String idField, int id) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put(idField, id);
		m.put("showid", s.showid);
		m.put("uid", s.uid);
		m.put("nickname", nick(s.uid));
		m.put("savetime", s.savetime);
		m.put("onsale", s.onsale);
		m.put("zaned", zan(viewer, s.showid) != null ? 1 : 0);
		m.put("cover", s.cover);
		m.put("lng", s.lng);
		m.put("lat", s.lat);
		m.put("ifstory", s.stories.isEmpty() ? 0 : 1);
		m.put("province", s.province);
		m.put("cityid", s.cityid);
		m.put("price", s.price);
		m.put("tags", s.tags);
		List<Object> likers = new ArrayList<>();
		int zanNum = 0;
		for (int k = zans.size() - 1; k >= 0; k--) {
			if (zans.get(k).showid == s.showid) {
				likers.add(obj("uid", zans.get(k).uid));
				zanNum++;
			}
		}
		m.put("zan", likers);
		List<Object> revs = new ArrayList<>();
		int revNum = 0;
		for (int k = reviews.size() - 1; k >= 0; k--) {
			Review r = reviews.get(k);
			if (r.showid != s.showid)
				continue;
			revNum++;
			if (revs.size() < 10)
				revs.add(reviewItem(r));
		}
		m.put("review", revs);
		m.put("data", obj("viewnum", s.viewnum, "zannum", zanNum, "reviewnum", revNum, "storynum", s.stories.size()));
		return m;
	}

	private static Map<String, Object> reviewItem(Review r) {
		return obj("srevid", r.id, "uid", r.uid, "nickname", r.nickname, "savetime", r.savetime, "review", r.review,
				"replyuid", r.replyuid, "replyname", r.replyname == null ? "" : r.replyname);
	}

	private Map<String, Object> userData(User u) {
		int fans = 0, follow = 0, shownum = 0, zannum = 0, reviewnum = 0;
		for (Follow f : follows) {
			if (f.objuid == u.uid)
				fans++;
			if (f.uid == u.uid)
				follow++;
		}
		for (Show s : shows)
			if (s.uid == u.uid)
				shownum++;
		for (Zan z : zans) {
			Show s = show(z.showid);
			if (s != null && s.uid == u.uid)
				zannum++;
		}
		for (Review r : reviews) {
			Show s = show(r.showid);
			if (s != null && s.uid == u.uid)
				reviewnum++;
		}
		return obj("fans", fans, "follow", follow, "level", u.level, "score", u.score, "marketnum", 0,
				"reviewnum", reviewnum, "shownum", shownum, "zannum", zannum);
	}

	/** The {info, data, relation} profile (open login, getUserInfo, getMyProfile). */
	private Map<String, Object> profile(User u, String token, int relation) {
		Map<String, Object> info = obj("uid", u.uid, "token", token, "nickname", u.nickname, "birthday", u.birthday,
				"cityid", u.cityid == null ? "" : u.cityid, "province", u.province == null ? "" : u.province,
				"status", u.status, "gender", u.gender, "hometown", u.hometown == null ? "" : u.hometown,
				"siguature", u.sign, "investcode", u.investcode);
		return obj("info", info, "data", userData(u), "relation", relation);
	}

	private Map<String, Object> topicHead(Topic t) {
		int shownum = 0;
		for (Row row : topicRows)
			if (row.key == t.topicid)
				shownum++;
		return obj("topicid", t.topicid, "title", t.title, "cover", t.cover, "type", t.type, "describe", t.describe,
				"savetime", t.savetime, "viewnum", t.viewnum, "shownum", shownum, "zaned", t.likers.size(),
				"zanednum", t.likers.size());
	}

	/** Newest first: ids below lastid (0 = from the top), at most length. */
	private static <T> List<T> page(List<T> ascending, java.util.function.ToIntFunction<T> id, int lastid, int length) {
		List<T> out = new ArrayList<>();
		for (int k = ascending.size() - 1; k >= 0 && out.size() < length; k--) {
			T t = ascending.get(k);
			if (lastid <= 0 || id.applyAsInt(t) < lastid)
				out.add(t);
		}
		return out;
	}

	private List<Object> showList(List<Show> list, int viewer, int lastid, int length) {
		List<Object> out = new ArrayList<>();
		for (Show s : page(list, x -> x.showid, lastid, length))
			out.add(showItem(s, viewer, "showid", s.showid));
		return out;
	}

	private List<Show> showsIn(String province) {
		List<Show> out = new ArrayList<>();
		for (Show s : shows)
			if (empty(province) || "0".equals(province) || province.equals(s.province))
				out.add(s);
		return out;
	}

	/** Shows the user reviewed, one per show, keyed on the user's latest review id there (fsrevid). */
	private List<Object> reviewedShows(int uid, int lastid, int length) {
		Map<Integer, Integer> latest = new LinkedHashMap<>();
		for (Review r : reviews)
			if (r.uid == uid)
				latest.put(r.showid, r.id);
		List<int[]> rows = new ArrayList<>();
		for (Map.Entry<Integer, Integer> e : latest.entrySet())
			rows.add(new int[] { e.getValue(), e.getKey() });
		rows.sort((a, b) -> Integer.compare(a[0], b[0]));
		List<Object> out = new ArrayList<>();
		for (int[] row : page(rows, x -> x[0], lastid, length))
			out.add(showItem(show(row[1]), uid, "fsrevid", row[0]));
		return out;
	}

	private List<Object> zanedShows(int uid, int lastid, int length) {
		List<Zan> mine = new ArrayList<>();
		for (Zan z : zans)
			if (z.uid == uid)
				mine.add(z);
		List<Object> out = new ArrayList<>();
		for (Zan z : page(mine, x -> x.id, lastid, length))
			out.add(showItem(show(z.showid), uid, "fszanid", z.id));
		return out;
	}

	private List<Object> userShows(int uid, int lastid, int length) {
		List<Show> mine = new ArrayList<>();
		for (Show s : shows)
			if (s.uid == uid)
				mine.add(s);
		List<Object> out = new ArrayList<>();
		for (Show s : page(mine, x -> x.showid, lastid, length))
			out.add(showItem(s, uid, "fshowid", s.showid));
		return out;
	}

	private List<Object> topicShows(int viewer, List<Row> rows) {
		List<Object> out = new ArrayList<>();
		for (Row row : rows)
			out.add(showItem(show(row.showid), viewer, "topsid", row.id));
		return out;
	}

	private List<Object> tagSuggest(String text, int... types) {
		String q = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
		List<Object> out = new ArrayList<>();
		for (Tag t : tags) {
			boolean typeOk = false;
			for (int type : types)
				typeOk |= t.type == type;
			if (typeOk && t.text.toLowerCase(Locale.ROOT).contains(q) && out.size() < 20)
				out.add(obj("tagid", t.tagid, "tag", t.text, "type", t.type));
		}
		return out;
	}

	private Tag tagFor(int type, String text) {
		for (Tag t : tags)
			if (t.type == type && t.text.equals(text))
				return t;
		Tag t = new Tag();
		t.tagid = nextTag++;
		t.type = type;
		t.text = text;
		tags.add(t);
		return t;
	}

	// ---------------------------------------------------------------------------------- actions

	private Object act(String action, Map<String, Object> r) {
		int uid = i(r, "uid");
		switch (action) {
		// ---- FeedControl
		case "getFollowShowFeed": {
			// feed rows are the followed users' shows; followid = the row id (the showid)
			List<Show> feed = new ArrayList<>();
			for (Show s : showsIn(s(r, "province")))
				if (follow(uid, s.uid) != null)
					feed.add(s);
			List<Object> out = new ArrayList<>();
			for (Show s : page(feed, x -> x.showid, i(r, "lastid"), length(r))) {
				Map<String, Object> item = showItem(s, uid, "followid", s.showid);
				item.put("objuid", s.uid);
				out.add(item);
			}
			return out;
		}
		case "deleteShow": {
			Show s = show(i(r, "showid"));
			if (s == null)
				throw new Fail("MT007");
			if (s.uid != uid)
				throw new Fail("SC016");
			int id = s.showid;
			shows.remove(s);
			zans.removeIf(z -> z.showid == id);
			reviews.removeIf(v -> v.showid == id);
			tagRows.removeIf(row -> row.showid == id);
			topicRows.removeIf(row -> row.showid == id);
			return 1;
		}
		case "followSomeone": {
			int objuid = i(r, "objuid");
			if (uid == 0 || objuid == 0)
				throw new Fail("FC001");
			if (uid == objuid)
				throw new Fail("FC003");
			if (user(objuid) == null)
				throw new Fail("UC012");
			Follow f = follow(uid, objuid);
			if (f != null) {
				follows.remove(f);
				return 0;
			}
			f = new Follow();
			f.id = nextFollow++;
			f.uid = uid;
			f.objuid = objuid;
			follows.add(f);
			return 1;
		}
		case "getFollowList":
		case "getFansList": {
			boolean fans = action.equals("getFansList");
			int objuid = i(r, "objuid");
			List<Follow> edges = new ArrayList<>();
			for (Follow f : follows)
				if ((fans ? f.objuid : f.uid) == objuid)
					edges.add(f);
			List<Object> out = new ArrayList<>();
			for (Follow f : page(edges, x -> x.id, i(r, "lastid"), 20)) {
				int other = fans ? f.uid : f.objuid;
				out.add(obj(fans ? "fansid" : "followid", f.id, "objuid", other, "nickname", nick(other),
						"relation", relation(uid, other)));
			}
			return out;
		}
		case "getUserReviewShowList":
		case "getMyReviewShowList":
			return reviewedShows(uid, i(r, "lastid"), length(r));
		case "getUserZanShowList":
		case "getMyZanShowList":
			return zanedShows(uid, i(r, "lastid"), length(r));
		case "getUserShowList":
		case "getMyShowList":
			return userShows(uid, i(r, "lastid"), length(r));
		case "searchNickname": {
			String q = s(r, "nickname");
			List<Object> out = new ArrayList<>();
			if (empty(q))
				return out;
			q = q.trim().toLowerCase(Locale.ROOT);
			for (User u : users)
				if (u.nickname.toLowerCase(Locale.ROOT).contains(q) && out.size() < 20)
					out.add(obj("uid", u.uid, "nickname", u.nickname, "province", u.province == null ? "" : u.province,
							"cityid", u.cityid == null ? "" : u.cityid, "relation", relation(uid, u.uid)));
			return out;
		}

		// ---- ShowControl
		case "getPlaceRecomShowList":
		case "getPlaceNewShowList":
			return showList(showsIn(s(r, "province")), uid, i(r, "lastid"), length(r));
		case "getPlaceNewShowUpList": {
			// lastid holds the highest showid the client has: newer shows only, newest first
			int first = i(r, "lastid");
			List<Object> out = new ArrayList<>();
			for (Show s : page(showsIn(s(r, "province")), x -> x.showid, 0, Integer.MAX_VALUE))
				if (s.showid > first && out.size() < length(r))
					out.add(showItem(s, uid, "showid", s.showid));
			return out;
		}
		case "getPlaceZanShowList": {
			List<Show> list = showsIn(s(r, "province"));
			Map<Integer, Integer> count = new HashMap<>();
			for (Zan z : zans)
				count.merge(z.showid, 1, Integer::sum);
			list.sort((a, b) -> {
				int c = Integer.compare(count.getOrDefault(b.showid, 0), count.getOrDefault(a.showid, 0));
				return c != 0 ? c : Integer.compare(b.showid, a.showid);
			});
			int from = 0, lastid = i(r, "lastid");
			if (lastid > 0) {
				from = list.size();
				for (int k = 0; k < list.size(); k++)
					if (list.get(k).showid == lastid)
						from = k + 1;
			}
			List<Object> out = new ArrayList<>();
			for (int k = from; k < list.size() && out.size() < length(r); k++)
				out.add(showItem(list.get(k), uid, "showid", list.get(k).showid));
			return out;
		}
		case "postShowStory": {
			User u = user(uid);
			if (u == null)
				throw new Fail("SC001");
			String cover = s(r, "cover");
			if (empty(cover))
				throw new Fail("SC002");
			double lat = d(r, "lat"), lng = d(r, "lng");
			if (Double.isNaN(lat) || Double.isNaN(lng))
				throw new Fail("SC011");
			Show s = new Show();
			s.showid = nextShow++;
			s.uid = uid;
			s.cover = cover;
			s.lat = lat;
			s.lng = lng;
			s.province = s(r, "province");
			s.cityid = s(r, "cityid");
			s.price = s(r, "price") == null ? "" : s(r, "price");
			s.savetime = now();
			for (String key : r.keySet())
				if (!List.of("uid", "nickname", "province", "cityid", "device", "cover", "lat", "lng", "price", "tags",
						"storyList").contains(key))
					s.extra.put(key, r.get(key)); // e.g. watermarkid, filterid
			if (r.get("storyList") instanceof List)
				s.stories.addAll((List<Object>) r.get("storyList"));
			shows.add(s);
			if (r.get("tags") instanceof List) {
				for (Object o : (List<Object>) r.get("tags")) {
					Map<String, Object> t = new LinkedHashMap<>((Map<String, Object>) o);
					int type = i(t, "type");
					String text = s(t, "tag") == null ? "" : s(t, "tag");
					if (type == 8) {
						// topic tag: tagid is the topicid
						if (topic(i(t, "tagid")) != null) {
							Row row = new Row();
							row.id = nextTopicRow++;
							row.key = i(t, "tagid");
							row.showid = s.showid;
							topicRows.add(row);
						}
					} else if ((type == 1 || type == 2 || type == 9 || type == 10) && !empty(text)) {
						// brand, address, category, product: a tag record others can find and list
						Tag tag = tagFor(type, text);
						t.put("tagid", tag.tagid);
						Row row = new Row();
						row.id = nextTagRow++;
						row.key = tag.tagid;
						row.showid = s.showid;
						tagRows.add(row);
					}
					t.put("tag", text);
					s.tags.add(t);
				}
			}
			return obj("showid", s.showid);
		}
		case "postShowReview": {
			Show s = show(i(r, "showid"));
			String text = s(r, "review");
			if (s == null || empty(text))
				throw new Fail("MT007");
			User u = user(uid);
			Review v = new Review();
			v.id = nextReview++;
			v.showid = s.showid;
			v.uid = uid;
			v.nickname = u != null ? u.nickname : (s(r, "nickname") == null ? "" : s(r, "nickname"));
			v.review = text;
			v.replyuid = i(r, "replyuid");
			v.replyname = user(v.replyuid) != null ? user(v.replyuid).nickname : s(r, "replyname");
			v.savetime = now();
			reviews.add(v);
			return v.id;
		}
		case "getShowReviewList": {
			int showid = i(r, "showid");
			List<Review> list = new ArrayList<>();
			for (Review v : reviews)
				if (v.showid == showid)
					list.add(v);
			List<Object> out = new ArrayList<>();
			for (Review v : page(list, x -> x.id, i(r, "lastid"), length(r)))
				out.add(reviewItem(v));
			return out;
		}
		case "zanShow": {
			Show s = show(i(r, "showid"));
			if (s == null)
				throw new Fail("MT007");
			int status = i(r, "status") == 1 ? 1 : 0;
			Zan z = zan(uid, s.showid);
			if (status == 1 && z == null) {
				z = new Zan();
				z.id = nextZan++;
				z.uid = uid;
				z.showid = s.showid;
				zans.add(z);
			} else if (status == 0 && z != null) {
				zans.remove(z);
			}
			return obj("status", status);
		}
		case "getNearByShowList": {
			double x1 = d(r, "x1"), x2 = d(r, "x2"), y1 = d(r, "y1"), y2 = d(r, "y2");
			List<Show> box = new ArrayList<>();
			for (Show s : shows)
				if (s.lng >= Math.min(x1, x2) && s.lng <= Math.max(x1, x2) && s.lat >= Math.min(y1, y2)
						&& s.lat <= Math.max(y1, y2))
					box.add(s);
			return showList(box, uid, i(r, "lastid"), length(r));
		}
		case "searchTwohou": {
			String q = s(r, "keyword") == null ? "" : s(r, "keyword").trim().toLowerCase(Locale.ROOT);
			List<Show> found = new ArrayList<>();
			for (Show s : shows) {
				boolean hit = false;
				for (Map<String, Object> t : s.tags)
					hit |= String.valueOf(t.get("tag")).toLowerCase(Locale.ROOT).contains(q);
				if (hit && !q.isEmpty())
					found.add(s);
			}
			return showList(found, uid, 0, length(r));
		}

		// ---- SystemController
		case "getPlaceAdvertList": {
			List<Object> out = new ArrayList<>();
			String province = s(r, "province");
			for (Map<String, Object> a : adverts) {
				String ap = s(a, "province");
				if (i(a, "position") == i(r, "position") && (empty(ap) || ap.equals(province)) && out.size() < length(r))
					out.add(advert(a));
			}
			return out;
		}
		case "getStartupAdvert": {
			Map<String, Object> out = null;
			for (Map<String, Object> a : adverts)
				if (out == null && i(a, "position") == i(r, "position"))
					out = advert(a);
			if (out == null)
				out = obj("advid", 0, "cover", "", "subid", 0, "title", "", "type", 0, "parsing", "");
			// settings and cities go out only to a client holding older versions
			if (i(r, "uiversion") < i(settings, "UI_Version") || i(r, "cityversion") < i(settings, "City_Version")) {
				out.put("settings", settings);
				out.put("cityList", cityList);
			}
			return out;
		}
		case "informBadBoy": {
			if (i(r, "showid") == 0)
				throw new Fail("MT007");
			reports.add(obj("uid", uid, "showid", i(r, "showid"), "objuid", i(r, "objuid"), "savetime", now()));
			return 1;
		}

		// ---- TagController
		case "getTagShowList": {
			int tagid = i(r, "tagid");
			List<Row> rows = new ArrayList<>();
			for (Row row : tagRows)
				if (row.key == tagid)
					rows.add(row);
			List<Object> out = new ArrayList<>();
			for (Row row : page(rows, x -> x.id, i(r, "lastid"), length(r)))
				out.add(showItem(show(row.showid), uid, "tsmid", row.id));
			return out;
		}
		case "getInputtingCategory":
			return tagSuggest(s(r, "tag"), 9);
		case "getInputtingBrand":
			return tagSuggest(s(r, "tag"), 1);
		case "getInputtingCategoryAndProduct":
			return tagSuggest(s(r, "tag"), 9, 10);

		// ---- TopicControl
		case "getTopicList": {
			// the cursor arrives as "topicid"
			List<Topic> sorted = new ArrayList<>(topics);
			sorted.sort((a, b) -> Integer.compare(a.topicid, b.topicid));
			List<Object> out = new ArrayList<>();
			for (Topic t : page(sorted, x -> x.topicid, i(r, "topicid"), length(r))) {
				List<Row> rows = new ArrayList<>();
				for (Row row : topicRows)
					if (row.key == t.topicid)
						rows.add(row);
				Map<String, Object> item = topicHead(t);
				item.put("showList", topicShows(uid, page(rows, x -> x.id, 0, 6)));
				out.add(item);
			}
			return out;
		}
		case "getTopicShowList":
		case "getTopicNewShowList": {
			Topic t = topic(i(r, "topicid"));
			if (t == null)
				throw new Fail("TC005");
			int cursor = i(r, "topsid");
			boolean newer = action.equals("getTopicNewShowList");
			List<Row> rows = new ArrayList<>();
			for (Row row : topicRows)
				if (row.key == t.topicid)
					rows.add(row);
			List<Row> picked = new ArrayList<>();
			if (newer) {
				for (Row row : page(rows, x -> x.id, 0, Integer.MAX_VALUE))
					if (row.id > cursor && picked.size() < length(r))
						picked.add(row);
			} else {
				picked = page(rows, x -> x.id, cursor, length(r));
			}
			Map<String, Object> out = topicHead(t);
			out.put("showList", topicShows(uid, picked));
			return out;
		}
		case "zanThisTopic": {
			Topic t = topic(i(r, "topicid"));
			if (t == null)
				throw new Fail("TC005");
			t.likers.add(uid);
			return 1;
		}

		// ---- UserControl
		case "userRegister": {
			String account = s(r, "account"), passwd = s(r, "passwd"), nickname = s(r, "nickname");
			if (empty(account) || empty(passwd))
				throw new Fail("UC001");
			if (empty(nickname))
				throw new Fail("UC017");
			nickname = nickname.trim();
			for (User u : users)
				if (account.equals(u.account))
					throw new Fail("UC003");
			if (userByNickname(nickname) != null)
				throw new Fail("UC018");
			User u = newUser(nickname, i(r, "type"), r);
			u.account = account;
			u.passwd = passwd;
			return obj("uid", u.uid, "token", u.token);
		}
		case "userMobileLogin": {
			String account = s(r, "account"), passwd = s(r, "passwd");
			if (empty(account) || empty(passwd))
				throw new Fail("UC001");
			User u = null;
			for (User x : users)
				if (account.equals(x.account))
					u = x;
			if (u == null)
				throw new Fail("UC008");
			if (!passwd.equals(u.passwd))
				throw new Fail("UC020");
			if (u.status != 0)
				throw new Fail("UC022");
			u.token = newToken();
			if (s(r, "device") != null)
				u.device = s(r, "device");
			Map<String, Object> basic = obj("uid", u.uid, "type", u.type, "account", u.account, "nickname", u.nickname);
			Map<String, Object> info = obj("cityid", u.cityid == null ? "" : u.cityid,
					"province", u.province == null ? "" : u.province, "status", u.status, "process", u.process,
					"hometown", u.hometown == null ? "" : u.hometown, "siguature", u.sign, "investcode", u.investcode);
			return obj("token", u.token, "basic", basic, "info", info, "data", userData(u));
		}
		case "resetMobilePasswd": {
			String account = s(r, "account"), passwd = s(r, "passwd");
			if (empty(account))
				throw new Fail("UC027");
			if (empty(passwd))
				throw new Fail("UC028");
			for (User u : users) {
				if (account.equals(u.account)) {
					u.passwd = passwd;
					return obj("uid", u.uid, "token", u.token);
				}
			}
			throw new Fail("UC029");
		}
		case "updateUserInfo": {
			User u = user(uid);
			if (u == null)
				throw new Fail("UC011");
			String invite = s(r, "investcode");
			if (!empty(invite)) {
				int inviter = i(r, "investcode");
				if (inviter == uid || user(inviter) == null)
					throw new Fail("UC026");
				if (u.investcode == 0)
					u.investcode = inviter;
			}
			if (r.containsKey("birthday"))
				u.birthday = i(r, "birthday");
			if (s(r, "hometown") != null)
				u.hometown = s(r, "hometown");
			if (s(r, "province") != null)
				u.province = s(r, "province");
			if (s(r, "cityid") != null)
				u.cityid = s(r, "cityid");
			return obj("uid", u.uid, "token", u.token);
		}
		case "getUserInfo": {
			User u = user(i(r, "objuid"));
			if (u == null)
				throw new Fail("UC012");
			return profile(u, "", relation(uid, u.uid));
		}
		case "getMyProfile": {
			User u = user(uid);
			if (u == null)
				throw new Fail("UC008");
			return profile(u, u.token, 0);
		}
		case "userOpenLogin": {
			int type = i(r, "type");
			String openuid = s(r, "openuid");
			if (type == 0)
				throw new Fail("UC024");
			if (empty(openuid))
				throw new Fail("UC025");
			User u = null;
			for (User x : users)
				if (x.type == type && openuid.equals(x.openuid))
					u = x;
			if (u == null) {
				String base = empty(s(r, "nickname")) ? "用户" : s(r, "nickname").trim();
				String nickname = base;
				for (int n = 1; userByNickname(nickname) != null; n++)
					nickname = base + n;
				u = newUser(nickname, type, r);
				u.openuid = openuid;
				u.gender = i(r, "gender");
				if (s(r, "sign") != null)
					u.sign = s(r, "sign");
			} else {
				u.token = newToken();
			}
			return profile(u, u.token, 0);
		}
		default:
			throw new Fail("MT001");
		}
	}

	private User newUser(String nickname, int type, Map<String, Object> r) {
		User u = new User();
		u.uid = nextUid++;
		u.nickname = nickname;
		u.type = type;
		u.token = newToken();
		u.device = s(r, "device");
		u.province = s(r, "province");
		u.cityid = s(r, "cityid");
		users.add(u);
		return u;
	}

	private static Map<String, Object> advert(Map<String, Object> a) {
		return obj("advid", i(a, "advid"), "cover", s(a, "cover"), "subid", i(a, "subid"), "title", s(a, "title"),
				"type", i(a, "type"), "parsing", s(a, "parsing"));
	}
}
