package app.whitebalance;

import java.util.List;

/**
 * The white-balance modes a camera supports and the index of the one in use.
 */
public class WhiteBalanceList {
    final List<WhiteBalanceOption> options;
    /**
     * Index into options; a value outside 0..size-1 marks no row as in use.
     */
    final int selectedIndex;

    public WhiteBalanceList(List<WhiteBalanceOption> options, int selectedIndex) {
        this.options = options;
        this.selectedIndex = selectedIndex;
    }
}
