/*
 * Holds the settings of an image mask: one of five modes plus the colors, palette indexes or alpha
 * image that the mode uses, and converts them to and from an ImageMaskParm. The mode and the data
 * are stored separately, so calling a color or index setter does not change the mode; fromParm is
 * the path that sets both together. saveToParm writes every stored color and index whatever the
 * mode, and copy builds new arrays holding cloned colors and a copied alpha image.
 */
package com.selverix.bmp.util.image;

import com.selverix.d2e.parm.ParmException;
import com.selverix.d2e.parm.ParmHandler;
import com.selverix.d2e.util.color.RgbColor;
import com.selverix.d2e.util.color.xml.D2eColorParm;
import com.selverix.d2e.util.image.xml.ImageMaskParm;
import com.selverix.d2e.util.image.xml.ImageParm;
import com.selverix.d2e.util.image.xml.MaskModeEnum;

public class ImageMaskSettings {
    /**
     * Single-value setters replace this with a one-element array; range setters use two elements,
     * with the minimum at 0 and the maximum at 1.
     */
    RgbColor colors[];
    int indexes[];
    BaseImage alpha;
    public static final int MODE_COLOR=0;
    public static final int MODE_INDEX=1;
    public static final int MODE_COLORRANGE=2;
    public static final int MODE_INDEXRANGE=3;
    public static final int MODE_ALPHA=4;
    /**
     * Defaults to MODE_COLOR, so a no-argument instance, or a parm with an unrecognized mode,
     * reads as color mode with no colors.
     */
    int mode=MODE_COLOR;

    public ImageMaskSettings(){
        super();
    }
    
    public ImageMaskSettings(final RgbColor colorMask){
        super();
        mode=MODE_COLOR;
        setColor(colorMask);
    }

    /**
     * Sets index mode with a one-element index array; colors stay null.
     */
    public ImageMaskSettings(final int indexMask){
        super();
        this.mode=MODE_INDEX;
        setIndex(indexMask);
    }
    

    /**
     * Accepts any int without checking it against the MODE_ constants, and leaves the stored
     * colors, indexes and alpha as they are.
     */
    public void setMode(final int mode){
        this.mode=mode;
    }
    
    /**
     * Sets a single color mask.
     */
    public void setColor(final RgbColor color){
        this.colors=new RgbColor[1];
        this.colors[0]=color;
    }
    
    
    public void setIndex(final int index){
        this.indexes=new int[1];
        this.indexes[0]=index;
    }
    

    public void setColorRange(final RgbColor min, final RgbColor max){
        this.colors=new RgbColor[2];
        this.colors[0]=min;
        this.colors[1]=max;
    }
    
     
    public void setIndexRange(final int min, final int max){
        this.indexes=new int[2];
        this.indexes[0]=min;
        this.indexes[1]=max;
    }
    
    
    /**
     * Stores the caller's array itself, so later changes to that array are seen here; copy gives a
     * detached instance.
     */
    public void setColors(final RgbColor[] colors){
        this.colors=colors;
    }


    public void setIndexes(final int[] indexes){
        this.indexes=indexes;
    }
    
        
    public void setAlpha(final BaseImage alpha){
        this.alpha=alpha;
    }


    public int getMode(){
        return this.mode;
    }
           
    
    public RgbColor[] getColors(){
        return colors;
    }
    
    /**
     * Returns the first entry, which for a range is the minimum; null when no colors are set.
     */
    public RgbColor getColor(){
        if(colors!=null && colors.length>0){
            return colors[0];
        }else{
            return null;
        }       
    }


    public int[] getIndexes(){
        return indexes;
    }


    /**
     * Returns 0 when no indexes are set, which callers cannot tell apart from a real index 0.
     */
    public int getIndex(){
        if(indexes!=null && indexes.length>0){
            return indexes[0];
        }else{
            return 0;
        }       
    }

    
    public BaseImage getAlpha(){
        return alpha;
    }
    

    /**
     * Reads colors at positions 0 and 1, and indexes likewise, as the parm's mask mode requires;
     * any other mode leaves a default instance with no data. A handler that is not an
     * ImageMaskParm makes the cast throw ClassCastException.
     */
    public static Object fromParm(final ParmHandler handler){
        final ImageMaskParm cast=(ImageMaskParm)handler;
        final ImageMaskSettings is=new ImageMaskSettings();
        final MaskModeEnum modeEnum=cast.getMaskMode();

        if(modeEnum==MaskModeEnum.COLOR){
            is.setMode(ImageMaskSettings.MODE_COLOR);
            is.setColor((RgbColor)RgbColor.restoreFromParm(cast.getColors(0)));
        }else if(modeEnum==MaskModeEnum.COLORRANGE){
            is.setMode(ImageMaskSettings.MODE_COLORRANGE);
            is.setColorRange((RgbColor)RgbColor.restoreFromParm(cast.getColors(0)),
                (RgbColor)RgbColor.restoreFromParm(cast.getColors(1)));
        }else if(modeEnum==MaskModeEnum.INDEX){
            is.setMode(ImageMaskSettings.MODE_INDEX);
            is.setIndex(cast.getIndexes(0));
        }else if(modeEnum==MaskModeEnum.INDEXRANGE){
            is.setMode(ImageMaskSettings.MODE_INDEXRANGE);
            is.setIndexRange(cast.getIndexes(0),cast.getIndexes(1));
        }else if(modeEnum==MaskModeEnum.ALPHA){
            is.setMode(ImageMaskSettings.MODE_ALPHA);
            is.setAlpha((BaseImage)BaseImage.fromParm(cast.getAlpha()));
        }
        
        return is;
    }


    public void saveToParm(final ParmHandler handler) throws ParmException {
        final ImageMaskParm cast=(ImageMaskParm)handler;
        
        // A mode outside the five constants writes no mask mode; the alpha image is written only
        // in alpha mode and only when one is set.
        switch(mode){
            case MODE_COLOR:
                cast.setMaskMode(MaskModeEnum.COLOR);
                break;
            case MODE_INDEX:
                cast.setMaskMode(MaskModeEnum.INDEX);
                break;
            case MODE_COLORRANGE:
                cast.setMaskMode(MaskModeEnum.COLORRANGE);
                break;
            case MODE_INDEXRANGE:
                cast.setMaskMode(MaskModeEnum.INDEXRANGE);
                break;
            case MODE_ALPHA:
                cast.setMaskMode(MaskModeEnum.ALPHA);
                
                if(alpha!=null){
                    final ImageParm tmp=alpha.createParm();
                    alpha.saveIntoParm(tmp);
                    cast.setAlpha(tmp);
                }
                break;
        }
        
        // Colors and indexes are written whenever present, even when the mode does not use them,
        // so data left by an earlier setter is saved too.
        if(colors!=null){
            for(int i=0;i<colors.length;i++){
                final D2eColorParm tmp=new D2eColorParm();
                colors[i].saveIntoParm(tmp);
                cast.addColors(tmp);
            }
        }
        
        if(indexes!=null){
            for(int i=0;i<indexes.length;i++){
                cast.addIndexes(indexes[i]);
            }
        }
    }


    /**
     * Builds new arrays, clones each RgbColor and copies the alpha image through copyImage, so
     * replacing entries in this instance's arrays does not affect the copy.
     */
    public ImageMaskSettings copy(){
        final ImageMaskSettings retval=new ImageMaskSettings();
        
        if(this.colors!=null){
            retval.colors=new RgbColor[this.colors.length];
            for(int i=0;i<colors.length;i++){
                retval.colors[i]=(RgbColor)colors[i].clone();
            }
        }
        
        if(this.indexes!=null){
            retval.indexes=new int[this.indexes.length];
            for(int i=0;i<indexes.length;i++){
                retval.indexes[i]=indexes[i];
            }
        }
        
        if(this.alpha!=null){
            retval.alpha=alpha.copyImage();
        }
        
        retval.mode=this.mode;
        return retval;
    }
}
