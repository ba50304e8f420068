// Stand-in for the support library's ConstraintLayout (android.support.constraint): a plain
// FrameLayout that the shell's activity_main layout uses as the game_layout container.
package android.support.constraint;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Lays children out as FrameLayout does, with only the inflation constructor; the real
 * ConstraintLayout solves constraints.
 */
public class ConstraintLayout extends FrameLayout {
    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
