/*
 * Ordered list of Token objects; toString joins their text and puts '/' before each token of type
 * 1 or 2.
 */
package app.tokens;

import java.util.ArrayList;
import java.util.List;

//Collection class for a chain of tokens
public class TokenChain {
  public List items;
  public TokenChain() {
    this.items= new ArrayList<Token>(5);
  }
  
  public Token tokenAt(int index) {
    return (Token)items.get(index);
  }
  
  public String toString() {
    StringBuffer sb= new StringBuffer();
    // The loop starts at index 1, so the first token never appears. For example, [x, b(3), c(1),
    // d(2)] gives b/c/d, and fewer than two tokens give an empty string.
    for(int i=1;i<size();i++) {
      sb.append(tokenAt(i));
      if(i<size()-1 ) {
        int nextType= tokenAt(i+1).type;
        if(nextType==1 || nextType==2 )
          sb.append('/');
      }
    }
    return sb.toString();
  }
  public int size() {
    return items.size();
  }
}
