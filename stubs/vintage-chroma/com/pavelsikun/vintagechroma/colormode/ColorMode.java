// Stand-in for the vintage-chroma colour picker (not served): the channels the picker offers.
package com.pavelsikun.vintagechroma.colormode;

public enum ColorMode {
    RGB
}
