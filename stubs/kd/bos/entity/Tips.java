// Small stand-in for the platform's kd.bos.entity.Tips, written from this module's calls.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * A control's tip: how it shows, its title and its text.
 */
public class Tips {

	private String type;
	private LocaleString title;
	private LocaleString content;

	@SimplePropertyAttribute
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@SimplePropertyAttribute
	public LocaleString getTitle() {
		return title;
	}

	public void setTitle(LocaleString title) {
		this.title = title;
	}

	@SimplePropertyAttribute
	public LocaleString getContent() {
		return content;
	}

	public void setContent(LocaleString content) {
		this.content = content;
	}
}
