/*
 * An indicator of this package that draws each frame by handing it to a wrapped SDK spinner.
 */
package azt.com.view.dialog;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.fenmevo.sdk.view.waitdialog.YxdWaitingDialogBallSpinFadeLoaderIndicator;

public class WaitingDialogBallSpinFadeLoaderIndicator extends WaitingDialogIndicator {
    /**
     * One spinner per indicator; each draw call passes width, height and phase through unchanged.
     */
    private final YxdWaitingDialogBallSpinFadeLoaderIndicator spinner = new YxdWaitingDialogBallSpinFadeLoaderIndicator();

    @Override
    public void draw(Canvas canvas, Paint paint, int width, int height, float phase) {
        spinner.draw(canvas, paint, width, height, phase);
    }
}
