package app.whitebalance;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Shows the white-balance modes as a column of rows in a container, the one in use marked; a tap on a row tells the
 * listener and closes the menu.
 */
public class WhiteBalanceMenu {
    private Listener listener;

    public void show(final RelativeLayout container, WhiteBalanceList list) {
        // Whatever the container held goes first, so calling show again gives one menu, not two.
        container.removeAllViews();
        LinearLayout rows = new LinearLayout(container.getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < list.options.size(); i++) {
            // Final so that each row's click captures its own option.
            final WhiteBalanceOption option = list.options.get(i);
            TextView row = new TextView(container.getContext());
            row.setText(option.label);
            row.setTextColor(Color.WHITE);
            // Padding is in raw pixels, not dp.
            row.setPadding(8, 12, 8, 12);
            row.setSelected(i == list.selectedIndex);
            row.setBackgroundColor(i == list.selectedIndex ? 0xFF24292D : Color.TRANSPARENT);
            row.setOnClickListener(v -> {
                // The menu is closed before the listener runs, so the listener can show a new one
                // in the same container.
                container.removeAllViews();
                // With no listener set, a tap only closes the menu.
                if (listener != null) {
                    listener.onSelected(option);
                }
            });
            rows.addView(row);
        }
        container.addView(rows);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onSelected(WhiteBalanceOption option);
    }
}
