/*
 * Builds a vertical layout in code with a decimal amount field and an add button, and hands a
 * parsed amount to the subclass through onTipEntered. The field is child 0 and the button child 1
 * of the content's first view, which the tests rely on to reach them.
 */
package com.alvedor.util;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

/** Asks for a custom tip; an entry that is not an amount is refused and the dialog stays open. */
public abstract class TipInputDialog extends Dialog {
    public TipInputDialog(Context context) {
        super(context);
        setTitle("Custom tip");
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText amountInput = new EditText(context);
        amountInput.setHint("Tip amount");
        // The keyboard offers digits and a decimal point only, with no sign.
        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        Button addButton = new Button(context);
        addButton.setText("ADD TIP");
        addButton.setOnClickListener(view -> {
            double amount;
            try {
                // The text is trimmed before parsing, so " 3 " gives 3.0; an empty field throws
                // and lands in the catch.
                amount = Double.parseDouble(amountInput.getText().toString().trim());
            } catch (NumberFormatException e) {
                Toast.makeText(context, "Please enter the tip amount", Toast.LENGTH_SHORT).show();
                // Returning here keeps the dialog open so the user can correct the entry.
                return;
            }
            // The dialog is closed before the callback, so it is already gone while the subclass
            // handles the amount.
            dismiss();
            onTipEntered(amount);
        });
        layout.addView(amountInput);
        layout.addView(addButton);
        setContentView(layout);
    }

    /**
     * Receives only amounts that parsed, once per successful click.
     */
    protected abstract void onTipEntered(double amount);
}
