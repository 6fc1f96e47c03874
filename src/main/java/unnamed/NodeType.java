/*
 * Node kinds with integer codes, resolved by NetworkMap.findNodeType.
 */
package unnamed;

public enum NodeType
{
	STANDARD(0), EXIT_ENTRANCE(1);
	
	final int code;
	
	public static NodeType[] copyValues() {
		return values().clone();
	}

	private NodeType(int code) {
		this.code = code;
	}
}
