/*
 * Holds one ingredient as a name and amount pair, built either from two text fields, whose text is
 * trimmed, or from plain strings. Ordering compares names only, but equality needs both name and
 * amount to match. So "Salt" with "1 tsp" and "Salt" with "2 tsp" sort as equal yet are not equal.
 */
package com.veldavo.povarenok.data;

import android.widget.EditText;

public class Ingredient implements Comparable<Ingredient> {
   private String name = "";
   private String amount = "";

   public Ingredient(){}
   public Ingredient(EditText ingredient, EditText amount){
      this.name = ingredient.getText().toString().trim();
      this.amount = amount.getText().toString().trim();
   }
   public Ingredient(String name, String amount){
      this.name = name;
      this.amount = amount;
   }

   public String getName() {
      return name;


   }

   public void setName(String name) {
      this.name = name;
   }

   public String getAmount() {
      return amount;
   }

   public void setAmount(String amount) {
      this.amount = amount;
   }

   @Override
   public int compareTo(Ingredient another) {
      return this.getName().compareTo(another.getName());
   }

   @Override
   public boolean equals(Object object) {
      boolean sameSame = false;
      try{
         // A non-Ingredient argument throws ClassCastException, and null throws on getName(). Both
         // are caught, so the result stays false.
         Ingredient note = (Ingredient) object;
         if(name.equals(note.getName()) && amount.equals(note.getAmount())){
            sameSame = true;
         }
      } catch(Exception e){

      }

      return sameSame;
   }

   @Override
   public String toString() {
      return "Ingredient{" +
              "name='" + name + '\'' +
              ", amount='" + amount + '\'' +
              '}';
   }

   /**
    * Joins name and amount with one space, so "Flour" and "200 g" give "Flour 200 g". An empty
    * amount leaves a trailing space.
    */
   public String getFullText(){
      return name + " " + amount;
   }
}
