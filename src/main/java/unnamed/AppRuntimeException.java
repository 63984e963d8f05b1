/*
 * An unchecked exception that carries only a message, with two subclasses that add no state and
 * let callers tell kinds of failure apart when catching.
 */
package unnamed;

public class AppRuntimeException extends RuntimeException {

	public static final long serialVersionUID = -4441989608332681377L;

	public AppRuntimeException(String msg) {
		super(msg);
	}


	public static class PrimaryException extends AppRuntimeException{

		public PrimaryException(String msg) {
			super(msg);
		}
	}

	public static class SecondaryException extends AppRuntimeException{

		public SecondaryException(String msg) {
			super(msg);
		}
	}
}
