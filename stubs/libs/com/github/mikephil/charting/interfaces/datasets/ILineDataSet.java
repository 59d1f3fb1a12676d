// Stand-in for the MPAndroidChart chart library (not served by Maven Central): holds what the app sets, draws nothing.
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet extends IDataSet {

}
