// Stand-in for the vintage-chroma colour picker (not served): a dialog with red, green and blue
// bars that start on the initial colour and show their decimal values; OK hands the chosen colour
// to the listener, Cancel hands nothing. Its views are built in code.
package com.pavelsikun.vintagechroma;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pavelsikun.vintagechroma.colormode.ColorMode;

public class ChromaDialog extends DialogFragment {
    private int color;
    private OnColorSelectedListener listener;
    private final SeekBar[] bars = new SeekBar[3];

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        final TextView preview = new TextView(getActivity());
        preview.setMinHeight(96);
        layout.addView(preview);
        String[] names = {"R", "G", "B"};
        int[] values = {Color.red(color), Color.green(color), Color.blue(color)};
        for (int i = 0; i < 3; i++) {
            final TextView label = new TextView(getActivity());
            final String name = names[i];
            bars[i] = new SeekBar(getActivity());
            bars[i].setMax(255);
            bars[i].setProgress(values[i]);
            label.setText(name + " " + values[i]);
            bars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    label.setText(name + " " + progress);
                    preview.setBackgroundColor(chosenColor());
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            layout.addView(label);
            layout.addView(bars[i]);
        }
        preview.setBackgroundColor(chosenColor());
        return new AlertDialog.Builder(getActivity())
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onColorSelected(chosenColor());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private int chosenColor() {
        return Color.rgb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress());
    }

    public static class Builder {
        private final ChromaDialog dialog = new ChromaDialog();

        public Builder initialColor(int color) {
            dialog.color = color;
            return this;
        }

        /**
         * The mode is ignored in this stub, which always shows red, green and blue bars, whereas
         * the library builds its channels from the mode given, such as HSV or ARGB.
         */
        public Builder colorMode(ColorMode colorMode) {
            return this;
        }

        /**
         * Ignored in this stub, whose labels always show decimal values, whereas the library shows
         * values in the mode given, such as hex.
         */
        public Builder indicatorMode(IndicatorMode indicatorMode) {
            return this;
        }

        public Builder onColorSelected(OnColorSelectedListener listener) {
            dialog.listener = listener;
            return this;
        }

        public ChromaDialog create() {
            return dialog;
        }
    }
}
