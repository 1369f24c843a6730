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
		throw new MatrixException("Error: #1900068: " + verb + " command failed\nError: #1500002: syntax error in '" + command + "'");
	}
}
