package unnamed;

import org.bouncycastle.math.ec.ECMultiplier;

/**
 * Base of the point multipliers: multiply(p, k) computes k * p.
 */
public abstract class BasePointMultiplier implements ECMultiplier {
}
