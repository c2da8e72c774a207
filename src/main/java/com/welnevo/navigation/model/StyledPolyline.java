package com.welnevo.navigation.model;

import java.util.List;

/**
 * Polyline whose settings come from a PolylineStyle. Only the color is taken from the style; the
 * width and opacity it carries are not used here.
 */
public class StyledPolyline extends d.a.a.a.d.l {
    public StyledPolyline(List<d.a.a.a.d.j> points, PolylineStyle style) {
        super(points, "");
        g(style.getColor());
        e(style.getColor());
        c(false);
        b(true);
        a(false);
        a(d.a.a.a.c.f.b_2.NONE);
        f(100);
        b(0.0F);
    }
}
