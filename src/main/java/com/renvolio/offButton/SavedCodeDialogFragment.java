package com.renvolio.offButton;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

/**
 * Dialog for naming a saved-code slot and giving its code number. Results go straight to
 * SavedCodesFragment's static methods, keyed by the "buttonIndex" argument.
 */
public class SavedCodeDialogFragment extends DialogFragment implements TextWatcher {
    private static final String TAG = "OneCIR";
    AlertDialog savedDialog;
    private EditText codeName;
    private EditText codeNumber;

    public SavedCodeDialogFragment() {
        // Empty constructor required for DialogFragment
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.dialog_save_code, null))
                .setNegativeButton(R.string.Reset, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // getInt returns 0 when "buttonIndex" is absent, so the caller must always
                        // set it or slot 0 is reset.
                        int buttonId = getArguments().getInt("buttonIndex");
                        SavedCodesFragment.resetCode(buttonId);
                    }
                })
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Looked up from the shown dialog so the values are the ones typed at the
                        // moment Save is pressed.
                        EditText codeName = (EditText) getDialog().findViewById(R.id.codeName);
                        EditText codeNumber = (EditText) getDialog().findViewById(R.id.codeNumber);

                        String s = null;
                        if (!codeName.getText().equals("")) {
                            s = codeName.getText().toString();
                        }
                        Integer i = null;
                        if (!codeNumber.getText().equals("")) {
                            try {
                                i = Integer.valueOf(codeNumber.getText().toString());
                            } catch (NumberFormatException e) {
                                return; // too long for an int: the slot stays as it was
                            }
                        }
                        int buttonId = getArguments().getInt("buttonIndex");
                        SavedCodesFragment.updateCode(buttonId, s, i);
                    }
                })
                .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setTitle(R.string.dialog_title);
        // Create the AlertDialog object and return it
        savedDialog = builder.create();
        return savedDialog;
    }

    /**
     * The dialog's views are looked up here, once it is showing, rather than in onCreateDialog.
     */
    @Override
    public void onResume() {
        super.onResume();
        codeName = (EditText) getDialog().findViewById(R.id.codeName);
        codeNumber = (EditText) getDialog().findViewById(R.id.codeNumber);
        // Save starts enabled only if both fields already hold text, as after a return to the
        // app. The watchers added next keep it so, and prefilled text set after them enables it.
        afterTextChanged(null);
        codeName.addTextChangedListener(this);
        codeNumber.addTextChangedListener(this);

        // getInt gives 0 when "codeNumber" is absent, so 0 means "nothing to prefill" and a stored
        // code of 0 is never shown. Both are removed once shown, so a later onResume keeps what
        // the user has typed since.
        Integer i = getArguments().getInt("codeNumber");
        if (i != 0) {
            codeNumber.setText(i.toString());
        }
        if (getArguments().getString("codeName") != null) {
            codeName.setText(getArguments().getString("codeName"));
        }
        getArguments().remove("codeNumber");
        getArguments().remove("codeName");

        codeName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        }); 
    }

    /**
     * Save is enabled only while both the name and the number fields hold text.
     */
    @Override
    public void afterTextChanged(Editable arg0) {
        if (codeName.getText().toString().equals("") || codeNumber.getText().toString().equals(""))
        {
            savedDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        } else {
            savedDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        // Intentionally Unimplemented
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Intentionally Unimplemented
    }
}
