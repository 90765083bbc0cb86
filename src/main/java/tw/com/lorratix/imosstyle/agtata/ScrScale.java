/*
 * Maps layout coordinates given on a fixed 540 by 934 reference page onto the real screen, and
 * applies the results to AbsoluteLayout children. getDisplayArea reads the display size and status
 * bar height from the hosting Activity. It stores a per-axis scale (ratioX, ratioY) and pixel
 * offset (offX, offY). Every translate method then computes page * ratio + offset, and
 * anti_translatePoint reverses that. getDisplayArea must run before any translation: until then
 * both ratios are 0 and every point maps to the origin. The reLayout overloads take pixel values
 * that are already translated and write them into a widget's layout params.
 */
package tw.com.lorratix.imosstyle.agtata;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.widget.AbsoluteLayout;
import android.widget.AbsoluteLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

public class ScrScale {
	private static final String TAG=ScrScale.class.getSimpleName();
    // reference page size (width, height) that layout positions are given in
    private int[] PosPage = {540, 934};
    
    /**
     * Pixel heights read from the platform dimension resources. A lookup that finds no resource
     * leaves the value unchanged (0 on the first call). Only status_bar_height is taken off the
     * usable height.
     */
    public int status_bar_height;
    public int navigation_bar_height;
    public Rect rectDisplay;
    /**
     * Filled by getDisplayArea. On each axis a page coordinate p lands at p * ratio + off pixels.
     */
    public double ratioX;
    public double ratioY;
    public double offX;    
    public double offY;
    
    private Activity mActivity;
    
    public ScrScale(Activity activity) {
    	mActivity = activity;
    }
    /**
     * Recomputes all mapping fields from the current display, so call it again after the display
     * size changes.
     */
    public void getDisplayArea() {
    	 DisplayMetrics metric = new DisplayMetrics();
    	 mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
    	 
         int width = metric.widthPixels; 
         int height = metric.heightPixels;
         int resourceId;  
         
         //---get status bar height---        
         resourceId = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");  
         // getIdentifier returns 0 when the platform has no such dimen.
         if (resourceId > 0) {  
        	 status_bar_height = mActivity.getResources().getDimensionPixelSize(resourceId);
         }  
         
         //---get navigation bar height---        
         boolean hasMenuKey = ViewConfiguration.get(mActivity).hasPermanentMenuKey();            
         KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
         {
             navigation_bar_height = 0;
             // A device that reports a permanent menu key keeps navigation_bar_height at 0.
             if ( !hasMenuKey) {
            	 resourceId = mActivity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            	 if (resourceId > 0) 
            		 navigation_bar_height = mActivity.getResources().getDimensionPixelSize(resourceId);
             }
         } 
         
         //============================================================================
         rectDisplay = new Rect(0, 0, width, height);
         // The page aspect ratio is 540 / 934, about 0.578.
         double ratioP = (double)PosPage[0] / PosPage[1];		// for width/height
         
         // Lx by Ly is the usable area: the full width, and the height minus the status bar.
         int Lx=width;
         int Ly=height - status_bar_height;

         // Hx by Hy is the page scaled to fill the full usable width. Vx by Vy is the page scaled
         // to fill the full usable height. Both keep the page aspect.
         int Hx=Lx;
         int Hy=(int)(Hx/ratioP);

         int Vy=Ly;
         int Vx=(int)(Vy*ratioP);

         double ratioXY = (double)Lx/Ly;
         int show_type;
         
         // Screens narrower than 0.63 stretch each axis on its own, through the default case. For
         // example, 1080x1920 with a 63 px status bar gives Ly 1857 and ratioXY 0.58, so show_type
         // is 0. Wider screens keep the aspect and center the page.
         if (ratioXY<0.63) show_type=0;       // fit to horizontal line
         else show_type=1;    // fit to center
            
         Log.d(TAG, "(w,h)=("+width+","+height+"), status="+status_bar_height+", navi="+navigation_bar_height);
         Log.d(TAG, "s="+ratioXY+", t="+show_type);
         switch(show_type) {
            case 1:
               // Fit by height when the height-scaled page fits. For example, 1200x1920 with a 50
               // px status bar gives Ly 1870 and Vx (int)(1870 * 0.578) = 1081. That gives ratioX
               // and ratioY of about 2.002, offX (1200 - 1081) / 2 = 59 in integer division, and
               // offY 0.
               if (Vx<=Lx && Vy<=Ly) {
                 ratioX = (double)Vx/PosPage[0];
                 offX = (Lx-Vx)/2;
                 ratioY = (double)Vy/PosPage[1];
                 offY = (Ly-Vy)/2;
               }
               else {
                 // Fit by width instead: the page spans the full width and is centered vertically.
                 ratioX = (double)Hx/PosPage[0];
                 offX = (Lx-Hx)/2;
                 ratioY = (double)Hy/PosPage[1];
                 offY = (Ly-Hy)/2;
               } 
               break;
               
            case 2:
               // Fit by width and pinned to the top-left corner, with no centering offsets.
               ratioX = (double)Hx/PosPage[0];
               offX = 0;
               ratioY = (double)Hy/PosPage[1];
               offY = 0;
               break;
               
            default:
               // The axes scale independently and the page may distort. In the 1080x1920 example,
               // ratioX is 2.0 and ratioY is 1857 / 934, about 1.988.
               ratioX = (double)width/PosPage[0];
               offX = 0;
               ratioY = (double)Ly/PosPage[1];
               offY = 0;
               break;
         }          
      }
      
      // ======== x,y => PosPage ==========
      public void anti_translatePoint(int x, int y, int[] pos_dst) {
         // Inverse of translatePoint: screen pixels back to page units, truncated toward zero by
         // the int cast. Before getDisplayArea the ratios are 0, so this divides by zero in
         // floating point.
         pos_dst[0] = (int)((x - offX)/ratioX);
         pos_dst[1] = (int)((y - offY)/ratioY);
      }

      /**
       * Writes into the caller's pos_dst, which needs at least two elements. The int cast
       * truncates rather than rounds.
       */
      public void translatePoint(int[] pos_src, int[] pos_dst) {
         pos_dst[0] = (int)(pos_src[0] * ratioX + offX);
         pos_dst[1] = (int)(pos_src[1] * ratioY + offY);
      }

      public Point translatePoint(Point src) {
         Point dst = new Point((int)(src.x * ratioX + offX), (int)(src.y * ratioY + offY));
         return dst;
      }      
      public Point translatePoint(int[] pos_src) {
         Point dst = new Point((int)(pos_src[0] * ratioX + offX), (int)(pos_src[1] * ratioY + offY));
         return dst;
      }      
      /**
       * Turns a page top-left corner plus a page width and height into a screen Rect. The far
       * edges are mapped from (x + width) and (y + height), not by scaling the size alone. With
       * ratios 2.0, offX 59 and offY 0, pos {10, 20} with size 100x50 gives Rect(79, 40, 279,
       * 140).
       */
      public Rect translatePoint(int[] pos_src, int width, int height) {
         Rect rect_dst = new Rect(
        		 (int)(pos_src[0] * ratioX + offX), (int)(pos_src[1] * ratioY + offY),
        		 (int)((pos_src[0]+width) * ratioX + offX), (int)((pos_src[1]+height) * ratioY + offY));
         return rect_dst;
      }
      
      
      /**
       * pos_src holds left, top, right, bottom in page units, so it needs four elements.
       */
      public Rect translateRect(int[] pos_src) {
         Rect rect_dst = new Rect(
        		 (int)(pos_src[0] * ratioX + offX), (int)(pos_src[1] * ratioY + offY),
        		 (int)(pos_src[2] * ratioX + offX), (int)(pos_src[3] * ratioY + offY) );
         return rect_dst;
      }      
      /**
       * Each row is read as left, top, right, bottom. An empty input gives an empty array.
       */
      public Rect[] translateRect(int[][] pos_src) {
    	  Rect[] rect = new Rect[pos_src.length];
    	  for(int m=0; m<pos_src.length; m++) {
    		  rect[m] = translateRect(pos_src[m][0], pos_src[m][1], pos_src[m][2], pos_src[m][3]);
    	  }
    	  return rect;
      }
      public Rect translateRect(int left, int top, int right, int bottom) {
         Rect rect_dst = new Rect( (int)(left * ratioX + offX), (int)(top * ratioY + offY), (int)(right * ratioX + offX), (int)(bottom * ratioY + offY) );
         return rect_dst;
      }      
      public Rect translateRect(Rect rect) {
         Rect rect_dst = new Rect( (int)(rect.left * ratioX + offX), (int)(rect.top * ratioY + offY), 
    			            (int)(rect.right * ratioX + offX), (int)(rect.bottom * ratioY + offY) );
         return rect_dst;
      }

      /**
       * The widget's current params must be AbsoluteLayout.LayoutParams, or the cast throws
       * ClassCastException. x and y are used as given, with no translation here. setLayoutParams
       * is what makes the change take effect.
       */
      public void reLayout(ImageButton btn, int x, int y) {
         LayoutParams params = (LayoutParams) btn.getLayoutParams();
         params.x = x;
         params.y = y;
         btn.setLayoutParams(params);
      }

      public void reLayout(ImageButton btn, int[] pos) {
         LayoutParams params = (LayoutParams) btn.getLayoutParams();
         params.x = pos[0];
         params.y = pos[1];
         btn.setLayoutParams(params);
      }

      /**
       * The Rect overloads also take the size from the Rect, so pass a Rect already translated to
       * screen pixels.
       */
      public void reLayout(ImageButton btn, Rect rect) {
         LayoutParams params = (LayoutParams) btn.getLayoutParams();
         params.x = rect.left;
         params.y = rect.top;
         params.width = rect.width();
         params.height = rect.height();
         btn.setLayoutParams(params);
      }

      public void reLayout(TextView txt_view, int x, int y) {
         LayoutParams params = (LayoutParams) txt_view.getLayoutParams();
         params.x = x;
         params.y = y;
         txt_view.setLayoutParams(params);
      }
      public void reLayout(TextView txt_view, Rect rect) {
          LayoutParams params = (LayoutParams) txt_view.getLayoutParams();
          params.x = rect.left;
          params.y = rect.top;
          params.width = rect.width();
          params.height = rect.height();
          txt_view.setLayoutParams(params);
       }
      public void reLayout(SeekBar seek_bar, Rect rect, int padding_distance) {
	      LayoutParams params = (LayoutParams) seek_bar.getLayoutParams();
	      params.x = rect.left;
	      params.y = rect.top;
	      params.width = rect.width();
	      params.height = rect.height();
	      // Sets equal left and right padding and zero top and bottom padding, then applies the
	      // new bounds.
	      seek_bar.setPadding(padding_distance, 0, padding_distance, 0);
	      seek_bar.setLayoutParams(params);
	   }

      public void reLayout(Spinner spinner, Rect rect) {
         LayoutParams params = (LayoutParams) spinner.getLayoutParams();
         params.x = rect.left;
         params.y = rect.top;
         params.width = rect.width();
         params.height = rect.height();
         spinner.setLayoutParams(params);
      }

      public void reLayout(AbsoluteLayout layout, Rect rect) {
         LayoutParams params = (LayoutParams) layout.getLayoutParams();
         params.x = rect.left;
         params.y = rect.top;
         params.width = rect.width();
         params.height = rect.height();
         layout.setLayoutParams(params);
      }
}
