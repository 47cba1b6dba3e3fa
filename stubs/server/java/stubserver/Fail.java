package stubserver;

/**
 * Stub server: thrown by a handler to answer {"Ret_Code": code, "Msg": msg}; code is 1 unless
 * given.
 */
public class Fail extends Exception {
	public final int code;

	public Fail(String msg) {
		this(1, msg);
	}

	public Fail(int code, String msg) {
		super(msg);
		this.code = code;
	}
}
