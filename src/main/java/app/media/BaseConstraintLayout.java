/*
 * Abstract ConstraintLayout base that also carries the ViewMarker type; its constructor passes a
 * null Context and null attributes to the superclass.
 */
package app.media;

import view.ViewMarker;

import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class BaseConstraintLayout extends ConstraintLayout
        implements ViewMarker {

    public static final int defaultState = 0;

    protected BaseConstraintLayout() {
        super(null, null);
    }
}
