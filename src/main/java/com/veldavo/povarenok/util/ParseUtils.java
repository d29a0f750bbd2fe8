package com.veldavo.povarenok.util;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ParseUtils {
    public static List<String> getIngredientList(Document doc) {
        List<String> ar = new ArrayList<>();
        // If the page has no div.recipe-ings, first() returns null and this throws.
        Elements li = doc.select("div.recipe-ings").first().select("li");
        for (Element element : li) {
            ar.add(element.text());
        }
        return ar;
    }


}
