/*
 * Two nested abstract event types, Named and Labeled, each hold three strings read through
 * abstract getters. Each is built only through its static create factory, which hands the strings
 * to NamedImpl or LabeledImpl.
 */
package unnamed;

import com.google.common.base.Preconditions;

public abstract class AbstractEvent {

    public static abstract class Named extends AbstractEvent {
        public static Named create(String first, String second, String third) {
            // Guava's checkArgument throws IllegalArgumentException unless the first string passes
            // AsciiValidator and has at most 255 chars. A 256-char name fails, and the other two
            // strings are not checked.
            Preconditions.checkArgument(AsciiValidator.isAscii(first) && first.length() <= 255,
                    "Name should be a ASCII string with a length no greater than 255 characters.");
            return new NamedImpl(first, second, third);
        }
        public abstract String getFirst();
        public abstract String getSecond();
        public abstract String getThird();
    }

    public static abstract class Labeled extends AbstractEvent {
        public static Labeled create(String first, String second, String third) {
            Preconditions.checkArgument(AsciiValidator.isAscii(first) && first.length() <= 255,
                    "Name should be a ASCII string with a length no greater than 255 characters.");
            return new LabeledImpl(first, second, third);
        }
        public abstract String getFirst();
        public abstract String getSecond();
        public abstract String getThird();
    }

}
