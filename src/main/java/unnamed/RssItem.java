/*
 * Plain holder for one feed item; its public fields are filled directly by the parser, which sets
 * id to the link when no guid was found.
 */
package unnamed;

/**
 * One item of an RSS feed.
 */
public class RssItem {
    public String id;
    public String title;
    public String link;
    public String author;
    public String icon;
    public String pubDate;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getAuthor() {
        return author;
    }

    public String getIcon() {
        return icon;
    }

    public String getPubDate() {
        return pubDate;
    }
}
