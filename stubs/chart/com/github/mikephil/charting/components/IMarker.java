// Stand-in for MPAndroidChart's IMarker, with only the members this app calls (none: the app
// only stores a marker and checks its type). It keeps no data and draws nothing.
package com.github.mikephil.charting.components;

public interface IMarker {
}
