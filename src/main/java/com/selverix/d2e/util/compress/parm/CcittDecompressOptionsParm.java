package com.selverix.d2e.util.compress.parm;

import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.util.compress.CCITTFaxImageCompressor;

/** 
 * decompress options parameter object, holding 4 options
 */
public class CcittDecompressOptionsParm extends CcittDecompressOptionsParmHandler
{
  /**
   * get the decompress options
   * 
   * @return DecompressOptions
   */
  public CCITTFaxImageCompressor.DecompressOptions getDecompressorOption() {
    // Builds a new object on each call. Arguments go in the order end of line, byte aligned, end
    // of block, 1D.
    return new CCITTFaxImageCompressor.DecompressOptions(this.getHasEndOfLine(),this.getIsByteAligned(),this.getHasEndOfBlock(),this.getIs1DCompressed());
  }
  /**
   * set the decompress options.
   * 
   * @param options the options according to the encoder and compaction
   * @param isEncode flag to indicate whether it is from encode or from decode process
   */
  public void setCcittDeComressionOption(long options, boolean isEncode) {
	boolean is1DCompressed, isByteAligned,hasEndOfLine, hasEndOfBlock;
  	// For encoding, bit 0 selects byte alignment and bit 1 selects end of block, while 1D and end
  	// of line are always on. For example, options 3 turn both on.
  	if (isEncode) 
  	{
      is1DCompressed = true; 
      isByteAligned = ((options & 0x00000001) == 0x01) ? true : false;
      hasEndOfLine = true; 
      hasEndOfBlock = ((options & 0x00000002) != 0) ? true : false;  	
  	} 
  	else 
  	{
      // For decoding, a set bit 0 means not 1D and a clear bit 2 means byte aligned, while end of
      // block and end of line are always on. For example, options 5 give 2D and not byte aligned.
      is1DCompressed = ((options & 0x00000001) == 0x01) ? false : true;
      hasEndOfBlock = true;
      isByteAligned = ((options & 0x00000004) == 0) ? true : false;
      hasEndOfLine = true;
  	}
    // A rejected setter is ignored, so the values already set stay in place.
    try {
      this.setHasEndOfLine(hasEndOfLine);
      this.setHasEndOfBlock(hasEndOfBlock);
      this.setIsByteAligned(isByteAligned);
      this.setIs1DCompressed(is1DCompressed);
      } catch (ParmException e)
      { ;
      }
  }
}
