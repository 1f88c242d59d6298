package kd.bos.metadata.deploy;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.DcBinder;

/**
 * A deploy package of cards: &lt;DeployCard&gt;&lt;Cards&gt;&lt;Card&gt;..., each card with its
 * texts per language in multilanguagetext.
 */
public class DeployCard {

	/**
	 * Starts empty, so a package with no Cards gives an empty list, not null.
	 */
	private List<DynamicObject> cards = new ArrayList<>();

	/**
	 * Shares the binder of scripts, which also binds Card; every call builds a new one.
	 */
	public static DcBinder getDCBinder() {
		return new DeployScriptBinder();
	}

	@CollectionPropertyAttribute(name = "Cards", collectionItemPropertyType = DynamicObject.class)
	public List<DynamicObject> getCards() {
		return cards;
	}

	public void setCards(List<DynamicObject> cards) {
		this.cards = cards;
	}
}
