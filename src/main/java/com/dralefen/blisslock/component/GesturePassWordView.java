/*
 * Draws a 3x3 grid of touch nodes as bitmaps and records the order in which a finger passes over
 * them as a pattern. On the first draw, onDraw lays out the grid and scales the bitmaps, then
 * paints each node by its state along with the lines that join them. onTouchEvent adds each new
 * node the finger enters to selectedPoints. When the finger lifts, the view either resets, marks
 * an error and schedules a clear, or hands the node indices to the listener and blocks touch.
 * Touch stays blocked until reset runs, through clearPassword, or until enableTouch is called.
 */
package com.dralefen.blisslock.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dralefen.blisslock.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GesturePassWordView extends View {

	private OnCompleteListener onCompleteListener;
	private Bitmap roundOriginal,roundClick,roundClickError,line,lineHeader,lineError;
	/**
	 * moveingX and moveingY hold the last finger position for the line drawn to the finger. Once
	 * initCache runs, width and height both hold the side of the square grid.
	 */
	private float moveingX,moveingY,width = 0,height = 0,radius;
	private boolean isCache = false;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Point[][] points = new Point[3][3];
	private List<Point> selectedPoints = new ArrayList<Point>();
	/**
	 * Set only while a gesture that began on a node is in progress, and nodes are added only while
	 * it is set.
	 */
	private boolean checking;
	private int passwordMinLength = 4;
	private boolean isTouch = true;
	private static final long CLEAR_TIME = 500;
	private Matrix matrix = new Matrix();
	
	/**
	 * Alpha used for the connecting lines. clearPassword raises it to 130, and after each frame
	 * with a selection drawToCanvas overwrites it with the alpha the paint had before the lines
	 * were drawn.
	 */
	private int lineAlpha = 50;
	/**
	 * Set by a touch event when the finger is off every node, or over an earlier selected node, so
	 * that drawToCanvas draws a line from the last node to the finger.
	 */
	private boolean movingNoPoint = false;
	

	public GesturePassWordView(Context context) {
		this(context, null);
	}

	public GesturePassWordView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GesturePassWordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	@Override
    public void onDraw(Canvas canvas) {
        // Layout waits for the first draw because the view's size is only known after layout.
        // isCache is never cleared, so the grid keeps the size seen at that first draw.
        if (!isCache) {
            initCache();
        }
        drawToCanvas(canvas);
	}
	
    private void drawToCanvas(Canvas canvas) {
        for (int i = 0; i < points.length; i++) {
        	 for (int j = 0; j < points[i].length; j++) {
        		 Point point = points[i][j];
	             // Each bitmap's top-left corner sits one radius up and left of the node centre,
	             // which centres the bitmap on the node.
	             if(point.state == Point.STATE_CHECK){
	            	canvas.drawBitmap(roundClick, point.x - radius, point.y - radius, paint);
	             }else if(point.state == Point.STATE_CHECK_ERROR){
	            	 canvas.drawBitmap(roundClickError, point.x - radius, point.y - radius, paint);
	             }else{
	            	 canvas.drawBitmap(roundOriginal, points[i][j].x - radius, points[i][j].y - radius, paint);
	             }
        	 }
        }

        // Lines join consecutive selected nodes in selection order, and the line to the finger is
        // drawn last, starting from the most recent node.
        if (selectedPoints.size() > 0) {
        	int alpha = paint.getAlpha();
        	paint.setAlpha(lineAlpha);
            Point tp = selectedPoints.get(0);
            for (int i = 1; i < selectedPoints.size(); i++) {
                Point p = selectedPoints.get(i);
                drawLine(canvas, tp, p,false);
                tp = p;
            }
            if(movingNoPoint == true){
            	drawLine(canvas, tp, new Point((int)moveingX,(int)moveingY),true);
            }
        	paint.setAlpha(alpha);
            lineAlpha = paint.getAlpha();
        }
	}
    
    private void initCache(){
    	// 20 pixels are taken off the width. The shorter side becomes the square's side, and w or
    	// h becomes the margin that centres the square on the longer axis.
    	width = getWidth()-20;
    	height = getHeight();
    	float w = 0;
    	float h = 0;
    	if(width > height){
    		w = (width - height) / 2f;
    		width = height;
    	}else{
    		h = (height - width) / 2f;
    		height = width;
    	}

    	roundOriginal = BitmapFactory.decodeResource(getResources(), R.mipmap.finger_up);
    	roundClick = BitmapFactory.decodeResource(getResources(), R.mipmap.finger_on);
    	roundClickError = BitmapFactory.decodeResource(getResources(), R.mipmap.finger_error);
    	line = BitmapFactory.decodeResource(getResources(), R.mipmap.new_blue_line);
    	lineHeader = BitmapFactory.decodeResource(getResources(), R.mipmap.blue_point);
    	lineError = BitmapFactory.decodeResource(getResources(), R.mipmap.new_red_line);
    	
        // Worked example for a 720x1000 view: width 700, h 150, sideLength 700, space 175, padding
        // 87.5, other (700 % 16) / 2 = 6, left 12, top 150.
        final float sideLength = (width > height ? height : width);
        float space = sideLength / 8.0f * 2 ;
        
        float padding = space / 2 ;
        
        float other = (sideLength % 16)/2 ;
        
        float left = (w+other+other);
        float top = h;
        
        int selectImageWidth = roundOriginal.getWidth();
        
        // Bitmaps wider than space are all shrunk by one factor, so node bitmaps and line pieces
        // keep their proportions, and padding follows the scaled width.
        if(selectImageWidth > space){
        	float scale = space * 1.0f / roundOriginal.getWidth();
        	roundOriginal = zoom(roundOriginal, scale);
        	roundClick = zoom(roundClick, scale);
        	roundClickError = zoom(roundClickError,scale);
        	line = zoom(line,scale);
        	lineHeader = zoom(lineHeader,scale);
        	lineError = zoom(lineError,scale);
        	padding = roundOriginal.getWidth() / 2;
        }
        
        // An odd side is raised by one before halving, so the middle column and row fall on whole
        // pixels. For a side of 700, tmpSpace and tmpHeight are both 350.
        float tmpSpace = 0;
        if((width % 2 != 0)){
        	tmpSpace = this.width+1;
        }else{
        	tmpSpace = this.width;
        }
        tmpSpace = tmpSpace/2;
        
        float tmpHeight = 0;
        if((height % 2 != 0)){
        	tmpHeight = this.height + 1;
        }else{
        	tmpHeight = this.height;
        }
        tmpHeight = tmpHeight / 2;
        
        // Values ending in .5 are snapped to whole pixels: padding rounds up, while left and top
        // round down. In the example, padding 87.5 becomes 88.
        if((padding * 2) % 2 == 1){
        	padding += 0.5;
        }
        
        if((left*2) % 2 == 1){
        	left -= 0.5;
        }
        if((top * 2) % 2 == 1){
        	top -= 0.5;
        }
        // With the example numbers the columns land at x 100, 362 and 624 and the rows at y 238,
        // 500 and 762, provided the node bitmap is no wider than 175.
        points[0][0] = new Point(left + 0 + padding, top + 0 + padding);
        points[0][1] = new Point(left + tmpSpace, top + 0 + padding);
        points[0][2] = new Point(left + tmpSpace * 2 - padding, top + 0 + padding);

        points[1][0] = new Point(left + 0 + padding, top + tmpHeight);
        points[1][1] = new Point(left + tmpSpace, top + tmpHeight);
        points[1][2] = new Point(left + tmpSpace * 2 - padding, top + tmpHeight);

        points[2][0] = new Point(left + 0 + padding, top + tmpHeight*2 - padding);
        points[2][1] = new Point(left + tmpSpace, top + tmpHeight*2 -padding);
        points[2][2] = new Point(left + tmpSpace * 2 - padding, top + tmpHeight*2 - padding);

        // Indices run 0 to 8 row by row, left to right, and these single digits make up the
        // pattern string.
        int index = 0;
        for (Point[] ps : points) {
            for (Point p : ps) {
                p.index = index;
                index = index + 1;
            }
        }
        // Hit-testing and bitmap offsets both use half the node bitmap's height as the radius.
        radius = roundOriginal.getHeight()/2;
        isCache = true;
    }

    private void drawLine(Canvas canvas, Point a, Point b,boolean showArrow) {
		// The canvas is rotated about a so that b lies along the positive x axis, and a horizontal
		// line bitmap is stretched to the a-b distance. The rotation is undone at the end so later
		// drawing is not affected.
		float leght = (float) distance(a.x, a.y, b.x, b.y);
		float degrees = getDegrees(a, b);
		canvas.rotate(degrees, a.x, a.y);
		// small vertical offset so the rotated line stays centred on the points
		float ly = 0;
		
		float dg = degrees%180;
		if(dg != 0){
			dg = degrees % 360;
			if(dg == 90){
				ly -= 2;
			}else if(dg == 270){
				ly += 2;
			}else if(degrees % 180 == 45){
				ly += 0;
			}else if(dg == 135){
				ly -= 1;
			}else if(dg == 315){
				ly += 1;
			}else{
				if(dg < 180 && dg > 45){
					ly -= 1;
				}else{
					ly += 1;
				}
			}
		}
		
		// The colour follows the start node's state, so after error() every segment uses the red
		// bitmap.
		if(a.state ==  Point.STATE_CHECK_ERROR){
			// Only x is scaled, which makes the bitmap exactly as long as the segment, and the
			// translation centres its thickness on a's y.
			matrix.setScale(leght/lineError.getWidth(), 1);
			matrix.postTranslate(a.x, a.y-lineError.getHeight()/2f+ly);
			canvas.drawBitmap(lineError, matrix, paint);
		}else{
			matrix.setScale(leght / line.getWidth(), 1);
			matrix.postTranslate(a.x, a.y-line.getHeight()/2f+ly);
			
			// For the line to the finger, the stretched line is rendered into a new bitmap and the
			// head bitmap is appended at its far end.
			if(showArrow == true){
				Bitmap bitmap = zoomBitmap(line, matrix);
				canvas.drawBitmap(addHeader(bitmap, lineHeader), a.x, a.y-line.getHeight()/2f+ly, paint);
			}else{
				canvas.drawBitmap(line, matrix, paint);
			}
		}
		
		canvas.rotate(-degrees, a.x, a.y);
	}
    
    // Angle from a to b, measured clockwise in screen coordinates
    public float getDegrees(Point a, Point b) {
		float degrees = 0;
		float ax = a.x;
		float ay = a.y;
		float bx = b.x;
		float by = b.y;
		// The result lies in [0, 360), and identical points give 0. Example: a (0,0) and b
		// (-10,-5) take the last branch, giving 270 - atan2(10, 5) in degrees = 270 - 63.43 =
		// 206.57.
		if (bx == ax) {
			if (by > ay) {
				degrees = 90;
			} else if (by < ay) {
				degrees = 270;
			}
		} else if (by == ay) {
			if (bx > ax) {
				degrees = 0;
			} else if (bx < ax) {
				degrees = 180;
			}
		} else {
			// In each diagonal quadrant the arguments are ordered so that the arctangent measures
			// the offset from that quadrant's starting axis of 0, 90, 270 or 360.
			if (bx > ax) {
				if (by > ay) {
					degrees = 0;
					degrees = degrees + switchDegrees(Math.abs(by - ay), Math.abs(bx - ax));
				} else if (by < ay) {
					degrees = 360 - 0;
					degrees = degrees - switchDegrees(Math.abs(by - ay), Math.abs(bx - ax));
				}
			} else if (bx < ax) {
				if (by > ay) {
					degrees = 90;
					degrees = degrees + switchDegrees(Math.abs(bx - ax), Math.abs(by - ay));
				} else if (by < ay) {
					degrees = 270;
					degrees = degrees - switchDegrees(Math.abs(bx - ax), Math.abs(by - ay));
				}
			}
		}
		return degrees;
	}
    
    /**
     * The arguments pass straight through, so the first is the side opposite the angle and the
     * second the adjacent side.
     */
    private float switchDegrees(float x1, float x2) {
		return (float) pointTotoDegrees(x1, x2);
	}

    /**
     * Returns the first node whose circle contains the point, scanning row by row, or null if none
     * does. The touch position is truncated to whole pixels first.
     */
    private Point checkSelectPoint(float x, float y) {
        for (int i = 0; i < points.length; i++) {
            for (int j = 0; j < points[i].length; j++) {
                Point point = points[i][j];
                if (checkInRound(point.x, point.y, radius, (int) x, (int) y)) {
                    return point;
                }
            }
        }
        return null;
    }
    
    /**
     * Called at the start of every gesture, for a one-node gesture and by clearPassword. Besides
     * clearing the selection, it re-enables touch.
     */
    private void reset() {
        for (Point p : selectedPoints) {
            p.state = Point.STATE_NORMAL;
        }
        selectedPoints.clear();
        enableTouch();
    }


    /**
     * Returns 0 for a node not yet selected, 2 for a selected node other than the last once more
     * than two nodes are selected, and 1 otherwise. onTouchEvent adds the node on 0, draws a line
     * to the finger on 2 and does nothing on 1, so no node is added twice.
     */
    private int crossPoint(Point point) {
        if (selectedPoints.contains(point)) {
            if(selectedPoints.size()>2 && selectedPoints.get(selectedPoints.size()-1).index != point.index){
                return 2;
            }
            return 1;
        } else {
            return 0;
        }
    }

    private void error() {
        for (Point p : selectedPoints) {
            p.state = Point.STATE_CHECK_ERROR;
        }
    }

    private void addPoint(Point point) {
        selectedPoints.add(point);
    }

    /**
     * Example: indices 0, 4 and 8 give "0,4,8", since the comma added before the first index is
     * deleted. A selection shorter than passwordMinLength gives an empty string.
     */
    private String toPointString() {
        if (selectedPoints.size() >= passwordMinLength) {
            StringBuffer sb = new StringBuffer();
            for (Point p : selectedPoints) {
                sb.append(",");
                sb.append(p.index);
            }
            return sb.deleteCharAt(0).toString();
        }
        return "";
    }
	
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// While touch is blocked the view does not consume the event.
    	if(isTouch == false){
    		return false;
    	}
    	boolean isFinish = false;
    	Point select = null;
    	// Cleared on every event, so the line to the finger only shows while the current event
    	// sets it.
    	movingNoPoint = false;
    	float tx = event.getX();
		float ty = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	// A pending delayed clear is cancelled so that it cannot wipe the new gesture.
            	if (task != null) {
        			task.cancel();
        			task = null;
        		}
            	reset();
            	// Nodes are recorded only if the gesture starts on one. A gesture starting
            	// elsewhere leaves checking false until the finger lifts.
            	select = checkSelectPoint(tx,ty);
            	if(select != null){
            		checking = true;
            	}
                break;
            case MotionEvent.ACTION_MOVE:
            	if(checking){
            		select = checkSelectPoint(tx,ty);
	            	if(select == null){
	            		movingNoPoint = true;
	            		moveingX = tx;
	            		moveingY = ty;
	            	}
            	}
            	break;
            case MotionEvent.ACTION_UP:
            	// checking is cleared here, so the node under the lift point is never added.
            	select = checkSelectPoint(tx,ty);
            	checking = false;
            	isFinish = true;
                break;

        }
        
        // A node found during DOWN or MOVE goes to crossPoint, which decides whether it is added.
        if(isFinish == false && checking == true && select != null){
    		int crossPoint = crossPoint(select);
    		if(crossPoint == 2){
    			movingNoPoint = true;
        		moveingX = tx;
        		moveingY = ty;
    		}else if (crossPoint == 0) { 
            	select.state = Point.STATE_CHECK;
            	addPoint(select);
			}
    	}
			 
		if (isFinish) {
			// A single node counts as a tap and is cleared without any callback.
			if (selectedPoints.size() == 1) {
				reset();

			} else if ((selectedPoints.size() < passwordMinLength ) && selectedPoints.size() > 0) {
				error();
				clearPassword();
				if (null != onCompleteListener) {
					onCompleteListener.onError(selectedPoints.size());
				}
			} else if (null != onCompleteListener && selectedPoints.size() >= passwordMinLength) {
				disableTouch();
				onCompleteListener.onComplete(toPointString().replaceAll(",", ""));
			}

		}
        postInvalidate();
        return true;
    }
    
    /**
     * There is one timer thread per view; a scheduled reset() is posted from it to the UI thread.
     */
    private Timer timer = new Timer();
	/**
	 * The pending delayed clear, if there is one. Each clearPassword call replaces it, and a touch
	 * down cancels it.
	 */
	private TimerTask task = null;
	public void enableTouch() {
		isTouch = true;
	}
	
	public void disableTouch(){
		isTouch = false;
	}
	
	public void clearPassword() {
		clearPassword(CLEAR_TIME);
	}
	
	public void clearPassword(long time) {
		// A delay above 1 ms keeps the selection shown with lines at alpha 130 and resets it
		// later, while 1 ms or less resets at once.
		if (time > 1) {
			if (task != null) {
				task.cancel();
			}
			lineAlpha = 130;
			postInvalidate();
			task = new TimerTask() {
				@Override
				public void run() {
					post(new Runnable() {
						@Override
						public void run() {
							reset();
							invalidate();
						}
					});
				}
			};
			timer.schedule(task, time);
		} else {
			reset();
			postInvalidate();
		}
	}
	
	/**
	 * Scales both axes by s with filtering, and initCache applies one factor to all six bitmaps.
	 */
	private Bitmap zoom(Bitmap bitmap,float s){
		Matrix matrix = new Matrix();
		matrix.postScale(s, s);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
	
	
	private double distance(double x1,double y1,double x2,double y2){
		return Math.sqrt(Math.abs(x1-x2)*Math.abs(x1-x2) + Math.abs(y1-y2)*Math.abs(y1-y2));
	}
	
	/**
	 * atan2 takes the opposite side first, so the result is the angle whose tangent is x / y.
	 */
	private double pointTotoDegrees(double x,double y){
		return Math.toDegrees(Math.atan2(x,y));  
	}
	
    /**
     * The comparison is strict, so a touch exactly one radius from the centre misses.
     */
    private boolean checkInRound(float cx, float cy, float r, float x, float y) {
        return Math.sqrt((cx - x) * (cx - x) + (cy - y) * (cy - y)) < r;
    }
    
	public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
		this.onCompleteListener = onCompleteListener;
	}

    /**
     * onComplete receives one digit per node in touch order, and onError receives the node count
     * of a pattern shorter than the minimum.
     */
    public static interface OnCompleteListener {

        void onComplete(String password);

        void onError(int pwdLen);
    }
    
    public int getPasswordMinLength() {
		return passwordMinLength;
	}

	/**
	 * Read on each finger lift and by toPointString. A one-node gesture is reset before this
	 * minimum is ever checked.
	 */
	public void setPasswordMinLength(int passwordMinLength) {
		this.passwordMinLength = passwordMinLength;
	}

    /**
     * A grid node: state picks which bitmap is drawn and whether lines starting from it use the
     * error bitmap, and index is its 0 to 8 position set by initCache.
     */
    public class Point {
        public float x, y;
        public static final int STATE_NORMAL = 0;
        public static final int STATE_CHECK = 1;
        public static final int STATE_CHECK_ERROR = 2;
        public int state = 0;
        public int index = 0;

        public Point() {
        }

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }
    
    
	/**
	 * Renders the source through the matrix into a new bitmap, so the stretched line becomes an
	 * image the head can be appended to.
	 */
	private Bitmap zoomBitmap(Bitmap bitmap,Matrix matrix){
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
	
	
	private Bitmap addHeader(Bitmap body,Bitmap header){
		// The width fits both bitmaps side by side, but the height follows body, so a taller header is
		// cropped.
		Bitmap mFillBmp = Bitmap.createBitmap(body.getWidth()+header.getWidth(), body.getHeight(), Bitmap.Config.ARGB_8888);  
		Canvas c = new Canvas(mFillBmp);
		c.drawBitmap(body, 0, 0, null);  
 		// The header is placed at the body's right edge, aligned to the top.
 		c.drawBitmap(header, body.getWidth(), 0, null);  
         return mFillBmp;  
	}

}
