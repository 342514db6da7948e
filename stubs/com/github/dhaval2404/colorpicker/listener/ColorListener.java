// Stand-in for the dhaval2404 colour picker's ColorListener: called with the picked colour and its "#RRGGBB" form.
package com.github.dhaval2404.colorpicker.listener;

public interface ColorListener {
    void onColorSelected(int color, String colorHex);
}
