/*
 * Builds the palette of fill styles as one list that callers index by position. Index 0 is a plain
 * white BaseGradient, indices 1 to 11 are two-colour LinearColor entries, and indices 12 to 36 are
 * 25 single-colour BaseGradient entries, making 37 in all. Every call to getGradientColors
 * constructs new objects, so callers never share instances across calls, and any change to the
 * list or its ordering shifts every index that other code uses to pick a colour.
 */
package com.ixtafen.color.crystal.zaldelia.game.constant;

import android.graphics.Color;
import android.graphics.PointF;

import com.zaldelia.svg.factory.model.gradient.BaseGradient;
import com.zaldelia.svg.factory.model.gradient.LinearColor;

import java.util.Arrays;
import java.util.List;

public class ObjectConstant {

    /**
     * Returns the list from Arrays.asList, which is fixed-size: set works, but add or remove
     * throws UnsupportedOperationException. Each hex string goes through Color.parseColor, which
     * throws IllegalArgumentException if a literal is ever edited into a form it cannot parse.
     */
    public static List<BaseGradient> getGradientColors(){
        // Every LinearColor here uses the same start point (0,0) and end point (1,1) and an array
        // of exactly two colour ints, so the entries differ only in their colour pair.
        return Arrays.asList(new BaseGradient("#FFFFFF"),
                // 01
                new LinearColor(new PointF(0, 0), new PointF(1, 1),
                        new int[]{Color.parseColor("#FAD0C4"), Color.parseColor("#FF9A9E")}),
                // 02
                new LinearColor(new PointF(0, 0), new PointF(1, 1),
                        new int[]{Color.parseColor("#FEE140"), Color.parseColor("#FA709A")}),
                // 03
                new LinearColor(new PointF(0, 0), new PointF(1, 1),
                        new int[]{Color.parseColor("#FB93F3"), Color.parseColor("#F5576C")}),
                // 04
                new LinearColor(new PointF(0, 0), new PointF(1, 1),
                        new int[]{Color.parseColor("#E0C3FC"), Color.parseColor("#8EC5FC")}),
                // 05
                new LinearColor(new PointF(0, 0), new PointF(1, 1),
                        new int[]{Color.parseColor("#00F2FE"), Color.parseColor("#4FACFE")}),
                // 06
                new LinearColor(new PointF(0, 0), new PointF(1, 1),
                        new int[]{Color.parseColor("#38F9D7"), Color.parseColor("#43E97B")}),
                // 07
                new LinearColor(new PointF(0, 0), new PointF(1, 1),
                        new int[]{Color.parseColor("#30CFD0"), Color.parseColor("#330867")}),
                // 08
                new LinearColor(new PointF(0, 0), new PointF(1, 1),
                        new int[]{Color.parseColor("#667EEA"), Color.parseColor("#764BA2")}),
                // 09
                new LinearColor(new PointF(0, 0), new PointF(1, 1),
                        new int[]{Color.parseColor("#2575FC"), Color.parseColor("#6A11CB")}),
                // 10
                new LinearColor(new PointF(0, 0), new PointF(1, 1),
                        new int[]{Color.parseColor("#FFE29F"), Color.parseColor("#FF719A")}),
                // 11
                new LinearColor(new PointF(0, 0), new PointF(1, 1),
                        new int[]{Color.parseColor("#84FF4F"), Color.parseColor("#06B16C")}),
                new BaseGradient("#000000"), new BaseGradient("#430A05"), new BaseGradient("#A30B0B"),
                new BaseGradient("#EB4E48"), new BaseGradient("#FF8D8D"), new BaseGradient("#763703"),
                new BaseGradient("#D68500"), new BaseGradient("#FFB000"), new BaseGradient("#FFDD90"),
                new BaseGradient("#4A5102"), new BaseGradient("#859200"), new BaseGradient("#D3E053"),
                new BaseGradient("#F6FF9F"), new BaseGradient("#011524"), new BaseGradient("#0D5289"),
                new BaseGradient("#1CA8E7"), new BaseGradient("#9DE0FF"), new BaseGradient("#012729"),
                new BaseGradient("#0C6F68"), new BaseGradient("#09C4B8"), new BaseGradient("#85FFF7"),
                new BaseGradient("#6C025C"), new BaseGradient("#860C9B"), new BaseGradient("#B800FA"),
                new BaseGradient("#DD9AF8"));
    }
}
