/*
 * Merges shopping-list notes that share an ingredient name, and splits a measure string into its
 * leading count and the remaining unit text.
 */
package com.veldavo.povarenok.util;

import com.veldavo.povarenok.AppLog;
import com.veldavo.povarenok.data.Ingredient;
import com.veldavo.povarenok.data.Note;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class IngredientUtils {

    /**
     * Groups notes by ingredient name in a HashMap. Notes without an ingredient go under "-1" and
     * are returned one by one, a single note is returned as is, and two or more are merged by
     * Note.get. For example, Salt, Salt, Egg gives two results. The output follows HashMap key
     * order, not input order.
     */
    public static List<Note> executeDuplicateIngredients(List<Note> list) {
        HashMap<String, ArrayList<Note>> duplicateIngredients = new HashMap<>();
        ArrayList<Note> ar;
        for(Note note : list) {
            Ingredient ingredient = note.getIngredient();
            if (ingredient != null) {
                if (duplicateIngredients.containsKey(ingredient.getName())) {
                    ar = duplicateIngredients.get(ingredient.getName());
                } else {
                    ar = new ArrayList<>();
                }
                ar.add(note);
                duplicateIngredients.put(ingredient.getName(), ar);
            } else {
                if (duplicateIngredients.containsKey("-1")) {
                    ar = duplicateIngredients.get("-1");
                } else{
                    ar = new ArrayList<>();
                }
                ar.add(note);
                duplicateIngredients.put("-1", ar);
            }
        }

        List<Note> result = new ArrayList<>();
        Set<String> strings = duplicateIngredients.keySet();
        for(String s : strings) {
            ArrayList<Note> notes = duplicateIngredients.get(s);
            if (s.equals("-1")) {
                for (Note note : notes) {
                    result.add(note);
                }
            } else {
                if (notes.size() == 1) {
                    result.add(notes.get(0));
                } else {
                    result.add(Note.get(notes));
                }
            }
        }
        return result;
    }

    /**
     * Removes every occurrence of the count token, then trims: "200 g" gives "g", and "2 of 2"
     * gives "of". For null input, getCount yields null and the replace call throws, which is
     * logged, and null is returned.
     */
    public static String getUtil(String measure) {
        try {
            String count = getCount(measure);
            return measure.replace(count,"").trim();
        } catch (Exception ex) {
            AppLog.error(ex);
        }
        return null;
    }

    /**
     * Returns the text before the first space: "200 g" gives "200", and a string with no space is
     * returned whole. A leading space gives "", so getUtil then returns the trimmed input
     * unchanged.
     */
    public static String getCount(String measure) {
        try {
            return measure.split(" ")[0];
        } catch (Exception ex) {
            AppLog.error(ex);
        }
        return null;
    }
}
