package kd.bos.metadata.form;

/**
 * The padding of a control's style, per side, as Margin has them.
 */
public class Padding extends Margin {
}
