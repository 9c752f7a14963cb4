package com.talsatra.common.awt;

import java.awt.image.RGBImageFilter;

/**
 * A filter that applies an alpha value to the pixels of the given
 * transparent color, or to all pixels if the transparent color is negative.
 *
 * @see java.awt.image.RGBImageFilter
 */

public class AlphaFilter extends RGBImageFilter {

   private int transparent = 0xFFFFFFFF;
   private int alpha = 0;


   public AlphaFilter(int transparentcolor, int alpha) {
       this.transparent = transparentcolor;
       // Only the low 8 bits of alpha are kept, moved into the top byte: 0x80 becomes 0x80000000.
       this.alpha = (alpha & 0xFF) << 24;
       // The result depends on the color alone, never on x or y, so palette entries can be
       // filtered instead of each pixel.
       canFilterIndexColorModel = true;
   }


   public int filterRGB(int x, int y, int rgb) {
      if ((rgb == transparent) || (transparent < 0)) {
         // just set the transparantbits
         return (rgb & (0x00FFFFFF | alpha));
      }
      else {
         return rgb;
      }
   }

}
