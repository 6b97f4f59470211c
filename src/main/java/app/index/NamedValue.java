/*
 * Pairs a name, used for equality, hashing and ordering, with a display value returned by
 * toString.
 */
package app.index;

import app.util.ValueComparator;

/**
 * String container with key/label semantics.
 */
public class NamedValue {
   /**
    * Sorts by name in descending order, because it compares the second argument's name with the
    * first's: "b" comes before "a".
    */
   public static final ValueComparator BY_NAME = new ValueComparator() {
      @Override
      public int compare(Object o1, Object o2) {
         NamedValue a = (NamedValue) o1;
         NamedValue b = (NamedValue) o2;
         return b.name().compareTo(a.name());
      }
   };

   private String value;
   private String name;

   /**
    * The key argument becomes the name and the label argument becomes the value.
    */
   public NamedValue(String key, String label) {
      this.name = key;
      this.value = label;
   }

   public String name() {
      return name;
   }

   public String value() {
      return value;
   }

   @Override
   public boolean equals(Object obj) {
      if (obj instanceof NamedValue) {
         NamedValue that = (NamedValue) obj;
         // Only names are compared, so two instances with different values but the same name are
         // equal; a null name makes equals and hashCode throw.
         return that.name.equals(this.name);
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      return name.hashCode();
   }

   @Override
   public String toString() {
      return value;
   }
}
