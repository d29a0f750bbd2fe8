/*
 * Extracts ingredient lines from a parsed recipe page: the text of each li under the first div
 * with class recipe-ings, in document order.
 */
package com.veldavo.povarenok.util;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ParseUtils {
    public static List<String> getIngredientList(Document doc) {
        List<String> ar = new ArrayList<>();
        // A page without div.recipe-ings has no ingredients.
        Element ings = doc.select("div.recipe-ings").first();
        if (ings == null) {
            return ar;
        }
        // Matches li at any depth, and text() includes descendant text, so a nested list adds its
        // own lines and also repeats inside its parent's line.
        Elements li = ings.select("li");
        for (Element element : li) {
            ar.add(element.text());
        }
        return ar;
    }


}
