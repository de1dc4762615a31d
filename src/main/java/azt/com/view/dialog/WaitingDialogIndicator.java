package azt.com.view.dialog;

import com.fenmevo.sdk.view.waitdialog.YxdWaitingDialogIndicator;

/**
 * Loading animation of the crypto library's waiting dialog (same drawing contract as the SDK's).
 */
public abstract class WaitingDialogIndicator extends YxdWaitingDialogIndicator {
}
