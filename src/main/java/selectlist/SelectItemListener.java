package selectlist;

/**
 * Listener of SpectrumSelectList selections.
 */
public interface SelectItemListener {
}
