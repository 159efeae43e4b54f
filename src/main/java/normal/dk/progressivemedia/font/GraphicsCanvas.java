package normal.dk.progressivemedia.font;

import android.opengl.GLES11;

import dk.torlatro.android.PMGraphics;
import normal.dk.progressivemedia.mesh.GlState;
import normal.dk.progressivemedia.util.FixedPoint;

public final class GraphicsCanvas {

    static {
        System.loadLibrary("rflib");
    }
    

    public static int width;
    public static int height;

    public static int activeBuffer;

    public static int clipX;
    public static int clipY;
    public static int clipWidth;
    public static int clipHeight;

    public static boolean fastBlend=true;
    public static boolean overlayActive=false;

    public static int designWidth = 480;
    public static int designHeight = 320;

      public static final void initGraphics() {
          // PowerVR renderers do not use the fast blend path for text
        if(GLES11.glGetString(GLES11.GL_RENDERER).contains("PowerVR")){
           fastBlend=false;
         }

          GlState.init();
          PMGraphics.init();
    }


   public static final void setColor(int rgbType) {
    
	final int r=rgbType>>16 & 0xFF;
	final int g=rgbType>>8 & 0xFF;
	final int b=rgbType & 0xFF;
	PMGraphics.setColor(r,g,b);

        
    }

   public static final void setBlack(int r, int g, int b){
       PMGraphics.setColor(0,0,0);
   }
   

   public static final void setClip(int x, int y, int w,int h) {
            applyClip(x, y, w, h, false);
        
    }

    public static final void fillTriangle(int x1, int y1,int x2, int y2, int x3, int y3){
        PMGraphics.fillTriangle(x1, y1, x2, y2, x3, y3);
    }


    private static void applyClip(int x, int y, int w, int h,boolean force) {

	if(clipX!=x || clipY!=y || clipWidth!=w || clipHeight!=h || force) {

	      clipX=x;
	      clipY=y;
	      clipWidth=w;
	      clipHeight=h;

	      GlState.setScissor(x, y, w, h);
	}
  
    }

   public static void drawString(int x, int y, String str, int fontIndex) {
	drawStringRange(x, y, str, fontIndex, 0, str.length());
    }

     private static void drawStringRange(int x, int y, String text, int fontIndex, int from, int to) {
        final int clipBottom=clipY+clipHeight;
        if (FontMetrics.lineHeight[fontIndex] + y < clipY || clipBottom < y) {
            return;
        }

        // x == 32768 centers the string horizontally
        int x1 = (x == 32768) ? (width - FontMetrics.measureWidth(text, fontIndex)) / 2 : x;
        final int y1 = y;

        // Load correct texture frame based on current font
        TextureManager.loadFrame(FontMetrics.fontHandle[fontIndex]);
        final short textureId=TextureManager.frames[FontMetrics.fontHandle[fontIndex]].textureIndex;
	final int textureType=(TextureManager.textureTypes[textureId] & 0x000f);

        
	int scissorMode=0x0000;

	switch(textureType){

		case 0:
		case 12: {
			scissorMode=2;
			break;
		}
		case 13:{
			scissorMode=fastBlend ? 1 : 2;
			break;
		}
	}
	
	



        // Control chars are not drawn
        for (int i = from; i < to; i++) {

            char c = text.charAt(i);

             if (c < 0x0000 || c > 0x00ff) {
                c = ' ';
            }

            if (x1 > width || c == '\u000f') {
                continue;
            }

           

            short charIndex = FontMetrics.charIndex[fontIndex][c];

            int charWidth = (FontMetrics.charWidths[fontIndex] == null) ? (FontMetrics.glyphWidth[fontIndex] + x1 + FontMetrics.spacing[fontIndex]) : FontMetrics.charWidths[fontIndex][c] + x1 + FontMetrics.spacing[fontIndex];

            if (charIndex != -1) {

                int cwidth;
                int cheight = FontMetrics.lineHeight[fontIndex];


                if (FontMetrics.charWidths[fontIndex] == null) {
                    cwidth = FontMetrics.glyphWidth[fontIndex];
                } else {
                    cwidth = FontMetrics.charWidths[fontIndex][c];
                }


               final TextureSize texture=TextureManager.textures[textureId];
               
               final int ox1 = FixedPoint.multiply(FontMetrics.charOffsets[fontIndex][charIndex] << 16, texture.scaleX)
                        + 0;
               final int oy1 = FixedPoint.multiply(FontMetrics.charRows[fontIndex][charIndex] * (FontMetrics.lineHeight[fontIndex] + 1) << 16, texture.scaleY)
                        + 0;
                  final int ox2 = 0 + ox1
                        + FixedPoint.multiply(cwidth << 16, texture.scaleX);
                    final int oy2 = 0 + oy1
                        + FixedPoint.multiply(cheight << 16, texture.scaleY);

                drawImage(texture.size, scissorMode, (short) cwidth, (short) cheight, (short)0, (short)0, ox1, oy1, ox2, oy2, x1,
                        y1, false, 0, 255, 65536, 65536);
            }

		




            x1 = charWidth;
        }



    }



    public static final void drawImageFloat( int textureID, int scissorMode,short imageW,short imageH, short transW, short transH, int minX, int minY, int maxX, int maxY, float m00, float m01,boolean horizontal,float tx, float ty,float scaleX,float scaleY) {
         PMGraphics.drawImagef(textureID,scissorMode,imageW,imageH,transW,transH,minX,minY,maxX,maxY,m00,m01,horizontal,tx,ty,scaleX,scaleY);
    }

    public static final void drawImage( int textureID, int scissorMode,short imageW,short imageH, short transW, short transH, int minX, int minY, int maxX, int maxY, int m00, int m01,boolean horizontal,int tx, int ty,int scaleX,int scaleY) {
         PMGraphics.drawImage(textureID,scissorMode,imageW,imageH,transW,transH,minX,minY,maxX,maxY,m00,m01,horizontal,tx,ty,scaleX,scaleY);
    }

     public static final void beginFrame(int r, boolean adding) {

	if (activeBuffer != -1) {
            
            
            PMGraphics.flushBuffer();          
           
        }

        width = designWidth;
        height = designHeight;


        activeBuffer = -1;
 
        GlState.viewport((designWidth-width)/2,(designHeight-height)/2, width, height);

        // Projection in pixel coordinates
        GlState.setOrtho( 0, 0,width, height);

        applyClip(0, 0, width, height,true);

       PMGraphics.setTargetSize(width, height);


       

    }

     public static final void clearScreen(){
	PMGraphics.flushBuffer();
        setClip(0, 0, width, height);
	GlState.clearColor(PMGraphics.getColor()|0xff000000);
	GLES11.glClear(GLES11.GL_COLOR_BUFFER_BIT);

     }

public static final void fillCircle(int x, int y, int radius){
        PMGraphics.fillCircle(x,y,radius);
    }


     public static final void drawLine(int x1, int y1, int x2, int y2) {
	PMGraphics.drawLine(x1,y1,x2,y2);
    }


public static final void flush() {
	PMGraphics.flushBuffer();
    }

public static final void drawRect(int x, int y, int w, int h) {
	PMGraphics.drawRect(x,y,w,h);
    }

public static final int getClipX() {
		    return clipX;
            }

		  public static final void fillRect(int x, int y, int w, int h) {
                PMGraphics.fillRect(x, y, w, h);
            }

                public static final int getClipY() {
		    return clipY;
            }
                public static final int getClipWidth() {
		    return clipWidth;
            }
                  public static final int getClipHeight() {
		    return clipHeight;
            }












    public static int drawWrappedText(int x, int y, int w, final int h, final String str, final int fontIndex, final int color, final int last, final boolean centered){
            
            if (!FontMetrics.isLoaded(fontIndex)) {
                return -0x0002;
            }

            int i = 0;
            int n = str.length();
         int consecutiveLineBreaks = 0;
        boolean atStart = true;
         char tChar;
         boolean lineBreak=false;
         int max_y = y + h;
         max_y -= (FontMetrics.lineHeight[fontIndex] + FontMetrics.ascent[fontIndex]) - 1;
         int line_break=0;

        while (i < n && y < max_y) {
            tChar = str.charAt(i);

            switch (tChar) {
                case '\n': {
                    if (!atStart && consecutiveLineBreaks > 0) {
                        y += FontMetrics.lineHeight[fontIndex] + FontMetrics.ascent[fontIndex];

                        if (y > max_y) {
                            return i;
                        }
                    }

                    // consecutive linebreaks render a blank line
                    consecutiveLineBreaks++;
                    i++;
                    break;
                }
                            case '\u000f': {

                                 i++;
                    break;
                            }
                case ' ':

                    i++;
                    
                    break;
                default:
                    consecutiveLineBreaks = 0;
                    lineBreak = true;
                    break;
            }



             if(lineBreak){
                 lineBreak = false;
            atStart = false;
           
              int minLineFeed=last;

            line_break = i + FontMetrics.countFittingChars(w, fontIndex, str, i);

            if(line_break> n){
               line_break=n;
            }
            int lineFeed=-1;
            int k=i;
            while (k < line_break) {
                if (str.charAt(k) == '\n') {
                    lineFeed=k;
                    break;
                }
                if (str.charAt(k)==' ' || str.charAt(k)=='\u000f') {
                   lineFeed=k;
                }
                k++;
            }
            if(k>=n || lineFeed<=0 || str.charAt(k)==' ' || str.charAt(k)=='\u000f'){
                lineFeed=k;
            }
            if (lineFeed >= minLineFeed) {
                lineFeed=minLineFeed;
                n=0;//stops the while loop after this line
            }

                if(i>lineFeed){
                    i=lineFeed;
                }

                                int titleWidth;


            	if (centered) {
                String line = str.substring(i, lineFeed);
                    
		    titleWidth=FontMetrics.measureWidth(line, fontIndex);
                        
                            drawString((w - titleWidth) / 2 + x, y, line, fontIndex);

  
            } else {
               drawStringRange(x, y, str, fontIndex,i, lineFeed);
            }

                y += FontMetrics.lineHeight[fontIndex] + FontMetrics.ascent[fontIndex];

                                i=lineFeed;
            
        }

        }

        // Step past a trailing space or control char
        return (i < n && str.charAt(i) != ' ' && str.charAt(i) != '\u000f') ? i : i + 1;
    }



}
