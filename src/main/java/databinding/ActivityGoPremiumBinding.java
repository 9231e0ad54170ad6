package databinding;

import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

/**
 * Views of the Go Premium screen (res/layout/activity_go_premium.xml), built by hand in
 * GoPremiumActivity.onCreate. The Kotlin helpers read some of them under a second name.
 */
public final class ActivityGoPremiumBinding {
    /**
     * All fields are final and assigned once, in the constructor; no field is checked for null.
     */
    public final CoordinatorLayout root;
    public final MaterialButton cancelButton;
    public final MaterialButton checkoutButton;
    public final MaterialButton mockPayButton;
    public final MaterialButton payButton;
    public final MaterialButton refreshButton;
    public final MaterialCardView invoiceCard;
    public final MaterialToolbar toolbar;
    public final TextView errorText;
    public final TextView invoiceIdText;
    public final TextView planSubtitle;
    public final TextView priceText;
    public final TextView statusText;
    public final TextView waitingText;
    public final MaterialButton settleButton;
    public final MaterialCardView invoiceSection;
    public final TextView messageText;
    public final MaterialButton paymentView;
    public final MaterialButton actionButton;

    /**
     * Several parameters in a row share a type, so swapping two of them still compiles and binds
     * the wrong views.
     */
    public ActivityGoPremiumBinding(CoordinatorLayout root, MaterialButton cancelButton, MaterialButton checkoutButton, MaterialButton mockPayButton, MaterialButton payButton, MaterialButton refreshButton, MaterialCardView invoiceCard, MaterialToolbar toolbar, TextView errorText, TextView invoiceIdText, TextView planSubtitle, TextView priceText, TextView statusText, TextView waitingText) {
        this.root = root;
        this.cancelButton = cancelButton;
        this.checkoutButton = checkoutButton;
        this.mockPayButton = mockPayButton;
        this.payButton = payButton;
        this.refreshButton = refreshButton;
        this.invoiceCard = invoiceCard;
        this.toolbar = toolbar;
        this.errorText = errorText;
        this.invoiceIdText = invoiceIdText;
        this.planSubtitle = planSubtitle;
        this.priceText = priceText;
        this.statusText = statusText;
        this.waitingText = waitingText;
        // The last five fields are second names for views already held: settleButton is
        // mockPayButton, invoiceSection is invoiceCard, messageText is waitingText, paymentView is
        // checkoutButton, actionButton is cancelButton.
        this.settleButton = mockPayButton;
        this.invoiceSection = invoiceCard;
        this.messageText = waitingText;
        this.paymentView = checkoutButton;
        this.actionButton = cancelButton;
    }
}
