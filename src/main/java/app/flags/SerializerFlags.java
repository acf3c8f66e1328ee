/*
 * Serializer option set that combines checked bits with plain settings for maximum length,
 * newline, indent and depth; clone copies all of them.
 */
package app.flags;

public final class SerializerFlags
    extends BitFlags
{
  public int maxLength= 2048;

  public int getMaxLength() {
    return maxLength;
  }

  public SerializerFlags setMaxLength(int maxLength) {
    this.maxLength = maxLength;
    return this;
  }

  public String newline = "\n";
  public String indentString = "  ";
  public int depth = 0;
  public boolean optionFlag = false;

  public SerializerFlags()
  {
  }

  public SerializerFlags(int bits)
  {
    super(bits);
  }

  public int validMask()
  {
    return 13168;
  }

  public boolean isExpanded() {
    return hasBit(256);
  }


  public boolean isSortedOutput() {
    return hasBit(16);
  }

  public String encodingName() {
    // The low two bits pick the encoding: 2 gives UTF-16BE, 3 gives UTF-16LE, and 0 or 1 gives
    // UTF-8.
    if ( (bits&3)==2 )
      return "UTF-16BE";
    else if ( (bits&3)==3 )
      return "UTF-16LE";
    else
      return "UTF-8";
  }

  @Override
  public Object clone()  {
    try {
      // The constructor checks bits against validMask again, so bits set through setBit outside
      // 13168, such as the low two encoding bits, make clone return null.
      SerializerFlags sf = new SerializerFlags(bits);
      sf.depth= depth;
      sf.indentString= indentString;
      sf.newline= newline;
      sf.maxLength= maxLength;
      sf.optionFlag= optionFlag;
      return sf;
    } catch (Exception ex) {
      // the constructor rethrows the options exception unchecked
      if (ex instanceof com.adobe.xmp.XMPException) {
        return null;
      }
      throw ex;
    }
  }
}
