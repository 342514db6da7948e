// Stand-in for the dhaval2404 colour picker's ColorPickerDialog: a dialog with a grid of colour swatches built in
// code; tapping a swatch calls the listener with that colour and its "#RRGGBB" hex, then closes the dialog.
package com.github.dhaval2404.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.GridLayout;

import com.github.dhaval2404.colorpicker.listener.ColorListener;

public class ColorPickerDialog {
    private static final String[] COLORS = {
            "#F44336", "#E91E63", "#9C27B0", "#3F51B5", "#2196F3", "#00BCD4",
            "#4CAF50", "#8BC34A", "#FFEB3B", "#FF9800", "#795548", "#000000"
    };

    public static class Builder {
        private final Context context;
        private ColorListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setColorListener(ColorListener listener) {
            this.listener = listener;
            return this;
        }

        public void show() {
            int size = (int) (48 * context.getResources().getDisplayMetrics().density);
            int margin = size / 6;
            GridLayout grid = new GridLayout(context);
            grid.setColumnCount(4);
            grid.setPadding(margin, margin, margin, margin);
            AlertDialog dialog = new AlertDialog.Builder(context).setView(grid).create();
            for (String hex : COLORS) {
                int color = Color.parseColor(hex);
                View swatch = new View(context);
                swatch.setBackgroundColor(color);
                swatch.setOnClickListener(v -> {
                    listener.onColorSelected(color, hex);
                    dialog.dismiss();
                });
                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                params.width = size;
                params.height = size;
                params.setMargins(margin, margin, margin, margin);
                grid.addView(swatch, params);
            }
            dialog.show();
        }
    }
}
