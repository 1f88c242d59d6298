package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.form.container.TabAp;
import kd.bos.metadata.form.container.TabPageAp;
import kd.bos.metadata.form.control.ToolbarAp;

/**
 * Lays a form out as tabs: the panels and grids directly under the root (toolbars and tabs aside)
 * become the pages of one tab, put where the first of them was.
 */
public class FormApTabBuilder {

	private FormApTabBuilder() {
	}

	/**
	 * Rearranges the root's children; false, leaving it as it is, when it has fewer than two panels.
	 */
	public static boolean buildNewFormAp(FormAp formAp) {
		List<ControlAp<?>> panels = new ArrayList<>();
		for (ControlAp<?> ap : formAp.getItems()) {
			// Only direct children of the root are looked at; toolbars and existing tabs stay
			// where they are.
			if (ap instanceof ContainerAp && !(ap instanceof ToolbarAp) && !(ap instanceof TabAp)) {
				panels.add(ap);
			}
		}
		if (panels.size() < 2) {
			return false;
		}
		TabAp tab = new TabAp();
		// Ids and keys come from the originals, e.g. panel "p1" goes into page "p1_page" under tab
		// "<root id>_tab".
		tab.setId(formAp.getId() + "_tab");
		tab.setKey("tablayout");
		tab.setParentId(formAp.getId());
		for (ControlAp<?> panel : panels) {
			TabPageAp page = new TabPageAp();
			page.setId(panel.getId() + "_page");
			page.setKey(panel.getKey() + "_page");
			page.setName(panel.getName());
			page.setParentId(tab.getId());
			// Parent ids change along with the item lists, so both describe the same tree.
			panel.setParentId(page.getId());
			page.getItems().add(panel);
			tab.getItems().add(page);
		}
		// The index is taken before removal, so the tab lands where the first panel was.
		int at = formAp.getItems().indexOf(panels.get(0));
		formAp.getItems().removeAll(panels);
		formAp.getItems().add(at, tab);
		return true;
	}
}
