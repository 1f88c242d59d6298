package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.container.Container;

/**
 * A control holding child controls. The children are linked by FormMetadata.createIndex from the
 * parent ids of the form's items (or added directly when a form is built in code); they are not
 * stored with the container.
 */
public class ContainerAp<T extends Container> extends ControlAp<T> {

	/**
	 * Final: callers add to and clear this list, never replace it.
	 */
	private final List<ControlAp<?>> items = new ArrayList<>();

	public List<ControlAp<?>> getItems() {
		return items;
	}

	@Override
	public Map<String, Object> createControl() {
		Map<String, Object> ctl = super.createControl();
		createChildControls(ctl);
		return ctl;
	}

	/**
	 * Puts the client maps of the children that are not hidden under "items".
	 */
	protected void createChildControls(Map<String, Object> ctl) {
		List<Object> list = new ArrayList<>();
		for (ControlAp<?> item : items) {
			// A hidden child is left out of the client map together with all of its own children.
			if (!item.isHidden()) {
				list.add(item.createControl());
			}
		}
		ctl.put("items", list);
	}

	@Override
	public Map<String, Object> createDesignerControl() {
		Map<String, Object> ctl = super.createDesignerControl();
		List<Object> list = new ArrayList<>();
		// The designer map lists hidden children too, so they can still be edited.
		for (ControlAp<?> item : items) {
			list.add(item.createDesignerControl());
		}
		ctl.put("items", list);
		return ctl;
	}

	/**
	 * Creates the runtime container, fills it and adds the runtime control of each child to it.
	 */
	@Override
	public T buildRuntimeControl() {
		T ctl = createRuntimeControl();
		setRuntimeSimpleProperties(ctl);
		// Hidden children still get runtime controls; only the client map leaves them out.
		for (ControlAp<?> item : items) {
			ctl.getItems().add(item.buildRuntimeControl());
		}
		return ctl;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected T createRuntimeControl() {
		return (T) new Container();
	}

	protected void setRuntimeSimpleProperties(Container ctl) {
		super.setRuntimeSimpleProperties(ctl);
	}
}
