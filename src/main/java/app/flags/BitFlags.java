/*
 * Base for integer option sets. bits holds the flags, and each subclass defines its allowed bits
 * through validMask and may add rules in validate. setOptions applies both checks, while setBit
 * changes bits without checking.
 */
package app.flags;

public abstract class BitFlags
{
  public int bits = 0;

  public abstract int validMask();

  public void setBit(int mask, boolean value) {
    // bits & (mask ^ -1) clears the mask bits: with bits 0x18, setBit(8, false) leaves 0x10.
    bits = value ? bits | mask : bits & (mask ^ -1);
  }

  // Checks the bits against the valid mask and the subclass rules; the bits are not stored here
  public final void setOptions(int bits) {
    try {
      // Any set bit outside validMask survives this AND. For example, LineFlags (mask 61) given 2
      // yields 2 here and throws with "0x2".
      int mask = ~validMask() & bits;
      if (mask != 0) {
        throw new com.adobe.xmp.XMPException(
          "The option bit(s) 0x"
          + Integer.toHexString(mask)
          + " are invalid!", 103);
      }
      validate(bits);
    } catch (com.adobe.xmp.XMPException ex) {
      throw sneakyThrow(ex);
    }
  }
  public void validate(int bits) throws com.adobe.xmp.XMPException {
  }

  public boolean hasBit(int mask) {
    return (mask & bits) != 0;
  }

  public boolean equals(Object obj) {
    return bits == ((BitFlags)obj).bits;
  }

  public int hashCode() {
    return bits;
  }
  public BitFlags() {
  }
  /**
   * The checks run before bits is stored and before subclass field initializers run, so validMask
   * and validate must use only constants and their argument.
   */
  public BitFlags(int bits) {
    setOptions(bits);
    this.bits = bits;
  }
  public String toString() {
    return "0x"+Integer.toHexString(bits);
  }

  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
