package com.selverix.bmp.util.image;

/**
 * <p>Interface ArrayTransform defines a generic transformation of an array of doubles.</p>
 */
public interface ArrayTransform {

  /**
   * apply
   *
   * @param array the input values
   * @return double[] the transformed values
   */
  public double[] apply(double[] array);
}
