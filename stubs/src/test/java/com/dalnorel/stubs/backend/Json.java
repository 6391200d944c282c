/*
 * Stand-in part: the JSON text of the shop's backend server (PHP json_encode in the original).
 * A tiny writer (Map/List/scalars -> text; every scalar is written as a JSON string, the way the
 * app's parsing code reads them) and a tiny reader for the seed file (numbers are kept as their
 * text, so they come back out as strings).
 */
package com.dalnorel.stubs.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Json {

	private Json() {
	}

	public static String write(Object value) {
		StringBuilder sb = new StringBuilder();
		write(sb, value);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object value) {
		if (value == null) {
			sb.append("null");
		} else if (value instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				quote(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (value instanceof List) {
			sb.append('[');
			boolean first = true;
			for (Object o : (List<?>) value) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				write(sb, o);
			}
			sb.append(']');
		} else {
			quote(sb, scalar(value));
		}
	}

	/** Text of a scalar: whole numbers without ".0", so parseInt on the app side works. */
	public static String scalar(Object value) {
		if (value instanceof Double || value instanceof Float) {
			double d = ((Number) value).doubleValue();
			if (d == Math.rint(d) && !Double.isInfinite(d)) {
				return String.valueOf((long) d);
			}
			// Decimals that are not whole are rounded to two places, so 1.256 is written as
			// "1.26", where PHP's json_encode keeps the full number.
			return String.valueOf(Math.round(d * 100) / 100.0);
		}
		if (value instanceof Boolean) {
			// Booleans come out as "1" and "0", where json_encode writes true and false.
			return ((Boolean) value) ? "1" : "0";
		}
		return String.valueOf(value);
	}

	private static void quote(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
	}

	/** Reads JSON text: objects as LinkedHashMap, arrays as ArrayList, every scalar as String (null stays null). */
	public static Object parse(String text) {
		Reader r = new Reader(text);
		Object v = r.value();
		r.skipSpace();
		if (r.pos != text.length()) {
			throw new IllegalArgumentException("trailing text at " + r.pos);
		}
		return v;
	}

	private static final class Reader {
		final String s;
		int pos;

		Reader(String s) {
			this.s = s;
		}

		void skipSpace() {
			while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
				pos++;
			}
		}

		Object value() {
			skipSpace();
			if (pos >= s.length()) {
				throw new IllegalArgumentException("unexpected end");
			}
			char c = s.charAt(pos);
			if (c == '{') {
				pos++;
				Map<String, Object> map = new LinkedHashMap<String, Object>();
				skipSpace();
				if (s.charAt(pos) == '}') {
					pos++;
					return map;
				}
				while (true) {
					skipSpace();
					String key = string();
					skipSpace();
					expect(':');
					map.put(key, value());
					skipSpace();
					if (s.charAt(pos) == ',') {
						pos++;
					} else {
						expect('}');
						return map;
					}
				}
			}
			if (c == '[') {
				pos++;
				List<Object> list = new ArrayList<Object>();
				skipSpace();
				if (s.charAt(pos) == ']') {
					pos++;
					return list;
				}
				while (true) {
					list.add(value());
					skipSpace();
					if (s.charAt(pos) == ',') {
						pos++;
					} else {
						expect(']');
						return list;
					}
				}
			}
			if (c == '"') {
				return string();
			}
			int start = pos;
			// Any unquoted run of characters up to a delimiter is returned as it stands, so a bare
			// word such as abc is read without error, where PHP's json_decode rejects it.
			while (pos < s.length() && ",}] \t\r\n".indexOf(s.charAt(pos)) < 0) {
				pos++;
			}
			String word = s.substring(start, pos);
			if (word.equals("null")) {
				return null;
			}
			// JSON true and false come back as "1" and "0", not as booleans as json_decode gives
			// them.
			if (word.equals("true")) {
				return "1";
			}
			if (word.equals("false")) {
				return "0";
			}
			if (word.isEmpty()) {
				throw new IllegalArgumentException("bad value at " + start);
			}
			return word;
		}

		String string() {
			expect('"');
			StringBuilder sb = new StringBuilder();
			while (true) {
				char c = s.charAt(pos++);
				if (c == '"') {
					return sb.toString();
				}
				if (c == '\\') {
					char e = s.charAt(pos++);
					switch (e) {
					case 'n':
						sb.append('\n');
						break;
					case 't':
						sb.append('\t');
						break;
					case 'r':
						sb.append('\r');
						break;
					case 'b':
						sb.append('\b');
						break;
					case 'f':
						sb.append('\f');
						break;
					case 'u':
						sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
						pos += 4;
						break;
					// An unknown escape yields the character after the backslash, where
					// json_decode fails.
					default:
						sb.append(e);
					}
				} else {
					sb.append(c);
				}
			}
		}

		void expect(char c) {
			if (pos >= s.length() || s.charAt(pos) != c) {
				throw new IllegalArgumentException("expected '" + c + "' at " + pos);
			}
			pos++;
		}
	}
}
