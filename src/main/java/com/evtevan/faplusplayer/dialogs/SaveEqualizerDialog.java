/*
 * Collects a preset name and saves it, together with the five band values fixed by newInstance,
 * through DBAccessHelper. The values ride in the arguments as one int array, so they survive
 * recreation of the fragment. Tapping save with a blank name keeps the dialog open and shows a
 * toast. Saving with a name, or cancelling, dismisses the dialog, and onDismiss forwards that to
 * an optional listener.
 */
package com.evtevan.faplusplayer.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.evtevan.faplusplayer.R;
import com.evtevan.faplusplayer.helpers.DBAccessHelper;

/**
 * Asks for a name and stores the five bars' progress as a user preset.
 */
public class SaveEqualizerDialog extends DialogFragment {

    /**
     * Argument key for the five values, stored in band order.
     */
    private static final String BANDS = "bands";

    private DialogInterface.OnDismissListener onDismissListener;

    public static SaveEqualizerDialog newInstance(int band1, int band2, int band3, int band4, int band5) {
        SaveEqualizerDialog dialog = new SaveEqualizerDialog();
        Bundle args = new Bundle();
        // Index 0 holds band1 and index 4 holds band5; the save handler reads them back by the
        // same indexes.
        args.putIntArray(BANDS, new int[]{band1, band2, band3, band4, band5});
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Called when the dialog goes away, whether or not a preset was saved; may be set after show().
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here because the style must be in place before the dialog is built; STYLE_NO_TITLE
        // drops the title bar, and theme 0 keeps the default theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_save_equalizer, container, false);
        final EditText nameEditText = (EditText) view.findViewById(R.id.presetNameEditText);
        view.findViewById(R.id.savePresetTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameEditText.getText().toString().trim();
                if (name.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.eq_save_empty_name, Toast.LENGTH_SHORT).show();
                    return;
                }
                int[] bands = getArguments().getIntArray(BANDS);
                DBAccessHelper.getInstance(getActivity()).addPreset(name, bands[0], bands[1], bands[2], bands[3], bands[4]);
                dismiss();
            }
        });
        view.findViewById(R.id.cancelPresetTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // super runs first, so the fragment's own dismiss handling is done before the caller hears
        // of it.
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }
}
