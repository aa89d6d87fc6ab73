/*
 * SAX callbacks fill the static data holder, which startDocument replaces so each parse starts
 * empty; callers read XMLHandler.data afterwards. Text is cleared at each element start, gathered
 * across characters calls, and filed at the element's end under its name.
 */
package whc.synnwang.com;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects the feed's texts into a fresh data at the start of each parse.
 */
public class XMLHandler extends DefaultHandler {

    public static XMLGettersSetters data = new XMLGettersSetters();
    private StringBuilder text = new StringBuilder();

    @Override
    public void startDocument() {
        data = new XMLGettersSetters();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        text.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // A parser that is not namespace-aware leaves localName empty, so qName is used instead.
        String name = localName.length() > 0 ? localName : qName;
        if (name.equals("title")) {
            data.getTitle().add(text.toString());
        } else if (name.equals("link")) {
            data.getLink().add(text.toString());
        } else if (name.equals("description")) {
            data.getDescription().add(text.toString());
        } else if (name.equals("pubDate")) {
            data.getPubdate().add(text.toString());
        }
    }
}
