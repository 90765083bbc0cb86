/*
 * Manages one on-screen UI element that pairs a list of drawable resource ids with a list of
 * screen rectangles, and draws, hit-tests and labels them on an Android Canvas. Rectangles added
 * through add_rect pass through ScrScale.translateRect before they are stored. Related rectangles
 * stay in raw source-bitmap pixels and are only scaled and offset by rect[0] at draw or hit-test
 * time. Bitmaps are decoded lazily from the View's resources on first use and cached in bmp until
 * recycle clears them. Several draw paths clamp an index past the last added entry down to that
 * last entry.
 */
package tw.com.lorratix.imosstyle.agtata;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;

import tw.com.lorratix.imosstyle.style.stIM_PROGRAM;

/**
 * Each instance takes the next value of the static id_tag counter as its id, which contains(x, y,
 * uid) reports so callers can tell which element was hit.
 */
public class AgUi {

    private static final String TAG = AgUi.class.getSimpleName();
    /**
     * Fixed capacities of the id and rectangle arrays; the add methods return false instead of
     * growing once a list holds 32 entries.
     */
    private static final int MAX_BMP = 32, MAX_RECT = 32;
    /**
     * bid_total, rid_total and related_rid_total count the filled prefix of bid, rect and
     * related_rect, and are the bounds used for clamping and for the hit-test loops.
     */
    private int id = 0, bid_total, rid_total,related_rid_total;
    /**
     * Shared by all instances and incremented in every constructor, so ids are handed out in
     * creation order starting at 0.
     */
    private static int id_tag = 0;

    private View view;
    /**
     * bmp[i] caches the decoded bitmap for resource id bid[i]; a null entry whose id is
     * non-negative is decoded on next use.
     */
    private Bitmap[] bmp;
    private int[] bid;
    /**
     * rect holds screen rectangles already scaled by ScrScale; related_rect holds sub-regions in
     * the source bitmap's own pixels, used as source rectangles when drawing and, after reverse
     * scaling, for hit-testing.
     */
    private Rect[] rect, related_rect;
    private ScrScale scale;
    
    /**
     * Twelve RGB triples with components in 0..255.
     */
    int [][] ca = {{2,131,198},{ 0,147,222},{62,179,225},{123,196,159},{129,192,41},{201,183,51},
    					{246,195,1},{240,154,68},{204,101,35},{217,36,24},{223,14,123},{107,95,157}};
    
    /**
     * The constructors without coordinates add no rectangle, so add_rect must be called before
     * drawing or hit-testing.
     */
    public AgUi(View view_in, ScrScale scale_in) {
        id=id_tag++;bmp = new Bitmap[MAX_BMP];bid = new int[MAX_BMP];rect = new Rect[MAX_RECT];related_rect = new Rect[MAX_RECT];
        init(view_in, scale_in);
    }
    public AgUi(View view_in, ScrScale scale_in, int res_id) {
        id=id_tag++;bmp = new Bitmap[MAX_BMP];bid = new int[MAX_BMP];rect = new Rect[MAX_RECT];related_rect = new Rect[MAX_RECT];
        init(view_in, scale_in);add_bmp(res_id);
    }
    public AgUi(View view_in, ScrScale scale_in, int x0, int y0, int x1, int y1) {
        id=id_tag++;bmp = new Bitmap[MAX_BMP];bid = new int[MAX_BMP];rect = new Rect[MAX_RECT];related_rect = new Rect[MAX_RECT];
        init(view_in, scale_in, x0, y0, x1, y1);
    }    
    public AgUi(View view_in, ScrScale scale_in, int res_id, int x0, int y0, int x1, int y1) {
        id=id_tag++;bmp = new Bitmap[MAX_BMP];bid = new int[MAX_BMP];rect = new Rect[MAX_RECT];related_rect = new Rect[MAX_RECT];
        init(view_in, scale_in, x0, y0, x1, y1);add_bmp(res_id);
    }    
    /**
     * pos must hold at least four values, read as x0, y0, x1, y1.
     */
    public AgUi(View view_in, ScrScale scale_in, int res_id, int[] pos) {
        id=id_tag++;bmp = new Bitmap[MAX_BMP];bid = new int[MAX_BMP];rect = new Rect[MAX_RECT];related_rect = new Rect[MAX_RECT];
        init(view_in, scale_in, pos[0], pos[1], pos[2], pos[3]);add_bmp(res_id);
    }
        
    /**
     * Resets the three counters so every list starts empty; array contents are not touched here.
     */
    private void init(View view_in, ScrScale scale_in) {
        view = view_in;scale = scale_in;bid_total = 
        rid_total = 0;related_rid_total = 0;
    }    
    /**
     * Marks every bitmap slot empty (null bitmap, id -1) before adding the first rectangle, which
     * becomes rect[0], the anchor used by draw_bmp and the related-rect methods.
     */
    private void init(View view_in, ScrScale scale_in, int x0, int y0, int x1, int y1) {
    	init(view_in, scale_in);
        for(int m=0;m<MAX_BMP;m++){bmp[m]=null;bid[m]=-1;}
        add_rect(x0, y0, x1, y1);    	
    }
    
    public int get_id(){return id;}
    /**
     * Each add_rect overload appends after scaling through ScrScale, and returns false, leaving
     * the list unchanged, when 32 rectangles are already stored.
     */
    public boolean add_rect(int[] pos) {    // translate
        boolean rc = false;
        if (rid_total < MAX_RECT) {
        	rect[rid_total] = scale.translateRect(pos); ++rid_total;rc=true;}
        return rc;
    }

    public boolean add_rect(Rect rect_in) {    // translate
       boolean rc = false;
       if (rid_total < MAX_RECT) {rect[rid_total] = scale.translateRect(rect_in); ++rid_total;rc=true;}
       return rc;
    }
    public boolean add_rect(int x0, int y0, int x1, int y1) {    // translate
       boolean rc = false;
       if (rid_total < MAX_RECT) {
    	    rect[rid_total] = scale.translateRect(x0, y0, x1, y1);
    	    ++rid_total;
    	    rc=true;
    	    }
       return rc;
    }
    
    /**
     * Only records the resource id; decoding waits until the first draw. A negative id is
     * rejected, as is any id once the list is full.
     */
    public boolean add_bmp(int res_id) {
        boolean rc = false;
        if (res_id >= 0 && bid_total < MAX_BMP) {
        	bid[bid_total] = res_id;
        	++bid_total;
            rc=true;
            }
        return rc;
    }
    
    /**
     * The rectangle is added only if the id was accepted; if the rectangle list is full, the new
     * id stays recorded and the method still returns false.
     */
    public boolean add_bmp_rect(int res_id, int x0, int y0, int x1, int y1) {    // translate
        boolean rc = false;
        if(add_bmp(res_id))if(add_rect(x0, y0, x1, y1)) rc=true;
        return rc;
    }
    
    /**
     * inScaled false keeps the resource at its native pixel size rather than density-scaling it,
     * so related_rect coordinates measured in those pixels match the decoded bitmap.
     */
    public BitmapFactory.Options getBitmapOptions(){
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inScaled = false;
    	return options;
    }
    /**
     * Stretches bitmap bid_in into rectangle rid_in, clamping each index down to the last added
     * entry; with 3 rectangles, rid_in 7 draws into rect[2]. Nothing is drawn if either list is
     * empty.
     */
    public void draw(Paint paint, Canvas canvas, int bid_in, int rid_in) {
        if (bid_total!=0 && rid_total!=0) {
        	if (rid_in >= rid_total) rid_in = rid_total-1;
        	if (bid_in >= bid_total) bid_in = bid_total-1;
            if(bmp[bid_in]==null&&(bid[bid_in]>=0))bmp[bid_in] = BitmapFactory.decodeResource(view.getResources(), 
            		bid[bid_in],getBitmapOptions());
            if(bmp[bid_in]!=null)
            canvas.drawBitmap(bmp[bid_in], null, rect[rid_in], paint);
        }
    }
    /**
     * Always uses bitmap slot 0 and checks only that a rectangle exists, not that an id was
     * recorded.
     */
    public void draw_rect(Paint paint, Canvas canvas, int rid_in) {
        if (rid_total!=0) {
        	if (rid_in >= rid_total) rid_in = rid_total-1;
            if(bmp[0]==null&&(bid[0]>=0))bmp[0] = BitmapFactory.decodeResource(view.getResources(), 
            		bid[0],getBitmapOptions());
            if(bmp[0]!=null)
            canvas.drawBitmap(bmp[0], null, rect[rid_in], paint);
        }
    }
    /**
     * Returns the clamped slot index after making sure its bitmap is decoded, or -1 when no id was
     * added; callers index bmp with this return value, not their own argument.
     */
    public int load_bmp(int bid_in){
        if (bid_total==0) {return -1;}
        else{
        	if (bid_in >= bid_total) bid_in = bid_total-1;
            if(bmp[bid_in]==null&&(bid[bid_in]>=0))bmp[bid_in] = BitmapFactory.decodeResource(view.getResources(), 
            		bid[bid_in],getBitmapOptions());
        }
        return bid_in;
    }
    /**
     * Always draws into rect[0], the first rectangle added.
     */
    public void draw_bmp(Paint paint, Canvas canvas, int bid_in) {
    	int bid_no = load_bmp(bid_in);
    	if(bid_no<0) return;
        if(bmp[bid_no]!=null)
        canvas.drawBitmap(bmp[bid_no], null, rect[0], paint);
    }
    public void draw_bmp(Paint paint, Canvas canvas) {
    	draw_bmp(paint,canvas,0);
    }
    /**
     * Draws a caller-supplied bitmap into a stored rectangle; the id list is not read, but it must
     * still be non-empty for anything to be drawn.
     */
    public void draw_bmp(Paint paint, Canvas canvas, Bitmap bmp_in, int rid_in) {
        if (bmp_in!=null && bid_total!=0 && rid_total!=0) {
        	if (rid_in >= rid_total) rid_in = rid_total-1;
            if(bmp_in!=null)
            canvas.drawBitmap(bmp_in, null, rect[rid_in], paint);
        }    	
   }
    
    public int get_total_rect(){return rid_total;}
    /**
     * get_rect and get_bmp return null when either list is empty, and otherwise index the array
     * directly without clamping.
     */
    public Rect get_rect(int rid) {return bid_total==0 ? null : rid_total==0 ? null : rect[rid];}
    public int get_total_bmp(){return bid_total;}
    public Bitmap get_bmp(int bid) {return bid_total==0 ? null : rid_total==0 ? null : bmp[bid];}
    
    
    /**
     * Only decoded bitmaps are released; the ids stay recorded, so a later draw decodes them
     * again.
     */
    public void recycle() {
        for(int m=0;m<bid_total;m++){
            // free the source bitmap
            if (bmp[m] != null) {bmp[m].recycle();bmp[m] = null;}
        }
    }
    
    /**
     * Returns the index of the first rectangle, in insertion order, that contains the point, or
     * -1; where rectangles overlap, the earlier one wins.
     */
    public int contains(int x, int y) {
    	int rc=-1;
    	for(int m=0;m<rid_total;m++){
    		if(rect[m].contains(x, y)){rc=m;break;}
    		}
    	return rc;
    }
    
    /**
     * Unlike the other overloads, this returns 1 on a hit rather than the rectangle index.
     */
    public int contains(int x, int y, int rid) {
    	int rc=-1;
   		if(rect[rid].contains(x, y)){rc=1;}
    	return rc;
    }
    /**
     * On a hit also writes this instance's id into uid[0]; a miss leaves uid unchanged.
     */
    public int contains(int x, int y, int[] uid) {
    	int rc=-1;
    	for(int m=0;m<rid_total;m++){
    		if(rect[m].contains(x, y)){rc=m;uid[0]=id;break;}
    		}
    	return rc;
    }
    
    /**
     * Text size is half the rectangle height, inset a quarter height from the left, with the
     * baseline a sixth of the height below centre; for top 100 and bottom 160 that gives size 30,
     * x at left+15 and baseline 140.
     */
    public void draw_text(Paint paint, Canvas canvas, int rid, String str,int color) {
    		Rect disp_rect = rect[rid];
    		int text_size,xx,yy;
            text_size = disp_rect.height();
    		Typeface tf = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
    		paint.setTypeface(tf);
    		paint.setStyle(Paint.Style.FILL);
    		paint.setColor(color);
    		paint.setTextAlign(Paint.Align.LEFT);
    		paint.setTextSize(text_size/2);
    		xx = disp_rect.left + text_size/4 ;	
    		yy = (disp_rect.top+disp_rect.bottom)/2 + text_size/6;
    		canvas.drawText(str,xx,yy,paint);
    }
    /**
     * Draws the hour large with minutes:seconds smaller beneath, both white and centred. For a
     * 100-pixel-high rect, the hour gets size 40 with its baseline 5 above centre, and the second
     * line size 28 with its baseline 25 below centre.
     */
    public void draw_text_hms(Paint paint, Canvas canvas, int rid, byte hr, byte min, byte sec) {
    	Rect uirect = rect[rid];
		int text_size,xx,yy;
        text_size = uirect.height();
		Typeface tf = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
		paint.setTypeface(tf);
		paint.setStyle(Paint.Style.FILL);
		String str;
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		/* For display seconds */
		str = String.format("%02d", hr);
		paint.setTextSize((int)(text_size/2.5));
		xx = (uirect.left+uirect.right)/2;	
		yy = (uirect.top+uirect.bottom)/2 - text_size/20;
		canvas.drawText(str,xx,yy,paint);
		str = String.format("%02d:%02d",min, sec);
		paint.setTextSize((int)(text_size/3.5));
		xx = (uirect.left+uirect.right)/2;	
		yy = (uirect.top+uirect.bottom)/2 + text_size/4;
		canvas.drawText(str,xx,yy,paint);
    }  
	
	/**
	 * Formats num with at least two digits, so 7 shows as 07, at two thirds of the rect height,
	 * centred.
	 */
	public void draw_text_num(Paint paint, Canvas canvas, int rid, int num,int color) {
		Rect uirect = rect[rid];
		int text_size,xx,yy;
        text_size = uirect.height();
		Typeface tf = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
		paint.setTypeface(tf);
		paint.setStyle(Paint.Style.FILL);
		String str;
		paint.setColor(color);
		paint.setTextAlign(Paint.Align.CENTER);
		str = String.format("%02d", num);
		paint.setTextSize((int)(text_size/1.5));
		xx = (uirect.left+uirect.right)/2;	
		yy = (uirect.top+uirect.bottom)/2 + text_size/5;
		canvas.drawText(str,xx,yy,paint);
	}

	/**
	 * The name is drawn small near the top, nudged one eighth of the width right for positive
	 * shift, left for negative and not at all for zero; cloud_seq is drawn larger below centre
	 * only when it is non-negative.
	 */
	public void draw_dev_num(Paint paint, Canvas canvas, int rid, String name, int shift, int dev_color, int cloud_seq, int cloud_color) {
		Rect uirect = rect[rid];
		int text_size,xx,yy;
        text_size = uirect.height();
		Typeface tf = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
		paint.setTypeface(tf);
		paint.setStyle(Paint.Style.FILL);
		String str;
		paint.setTextAlign(Paint.Align.CENTER);
		
		int offset = shift==0 ? 0:(shift>0 ? uirect.width()/8 : -uirect.width()/8);
		paint.setColor(dev_color);
		str = String.format("%s", name);
		paint.setTextSize(text_size/6);
		xx = (uirect.left+uirect.right)/2 + offset;
		yy = (uirect.top+uirect.bottom)/2 - (int)(text_size/3.5);
		canvas.drawText(str,xx,yy,paint);
		
		if(cloud_seq>=0){
			paint.setColor(cloud_color);
			str = String.format("%d", cloud_seq);
			paint.setTextSize(text_size/3);
			xx = (uirect.left+uirect.right)/2;
			yy = (uirect.top+uirect.bottom)/2 + text_size/10;
			canvas.drawText(str,xx,yy,paint);
		}
	}
    
	/**
	 * Draws the time as hh:mm:ss above centre, then a panel from bitmap slot 12 whose top edge
	 * sits at the centre of rect[rid], then three percentages across that panel, the first in
	 * black and the others in white.
	 */
	public void draw_text_hms_chv_big(Paint paint, Canvas canvas, int bid_in, int rid, byte hr, byte min, byte sec,int va, int vb, int vc) {
    	Rect uirect = rect[rid];
		int text_size,xx,yy;
        text_size = uirect.height();
		Typeface tf = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
		paint.setTypeface(tf);
		paint.setStyle(Paint.Style.FILL);
		String str;
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER); 
		str = String.format("%02d:%02d:%02d", hr,min, sec);
		paint.setTextSize(text_size/6);
		xx = (uirect.left+uirect.right)/2;	
		yy = (uirect.top+uirect.bottom)/2 - text_size/10;
		canvas.drawText(str,xx,yy,paint);
		
		int mx = (uirect.left+uirect.right)/2;
		int my = (uirect.top+uirect.bottom)/2;
		// rect[24] only supplies the panel's width and height, so at least 25 rectangles and 13
		// bitmap ids must have been added.
		int lx = rect[24].width();
		int ly = rect[24].height();
		Rect uirect_rgb = new Rect(mx-lx/2,my,mx+lx/2,my+ly);
		int bid_no = 12;
        if(bmp[bid_no]==null){
        	bmp[bid_no] = BitmapFactory.decodeResource(view.getResources(), 
        	bid[bid_no],getBitmapOptions());
        }
        canvas.drawBitmap(bmp[bid_no], null, uirect_rgb, paint);
		
		// Only the low byte of each value is used, scaled to 0..100 with truncation: 128 shows as
		// 50 and 255 as 100. The three numbers sit at the panel centre and a third of the panel
		// width to either side.
		int vvv = (int)((va & 0xFF)*100./255.);if(vvv>255) vvv = 255;
		str = String.format("%d", vvv);
		paint.setColor(Color.BLACK);
		paint.setTextSize(text_size/10);
		xx = (uirect_rgb.left+uirect_rgb.right)/2 -lx/3;	
		yy = (uirect_rgb.top+uirect_rgb.bottom)/2 + ly/10;
		canvas.drawText(str,xx,yy,paint);
		
		vvv = (int)((vb & 0xFF)*100./255.);if(vvv>255) vvv = 255;
		str = String.format("%d", vvv);
		paint.setColor(Color.WHITE);
		paint.setTextSize(text_size/10);
		xx = (uirect_rgb.left+uirect_rgb.right)/2;	
		yy = (uirect_rgb.top+uirect_rgb.bottom)/2 + ly/10;
		canvas.drawText(str,xx,yy,paint);
		
		vvv = (int)((vc & 0xFF)*100./255.);if(vvv>255) vvv = 255;
		str = String.format("%d", vvv);
		paint.setColor(Color.WHITE);
		paint.setTextSize(text_size/10);
		xx = (uirect_rgb.left+uirect_rgb.right)/2 + lx/3;	
		yy = (uirect_rgb.top+uirect_rgb.bottom)/2 + ly/10;
		canvas.drawText(str,xx,yy,paint);
    }  

	/**
	 * Stored as given, without ScrScale translation, because related rectangles are in
	 * source-bitmap pixels.
	 */
	public boolean add_related_rect(int x0, int y0, int x1, int y1) {
        boolean rc = false;
        if (related_rid_total < MAX_RECT) {related_rect[related_rid_total] = new Rect(x0, y0, x1, y1); ++related_rid_total;rc=true;}
        return rc;
	}

	/**
	 * Appends a copy of related_rect[related_rid] flipped top to bottom within the height of
	 * bitmap bid_in; with height 200, a region spanning y 10..50 becomes 150..190, so top stays
	 * above bottom. Returns false when there is no related rect or no bitmap id.
	 */
	public boolean add_related_rect_mirror_v(int bid_in, int related_rid) {
        boolean rc = false;
        if (related_rid_total!=0) {
        	if (related_rid >= related_rid_total) related_rid = related_rid_total-1;
        	int bid_no = load_bmp(bid_in);
        	if(bid_no<0) return rc;
            int h = bmp[bid_no].getHeight();

            int x0 = related_rect[related_rid].left;
            int y1 = h - related_rect[related_rid].top;
            int x1 = related_rect[related_rid].right;
            int y0 = h - related_rect[related_rid].bottom;
            add_related_rect(x0,y0,x1,y1);        
            rc = true;
        }
		return rc;
	}

	/**
	 * Same as the vertical mirror but reflects across the bitmap width, so x 20..60 in a 300-wide
	 * bitmap becomes 240..280.
	 */
	public boolean add_related_rect_mirror_h(int bid_in, int related_rid) {
        boolean rc = false;
        if (related_rid_total!=0) {
        	if (related_rid >= related_rid_total) related_rid = related_rid_total-1;
        	int bid_no = load_bmp(bid_in);
        	if(bid_no<0) return rc;
            int w = bmp[bid_no].getWidth();
            int x1 = w - related_rect[related_rid].left;
            int y0 = related_rect[related_rid].top;
            int x0 = w - related_rect[related_rid].right;
            int y1 = related_rect[related_rid].bottom;
            add_related_rect(x0,y0,x1,y1);        
            rc = true;
        }
		return rc;
	}

	/**
	 * Copies one region of the bitmap to the matching place over rect[0]. The source is the raw
	 * related rect; the destination is that rect scaled by ScrScale and shifted by rect[0]'s
	 * top-left corner. Returns true once the indices resolve, even if the bitmap could not be
	 * decoded.
	 */
	public boolean draw_bmp_related_rect(Paint paint, Canvas canvas, int bid_in, int related_rid) {    // translate
        boolean rc = false;
        if (related_rid_total!=0) {
        	if (related_rid >= related_rid_total) related_rid = related_rid_total-1;
        	int bid_no = load_bmp(bid_in);
        	if(bid_no<0) return rc;

            if(bmp[bid_no]!=null)
            	{
                Rect toAnchorRect = scale.translateRect(related_rect[related_rid]);
                Rect disp_rect = new Rect();
                
                disp_rect.left = rect[0].left + toAnchorRect.left;
                disp_rect.top = rect[0].top + toAnchorRect.top;
                disp_rect.right = rect[0].left + toAnchorRect.right;
                disp_rect.bottom = rect[0].top + toAnchorRect.bottom;
                
                canvas.drawBitmap(bmp[bid_no], related_rect[related_rid], disp_rect, paint);
            }
            rc = true;
        }
		return rc;
	}

	/**
	 * Builds an offscreen copy of bitmap 0, repaints each of the 12 related regions from bitmap 0,
	 * 1 or 2 as chosen by grad0_step1_red2[m], then draws the result into rect[rid]. Reads
	 * related_rect[0] through [11] and bitmap slots 0 to 2.
	 */
	public boolean draw_bmp_spc(Paint paint, Canvas canvas, int rid, stIM_PROGRAM prog, byte[] grad0_step1_red2) {
        boolean rc = false;
        if (related_rid_total==0) {return rc;}
       	if (rid >= rid_total) rid = rid_total-1;
       	if(load_bmp(0)<0) return rc;
       	if(load_bmp(1)<0) return rc;
       	
        Paint p = new Paint();
       	// The copy takes bitmap 0's size and config, so related rectangles measured in bitmap 0's
       	// pixels address the same regions in it.
       	Bitmap bmpT = Bitmap.createBitmap(bmp[0].getWidth(), bmp[0].getHeight(), bmp[0].getConfig());
       	Canvas canT = new Canvas(bmpT);
       	
		Rect ra = new Rect(0,0,bmp[0].getWidth(),bmp[0].getHeight());
		canT.drawBitmap(bmp[0],ra,ra,p);
        
        load_bmp(1);
        load_bmp(2);
        // overlay each of the 12 segments with the bitmap selected for it
        for(int m=0;m<12;m++){
        	int k = ((m+0)%12);
            int bid = grad0_step1_red2[m];
            // Selector values above 2 fall back to bitmap 0, which leaves that region showing the
            // base image.
            if(bid >2)bid = 0;
            canT.drawBitmap(bmp[bid],related_rect[k],related_rect[k],p);
        }
        Bitmap bmpDst = Bitmap.createBitmap(bmpT, 0, 0, bmpT.getWidth(), bmpT.getHeight());
        canvas.drawBitmap(bmpDst,null,rect[rid],paint);
        rc = true;
		return rc;
	}
	
	/**
	 * Maps the screen point into source-bitmap pixels by removing rect[0]'s offset and reversing
	 * ScrScale, then tests related rectangles starting at index 1 and wrapping to 0. The returned
	 * m is therefore one less than the region index: a point in related_rect[3] returns 2, one in
	 * related_rect[0] returns 11, and a miss returns -1.
	 */
	public int contains_spc(int x, int y) {
    	int rc=-1;
    	int[] pos = new int[2];
    	scale.anti_translatePoint(x - rect[0].left, y - rect[0].top, pos);
    	for(int m=0;m<related_rid_total;m++){
    		int k = (m+1)%12;
    		if(related_rect[k].contains(pos[0], pos[1])){rc=m;break;}
    		}
    	return rc;
    }
	/**
	 * Same mapping as contains_spc above, and also writes this instance's id into uid[0] on a hit.
	 */
	public int contains_spc(int x, int y, int[] uid) {
    	int rc=-1;
    	int[] pos = new int[2];
    	scale.anti_translatePoint(x - rect[0].left, y - rect[0].top, pos);
    	for(int m=0;m<related_rid_total;m++){
    		int k = (m+1)%12;
    		if(related_rect[k].contains(pos[0], pos[1])){rc=m;uid[0]=id;break;}
    		}
    	return rc;
    }
}
