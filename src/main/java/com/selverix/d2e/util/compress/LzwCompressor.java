/*
 * Decodes LZW data with variable-width codes. The no-argument constructor and the predictor
 * constructors keep an 8-bit alphabet (clear 256, end 257) and read codes most significant bit
 * first. The four-argument constructor sets another minimum code size and optional interlacing,
 * and setLsbFirst switches the bit order. decodeTo builds the string table as codes arrive and
 * writes each code's bytes out. Interlaced rows are buffered and put back in order at the end.
 * When the LzwCompressionParm holds a TIFF or PNG predictor, the written bytes are read back from
 * the output, unfiltered and rewritten. Table, bit reader and parm are all instance fields, so an
 * instance decodes one stream at a time.
 */
package com.selverix.d2e.util.compress;

import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;
import com.selverix.d2e.util.compress.parm.DataCompressionParm;
import com.selverix.d2e.util.compress.parm.DataFilterParm;
import com.selverix.d2e.util.compress.parm.LzwCompressionParm;
import com.selverix.d2e.util.compress.parm.PredictorEnum;
import com.selverix.d2e.util.compress.xml.CompressorParm;
import com.selverix.d2e.util.compress.xml.CompressorParmHandler;
import com.selverix.d2e.util.compress.xml.CompressorType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class LzwCompressor extends FlateDecompressor {

    /**
     * Every table string is stored here back to back, and codeStart/codeLength give each code's
     * offset and length. addEntry doubles the buffer when it runs out of room.
     */
    private byte[]  buffer = new byte[12000];
    private int     tablePos = 0;
    /**
     * 4096 slots cover every 12-bit code.
     */
    private int[]   codeStart = new int[4096];
    private int[]   codeLength = new int[4096];
    private int     nextCode;
    private int     codeSize = 9;
    private int     inPos;
    private int     bitBuffer = 0;
    private int     bitCount = 0;
    /**
     * 0 when EarlyChange is on and 1 when it is off; it pushes each widening of the code one entry
     * later.
     */
    private int     earlyOffset = 0;
    /**
     * true packs codes from the low bits of each byte upward; false reads them from the high bits
     * down.
     */
    private boolean lsbFirst = false;
    private int  minCodeSize = 8;
    private int  clearCode = 256;
    private int  endCode = 257;
    private boolean interlaced = false;
    private int width = 0;
    private int height = 0;


    /**
     * Indexed by codeSize - 3, so sizes 3 to 12 get a mask of that many low bits; size 9 uses
     * 0x01FF.
     */
    final private int[] maskTable = new int[]{0x07, 0x0F, 0x1F, 0x3F, 0x7F, 0xFF, 0x01FF, 0x03FF, 0x07FF, 0x0FFF};

    
    public LzwCompressor(){	
    }
    
    /**
     * Derives the special codes from the alphabet size; minCodeSize 2 gives clear 4, end 5, first
     * free code 6 and 3-bit codes.
     */
    public LzwCompressor(int minCodeSize, boolean interlaced, int width, int height) {
        this.minCodeSize = minCodeSize;
        this.clearCode = (1 << this.minCodeSize);
        this.endCode = (this.clearCode + 1);
        this.nextCode = (this.endCode + 1);
        this.codeSize = (this.minCodeSize + 1);
        this.interlaced = interlaced;
        this.width = width;
        this.height = height;
    }
    
    /**
     * These constructors only fill the predictor options, and the code layout keeps its defaults.
     */
    public LzwCompressor(int predictorColumns){
    	setColumns(predictorColumns);
    	setPredictor(DEFAULT_PREDICTOR);
    	setColors(1);
    } 
    
    public LzwCompressor(int predictorColumns, int predictorParm){
    	setColumns(predictorColumns);
    	setPredictor(predictorParm);
    	setColors(1);
    }   
    public LzwCompressor(int predictorColumns, int predictorParm, int colors){
    	setColumns(predictorColumns);
    	setPredictor(predictorParm);
    	setColors(colors);
    }
    
    /**
     * EarlyChange is stored in the LzwCompressionParm, where decodeTo reads it back.
     */
    public LzwCompressor(int predictorColumns, int predictorParm, int colors, boolean earlyChange){
    	setColumns(predictorColumns);
    	setPredictor(predictorParm);
    	setColors(colors);
    	setEarlyChange(earlyChange);
    	
    }
    
    @Override
    public void decodeTo(byte[] input, OutputStream output) throws IOException {
        if (input[0] == 0 && input[1] == 1) {           
        }
        // Interlaced rows are collected in a width*height buffer so they can be reordered before
        // anything reaches the caller.
        OutputStream newOutput = output;
        if (this.interlaced) {
            newOutput = new ByteArrayOutputStream(this.width * this.height);
        }
        int lastCode = 0;
        // The table and bit reader are reset on every call so that one instance can decode several
        // streams in turn.
        initTable();
        this.inPos = 0;
        this.bitBuffer = 0;
        this.bitCount = 0;
        boolean b = true;
        // With no parm, EarlyChange counts as on and earlyOffset is 0.
        if (this.parm != null) {
            b = (((LzwCompressionParm)this.parm).getEarlyChange());
        }
        this.earlyOffset = b ? 0 : 1;
          
        int incomingCode;
        // The loop also ends when the input runs out, because readCode then returns the end code.
        while ((incomingCode = readCode(input)) != this.endCode) {
            // After a clear code the next code is a literal; it is written without a new entry
            // because there is no previous string to extend.
            if (incomingCode == this.clearCode) {
                clearTable();
                incomingCode = readCode(input);
                if (incomingCode == this.endCode) {
                    break;
                }
                newOutput.write(this.buffer, this.codeStart[incomingCode], this.codeLength[incomingCode]);
                lastCode = incomingCode;
            } else if (incomingCode < this.nextCode) {
                newOutput.write(this.buffer, this.codeStart[incomingCode], this.codeLength[incomingCode]);
                addEntry(lastCode, incomingCode);
                lastCode = incomingCode;
            } else if (incomingCode == this.nextCode) {
                addEntry(lastCode, lastCode);
                newOutput.write(this.buffer, this.codeStart[incomingCode], this.codeLength[incomingCode]);
                lastCode = incomingCode;
            }
        }
        if (this.interlaced) {
            byte[] tmp = ((ByteArrayOutputStream)newOutput).toByteArray();
            
            tmp = deinterlace(tmp, this.width, this.height);
            output.write(tmp);
        }

        // The predictor step reads and resets output as a ByteArrayOutputStream, so callers must
        // pass one whenever a predictor other than NONE or TIFFNONE is set.
        if (this.parm != null) {
            DataFilterParm dfp = ((LzwCompressionParm)this.parm).getFilter();
            if (dfp != null) {
                PredictorEnum pe = dfp.getPredictor();
                if (pe == PredictorEnum.TIFFHORIZ) {
                    byte[] temp = ((ByteArrayOutputStream)output).toByteArray();
                    // The raw LZW bytes are replaced by the output of the TIFF
                    // horizontal-difference decoding.
                    temp = PredictorFilter.decodeTiffPredictor(temp, dfp);
                    ((ByteArrayOutputStream)output).reset();
                    output.write(temp);
                } else if (pe != PredictorEnum.NONE && pe != PredictorEnum.TIFFNONE) {
                    // PNG predictors (10 to 15) put a filter type byte in front of each row
                    if (pe != PredictorEnum.ADAPTIVE) {
                        try {
                            // ADAPTIVE leaves the filter's present flag as it is, and a
                            // ParmException here is ignored.
                            dfp.setPredictorPresent(true);
                        } catch (ParmException e) {
                        }
                    }
                    byte[] temp = ((ByteArrayOutputStream)output).toByteArray();
                    temp = PredictorFilter.decodePngPredictors(temp, dfp);
                    ((ByteArrayOutputStream)output).reset();
                    output.write(temp);
                }
            }
        }
        output.flush();
    }
    
    // Puts the rows of a four-pass interlaced image back into sequential order
    private final byte[] deinterlace(byte[] input, int width, int height) {
        int inIdx = 0;
        int outIdx = 0;
        // Each pass has a start row and a row step: rows 0,8,16… then 4,12… then 2,6… then 1,3,5….
        // start and step hold these in bytes, that is rows times width.
        final int[] repeat = { 0, 8, 4, 8, 2, 4, 1, 2 };
        final int[] start = { 0, width * repeat[2], width * repeat[4], width * repeat[6] };
        final int[] step = { width * repeat[1], width * repeat[3], width * repeat[5], width * repeat[7] };
        // Rows per pass, for example height 10 gives 2 (rows 0,8), 1 (row 4), 2 (rows 2,6) and 5
        // (the odd rows), 10 in all; the input must hold width*height bytes.
        final int[] count = { (height - 1 >> 3) + 1, height + 3 >> 3, height + 1 >> 2, height >> 1 };
        byte[] output = new byte[width * height];
        for (int pass = 1; pass < 5; ++pass) {
            outIdx = start[pass - 1];
            // After a row is copied outIdx has already moved on by width, so adding step - width
            // reaches the next row of the same pass.
            final int increment = step[pass - 1] - width;
            for (int y = 0; y < count[pass - 1]; ++y) {
                for (int x = 0; x < width; ++x) {
                    output[outIdx++] = input[inIdx++];
                }
                outIdx += increment;
            }
        }
        return output;
    }
    
    private final void initTable() {
        // The literals take offsets 0 to clearCode-1 and codeStart[i] equals i. clearTable relies
        // on this layout when it drops the other strings by rewinding tablePos.
        if (this.tablePos != 0) {
            this.buffer = new byte[12000];
            this.tablePos = 0;
        }
        for (int i = 0; i < 1 << this.minCodeSize; ++i) {
            this.codeStart[i] = this.tablePos;
            this.codeLength[i] = 1;
            this.buffer[this.tablePos] = (byte)i;
            ++this.tablePos;
        }
        this.nextCode = this.endCode + 1;
        this.codeSize = this.minCodeSize + 1;
    }
    
    private final void clearTable() {
        this.nextCode = this.endCode + 1;
        this.codeSize = this.minCodeSize + 1;
        // Only the literal strings below clearCode stay; later entries are overwritten as the
        // table is rebuilt.
        this.tablePos = this.clearCode;
    }
    
    private final void addEntry(final int lastCode, final int newCode) {
        // a full table (4096 codes) stays as it is until the next clear code
        if (this.nextCode >= 4096) {
            return;
        }
        // The new string needs the previous string's length plus one byte.
        if (this.tablePos + this.codeLength[lastCode] + 1 > this.buffer.length) {
            final byte[] tempBuffer = new byte[this.buffer.length << 1];
            System.arraycopy(this.buffer, 0, tempBuffer, 0, this.buffer.length);
            this.buffer = tempBuffer;
        }
        this.codeStart[this.nextCode] = this.tablePos;
        this.codeLength[this.nextCode] = this.codeLength[lastCode] + 1;
        // Copies the previous string and adds the first byte of newCode's string; lastCode "AB"
        // with newCode starting "C" gives entry "ABC" of length 3.
        System.arraycopy(this.buffer, this.codeStart[lastCode], this.buffer, this.tablePos, this.codeLength[lastCode]);
        this.tablePos += this.codeLength[lastCode];
        this.buffer[this.tablePos++] = this.buffer[this.codeStart[newCode]];
        ++this.nextCode;
        // Each threshold takes effect once, as nextCode reaches it, and thresholds below the
        // starting nextCode never match. With an 8-bit alphabet, codes widen to 10 bits when
        // nextCode reaches 511, or 512 when earlyOffset is 1.
        if (this.nextCode == 7 + this.earlyOffset) {
            this.codeSize = 4;
        }
        else if (this.nextCode == 15 + this.earlyOffset) {
            this.codeSize = 5;
        }
        else if (this.nextCode == 31 + this.earlyOffset) {
            this.codeSize = 6;
        }
        else if (this.nextCode == 63 + this.earlyOffset) {
            this.codeSize = 7;
        }
        else if (this.nextCode == 127 + this.earlyOffset) {
            this.codeSize = 8;
        }
        else if (this.nextCode == 255 + this.earlyOffset) {
            this.codeSize = 9;
        }
        else if (this.nextCode == 511 + this.earlyOffset) {
            this.codeSize = 10;
        }
        else if (this.nextCode == 1023 + this.earlyOffset) {
            this.codeSize = 11;
        }
        else if (this.nextCode == 2047 + this.earlyOffset) {
            this.codeSize = 12;
        }
    }
    
    // Reads the next codeSize-bit code; running out of input yields the end code
    private final int readCode(final byte[] input) {
        try {
            // Each new byte goes in above the bits already pending, so the code is taken from the
            // lowest bits.
            if (this.lsbFirst) {
                while (this.bitCount < this.codeSize) {
                    int d = this.bitCount;
                	if (this.codeSize - this.bitCount > (this.codeSize - 1)) d = 0;
                    this.bitBuffer |= (input[this.inPos++] & 0xFF) << d;
                    this.bitCount += 8;
                }
                // >> binds tighter than &, so the mask is 0xFFFFFF >> (24 - codeSize); codeSize 9
                // gives 0x1FF.
                final int incomingCode = this.bitBuffer & 0xFFFFFF >> 24 - this.codeSize;
                this.bitBuffer = (this.bitBuffer & 0xFFFFFF) >> this.codeSize;
                this.bitCount -= this.codeSize;
                return incomingCode;
            }
            // Each new byte goes in below the pending bits, so the code is the top codeSize of the
            // bitCount bits held.
            while (this.bitCount < this.codeSize) {
                this.bitBuffer = (this.bitBuffer << 8 | (input[this.inPos++] & 0xFF));
                this.bitCount += 8;
            }
            // With codeSize 9 and 16 bits pending, the buffer is shifted right by 7 and masked
            // with 0x1FF; older bits above these are dropped by the mask.
            final int incomingCode = this.bitBuffer >> this.bitCount - this.codeSize & this.maskTable[this.codeSize - 3];
            this.bitCount -= this.codeSize;
            return incomingCode;
        }
        catch (ArrayIndexOutOfBoundsException e) {
            // Reading past the input ends decoding the same way a real end code does.
            return this.endCode;
        }
    }
    
	
    @Override
    public void setColumns(int value){
    	// The parm and its filter are created on first use. Each setter does this, so they can be
    	// called in any order.
    	if (parm==null) parm = new LzwCompressionParm();
    	DataFilterParm dfp = ((LzwCompressionParm)parm).getFilter();
    	if(dfp==null) {
    		dfp=new DataFilterParm();
    		((LzwCompressionParm)parm).setFilter(dfp);
    	}
    	// A ParmException from the filter is ignored.
    	try {
			dfp.setColumns(value);
		} catch (ParmException e) {
		}
    }
    
    @Override
    public void setColors(int value){
    	if (parm==null) parm = new LzwCompressionParm();
    	DataFilterParm dfp = ((LzwCompressionParm)parm).getFilter();
    	if(dfp==null) {
    		dfp=new DataFilterParm();
    		((LzwCompressionParm)parm).setFilter(dfp);
    	}
    	try {
			dfp.setColors(value);
		} catch (ParmException e) {
		}
    }
    
    private final void setPredictor(int predictorParm){
    	if (parm==null) parm = new LzwCompressionParm();
    	DataFilterParm dfp = ((LzwCompressionParm)parm).getFilter();
    	if(dfp==null) {
    		dfp=new DataFilterParm();
    		((LzwCompressionParm)parm).setFilter(dfp);
    	}
    	
    	try{
	    	// Maps predictor numbers to filter values: 1 TIFFNONE, 2 TIFFHORIZ, and 10 to 15 the
	    	// PNG variants. Any other number leaves the predictor unset.
	    	switch(predictorParm){
	    	case 1:
	    		dfp.setPredictor(PredictorEnum.TIFFNONE);
	    		break;
	    	case 10:
	    		dfp.setPredictor(PredictorEnum.PNGNONE);
	    		break;
	    	case 11:
	    		dfp.setPredictor(PredictorEnum.PNGSUB);
	    		break;
	    	case 12:
	    		dfp.setPredictor(PredictorEnum.PNGUP);
	    		break;
	    	case 13:
	    		dfp.setPredictor(PredictorEnum.PNGAVG);
	    		break;
	    	case 14:
	    		dfp.setPredictor(PredictorEnum.PNGPAETH);
	    		break;
	    	case 15:
	    		dfp.setPredictor(PredictorEnum.PNGOPT);
	    		break;
	    	case 2:
	    		dfp.setPredictor(PredictorEnum.TIFFHORIZ);
	    		break;
	    	}
	    }catch(ParmException e){}
    }
    
    public void setEarlyChange(boolean earlyChange){
    	if(parm==null) this.parm=new LzwCompressionParm();
    	DataFilterParm dfp=((LzwCompressionParm)(this.parm)).getFilter();
    	if(dfp==null){
    		dfp=new DataFilterParm();
    		((LzwCompressionParm)(this.parm)).setFilter(dfp);
    	}
    	try{
    		((LzwCompressionParm)this.parm).setEarlyChange(earlyChange);

    	}catch(ParmException e){
    		
    	}
    }

	@Override
	public CompressionType getCompressionType() {
		return ImageCompressor.LZW_COMPRESSION;
	}
	
	@Override
	public void saveIntoParm(ParmHandler parm) throws ParmException{
		((CompressorParm)parm).setCompressorType(CompressorType.LZW);
		// Only the parm options are stored; bit order, minimum code size and interlace settings
		// stay on the instance.
		if (this.parm != null) {
			((CompressorParm)parm).setOptions(this.parm);
		}
	}

	/**
	 * Creates a decoder from a CompressorParm, with its LZW options if any.
	 */
	public static Object createFromParm(ParmHandler parm) {
		LzwCompressor decoder = new LzwCompressor();
		// Options that are not an LzwCompressionParm are ignored, and the decoder keeps its
		// defaults.
		DataCompressionParm options = ((CompressorParmHandler)parm).getOptions();
		if (options instanceof LzwCompressionParm) {
			decoder.setParm(options);
		}
		return decoder;
	}

	/**
	 * Takes effect on the next decodeTo and is not kept by saveIntoParm.
	 */
	public void setLsbFirst(boolean lsb) {
		this.lsbFirst = lsb;		
	}
	
	public boolean getLsbFirst() {
		return this.lsbFirst;		
	}
}
