package kd.bos.metadata.exception;

/**
 * An error found while building runtime metadata: the element and property it concerns, its level
 * (2 stops the runtime metadata from being saved) and its text.
 */
public class ErrorInfo {

	private String elementId;
	private int level;
	private String propertyName;
	private String error;

	/**
	 * Values are kept as given; level 2 is the one that blocks saving, and nothing here checks the
	 * range.
	 */
	public ErrorInfo(String elementId, int level, String propertyName, String error) {
		this.elementId = elementId;
		this.level = level;
		this.propertyName = propertyName;
		this.error = error;
	}

	public String getElementId() {
		return elementId;
	}

	public int getLevel() {
		return level;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public String getError() {
		return error;
	}

	@Override
	public String toString() {
		// E.g. level 2, element "f1", property "Key", error "blank" gives "[2] f1.Key: blank"; a
		// null prints as "null".
		return String.format("[%s] %s.%s: %s", level, elementId, propertyName, error);
	}
}
