// Stand-in for AVLoadingIndicatorView (not served by Maven Central): a plain View that shows and hides.
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {
    public AVLoadingIndicatorView(Context context) { super(context); }
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void show() { setVisibility(VISIBLE); }
    public void hide() { setVisibility(GONE); }
    public void smoothToShow() { show(); }
    public void smoothToHide() { hide(); }
}
