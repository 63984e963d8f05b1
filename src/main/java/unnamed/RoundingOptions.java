/*
 * Mutable rounding settings whose setters return this so calls can be chained; the radius must not
 * be negative, while the circle flag is stored as given.
 */
package unnamed;

/**
 * How an image's corners are rounded: by a radius, or into a circle.
 */
public class RoundingOptions {
    public float cornerRadius;
    public boolean roundAsCircle;

    public RoundingOptions setCornerRadius(float radius) {
        // Zero is accepted.
        if (radius < 0) {
            throw new IllegalArgumentException("the radius cannot be negative");
        }
        this.cornerRadius = radius;
        return this;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public RoundingOptions setRoundAsCircle(boolean roundAsCircle) {
        this.roundAsCircle = roundAsCircle;
        return this;
    }

    public boolean getRoundAsCircle() {
        return roundAsCircle;
    }
}
