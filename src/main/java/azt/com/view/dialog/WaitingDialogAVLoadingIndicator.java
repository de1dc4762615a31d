/*
 * A view subclass that only passes the XML inflation constructor to its SDK base, so layouts can
 * name it.
 */
package azt.com.view.dialog;

import android.content.Context;
import android.util.AttributeSet;

import com.fenmevo.sdk.view.waitdialog.YxdWaitingDialogAVLoadingIndicator;

public class WaitingDialogAVLoadingIndicator extends YxdWaitingDialogAVLoadingIndicator {

    public WaitingDialogAVLoadingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
