/*
 * Reuses PromptDialog's dialogPrompt layout but replaces its title and OK text with save-dialog
 * strings. The dialog is full-screen, transparent and non-cancelable. OK notifies
 * SaveOptionsListener.onDismiss, and both the OK button and the later button dismiss the dialog.
 */
package ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.res.IdRes;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.StyleRes;

public class SaveOptionsDialog extends Dialog implements View.OnClickListener {
    private final SaveOptionsListener listener;



    /**
     * Used only to look up resources, so unlike PromptDialog any Context works here.
     */
    Context context;


    public SaveOptionsDialog(Context context, SaveOptionsListener listener) {
        super(context, StyleRes.dialogTheme);
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // The listener is called only for OK, and before dismiss; the later button just closes the
        // dialog.
        if (v.getId() == IdRes.okButton) {
            if (listener != null)
                listener.onDismiss();
        }
        dismiss();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 1000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.dialogPrompt);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Back presses and outside taps do not close it, so only the two buttons' onClick
        // dismisses it here.
        setCancelable(false);
        // titleText, okButton and laterButton must all exist in dialogPrompt, or findViewById
        // returns null and the next call throws.
        TextView titleTextView = findViewById(IdRes.titleText);
        TextView okTextView = findViewById(IdRes.okButton);
        // Overwrites the layout's texts, so this dialog shows save strings while sharing
        // PromptDialog's layout.
        titleTextView.setText(context.getResources().getString(StringIds.saveDialogTitle));
        okTextView.setText(context.getResources().getString(StringIds.saveDialogOk));

        okTextView.setOnClickListener(this);
        TextView later = findViewById(IdRes.laterButton);
        later.setOnClickListener(this);
    }

    public interface SaveOptionsListener {
        void onDismiss();
    }
}
