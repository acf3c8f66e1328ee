/*
 * Option set limited to bits inside 7680. toStruct builds a StructFlags from the same bits, which
 * runs the StructFlags checks and can throw.
 */
package app.flags;

public final class TextFlags extends BitFlags
{
  public TextFlags()
  {
  }

  public TextFlags(int bits)
  {
    super(bits);
  }

  public int validMask()
  {
    return 7680;
  }

  public boolean hasStreamFlag()
  {
    return hasBit(4096);
  }

  public boolean isEmpty()
  {
    return bits == 0;
  }

  public StructFlags toStruct() {
    return new StructFlags(bits);
  }
}
