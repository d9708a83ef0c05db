/*
 * Draws a points card: a background image, a total-points badge, and a progress bar cut into
 * 200-point pages, with green segments for check-in points, black gaps between them, and reward
 * images above matching labels. setCheckinsArray sums the check-ins, selects the last page and
 * starts asynchronous reward image loads. Completed loads call populatePointView, which turns the
 * current page into segment widths, drawables and labels that onDraw lays out. Horizontal swipes
 * in onTouch move pageIndex and rebuild the page. The two animation setters start bar growth or
 * shrinkage, which onDraw advances through repeated invalidate calls before notifying the
 * listener.
 */
package com.galberia.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.CheckinDetails;
import com.galberia.models.RedeemableItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class PointBaseCardView extends View implements View.OnTouchListener {
	
	protected Context context = null;
	protected Bitmap backgroundBitmap = null;
	
	// Measurement
	
	protected int barHeight = 30;
	protected int iconSize = 0;
	protected int segmentGap = 5;
	/**
	 * Pixels per point on the current page, set by populatePointView so that 200 points plus one
	 * segmentGap per segment fill barWidth.
	 */
	protected float pointScale = 1;
	protected int padding = 0;
	protected int cornerRadius = 0;
	
	// Animation trackers
	protected boolean isPunching = false;
	protected boolean isRedeeming = false;
	
	// Swipe trackers
	protected float touchDownX;
	protected float touchDownY;
	protected float touchUpX;
	protected float touchUpY;
	
	protected int labelLeft = 0;
	protected int labelRight = 0;
	protected int labelBottom = 0;
	protected int labelTop = 0;
	
	// Segment drawables
	protected ShapeDrawable[] segmentDrawables;
	protected ArrayList<CheckinDetails> checkins ;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected ShapeDrawable punchSegment;
	protected int punchStartX;
	protected int punchX;
	protected int punchEndX;
	protected int punchStep;
	protected int animFrame = 0;
	/**
	 * Frame count of the punch stamp's flight, equal to the step count chosen when the animation
	 * starts.
	 */
	protected int stampCount;
	protected float stampStepX;
	protected float stampStepY;
	protected Bitmap punchStampBitmap;
	protected Bitmap redeemStarBitmap;
	protected float starGrowth = 0.2f;
	/**
	 * Completed reward image loads since the last setCheckinsArray; checkforImageCounter compares
	 * it with the redeemables count.
	 */
	protected int imageLoadCounter = 0;
	int totalPoints = 0;
	/**
	 * Scaled size of the most recently loaded reward image; onDraw uses it for every cached image.
	 */
	int imageWidth;
	int imageHeight;
	ArrayList<RedeemableItem> redeemables;
	RedeemableItem currentItem;
	float scaleFactor; 
	protected int screenWidth;
	/**
	 * Reward bitmaps keyed by each redeemable's max points and held weakly, so they may be
	 * reclaimed; onDraw looks them up by label value.
	 */
	HashMap<Integer, WeakReference<Bitmap>> cachedImages ;
	protected ShapeDrawable redeemSegment;
	protected int redeemX;
	protected int redeemTargetX;
	protected int redeemSegmentEndX;
	protected int redeemStep;
	/**
	 * Sum of the segment widths on the current page, at most 200; exactly 200 marks a full page
	 * whose last segment reaches the bar's end.
	 */
	int segmentPointsTotal;
	protected OnCardAnimationListener animationListener;
	/**
	 * Current 200-point page, from 0 to totalPoints/200; page n covers points n*200 to (n+1)*200.
	 */
	int pageIndex;
	ArrayList<Integer> segmentWidths;
	ArrayList<Integer> labelValues;
	Drawable pointDrawable;
	protected int contentWidth;
	protected int contentHeight;
	protected int barTop;
	protected int barLeft;
	protected int barWidth;
	protected int stampSize;
	protected ShapeDrawable backgroundShape;
	
	/**
	 * Minimum horizontal travel in pixels for onFling to change page.
	 */
	public static final float SWIPE_MIN_DISTANCE = 100;
	public static final float SWIPE_MAX_OFF_PATH = 0;
	public static final float SWIPE_THRESHOLD_VELOCITY = 100;
	
	/**
	 * Gesture callbacks that page the card on horizontal flings and ask the parent not to
	 * intercept on down and on mostly horizontal scrolls, so an enclosing scroller does not take
	 * the swipe.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e){
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			try {
				// ignore swipes that are more vertical than horizontal
				if (Math.abs(e1.getY() - e2.getY()) > Math.abs(e1.getX() - e2.getX()))
					return false;
				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) {
					
					// The last page is totalPoints/200; with 450 points, pages 0, 1 and 2 exist,
					// so a leftward fling on page 2 is ignored.
					int maxPage = totalPoints/200;
					
					if (pageIndex == maxPage) {
						return false;
					} else {
						pageIndex++;
						populatePointView(pageIndex);
						return true;
					}
				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) {
					if (pageIndex == 0) {
						return false;
					} else {
						pageIndex--;
						populatePointView(pageIndex);
						return true;
					}
				}
			} catch (Exception e) {
				// Exceptions while paging are swallowed, printed only in non-release builds, and
				// the fling then counts as unhandled.
				if(!GalberiaApplication.getAppliation().isRelease()){
					e.printStackTrace();
				}
			}
			return false;
		}
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Signed scroll distances are compared, not their magnitudes; when X exceeds Y the
			// parent is told to leave the gesture to this view.
			if(distanceX>distanceY){
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}
			return false;
		}
	}

	/**
	 * Rebuilds the page once the count reaches redeemables.size()-1. With three items it rebuilds
	 * after the second load and again after the third; with one item it rebuilds after the first.
	 */
	public void checkforImageCounter(){
		if (++imageLoadCounter >= redeemables.size()-1) {
			populatePointView(pageIndex);
		}
		
	}
	
	/**
	 * Averages screen height over 480 and width over 800; a 720x1280 portrait screen gives (2.667
	 * + 0.9) / 2 ≈ 1.78, which later scales reward images.
	 */
	public void findFactor(){
		int width = context.getResources().getDisplayMetrics().widthPixels;
		int height = context.getResources().getDisplayMetrics().heightPixels;
		scaleFactor=((float) (height/480.0)+(float)width/800)/2;
	}
	
	/**
	 * Derives every layout measurement once, from the screen width and the background bitmap's
	 * aspect ratio; onDraw and populatePointView rely on these values, and nothing else in this
	 * class recomputes them.
	 */
	public PointBaseCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		// get screen width
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		
		// event handler
		this.setOnTouchListener(this);
		GestureDetector gestureDetector = new GestureDetector(this.context, new MyGestureDetector());
		
		// get bitmaps
		backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_bg_image);
		segmentWidths = new ArrayList<Integer>();
		labelValues = new ArrayList<Integer>();
		pointDrawable = context.getResources().getDrawable(R.drawable.point_rectangle); 
		// calc scale
		int pbmWidth = backgroundBitmap.getWidth();
		int pbmHeight = backgroundBitmap.getHeight();
		
		// With a 720 px screen and a 600x400 background: padding 36, contentWidth 648,
		// contentHeight 432, barHeight 54, cornerRadius 18, barTop 302, barLeft 32, barWidth 583.
		padding = screenWidth/20;
		contentWidth = (screenWidth-(padding*2));
		contentHeight = contentWidth*pbmHeight/pbmWidth;
		barHeight = contentHeight/8;
		cornerRadius = barHeight/3;
		barTop = contentHeight*7/10;
		barLeft = contentWidth/20;
		barWidth = contentWidth*9/10;
		// Treats barHeight as dp and converts it to pixels, so iconSize is barHeight times the
		// display density.
		iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)barHeight, context.getResources().getDisplayMetrics());
		stampSize = iconSize*4/5;
		
		// make bar drawable
		backgroundShape = new ShapeDrawable();
		float[] outerR = new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius };
		backgroundShape.setShape(new RoundRectShape(outerR, null, null));
		backgroundShape.getPaint().setColor(Color.WHITE);
		cachedImages = new HashMap<Integer, WeakReference<Bitmap>>();
		findFactor();
	}

	/**
	 * Redraws the whole card on each pass; while an animation runs, each pass advances its state
	 * one step and calls invalidate to request the next frame.
	 */
	@Override
	public void onDraw(Canvas c) {
		
		// Draw background
		labelLeft = contentWidth-padding*3;
		labelRight = contentWidth+13;
		// The text size is 15dp rounded to pixels, and the baseline sits at 21% of the card
		// height; the box spans 1.5 text sizes above that baseline and 0.75 below it.
		labelTop = (int) (contentHeight*0.21f)-(int) (15 * this.getResources().getDisplayMetrics().density + 0.5f)*3/2;
		labelBottom = labelTop + (int) (15 * this.getResources().getDisplayMetrics().density + 0.5f)*9/4;
		final Paint backgroundPaint = new Paint();
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setFilterBitmap(true);
		c.drawBitmap(backgroundBitmap, null, new Rect(padding,0,padding+contentWidth,contentHeight), backgroundPaint);
			
		// draw bar background
		int bTop = barTop;
		int bLeft = barLeft+padding;
		backgroundShape.setBounds(new Rect(bLeft,bTop,bLeft+barWidth,bTop+barHeight));
		backgroundShape.draw(c);
		
		final Paint valuePaint = new Paint();
		valuePaint.setAntiAlias(true);
		valuePaint.setTextSize((int) (15 * this.getResources().getDisplayMetrics().density + 0.5f));
		valuePaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
		valuePaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setColor(this.getResources().getColor(R.color.purple_text)); // sets the color of the total points text.
		
		// set bounds and draw point icon
		pointDrawable.setBounds(labelLeft, labelTop, labelRight, labelBottom);
		pointDrawable.draw(c);
		
		// calc placement of total points text in the point box.
		// set the margins so the text is in the center of the point box
		int minX = labelLeft;
		int maxX = labelRight;
		
        // With Align.CENTER the x coordinate is the text's centre, so these offsets reduce to the
        // midpoint of labelLeft and labelRight.
        float wantedWidth = valuePaint.measureText(Integer.toString(totalPoints));
        
        // center the text in the label box
        int x = minX + ((maxX - minX - (int)wantedWidth) / 2) + ((int)wantedWidth/2);
        
        c.drawText(Integer.toString(totalPoints), x,  contentHeight*0.21f, valuePaint);
		
        // draw point labels and reward images
		float segmentStart = barLeft+padding;
		// Four steps between five labels put a page's first and last labels at the bar's two ends,
		// 50 points per step.
		float labelSpacing = barWidth / 4;
		int iconBottom = barTop - (barHeight*5/2);
		valuePaint.setTextSize((int) (15 * this.getResources().getDisplayMetrics().density + 0.5f));
		valuePaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
		valuePaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setColor(Color.WHITE); // sets the color of the numbers above the progress bar.
		int bottom = barTop - 10;
		
		int currentPageOffset = pageIndex*200;
		
		for (int i = 0; i < labelValues.size(); i++) {
			int left = (int) (segmentStart + (i*labelSpacing));
			
			c.drawText(Integer.toString(labelValues.get(i)), left, bottom, valuePaint);
			
			// Keys are redeemable max points, so an image shows only above the label whose value
			// equals an item's max points, such as 150 on page 0 or 350 on page 1.
			if(cachedImages.containsKey((i*50)+currentPageOffset)) {
				WeakReference<Bitmap> soft = cachedImages.get((i*50)+currentPageOffset);
				Bitmap image = null;
				// Any failure while fetching or drawing a cached image is caught, so the rest of
				// the frame still draws.
				try {
					image = soft.get();
					c.drawBitmap(image, null, new Rect(left-iconSize/2,iconBottom, left-iconSize/2 + imageWidth, iconBottom+imageHeight), backgroundPaint);
				} catch (Exception e) {
					if(!GalberiaApplication.getAppliation().isRelease()){
						e.printStackTrace();
					}
				}
			}
		}
		
		// draw the progress bar segments; a rounded last segment stretches to the end of the bar
		if ((segmentDrawables != null) && (segmentDrawables.length >= 0)) {
			for (int i = 0; i < segmentDrawables.length; i++) {
				// On a full page the last green segment is stretched to the bar's right edge and
				// the loop stops, so the trailing gap drawable is not drawn or repositioned.
				if ((i == (segmentDrawables.length-2)) && (segmentPointsTotal>=200)) {
					segmentDrawables[i].setBounds(new Rect(
							(int) segmentStart, 
							barTop, 
							(int) (padding+barLeft+barWidth), 
							barTop+barHeight));
					segmentDrawables[i].draw(c);
					break;
					
				} else {
					int segWidth = segmentGap;
					
					// Even indexes are green segments, sized as their points times pointScale; odd
					// indexes are segmentGap-wide gaps. At 2.865 px per point, a 70-point segment
					// is 200 px wide.
					if ((i%2) == 0) {
						segWidth = (int) (segmentWidths.get(i/2) * pointScale);
					}
					
					segmentDrawables[i].setBounds(new Rect(
						(int) segmentStart, 
						barTop, 
						(int) (segmentStart+segWidth), 
						barTop+barHeight));
					segmentDrawables[i].draw(c);
					segmentStart = segmentStart + segWidth;
					
				}
				
			}
		
			// draw punching progress
			if (isPunching) {
				// The punch animation is drawn only once segmentDrawables exist; each frame grows
				// the green segment by punchStep until punchX reaches punchEndX, then the stamp
				// flies in.
				punchSegment.setBounds(new Rect(
					punchStartX, 
					barTop, 
					punchX, 
					barTop+barHeight));
					if (punchX < punchEndX) {
						// animate bar extension
						invalidate();
						this.punchX += punchStep;
					} else {
						// Steps are fixed on the first stamp frame, moving the stamp from the
						// screen's right edge at the top to punchX at barTop over stampCount
						// frames; both divisions are integer divisions before storage as floats.
						if (animFrame == 0) {
							stampStepX = (screenWidth - punchX)/stampCount;
							stampStepY = barTop/stampCount;
						}
						// fly in punch stamp
						if (animFrame <= stampCount) {
							int stampLeft = (int)(screenWidth - (animFrame*stampStepX));
							int stampTop = (int)(animFrame*stampStepY);
							c.drawBitmap(
								punchStampBitmap, 
								null, 
								new Rect(stampLeft, stampTop, stampLeft + stampSize, stampTop + stampSize), 
								backgroundPaint);
							animFrame++;
							invalidate();
						} else {
							// After the last flight frame the stamp rests just above the bar near
							// the segment's end; no further invalidate is requested, so the
							// animation ends here.
							c.drawBitmap(
								punchStampBitmap, 
								null, 
								new Rect(punchX-punchStep, barTop-4, punchX-punchStep+stampSize, barTop-4+stampSize), 
								backgroundPaint);
							isPunching = false;
							// Animation completed
							if (animationListener != null) {
								animationListener.hasAnimationCompleted();
							}
						}
					}
					
					punchSegment.draw(c);
			}
		}
		
		// Redeeming covers the right end of the green bar with a white rectangle whose left edge
		// moves left by redeemStep each frame until it reaches redeemTargetX.
		if (isRedeeming) {
			redeemSegment.setBounds(new Rect(
				redeemX, 
				barTop, 
				redeemX + (redeemSegmentEndX-redeemX),
				barTop+barHeight));
			if (redeemX > redeemTargetX) {
				// draw bar shortening
				invalidate();
				redeemX -= redeemStep;
				redeemSegment.draw(c);
			} else {
				// draw star
				redeemSegment.draw(c);
				// The star grows from stampSize at frame 0 to three times stampSize at frame 10;
				// scaleOffset keeps its centre on the bar's vertical middle.
				if (animFrame <= 10) {
					int starSize = (int)(stampSize + (stampSize*starGrowth*animFrame));
					int scaleOffset = (starSize - barHeight)/2;
					c.drawBitmap(
						redeemStarBitmap, 
						null, 
						new Rect(
								redeemX, 
								barTop-scaleOffset, 
								redeemX + starSize, 
								barTop-scaleOffset + starSize), 
						backgroundPaint);
					animFrame++;
					invalidate();
				} else {
					// animFrame is reset so the next animation counts frames from zero.
					isRedeeming = false;
					animFrame = 0;
					// Animation completed
					if (animationListener != null) {
						animationListener.hasAnimationCompleted();
					}
				}
			}
		}
		
	}
	
	/**
	 * Takes the offered width whatever the spec mode, and a fixed height of contentHeight plus 10
	 * px.
	 */
	@Override
	public void onMeasure(int wMeasureSpec, int hMeasureSpec) {
		int measuredWidth = View.MeasureSpec.getSize(wMeasureSpec);
		setMeasuredDimension(measuredWidth, contentHeight+10);
	}

	/**
	 * Down stores the start point; up or cancel changes page when the finger moved more than 100
	 * px, rightward to the previous page and leftward to the next, staying within 0 and
	 * totalPoints/200.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
	 switch( event.getAction() ) 
	    { 
	        case MotionEvent.ACTION_DOWN: 
	        {
	        	touchDownX = event.getX();
	        	touchDownY = event.getY();
	        	// Returning true on down keeps the following up and cancel events coming to this
	        	// listener.
	        	return true;
	        }

	        case MotionEvent.ACTION_UP:   
	        {
	        	touchUpX = event.getX();
	        	touchUpY = event.getY();
	        	float diffX = touchUpX - touchDownX;
	        	if (Math.abs(diffX) > 100) {
	        		if (diffX > 0) {
		        		if (pageIndex == 0) {
		        			return false;
		        		} else {
		        			pageIndex--;
		        			populatePointView(pageIndex);
		        			return true;
		        		}
	        		} else {
		        		if (pageIndex == (totalPoints/200)) {
		        			return false;
		        		} else {
		        			pageIndex++;
		        			populatePointView(pageIndex);
		        			return true;
		        		}
	        		}
	        	} else {
		        	return false;
	        	}
	        }

	        // Cancel is handled like up, so a swipe taken over by a parent still pages from the
	        // last reported position.
	        case MotionEvent.ACTION_CANCEL: 
		    {
		    	touchUpX = event.getX();
		    	touchUpY = event.getY();
		    	float diffX = touchUpX - touchDownX;
		    	if (Math.abs(diffX) > 100) {
		    		if (diffX > 0) {
		        		if (pageIndex == 0) {
		        			return false;
		        		} else {
		        			pageIndex--;
		        			populatePointView(pageIndex);
		        			return true;
		        		}
		    		} else {
		        		if (pageIndex == (totalPoints/200)) {
		        			return false;
		        		} else {
		        			pageIndex++;
		        			populatePointView(pageIndex);
		        			return true;
		        		}
		    		}
		    	} else {
		    		return false;
		    	}
		    }
	      }
		return false;
	}

	/**
	 * Rebuilds segmentWidths, segmentDrawables and labelValues for one 200-point page by walking
	 * the check-ins in order and clipping amounts that straddle the page edges, then requests a
	 * redraw.
	 */
	public void populatePointView(int pageNumber) {
		int pageStartPoint = pageNumber*200;
		int pageEndPoint = (pageNumber+1)*200;
		int runningTotal = 0;
		Boolean startFound = false;
		Boolean endFound = false;
		segmentWidths.clear();
		segmentPointsTotal = 0;
		
		// find segments on page and calculate width of each segment
		for (CheckinDetails checkin : checkins) {
			int checkinPoints = checkin.getPointsAvailable();
			runningTotal = runningTotal + checkinPoints;
			
			// For page 1 (200 to 400) with check-ins of 120 and 150, the first ends at 120 and is
			// skipped; the second reaches 270 and is clipped to 270 - 200 = 70.
			if (runningTotal > pageStartPoint) {
				int myCheckinPoints = checkinPoints;
				if (!startFound) {
					myCheckinPoints = runningTotal - pageStartPoint;
					startFound = true;
				}
				
				// For a check-in crossing the page end, gone is where its in-page part starts, so
				// it keeps pageEndPoint minus gone; one check-in spanning the whole page gives
				// exactly 200.
				if (runningTotal > pageEndPoint) {
					int gone = runningTotal - myCheckinPoints;
					myCheckinPoints = pageEndPoint-gone;
					endFound = true;
				}
				
				// Segments of one point or less are dropped, so segmentWidths can hold fewer
				// entries than the page has check-ins.
				if (myCheckinPoints > 1) {
					segmentPointsTotal += myCheckinPoints;
					segmentWidths.add(myCheckinPoints);
				}
			}

			if (endFound) {
				break;
			}

		}
		// One segmentGap per segment is reserved before the rest of the bar is shared among 200
		// points; barWidth 583 with two segments gives (583 - 10) / 200 = 2.865 px per point.
		pointScale = (float)(barWidth-(segmentGap*segmentWidths.size()))/200f; 

		// draw segments
		float[] outerR1 = new float[] { cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius };
		// Radii run top-left, top-right, bottom-right, bottom-left; outerR1 rounds the first
		// segment's left end, and outerR2 the last segment's right end on a full page.
		float[] outerR2 = new float[] { 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0 };
		// Two drawables per segment: green points at even indexes, each followed by a black gap.
		// The i == 0 test comes first, so a lone full-page segment gets the left rounding.
		segmentDrawables = new ShapeDrawable[(segmentWidths.size()*2)];
		for (int i = 0; i < segmentDrawables.length; i++) {
			if ((i%2) == 0) {
				if (i == 0) {
					// end segment
					segmentDrawables[i] = new ShapeDrawable(new RoundRectShape(outerR1, null, null));
				} else if ((i == (segmentDrawables.length-2)) && (segmentPointsTotal >= 200)) {
					// end segment
					segmentDrawables[i] = new ShapeDrawable(new RoundRectShape(outerR2, null, null));
				} else {
					segmentDrawables[i] = new ShapeDrawable(new RectShape());
				}
				segmentDrawables[i].getPaint().setColor(Color.GREEN);
			} else {
				segmentDrawables[i] = new ShapeDrawable(new RectShape());
				segmentDrawables[i].getPaint().setColor(Color.BLACK);
			}
		}

		labelValues.clear();
		// Five labels at 50-point intervals, such as 200, 250, 300, 350 and 400 on page 1.
		for (int i = 0; i < 5; i++) {
			labelValues.add((i*50)+pageStartPoint);
		}

		invalidate();
	}

	/**
	 * Replaces the check-ins, recomputes totalPoints and jumps to the last page, so 450 points
	 * opens page 2. The bar itself is rebuilt later, when checkforImageCounter runs as reward
	 * images finish loading.
	 */
	public void setCheckinsArray(ArrayList<CheckinDetails> checkins) {
		
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		
		this.checkins = checkins;
		totalPoints = 0;
		imageLoadCounter = 0;
		for (CheckinDetails checkin : checkins) {
			totalPoints = totalPoints + checkin.getPointsAvailable();
		}

		pageIndex = (totalPoints/200);
		
		// Redeemables are read from the application's current card only while none are held; later
		// calls keep the earlier list.
		if(redeemables ==null)
		{
			redeemables=GalberiaApplication.getAppliation().getCurrentCard().getRedeemables();
		}

		if (redeemables != null && redeemables.size() > 0) {
			for (int i = 0; i < redeemables.size(); i++) {
				currentItem=redeemables.get(i);
				Log.e("currentItem", currentItem.getImage());
				Log.e("currentItem Amount :-", currentItem.getDiscountAmount());
				Log.e("Max Ponits Amount :-", currentItem.getMaxPoints());

				// the image loads asynchronously, so keep the item this request belongs to
				final RedeemableItem loadingItem = currentItem;
				imageLoader.loadImage(currentItem.getImage(), options, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						
					}
					
					@SuppressWarnings("deprecation")
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// Each loaded size is scaled by scaleFactor into shared fields, so the
						// last completed load sets the size used for all images.
						imageWidth =(int)(loadedImage.getWidth()*scaleFactor);
						imageHeight = (int)(loadedImage.getHeight()*scaleFactor);
						if (loadedImage != null) {   
							// getMaxPoints must parse as an integer; the key matches the label
							// values that onDraw looks up.
							cachedImages.put(Integer.parseInt(loadingItem.getMaxPoints()),new WeakReference<Bitmap>(loadedImage));
						}
							// Only completed loads advance the counter; failures and cancellations
							// do nothing.
							checkforImageCounter();
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
			}
		}
		
	}
	
	public void setPointCardAnimationListener(OnCardAnimationListener l) {
		this.animationListener = l;
	}
	
	/**
	 * Clamps myPoints so the page stays at most 200; with 150 shown, 80 becomes 50. The new
	 * segment starts where the last gap drawable ends, or at barLeft when the page has no
	 * drawables.
	 */
	public void setGalberiaAnimation(int myPoints) {
		isPunching = true;
		
		// make sure we don't go over 200
		if ((segmentPointsTotal + myPoints) > 200) {
			myPoints = 200 - segmentPointsTotal;
		}
		
		punchSegment = new ShapeDrawable(new RectShape());
		punchSegment.getPaint().setColor(Color.GREEN);
		if ((segmentDrawables != null) && (segmentDrawables.length > 0)) {
			punchStartX = segmentDrawables[(segmentWidths.size()*2)-1].getBounds().left + segmentDrawables[(segmentWidths.size()*2)-1].getBounds().width();
		} else {
			punchStartX = barLeft;
		}
		punchEndX = punchStartX + (int)(myPoints * pointScale);
		// Up to 20 steps; Math.max keeps the divisor at least 1, so 0 points gives a zero step and
		// the growth phase ends at once, while 30 points give 20 steps of 1.
		int maxSteps = (myPoints < 20) ? Math.max(myPoints, 1) : 20;
		punchStep = myPoints/maxSteps;
		punchX = punchStartX;
		stampCount = maxSteps;
		
		punchStampBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.card_stamp);
		invalidate();
	}
	
	/**
	 * Clamps myPoints to the points on the current page, then shrinks the bar back from the right
	 * end of the last gap drawable by myPoints times pointScale pixels.
	 */
	public void setRedeemAnimation(int myPoints) {
		try {
			
			isRedeeming = true;

			if ((segmentPointsTotal -  myPoints) < 0) {
				myPoints = segmentPointsTotal;
			}

			redeemSegment = new ShapeDrawable(new RectShape());
			redeemSegment.getPaint().setColor(Color.WHITE);
			redeemSegmentEndX = segmentDrawables[(segmentWidths.size()*2)-1].getBounds().left + segmentDrawables[(segmentWidths.size()*2)-1].getBounds().width();
			redeemTargetX = redeemSegmentEndX - (int)(myPoints * pointScale);
			// There is no lower bound of 1 here, so 0 points, like a page with no segments, throws
			// inside the try; the catch then clears isRedeeming and still notifies the listener.
			int maxSteps = (myPoints < 20) ? myPoints : 20;
			redeemStep = myPoints/maxSteps;
			redeemX = redeemSegmentEndX;

			redeemStarBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.star_image);

			stampCount = maxSteps;
			animFrame = 0;
			invalidate();
		} catch (Exception e) {
			if(!GalberiaApplication.getAppliation().isRelease()){
				e.printStackTrace();
			}
			isRedeeming = false;
			if (animationListener != null) {
				animationListener.hasAnimationCompleted();
			}
		}
		
	}
	
	/**
	 * onDraw calls this after a punch or redeem animation's last frame, and setRedeemAnimation
	 * also calls it when setup fails.
	 */
	public interface OnCardAnimationListener {
		public void hasAnimationCompleted();
	}
	
}
