/*
 * Abstract base for dialog button click handlers; it adds no members of its own.
 */
package app.camera;

import android.content.DialogInterface;

abstract class DialogButtonListener implements DialogInterface.OnClickListener {
}
