// Stand-in for the EasingInterpolator library (needed by ShineButton): only the curve ShineButton uses.
package com.daasuu.ei;

public enum Ease {
    QUART_OUT
}
