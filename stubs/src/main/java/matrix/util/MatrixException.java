/* Stand-in for the platform's matrix.util.MatrixException (not rebuilt). */
package matrix.util;

public class MatrixException extends Exception {
	private static final long serialVersionUID = 1L;

	public MatrixException(String message) {
		super(message);
	}
}
