package unnamed;

/**
 * A helper class to facilitate the sorting of a collection of information.
 *
 */
public class SortableData implements Comparable
{
   public static final String TYPE_NAME   = "rbSortableData";
   public static final int SORT_BY_INT    = 1;
   public static final int SORT_BY_DOUBLE = 2;
   public static final int SORT_BY_RANK   = 3;
   public static final int SORT_BY_LABEL  = 4;

   /**
    * Fields a constructor does not use hold -1 or empty defaults. Only type, name, intValue,
    * doubleValue and rank take part in ordering.
    */
   public int type      = 0;
   public String name   = "";
   public int intValue  = 0;
   public int rank      = 0;
   public double doubleValue  = 0.0;
   public String label  = "";
   public Object value  = null;

   /**
    * Create a SortableData object
    */
   public SortableData(String name, int intValue, int rank, double doubleValue, String label, int sortType)
   {
      this.type        = sortType;
      this.name        = name;
      if(this.name == null) this.name  = "";

      this.intValue    = intValue;
      this.rank        = rank;
      this.doubleValue= doubleValue;
      this.label       = label;
      this.value       = null;
   } // End SortableData() constructor


   /**
    * Create a SortableData object
    */
   public SortableData(int intValue, String name, String label, int sortType)
   {
      this.type        = sortType;
      this.name        = name;
      if(this.name == null) this.name  = "";

      this.intValue  = intValue;
      this.rank       = -1;
      this.doubleValue= -1.0;
      this.label       = label;
      if(this.label == null) this.label = "";
      this.value       = null;
   } // End SortableData() constructor


   /**
    * Create a SortableData object
    */
   public SortableData(double doubleValue, String name, String label, int sortType)
   {
      this.type        = sortType;
      this.name        = name;
      if(this.name == null) this.name  = "";

      this.intValue    = -1;
      this.rank        = -1;
      this.doubleValue= doubleValue;
      this.label       = label;
      if(this.label == null) this.label = "";
      this.value       = null;
   } // End SortableData() constructor


   /**
    * Create a SortableData object
    */
   public SortableData(int intValue, Object value, int sortType)
   {
      this.type       = sortType;
      this.name       = "";
      this.intValue   = intValue;
      this.rank       = -1;
      this.doubleValue= -1.0;
      this.label       = "";
      this.value       = value;
   } // End SortableData() constructor


   /**
    * Create a SortableData object
    */
   public SortableData(int intValue, String name, Object value, int sortType)
   {
      this.type        = sortType;
      // This constructor keeps a null name as given. compareTo needs non-null names whenever the
      // sort values tie.
      this.name        = name;
      this.intValue    = intValue;
      this.rank        = -1;
      this.doubleValue= -1.0;
      this.label       = "";
      this.value       = value;
   } // End SortableData() constructor


   /**
    * Create a SortableData object
    */
   public SortableData(double doubleValue, Object value, int sortType)
   {
      this.type        = sortType;
      this.name        = "";
      this.intValue    = -1;
      this.rank        = -1;
      this.doubleValue= doubleValue;
      this.label       = "";
      this.value       = value;
   } // End SortableData() constructor


   /**
    * Create a SortableData object
    */
   public SortableData(double doubleValue, String name, Object value, int sortType)
   {
      this.type        = sortType;
      this.name        = name;
      this.intValue    = -1;
      this.rank       = -1;
      this.doubleValue= doubleValue;
      this.label       = "";
      this.value       = value;
   } // End SortableData() constructor


   /**
    * Compares in descending order of the sort field, then by name
    */
   public int compareTo(Object obj)
   {
      SortableData sd = null;
      int result  = 0;

      /* 
       * If we are comparing SortableData objects then  
       * compare based on the comparison field. 
       */
      if(obj instanceof SortableData)
      {
         sd          = (SortableData)obj;
         // Only this object's type decides the field used. Items compared together must share a
         // sort type, or the ordering is not consistent.
         if(this.type == SORT_BY_INT)
         {
            if(this.intValue < sd.intValue)
            {
               // Larger values come first: intValue 5 sorts before 3. Equal values fall back to
               // ascending name order.
               result = 1;
            }
            else if(this.intValue > sd.intValue)
            {
               result = -1;
            }
            else
            {
               result = this.name.compareTo(sd.name);
            }
         }
         else if(this.type == SORT_BY_DOUBLE)
         {
            // Both doubles are compared directly. Equal values tie and are ordered by name.
            if(this.doubleValue < sd.doubleValue)
            {
               result = 1;
            }
            else if(this.doubleValue > sd.doubleValue)
            {
               result = -1;
            }
            else
            {
               result = this.name.compareTo(sd.name);
            }
         }
         else
         {
            // Every other type, including SORT_BY_LABEL and the default 0, orders by rank. label
            // is never compared.
            if(this.rank < sd.rank)
            {
               result = 1;
            }
            else if(this.rank > sd.rank)
            {
               result = -1;
            }
            else
            {
               result = this.name.compareTo(sd.name);
            }
         }
      }
      // 0 for anything that is not a SortableData.
      return(result);
   } // End of compareTo() method
} // End of SortableData class
