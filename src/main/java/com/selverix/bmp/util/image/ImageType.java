/*
 * Describes the recognized image formats as fixed instances, each with a numeric code, a file
 * extension and one or more leading-byte signatures. matches and matchesAt test a byte array
 * against those signatures, and TiffStreamReader's type detection calls matchesAt at successive
 * offsets of its search window.
 */
package com.selverix.bmp.util.image;

import com.selverix.d2e.util.ArrayCompare;

public class ImageType {
    private int code;
    private String extension;
    private byte[][] signatures;
    
    private ImageType(int code, String extension,byte[][] signatures){
        super();
        this.code=code;
        this.extension=extension;
        this.signatures=signatures;
    }

    public int getCode(){
        return code;
    }
    
    public String getExtension(){
        return extension;
    }
    
    public String describe(){
        return "ImageType: "+code+"<"+extension+">";
    }
    
    
    /**
     * Succeeds when any signature equals the start of bytes; a signature longer than the array is
     * skipped, so a 3-byte input never matches a 4-byte signature.
     */
    public boolean matches(byte[] bytes){
        boolean retval=false;
        
        for(int i=0;i<signatures.length;i++){
            if(bytes.length>=signatures[i].length){
				retval=ArrayCompare.equals(signatures[i],0,bytes,0,signatures[i].length);
                if(retval){
                    break;
                }
            }
        }
        
        return retval;
    }
    
    
    /**
     * Same test as matches, but each signature is compared against bytes starting at offset
     * instead of at 0.
     */
    public boolean matchesAt(final byte[] bytes, final int offset){
        boolean retval=false;
        
        for(int i=0;i<signatures.length;i++){
            if(bytes.length>=signatures[i].length){
                retval=ArrayCompare.equals(signatures[i],0,bytes,offset,signatures[i].length);
                
                if(retval){
                    break;
                }
            }
        }
        
        return retval;
    }
    
    
    /**
     * Combines code and extension, while equals below compares the code alone.
     */
    @Override
    public int hashCode(){
        int hash =3;
        hash=71*hash+this.code;
        hash=71*hash+(this.extension!=null?this.extension.hashCode():0);
        return hash;
    }
    
    @Override
    public boolean equals(Object obj){
        boolean retval=false;
        if(obj instanceof ImageType){
            ImageType other=(ImageType)obj;
            retval=(other.getCode()==this.getCode());
        }
        return retval;
    }

    
    /**
     * Length of the first signature only; both TIF variants have four bytes, and 0 is returned
     * when there are no signatures.
     */
    public int getSignatureLength(){
        int retval=0;
        
        if(signatures!=null && signatures.length>0 && signatures[0]!=null){
            retval=signatures[0].length;
        }
        
        return retval;
    }

    
    //Class constants.
    private static byte[][] TIF_MAGIC={{0x4D,0x4D,0x00,0x2A},{0x49,0x49,0x2A,0x00}};
    private static byte[][] JPG_MAGIC={{(byte)0xff,(byte)0xd8}};
    private static byte[][] BMP_MAGIC={{0x42,0x4D}};
    private static byte[][] PNG_MAGIC={{(byte)0x89,(byte)0x50,(byte)0x4e,(byte)0x47,(byte)0x0d,(byte)0x0a,(byte)0x1a,(byte)0x0a}};
    private static byte[][] GIF_MAGIC={{(byte)0x47,(byte)0x49,(byte)0x46,(byte)0x38}};
    
    /**
     * Codes 1 to 5 are distinct, and equals relies on that to tell these constants apart.
     */
    public static final ImageType TIF=new ImageType(0x01,"TIF",TIF_MAGIC);
    public static final ImageType JPG=new ImageType(0x02,"JPG",JPG_MAGIC);
    public static final ImageType BMP=new ImageType(0x03,"BMP",BMP_MAGIC);
    public static final ImageType PNG=new ImageType(0x04,"PNG",PNG_MAGIC);
    public static final ImageType GIF=new ImageType(0x05,"GIF",GIF_MAGIC);
}
