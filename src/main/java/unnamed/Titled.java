/*
 * Read-only contract for items with title, subtitle, description, order and count.
 */
package unnamed;

public interface Titled {
    String getTitle();
    String getSubtitle();
    String getDescription();
    int getOrder();

    int getCount();
}
