/*
 * Option set whose new instances start with bits 16 and 8 both set, so isAligned and isJustified
 * are both true at first.
 */
package app.flags;

public final class LineFlags extends BitFlags
{
  public LineFlags()
  {
    setBit(24, true);
  }

  public int validMask()
  {
    return 61;
  }

  public boolean isAligned() {
    return hasBit(16);
  }
  
  public boolean isJustified()
  {
    return hasBit(8);
  }
}
