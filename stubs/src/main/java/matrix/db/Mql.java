/* Stand-in for the platform's MQL interpreter (not rebuilt): runs exactly the command forms the project sends,
 * against the stand-in's store; anything else fails with an error message, as the real one does. */
package matrix.db;

import java.util.ArrayList;
import java.util.List;

import matrix.util.MatrixException;

public final class Mql {

	private Mql() {
	}

	/** Splits a command into words, honouring quotes, then puts the $n arguments in place. */
	static List<String> words(String command, String... args) {
		List<String> out = new ArrayList<>();
		StringBuilder cur = null;
		char quote = 0;
		for (char c : command.toCharArray()) {
			if (quote != 0) {
				if (c == quote) {
					quote = 0;
				} else {
					cur.append(c);
				}
			} else if (c == '"' || c == '\'') {
				quote = c;
				cur = cur == null ? new StringBuilder() : cur;
			} else if (Character.isWhitespace(c)) {
				if (cur != null) {
					out.add(cur.toString());
					cur = null;
				}
			} else {
				cur = cur == null ? new StringBuilder() : cur;
				cur.append(c);
			}
		}
		if (cur != null) {
			out.add(cur.toString());
		}
		for (int i = 0; i < out.size(); i++) {
			String w = out.get(i);
			if (w.matches("\\$\\d+")) {
				int n = Integer.parseInt(w.substring(1));
				if (args == null || n > args.length) {
					throw new IllegalArgumentException("Error: #1900068: missing argument " + w);
				}
				out.set(i, args[n - 1]);
			}
		}
		return out;
	}

	public static String run(Context ctx, String command, String... args) throws MatrixException {
		List<String> w;
		try {
			w = words(command, args);
		} catch (IllegalArgumentException e) {
			throw new MatrixException(e.getMessage());
		}
		Store s = Store.get();
		String verb = w.isEmpty() ? "" : w.get(0);
		String noun = w.size() > 1 ? w.get(1) : "";
		if (noun.startsWith("expr")) {
			String name = w.size() > 2 ? w.get(2) : "";
			switch (verb) {
			case "list":
				return s.expression(name) == null ? "" : name;
			case "print":
				if (s.expression(name) == null) {
					throw new MatrixException("Error: #1900068: print expression failed\nError: #1500034: Expression '" + name + "' does not exist");
				}
				if (w.size() == 6 && "select".equals(w.get(3)) && "value".equals(w.get(4)) && "dump".equals(w.get(5))) {
					return s.expression(name);
				}
				break;
			case "add":
			case "mod":
			case "modify":
				if (w.size() == 5 && "value".equals(w.get(3))) {
					boolean exists = s.expression(name) != null;
					if ("add".equals(verb) && exists) {
						throw new MatrixException("Error: #1900068: add expression failed\nError: #1500036: Expression '" + name + "' already exists");
					}
					if (!"add".equals(verb) && !exists) {
						throw new MatrixException("Error: #1900068: modify expression failed\nError: #1500034: Expression '" + name + "' does not exist");
					}
					s.setExpression(ctx, name, w.get(4));
					return "";
				}
				break;
			default:
			}
		}
		if ("bus".equals(noun) || "businessobject".equals(noun)) {
			String r = bus(ctx, s, verb, w);
			if (r != null) {
				return r;
			}
		} else if ("temp".equals(verb) && "query".equals(noun) && w.size() > 5 && "bus".equals(w.get(2))) {
			return query(s, w);
		}
		throw new MatrixException("Error: #1900068: " + verb + " command failed\nError: #1500002: syntax error in '" + command + "'");
	}

	private static Store.Obj object(Store s, String id) throws MatrixException {
		try {
			return s.existing(id);
		} catch (MatrixException e) {
			throw new MatrixException("Error: #1900068: business object command failed\n" + e.getMessage());
		}
	}

	/** add bus T N R policy P; print bus ID select SEL… dump; mod bus ID add interface I | ATTR VALUE … */
	private static String bus(Context ctx, Store s, String verb, List<String> w) throws MatrixException {
		if ("add".equals(verb) && w.size() == 7 && "policy".equals(w.get(5))) {
			if (!s.policies.containsKey(w.get(6))) {
				throw new MatrixException("Error: #1900068: add business object failed\nError: #1500026: Policy '" + w.get(6) + "' does not exist");
			}
			s.create(ctx, w.get(2), w.get(3), w.get(4), w.get(6));
			return "";
		}
		if ("print".equals(verb) && w.size() > 4 && "select".equals(w.get(3)) && "dump".equals(w.get(w.size() - 1))) {
			Store.Obj o = object(s, w.get(2));
			List<String> values = new ArrayList<>();
			for (String sel : w.subList(4, w.size() - 1)) {
				values.add(s.select(o.id, sel));
			}
			return String.join(",", values);
		}
		if (("mod".equals(verb) || "modify".equals(verb)) && w.size() > 4) {
			Store.Obj o = object(s, w.get(2));
			for (int i = 3; i < w.size(); i += 2) {
				if ("add".equals(w.get(i)) && i + 2 < w.size() && "interface".equals(w.get(i + 1))) {
					s.addInterface(ctx, o, w.get(i + 2));
					i++;
				} else if (i + 1 < w.size() && s.attributeOf(o.type, o.interfaces, w.get(i)) != null) {
					s.setAttribute(ctx, o, w.get(i), List.of(w.get(i + 1)));
				} else {
					throw new MatrixException("Error: #1900068: modify business object failed\nError: #1500042: attribute '" + w.get(i) + "' is not on '" + o.type + "'");
				}
			}
			return "";
		}
		return null;
	}

	/** temp query bus T N R [where attribute[A]==V] select SEL… dump: one line T,N,R,values… per object. */
	private static String query(Store s, List<String> w) throws MatrixException {
		int sel = w.indexOf("select");
		if (sel < 0 || !"dump".equals(w.get(w.size() - 1))) {
			throw new MatrixException("Error: #1900068: temp query failed\nError: #1500002: syntax error");
		}
		String where = w.indexOf("where") > 0 ? String.join(" ", w.subList(w.indexOf("where") + 1, sel)) : null;
		List<String> lines = new ArrayList<>();
		for (Store.Obj o : new ArrayList<>(s.objects.values())) {
			if (!matches(w.get(3), o.type) || !matches(w.get(4), o.name) || !matches(w.get(5), o.revision)) {
				continue;
			}
			if (where != null) {
				// In this stub a where clause holds just one comparison with == or !=; anything
				// that splits into more than two parts, such as two comparisons joined by && or
				// ||, fails with an error, whereas real MQL where clauses accept such combined
				// conditions.
				String[] cond = where.split("==|!=");
				if (cond.length != 2) {
					throw new MatrixException("Error: #1900068: temp query failed\nError: #1500002: where clause '" + where + "'");
				}
				boolean equal = cond[1].trim().replace("'", "").equals(s.select(o.id, cond[0].trim()));
				if (equal != where.contains("==")) {
					continue;
				}
			}
			List<String> values = new ArrayList<>(List.of(o.type, o.name, o.revision));
			for (String x : w.subList(sel + 1, w.size() - 1)) {
				values.add(s.select(o.id, x));
			}
			lines.add(String.join(",", values));
		}
		return String.join("\n", lines);
	}

	private static boolean matches(String pattern, String value) {
		return "*".equals(pattern) || (("-".equals(pattern) || "".equals(pattern)) && ("-".equals(value) || "".equals(value)))
				|| value.matches(pattern.replace(".", "\\.").replace("*", ".*"));
	}
}
