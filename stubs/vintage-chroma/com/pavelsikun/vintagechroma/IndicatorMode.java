// Stand-in for the vintage-chroma colour picker (not served): how a channel's value is shown.
package com.pavelsikun.vintagechroma;

public enum IndicatorMode {
    DECIMAL
}
