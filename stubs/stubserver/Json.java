/*
 * Minimal JSON reader/writer for the stand-in backend server (stubserver.ApiServer), so that the
 * server needs nothing beyond the JDK. Objects are LinkedHashMap, arrays ArrayList, numbers Long or
 * Double, plus String, Boolean and null.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses JSON by recursive descent over the shared cursor pos, which each private reader moves
 * past what it consumes; parse then rejects any text after the first value. write recurses through
 * Maps, Lists, Numbers and Booleans and quotes any other object's toString.
 */
public class Json {

	private final String src;
	private int pos;

	private Json(String src) {
		this.src = src;
	}

	public static Object parse(String text) {
		Json p = new Json(text);
		Object v = p.value();
		p.space();
		if (p.pos != p.src.length())
			throw p.error("trailing text");
		return v;
	}

	private RuntimeException error(String what) {
		return new IllegalArgumentException("JSON " + what + " at " + pos);
	}

	private void space() {
		while (pos < src.length() && Character.isWhitespace(src.charAt(pos)))
			pos++;
	}

	private Object value() {
		space();
		if (pos >= src.length())
			throw error("end of text");
		char c = src.charAt(pos);
		if (c == '{') {
			pos++;
			Map<String, Object> m = new LinkedHashMap<>();
			space();
			if (src.startsWith("}", pos)) {
				pos++;
				return m;
			}
			while (true) {
				space();
				if (pos >= src.length() || src.charAt(pos) != '"')
					throw error("key expected");
				String key = string();
				space();
				if (!src.startsWith(":", pos))
					throw error("':' expected");
				pos++;
				m.put(key, value());
				space();
				if (src.startsWith(",", pos)) {
					pos++;
				} else if (src.startsWith("}", pos)) {
					pos++;
					return m;
				} else {
					throw error("',' or '}' expected");
				}
			}
		}
		if (c == '[') {
			pos++;
			List<Object> l = new ArrayList<>();
			space();
			if (src.startsWith("]", pos)) {
				pos++;
				return l;
			}
			while (true) {
				l.add(value());
				space();
				if (src.startsWith(",", pos)) {
					pos++;
				} else if (src.startsWith("]", pos)) {
					pos++;
					return l;
				} else {
					throw error("',' or ']' expected");
				}
			}
		}
		if (c == '"')
			return string();
		if (src.startsWith("true", pos)) {
			pos += 4;
			return Boolean.TRUE;
		}
		if (src.startsWith("false", pos)) {
			pos += 5;
			return Boolean.FALSE;
		}
		if (src.startsWith("null", pos)) {
			pos += 4;
			return null;
		}
		int start = pos;
		while (pos < src.length() && "+-0123456789.eE".indexOf(src.charAt(pos)) >= 0)
			pos++;
		String num = src.substring(start, pos);
		if (num.isEmpty())
			throw error("value expected");
		if (num.contains(".") || num.contains("e") || num.contains("E"))
			return Double.valueOf(num);
		return Long.valueOf(num);
	}

	private String string() {
		pos++; // opening quote
		StringBuilder sb = new StringBuilder();
		while (true) {
			if (pos >= src.length())
				throw error("unterminated string");
			char c = src.charAt(pos++);
			if (c == '"')
				return sb.toString();
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			char e = src.charAt(pos++);
			switch (e) {
			case 'n': sb.append('\n'); break;
			case 't': sb.append('\t'); break;
			case 'r': sb.append('\r'); break;
			case 'b': sb.append('\b'); break;
			case 'f': sb.append('\f'); break;
			case 'u':
				sb.append((char) Integer.parseInt(src.substring(pos, pos + 4), 16));
				pos += 4;
				break;
			// Any other escaped character is kept as itself, so \q is accepted here, whereas
			// standard JSON allows only the quote, backslash, slash, b, f, n, r, t and u escapes.
			default: sb.append(e); // \" \\ \/
			}
		}
	}

	public static String write(Object v) {
		StringBuilder sb = new StringBuilder();
		write(v, sb);
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	private static void write(Object v, StringBuilder sb) {
		if (v == null) {
			sb.append("null");
		} else if (v instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
				if (!first)
					sb.append(',');
				first = false;
				quote(e.getKey(), sb);
				sb.append(':');
				write(e.getValue(), sb);
			}
			sb.append('}');
		} else if (v instanceof List) {
			sb.append('[');
			boolean first = true;
			for (Object o : (List<Object>) v) {
				if (!first)
					sb.append(',');
				first = false;
				write(o, sb);
			}
			sb.append(']');
		} else if (v instanceof Number || v instanceof Boolean) {
			sb.append(v);
		} else {
			quote(v.toString(), sb);
		}
	}

	private static void quote(String s, StringBuilder sb) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c == '\n') {
				sb.append("\\n");
			} else if (c == '\r') {
				sb.append("\\r");
			} else if (c == '\t') {
				sb.append("\\t");
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		sb.append('"');
	}
}
