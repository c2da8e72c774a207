// Stand-in for MPAndroidChart's YAxis (the library is not served here): a vertical axis (left or right).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
