package kd.bos.metadata.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Control;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.FieldApInfoUtils;

/**
 * A control of a form's design metadata. It builds the control's client map (createControl), its
 * designer map (createDesignerControl) and its runtime control (buildRuntimeControl). Visible and
 * Lock name the form states ("new", "edit", "view", "submit", "audit") the control is visible or
 * locked in; a control without a Visible setting is visible in every state.
 */
public abstract class ControlAp<T extends Control> extends AbstractElement {

	private static final String[] STATES = FieldApInfoUtils.STATUSES;
	/**
	 * One bit per state in STATES order; five states give 31 (binary 11111). Shifting needs fewer
	 * than 32 states.
	 */
	private static final int ALL_STATES = (1 << STATES.length) - 1;

	/**
	 * Set by setFormMetadata; BillFormAp reads it while building runtime rows, so it must be set
	 * before then.
	 */
	protected FormMetadata formMetadata;
	private int index;
	private boolean hidden;
	private boolean invisible;
	private String visible;
	private String lock;
	private LocaleString width;
	private LocaleString height;
	/**
	 * Grow and shrink are sent to the client only when they differ from 1; each default here must
	 * match its getter's DefaultValueAttribute.
	 */
	private int grow = 1;
	private int shrink = 1;
	private String alignItems;
	private int fontSize = 12;
	private String foreColor;
	private String backColor;
	private String textAlign = "default";
	private Style style;
	private Map<String, Object> customProperties;

	public void setFormMetadata(FormMetadata formMetadata) {
		this.formMetadata = formMetadata;
	}

	/**
	 * The control's place among the children of its parent.
	 */
	@SimplePropertyAttribute(name = "Index")
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * A hidden control is left out of the client.
	 */
	@SimplePropertyAttribute(name = "Hidden")
	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * An invisible control is sent to the client but shown in no state.
	 */
	@SimplePropertyAttribute(name = "Invisible")
	public boolean isInvisible() {
		return invisible;
	}

	public void setInvisible(boolean invisible) {
		this.invisible = invisible;
	}

	@SimplePropertyAttribute(name = "Visible")
	public String getVisible() {
		return visible;
	}

	public void setVisible(String visible) {
		this.visible = visible;
	}

	@SimplePropertyAttribute(name = "Lock")
	public String getLock() {
		return lock;
	}

	public void setLock(String lock) {
		this.lock = lock;
	}

	/**
	 * The bits of the states the control is visible in; 0 when it is visible in none.
	 */
	public int getVisibleValue() {
		// A null Visible means every state, but a blank or unmatched one gives 0, visible in none.
		return visible == null ? ALL_STATES : getLockValue(visible);
	}

	/**
	 * The bits of comma-separated state names, e.g. "new,edit" gives 3; blank gives 0.
	 */
	protected int getLockValue(String states) {
		// Names match case-insensitively with spaces trimmed; unknown names add nothing and a
		// repeated name sets the same bit, so "new, EDIT, foo, new" gives 3.
		int value = 0;
		if (StringUtils.isNotBlank(states)) {
			for (String s : states.split(",")) {
				for (int i = 0; i < STATES.length; i++) {
					if (STATES[i].equalsIgnoreCase(s.trim())) {
						value |= 1 << i;
					}
				}
			}
		}
		return value;
	}

	@SimplePropertyAttribute(name = "Width")
	public LocaleString getWidth() {
		return width;
	}

	public void setWidth(LocaleString width) {
		this.width = width;
	}

	@SimplePropertyAttribute(name = "Height")
	public LocaleString getHeight() {
		return height;
	}

	public void setHeight(LocaleString height) {
		this.height = height;
	}

	@SimplePropertyAttribute(name = "Grow")
	@DefaultValueAttribute("1")
	public int getGrow() {
		return grow;
	}

	public void setGrow(int grow) {
		this.grow = grow;
	}

	@SimplePropertyAttribute(name = "Shrink")
	@DefaultValueAttribute("1")
	public int getShrink() {
		return shrink;
	}

	public void setShrink(int shrink) {
		this.shrink = shrink;
	}

	@SimplePropertyAttribute(name = "AlignItems")
	public String getAlignItems() {
		return alignItems;
	}

	public void setAlignItems(String alignItems) {
		this.alignItems = alignItems;
	}

	@SimplePropertyAttribute(name = "FontSize")
	@DefaultValueAttribute("12")
	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	@SimplePropertyAttribute(name = "ForeColor")
	public String getForeColor() {
		return foreColor;
	}

	public void setForeColor(String foreColor) {
		this.foreColor = foreColor;
	}

	@SimplePropertyAttribute(name = "BackColor")
	public String getBackColor() {
		return backColor;
	}

	public void setBackColor(String backColor) {
		this.backColor = backColor;
	}

	@SimplePropertyAttribute(name = "TextAlign")
	@DefaultValueAttribute("default")
	public String getTextAlign() {
		return textAlign;
	}

	public void setTextAlign(String textAlign) {
		this.textAlign = textAlign;
	}

	@ComplexPropertyAttribute(name = "Style")
	public Style getStyle() {
		return style;
	}

	public void setStyle(Style style) {
		this.style = style;
	}

	/**
	 * Properties of the control for the client that the design model does not name.
	 */
	public void setCustomProperties(Map<String, Object> customProperties) {
		this.customProperties = customProperties;
	}

	/**
	 * Replaces the ids of entity items the control names; the control itself names none.
	 */
	public void resetEntityItemId(Map<String, String> idMap) {
	}

	/**
	 * The control's map sent to the client.
	 */
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = new HashMap<>();
		ctl.put("id", getId());
		ctl.put("key", getKey());
		if (getName() != null) {
			ctl.put("caption", getName());
		}
		// Invisible wins over Visible and sends 0; "vi" is always present, unlike the keys below.
		ctl.put("vi", invisible ? 0 : getVisibleValue());
		// A null or blank Lock gives 0 and no "l" key, meaning unlocked in every state.
		int lo = getLockValue(lock);
		if (lo != 0) {
			ctl.put("l", lo);
		}
		if (width != null) {
			ctl.put("w", width);
		}
		if (height != null) {
			ctl.put("h", height);
		}
		if (grow != 1) {
			ctl.put("grow", grow);
		}
		if (shrink != 1) {
			ctl.put("shrink", shrink);
		}
		// A blank alignment is treated like none and not sent.
		if (StringUtils.isNotBlank(alignItems)) {
			ctl.put("ai", alignItems);
		}
		if (style != null) {
			ctl.put("s", style);
		}
		// An empty map is left out just as a null one is.
		if (customProperties != null && !customProperties.isEmpty()) {
			ctl.put("cp", customProperties);
		}
		return ctl;
	}

	/**
	 * The control's map for the form designer: its identity and type.
	 */
	public Map<String, Object> createDesignerControl() {
		Map<String, Object> ctl = new HashMap<>();
		ctl.put("id", getId());
		ctl.put("key", getKey());
		ctl.put("type", getClass().getSimpleName());
		// parentId and caption go in even when null, unlike caption in createControl.
		ctl.put("parentId", getParentId());
		ctl.put("index", getIndex());
		ctl.put("caption", getName());
		return ctl;
	}

	/**
	 * Creates the runtime control and fills it from this control's settings.
	 */
	public T buildRuntimeControl() {
		T ctl = createRuntimeControl();
		// Subclasses choose the runtime type in createRuntimeControl and add values in
		// setRuntimeSimpleProperties.
		setRuntimeSimpleProperties(ctl);
		return ctl;
	}

	@SuppressWarnings("unchecked")
	protected T createRuntimeControl() {
		// The cast holds only when T is Control; a subclass with a narrower T must override this.
		return (T) new Control();
	}

	protected void setRuntimeSimpleProperties(Control ctl) {
		ctl.setId(getId());
		ctl.setKey(getKey());
		// The same visible and lock values as the client map, so client and runtime agree.
		ctl.setVisible(invisible ? 0 : getVisibleValue());
		ctl.setLock(getLockValue(lock));
	}
}
