package com.dordenia.platform.util;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * HTML to plain text (jsoup reads the HTML).
 */
public class Html2TextUtils {

    /** The text the HTML shows, with a line break for each paragraph, line break and list item. */
    public static String html2text(String html) {
        if (html == null) {
            return null;
        }
        Document doc = Jsoup.parse(html);
        doc.outputSettings(new Document.OutputSettings().prettyPrint(false));
        doc.select("br").after("\\n");
        doc.select("p, div, li, tr, h1, h2, h3, h4, h5, h6").before("\\n");
        String text = Jsoup.clean(doc.html().replaceAll("\\\\n", "\n"), "", org.jsoup.safety.Whitelist.none(),
                new Document.OutputSettings().prettyPrint(false));
        return org.jsoup.parser.Parser.unescapeEntities(text, false).replaceAll("[ \\t\\x0B\\f\\r]+\\n", "\n").trim();
    }
}
