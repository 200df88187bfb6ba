package app.whitebalance;

/**
 * One of the camera's white-balance modes: its camera value and the label shown for it.
 */
public class WhiteBalanceOption {
    /**
     * The camera's value for the mode; label is for display only.
     */
    private final String value;
    final String label;

    public WhiteBalanceOption(String value, String label) {
        this.value = value;
        this.label = label;
    }

    public String getValue() {
        return value;
    }
}
