/*
 * Reads an image stream for a parser: it locates an image signature within a sliding window, reads
 * the TIFF byte-order mark and first IFD offset, and then serves seeks and fixed-size reads. Every
 * read lands in a DataRecord, and the typed getters decode it in the detected byte order. Bytes
 * pass through two buffers: bytes held back by findHeader are replayed first, and stream reads of
 * up to 1024 bytes are served from a read-ahead block. position counts the bytes taken from the
 * stream, and markOffset holds the start of the found header, which relative seeks add to the
 * requested offset. Non-seekable streams allow only forward seeks.
 */
package com.selverix.bmp.util.image;

import com.selverix.d2e.exceptions.SelverixException;
import com.selverix.d2e.exceptions.SelverixIOException;
import com.selverix.d2e.io.D2EFilterInputStream;
import com.selverix.d2e.io.D2EInputStream;
import com.selverix.d2e.io.ISeekable;
import com.selverix.d2e.util.DataRecord;
import com.selverix.d2e.util.debug.Debug;
import com.selverix.d2e.util.debug.DebugContext;

import java.io.IOException;
import java.io.InputStream;

public class TiffStreamReader {
    /**
     * For a non-null input exactly one of these is set: seekableStream for a seekable
     * D2EInputStream, rawStream otherwise.
     */
    InputStream rawStream;
    D2EInputStream seekableStream;
    /**
     * Stream offset as this reader counts it: advanced by each amount requested from the stream
     * and set by seeks; bytes held in leftover are included, but bytes still waiting in the
     * read-ahead block are not.
     */
    long position;
    /**
     * Refilled by each readBytes call; the getters decode at offsets counted from the start of
     * that read.
     */
    DataRecord record;
    
    public static int MOTOROLA_ORDER=0x4d4d;
    public static int INTEL_ORDER=0x4949;
    public static int TIFF_MAGIC=42;

    /**
     * findHeader widens this by 8 to a 16-byte search window, and readLong64 uses it as its byte
     * count.
     */
    public static final int SIGNATURE_LENGTH=8;
    /**
     * Getters use the Intel accessors only for INTEL_ORDER; any other value, including the 0
     * before readHeader runs, selects the Mvs accessors.
     */
    public int byteOrder;  //MOTOROLA_ORDER or INTEL_ORDER
    public int magic;     //expected to be TIFF_MAGIC
    public long ifdOffset;
    /**
     * Stream offset of the header start found by findHeader or readHeader; relative seeks and
     * getRemainingLength measure from it.
     */
    private long markOffset=0; 
    public boolean seekable;
    public boolean relative;
    private ImageType imageType;
    
    /**
     * Bytes already taken from the stream but not yet returned, which readBytes replays before
     * reading the stream; sized for findHeader's 16-byte window, with leftoverOffset as the next
     * byte and leftoverCount as how many remain.
     */
    private byte[] leftover =new byte[16];
    private int leftoverOffset=0;
    private int leftoverCount=0;
    
    /**
     * readAheadPos is the next unread byte in the block and readAheadCount is how many remain; a
     * count of -1 marks end of stream and makes readFromStream return -1 until a seek on a
     * seekable stream resets the count.
     */
    private byte[] readAhead=new byte[1024];
    private final int READ_AHEAD_SIZE=1024;
    private int readAheadPos=0;
    private int readAheadCount=0;
    
    /**
     * Reused for readExact's error messages and cleared before each one.
     */
    private StringBuffer messageBuilder=new StringBuffer();
    /**
     * Buffer handed out by the latest obtainBuffer call, which readBytes fills; readExact returns
     * a clone of it.
     */
    private byte[] lastBuffer=null;
    /**
     * Slot n-1 caches the buffer for length n, for lengths 1 to 256, so repeated small reads reuse
     * arrays instead of allocating.
     */
    private byte[][] bufferCache=new byte[256][];
    /**
     * findHeader sets this to true once a signature is found; within this class only isLenient
     * reads it.
     */
    private boolean lenient=false;
    
    /**
     * Read paths log at level 9 only when that level is enabled, so the message strings are not
     * built otherwise.
     */
    private static final DebugContext debugContext=Debug.getDC("com.selverix.d2e.transform.component.tif.parser.ImageDataRecord.readBytes");

    
    public void setRelative(boolean relative){
        this.relative=relative;
    }
    
    /**
     * Inputs that are neither a seekable D2EInputStream nor a seekable ISeekable become
     * forward-only raw streams. The record is created last, and readBytes and the getters need it.
     */
    public TiffStreamReader(java.io.InputStream rawStream)
            throws com.selverix.d2e.exceptions.SelverixException {
        super();
        position=0;
        
        if(rawStream instanceof com.selverix.d2e.io.D2EInputStream){
            final D2EInputStream cast=(D2EInputStream)rawStream;
            
            if(cast.isSeekable()){
                this.seekableStream=cast;
                seekable=true;
                this.rawStream=null;
            }else{
                seekable=false;
                this.seekableStream=null;
                this.rawStream=rawStream;
            }
            
        }else if(rawStream instanceof com.selverix.d2e.io.ISeekable  
                    && ((ISeekable)rawStream).isSeekable()){
            // Seekable but not a D2EInputStream: kept in rawStream and cast to ISeekable each time
            // seekTo runs.
            this.seekable=true;
            seekableStream=null;
            this.rawStream=rawStream;
        }else{
			this.seekable=false;
			this.seekableStream=null;
			this.rawStream=rawStream;
        }
        
        initRecord();
    }
    
    
    /**
     * Searches for the first image signature by sliding a 16-byte window along the stream and
     * testing offsets 0 to 8 of each window. On success it sets imageType and markOffset, and
     * parks the signature and the bytes after it in leftover, so the next readBytes calls (as made
     * by readHeader) return them first. On a short read it leaves imageType null and sets
     * markOffset to the current position.
     */
    public void findHeader()
        throws com.selverix.d2e.exceptions.SelverixException,
            com.selverix.d2e.exceptions.SelverixIOException {
            
        try{
            final int searchAhead=8;
            final int searchSize=SIGNATURE_LENGTH+searchAhead;
            
            boolean found=false;
            int c=0; 

            markOffset=position;
            imageType=null;
            byte[] b;  //storage for bytes about to be inspected
            // Local holding buffer for the slide, separate from the leftover field, which is
            // filled only on success.
            byte[] leftover=new byte[searchSize];
            //set once the input runs short
            boolean eofMark=false;
            
            c=readBytes(searchSize);
    
            if(c==searchSize){
                b=record.exportToByteArray(0,searchSize);
            }else{
                imageType=null;
                //position remains set for next possibly successful read;
                markOffset=position;
                return;
            }
         
            // Each pass tests 9 offsets and then slides the window by 9 bytes, so every stream
            // offset is tested exactly once, and an 8-byte signature still fits at the last
            // offset.
            while(!eofMark && !found){
                // The lowest matching offset wins and ends the search.
                for(c=0;c<=searchAhead;c++){
                    imageType=detectImageType(b,c);
                    if(imageType!=null){
                        found=true;
                        break;
                    }
                }
    
                if(found){
                    break;
                }
                
                //If here then header not found yet. Move the unread part of b into
                //a holding buffer, read the next bytes, and loop back to the top.
                final int keep=searchSize-searchAhead-1;
                // With a 16-byte window, keep is 7 and readNew is 9: the last 7 bytes move to the
                // front and 9 new bytes follow them.
                final int readNew=searchSize-keep;
    
                System.arraycopy(b,searchAhead+1,leftover,0,keep);
                
                c=readBytes(readNew);
                // With fewer than 9 bytes left, no further window can be formed; markOffset is
                // moved past the bytes just requested.
                if(c!=readNew){
                    eofMark=true;
                    imageType=null;
                    markOffset=position;
                    return;
                }
                b=record.exportToByteArray(0,readNew);
                System.arraycopy(b,0,leftover,keep,readNew);
                b=new byte[searchSize];
                System.arraycopy(leftover,0,b,0,searchSize);
            }     
           
            if(found){
                // Converts the window index to a stream offset. Example: a match at index 3 of the
                // first window, read from offset 0, gives position 16 and markOffset 3; a match at
                // index 2 after one slide gives position 25 and markOffset 11.
                markOffset=position-searchSize+c;
                // Parks the window from the signature onward, 16 minus c bytes, so readBytes
                // returns the signature first; with c equal to 3 that is 13 bytes.
                this.leftoverOffset=0;
                this.leftoverCount=searchSize-c;
                System.arraycopy(b,c,this.leftover,0,leftoverCount);
                lenient=true;
            }

        }catch(com.selverix.d2e.exceptions.SelverixIOException e){
            // An I/O failure clears any type found so far before the exception propagates.
            imageType=null;
            throw e;
        }catch(com.selverix.d2e.exceptions.SelverixException e){
            throw e;
        }
    }
    
    
    /**
     * Read the tiff header, from the current offset, returning the tiff
     * IFD offset.
     *
     * Returns zero if no tiff header is found. 
     */
    public long readHeader()
            throws com.selverix.d2e.exceptions.SelverixException {
        // Scans byte by byte for two equal consecutive bytes of either order mark, then reads the
        // 2-byte magic and the 4-byte IFD offset in the order that pair selects. Returns 0 when no
        // pair is found before end of input, when the follow-up read returns -1, or when an I/O
        // exception occurs; other SelverixExceptions propagate.
        byteOrder=INTEL_ORDER;

        try{
            ifdOffset=0; 
            // position minus leftoverCount is the offset of the next byte readBytes will return,
            // because parked bytes were taken from the stream earlier.
            markOffset=position-leftoverCount;
            boolean found=false;
            int c;
            int prev=0;
            int match=0;
            boolean eof=false;
            
            //Try to find either a 'MM' or an 'II' sequence.
            //Should be at the start.
            while(!eof&&!found){
                c=readBytes(1);
                if(c==-1){
                    eof=true; 
                    markOffset=position-leftoverCount;
                    break;
                }
                // A mismatched pair, such as 0x49 followed by 0x4d, restarts the pair from the
                // second byte; any other byte clears it.
                int curr=record.getUByte(0);
                if(curr==0x4d || curr==0x49){
                    if(prev==curr){
                        match=curr;
                        found=true;
                    }else{
                        prev=curr;
                        match=0;
                    }
                }else{
                    prev =0;
                    match =0;
                }
            }
            
            if(found){
                // Backs up over the two mark bytes. Continuing the findHeader example, two reads
                // from the 13 parked bytes leave 11, so markOffset is 16 - 2 - 11 = 3, the same
                // header start.
                markOffset=position-2-leftoverCount;
                switch(match){
                    case 0x49:
                        byteOrder=INTEL_ORDER;
                        break;
                    case 0x4d:
                        byteOrder=MOTOROLA_ORDER;
                        break;
                }
                
                // Bytes 0-1 of this read are the magic and bytes 2-5 are the IFD offset, both
                // decoded in the byte order just chosen.
                c=readBytes(6);
                if(c==-1){
                    return ifdOffset;
                }
                magic=getUInt2(0);
                if(magic!=TIFF_MAGIC){
                    
                }
                ifdOffset=getUInt4(2);
            }
            
        }catch(com.selverix.d2e.exceptions.SelverixIOException e){
            // An I/O failure during the scan yields 0, the same result as finding no header.
            ifdOffset=0;
        }catch(com.selverix.d2e.exceptions.SelverixException e){
            throw e;
        }
        
        return ifdOffset;
    }
    
    private final void initRecord()
            throws com.selverix.d2e.exceptions.SelverixException {
        record=new DataRecord();
    }
    
    /**
     * Copies through getByteArray over the record's full buffer length; returns null only if the
     * record is unset.
     */
    public byte[] getRecordBytes(){
        byte[] retval=null;
        
        if(record!=null){
            retval=record.getByteArray(0,record.getBufferLength());
        }
        
        return retval;
    }
           
    /**
     * Positions the reader, drops any bytes parked by findHeader, and reads length bytes into the
     * record; an I/O failure while seeking is rethrown as SelverixIOException naming the offset.
     */
    public void seekAndRead(long offset, int length)
            throws com.selverix.d2e.exceptions.SelverixIOException {
        final DebugContext dc=TiffStreamReader.debugContext;
        dc.entry();
        
        //Seek to the desired offset
        try{
            if(dc.isEnabled(9)){
                dc.log(9,"Seeking To: "+offset);
            }
            seekTo(offset);
            
        }catch(java.io.IOException e){
            throw new com.selverix.d2e.exceptions.SelverixIOException(e,"Error Seeking to: "+offset);
        }
        
        // Parked bytes belong to the old position, so they must not be replayed after a seek.
        leftoverCount=0;
        readBytes(length);
    }
    
    /**
     * On a seekable stream, jumps directly and discards the read-ahead block; otherwise moves
     * forward by consuming buffered read-ahead bytes and skipping the rest on the stream.
     */
    private final void seekTo(long offset) throws java.io.IOException{
        // Relative offsets count from markOffset; for example, with markOffset 3, offset 8 seeks
        // to stream offset 11.
        if(relative==true){ offset+=markOffset;}

        if(seekable){
            if(seekableStream!=null){
                seekableStream.seekTo(offset);
            }else{
                ((com.selverix.d2e.io.ISeekable)rawStream).seekTo(offset);
            }
            position=offset;
            // Buffered read-ahead bytes came from the old position and would be wrong after the
            // jump.
            readAheadCount=0;
        }else{
            // A non-seekable stream cannot go back, because skipped bytes are gone.
            if(offset<position){
                throw new java.io.IOException("Cannot Seek backwards on non seekable input stream");
            }
            
            if(readAheadCount>0){
                // Example: at position 100 with 50 buffered bytes, seeking to 120 uses 20 of them
                // and leaves 30, while seeking to 200 discards all 50 and skips 50 more on the
                // stream.
                if(offset-position<=readAheadCount){
                    readAheadCount-=offset-position;
                    readAheadPos+=offset-position;
                }else{
                    long skipRemain=offset-position-readAheadCount;
                    rawStream.skipNBytes(skipRemain);
                    readAheadCount=0;
                }
            }else{
                // skipNBytes throws EOFException if the stream ends before the target.
                rawStream.skipNBytes(offset-position);
            }
            
            position=offset;  
        }
    }
    
    
    /**
     * Read up to the specified quantity of bytes from this object's
     * current offset and set them in the contained DataRecord. Return
     * the number of bytes actually read.
     *
     * Use the get methods of the record once this returns.
     */
    public int readBytes(int quantity)
            throws com.selverix.d2e.exceptions.SelverixIOException {
        // Uses the parked bytes first: a request they cover is served entirely from them;
        // otherwise all of them are taken and the rest comes from the stream. position advances
        // only by the amount requested from the stream.
        final DebugContext dc=TiffStreamReader.debugContext;
        int c=-1;

        try{
            if(dc.isEnabled(9)){
                dc.log(9,"Reading "+quantity+" bytes "
                    + "from input");
            }

            int bytesRead=-1;
            // work is the same array as lastBuffer, which readExact later clones.
            final byte[] work=obtainBuffer(quantity);
                        
            if(leftoverCount>0){
                
                if(leftoverCount>=quantity){
                    //satisfy the request from the leftover bytes
                    System.arraycopy(leftover,leftoverOffset,work,0,quantity);
                    leftoverCount-=quantity;
                    leftoverOffset+=quantity;
                    c=quantity;
                }else{
                    //Use all the leftover, as well as bytes from the stream
                    final byte[] b2=new byte[quantity-leftoverCount];
                    
                    // Example: 5 parked bytes and a request for 12 copy the 5 and ask the stream
                    // for 7; if the stream has only 3, c becomes 8.
                    System.arraycopy(leftover,leftoverOffset,work,0,
                                     leftoverCount);
                    
                    if(seekable){
                        if(seekableStream!=null){
                            c=readFromStream(seekableStream,b2);
                        }else{
                            c=readFromStream(rawStream,b2);
                        }
                        
                        position+=quantity-leftoverCount;
                    }else{
                        c=readFromStream(rawStream,b2);
                        position+=quantity-leftoverCount;
                    }
                    
                    if(c<0){c=0;} //end of stream: only the leftover bytes
                    System.arraycopy(b2,0,work,leftoverCount,c);
                    c+=leftoverCount;
                    leftoverCount=0;
                }
                
                bytesRead=c;
                
            }else{
                //leftover buffer is empty; read all data from the stream.
                if(seekable){
                    if(seekableStream!=null){
                        c=readFromStream(seekableStream,work);
                    }else{
                        c=readFromStream(rawStream,work);
                    }
                    position+=quantity; //ASSUMPTION: Read the requested amount.
                }else{
                    c=readFromStream(rawStream,work);
                    position+=quantity; //ASSUMPTION: Read the requested amount.
                }
                
                bytesRead=c;
            }
            
            record.setBytes(work,0,bytesRead); 
            c=bytesRead;
            
        }catch(java.io.IOException e){
            throw new com.selverix.d2e.exceptions.SelverixIOException(e);
        }
        
        return c;
    }
       
    
    /**
     * For a D2EFilterInputStream, the remainder is its length minus the offset relative to
     * markOffset; otherwise it is what available reports. Parked bytes are added back because the
     * stream no longer holds them.
     */
    public long getRemainingLength()
            throws com.selverix.d2e.exceptions.SelverixIOException {
        long retval=-1;
        final long relPosition=position-markOffset;
        
        try{
            if(seekable){
                if(seekableStream!=null){
                    if(seekableStream instanceof com.selverix.d2e.io.D2EFilterInputStream){
                        retval=((D2EFilterInputStream)seekableStream).getLength()-relPosition;
                    }else{
                        retval=seekableStream.available();
                    }
                }else{
                    if(rawStream instanceof com.selverix.d2e.io.D2EFilterInputStream){
                        retval=((D2EFilterInputStream)rawStream).getLength()-relPosition;
                    }else{
                        retval=rawStream.available();
                    }
                }
            }else{
                if(rawStream instanceof com.selverix.d2e.io.D2EFilterInputStream){
                    retval=((D2EFilterInputStream)rawStream).getLength()-relPosition;
                }else{
                    retval=rawStream.available();
    
                }
            }
        }catch(java.io.IOException e){
            throw new com.selverix.d2e.exceptions.SelverixIOException(e);
        }
        
        if(retval!=-1){
            retval+=leftoverCount;
        }
        
        return retval;
    }

    
    /**
     * Decodes from the record filled by the latest readBytes; it does not read from the stream
     * itself, so readBytes must come first.
     */
    public String readAsciiString(int quantity)
            throws com.selverix.d2e.exceptions.SelverixIOException {
        String retval=null;
        if(record!=null){
            retval=record.getAsciiString(0,quantity-1);
        }
        return retval;
    }
    
   
 
    /**
     * Each getter below decodes at the given offset into the record, using the Intel accessor for
     * INTEL_ORDER and the Mvs accessor for any other value.
     */
    public final int getUInt2(int offset){
        int retval=-1;
        
        if(this.byteOrder==TiffStreamReader.INTEL_ORDER){
            retval=record.getIntelUInt2(offset);
        }else{
            retval=record.getMvsUInt2(offset);
        }
        
        return retval;
    }


    public final int getUInt3(int offset){
        int retval=-1;
        
        if(this.byteOrder==TiffStreamReader.INTEL_ORDER){
            retval=record.getIntelUInt3(offset);
        }else{
            retval=record.getMvsUInt3(offset);
        }
        
        return retval;
    }


    public final long getUInt4(int offset){
        long retval=-1;
        
        if(this.byteOrder==TiffStreamReader.INTEL_ORDER){
            retval=record.getIntelUInt4(offset);
        }else{
            retval=record.getMvsUInt4(offset);
        }
        
        return retval;
    }


    public final int getSInt2(int offset){
        int retval=-1;
        
        if(this.byteOrder==TiffStreamReader.INTEL_ORDER){
            retval=record.getIntelSInt2(offset);
        }else{
            retval=record.getMvsSInt2(offset);
        }
        
        return retval;
    }


    public final int getSInt3(int offset){
        int retval=-1;
        
        if(this.byteOrder==TiffStreamReader.INTEL_ORDER){
            retval=record.getIntelSInt3(offset);
        }else{
            retval=record.getMvsSInt3(offset);
        }
        
        return retval;
    }


    public final int getSInt4(int offset){
        int retval=-1;

        if(this.byteOrder==TiffStreamReader.INTEL_ORDER){
            retval=record.getIntelSInt4(offset);
        }else{
            retval=record.getMvsSInt4(offset);
        }
        
        return retval;
    }


    public long getIfdOffset(){
        return ifdOffset;
    }

    

    /**
     * Returns the type whose signature matches at offset, or null; the check order does not
     * matter, because the listed signatures all begin with different bytes.
     */
    private static ImageType detectImageType(byte[] magic, int offset)
            throws com.selverix.d2e.exceptions.SelverixException {
        ImageType imageType=null;

        if(ImageType.BMP.matchesAt(magic,offset)){
            imageType=ImageType.BMP;
        }else if(ImageType.TIF.matchesAt(magic,offset)){
            imageType=ImageType.TIF;
        }else if(ImageType.JPG.matchesAt(magic,offset)){
            imageType=ImageType.JPG;
        }else if(ImageType.PNG.matchesAt(magic,offset)){
            imageType=ImageType.PNG;
        }else if(ImageType.GIF.matchesAt(magic,offset)) {
            imageType=ImageType.GIF;
        }
        
        return imageType;
    }


    /**
     * null until findHeader finds a signature, and reset to null when a search fails.
     */
    public ImageType getImageType(){
        return imageType;
    }

    
    /**
     * Read exactly count bytes from this reader or throw an exception;
     * put details into the thrown exception.
     */
    public byte[] readExact(int count, String details)
            throws java.io.IOException,
                com.selverix.d2e.exceptions.SelverixIOException {
                
        // A short read throws with the counts, the image type and the details; otherwise the
        // caller gets a clone of the work buffer, so later reads that reuse the buffer do not
        // change the result.
        if(details==null){details="No Details";}
        final int c=readBytes(count);
    
        if(c!=count){
            messageBuilder.setLength(0);
            messageBuilder.append("Error: read ");
            messageBuilder.append(c);
            messageBuilder.append(" bytes while trying to read the next ");
            messageBuilder.append(count);
            messageBuilder.append(" bytes during processing of ");
            if(imageType!=null){
                messageBuilder.append(imageType.getExtension());
                messageBuilder.append(" Image.  ");
            }else{
                messageBuilder.append("Unknown Type Image.  ");
            }
            messageBuilder.append("Details: (");
        	messageBuilder.append(details);
        	messageBuilder.append(')');
            throw new java.io.IOException(messageBuilder.toString());
        }
        
        // The size check guards against a work buffer that does not hold exactly count bytes; in
        // that case the second message is thrown.
        byte[] retval=lastBuffer;
        if(retval!=null && retval.length==count){
            return retval.clone();
        }
        
        messageBuilder.setLength(0);
        messageBuilder.append("Error: got ");
        if(retval==null){
            messageBuilder.append(0);
        }else{
            messageBuilder.append(retval.length);
        }
        messageBuilder.append(" bytes while trying to get the next ");
        messageBuilder.append(count);
        messageBuilder.append(" bytes during processing of ");
        if(imageType!=null){
            messageBuilder.append(imageType.getExtension());
            messageBuilder.append(" Image.  ");
        }else{
            messageBuilder.append("Unknown Type Image.  ");
        }
        messageBuilder.append("Details: (");
    	messageBuilder.append(details);
    	messageBuilder.append(')');
        throw new java.io.IOException(messageBuilder.toString());
    }


    /**
     * To be called when it is expected that 8 bytes exist. Throw an
     * exception if they do not exist.
     *
     * Always read bytes in network byte order.
     */
    public long readLong64(String details)
            throws java.io.IOException,
                com.selverix.d2e.exceptions.SelverixIOException {
                
        final byte[] read=readExact(SIGNATURE_LENGTH,details);
        // Example: bytes 00 00 00 00 00 00 01 00 give 256, because the first byte is the most
        // significant.
        final long retval=((long)read[0]<<56) +
                    ((long)(read[1]&255)<<48) +
                    ((long)(read[2]&255)<<40) +
                    ((long)(read[3]&255)<<32) +
                    ((long)(read[4]&255)<<24) +
                    ((read[5]&255)<<16) +
                    ((read[6]&255)<<8) +
                    ((read[7]&255)<<0);    
        return retval;
    }


    /**
     * To be called when it is expected that 4 bytes exist. Throw an
     * exception if they do not exist.
     *
     * Always read bytes in network byte order.
     */
    public int readInt32(String details)
            throws java.io.IOException,
                 com.selverix.d2e.exceptions.SelverixIOException  {
                
        final byte[] b=readExact(4,details);
        // Example: bytes 00 00 01 02 give 258; a first byte of 0x80 or above makes the result
        // negative.
        final int retval=((b[0]&255)<<24)+
                ((b[1]&255)<<16)+
                ((b[2]&255)<<8)+
                ((b[3]&255)<<0);
        
        return retval;
    }
		
    
    /**
     * Serves a stream read through the 1024-byte read-ahead block. Requests above 1024 bytes take
     * any buffered bytes and read the rest directly; smaller requests are copied from the block,
     * which is refilled once if needed. Returns -1 for a null stream, a null or empty buffer, or
     * once end of stream has been marked.
     */
    private final int readFromStream(java.io.InputStream in,
                                       byte[] working) throws java.io.IOException {

        int size=-1;
		if(in==null||working==null||working.length<1){
			return size;
        }else if(readAheadCount<0){
            return size;
        }

        // A large request with nothing buffered bypasses the block.
        if(working.length>READ_AHEAD_SIZE && readAheadCount==0){
           return in.readNBytes(working,0,working.length);
        }
        
        if(working.length>READ_AHEAD_SIZE){
            //all read-ahead data is relevant; consume it and then ask for the rest.
            System.arraycopy(readAhead,readAheadPos,working,0,readAheadCount);
    
            // readNBytes blocks until the rest is read or the stream ends, so a short count means
            // end of stream.
            int c=in.readNBytes(working,readAheadCount,working.length-readAheadCount);
            
            if(c==-1){size=readAheadCount;}
            else{ size=c+readAheadCount;}
            
            readAheadCount=0;
            return size;
        }
        
        if(readAheadCount==0){
            //no read-ahead data buffered yet; fill the buffer first.
            fillReadAhead(in);
        }
        
        if(readAheadCount<0){
            //nothing left to read; fill can return -1 on EOF
            return -1;
        }
        
        if(working.length<=readAheadCount){
            //first part of read-ahead content is for the new request.
            System.arraycopy(readAhead,readAheadPos,working,0,working.length);
            readAheadPos+=working.length;
            readAheadCount-=working.length;
            size=working.length;
        }else{
            //all read-ahead data is relevant; consume it and then read-ahead one more time.
            System.arraycopy(readAhead,readAheadPos,working,0,readAheadCount);
            // Example: with 10 buffered bytes, a request for 100 takes the 10, refills with up to
            // 1024 bytes and takes 90 more, leaving 934 if the refill was full.
            final int toSatisfy=working.length;
            final int available=readAheadCount;
            readAheadCount=0;
            size=available;
            fillReadAhead(in);
            
            if(readAheadCount<0){
                return available; //return 1st read-aheads only
            }
            
            if(toSatisfy-available<=readAheadCount){
                //2nd readAhead contains all remaining bytes that were requested.
                System.arraycopy(readAhead,readAheadPos,working,available,
                    toSatisfy-available);
                readAheadPos+=toSatisfy-available;
                readAheadCount-=toSatisfy-available;
                size=toSatisfy;
            }else{
                //2nd read ahead holds fewer bytes than still requested;
                //return what is available.
                System.arraycopy(readAhead,readAheadPos,working,available,readAheadCount);
                size=available+readAheadCount;
                readAheadCount=0;
            }
        }
        
        return size;
    }
    
    
    /**
     * Reads up to 1024 bytes; for a non-zero length, readNBytes returns 0 only at end of stream,
     * which is stored as -1 so that later reads stop.
     */
    private final void fillReadAhead(java.io.InputStream in) throws java.io.IOException {
        readAheadCount=in.readNBytes(readAhead,0,READ_AHEAD_SIZE);
        if(readAheadCount==0){readAheadCount=-1;}
        readAheadPos=0;
    }
    
    
    public void setLenient(boolean lenient){
        this.lenient=lenient;
    }
    
    
    public boolean isLenient(){
        return lenient;
    }
  
		
    /**
     * Returns null for len below 1. Lengths 1 to 256 come from the per-length cache, while longer
     * buffers are reused only when the previous buffer had the same length; for example, two
     * 300-byte requests in a row share one array, while 300, then 4, then 300 allocate a new
     * 300-byte array twice.
     */
    private final byte[] obtainBuffer(final int len){
        if(len<1){return null;}
        
        if(lastBuffer==null){
            if(len<=256){
                if(bufferCache[len-1]==null){
                    bufferCache[len-1]=new byte[len];
                }
                lastBuffer=bufferCache[len-1];
            }else{
                lastBuffer=new byte[len];
            }
        }
        
        final byte[] retval;
        
        if(len==lastBuffer.length){
            retval=lastBuffer;
        }else{
            if(len<=256){
                if(bufferCache[len-1]==null){
                    bufferCache[len-1]=new byte[len];
                }
                lastBuffer=bufferCache[len-1];
            }else{
                lastBuffer=new byte[len];
            }
            retval=lastBuffer;
        }
        
        return retval;
    }
}
