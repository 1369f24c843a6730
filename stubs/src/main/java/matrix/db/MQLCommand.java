/* Stand-in for the platform's MQLCommand (not rebuilt): runs through the stand-in's MQL interpreter and keeps the
 * result or the error of the last command. */
package matrix.db;

import matrix.util.MatrixException;

public class MQLCommand {
	private String result = "";
	private String error = "";

	public void open(Context context) throws MatrixException {
	}

	public void close(Context context) throws MatrixException {
	}

	public boolean executeCommand(Context context, String command, String... args) throws MatrixException {
		try {
			result = Mql.run(context, command, args);
			error = "";
			return true;
		} catch (MatrixException e) {
			result = "";
			error = e.getMessage();
			return false;
		}
	}

	public String getResult() {
		return result;
	}

	public String getError() {
		return error;
	}
}
