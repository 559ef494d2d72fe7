// Stand-in for the vintage-chroma colour picker (not served): receives the colour chosen.
package com.pavelsikun.vintagechroma;

public interface OnColorSelectedListener {
    void onColorSelected(int color);
}
