/*
 * Non-cancelable full-screen dialog with an OK button and a later button: OK notifies the
 * ConfirmListener, both buttons dismiss the dialog, and the later button then calls
 * Pasa_N_Ac.showAd.
 */
package ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.valdavex.telescopehdcamera.adhelper.Pasa_N_Ac;

import app.res.IdRes;
import app.res.LayoutIds;
import app.res.StyleRes;

public class PromptDialog extends Dialog implements View.OnClickListener {


    private final ConfirmListener listener;
    /**
     * Must be an Activity by the time the later button is tapped, because onClick casts it.
     */
    Context context;




    public PromptDialog(Context context,  ConfirmListener listener) {
        super(context, StyleRes.dialogTheme);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() ==  IdRes.okButton) {
            if (listener != null) {
                listener.onConfirm();
            }
        }
        // Runs for both buttons, after the listener for OK but before showAd for later.
        dismiss();
        if (v.getId() == IdRes.laterButton) {
            Pasa_N_Ac.showAd((Activity) context, null);
        }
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
        // Back presses and outside taps do not close the dialog, so within this class only the two
        // buttons dismiss it.
        setCancelable(false);
        // Both IDs must exist in dialogPrompt, or findViewById returns null and setting the
        // listener throws.
        TextView okTextView = findViewById(IdRes.okButton);
        TextView laterTextView = findViewById(IdRes.laterButton);
        okTextView.setOnClickListener(this);
        laterTextView.setOnClickListener(this);
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
