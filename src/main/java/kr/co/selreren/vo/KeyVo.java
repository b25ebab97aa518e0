/*
 * Pairs a string key with a value that may be a String, an int or any object, and offers factory
 * methods, constructors and accessors. Both fields start as "", so a default instance prints as
 * "key:=>value:".
 */
package kr.co.selreren.vo;

public class KeyVo {
   private String key = "";
   private Object value = "";

   public static KeyVo vo(String key, String value) {
      return new KeyVo(key, value);
   }

   public static KeyVo vo(String key, int value) {
      return new KeyVo(key, value);
   }


   public KeyVo() {
   }

   public KeyVo(String key, String value) {
      this.key = key;
      this.value = value;
   }

   public KeyVo(String key, int value) {
      this.key = key;
      this.value = value;
   }

   /**
    * Only an array of exactly two elements, such as {"id","7"}, is used; null or any other length
    * leaves both fields as "".
    */
   public KeyVo(String[] keyval) {
      if (keyval == null || keyval.length != 2) {
         key = "";
         value = "";
      } else {
         this.key = keyval[0];
         this.value = keyval[1];
      }
   }

   public String getKey() {
      return key;
   }

   public void setKey(String key) {
      this.key = key;
   }

   public Object getValue() {
      return value;
   }

   public void setValue(Object value) {
      this.value = value;
   }

   /**
    * The value is cast, not converted, so a value stored as an int throws ClassCastException here.
    */
   public String getStringValue() {
      return (String) value;
   }

   @Override
   public String toString() {
      StringBuffer stringBuffer = new StringBuffer("");
      stringBuffer.append("key:" + key + "=>value:" + value.toString());

      return stringBuffer.toString();
   }
}
