/*
 * Option set with rules on combined bits: validate rejects 0x100 together with 0x200, and 2
 * together with either of them. merge ORs another set in under those same rules.
 */
package app.flags;

public final class StructFlags extends BitFlags
{
  public StructFlags() {
  }
  public StructFlags(int bits) {
    super(bits);
  }
	/**
	 * The check runs before assignment, so merging 0x200 into a set holding 0x100 throws and
	 * leaves bits at 0x100; a null argument changes nothing.
	 */
	public void merge(StructFlags other) {
		if (other == null) return;
		int merged = bits | other.bits;
		setOptions(merged);
		bits = merged;
	}

  

  public void validate(int bits)throws com.adobe.xmp.XMPException {
      if( (bits & 0x100)>0 && (bits & 0x200)>0 )    
        throw new com.adobe.xmp.XMPException("IsStruct and IsArray options are mutually exclusive",
         103);
    if ( (bits & 2) >0 && (bits & 0x300) > 0)
        throw new com.adobe.xmp.XMPException("Structs and arrays can't have \"value\" options",
         103);
  }


  public boolean isOrdered() {
    return hasBit(64);
  }
  public boolean isIndexed() {
    return hasBit(512);
  }

  public boolean isDirty() {
    return hasBit(4096);
  }

  public boolean isLocked() {
    return hasBit(2048);
  }

  public boolean isStructOrArray() {
  	return (bits & 0x300)>0;
  }
  
  public boolean isOptional() {
    return hasBit(32);
  }
  public boolean isNegative() {
    // Integer.MIN_VALUE is the sign bit, so this is true exactly when bits is negative.
    return hasBit(Integer.MIN_VALUE);
  }

  public boolean isHidden() {
    return hasBit(256);
  }

  public boolean isValued() {
    return hasBit(2);
  }


  public int validMask() {
    return -1073733646;
  }
}
