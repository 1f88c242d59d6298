package kd.bos.metadata.entity.businessfield;

import kd.bos.metadata.entity.commonfield.DecimalField;

/**
 * A unit price; entry grids round it by the price rounding method.
 */
public class PriceField extends DecimalField {
}
