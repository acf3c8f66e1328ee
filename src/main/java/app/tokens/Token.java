/*
 * Token made of text and a numeric type, plus level and flagged fields. toString returns text
 * whatever the type, since every switch branch gives the same result.
 */
package app.tokens;

public class Token {
  public String text;
  public int type;
  public int level;
  public boolean flagged;
  
  
  public Token(String text, int type) {
    this.text= text;
    this.type= type;
  }
  public String toString() {
    switch (type) {
     case 1:
     case 2:
     case 3:
     case 4:
       return text;
     case 5:
     case 6:
       return text;
     default:
       return text;
    }
  }
}
