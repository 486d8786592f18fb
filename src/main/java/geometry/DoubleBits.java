package geometry;

/**
 * Converts a double to its 64-bit pattern for the hashCode() methods of the vector and
 * matrix classes; both positive and negative zero map to 0.
 */
class DoubleBits {
   /**
    * The zero check is needed because equals treats 0.0 and -0.0 as equal while their bit patterns
    * differ.
    */
   static long toBits(double value ) { return (value == 0.0) ? 0 : Double.doubleToLongBits(value); }
}
