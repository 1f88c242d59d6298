// Small stand-in for the platform's kd.bos.entity.operate.OperationType, written from this module's calls.
package kd.bos.entity.operate;

/**
 * A kind of operation: the service class that carries it out on the server (none for
 * operations that only act on the page) and the class that offers it as a web API.
 */
public class OperationType {

	private final String opServiceClass;
	private final String webApiClass;

	public OperationType(String opServiceClass, String webApiClass) {
		this.opServiceClass = opServiceClass;
		this.webApiClass = webApiClass;
	}

	public String getOpServiceClass() {
		return opServiceClass;
	}

	public String getWebApiClass() {
		return webApiClass;
	}
}
