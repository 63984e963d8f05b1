package unnamed;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

/**
 * Lets a long description scroll and its links open.
 */
public class DescriptionMovementMethod extends LinkMovementMethod {
    private static DescriptionMovementMethod instance;

    public static MovementMethod getInstance() {
        // Lazily created and not synchronized; every text view that asks gets the same instance.
        if (instance == null) {
            instance = new DescriptionMovementMethod();
        }
        return instance;
    }
}
