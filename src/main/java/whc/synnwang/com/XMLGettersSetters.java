package whc.synnwang.com;

import java.util.ArrayList;
import java.util.List;

/**
 * The texts of the feed's title, link, description and pubDate elements, in document order.
 */
public class XMLGettersSetters {

    private List<String> title = new ArrayList<String>();
    private List<String> link = new ArrayList<String>();
    private List<String> description = new ArrayList<String>();
    private List<String> pubdate = new ArrayList<String>();

    public List<String> getTitle() {
        return title;
    }

    public List<String> getLink() {
        return link;
    }

    public List<String> getDescription() {
        return description;
    }

    public List<String> getPubdate() {
        return pubdate;
    }
}
