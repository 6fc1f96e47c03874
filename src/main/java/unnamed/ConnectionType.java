/*
 * Link connection kinds with integer codes, which NetworkMap.findConnectionType resolves from a
 * code.
 */
package unnamed;

public enum ConnectionType
{
	STANDARD(0), STAIRS(1), ELEVATOR(2), ESCALATOR(3);
	
	final int code;
	
	public static ConnectionType[] copyValues() {
		return values().clone();
	}
	
	private ConnectionType(int code) {
		this.code = code;
	}
}
