package selectlist;

/**
 * Listener of SpectrumSelectList selections, kept for older callers.
 */
@Deprecated
public interface LegacySelectListener {
}
